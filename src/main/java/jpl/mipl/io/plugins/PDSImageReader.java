package jpl.mipl.io.plugins;

import java.awt.image.DataBuffer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOException;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import jpl.mipl.io.util.DOMutils;
import jpl.mipl.io.vicar.VicarLabel;

import org.w3c.dom.Document;

/**
 * Reads PDS3 images with an attached or detached label: the IMAGE object found by the
 * ^IMAGE pointer (in records or &lt;BYTES&gt;), integer and real samples
 * of 8 to 64 bits in MSB, LSB or VAX order, band sequential, line or sample
 * interleaved, line prefix and suffix bytes skipped. The metadata is the
 * PDS_LABEL Document; a VICAR label found by ^IMAGE_HEADER is added as
 * VICAR_LABEL and set as the image property "vicar_label". A detached
 * label's ^IMAGE names the file beside it, read from the file path.
 */
public class PDSImageReader extends RawImageReader {

	/**
	 * The whole value must match, e.g. "3" or "1025 <BYTES>"; a file name or a sequence gives no
	 * match.
	 */
	private static final Pattern POINTER = Pattern.compile("(\\d+)\\s*(<BYTES>)?", Pattern.CASE_INSENSITIVE);

	protected DOMutils _domUtils = new DOMutils();
	protected String _filePath;

	public PDSImageReader(ImageReaderSpi spi) {
		super(spi);
	}

	/**
	 * @param filePath the URL of the directory the file named by a detached label's ^IMAGE pointer is in
	 */
	public void setFilePath(String filePath) {
		_filePath = filePath;
	}

	/** @return the value of the label item at path, "" if there is none */
	protected String value(Document label, String path) {
		return _domUtils.getItemValue(label, path).trim();
	}

	/** @return the number at the start of an item's value, or missing */
	protected int number(Document label, String path, int missing) {
		// Takes the text before whitespace or '<', e.g. "12 <BYTES>" gives 12. A non-numeric value
		// throws, and layout() reports that as a bad label.
		String v = value(label, path).split("[\\s<]")[0];
		return v.isEmpty() ? missing : Integer.parseInt(v);
	}

	/** @return the file offset the pointer (item or subitem) at path gives, or -1 if it gives none */
	protected long pointer(Document label, String path, long recordBytes) {
		Matcher m = POINTER.matcher(value(label, path));
		if (!m.matches()) {
			return -1;
		}
		// Pointers count from 1: record 3 with 512-byte records gives offset 1024, and "1025
		// <BYTES>" also gives 1024.
		long n = Long.parseLong(m.group(1)) - 1;
		return m.group(2) != null ? n : n * recordBytes;
	}

	protected Layout readLayout(ImageInputStream in) throws IOException {
		StringBuilder text = new StringBuilder();
		// The label is always read from the start of the stream, wherever the stream is
		// positioned.
		in.seek(0);
		String line;
		// END must stand alone on its line, apart from surrounding blanks.
		while ((line = in.readLine()) != null && !line.trim().equals("END")) {
			text.append(line).append('\n');
		}
		if (line == null) {
			throw new IIOException("No END statement closing the PDS label");
		}
		Document label = OdlParser.parse(text.toString());
		Layout l = new Layout();
		String image = "//OBJECT[@name='IMAGE']/item[@key='%s']", pointer = "/PDS_LABEL/item[@key='^IMAGE']";
		long recordBytes = number(label, "/PDS_LABEL/item[@key='RECORD_BYTES']", 0);
		// The file name is either a quoted value, ^IMAGE = "F.IMG", or the first element of ^IMAGE
		// = ("F.IMG", 5).
		String file = value(label, pointer + "[@quoted]/text() | " + pointer + "/subitem[1]");
		// With a file name, the offset comes from the second element of the sequence.
		l.offset = pointer(label, file.isEmpty() ? pointer : pointer + "/subitem[2]", recordBytes);
		if (!file.isEmpty()) {
			// Without that element the detached image data starts at byte 0.
			l.offset = Math.max(0, l.offset);
			// The name is resolved against the file path as a URL; a base without a trailing '/'
			// has its last element replaced.
			try (InputStream data = new URL(new URL(_filePath), file).openStream()) {
				// The whole detached file is read into memory and replaces the input, so read()
				// decodes it. The ^IMAGE_HEADER pointer below still reads from the label stream.
				input = new MemoryCacheImageInputStream(new ByteArrayInputStream(data.readAllBytes()));
			}
		}
		if (l.offset < 0) {
			throw new IIOException("No ^IMAGE pointer to attached image data");
		}
		l.lines = number(label, String.format(image, "LINES"), 0);
		l.samples = number(label, String.format(image, "LINE_SAMPLES"), 0);
		l.bands = number(label, String.format(image, "BANDS"), 1);
		String storage = value(label, String.format(image, "BAND_STORAGE_TYPE"));
		// LINE_INTERLEAVED gives BIL and SAMPLE_INTERLEAVED gives BIP; anything else, absent
		// included, gives BSQ.
		l.org = storage.startsWith("LINE") ? BIL : storage.startsWith("SAMPLE") ? BIP : BSQ;
		// With BIP, one record holds every band of a line.
		l.recordSamples = l.org == BIP ? l.samples * l.bands : l.samples;
		l.prefix = number(label, String.format(image, "LINE_PREFIX_BYTES"), 0);
		l.suffix = number(label, String.format(image, "LINE_SUFFIX_BYTES"), 0);
		String type = value(label, String.format(image, "SAMPLE_TYPE")).toUpperCase();
		int bits = number(label, String.format(image, "SAMPLE_BITS"), 8);
		boolean real = type.contains("REAL") || type.contains("FLOAT");
		// LSB_, PC_ and VAX_ sample types are read little-endian.
		if (type.startsWith("LSB") || type.startsWith("PC") || type.startsWith("VAX")) {
			l.order = ByteOrder.LITTLE_ENDIAN;
		}
		l.vax = real && type.startsWith("VAX");
		// 8 bits are read as bytes whatever the type; 16-bit integers become SHORT or USHORT, 32
		// bits INT or FLOAT, and 64-bit reals DOUBLE. Any other combination is rejected.
		l.type = bits == 8 ? DataBuffer.TYPE_BYTE
				: bits == 16 && !real ? (type.contains("UNSIGNED") ? DataBuffer.TYPE_USHORT : DataBuffer.TYPE_SHORT)
				: bits == 32 ? (real ? DataBuffer.TYPE_FLOAT : DataBuffer.TYPE_INT)
				: bits == 64 && real ? DataBuffer.TYPE_DOUBLE : -1;
		if (l.type < 0) {
			throw new IIOException("Unsupported samples: " + bits + " bit " + type);
		}
		LinkedHashMap<String, Document> labels = new LinkedHashMap<>();
		// Inserted first, so PDS_LABEL is the native metadata format.
		labels.put("PDS_LABEL", label);
		// Counted in records unless <BYTES> is given, like ^IMAGE.
		long header = pointer(label, "/PDS_LABEL/item[@key='^IMAGE_HEADER']", recordBytes);
		VicarLabel vicar = header < 0 ? null : VicarImageReader.readLabel(in, header);
		if (vicar != null) {
			Document doc = _domUtils.getNewDocument();
			doc.appendChild(vicar.toXML(doc));
			labels.put("VICAR_LABEL", doc);
			l.properties.put("vicar_label", vicar);
		}
		l.metadata = new LabelMetadata(labels);
		return l;
	}
}
