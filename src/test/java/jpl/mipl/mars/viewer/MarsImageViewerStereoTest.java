package jpl.mipl.mars.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import jpl.mipl.io.plugins.RawImageReader;
import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.jade.jadis.StereoJFrame;
import jpl.mipl.jade.jadis.StereoJPanel;

/**
 * The Mars Image Viewer started with -Dmiv.view.mode=stereo on a left/right EDR pair and XYZ products (VICAR files):
 * the pair and its products are shown in both eyes of an anaglyph, and the cursor follows in both.
 */
public class MarsImageViewerStereoTest {

	static final String ID = "2N126468064", SEQ = "2700P1981";

	static void write(File dir, String name, int type, int bands, int shift) throws Exception {
		WritableRaster r = Raster.createWritableRaster(new BandedSampleModel(type, 64, 48, bands), null);
		for (int b = 0; b < bands; b++)
			for (int y = 0; y < 48; y++)
				for (int x = 0; x < 64; x++)
					r.setSample(x, y, b, type == DataBuffer.TYPE_FLOAT ? (x + shift) * .1 + b : Math.min(4095, (x + shift) * 64));
		assertTrue(ImageIO.write(new BufferedImage(RawImageReader.createColorModel(type, bands), r, false, null), "vicar",
				new File(dir, name)));
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		boolean[] ok = new boolean[1];
		while (true) {
			edt(() -> {
				try {
					ok[0] = done.call();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			if (ok[0])
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	static MarsImageViewer viewer;

	static <T extends Component> List<T> shown(Class<T> type, Predicate<T> p) {
		List<T> found = new ArrayList<>();
		collect(viewer.frame, type, p, found);
		return found;
	}

	static <T extends Component> void collect(Component c, Class<T> type, Predicate<T> p, List<T> found) {
		if (type.isInstance(c) && c.isShowing() && p.test(type.cast(c)))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				collect(k, type, p, found);
	}

	static void selectTab(String title) throws Exception {
		waitFor(() -> !shown(JTabbedPane.class, t -> t.indexOfTab(title) >= 0).isEmpty());
		edt(() -> {
			JTabbedPane t = shown(JTabbedPane.class, x -> x.indexOfTab(title) >= 0).get(0);
			t.setSelectedIndex(t.indexOfTab(title));
		});
	}

	static int sample(RenderedImage im, int x, int y, int b) {
		return im.getData().getSample(im.getMinX() + x, im.getMinY() + y, b);
	}

	/** The shown stereo panel once its eyes show the images of the active node */
	static StereoJPanel stereoPanel(MarsImageViewModel model, String product) throws Exception {
		waitFor(() -> model.getActiveImageNode() != null && model.getActiveImageNode().getFilename(0).contains(product)
				&& shown(JadeDisplay.class, d -> d.getParent() instanceof StereoJPanel
						&& d.getImage() == model.getActiveImageNode().getImage(1)).size() == 1);
		return shown(StereoJPanel.class, p -> true).get(0);
	}

	static BufferedImage paint(Component c) throws Exception {
		BufferedImage shot = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		if (SwingUtilities.isEventDispatchThread())
			c.paint(shot.getGraphics());
		else
			edt(() -> c.paint(shot.getGraphics()));
		return shot;
	}

	@Test
	public void edrPairAndProductsInBothEyesWithTheCursor() throws Exception {
		File dir = Files.createTempDirectory("mivstereo").toFile();
		for (String eye : new String[] { "L", "R" }) {
			int shift = eye.equals("L") ? 0 : 4;
			write(dir, ID + "EFF" + SEQ + eye + "0M1.IMG", DataBuffer.TYPE_SHORT, 1, shift);
			write(dir, ID + "XYZ" + SEQ + eye + "0M1.IMG", DataBuffer.TYPE_FLOAT, 3, shift);
		}
		System.setProperty("java.util.prefs.userRoot", new File(dir, "prefs").getPath());
		System.setProperty("miv.view.mode", "stereo");
		viewer = new MarsImageViewer(dir.getPath(), "MER_FLAT");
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
				int green = right.getSampleModel().getNumBands() > 1 ? 1 : 0;
				for (int x : new int[] { 10, 50 }) {
					assertEquals(product, sample(left, x, 30, 0), shot.getRGB(x, 30) >> 16 & 255);
					assertEquals(product, sample(right, x, 30, green), shot.getRGB(x, 30) >> 8 & 255);
				}
				assertTrue(product, sample(left, 10, 30, 0) != sample(right, 10, 30, 0));
			}
			// the upper arm of the cursor in both eyes
			StereoJPanel eyes = shown(StereoJPanel.class, p -> true).get(0);
			Component view = eyes.getParent();
			edt(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_MOVED, 0, 0, 20, 10, 0, false)));
			waitFor(() -> (paint(eyes).getRGB(20, 5) & 0xffffff) == 0xffffff);
		} finally {
			edt(viewer.frame::dispose);
		}
	}
}
