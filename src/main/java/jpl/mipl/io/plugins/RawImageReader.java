package jpl.mipl.io.plugins;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferDouble;
import java.awt.image.DataBufferFloat;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * Base of the readers of uncompressed labelled images (VICAR, PDS): a
 * subclass reads the label into a Layout, from which the image is decoded.
 */
public abstract class RawImageReader extends ImageReader {

	/** Band organisations: band sequential, band interleaved by line, by pixel */
	public static final int BSQ = 0, BIL = 1, BIP = 2;

	/** Where and how the samples of an image are stored, and its label */
	protected static class Layout {
		/** DataBuffer type, size, organisation (BSQ, BIL, BIP) */
		int type, lines, samples, bands, org;
		/** Offset of the first record */
		long offset;
		/** Samples per record, bytes before and after each record */
		int recordSamples, prefix, suffix;
		ByteOrder order = ByteOrder.BIG_ENDIAN;
		/** Reals in VAX format */
		boolean vax;
		IIOMetadata metadata;
		Hashtable<String, Object> properties = new Hashtable<>();

		/**
		 * BSQ puts band b at b*samples*lines. BIL puts it at b*samples with a line stride of
		 * samples*bands, e.g. 100 samples and 3 bands put band 2 at 200 with stride 300. BIP
		 * interleaves bands with a pixel stride of bands.
		 */
		SampleModel sampleModel() {
			int[] offsets = new int[bands];
			for (int b = 0; b < bands; b++) {
				offsets[b] = org == BSQ ? b * samples * lines : org == BIL ? b * samples : b;
			}
			return new ComponentSampleModel(type, samples, lines, org == BIP ? bands : 1,
					org == BSQ ? samples : samples * bands, offsets);
		}
	}

	protected Layout _layout;

	protected RawImageReader(ImageReaderSpi spi) {
		super(spi);
	}

	/** Reads the label at the start of the stream */
	protected abstract Layout readLayout(ImageInputStream in) throws IOException;

	/**
	 * Only one image exists, and its label is read once per input.
	 */
	protected Layout layout(int imageIndex) throws IOException {
		if (imageIndex != 0) {
			throw new IndexOutOfBoundsException("Only image 0 exists: " + imageIndex);
		}
		if (input == null) {
			throw new IllegalStateException("No input set");
		}
		if (_layout == null) {
			try {
				_layout = readLayout((ImageInputStream) input);
			} catch (RuntimeException e) {
				throw new IIOException("Bad label: " + e, e);
			}
		}
		return _layout;
	}

	public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata) {
		super.setInput(input, seekForwardOnly, ignoreMetadata);
		// Clears the cached layout so a new input has its own label read.
		_layout = null;
	}

	public int getNumImages(boolean allowSearch) {
		return 1;
	}

	public int getWidth(int imageIndex) throws IOException {
		return layout(imageIndex).samples;
	}

	public int getHeight(int imageIndex) throws IOException {
		return layout(imageIndex).lines;
	}

	public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) throws IOException {
		Layout l = layout(imageIndex);
		return Collections.singletonList(new ImageTypeSpecifier(createColorModel(l.type, l.bands),
				l.sampleModel())).iterator();
	}

	public IIOMetadata getStreamMetadata() {
		return null;
	}

	public IIOMetadata getImageMetadata(int imageIndex) throws IOException {
		return layout(imageIndex).metadata;
	}

	/** Reads the whole image; the parameters are not applied. */
	public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
		Layout l = layout(imageIndex);
		ImageInputStream in = (ImageInputStream) input;
		int total = l.samples * l.lines * l.bands;
		// Without prefix or suffix the whole image is one read; otherwise it is read one record at
		// a time, which leaves the buffer contiguous.
		int chunk = (l.prefix == 0 && l.suffix == 0) ? total : l.recordSamples;
		DataBuffer buffer;
		// The order must be set before the multi-byte readFully calls, which decode in the
		// stream's byte order.
		in.setByteOrder(l.order);
		in.seek(l.offset);
		switch (l.type) {
		case DataBuffer.TYPE_BYTE: {
			byte[] data = new byte[total];
			for (int pos = 0; pos < total; pos += chunk) {
				in.skipBytes(l.prefix);
				in.readFully(data, pos, chunk);
				in.skipBytes(l.suffix);
			}
			buffer = new DataBufferByte(data, total);
			break;
		}
		case DataBuffer.TYPE_SHORT:
		case DataBuffer.TYPE_USHORT: {
			short[] data = new short[total];
			for (int pos = 0; pos < total; pos += chunk) {
				in.skipBytes(l.prefix);
				in.readFully(data, pos, chunk);
				in.skipBytes(l.suffix);
			}
			buffer = l.type == DataBuffer.TYPE_SHORT ? new DataBufferShort(data, total)
					: new DataBufferUShort(data, total);
			break;
		}
		case DataBuffer.TYPE_INT:
		case DataBuffer.TYPE_FLOAT: {
			// Floats are read as int bits, so byte order applies, and are converted afterwards.
			int[] data = new int[total];
			for (int pos = 0; pos < total; pos += chunk) {
				in.skipBytes(l.prefix);
				in.readFully(data, pos, chunk);
				in.skipBytes(l.suffix);
			}
			if (l.type == DataBuffer.TYPE_INT) {
				buffer = new DataBufferInt(data, total);
				break;
			}
			float[] f = new float[total];
			for (int i = 0; i < total; i++) {
				// VAX F keeps its 16-bit words in the opposite order, so a little-endian read is
				// corrected by swapping the halves.
				f[i] = l.vax ? vaxFloat(Integer.rotateLeft(data[i], 16)) : Float.intBitsToFloat(data[i]);
			}
			buffer = new DataBufferFloat(f, total);
			break;
		}
		case DataBuffer.TYPE_DOUBLE: {
			long[] data = new long[total];
			for (int pos = 0; pos < total; pos += chunk) {
				in.skipBytes(l.prefix);
				in.readFully(data, pos, chunk);
				in.skipBytes(l.suffix);
			}
			double[] d = new double[total];
			for (int i = 0; i < total; i++) {
				long v = data[i];
				// Reverses the four 16-bit words of a VAX D value.
				d[i] = l.vax ? vaxDouble((v << 48) | ((v << 16) & 0xFFFF00000000L)
						| ((v >>> 16) & 0xFFFF0000L) | (v >>> 48)) : Double.longBitsToDouble(v);
			}
			buffer = new DataBufferDouble(d, total);
			break;
		}
		default:
			throw new IIOException("Unsupported data type " + l.type);
		}
		// The properties make "vicar_label" an image property.
		return new BufferedImage(createColorModel(l.type, l.bands),
				Raster.createWritableRaster(l.sampleModel(), buffer, null), false, l.properties);
	}

	/**
	 * @param bits a VAX F float with its 16-bit words in reading order
	 */
	protected static float vaxFloat(int bits) {
		// The exponent is biased by 128 and the fraction has a hidden bit, so 0x40800000 gives
		// 0x800000 × 2^(129-152) = 1.0. Exponent 0 gives zero, negative when the sign bit is set.
		int e = (bits >>> 23) & 0xff;
		float v = e == 0 ? 0f : Math.scalb((float) (0x800000 | (bits & 0x7fffff)), e - 128 - 24);
		return bits < 0 ? -v : v;
	}

	/**
	 * @param bits a VAX D float with its 16-bit words in reading order
	 */
	protected static double vaxDouble(long bits) {
		// Like vaxFloat with a 55-bit fraction: 0x4080000000000000 gives 2^55 × 2^(129-184) = 1.0.
		// The 56 significant bits are rounded to double's 53.
		int e = (int) (bits >>> 55) & 0xff;
		double v = e == 0 ? 0 : Math.scalb((double) ((1L << 55) | (bits & ((1L << 55) - 1))), e - 128 - 56);
		return bits < 0 ? -v : v;
	}

	/**
	 * @return up to n bytes at the start of the source as text, the stream
	 * position left unchanged; "" if the source is not an ImageInputStream
	 */
	protected static String header(Object source, int n) throws IOException {
		// Only ImageInputStream sources are sniffed, so any other source is rejected by the
		// providers.
		if (!(source instanceof ImageInputStream)) {
			return "";
		}
		ImageInputStream in = (ImageInputStream) source;
		byte[] b = new byte[n];
		int len = 0;
		// mark and reset keep the position, so the next provider sees the stream unchanged.
		in.mark();
		try {
			// read may return fewer bytes than asked, so the loop continues until n bytes are read
			// or the stream ends.
			for (int k; len < n && (k = in.read(b, len, n - len)) > 0; len += k) {
			}
		} finally {
			in.reset();
		}
		// ISO-8859-1 maps every byte to one char, so binary data never fails to decode.
		return new String(b, 0, len, StandardCharsets.ISO_8859_1);
	}

	/**
	 * A colour model for an image of the given data type and band count:
	 * gray for 1 band, RGB for 3, and gray from the first band otherwise.
	 */
	public static ColorModel createColorModel(int dataType, int bands) {
		// Two bands, or more than three, use BandSpace; the bit depth follows the data type.
		ColorSpace cs = bands == 1 ? ColorSpace.getInstance(ColorSpace.CS_GRAY)
				: bands == 3 ? ColorSpace.getInstance(ColorSpace.CS_sRGB) : new BandSpace(bands);
		return new ComponentColorModel(cs, false, false, Transparency.OPAQUE, dataType);
	}

	/** A colour space of n data bands, shown as gray from the first band */
	protected static class BandSpace extends ColorSpace {
		private static final ColorSpace SRGB = ColorSpace.getInstance(CS_sRGB);

		BandSpace(int bands) {
			// TYPE_2CLR to TYPE_FCLR are consecutive constants for 2 to 15 components.
			super(bands < 2 || bands > 15 ? TYPE_FCLR : TYPE_2CLR + bands - 2, bands);
		}

		/**
		 * Only the first band is shown.
		 */
		public float[] toRGB(float[] value) {
			return new float[] {value[0], value[0], value[0]};
		}

		public float[] fromRGB(float[] rgb) {
			float[] v = new float[getNumComponents()];
			Arrays.fill(v, (rgb[0] + rgb[1] + rgb[2]) / 3);
			return v;
		}

		public float[] toCIEXYZ(float[] value) {
			return SRGB.toCIEXYZ(toRGB(value));
		}

		public float[] fromCIEXYZ(float[] xyz) {
			return fromRGB(SRGB.fromCIEXYZ(xyz));
		}
	}
}
