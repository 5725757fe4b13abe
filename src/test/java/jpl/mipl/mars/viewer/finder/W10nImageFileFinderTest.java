package jpl.mipl.mars.viewer.finder;

import static jpl.mipl.SwingTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.EdrGroupGenerator;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.image.RenderedOpLoader;
import jpl.mipl.mars.viewer.security.CredentialGetter;
import jpl.mipl.mars.viewer.security.CredentialManager;
import jpl.mipl.mars.viewer.util.SaveSourceToFileRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Remote finders against the W10n stand-in (stubs/w10n/W10nServer.java), started on a free port.
 */
public class W10nImageFileFinderTest {

	/**
	 * Each test gets its own folder, so the served files and the saved download never leak into
	 * another test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only the latest server process is kept here, and stopServer destroys only that one.
	 */
	private Process server;

	/** The stand-in's port: any free one at first, then the same again */
	private int port;

	/** A 4x2 byte VICAR image with samples 0..7 */
	private static final byte[] IMAGE = new byte[108];
	static {
		// LBLSIZE=100 fixes the label at 100 bytes, so the 4x2 samples start at offset 100 and the
		// file is 100 + 4 * 2 = 108 bytes long.
		byte[] label = "LBLSIZE=100 FORMAT='BYTE' TYPE='IMAGE' ORG='BSQ' NL=2 NS=4 NB=1".getBytes();
		// The label text is shorter than LBLSIZE, so the rest of the label is padded with spaces.
		Arrays.fill(IMAGE, (byte) ' ');
		System.arraycopy(label, 0, IMAGE, 0, label.length);
		for (int i = 0; i < 8; i++) {
			IMAGE[100 + i] = (byte) i;
		}
	}

	/**
	 * Every test starts with no stored login, so the chooser test is shown its login dialog.
	 */
	@Before
	public void forgetCredential() {
		CredentialManager.getManager().resetCredential();
	}

	@After
	public void stopServer() {
		// The server is null when a test fails before start.
		if (server != null) {
			server.destroy();
		}
	}

	/** The combined MER PDS finder lists images by sol and mosaics by site, each with its RDRs */
	@Test
	public void merPdsFinderListsAndShowsImagesWithoutLogin() throws Exception {
		String sol = "w10n/pds/opportunity/mer1no_0xxx/data/sol0080/";
		String left = "1n123456789eff0000p1234l0m1.img", right = "1n123456789eff0000p1234r0m1.img";
		String xyz = "1n123456789xyl0000p1234l0m1.img";
		// The left and right EDRs differ only in the eye letter. The XYZ RDR belongs with the left
		// one only.
		put(sol + "edr", left, right);
		put(sol + "rdr", xyz);
		String site = "w10n/pds/opportunity/mer1om_0xxx/data/navcam/site0012/";
		String mosaic = "1nn012ilfa1cyl00p1234l000m1.img", range = "1nn012rada1cyl00p1234l000m1.img";
		put(site, mosaic, range);
		String url = start();

		MarsImageFileFinder finder = MarsImageFileFinderFactory.createInstance("MER_PDS_UBER_W10N",
				url + "w10n/pds/opportunity");
		// There is one list per EDR: the left EDR with its XYZ RDR, then the right EDR alone.
		assertEquals(Arrays.asList(Arrays.asList(url + sol + "edr/" + left, url + sol + "rdr/" + xyz),
				Arrays.asList(url + sol + "edr/" + right)), query(finder, 80));
		// Sol 12 lists the site0012 mosaics. The range mosaic comes back as the RDR of the image
		// mosaic.
		assertEquals(Arrays.asList(Arrays.asList(url + site + mosaic, url + site + range)), query(finder, 12));
		assertShows(url + sol + "rdr/" + xyz);
	}

	/**
	 * MSL ODS through the File Finder Chooser: the finder asks for a login, a wrong password is refused and
	 * asked again, the right one opens the listings, the images and the download. The combined MSL finder
	 * on the same root, made of four finders that each need the login, does not ask again.
	 */
	@Test
	public void mslOdsFinderLogsInFromTheChooser() throws Exception {
		String ncam = "sol/00086/opgs/%s/ncam/";
		String left = "NLB_397205487EDR_F0050104NCAM00354M1.IMG", right = "NRB_397205487EDR_F0050104NCAM00354M1.IMG";
		String xyz = "NLB_397205487XYZ_F0050104NCAM00354M1.IMG";
		put("w10n/ods/surface/" + String.format(ncam, "edr"), left, right);
		put("w10n/ods/surface/" + String.format(ncam, "rdr"), xyz);
		// From here on the server accepts only the login mars/rover.
		final String root = start("mars", "rover") + "w10n/ods/surface/";
		String edr = root + String.format(ncam, "edr"), rdr = root + String.format(ncam, "rdr");
		List<List<String>> expected = Arrays.asList(Arrays.asList(edr + left, rdr + xyz), Arrays.asList(edr + right));

		ApplicationPropertyManager.set(new PropertyManagerImpl());
		FutureTask<MarsImageFileFinder> chooser = new FutureTask<MarsImageFileFinder>(
				new Callable<MarsImageFileFinder>() {
					public MarsImageFileFinder call() throws Exception {
						return MarsImageFileFinderFactory.create(root, "MSL_ODS_W10N");
					}
				});
		// The chooser and login dialogs block this call. It therefore runs on the event thread,
		// and this thread answers the dialogs.
		SwingUtilities.invokeLater(chooser);
		FileFinderTypeSelectorDialog dialog = (FileFinderTypeSelectorDialog) window("File Finder Chooser");
		// The click is queued rather than run here, so this thread is not held by the login dialog
		// it leads to.
		SwingUtilities.invokeLater(dialog.ok_button::doClick);
		answerLogin("mars", "mercury");
		// The refusal shows as its own dialog. Confirming it brings the login dialog back.
		assertTrue(answer(one(JDialog.class, Component::isShowing), JOptionPane.OK_OPTION).startsWith("Authentication failed."));
		answerLogin("mars", "rover");
		// The timeout makes a dialog that never closes fail the test instead of hanging it.
		MarsImageFileFinder finder = chooser.get(20, TimeUnit.SECONDS);
		assertEquals(expected, query(finder, 86));
		assertShows(rdr + xyz);
		File saved = new File(tmp.getRoot(), "saved.img");
		new SaveSourceToFileRunner(rdr + xyz, saved).run();
		// The download must match, byte for byte, what put wrote.
		assertArrayEquals(IMAGE, Files.readAllBytes(saved.toPath()));

		FutureTask<MarsImageFileFinder> uber = new FutureTask<MarsImageFileFinder>(
				new Callable<MarsImageFileFinder>() {
					public MarsImageFileFinder call() throws Exception {
						return MarsImageFileFinderFactory.createInstance("MSL_UBER_ODS_W10N", root);
					}
				});
		// This runs off the event thread with the login already stored. A login dialog here would
		// go unanswered and make get time out.
		new Thread(uber).start();
		assertEquals(expected, query(uber.get(10, TimeUnit.SECONDS), 86));
	}

	/** The InSight finders log in again with the stored credential when the server has forgotten the session */
	@Test
	public void nsytFindersLogInAgainAfterTheSessionExpired() throws Exception {
		String image = "w10n/spex/nsyt/0086/mipl/edr/idc/image.img";
		put("w10n/spex/nsyt/0086/mipl/edr/idc", "image.img");
		String url = start("mars", "rover");
		ApplicationPropertyManager.set(new PropertyManagerImpl());
		for (String type : new String[] {"NSYT_SPEX_W10N", "NSYT_MOSAIC_SPEX_W10N"}) {
			// The login is stored for the root, so the finder can log in again without a dialog.
			CredentialGetter.create(url + "w10n/spex/nsyt/", "mars", "rover");
			// assertShows loads through the finder set as file_finder.
			ApplicationPropertyManager.get().setProperty("file_finder",
					MarsImageFileFinderFactory.createInstance(type, url + "w10n/spex/nsyt/"));
			// Waiting for the exit frees the port before the new process binds the same one. The
			// new process knows no earlier session, while the URLs stay valid.
			server.destroy();
			server.waitFor();
			start("mars", "rover");
			assertShows(url + image);
		}
	}

	/** Writes IMAGE under the served directory */
	private void put(String dir, String... names) throws IOException {
		// This path matches the directory start hands to the server.
		File d = new File(tmp.getRoot(), "served/" + dir);
		d.mkdirs();
		for (String name : names) {
			Files.write(new File(d, name).toPath(), IMAGE);
		}
	}

	/** Starts the stand-in on the served directory and a free port, then on the same port again; returns its base URL */
	private String start(String... login) throws IOException {
		// The server source is run directly with this JDK's launcher. On the first start port is
		// still 0.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"stubs/w10n/W10nServer.java", new File(tmp.getRoot(), "served").getPath(), String.valueOf(port)));
		cmd.addAll(Arrays.asList(login));
		// Server errors appear in the test output. Standard output is kept for the address line.
		server = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Reading the first line blocks until the server is listening. A null line means it exited
		// first.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertTrue(line, line != null && line.startsWith("W10nServer listening on "));
		String url = line.substring("W10nServer listening on ".length());
		// Keeping the port means a restart serves the URLs already built.
		port = new URL(url).getPort();
		return url;
	}

	/** Queries the EDRs of the sol as the viewer does, then the RDRs of each group: [edr, rdr...] per EDR */
	private static List<List<String>> query(MarsImageFileFinder finder, int sol) throws Exception {
		EdrQuery query = new EdrQuery();
		query.setSol(sol);
		query.setParameter("sol", finder.formatSol(sol));
		query.setParameter("filterVersions", Boolean.TRUE);
		List<List<String>> products = new ArrayList<List<String>>();
		// Groups come from the same generator the viewer uses. Each group's RDR query may return
		// several EDR keys.
		for (EdrGroup group : new EdrGroupGenerator(finder.queryEdrs(query)).getGroups()) {
			RdrQuery rdrQuery = new RdrQuery(group);
			rdrQuery.setSol(sol);
			RdrResult rdrs = finder.queryRdrs(rdrQuery);
			for (Object edr : rdrs.getKeyList()) {
				products.add(rdrs.getRdrsFor(edr.toString()));
			}
		}
		return products;
	}

	private static void assertShows(String location) {
		// This reads band 0 of the whole 4x2 image as ints.
		int[] samples = RenderedOpLoader.loadImage(location).getData().getPixels(0, 0, 4, 2, (int[]) null);
		assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7}, samples);
	}

	/** Waits for the next login dialog and confirms it with the given user name and password */
	private void answerLogin(String user, String password) throws Exception {
		Window login = window("Login");
		in(login, JTextField.class, f -> true).setText(user);
		in(login, JPasswordField.class, f -> true).setText(password);
		answer(login, JOptionPane.OK_OPTION);
	}

	/** Closes the option pane dialog with the given value; returns its message if that is text */
	private static String answer(Window dialog, final Object value) throws Exception {
		final JOptionPane pane = in(dialog, JOptionPane.class, p -> true);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Setting the value on the event thread closes the option pane's dialog, as
				// pressing its button would.
				pane.setValue(value);
			}
		});
		// A null message comes back as "null".
		return String.valueOf(pane.getMessage());
	}
}
