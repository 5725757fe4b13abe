/*
 * Registers PDSImageReader with ImageIO as format pds (suffix img), with PDS_LABEL as native
 * metadata; ImageIO creates a reader once canDecodeInput accepts the input's opening text.
 */
package jpl.mipl.io.plugins;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;

/**
 * Provides the PDS3 image reader (format name "pds").
 */
public class PDSImageReaderSpi extends ImageReaderSpi {

	public PDSImageReaderSpi() {
		super("JPL MIPL", "1.0", new String[] {"pds", "PDS"}, new String[] {"img", "IMG"}, null,
				"jpl.mipl.io.plugins.PDSImageReader", STANDARD_INPUT_TYPE,
				new String[] {"jpl.mipl.io.plugins.PDSImageWriterSpi"}, false, null, null, null, null,
				false, "PDS_LABEL", null, null, null);
	}

	public boolean canDecodeInput(Object source) throws IOException {
		// The peek reads at most 1024 bytes and restores the stream position; a label starting
		// with CCSD passes only if PDS_VERSION_ID appears within those bytes.
		String head = RawImageReader.header(source, 1024).trim();
		return head.startsWith("PDS_VERSION_ID") || head.startsWith("ODL_VERSION_ID")
				|| head.startsWith("CCSD") && head.contains("PDS_VERSION_ID");
	}

	public ImageReader createReaderInstance(Object extension) {
		return new PDSImageReader(this);
	}

	public String getDescription(Locale locale) {
		return "PDS3 image reader";
	}
}
