package jpl.mipl.mars.viewer.image;

import static jpl.mipl.SwingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.MarsImageViewModel;

import org.junit.rules.TemporaryFolder;

/**
 * RDR products of 4 x 2 pixels and the EDR they belong to, written as PDS files with the project's writer, shown
 * through RdrImageContentFactory (alone) and RdrImageOverlayFactory (View Overlays on, over the EDR).
 */
class RdrProductFixture extends TemporaryFolder {
	static final int W = 4, H = 2;

	MarsImageViewModel model;
	RdrImageContent edr;

	@Override
	protected void before() throws Throwable {
		super.before();
		model = new MarsImageViewModel();
		// Built while edr is still null, so the EDR is not put over itself; every later product
		// gets the EDR as its source image.
		edr = product("MSL", "EDR", DataBuffer.TYPE_SHORT, new double[] {2000, 2500, 3000, 3500, 1000, 1500, 4000, 2000});
	}

	/** Writes a product of one band per array (row by row), with extra PDS label lines, and shows it. */
	RdrImageContent product(String mission, String code, int type, double[]... bands) throws Exception {
		return product(mission, code, new String[0], type, bands);
	}

	RdrImageContent product(String mission, String code, String[] label, int type, double[]... bands) throws Exception {
		File f = new File(getRoot(), code + ".IMG");
		// Band b at pixel (x, y) takes bands[b][y * W + x]; for example, (0, 1) reads index 4, the
		// first value of the second row.
		assertTrue(ImageIO.write(image(type, bands.length, W, H, (x, y, b) -> bands[b][y * W + x]), "pds", f));
		if (label.length > 0)
			addLabel(f, label);
		RdrImageContent c = RdrImageContentFactory.createProduct(f.getPath(), mission, code, model);
		assertNotNull(code, c);
		// as RdrImageNode.createContent prepares a content
		if (edr != null)
			c.setSourceImage((RenderedOp) edr.getNonRotatedImage());
		c.setScale(model.getFloatProperty("zoom_factor"));
		c.setRotationAngle(model.getFloatProperty("rotation_angle"));
		c.checkPreferences();
		c.setStretchType(model.getIntProperty("stretch_type"));
		c.enableOverlayMode(model.getBooleanProperty("view_overlays"));
		return c;
	}

	/** Puts lines into the label before the IMAGE object, moving the image data by whole records. */
	static void addLabel(File f, String... lines) throws Exception {
		byte[] all = Files.readAllBytes(f.toPath());
		String text = new String(all, StandardCharsets.ISO_8859_1);
		int rec = number(text, "RECORD_BYTES"), old = number(text, "LABEL_RECORDS");
		String label = text.substring(0, text.indexOf("\r\nEND\r\n") + 7).replace("OBJECT = IMAGE\r\n",
				String.join("\r\n", lines) + "\r\nOBJECT = IMAGE\r\n");
		// The label gets 20 spare characters, because the counts replaced below may grow by a
		// digit. For example, a 1000-character label with 512-byte records gives 1020 / 512 + 1 =
		// 2 records.
		int n = (label.length() + 20) / rec + 1;
		// The image pointer is taken to be the record right after the label. FILE_RECORDS grows by
		// the records the label gained.
		label = label.replace("LABEL_RECORDS = " + old, "LABEL_RECORDS = " + n)
				.replace("^IMAGE = " + (old + 1), "^IMAGE = " + (n + 1))
				.replace("FILE_RECORDS = " + number(text, "FILE_RECORDS"), "FILE_RECORDS = " + (number(text, "FILE_RECORDS") + n - old));
		byte[] head = Arrays.copyOf(label.getBytes(StandardCharsets.ISO_8859_1), n * rec);
		// The bytes after the label text are spaces, not the zeros that copyOf leaves. In
		// ISO-8859-1, label.length() is the byte count.
		Arrays.fill(head, label.length(), head.length, (byte) ' ');
		byte[] out = Arrays.copyOf(head, head.length + all.length - old * rec);
		// The image data starts after the old label records and is copied unchanged behind the new
		// label.
		System.arraycopy(all, old * rec, out, head.length, all.length - old * rec);
		Files.write(f.toPath(), out);
	}

	static int number(String label, String key) {
		// This reads the first "KEY = " in the label, up to the next CR. A key that is absent
		// gives a wrong offset rather than an error.
		int i = label.indexOf(key + " = ") + key.length() + 3;
		return Integer.parseInt(label.substring(i, label.indexOf('\r', i)));
	}

	/** The shown pixel (x, y), all bands */
	static int[] pixel(RdrImageContent c, int x, int y) {
		RenderedImage im = c.getImage();
		// The shown image need not start at (0, 0), so x and y are offsets from its minimum.
		return im.getData().getPixel(im.getMinX() + x, im.getMinY() + y, (int[]) null);
	}

	/** The shown first band of the first row */
	static int[] row(RdrImageContent c) {
		return new int[] {pixel(c, 0, 0)[0], pixel(c, 1, 0)[0], pixel(c, 2, 0)[0], pixel(c, 3, 0)[0]};
	}

	/** Turns View Overlays on (over the EDR) */
	RdrImageOverlay overlay(RdrImageContent c, Class<?> overlayClass) {
		c.enableOverlayMode(true);
		assertTrue(c.getOverlayMode());
		assertTrue(c.getOverlay().getClass().getName(), overlayClass.isInstance(c.getOverlay()));
		return c.getOverlay();
	}

	/** Over the EDR, the pixel (x, y) shows the EDR's grey level: the product marks nothing there */
	void assertSource(RdrImageContent c, int x, int y) {
		int s = pixel(edr, x, y)[0];
		for (int v : pixel(c, x, y))
			assertTrue(Arrays.toString(pixel(c, x, y)) + " over " + s, Math.abs(v - s) <= 1);
	}

	/** Shown levels, give or take one for rounding */
	static void assertNear(int[] expected, int[] actual) {
		assertEquals(expected.length, actual.length);
		for (int i = 0; i < expected.length; i++)
			assertTrue(Arrays.toString(actual), Math.abs(expected[i] - actual[i]) <= 1);
	}

	/** The pixel (x, y) is coloured */
	static void assertColoured(RdrImageContent c, int x, int y) {
		int[] p = pixel(c, x, y);
		// Bands that differ by at least 30 count as a colour, not grey with rounding.
		assertTrue(Arrays.toString(p), Arrays.stream(p).max().getAsInt() - Arrays.stream(p).min().getAsInt() >= 30);
	}

	/**
	 * With View Overlays on, the product is coloured at dataX of the first row and shows the EDR at emptyX (-1: the
	 * product colours every value)
	 */
	void assertOverlay(RdrImageContent c, Class<?> overlayClass, int emptyX, int... dataX) {
		overlay(c, overlayClass);
		// The overlay is shown as three bands (RGB) even for a one-band product.
		assertEquals(3, c.getImage().getSampleModel().getNumBands());
		if (emptyX >= 0)
			assertSource(c, emptyX, 0);
		for (int x : dataX)
			assertColoured(c, x, 0);
	}

	/** The first component of the class in the product's control panel (Operator Controls) */
	static <T> T control(RdrImageContent c, Class<T> cls) {
		return in(c.getControl(), cls, x -> true);
	}
}
