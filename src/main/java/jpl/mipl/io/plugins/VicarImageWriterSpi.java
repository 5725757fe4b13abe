/*
 * Registers the VICAR writer with Image I/O under the same names and suffixes as the reader,
 * naming VicarImageReaderSpi as its paired reader. Whether an image type can be written is left to
 * RawImageWriter.canWrite.
 */
package jpl.mipl.io.plugins;

import java.util.Locale;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.spi.ImageWriterSpi;

/**
 * Provides the VICAR image writer (format name "vicar").
 */
public class VicarImageWriterSpi extends ImageWriterSpi {

	public VicarImageWriterSpi() {
		// All metadata format arguments are null or false, so the writer advertises no metadata
		// format.
		super("JPL MIPL", "1.0", new String[] {"vicar", "VICAR"}, new String[] {"vic", "VIC"}, null,
				"jpl.mipl.io.plugins.VicarImageWriter", STANDARD_OUTPUT_TYPE,
				new String[] {"jpl.mipl.io.plugins.VicarImageReaderSpi"}, false, null, null, null, null,
				false, null, null, null, null);
	}

	public boolean canEncodeImage(ImageTypeSpecifier type) {
		return RawImageWriter.canWrite(type);
	}

	public ImageWriter createWriterInstance(Object extension) {
		return new VicarImageWriter(this);
	}

	public String getDescription(Locale locale) {
		return "VICAR image writer";
	}
}
