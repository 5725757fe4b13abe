/*
 * Tests that MarsImageFileFinderFactory builds finders by type name, and that those finders list
 * EDRs and their RDRs from directory trees written into a JUnit temporary folder. Most tests write
 * empty files whose names carry product codes. Each then creates a finder with createInstance,
 * queries one sol with version filtering, groups the EDRs with EdrGroupGenerator, and collects
 * each EDR's RDRs by bare file name. Other tests drive the type chooser dialog across the Swing
 * event thread, check the messages for bad types and roots, and walk the whole finder registry.
 * System properties and the credential reader are global to the JVM, so the tests that set them
 * undo this in finally blocks.
 */
package jpl.mipl.mars.viewer.finder;

import static jpl.mipl.SwingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.EdrGroupGenerator;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.finder.config.FileFinderInfo;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistry;
import jpl.mipl.mars.viewer.security.CredentialReader;
import jpl.mipl.mars.viewer.security.CredentialReaderFactory;
import jpl.mipl.mars.viewer.security.SessionCredential;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MarsImageFileFinderFactoryTest {

	/**
	 * Each test gets a fresh directory that is deleted afterwards, so folders named after a finder
	 * type never meet a folder left by another test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void flatFindersGroupStereoEdrsAndFindTheirRdrs() throws Exception {
		// typeAt is the index of the three-letter product type in each name. For MER, 11 makes
		// substring(11, 14) the part that checkFlatFinder swaps for XYZ, RNG and UVW.
		checkFlatFinder("MER_FLAT", 11, "2N126468064EFF2700P1981L0M1.IMG", "2N126468064EFF2700P1981R0M1.IMG");
		checkFlatFinder("MSL_FLAT", 13, "NLB_397205487EDR_F0050104NCAM00354M1.IMG",
				"NRB_397205487EDR_F0050104NCAM00354M1.IMG");
		checkFlatFinder("NSYT_FLAT", 19, "D001L0014_598132429EDR_F0909_0010M1.IMG",
				"D001R0014_598132429EDR_F0909_0010M1.IMG");
		// Phoenix pairs left and right only through a group id file
		File ids = tmp.newFile("phxgroupids.txt");
		// A line starting with ## and one tab-separated row that puts both EDR names under one
		// group id.
		write(ids, "## test\nGRP001\tSS001EFF896661612_11480LAM1.IMG\tSS001EFF896661612_11480RAM1.IMG\n");
		// Set before the finder is created and cleared in finally, so the path cannot leak into
		// other tests sharing the JVM, even when the check fails.
		System.setProperty("miv.phx.imageid.file", ids.getPath());
		try {
			checkFlatFinder("PHX_FLAT", 5, "SS001EFF896661612_11480LAM1.IMG", "SS001EFF896661612_11480RAM1.IMG");
		} finally {
			System.clearProperty("miv.phx.imageid.file");
		}
	}

	/**
	 * A directory with a left and a right EDR and the XYZ, range and normal RDRs of the left one.
	 * The finder lists both EDRs as one group; its RDR query gives the left EDR with its RDRs
	 * and the right EDR alone.
	 */
	private void checkFlatFinder(String type, int typeAt, String left, String right) throws Exception {
		// The folder is named after the type, so each call in a test needs a distinct type;
		// newFolder fails on a name that already exists.
		File dir = tmp.newFolder(type);
		Set<String> leftProducts = new HashSet<String>(Arrays.asList(left));
		for (String rdrType : new String[] {"XYZ", "RNG", "UVW"}) {
			// Example for MER_FLAT: with typeAt 11, 2N126468064EFF2700P1981L0M1.IMG gives
			// 2N126468064XYZ2700P1981L0M1.IMG, and likewise RNG and UVW. leftProducts then holds
			// the EDR and its three RDRs, the set the final assertions expect for the left EDR.
			leftProducts.add(left.substring(0, typeAt) + rdrType + left.substring(typeAt + 3));
		}
		for (String name : leftProducts) {
			// Empty files suffice because the test only checks which names are listed.
			write(new File(dir, name), "");
		}
		// The right EDR gets no RDRs, so it should come back alone.
		write(new File(dir, right), "");

		MarsImageFileFinder finder = MarsImageFileFinderFactory.createInstance(type, dir.getPath());
		assertEquals(type, finder.getType());
		EdrQuery query = new EdrQuery();
		query.setSol(1);
		// The sol goes in both as a number and as the finder's own string from formatSol.
		query.setParameter("sol", finder.formatSol(1));
		// With versions filtered, the finder keeps only the latest version of a product, as the
		// NSYT mosaic test shows.
		query.setParameter("filterVersions", Boolean.TRUE);
		EdrResult edrs = finder.queryEdrs(query);
		// The type is the assertion message, so a failure names the finder that broke.
		assertEquals(type, set(left, right), names(edrs.getFiles()));

		// The left and right EDRs must form a single group; queryRdrs then answers for every EDR
		// of that group.
		EdrGroup[] groups = new EdrGroupGenerator(edrs).getGroups();
		assertEquals(type, 1, groups.length);
		RdrResult rdrs = finder.queryRdrs(new RdrQuery(groups[0]));
		Map<String, Set<String>> byEdr = new HashMap<String, Set<String>>();
		// Keys are EDR paths. Comparing bare file names keeps the check independent of how each
		// finder builds its paths.
		for (Object key : rdrs.getKeyList()) {
			byEdr.put(new File(key.toString()).getName(), names(rdrs.getRdrsFor(key.toString())));
		}
		assertEquals(type, leftProducts, byEdr.get(left));
		// Both expected sets include the EDR itself, so getRdrsFor lists the EDR along with its
		// RDRs.
		assertEquals(type, set(right), byEdr.get(right));
	}

	/** A plus sign in the path of a flat directory does not stop its listing */
	@Test
	public void merFlatFinderListsADirectoryWithAPlusInItsPath() throws Exception {
		String edr = "2N126468064EFF2700P1981L0M1.IMG";
		File dir = tmp.newFolder("mer+flat");
		write(new File(dir, edr), "");
		// One entry: the EDR, whose only listed product is itself.
		assertEquals(Collections.singletonMap(edr, set(edr)), query("MER_FLAT", dir.getPath(), 1));
	}

	/** Front hazcam EDRs of a MER archive find their RDRs: the RDR volume's for the archive, its own for a volume */
	@Test
	public void merArchiveFindersFindFrontHazcamRdrs() throws Exception {
		String left = "2F126468100EFF0100P1123L0M1.IMG", right = "2F126468100EFF0100P1123R0M1.IMG";
		// The same sol path is used under two volumes. The EDRs and one RNG go in mer2op_0001, and
		// a second RNG with the same name goes in mer2op_1001.
		String rng = "2F126468100RNG0100P1123L0M1.IMG", sol = "/data/hazcam/sol001/";
		File root = tmp.newFolder("mer");
		for (String path : new String[] {"mer2op_0001" + sol + left, "mer2op_0001" + sol + right,
				"mer2op_0001" + sol + rng, "mer2op_1001" + sol + rng}) {
			// FileWriter does not create parent directories, so they are made first.
			new File(root, path).getParentFile().mkdirs();
			write(new File(root, path), "");
		}
		Map<String, Set<String>> expected = new HashMap<String, Set<String>>();
		expected.put(left, set(left, rng));
		expected.put(right, set(right));
		// The result maps names only, so this cannot tell which volume's RNG was found, only that
		// the left EDR has one and the right EDR has none.
		assertEquals(expected, query("MER_ARCHIVE", root.getPath(), 1));
		// Rooted at one volume's data directory, the finder reaches only that volume's RNG and
		// must give the same answer.
		assertEquals(expected, query("MER_ARCHIVE_VOLUME", root.getPath() + "/mer2op_0001/data", 1));
	}

	/** Downsampled EDRs and their inverse LUT RDRs keep the raw geometry in MER finders; linearized products do not */
	@Test
	public void merDownsampledProductsHaveTheRawGeometry() throws Exception {
		// Only a name is passed to extractGeometryType, so the finder can sit on the empty
		// temporary root.
		for (String type : new String[] {"MER_FLAT", "MER_PDS_LOCAL"}) {
			MarsImageFileFinder finder = MarsImageFileFinderFactory.createInstance(type, tmp.getRoot().getPath());
			for (String code : new String[] {"EDN", "INN", "DNL"}) {
				String name = "2N126468064" + code + "2700P1981L0M1.IMG"; // lower case in the PDS archive
				// The expected value is 1 for DNL and 0 for EDN and INN.
				assertEquals(type + " " + code, code.equals("DNL") ? 1 : 0,
						finder.extractGeometryType(type.equals("MER_FLAT") ? name : name.toLowerCase()));
			}
		}
	}

	/** With versions filtered, the NSYT mosaic finder keeps only the latest version of a mosaic and of its RDR */
	@Test
	public void nsytMosaicFinderKeepsTheLatestVersions() throws Exception {
		File dir = tmp.newFolder("nsyt");
		for (String type : new String[] {"RAD", "XYZ"}) {
			for (String version : new String[] {"1", "2"}) {
				// Writes four files: RAD and XYZ, each in versions 1 and 2.
				write(new File(dir, "C_L000_0001_" + type + "010010CYL_S__DESC001M" + version + ".IMG"), "");
			}
		}
		String rad = "C_L000_0001_RAD010010CYL_S__DESC001M2.IMG";
		// Only the M2 RAD is listed, with itself and the M2 XYZ. rad.replace gives that XYZ name
		// because RAD occurs once in the name.
		assertEquals(Collections.singletonMap(rad, set(rad, rad.replace("RAD", "XYZ"))),
				query("NSYT_MOSAIC_FLAT", dir.getPath(), 1));
	}

	/** The EDRs the finder of type lists for sol (versions filtered), each with its RDRs */
	private static Map<String, Set<String>> query(String type, String root, int sol) throws Exception {
		// Unlike checkFlatFinder, this sets the sol on every RdrQuery and loops over all groups,
		// merging them into one map keyed by EDR file name. An EDR seen in two groups keeps the
		// last set written.
		MarsImageFileFinder finder = MarsImageFileFinderFactory.createInstance(type, root);
		EdrQuery query = new EdrQuery();
		query.setSol(sol);
		query.setParameter("sol", finder.formatSol(sol));
		query.setParameter("filterVersions", Boolean.TRUE);
		Map<String, Set<String>> byEdr = new HashMap<String, Set<String>>();
		for (EdrGroup group : new EdrGroupGenerator(finder.queryEdrs(query)).getGroups()) {
			RdrQuery rdrQuery = new RdrQuery(group);
			rdrQuery.setSol(sol);
			RdrResult rdrs = finder.queryRdrs(rdrQuery);
			for (Object key : rdrs.getKeyList()) {
				byEdr.put(new File(key.toString()).getName(), names(rdrs.getRdrsFor(key.toString())));
			}
		}
		return byEdr;
	}

	@Test
	public void createReturnsTheFinderChosenInTheChooser() throws Exception {
		// Installed globally before any chooser opens; it stays in place for later tests in the
		// same JVM.
		ApplicationPropertyManager.set(new PropertyManagerImpl());
		File root = tmp.newFolder("msl");
		// Pressing Cancel makes create return null.
		assertEquals(null, choose(root, false));
		MarsImageFileFinder finder = choose(root, true);
		assertEquals("MSL_FLAT", finder.getType());
		// Comparing with the absolute File checks that the finder's root is the chosen directory
		// resolved to an absolute path.
		assertEquals(root.getAbsoluteFile(), new File(finder.getRoot()));
	}

	/** Opens the chooser on root and MSL_FLAT as the viewer does and presses OK or Cancel. */
	private MarsImageFileFinder choose(final File root, boolean ok) throws Exception {
		// create runs as a FutureTask queued on the Swing event thread, so this thread stays free
		// to find the showing dialog and press its button. task.get then collects the result and
		// fails after 10 seconds if none comes.
		FutureTask<MarsImageFileFinder> task = new FutureTask<MarsImageFileFinder>(new Callable<MarsImageFileFinder>() {
			public MarsImageFileFinder call() throws Exception {
				return MarsImageFileFinderFactory.create(root.getPath(), "MSL_FLAT");
			}
		});
		SwingUtilities.invokeLater(task);
		FileFinderTypeSelectorDialog dialog = one(FileFinderTypeSelectorDialog.class, Component::isShowing);
		// The click goes through edt because Swing components are meant to be touched only on the
		// event thread.
		edt((ok ? dialog.ok_button : dialog.cancel_button)::doClick);
		return task.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void createInstanceReportsUnknownTypeAndFinderErrors() throws Exception {
		try {
			MarsImageFileFinderFactory.createInstance("MER_NOSUCH", tmp.getRoot().getPath());
			fail("unknown type accepted");
		} catch (FileFinderException e) {
			// The message is checked for the unknown type name, so a user can see which type was
			// rejected.
			assertTrue(e.getMessage(), e.getMessage().contains("MER_NOSUCH"));
		}
		try {
			// the FEI finder wants a root named <prefix><instrument>_edr
			MarsImageFileFinderFactory.createInstance("MER_FEI", tmp.newFolder("fei").getPath());
			fail("FEI root without prefix accepted");
		} catch (FileFinderException e) {
			// the finder's own message, not a reflection wrapper
			assertTrue(e.getMessage(), e.getMessage().contains("directory prefix"));
		}
	}

	@Test
	public void registryListsEveryFinderByItsTypeIdentifier() throws Exception {
		// Any finder that asks for credentials gets a fixed SessionCredential for its location
		// without input. The reader is removed again in finally.
		CredentialReaderFactory.installReader(new CredentialReader() {
			public SessionCredential getCredential(String location) {
				return new SessionCredential("user", "pw", location);
			}

			public SessionCredential getCredential(String location, String username, String password) {
				return getCredential(location);
			}
		});
		// named so that the FEI finder finds its directory prefix
		String localRoot = tmp.newFolder("mer2_pcam_edr").getPath();
		FileFinderRegistry registry = FileFinderTypeSelectorDialog.loadFinderRegistry();
		String[] names = registry.getFileFinderNames();
		// The registry must hold exactly 57 types; adding or removing a finder means changing this
		// count.
		assertEquals(57, names.length);
		Set<String> classes = new HashSet<String>();
		try {
			for (String name : names) {
				FileFinderInfo info = registry.getFileFinderInfo(name);
				assertNotNull(name, info.getDescription());
				assertNotNull(name, info.getRootHint());
				// Only types with W10N in their names may be non-local, and every one of them must
				// be.
				assertEquals(name, name.contains("W10N"), !info.isLocal());
				classes.add(info.getClassName());
				// Remote types get a loopback URL on port 1; the test only requires createInstance
				// to return a finder reporting the same type.
				String root = info.isLocal() ? localRoot : "http://127.0.0.1:1/w10n/";
				assertEquals(name, MarsImageFileFinderFactory.createInstance(name, root).getType());
			}
		} finally {
			CredentialReaderFactory.installReader(null);
		}
		// Each type must name a distinct finder class.
		assertEquals(names.length, classes.size());
	}

	private static Set<String> set(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	/**
	 * Reduces paths to bare file names; equal names from different directories collapse into one
	 * entry.
	 */
	private static Set<String> names(List<?> paths) {
		Set<String> names = new HashSet<String>();
		for (Object path : paths) {
			names.add(new File(path.toString()).getName());
		}
		return names;
	}

	private static void write(File file, String text) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}
}
