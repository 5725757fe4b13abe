package jpl.mipl.io.plugins;

import java.awt.image.DataBuffer;

import javax.imageio.spi.ImageWriterSpi;

/**
 * Writes PDS3 images with an attached label: fixed-length records of one
 * image line, the IMAGE object band sequential with MSB integer or IEEE
 * real samples.
 */
public class PDSImageWriter extends RawImageWriter {

	/** SAMPLE_TYPE by DataBuffer type */
	private static final String[] SAMPLE_TYPES = {"UNSIGNED_INTEGER", "MSB_UNSIGNED_INTEGER", "MSB_INTEGER",
			"MSB_INTEGER", "IEEE_REAL", "IEEE_REAL"};

	public PDSImageWriter(ImageWriterSpi spi) {
		super(spi);
	}

	/**
	 * SAMPLE_TYPES is indexed by DataBuffer type, 0 to 5, so its order must follow those
	 * constants.
	 */
	protected String label(int type, int width, int height, int bands, int labelSize) {
		// A record is one line of one band, e.g. 1000 16-bit samples make 2000 bytes. A 2000-byte
		// label is then 1 record, and ^IMAGE = 2.
		int bits = DataBuffer.getDataTypeSize(type), record = width * bits / 8, labelRecords = labelSize / record;
		// Lines end in CRLF; the trailing "" ends the END line too.
		return String.join("\r\n", "PDS_VERSION_ID = PDS3", "RECORD_TYPE = FIXED_LENGTH",
				"RECORD_BYTES = " + record, "FILE_RECORDS = " + (labelRecords + height * bands),
				"LABEL_RECORDS = " + labelRecords, "^IMAGE = " + (labelRecords + 1), "OBJECT = IMAGE",
				"  LINES = " + height, "  LINE_SAMPLES = " + width, "  SAMPLE_TYPE = " + SAMPLE_TYPES[type],
				"  SAMPLE_BITS = " + bits, "  BANDS = " + bands, "  BAND_STORAGE_TYPE = BAND_SEQUENTIAL",
				"END_OBJECT = IMAGE", "END", "");
	}
}
