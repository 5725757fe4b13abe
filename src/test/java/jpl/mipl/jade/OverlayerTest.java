/*
 * Runs SimpleOverlayer and LessSimpleOverlayer on a float range image with no data for x < 8 and
 * on a byte background, both written as VICAR files. SimpleOverlayer is driven through
 * parseArguments, prepareOverlay, overlay and writeImage in that order, while a watcher thread
 * answers the two option dialogs it shows. LessSimpleOverlayer is run with one call whose return
 * code is checked. The PNGs written are read back to check size, colour, alpha and contour
 * settings.
 */
package jpl.mipl.jade;

import static jpl.mipl.SwingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OverlayerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A 64x48 float range image (0 = no data for x < 8) and a byte background, as VICAR files */
	File[] rangeAndBackground() throws Exception {
		File[] f = { tmp.newFile("rng.img"), tmp.newFile("edr.img") };
		assertTrue(ImageIO.write(image(DataBuffer.TYPE_FLOAT, 1, 64, 48, (x, y, b) -> x < 8 ? 0f : (x + y) / 10f), "vicar", f[0]));
		assertTrue(ImageIO.write(image(DataBuffer.TYPE_BYTE, 1, 64, 48, (x, y, b) -> x * 4), "vicar", f[1]));
		return f;
	}

	/**
	 * The image needs at least three bands; a pixel counts as grey when its first three samples
	 * are equal.
	 */
	static boolean grey(BufferedImage b, int x, int y) {
		Raster r = b.getRaster();
		return r.getSample(x, y, 0) == r.getSample(x, y, 1) && r.getSample(x, y, 1) == r.getSample(x, y, 2);
	}

	/** -i -t -b -o -z -s -c: a coloured range overlay on the grey background, zoomed, after the two control dialogs */
	@Test
	public void simpleOverlayerWritesZoomedOverlayAfterShowingControls() throws Exception {
		File[] in = rangeAndBackground();
		File out = new File(tmp.getRoot(), "overlay.png");
		SimpleOverlayer overlayer = new SimpleOverlayer();
		// the image type and the background are needed
		assertFalse(new SimpleOverlayer().parseArguments(new String[] { "-i", in[0].getPath(), "-b", in[1].getPath(), "-o", out.getPath() }));
		assertFalse(new SimpleOverlayer().parseArguments(new String[] { "-i", in[0].getPath(), "-t", "RNG", "-o", out.getPath() }));
		assertTrue(overlayer.parseArguments(new String[] { "-i", in[0].getPath(), "-t", "RNG", "-b", in[1].getPath(),
				"-o", out.getPath(), "-z", "2", "-s", "auto", "-c" }));
		List<String> shown = new ArrayList<String>();
		// Polls for up to 20 seconds for a shown JOptionPane that has not been answered yet. For
		// each one it records the dialog title and whether the message is a panel, then answers OK
		// on the Swing thread. It stops after two dialogs.
		Thread closer = new Thread(() -> {
			for (long end = System.currentTimeMillis() + 20000; shown.size() < 2 && System.currentTimeMillis() < end;)
				for (Window w : Window.getWindows()) {
					JOptionPane pane = w.isShowing() ? find(w, JOptionPane.class, p -> true) : null;
					if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
						shown.add(((JDialog) w).getTitle() + (pane.getMessage() instanceof JPanel));
						try {
							SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				}
		});
		closer.start();
		overlayer.prepareOverlay();
		overlayer.overlay();
		overlayer.writeImage();
		// Waits at most 10 seconds for the watcher, so a missing dialog shows up as a short list
		// instead of a hang.
		closer.join(10000);
		assertEquals("[Overlay Imagetrue, Background Imagetrue]", shown.toString());

		BufferedImage b = ImageIO.read(out);
		// At zoom 2 the 64x48 image becomes 128x96. Output pixel (10,50) comes from source (5,25),
		// which has no range data, so only the grey background shows. Output pixel (100,50) comes
		// from (50,25), which has range data and is coloured.
		assertEquals(128, b.getWidth());
		assertEquals(96, b.getHeight());
		assertTrue(grey(b, 10, 50));
		assertTrue(!grey(b, 100, 50));
	}

	/** -p -m -a -d without a background: a PNG with transparency where there is no data; -N -P: contours as set */
	@Test
	public void lessSimpleOverlayerWritesAlphaOverlayAndPreferencesApply() throws Exception {
		File rng = rangeAndBackground()[0];
		String out = new File(tmp.getRoot(), "alpha.png").getPath();
		assertEquals(0, new LessSimpleOverlayer().run(new String[] { "-i", rng.getPath(), "-p", "RNG", "-m", "MER",
				"-a", "-d", "30", "-o", out }));
		BufferedImage b = ImageIO.read(new File(out));
		assertEquals(4, b.getRaster().getNumBands());
		// The alpha band is 0 at (4,10), where x < 8 holds no data, and 220 where the range has
		// data.
		assertEquals(0, b.getRaster().getSample(4, 10, 3));
		assertEquals(220, b.getRaster().getSample(40, 10, 3));
		assertTrue(!grey(b, 40, 10));
		// -a also writes a second file, named after the output with .alpha.png appended.
		assertTrue(new File(out + ".alpha.png").isFile());

		String plain = new File(tmp.getRoot(), "plain.png").getPath(), set = new File(tmp.getRoot(), "set.png").getPath();
		assertEquals(0, new LessSimpleOverlayer().run(new String[] { "-i", rng.getPath(), "-t", "range", "-N", "-o", plain }));
		assertEquals(0, new LessSimpleOverlayer().run(new String[] { "-i", rng.getPath(), "-t", "range", "-N", "-o", set,
				"-P", "range:contourInterval=[0.5]" }));
		// Without a background the -N output is single-band, and the contour interval preference
		// must change pixel (10,10).
		assertEquals(1, ImageIO.read(new File(plain)).getRaster().getNumBands());
		assertNotEquals(ImageIO.read(new File(plain)).getRaster().getSample(10, 10, 0),
				ImageIO.read(new File(set)).getRaster().getSample(10, 10, 0));
	}

	/** An output that cannot be written is an error: LessSimpleOverlayer returns 1, SimpleOverlayer's writeImage throws */
	@Test(expected = RuntimeException.class)
	public void overlayersReportAFailedWrite() throws Exception {
		File[] in = rangeAndBackground();
		// The output's parent directory does not exist, so both writes fail.
		String out = new File(tmp.getRoot(), "missing/out.png").getPath();
		// An AssertionError is not a RuntimeException, so a wrong return code here still fails the
		// test instead of passing as the expected exception.
		assertEquals(1, new LessSimpleOverlayer().run(new String[] { "-i", in[0].getPath(), "-t", "range", "-N", "-o", out }));
		SimpleOverlayer overlayer = new SimpleOverlayer();
		assertTrue(overlayer.parseArguments(new String[] { "-i", in[0].getPath(), "-t", "RNG", "-b", in[1].getPath(), "-o", out, "-s", "auto" }));
		overlayer.prepareOverlay();
		overlayer.overlay();
		overlayer.writeImage();
	}
}
