/*
 * Runs Stretch.main end to end: it writes a float VICAR image and a JSON settings file into a
 * temporary folder, runs the command on them, and reads the PNG back to check its 8-bit samples.
 * The two runs reuse the same input and settings files, first with the extrema method, then with
 * percentiles.
 */
package jpl.mipl.util.image.stretch.mer;

import static jpl.mipl.SwingTestSupport.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StretchTest {

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Stretch jsonFile inImg outImg: a float VICAR image stretched from its extrema or percentiles to 8 bits, as PNG */
	@Test
	public void stretchesFloatImageByExtremaToPng() throws Exception {
		File in = tmp.newFile("in.img"), json = tmp.newFile("s.json"), out = new File(tmp.getRoot(), "out.png");
		// Pixel value is (x + y) / 10, so it spans 0.0 at (0,0) to 11.0 at (63,47), and (30,20)
		// holds 5.0.
		assertTrue(ImageIO.write(image(DataBuffer.TYPE_FLOAT, 1, 64, 48, (x, y, b) -> (x + y) / 10f), "vicar", in));
		Files.write(json.toPath(), "{\"method\":\"extrema\"}\n".getBytes());

		Stretch.main(new String[] { json.getPath(), in.getPath(), out.getPath() });

		Raster o = ImageIO.read(out).getRaster();
		assertEquals(DataBuffer.TYPE_BYTE, o.getDataBuffer().getDataType());
		assertEquals(0, o.getSample(0, 0, 0));
		assertEquals(116, o.getSample(30, 20, 0)); // 5.0 of 0..11 -> 256 * 5 / 11
		assertEquals(255, o.getSample(63, 47, 0));

		// percent: from the 2nd to the 98th percentile of 0..99
		assertTrue(ImageIO.write(image(DataBuffer.TYPE_FLOAT, 1, 100, 1, (x, y, b) -> x), "vicar", in));
		// A histogram of 100 bins over 0..100 gives one bin per pixel value 0..99.
		Files.write(json.toPath(), ("{\"method\":\"percent\",\"percent_min\":2.0,\"percent_max\":98.0,"
				+ "\"numBins\":[100],\"low\":[0.0],\"high\":[100.0]}\n").getBytes());
		Stretch.main(new String[] { json.getPath(), in.getPath(), out.getPath() });
		o = ImageIO.read(out).getRaster();
		// Pixel 2 sits at the 2nd percentile, the low end of the stretch, so it maps to 0.
		assertEquals(0, o.getSample(2, 0, 0));
		assertEquals(128, o.getSample(50, 0, 0)); // 256 * (50 - 2) / (98 - 2)
	}
}
