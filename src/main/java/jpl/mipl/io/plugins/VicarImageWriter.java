package jpl.mipl.io.plugins;

import java.awt.image.DataBuffer;

import javax.imageio.spi.ImageWriterSpi;

/**
 * Writes VICAR images: BSQ, INTFMT HIGH, REALFMT IEEE, as BYTE, HALF
 * (signed 16 bit), FULL (also for unsigned 16 bit), REAL or DOUB.
 */
public class VicarImageWriter extends RawImageWriter {

	/** FORMAT by DataBuffer type */
	private static final String[] FORMATS = {"BYTE", null, "HALF", "FULL", "REAL", "DOUB"};

	public VicarImageWriter(ImageWriterSpi spi) {
		super(spi);
	}

	protected int outputType(int type) {
		// HALF is signed, so unsigned 16-bit data is widened to FULL to keep values above 32767.
		return type == DataBuffer.TYPE_USHORT ? DataBuffer.TYPE_INT : type;
	}

	protected String label(int type, int width, int height, int bands, int labelSize) {
		// Bytes in one line of one band. For example, width 512 as REAL gives 512 * 32 / 8 = 2048.
		int record = width * DataBuffer.getDataTypeSize(type) / 8;
		// NBB=0 and NLB=0 let the reader find the data right at labelSize, with RECSIZE equal to
		// one line.
		return "LBLSIZE=" + labelSize + "  FORMAT='" + FORMATS[type] + "'  TYPE='IMAGE'  BUFSIZ=" + record
				+ "  DIM=3  EOL=0  RECSIZE=" + record + "  ORG='BSQ'  NL=" + height + "  NS=" + width
				+ "  NB=" + bands + "  N1=" + width + "  N2=" + height + "  N3=" + bands
				+ "  N4=0  NBB=0  NLB=0  HOST='JAVA'  INTFMT='HIGH'  REALFMT='IEEE'  BHOST='JAVA'"
				+ "  BINTFMT='HIGH'  BREALFMT='IEEE'  BLTYPE=''  COMPRESS='NONE'  EOCI1=0  EOCI2=0  ";
	}
}
