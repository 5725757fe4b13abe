package jpl.mipl.io.plugins;

import java.awt.image.DataBuffer;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOException;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import jpl.mipl.io.util.DOMutils;
import jpl.mipl.io.vicar.VicarLabel;

import org.w3c.dom.Document;

/**
 * Reads VICAR images: formats BYTE, HALF, FULL, REAL and DOUB, organised
 * BSQ, BIL or BIP, in the byte orders of INTFMT and REALFMT, with binary
 * prefixes and headers skipped and any EOL label added to the label.
 * The metadata is the VICAR_LABEL Document.
 */
public class VicarImageReader extends RawImageReader {

	/**
	 * Anchored at the start of the text, so a label is recognised only where LBLSIZE= comes first,
	 * followed by digits only.
	 */
	private static final Pattern LBLSIZE = Pattern.compile("^LBLSIZE=\\s*(\\d+)");

	public VicarImageReader(ImageReaderSpi spi) {
		super(spi);
	}

	/**
	 * @return the label at pos, or null if no VICAR label starts there
	 */
	public static VicarLabel readLabel(ImageInputStream in, long pos) throws IOException {
		String text = readText(in, pos);
		if (text == null) {
			return null;
		}
		VicarLabel label = new VicarLabel();
		label.parse(text);
		return label;
	}

	/**
	 * @return the text of the label (LBLSIZE bytes) at pos, or null if no
	 * label starts there
	 */
	protected static String readText(ImageInputStream in, long pos) throws IOException {
		in.seek(pos);
		byte[] head = new byte[64];
		// Up to 64 bytes are enough to find LBLSIZE. read returns -1 at end of input, and the max
		// turns that into an empty string. ISO-8859-1 maps each byte to one char.
		Matcher m = LBLSIZE.matcher(new String(head, 0, Math.max(0, in.read(head)), StandardCharsets.ISO_8859_1));
		if (!m.find()) {
			return null;
		}
		// LBLSIZE counts the whole label from pos, LBLSIZE= included. readFully throws
		// EOFException if the input is shorter, and a number too big for int throws
		// NumberFormatException.
		byte[] text = new byte[Integer.parseInt(m.group(1))];
		in.seek(pos);
		in.readFully(text);
		return new String(text, StandardCharsets.ISO_8859_1);
	}

	protected static int number(VicarLabel label, String key, int missing) {
		String v = label.getSystemItem(key);
		// A missing key gives the default. A value that is present but not numeric throws
		// NumberFormatException.
		return v == null ? missing : Integer.parseInt(v.trim());
	}

	protected Layout readLayout(ImageInputStream in) throws IOException {
		VicarLabel label = readLabel(in, 0);
		if (label == null) {
			throw new IIOException("No VICAR label (LBLSIZE=) at the start of the input");
		}
		Layout l = new Layout();
		l.lines = number(label, "NL", 0);
		l.samples = number(label, "NS", 0);
		l.bands = number(label, "NB", 1);
		String format = label.getSystemItem("FORMAT");
		l.type = switch (format == null ? "BYTE" : format.trim()) {
			case "BYTE" -> DataBuffer.TYPE_BYTE;
			case "HALF", "WORD" -> DataBuffer.TYPE_SHORT;
			case "FULL", "LONG" -> DataBuffer.TYPE_INT;
			case "REAL" -> DataBuffer.TYPE_FLOAT;
			case "DOUB" -> DataBuffer.TYPE_DOUBLE;
			default -> throw new IIOException("Unsupported VICAR FORMAT " + format);
		};
		String org = label.getSystemItem("ORG");
		// Values arrive unquoted from VicarLabel. Anything but BIL or BIP, including no ORG, is
		// read as BSQ.
		l.org = "BIL".equals(org) ? BIL : "BIP".equals(org) ? BIP : BSQ;
		boolean real = l.type == DataBuffer.TYPE_FLOAT || l.type == DataBuffer.TYPE_DOUBLE;
		String order = label.getSystemItem(real ? "REALFMT" : "INTFMT");
		// Any other or missing order keeps the Layout's default order.
		if ("LOW".equals(order) || "RIEEE".equals(order) || "VAX".equals(order)) {
			l.order = ByteOrder.LITTLE_ENDIAN;
		}
		l.vax = "VAX".equals(order);
		// One record holds NB values of a pixel for BIP, otherwise NS samples of one band.
		l.recordSamples = l.org == BIP ? l.bands : l.samples;
		int size = number(label, "LBLSIZE", 0);
		l.prefix = number(label, "NBB", 0);
		// For example, NS=512 with HALF gives 512 * 16 / 8 = 1024 bytes.
		int bytes = l.recordSamples * DataBuffer.getDataTypeSize(l.type) / 8;
		// Without RECSIZE, records are assumed to have no suffix.
		int recsize = number(label, "RECSIZE", l.prefix + bytes);
		l.suffix = recsize - l.prefix - bytes;
		// For example, LBLSIZE=1024, NLB=2 and RECSIZE=1024 put the data at 1024 + 2 * 1024 =
		// 3072.
		l.offset = size + (long) number(label, "NLB", 0) * recsize;
		if (number(label, "EOL", 0) == 1) {
			// The EOL label follows the last record. There are NL * NS * NB / recordSamples
			// records, for example 100 * 512 * 3 / 512 = 300 for BSQ. The long cast comes first so
			// the product cannot overflow int.
			String text = readText(in, l.offset + (long) l.lines * l.samples * l.bands / l.recordSamples * recsize);
			if (text != null) {
				label.parse(text);
			}
		}
		Document doc = new DOMutils().getNewDocument();
		doc.appendChild(label.toXML(doc));
		LinkedHashMap<String, Document> labels = new LinkedHashMap<>();
		labels.put("VICAR_LABEL", doc);
		l.metadata = new LabelMetadata(labels);
		return l;
	}
}
