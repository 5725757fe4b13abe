package jpl.mipl.mars.viewer;

import static jpl.mipl.SwingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.jade.jadis.StereoJFrame;
import jpl.mipl.jade.jadis.StereoJPanel;

/**
 * The Mars Image Viewer started with -Dmiv.view.mode=stereo on a left/right EDR pair and XYZ products (VICAR files):
 * the pair and its products are shown in both eyes of an anaglyph, and the cursor follows in both.
 */
public class MarsImageViewerStereoTest {

	static final String ID = "2N126468064", SEQ = "2700P1981";

	/**
	 * A 64 x 48 image; the right eye is written with shift 4 so the two eyes differ.
	 */
	static void write(File dir, String name, int type, int bands, int shift) throws Exception {
		// Float samples are (x + shift) * 0.1 + band; others (x + shift) * 64 capped at 4095, e.g.
		// x = 10 gives 640 left and 896 right.
		assertTrue(ImageIO.write(image(type, bands, 64, 48, (x, y, b) -> type == DataBuffer.TYPE_FLOAT ? (x + shift) * .1 + b
				: Math.min(4095, (x + shift) * 64)), "vicar", new File(dir, name)));
	}

	static MarsImageViewer viewer;

	/** The components of the type shown in the viewer's frame that pass p */
	static <T extends Component> List<T> shown(Class<T> type, Predicate<T> p) {
		return collect(viewer.frame, type, c -> c.isShowing() && p.test(c), new ArrayList<>());
	}

	static void selectTab(String title) throws Exception {
		waitFor(() -> !shown(JTabbedPane.class, t -> t.indexOfTab(title) >= 0).isEmpty());
		edt(() -> {
			JTabbedPane t = shown(JTabbedPane.class, x -> x.indexOfTab(title) >= 0).get(0);
			t.setSelectedIndex(t.indexOfTab(title));
		});
	}

	/** The shown stereo panel once its eyes show the images of the active node */
	static StereoJPanel stereoPanel(MarsImageViewModel model, String product) throws Exception {
		// Waits until the node is the product asked for and exactly one eye display holds the
		// right-eye image.
		waitFor(() -> model.getActiveImageNode() != null && model.getActiveImageNode().getFilename(0).contains(product)
				&& shown(JadeDisplay.class, d -> d.getParent() instanceof StereoJPanel
						&& d.getImage() == model.getActiveImageNode().getImage(1)).size() == 1);
		return shown(StereoJPanel.class, p -> true).get(0);
	}

	@Test
	public void edrPairAndProductsInBothEyesWithTheCursor() throws Exception {
		File dir = Files.createTempDirectory("mivstereo").toFile();
		for (String eye : new String[] { "L", "R" }) {
			int shift = eye.equals("L") ? 0 : 4;
			write(dir, ID + "EFF" + SEQ + eye + "0M1.IMG", DataBuffer.TYPE_SHORT, 1, shift);
			write(dir, ID + "XYZ" + SEQ + eye + "0M1.IMG", DataBuffer.TYPE_FLOAT, 3, shift);
		}
		// Keeps the viewer's stored options inside the temporary directory.
		System.setProperty("java.util.prefs.userRoot", new File(dir, "prefs").getPath());
		System.setProperty("miv.view.mode", "stereo");
		edt(() -> viewer = new MarsImageViewer(dir.getPath(), "MER_FLAT")); // built on the Swing thread, as Swing wants
		try {
			assertEquals(5, ((StereoJFrame) viewer.frame).getStereoMode());
			MarsImageViewPanel panel = (MarsImageViewPanel) viewer.panel;
			MarsImageViewModel model = panel._model;
			waitFor(() -> model.getFileFinder() != null && panel.refresh_search_button.isEnabled());
			edt(panel.refresh_search_button::doClick);
			waitFor(() -> panel.edr_jlist.getModel().getSize() == 1);
			edt(() -> panel.edr_jlist.setSelectedIndex(0));
			selectTab("S-Full");
			for (String product : new String[] { "EFF", "XYZ" }) {
				selectTab(product);
				StereoJPanel eyes = stereoPanel(model, product);
				RenderedImage left = model.getActiveImageNode().getImage(0), right = model.getActiveImageNode().getImage(1);
				BufferedImage shot = paint(eyes);
				// For three-band products the right eye is compared on band 1, the band its green
				// channel is checked against.
				int green = right.getSampleModel().getNumBands() > 1 ? 1 : 0;
				for (int x : new int[] { 10, 50 }) {
					// The red channel of the picture holds the left eye, the green channel the
					// right.
					assertEquals(product, sample(left, x, 30, 0), shot.getRGB(x, 30) >> 16 & 255);
					assertEquals(product, sample(right, x, 30, green), shot.getRGB(x, 30) >> 8 & 255);
				}
				// Only true when the eyes were given different images, so the check is not passing
				// on one image twice.
				assertTrue(product, sample(left, 10, 30, 0) != sample(right, 10, 30, 0));
			}
			// the upper arm of the cursor in both eyes
			StereoJPanel eyes = shown(StereoJPanel.class, p -> true).get(0);
			Component view = eyes.getParent();
			edt(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_MOVED, 0, 0, 20, 10, 0, false)));
			// The mouse is at (20, 10); white at (20, 5) is the cursor's upper arm.
			waitFor(() -> (paint(eyes).getRGB(20, 5) & 0xffffff) == 0xffffff);
			// the DN Report reads the left eye under the mouse again after R-Full and back
			click("View DN Window");
			JTree tree = in(window("DN Report"), JTree.class, t -> true);
			selectTab("R-Full");
			selectTab("S-Full");
			flush();
			Component back = shown(StereoJPanel.class, p -> true).get(0).getParent();
			edt(() -> back.dispatchEvent(new MouseEvent(back, MouseEvent.MOUSE_MOVED, 0, 0, 30, 10, 0, false)));
			flush();
			// The left eye under (30, 10) holds (30 + 0) * 64 = 1920.
			assertEquals("dn = 1920.0", ((DefaultMutableTreeNode) tree.getModel().getRoot()).getFirstLeaf().toString());
		} finally {
			edt(viewer.frame::dispose);
		}
	}
}
