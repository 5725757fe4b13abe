package jpl.mipl.io.plugins;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.stream.ImageOutputStream;

/**
 * Base of the writers of uncompressed labelled images (VICAR, PDS): a
 * label padded with blanks to a whole number of records (one line of one
 * band each), then the samples band sequential, most significant byte first.
 * Images of samples up to 8 bits are written as bytes.
 */
public abstract class RawImageWriter extends ImageWriter {

	protected RawImageWriter(ImageWriterSpi spi) {
		super(spi);
	}

	/**
	 * @param type the DataBuffer type written
	 * @param labelSize the bytes the label takes, a whole number of records
	 * @return the label text, which must fit into labelSize bytes
	 */
	protected abstract String label(int type, int width, int height, int bands, int labelSize);

	/** @return the DataBuffer type written for samples of the given type */
	protected int outputType(int type) {
		return type;
	}

	/** @return the DataBuffer type the image's samples are written as, or -1 if they cannot be */
	protected static int sampleType(SampleModel sm) {
		// Samples of at most 8 bits, such as 1-bit images, are written as bytes.
		int max = 0;
		for (int size : sm.getSampleSize()) {
			max = Math.max(max, size);
		}
		int type = sm.getDataType();
		// DataBuffer types 0 to 5 are byte, ushort, short, int, float and double; TYPE_UNDEFINED
		// is rejected.
		return max <= 8 ? DataBuffer.TYPE_BYTE : type <= DataBuffer.TYPE_DOUBLE ? type : -1;
	}

	/** @return whether images of the type can be written */
	protected static boolean canWrite(ImageTypeSpecifier type) {
		return sampleType(type.getSampleModel()) >= 0;
	}

	public IIOMetadata getDefaultStreamMetadata(ImageWriteParam param) {
		return null;
	}

	public IIOMetadata getDefaultImageMetadata(ImageTypeSpecifier imageType, ImageWriteParam param) {
		return null;
	}

	public IIOMetadata convertStreamMetadata(IIOMetadata inData, ImageWriteParam param) {
		return null;
	}

	public IIOMetadata convertImageMetadata(IIOMetadata inData, ImageTypeSpecifier imageType,
			ImageWriteParam param) {
		return null;
	}

	/** Writes the image with a label describing it; metadata and parameters are not used. */
	public void write(IIOMetadata streamMetadata, IIOImage image, ImageWriteParam param) throws IOException {
		if (output == null) {
			throw new IllegalStateException("No output set");
		}
		if (image.hasRaster()) {
			throw new UnsupportedOperationException("Rasters cannot be written");
		}
		RenderedImage img = image.getRenderedImage();
		int type = sampleType(img.getSampleModel());
		if (type < 0) {
			throw new IIOException("Unsupported data type " + img.getSampleModel().getDataType());
		}
		// A subclass may change the type before the record size and label are computed.
		type = outputType(type);
		Raster r = img.getData();
		int w = r.getWidth(), h = r.getHeight(), nb = r.getNumBands();
		// One record is one line of one band, e.g. 1000 floats make 4000 bytes.
		int record = w * DataBuffer.getDataTypeSize(type) / 8, size = record;
		if (record == 0) {
			throw new IIOException("Empty image");
		}
		// The label's numbers depend on its size, so the size grows one record at a time until the
		// text fits. Characters equal bytes in ISO-8859-1.
		while (label(type, w, h, nb, size).length() > size) {
			size += record;
		}
		byte[] text = label(type, w, h, nb, size).getBytes(StandardCharsets.ISO_8859_1);
		byte[] labelBytes = Arrays.copyOf(text, size);
		// The label is padded with blanks to whole records.
		Arrays.fill(labelBytes, text.length, size, (byte) ' ');
		ImageOutputStream out = (ImageOutputStream) output;
		// Every multi-byte sample is written most significant byte first, matching the MSB and
		// IEEE types in the label.
		out.setByteOrder(ByteOrder.BIG_ENDIAN);
		out.write(labelBytes);
		int[] ints = new int[w];
		float[] floats = new float[w];
		double[] doubles = new double[w];
		short[] shorts = new short[w];
		byte[] bytes = new byte[w];
		for (int b = 0; b < nb; b++) {
			// Rows follow the raster's own coordinates; bands are written one after another.
			for (int y = r.getMinY(); y < r.getMinY() + h; y++) {
				if (type == DataBuffer.TYPE_FLOAT) {
					out.writeFloats(r.getSamples(r.getMinX(), y, w, 1, b, floats), 0, w);
				} else if (type == DataBuffer.TYPE_DOUBLE) {
					out.writeDoubles(r.getSamples(r.getMinX(), y, w, 1, b, doubles), 0, w);
				} else {
					r.getSamples(r.getMinX(), y, w, 1, b, ints);
					if (type == DataBuffer.TYPE_INT) {
						out.writeInts(ints, 0, w);
					} else if (type == DataBuffer.TYPE_BYTE) {
						for (int x = 0; x < w; x++) {
							// Keeps the low 8 bits, which hold samples of up to 8 bits exactly.
							bytes[x] = (byte) ints[x];
						}
						out.write(bytes);
					} else {
						for (int x = 0; x < w; x++) {
							// Keeps the low 16 bits, so USHORT 65535 is written with the same bits
							// as short -1.
							shorts[x] = (short) ints[x];
						}
						out.writeShorts(shorts, 0, w);
					}
				}
			}
		}
		// The output is flushed but not closed.
		out.flush();
	}
}
