/*
 * Registers the VICAR reader with Image I/O under the names vicar and VICAR and suffixes vic and
 * VIC. An input is claimed only when RawImageReader.header(source, 8) equals "LBLSIZE=", and each
 * call creates a new VicarImageReader tied to this provider.
 */
package jpl.mipl.io.plugins;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;

/**
 * Provides the VICAR image reader (format name "vicar").
 */
public class VicarImageReaderSpi extends ImageReaderSpi {

	public VicarImageReaderSpi() {
		// "VICAR_LABEL" is the native image metadata format name, the same key the reader gives
		// its label Document.
		super("JPL MIPL", "1.0", new String[] {"vicar", "VICAR"}, new String[] {"vic", "VIC"}, null,
				"jpl.mipl.io.plugins.VicarImageReader", STANDARD_INPUT_TYPE,
				new String[] {"jpl.mipl.io.plugins.VicarImageWriterSpi"}, false, null, null, null, null,
				false, "VICAR_LABEL", null, null, null);
	}

	public boolean canDecodeInput(Object source) throws IOException {
		return RawImageReader.header(source, 8).equals("LBLSIZE=");
	}

	public ImageReader createReaderInstance(Object extension) {
		return new VicarImageReader(this);
	}

	public String getDescription(Locale locale) {
		return "VICAR image reader";
	}
}
