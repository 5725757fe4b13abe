/*
 * Starts the Mars Image Viewer once for the class on a temporary directory of MER-named VICAR and
 * PDS products, using the MER_FLAT finder. The finder presets, help extensions and image
 * configuration are pointed at files written in that directory, and the user preferences root is
 * set inside it. Tests work the window as a user would: they select list entries and product tabs,
 * click menu items and buttons, set combo boxes and send mouse and key events. They then check the
 * list, tabs, dialogs, clipboard, preferences and painted displays. All tests share one viewer and
 * model and run in no set order, so tests that change the finder, selection or an option restore
 * it in finally, usually by showing the EDR again.
 */
package jpl.mipl.mars.viewer;

import static jpl.mipl.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinderFactory;
import jpl.mipl.mars.viewer.util.RdrImageNode;

/**
 * The Mars Image Viewer as started from the command line with a directory and MER_FLAT, driven through its window
 * (menus, buttons, combo boxes, mouse events) on VICAR and PDS products written in a temporary directory.
 */
public class MarsImageViewerTest {

	/**
	 * show() matches a product path on the first 11 characters of a name, which for EDR is NCAM.
	 */
	static final String NCAM = "2N126468064", SEQ = "2700P1981", EDR = NCAM + "EFF" + SEQ + "L0M1.IMG",
			PCAM = "2P126470000EFF2700P2222R2M1.IMG", THUMB = "2P126470000ETH2700P2222R2M1.IMG";
	static final long DAY = 86400000L;
	static File dir, other, oss;
	static MarsImageViewer viewer;
	static MarsImageViewPanel panel;
	static MarsImageViewModel model;

	/**
	 * Each test gets 60 seconds, so a wait that never ends fails instead of hanging the run.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	/** Writes a w x h image whose sample (x,y,b) is x*40+y*10 (integer) or x/10, y/10, 0.5 by band (float) */
	static void write(File d, String name, String format, int type, int bands, int w, int h) throws Exception {
		d.mkdirs();
		// Integer samples reach 2990 at (63,47) of a 64x48 image and are 600 at (10,20); float
		// images hold 1.0, 2.0 and 0.5 at that same pixel.
		assertTrue(ImageIO.write(image(type, bands, w, h, (x, y, b) -> type == DataBuffer.TYPE_FLOAT
				? (b == 0 ? x * .1 : b == 1 ? y * .1 : .5) : x * 40 + y * 10), format, new File(d, name)));
	}

	static File text(File f, String s) throws Exception {
		Files.write(f.toPath(), s.getBytes());
		return f;
	}

	@BeforeClass
	public static void startViewer() throws Exception {
		dir = Files.createTempDirectory("miv").toFile();
		other = new File(dir, "other");
		oss = new File(dir, "oss");
		System.setProperty("java.util.prefs.userRoot", new File(dir, "prefs").getPath());
		int s = DataBuffer.TYPE_SHORT, f = DataBuffer.TYPE_FLOAT;
		// The main directory gets the left EDR, a right-eye EFF in PDS, XYZ, RNG, UVW and XYL
		// products of the same sequence, and a separate PCAM product with its thumbnail.
		write(dir, EDR, "vicar", s, 1, 64, 48);
		write(dir, NCAM + "EFF" + SEQ + "R0M1.IMG", "pds", s, 1, 64, 48);
		write(dir, NCAM + "XYZ" + SEQ + "L0M1.IMG", "vicar", f, 3, 64, 48);
		write(dir, NCAM + "RNG" + SEQ + "L0M1.IMG", "pds", f, 1, 64, 48);
		write(dir, NCAM + "UVW" + SEQ + "L0N1.IMG", "vicar", f, 3, 64, 48);
		write(dir, NCAM + "XYL" + SEQ + "L0M1.IMG", "vicar", f, 3, 64, 48);
		write(dir, PCAM, "pds", s, 1, 32, 32);
		write(dir, THUMB, "vicar", s, 1, 16, 16);
		// PCAM and its thumbnail are dated two days back, which the modification-time sort and the
		// one-day cutoff date rely on.
		for (String name : new String[] { PCAM, THUMB })
			new File(dir, name).setLastModified(System.currentTimeMillis() - 2 * DAY);
		// other holds a single PCAM for the preset, and the oss tree holds the EDR under sol 001
		// and PCAM under sol 002 for browsing by sol.
		write(other, PCAM, "vicar", s, 1, 32, 32);
		write(new File(oss, "tactical/sol/001/opgs/edr/ncam"), EDR, "vicar", s, 1, 16, 16);
		write(new File(oss, "tactical/sol/002/opgs/edr/pcam"), PCAM, "vicar", s, 1, 16, 16);
		// The preset "Other MER" selects MER_FLAT rooted at other; the help extension puts Notes
		// in an Extras submenu.
		System.setProperty("finder.preset.config", text(new File(dir, "presets.xml"), "<finder_presets>"
				+ "<finder_preset id='o'><name>Other MER</name><description>other dir</description><type>MER_FLAT</type>"
				+ "<root>" + other + "</root></finder_preset></finder_presets>").getPath());
		System.setProperty("help.extension.config", text(new File(dir, "help.xml"), "<help_extensions><help_extension>"
				+ "<title>Notes</title><location>" + text(new File(dir, "notes.txt"), "notes") + "</location><description>team notes"
				+ "</description><submenu>Extras</submenu></help_extension></help_extensions>").getPath());
		// the image configuration as shipped, with stages for XYZ, RNG and UVW
		String config = new String(MarsImageViewerTest.class
				.getResourceAsStream("/jpl/mipl/mars/viewer/image/config/image_config.xml").readAllBytes());
		String[][] stages = { { "XYZ", "primary" }, { "RNG", "secondary" }, { "UVW", "special" } };
		for (String[] st : stages) {
			// Each alias must be in the shipped configuration, or the replace would change nothing
			// and the stage checks would fail later without a clear reason.
			assertTrue(config.contains("<alias>" + st[0] + "<"));
			// The stage attribute is what gives the XYZ, RNG and UVW tabs their colours and feeds
			// the Stage filter.
			config = config.replace("<alias>" + st[0] + "<", "<alias stage='" + st[1] + "'>" + st[0] + "<");
		}
		System.setProperty("miv.image.config", text(new File(dir, "image_config.xml"), config).getPath());
		edt(() -> viewer = new MarsImageViewer(dir.getPath(), "MER_FLAT")); // built on the Swing thread, as Swing wants
		panel = (MarsImageViewPanel) viewer.panel;
		model = panel._model;
		// The finder must be set and Refresh List enabled before the first refresh.
		waitFor(() -> model.getFileFinder() != null && panel.refresh_search_button.isEnabled());
		refreshAndShow(EDR);
	}

	/** Other tests in this JVM see the configuration as shipped */
	@AfterClass
	public static void stopViewer() throws Exception {
		for (String p : new String[] { "finder.preset.config", "help.extension.config", "miv.image.config" })
			System.clearProperty(p);
		edt(viewer.frame::dispose);
	}

	// ---- driving the window ----

	static JadeDisplay shownDisplay() {
		// The first shown JadeDisplay is taken as the displayed product.
		List<JadeDisplay> d = all(JadeDisplay.class, Component::isShowing);
		return d.isEmpty() ? null : d.get(0);
	}

	static JTabbedPane tabs(String title) throws Exception {
		return one(JTabbedPane.class, t -> t.isShowing() && t.indexOfTab(title) >= 0);
	}

	static String titles(JTabbedPane t) {
		List<String> s = new ArrayList<>();
		for (int i = 0; i < t.getTabCount(); i++)
			s.add(t.getTitleAt(i));
		return s.toString();
	}

	static RdrImageNode node() {
		return model.getActiveImageNode();
	}

	/** Selects a product tab and waits until it is drawn */
	static void showTab(String title) throws Exception {
		JTabbedPane t = tabs(title);
		edt(() -> t.setSelectedIndex(t.indexOfTab(title)));
		// A tab counts as shown once a display is visible and the active node's file name contains
		// the tab title.
		waitFor(() -> shownDisplay() != null && node() != null && node().getFilename(0).contains(title));
	}

	static int shownGray(int x, int y) throws Exception {
		// Reads the red channel, which stands for the grey level of the single-band products.
		return paint(shownDisplay()).getRGB(x, y) >> 16 & 255;
	}

	static List<String> entries() throws Exception {
		List<String> e = new ArrayList<>();
		edt(() -> {
			for (int i = 0; i < panel.edr_jlist.getModel().getSize(); i++)
				e.add(panel.edr_jlist.getModel().getElementAt(i).toString());
		});
		return e;
	}

	/** Selects the list entry holding the EDR and waits until its first product is drawn */
	static void show(String edr) throws Exception {
		List<String> e = entries();
		int i = e.indexOf(e.stream().filter(s -> s.contains(edr)).findFirst().get());
		// Clearing first makes the selection change even when the entry is already selected, so
		// its products are loaded again.
		edt(() -> panel.edr_jlist.clearSelection());
		edt(() -> panel.edr_jlist.setSelectedIndex(i));
		// The wait matches the product path on the name's first 11 characters.
		waitFor(() -> shownDisplay() != null && node() != null && node().getFilepath(0).contains(edr.substring(0, 11)));
	}

	static void refreshAndShow(String edr) throws Exception {
		edt(panel.refresh_search_button::doClick);
		waitFor(() -> panel.edr_jlist.getModel().getSize() > 0);
		show(edr);
	}

	static void useFinder(String type, File root) throws Exception {
		edt(() -> model.setFileFinder(MarsImageFileFinderFactory.createInstance(type, root.getPath())));
	}

	static void combo(JComboBox<?> box, Object item) throws Exception {
		edt(() -> box.setSelectedItem(item));
	}

	/** The component of the type beside the label shown */
	static <T extends Component> T nextTo(String label, Class<T> type) throws Exception {
		JLabel l = one(JLabel.class, x -> label.equals(x.getText()) && x.isShowing());
		// Returns the first component of the type in the label's window that has the same parent
		// as the label.
		return in(SwingUtilities.getWindowAncestor(l), type, c -> c.getParent() == l.getParent());
	}

	static String clipboard() throws Exception {
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	static boolean rootIs(File root) {
		// Comparing File objects ignores differences in how the root string is written.
		return new File(model.getFileFinder().getRoot()).equals(root);
	}

	// ---- started with [directory] [finderType], Refresh List, an entry selected: its products drawn in tabs ----

	@Test
	public void edrListedAndItsProductsDrawnInTabs() throws Exception {
		assertTrue(entries().toString(), entries().get(0).contains(EDR));
		assertEquals("R-Full", tabs("L-Full").getTitleAt(1));
		assertEquals("[EFF, XYZ, RNG, UVW, XYL]", titles(tabs("EFF")));
		for (String t : new String[] { "XYZ", "RNG", "UVW", "EFF" }) {
			showTab(t);
			Raster data = node().getImage(0).getData();
			BufferedImage shot = paint(shownDisplay());
			// The painted red channel must equal the node's image sample at both points for each
			// product.
			for (int[] p : new int[][] { { 5, 5 }, { 60, 40 } })
				assertEquals(t, data.getSample(p[0], p[1], 0), shot.getRGB(p[0], p[1]) >> 16 & 255);
		}
		// EFF is the last tab shown, and it is brighter at (60,40) than at (5,5).
		assertTrue(shownGray(5, 5) < shownGray(60, 40));
	}

	/** A product that cannot be read shows so in its tab while its error dialog is still open */
	@Test
	public void unreadableProductShownAsSuchBeforeItsErrorDialogIsAnswered() throws Exception {
		File broken = new File(dir, "broken");
		broken.mkdirs();
		// A text file with the EDR's name cannot be read as an image.
		text(new File(broken, EDR), "no image");
		try {
			useFinder("MER_FLAT", broken);
			edt(panel.refresh_search_button::doClick);
			waitFor(() -> panel.edr_jlist.getModel().getSize() > 0);
			edt(() -> panel.edr_jlist.setSelectedIndex(0));
			Window error = window("Image Error");
			try {
				// The tab must show the failure while the error dialog is still open.
				one(JLabel.class, l -> "Cannot display product.".equals(l.getText()) && l.isShowing());
			} finally {
				close(error);
			}
		} finally {
			// Returns to the main directory with the EDR shown.
			useFinder("MER_FLAT", dir);
			refreshAndShow(EDR);
		}
	}

	// ---- the jobs of the viewer ----

	static List<String> items(JComboBox<?> box) {
		List<String> s = new ArrayList<>();
		for (int i = 0; i < box.getItemCount(); i++)
			s.add(String.valueOf(box.getItemAt(i)));
		return s;
	}

	/** File > New File Finder, mission prefixes, types, roots (history) and presets, then Select */
	@Test
	public void fileFinderChooser() throws Exception {
		try {
			clickLater("New File Finder");
			Window chooser = window("File Finder Chooser");
			JComboBox<?> presets = in(chooser, JComboBox.class, c -> items(c).contains("Other MER"));
			JComboBox<?> missions = in(chooser, JComboBox.class, c -> items(c).contains("All Missions"));
			JComboBox<?> types = in(chooser, JComboBox.class, c -> items(c).contains("MER_FLAT"));
			JComboBox<?> roots = in(chooser, JComboBox.class, JComboBox::isEditable);
			assertEquals(Arrays.asList("All Missions", "MER", "MSL", "NSYT", "PHX"), items(missions));
			assertEquals("MER_FLAT", types.getSelectedItem());
			assertEquals(dir.getPath(), roots.getSelectedItem());
			combo(missions, "PHX");
			// Choosing PHX leaves only the types beginning with PHX_.
			assertTrue(items(types).toString(), items(types).stream().allMatch(t -> t.startsWith("PHX_")));
			// Choosing the preset fills in its type and root.
			combo(presets, "Other MER");
			assertEquals("MER_FLAT", types.getSelectedItem());
			assertEquals(other.getPath(), roots.getSelectedItem());
			click("Select");
			waitFor(() -> !chooser.isShowing() && rootIs(other));
			refreshAndShow(PCAM);
			// other holds only PCAM, so the list has a single entry.
			assertEquals(1, entries().size());

			clickLater("New File Finder");
			Window again = window("File Finder Chooser");
			roots = in(again, JComboBox.class, JComboBox::isEditable);
			// The root box keeps earlier roots as history; the earlier one is found by File
			// equality.
			String earlier = items(roots).stream().filter(r -> new File(r).equals(dir)).findFirst().get();
			combo(roots, earlier);
			click("Select");
			waitFor(() -> !again.isShowing() && rootIs(dir));
		} finally {
			useFinder("MER_FLAT", dir);
			refreshAndShow(EDR);
		}
	}

	static JSpinner sol() throws Exception {
		// The sol spinner is the only spinner inside the viewer panel.
		return one(JSpinner.class, x -> SwingUtilities.isDescendingFrom(x, panel));
	}

	/** Browsing by sol (SOL spinner, Enter) on a MER_OSS tree */
	@Test
	public void browseBySol() throws Exception {
		try {
			useFinder("MER_OSS", oss);
			JSpinner spinner = sol();
			for (int i : new int[] { 1, 2 }) {
				edt(() -> {
					spinner.setValue(i);
					// Runs the action bound to Enter in the spinner's ancestor input map, as
					// pressing Enter would.
					spinner.getActionMap().get(spinner.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
							.get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))).actionPerformed(null);
				});
				// Sol 1 lists only the EDR and sol 2 only PCAM.
				assertEquals(Arrays.asList(i == 1 ? EDR : PCAM), entries());
			}
		} finally {
			useFinder("MER_FLAT", dir);
			refreshAndShow(EDR);
		}
	}

	/** Instrument, product type, eye, thumbnail and wildcard filters of the EDR list */
	@Test
	public void filterEdrList() throws Exception {
		assertEquals(2, entries().size());
		// Each step sets the combo next to a label; a null expectation marks a step that only sets
		// the filter back to ALL.
		Object[][] steps = { { "Instrument: ", "pcam", "[" + PCAM + "]" }, { "Instrument: ", "ALL", null },
				{ "Product Type: ", "ETH", "[" + THUMB + "]" }, { "Product Type: ", "ALL", null },
				{ "Camera Eye: ", "L", "[" + EDR + "]" }, { "Camera Eye: ", "ALL", null } };
		for (Object[] step : steps) {
			combo(nextTo((String) step[0], JComboBox.class), step[1]);
			if (step[2] != null)
				assertEquals(step[2], entries().toString());
		}
		assertEquals(2, entries().size());
		// Thumbnails are switched off and then on again, leaving the option as it was.
		click("Thumbnails Allowed");
		assertFalse(entries().toString().contains(THUMB));
		click("Thumbnails Allowed");
		edt(() -> panel.wildcardComboBox.setSelectedItem("*ETH*"));
		// The wildcard applies only while Filter: is on; the second click turns it off again.
		click("Filter:");
		assertEquals("[" + THUMB + "]", entries().toString());
		click("Filter:");
		assertEquals(2, entries().size());
	}

	/** The list entry i as the list draws it: {background, icon, tooltip, vertical text position} */
	static Object[] cell(int i) throws Exception {
		Object[] c = new Object[4];
		edt(() -> {
			JList<?> l = panel.edr_jlist;
			// The entry is rendered unselected and without focus, so its own colours show rather
			// than selection colours.
			JLabel r = (JLabel) ((javax.swing.ListCellRenderer) l.getCellRenderer()).getListCellRendererComponent(l,
					l.getModel().getElementAt(i), i, false, false);
			c[0] = r.getBackground();
			c[1] = r.getIcon();
			c[2] = r.getToolTipText();
			c[3] = r.getVerticalTextPosition();
		});
		return c;
	}

	/** EDR list options: grouping, sorting, thumbnail quick view and its orientation, recent data, entry popups */
	@Test
	public void edrListOptions() throws Exception {
		try {
			click("Enable EDR Grouping");
			// Grouping on gives four entries; off again gives two.
			waitFor(() -> entries().size() == 4);
			click("Enable EDR Grouping");
			waitFor(() -> entries().size() == 2);
			// Sorting by modification time puts the PCAM entry first, whose files are two days
			// older than the EDR's.
			click("Modification Time");
			waitFor(() -> entries().get(0).contains(PCAM));
			click("Name");
			waitFor(() -> entries().get(0).contains(EDR));

			click("Enable Thumbnail Quickview");
			// Only the second entry gets a thumbnail icon, 64 pixels high, with the text centred
			// beside it.
			waitFor(() -> cell(1)[1] != null);
			assertNull(cell(0)[1]);
			assertEquals(64, ((javax.swing.Icon) cell(1)[1]).getIconHeight());
			assertEquals(JLabel.CENTER, cell(1)[3]);
			click("Vertical Orientation");
			assertEquals(JLabel.BOTTOM, cell(1)[3]);
			click("Horizontal Orientation");
			click("Enable Thumbnail Quickview");
			assertNull(cell(1)[1]);

			clickLater("Change Cutoff Date");
			Window cutoff = window("Cutoff Date");
			// A cutoff one day back marks the EDR, written at startup, as recent, but not the
			// two-day-old PCAM entry.
			edt(() -> in(cutoff, JSpinner.class, x -> true).setValue(new java.util.Date(System.currentTimeMillis() - DAY)));
			click("Apply Cutoff Date");
			close(cutoff);
			// Recent entries get a light green background and a tooltip with the modification
			// time.
			assertEquals(new Color(154, 255, 154), cell(0)[0]);
			assertNotEquals(new Color(154, 255, 154), cell(1)[0]);
			assertTrue((String) cell(0)[2], ((String) cell(0)[2]).contains(EDR + " (modified: "));
			assertFalse(((String) cell(1)[2]).contains("modified"));
			// Both options are switched off here and back on in finally.
			click("Enable Recent Data Indicator");
			assertNotEquals(new Color(154, 255, 154), cell(0)[0]);
			click("Enable File Entry Popups");
			assertNull(cell(0)[2]);
		} finally {
			click("Enable File Entry Popups");
			click("Enable Recent Data Indicator");
		}
	}

	static JTabbedPane products() throws Exception {
		return tabs("EFF");
	}

	/** The products of an entry with the geometry, stage and mission (who) filters, stage tab colours */
	@Test
	public void filterProductsAndColourTabs() throws Exception {
		JTabbedPane p = products();
		// Primary, secondary and special stages get these tab colours.
		Color[] colours = { new Color(193, 255, 193), new Color(255, 250, 205), new Color(255, 228, 225) };
		for (int i = 0; i < 3; i++)
			assertEquals(colours[i], p.getBackgroundAt(p.indexOfTab(new String[] { "XYZ", "RNG", "UVW" }[i])));
		// Raw drops XYL. Stage Secondary leaves RNG and EFF. Who N leaves UVW, whose name has N1
		// where the others have M1.
		Object[][] steps = { { "Raw", "[EFF, XYZ, RNG, UVW]" }, { "All", "[EFF, XYZ, RNG, UVW, XYL]" },
				{ "Stage:", "Secondary", "[RNG, EFF]" }, { "Stage:", "ALL", null }, { "Who:", "N", "[UVW, EFF]" },
				{ "Who:", "ALL", "[EFF, XYZ, RNG, UVW, XYL]" } };
		for (Object[] step : steps) {
			if (step.length == 2)
				edt(() -> one(AbstractButton.class, b -> step[0].equals(b.getText()) && b.isShowing()).doClick());
			else
				combo(nextTo((String) step[0], JComboBox.class), step[1]);
			if (step[step.length - 1] != null)
				waitFor(() -> step[step.length - 1].equals(titles(products())));
		}
		click("Enable Stage Tab Coloring");
		// Colouring off changes the tab background; on again restores the primary stage colour.
		waitFor(() -> products().getBackgroundAt(1) != colours[0]);
		click("Enable Stage Tab Coloring");
		waitFor(() -> colours[0].equals(products().getBackgroundAt(1)));
	}

	/** The stage chosen stays when the stages on offer change but still hold it */
	@Test
	public void stageKeptWhenStagesOnOfferChange() throws Exception {
		JComboBox<?> stage = nextTo("Stage:", JComboBox.class);
		combo(stage, "Secondary");
		try {
			// Dropping only the special stage from the stages on offer keeps Secondary, mode 1.
			edt(() -> model.getStageSelectModel().setAvailable(true, true, false));
			assertEquals(1, model.getStageSelectModel().getMode());
		} finally {
			edt(() -> model.getStageSelectModel().setAvailable(true, true, true));
			combo(stage, "ALL");
		}
	}

	/** Image > Stretch Options: auto data range, reset, percent stretch and its options dialog */
	@Test
	public void stretch() throws Exception {
		showTab("EFF");
		// The brightest corner's grey under the stretch in effect, kept to compare with later.
		int percent = shownGray(63, 47);
		try {
			click("Auto Data Range");
			// The auto data range maps the data's 0..2990 onto the full 0..255.
			waitFor(() -> shownGray(63, 47) == 255 && shownGray(0, 0) == 0);
			assertFalse(button("Percent Stretch").isSelected());
			click("Reset Stretch");
			// 2990 * 255 / 4095 is 186, allowed to differ by 2.
			waitFor(() -> Math.abs(shownGray(63, 47) - 2990 * 255 / 4095) <= 2); // default 12-bit range
			assertEquals(0, model.getStretchType());
			assertFalse(button("Auto Data Range").isSelected());
			click("Percent Stretch");
			// Percent stretch brings back the starting grey, and pixel (8,2), with value 340,
			// stays above black.
			waitFor(() -> shownGray(63, 47) == percent);
			assertTrue(shownGray(8, 2) > 0);
			clickLater("Percent Stretch Options");
			Window options = window("Percent Stretch");
			edt(() -> {
				in(options, JTextField.class, x -> true).setText("20");
				click(options, "OK");
			});
			assertEquals(20, model.getPercentStretchMin(), 0);
			waitFor(() -> shownGray(8, 2) == 0); // the lowest 20 % black
		} finally {
			// Sets the percent minimum back to 0.5 and clicks Percent Stretch again.
			model.setPercentStretchMin(.5);
			click("Percent Stretch");
		}
	}

	/** The zoom box, Image > Zoom Options > Fit Image to ... */
	@Test
	public void zoomAndFit() throws Exception {
		showTab("EFF");
		try {
			JComboBox<?> zoom = one(JComboBox.class, c -> items(c).contains("200 %"));
			combo(zoom, "200 %");
			// At 200 % the 64x48 image becomes 128x96; view pixels (60,40) and (61,41) both come
			// from source pixel (30,20).
			waitFor(() -> new Dimension(128, 96).equals(shownDisplay().getPreferredSize()));
			assertEquals(shownGray(60, 40), shownGray(61, 41));
			click("Display Area");
			JViewport view = (JViewport) shownDisplay().getParent();
			waitFor(() -> {
				Dimension d = shownDisplay().getPreferredSize(), v = view.getExtentSize();
				// The fitted display must lie within the viewport and come within 3 pixels of it
				// in at least one direction.
				return d.width <= v.width && d.height <= v.height && (d.width > v.width - 3 || d.height > v.height - 3);
			});
			assertEquals("Fit Area", zoom.getSelectedItem());
		} finally {
			click("Original Size");
		}
		waitFor(() -> new Dimension(64, 48).equals(shownDisplay().getPreferredSize()));
	}

	/** Image > Rotate Images opens the Rotation dialog; 90 degrees turns the displayed image */
	@Test
	public void rotate() throws Exception {
		showTab("EFF");
		int corner = shownGray(60, 5);
		int[] edges = { shownGray(63, 0), shownGray(0, 47), shownGray(63, 47) };
		click("Rotate Images");
		Window rotation = window("Rotation");
		try {
			click(rotation, "90");
			assertEquals(Math.PI / 2, model.getFloatProperty("rotation_angle"), 1e-6);
			waitFor(() -> new Dimension(48, 64).equals(shownDisplay().getPreferredSize()));
			// A clockwise quarter turn of the 64x48 image maps (x,y) to (47 - y, x), so (60,5)
			// goes to (42,60).
			assertEquals(corner, shownGray(42, 60)); // clockwise
			// a planted cursor follows the turned image
			jpl.mipl.mars.viewer.image.RdrImageContent c = model.getActiveImageNode().getImageContent(0);
			assertEquals(new java.awt.Point(42, 60), c.getFinalImageCoordiantes(60, 5));
			// the edge pixels of every quarter turn: 90, 180, -90
			assertArrayEquals(edges, new int[] { shownGray(47, 63), shownGray(0, 0), shownGray(0, 63) });
			click(rotation, "180");
			waitFor(() -> new Dimension(64, 48).equals(shownDisplay().getPreferredSize()));
			assertArrayEquals(edges, new int[] { shownGray(0, 47), shownGray(63, 0), shownGray(0, 0) });
			click(rotation, "-90");
			waitFor(() -> new Dimension(48, 64).equals(shownDisplay().getPreferredSize()));
			assertArrayEquals(edges, new int[] { shownGray(0, 0), shownGray(47, 63), shownGray(47, 0) });
		} finally {
			click(rotation, "Reset");
			close(rotation);
		}
		waitFor(() -> new Dimension(64, 48).equals(shownDisplay().getPreferredSize()));
	}

	static void mouse(Component c, int id, int x, int y, int modifiers, boolean popup) throws Exception {
		// The event is dispatched on the Swing thread with click count 1 and button 1.
		edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, popup,
				MouseEvent.BUTTON1)));
	}

	/** Right-clicks c at x,y and picks the item of the popup menu shown (later: for items opening a modal dialog) */
	static void popup(Component c, int x, int y, String item, boolean later) throws Exception {
		// The press is marked as the popup trigger with button 3 down, and is followed by a
		// release.
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON3_DOWN_MASK, true);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y, 0, false);
		AbstractButton b = one(AbstractButton.class, i -> item.equals(i.getText()) && i.isShowing());
		Runnable pick = () -> {
			// Clearing the menu path closes the popup before the item runs.
			javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
			b.doClick();
		};
		// invokeLater returns at once, so a modal dialog opened by the item does not block the
		// test thread.
		if (later)
			SwingUtilities.invokeLater(pick);
		else
			edt(pick::run);
	}

	static String field(String label) throws Exception {
		return nextTo(label, JTextField.class).getText();
	}

	static List<String> rows(JTree tree) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < tree.getRowCount(); i++)
			r.add(tree.getPathForRow(i).getLastPathComponent().toString());
		return r;
	}

	/** Line/sample readout, the DN report and its copy menu, planted cursor with Alt+arrow, cursor icons */
	@Test
	public void pixelReadout() throws Exception {
		showTab("EFF");
		Component view = shownDisplay().getParent();
		mouse(view, MouseEvent.MOUSE_MOVED, 10, 20, 0, false);
		// At view point (10,20) the EFF sample is 10 * 40 + 20 * 10 = 600.
		waitFor(() -> field("Line:").equals("21") && field("Sample:").equals("11")); // VICAR counts from 1
		click("View DN Window");
		Window dn = window("DN Report");
		JTree tree = in(dn, JTree.class, x -> true);
		edt(() -> {
			// Expanding runs from the last row up, because expanding a row inserts rows below it
			// and would shift the indices still to be visited; row 0 is left as it is.
			for (int i = tree.getRowCount() - 1; i > 0; i--)
				tree.expandRow(i);
		});
		// Besides the DN, the tree holds the XYZ values at that pixel: 1.0, 2.0 and 0.5.
		waitFor(() -> rows(tree).containsAll(Arrays.asList("dn = 600.0", "x = 1.0", "y = 2.0", "z = 0.5")));
		int row = rows(tree).indexOf("dn = 600.0");
		java.awt.Rectangle r = tree.getRowBounds(row);
		popup(tree, r.x + 5, r.y + 5, "Copy Value", false);
		assertEquals("600.0", clipboard());
		close(dn);

		// An Alt-click plants the cursor at (10,20), so the readout stays there after the mouse
		// moves to (30,30).
		mouse(view, MouseEvent.MOUSE_CLICKED, 10, 20, InputEvent.ALT_DOWN_MASK, false);
		mouse(view, MouseEvent.MOUSE_MOVED, 30, 30, 0, false);
		// Alt+Right moves the planted cursor one sample, from 11 to 12, on the same line.
		edt(() -> panel.getActionMap().get(panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.get(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK))).actionPerformed(null));
		waitFor(() -> field("Line:").equals("21") && field("Sample:").equals("12"));
		mouse(view, MouseEvent.MOUSE_CLICKED, 10, 20, InputEvent.ALT_DOWN_MASK, false);
		mouse(view, MouseEvent.MOUSE_MOVED, 30, 30, 0, false);
		waitFor(() -> field("Line:").equals("31"));

		int icon = model.getIntProperty("overlay_mouse_cursor_id");
		// A Shift-click steps the overlay cursor icon id by one.
		mouse(view, MouseEvent.MOUSE_CLICKED, 30, 30, InputEvent.SHIFT_DOWN_MASK, false);
		assertEquals(icon + 1, model.getIntProperty("overlay_mouse_cursor_id"));
	}

	/** Image > View Label: the label as a tree and as XML, following the product shown; search */
	@Test
	public void labelView() throws Exception {
		showTab("EFF");
		click("View Label");
		Window label = window("Label View");
		try {
			click("Expand All");
			JTree tree = one(JTree.class, t -> t.isShowing() && rows(t).contains("NL = 48"));
			// For the VICAR EFF product the root row is VICAR_LABEL.
			assertEquals("VICAR_LABEL", rows(tree).get(0));
			// formatString escapes the angle brackets of a unit.
			assertTrue(MarsImageDomTree.formatString("MAP_SCALE = 0.5 <m>", false, false).contains("0.5 &lt;m&gt;"));
			click("XML");
			JTextComponent xml = one(JTextComponent.class, t -> SwingUtilities.getWindowAncestor(t) == label && t.isShowing());
			assertTrue(xml.getText().contains("<item name=\"NL\">48</item>"));
			click("Tree");
			// Showing the RNG product, written as PDS, makes the label view follow it, so the
			// VICAR tree is no longer shown.
			showTab("RNG");
			waitFor(() -> !tree.isShowing());
			click("Expand All");
			JTree pds = one(JTree.class, t -> t.isShowing() && rows(t).contains("PDS_VERSION_ID = PDS3"));
			clickLater("Search Tree");
			Window search = window("Search Dialog");
			edt(() -> in(search, JTextField.class, x -> true).setText("SAMPLE_TYPE"));
			click("Find");
			// The search selects the SAMPLE_TYPE item; the float RNG image was written as
			// IEEE_REAL.
			assertEquals("SAMPLE_TYPE = IEEE_REAL", pds.getSelectionPath().getLastPathComponent().toString());
			close(search);
		} finally {
			close(label);
		}
	}

	/** Image > View Image Description for the product shown, and the same text in the product tab tooltip */
	@Test
	public void imageDescription() throws Exception {
		showTab("XYZ");
		click("View Image Description");
		Window about = window("About XYZ");
		try {
			String text = in(about, JTextArea.class, x -> true).getText();
			assertTrue(text, text.startsWith("Image type: XYZ") && text.contains("X, Y and Z coordinates of each pixel"));
			JTabbedPane p = products();
			// The product tab's tooltip carries the same description text.
			assertTrue(p.getToolTipTextAt(p.indexOfTab("XYZ")).contains("General:<br />	X, Y and Z coordinates of each"));
		} finally {
			close(about);
		}
	}

	/** Answers the save dialog that the menu item opens with the file */
	static void saveAs(String title, File f) throws Exception {
		JFileChooser chooser = in(window(title), JFileChooser.class, x -> true);
		edt(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
	}

	/** File > Save Image as PNG, TIFF, JPEG, VICAR (.VIC) and PDS (.IMG) */
	@Test
	public void saveImage() throws Exception {
		showTab("EFF");
		Raster shown = node().getImage(0).getData();
		for (String ext : new String[] { "png", "tif", "jpg", "VIC", "IMG" }) {
			File f = new File(dir, "saved." + ext);
			clickLater("Save Image");
			saveAs("Save Image As...", f);
			// The status message signals completion; it is cleared after each save so the next
			// wait needs a new message.
			waitFor(() -> "Save completed.".equals(model.getStatusMessage()));
			RenderedImage read = ImageIO.read(f);
			assertEquals(64, read.getWidth());
			assertEquals(48, read.getHeight());
			// JPEG is lossy, so only its sample may differ, by up to 3.
			assertEquals(ext, shown.getSample(60, 40, 0), read.getData().getSample(60, 40, 0), ext.equals("jpg") ? 3 : 0);
			model.setStatusMessage("");
		}
	}

	/** The Path field above the products */
	static JTextField pathField() {
		return ((MarsImageRdrView) panel.view_panel)._rdrPathField;
	}

	/** File > Save Source and the Path field's Save Product copy the product file */
	@Test
	public void saveSource() throws Exception {
		for (String tab : new String[] { "RNG", "EFF" }) {
			showTab(tab);
			File f = new File(dir, "source" + tab + ".IMG");
			// The EFF copy goes through the Path field's popup and is run later, because the save
			// dialog it opens is modal.
			if (tab.equals("EFF"))
				popup(pathField(), 5, 5, "Save Product", true);
			else
				clickLater("Save Source");
			saveAs("Save Source Product As...", f);
			waitFor(() -> "Save completed.".equals(model.getStatusMessage()));
			// The copy must match the product file byte for byte.
			assertArrayEquals(Files.readAllBytes(new File(node().getFilepath(0)).toPath()), Files.readAllBytes(f.toPath()));
			model.setStatusMessage("");
		}
	}

	/** Image > Copy Path and the Path field's Copy put the shown product's path on the clipboard */
	@Test
	public void copyPath() throws Exception {
		showTab("XYZ");
		click("Copy Path");
		assertEquals(node().getFilepath(0), clipboard());
		showTab("RNG");
		popup(pathField(), 5, 5, "Copy", false);
		assertEquals(node().getFilepath(0), clipboard());
	}

	/** Image > Open Folder and the Path field's Open Folder open the product's folder on the desktop */
	@Test
	public void openFolder() throws Exception {
		showTab("UVW");
		for (boolean popup : new boolean[] { false, true }) {
			String err = printed(true, () -> {
				if (popup)
					popup(pathField(), 5, 5, "Open Folder", false);
				else
					click("Open Folder");
			});
			// this desktop cannot show folders: the error names the folder it was asked to open
			assertTrue(err, err.isEmpty() || err.contains("'" + dir.getPath() + "'"));
		}
	}

	/** Help > About, the help extension (Extras > Notes) and Show User Guide */
	@Test
	public void help() throws Exception {
		clickLater("About");
		Window about = window("About...");
		// The About dialog must show a non-empty icon and the version label.
		assertTrue(in(about, JLabel.class, l -> l.getIcon() != null).getIcon().getIconWidth() > 0);
		in(about, JLabel.class, l -> "Mars Image Viewer v. 3.3.4".equals(l.getText()));
		click("OK");
		JMenu extras = (JMenu) button("Extras");
		// Extras must be a submenu of the Help menu.
		assertEquals("Help", ((JMenu) ((javax.swing.JPopupMenu) extras.getParent()).getInvoker()).getText());
		String err = printed(true, () -> click("Notes"));
		// this desktop cannot open files: the error names the file it was asked to open
		assertTrue(err, err.isEmpty() || err.contains("'" + new File(dir, "notes.txt") + "'"));

		clickLater("Show User Guide");
		// A Load Error dialog is expected only where the desktop cannot browse.
		if (!java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
			// the shipped guide reached the desktop, which cannot show it here
			Window error = window("Load Error");
			assertTrue(in(error, JLabel.class, l -> true).getText().contains("BROWSE action is not supported"));
			click(error, "OK");
		}
	}

	/** Options kept between runs (java.util.prefs) while Enable Preferences is on; Reset All */
	@Test
	public void preferences() throws Exception {
		Preferences prefs = Preferences.userNodeForPackage(MarsImageViewModel.class);
		click("Modification Time");
		// Sorting by modification time is stored as 1, and a new model reads it back.
		assertEquals(1, prefs.getInt("edr_list_sort_mode", 0));
		assertEquals(1, new MarsImageViewModel().getEdrSortMode());
		// Reset All returns to sorting by name, 0.
		click("Reset All");
		assertEquals(0, model.getEdrSortMode());
		assertTrue(button("Name").isSelected());
		waitFor(() -> entries().get(0).contains(EDR));
		assertEquals(0, new MarsImageViewModel().getEdrSortMode());
		// With Enable Preferences off, SCLK sorting (2) changes the model but is not stored, so a
		// new model still reads 0.
		click("Enable Preferences");
		try {
			click("SCLK");
			assertEquals(2, model.getEdrSortMode());
			assertEquals(0, new MarsImageViewModel().getEdrSortMode());
		} finally {
			click("Name");
			click("Enable Preferences");
		}
		Dimension size = viewer.frame.getSize();
		edt(() -> viewer.frame.setSize(900, 600));
		try {
			// The frame bounds are stored as a string ending in the width and height.
			waitFor(() -> prefs.get("frame.bounds", "").endsWith(",900,600"));
			javax.swing.JFrame next = new javax.swing.JFrame();
			// A new frame given these preferences takes the stored size.
			jpl.mipl.mars.viewer.util.FramePreferences.applyPreferences("jpl.mipl.mars.viewer", next);
			assertEquals(new Dimension(900, 600), next.getSize());
		} finally {
			edt(() -> viewer.frame.setSize(size));
		}
	}

	static String shownSet() throws Exception {
		JTabbedPane sets = tabs("R-Full");
		return sets.getTitleAt(sets.getSelectedIndex());
	}

	/** Options > RDR List Options > Retain Set via Attributes keeps the eye's set; the product type is kept */
	@Test
	public void retainSet() throws Exception {
		JTabbedPane sets = tabs("L-Full");
		// Selects the R-Full set of the EDR entry.
		edt(() -> sets.setSelectedIndex(1));
		waitFor(() -> node() != null && node().getFilename(0).contains("R0M1"));
		show(PCAM);
		// Without Retain Set, moving to PCAM and back returns to L-Full.
		show(EDR);
		assertEquals("L-Full", shownSet());
		// Retain Set via Attributes with the Eye attribute keeps R-Full across the same moves.
		click("Enabled");
		click("Eye");
		try {
			edt(() -> sets.setSelectedIndex(1));
			show(PCAM);
			show(EDR);
			assertEquals("R-Full", shownSet());
		} finally {
			click("Eye");
			click("Enabled");
		}
		edt(() -> sets.setSelectedIndex(0));
		showTab("XYZ");
		// Refresh Selection must keep the XYZ product type shown.
		popup(panel.edr_jlist, 5, 5, "Refresh Selection", false);
		waitFor(() -> node() != null && node().getFilename(0).contains("XYZ"));
	}

	/** The Operator Controls window shows the controls of the product shown; they change its display */
	@Test
	public void operatorControls() throws Exception {
		showTab("EFF");
		click("Operator Controls");
		Window controls = window("Operator Controls");
		try {
			JLabel max = in(controls, JLabel.class, l -> "Max".equals(l.getText()));
			// The Max field is the text field next to the Max label.
			JTextField field = in(controls, JTextField.class, f -> f.getParent() == max.getParent());
			edt(() -> {
				field.setText("1000");
				field.postActionEvent();
			});
			waitFor(() -> shownGray(30, 20) == 255 && shownGray(10, 10) > 0); // 1400 over the maximum, 500 under it
			click(controls, "Reset");
			waitFor(() -> shownGray(30, 20) < 255);
			AbstractButton keep = in(controls, AbstractButton.class, b -> "Keep Visible".equals(b.getText()));
			// Keep Visible is enabled only where always-on-top windows are supported.
			assertEquals(Toolkit.getDefaultToolkit().isAlwaysOnTopSupported(), keep.isEnabled());
			showTab("XYZ");
			// Showing the XYZ product brings a contour stretch view into the controls.
			waitFor(() -> !all(jpl.mipl.jade.controls.ContourStretchView.class, v -> v.isShowing()).isEmpty());
		} finally {
			close(controls);
		}
	}

	/** The status bar, Window > Error Log Window, File > Exit (answered No) */
	@Test
	public void statusErrorLogAndExit() throws Exception {
		showTab("EFF");
		JComboBox<?> zoom = one(JComboBox.class, c -> items(c).contains("50 %"));
		combo(zoom, "50 %");
		combo(zoom, "100 %");
		// Zooming to 50 % and back reports the zoom factor in the status bar.
		waitFor(() -> "Zoom factor set to 1.0".equals(panel.info_label.getText()));

		// A line written to standard error must appear in the Error Log Window.
		System.err.println("error seen by the log window");
		click("Error Log Window");
		Window log = window("Error Log Window");
		assertTrue(in(log, JTextArea.class, x -> true).getText().contains("error seen by the log window"));
		close(log);

		clickLater("Exit");
		Window confirm = window("Quiting...");
		in(confirm, JLabel.class, l -> "Exit application?".equals(l.getText()));
		// Answering No must leave the frame showing.
		click(confirm, "No");
		waitFor(() -> !confirm.isShowing() && viewer.frame.isShowing());
	}
}
