/*
 * Registers PDSImageWriter with ImageIO as format pds (suffix img), paired with PDSImageReaderSpi,
 * for any image type RawImageWriter can write.
 */
package jpl.mipl.io.plugins;

import java.util.Locale;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.spi.ImageWriterSpi;

/**
 * Provides the PDS3 image writer (format name "pds").
 */
public class PDSImageWriterSpi extends ImageWriterSpi {

	public PDSImageWriterSpi() {
		super("JPL MIPL", "1.0", new String[] {"pds", "PDS"}, new String[] {"img", "IMG"}, null,
				"jpl.mipl.io.plugins.PDSImageWriter", STANDARD_OUTPUT_TYPE,
				new String[] {"jpl.mipl.io.plugins.PDSImageReaderSpi"}, false, null, null, null, null,
				false, null, null, null, null);
	}

	public boolean canEncodeImage(ImageTypeSpecifier type) {
		// Accepts types whose samples are at most 8 bits (written as bytes) or whose data type is
		// at most TYPE_DOUBLE.
		return RawImageWriter.canWrite(type);
	}

	public ImageWriter createWriterInstance(Object extension) {
		return new PDSImageWriter(this);
	}

	public String getDescription(Locale locale) {
		return "PDS3 image writer";
	}
}
