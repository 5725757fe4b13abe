package jpl.mipl.util.image.stretch.mer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StretchTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Stretch jsonFile inImg outImg: a float VICAR image stretched from its extrema to 8 bits, written as PNG */
	@Test
	public void stretchesFloatImageByExtremaToPng() throws Exception {
		WritableRaster r = Raster.createWritableRaster(new BandedSampleModel(DataBuffer.TYPE_FLOAT, 64, 48, 1), null);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 64; x++)
				r.setSample(x, y, 0, (x + y) / 10f);
		File in = tmp.newFile("in.img"), json = tmp.newFile("s.json"), out = new File(tmp.getRoot(), "out.png");
		assertTrue(ImageIO.write(new BufferedImage(new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY),
				false, false, Transparency.OPAQUE, DataBuffer.TYPE_FLOAT), r, false, null), "vicar", in));
		Files.write(json.toPath(), "{\"method\":\"extrema\"}\n".getBytes());

		Stretch.main(new String[] { json.getPath(), in.getPath(), out.getPath() });

		Raster o = ImageIO.read(out).getRaster();
		assertEquals(DataBuffer.TYPE_BYTE, o.getDataBuffer().getDataType());
		assertEquals(0, o.getSample(0, 0, 0));
		assertEquals(116, o.getSample(30, 20, 0)); // 5.0 of 0..11 -> 256 * 5 / 11
		assertEquals(255, o.getSample(63, 47, 0));
	}
}
