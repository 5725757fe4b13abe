/*
 * Checks that VICAR and PDS images written through the ImageIO writers read back exactly, and that
 * hand-built files are read to the expected samples and label items. The hand-built files cover
 * VICAR binary headers, prefixes, EOL labels and VAX reals, a PDS product with an embedded VICAR
 * label, and detached PDS labels. file() lays each product out byte by byte in a temporary folder,
 * and the readers are reached through IIOImageUtils.getImage or ImageUtils.fullRead. assertPixels
 * checks every sample against the Pixels function that made the data. labelItems and label flatten
 * the native metadata into one string of label items that contains checks can search.
 */
package jpl.mipl.io;

import static jpl.mipl.SwingTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.metadata.IIOMetadata;
import javax.swing.tree.DefaultMutableTreeNode;

import jpl.mipl.io.streams.RandomAccessFileOutputStream;
import jpl.mipl.io.vicar.VicarLabel;
import jpl.mipl.mars.viewer.finder.mission.phx.PhxLabelGroupIdentifier;
import jpl.mipl.mars.viewer.image.ReachabilityBandNames;
import jpl.mipl.mars.viewer.util.DomLabelToTree;
import jpl.mipl.mars.viewer.util.IIOImageUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class VicarPdsImageIOTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Samples are compared with Double.compare, not with a tolerance, so NaN must match NaN and
	 * -0.0 is told apart from 0.0; the float case of the round-trip test depends on this.
	 */
	static void assertPixels(RenderedImage image, int w, int h, int nb, Pixels expected) {
		Raster r = image.getData();
		assertEquals(w, r.getWidth());
		assertEquals(h, r.getHeight());
		assertEquals(nb, r.getNumBands());
		for (int b = 0; b < nb; b++)
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					assertEquals("sample " + x + "," + y + "," + b, 0,
							Double.compare(expected.at(x, y, b), r.getSampleDouble(x, y, b)));
	}

	/** A file of the given parts: Strings (padded with blanks to a following Integer size) and byte arrays */
	File file(String name, Object... parts) throws IOException {
		File f = tmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			for (int i = 0; i < parts.length; i++) {
				if (parts[i] instanceof String) {
					StringBuilder s = new StringBuilder((String) parts[i]);
					// An Integer part writes nothing itself: it gives the length that the String
					// before it is padded to with blanks, and a longer String is written whole.
					// For example "LBLSIZE=60 ..." followed by 60 becomes exactly the 60 bytes
					// that its LBLSIZE declares.
					while (i + 1 < parts.length && parts[i + 1] instanceof Integer && s.length() < (Integer) parts[i + 1])
						s.append(' ');
					// ISO-8859-1 writes one byte per character, so the padded length is also the
					// byte count.
					out.write(s.toString().getBytes(StandardCharsets.ISO_8859_1));
				} else if (parts[i] instanceof byte[]) {
					out.write((byte[]) parts[i]);
				}
			}
		}
		return f;
	}

	static String labelItems(Document label) {
		List<String> items = new ArrayList<>();
		// depthFirstEnumeration visits children before their parent, so a group's items come just
		// before the group's own node; the contains checks on the joined items depend on this
		// order.
		for (Object n : Collections.list(new DomLabelToTree().convertToTree(label).depthFirstEnumeration()))
			items.add(((DefaultMutableTreeNode) n).getUserObject().toString());
		return items.toString();
	}

	static Document label(IIOMetadata meta) {
		return (Document) meta.getAsTree(meta.getNativeMetadataFormatName());
	}

	/** Save (encode through an ImageIO writer onto a RandomAccessFileOutputStream, over an older longer file) and load */
	@Test
	public void writtenImagesReadBackExactly() throws Exception {
		// Byte samples are masked into 0..255. Short samples run from (0 - 3) * 7000 - 7 = -21007
		// to (4 - 0) * 7000 - 7 = 27993 and still fit a short. Float samples put NaN, -0.0 and
		// Float.MAX_VALUE at pixel (0,0) of bands 0, 1 and 2, and every other value is cast to
		// float so it survives float storage unchanged.
		Pixels[] values = {(x, y, b) -> (x * 37 + y * 11) & 255, (x, y, b) -> (x - y) * 7000 - 7,
				(x, y, b) -> x + y == 0 ? new double[] {Float.NaN, -0.0, Float.MAX_VALUE}[b] : (float) ((x * 0.1 - y) * (b + 1) / 3)};
		int[] types = {DataBuffer.TYPE_BYTE, DataBuffer.TYPE_SHORT, DataBuffer.TYPE_FLOAT};
		int[] bands = {1, 1, 3};
		for (String format : new String[] {"vicar", "pds"}) {
			for (int i = 0; i < types.length; i++) {
				File f = tmp.newFile(format + i);
				RandomAccessFile raf = new RandomAccessFile(f, "rw");
				// The file starts as 100000 zero bytes and the image is written from its start, so
				// the length check after close shows that closing the stream cut off the older,
				// longer tail.
				raf.write(new byte[100000]);
				raf.seek(0);
				RandomAccessFileOutputStream out = new RandomAccessFileOutputStream(raf);
				assertTrue(ImageIO.write(image(types[i], bands[i], 5, 4, values[i]), format, out));
				out.close();
				assertTrue(f.length() < 100000);
				// The read-back image must match in size, band count, every sample and data type.
				IIOImage read = IIOImageUtils.getImage(f.getPath());
				assertPixels(read.getRenderedImage(), 5, 4, bands[i], values[i]);
				assertEquals(types[i], read.getRenderedImage().getSampleModel().getDataType());
				// Exactly one metadata format is offered, the one of the format that was written.
				assertArrayEquals(new String[] {format.equals("pds") ? "PDS_LABEL" : "VICAR_LABEL"},
						read.getMetadata().getMetadataFormatNames());
			}
		}
	}

	/** BIL halfwords in low-endian order with binary header and prefixes, an EOL label; BIP VAX reals */
	@Test
	public void readsVicarLayoutsAndEolLabel() throws Exception {
		// Negative values exercise signed halfwords; for example pixel (2,1) of band 1 is -112.
		Pixels half = (x, y, b) -> -(b * 100 + y * 10 + x);
		// The 40 bytes are one 8-byte binary header record (NLB=1, RECSIZE=8, left zero) followed
		// by four 8-byte records, so writing starts at position 8.
		ByteBuffer data = ByteBuffer.allocate(8 + 2 * 2 * 8).order(ByteOrder.LITTLE_ENDIAN);
		data.position(8);
		// In BIL order each line holds one record per band. A record is a 2-byte binary prefix
		// (NBB=2, filled with 0x7777) followed by three halfwords, little-endian as INTFMT='LOW'
		// states.
		for (int y = 0; y < 2; y++)
			for (int b = 0; b < 2; b++) {
				data.putShort((short) 0x7777);
				for (int x = 0; x < 3; x++)
					data.putShort((short) half.at(x, y, b));
			}
		// The first label is padded to its LBLSIZE of 200 and followed by the data. Because EOL=1,
		// a second label padded to 60 bytes follows the data.
		File bil = file("bil.vic", "LBLSIZE=200 FORMAT='HALF' TYPE='IMAGE' ORG='BIL' NL=2 NS=3 NB=2 NBB=2 NLB=1"
				+ " RECSIZE=8 INTFMT='LOW' EOL=1 TASK='GEN' USER='me'", 200, data.array(),
				"LBLSIZE=60 PROPERTY='IDENTIFICATION' IMAGE_ID='V1'", 60);
		assertPixels(IIOImageUtils.getImage(bil.getPath()).getRenderedImage(), 3, 2, 2, half);
		// IMAGE_ID appears only in the EOL label, so getting V1 shows that the label after the
		// data is read.
		assertEquals("V1", new PhxLabelGroupIdentifier(null).getGroupId(bil.getPath()));

		Pixels real = (x, y, b) -> b * 100 + x + 0.5;
		ByteBuffer vax = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
		for (int x = 0; x < 2; x++)
			for (int b = 0; b < 2; b++)
				vax.putInt(Integer.rotateLeft(Float.floatToIntBits(4 * (float) real.at(x, 0, b)), 16));
		File bip = file("bip.vic", "LBLSIZE=100 FORMAT='REAL' ORG='BIP' NL=1 NS=2 NB=2 REALFMT='VAX'", 100, vax.array());
		assertPixels(IIOImageUtils.getImage(bip.getPath()).getRenderedImage(), 2, 1, 2, real);
	}

	/** A PDS product with an embedded VICAR label, read as the label view, Phoenix grouping and band names read it */
	@Test
	public void readsPdsWithEmbeddedVicarLabel() throws Exception {
		Pixels px = (x, y, b) -> b * 1000 - y * 10 - x;
		// Each of the two lines is a 4-byte prefix (LINE_PREFIX_BYTES = 4, written as -1) followed
		// by 2 samples by 2 bands of little-endian halfwords interleaved by sample, so the buffer
		// is 2 * (4 + 8) = 24 bytes.
		ByteBuffer data = ByteBuffer.allocate(2 * (4 + 2 * 2 * 2)).order(ByteOrder.LITTLE_ENDIAN);
		for (int y = 0; y < 2; y++) {
			data.putInt(-1);
			for (int x = 0; x < 2; x++)
				for (int b = 0; b < 2; b++)
					data.putShort((short) px.at(x, y, b));
		}
		// The PDS label is padded to one 500-byte record. ^IMAGE_HEADER = 2 points at the second
		// record, where the VICAR label is padded to 100 bytes. ^IMAGE = 601 <BYTES> is the
		// 1-based byte just after that label, 500 + 100 + 1.
		File f = file("product.IMG", String.join("\r\n", "PDS_VERSION_ID = PDS3", "/* a comment */",
				"RECORD_TYPE = FIXED_LENGTH", "RECORD_BYTES = 500", "^IMAGE_HEADER = 2", "^IMAGE = 601 <BYTES>",
				"IMAGE_ID = \"ID1\"", "GROUP = BAND_INFO", "  INSTRUMENT_BAND_ID = (\"A\", \"B\")",
				"  CONFIGURATION_BAND_ID = (1, 2)", "  EXPOSURE = 1.5 <s>", "END_GROUP = BAND_INFO",
				"OBJECT = IMAGE", "  LINES = 2", "  LINE_SAMPLES = 2", "  BANDS = 2", "  SAMPLE_TYPE = LSB_INTEGER",
				"  SAMPLE_BITS = 16", "  BAND_STORAGE_TYPE = SAMPLE_INTERLEAVED", "  LINE_PREFIX_BYTES = 4",
				"END_OBJECT", "END", ""), 500, "LBLSIZE=100 FORMAT='HALF' PROPERTY='IDENTIFICATION' IMAGE_ID='VID'",
				100, data.array());

		IIOImage read;
		try (FileInputStream in = new FileInputStream(f)) {
			// A plain stream with no file path is enough here, because the label, the header and
			// the data are all in this one file.
			read = new ImageUtils().fullRead(in);
		}
		assertPixels(read.getRenderedImage(), 2, 2, 2, px);
		// The embedded VICAR label is attached to the image as its vicar_label property and is
		// offered as a second metadata format.
		assertTrue(((BufferedImage) read.getRenderedImage()).getProperty("vicar_label") instanceof VicarLabel);
		assertArrayEquals(new String[] {"PDS_LABEL", "VICAR_LABEL"}, read.getMetadata().getMetadataFormatNames());
		// The label items are checked after reset(), so reset must keep the label.
		read.getMetadata().reset();
		String items = labelItems(label(read.getMetadata()));
		// Parenthesised lists come back with spaces inside the brackets. The group's last item is
		// followed by the group node and then the first IMAGE item, in labelItems' order.
		assertTrue(items, items.contains("IMAGE_ID = \"ID1\", INSTRUMENT_BAND_ID = ( \"A\", \"B\" )"));
		assertTrue(items, items.contains("EXPOSURE = 1.5 <s>, BAND_INFO, LINES = 2"));
		assertTrue(items, labelItems((Document) read.getMetadata().getAsTree("VICAR_LABEL")).contains("IMAGE_ID = \"VID\", IDENTIFICATION"));

		assertEquals("ID1", new PhxLabelGroupIdentifier(null).getGroupId(f.getPath()));
		Document label = label(IIOImageUtils.getImage(f.getPath()).getMetadata());
		// The band names pair each INSTRUMENT_BAND_ID with the CONFIGURATION_BAND_ID at the same
		// position.
		assertEquals("[A_1, B_2]", new ReachabilityBandNames(label).getNames().toString());
	}

	/** Detached PDS labels: ^IMAGE names the file beside the label, alone, with a start record or in bytes; read by path and from a stream with the file path as URL or directory */
	@Test
	public void readsDetachedPdsLabels() throws Exception {
		Pixels px = (x, y, b) -> x * 10 + y;
		byte[] data = new byte[16];
		// The six pixels, with values 0, 10, 20, 1, 11 and 21, go at bytes 10..15. D.IMG keeps the
		// 10 leading bytes, while E.IMG holds only the pixels.
		for (int i = 0; i < 6; i++)
			data[10 + i] = (byte) px.at(i % 3, i / 3, 0);
		file("D.IMG", data);
		file("E.IMG", Arrays.copyOfRange(data, 10, 16));
		// All three pointer forms reach the same data. A file name alone starts at byte 0 of
		// E.IMG. Record 3 with RECORD_BYTES = 5 starts at (3 - 1) * 5 = 10. Byte 11 is 1-based, so
		// it is offset 10 too.
		String[] pointers = {"\"E.IMG\"", "(\"D.IMG\", 3)", "(\"D.IMG\", 11 <BYTES>)"};
		for (int i = 0; i < pointers.length; i++) {
			File f = file(i + ".LBL", String.join("\r\n", "PDS_VERSION_ID = PDS3", "RECORD_TYPE = FIXED_LENGTH",
					"RECORD_BYTES = 5", "^IMAGE = " + pointers[i], "OBJECT = IMAGE", "  LINES = 2", "  LINE_SAMPLES = 3",
					"  SAMPLE_TYPE = UNSIGNED_INTEGER", "  SAMPLE_BITS = 8", "END_OBJECT = IMAGE", "END", ""));
			// When reading by path, fullRead looks for the image file in the label's own
			// directory.
			IIOImage read = new ImageUtils().fullRead(f.getPath());
			assertPixels(read.getRenderedImage(), 3, 2, 1, px);
			assertTrue(labelItems(label(read.getMetadata())).contains("LINE_SAMPLES = 3"));
			ImageUtils utils = new ImageUtils();
			// A stream carries no location, so the directory is given here as a file URL.
			// fullRead(ImageInputStream) passes that URL on unchanged, because it is not the path
			// of an existing directory.
			utils.setFilePath(tmp.getRoot().toURI().toString());
			try (FileInputStream in = new FileInputStream(f)) {
				assertPixels(utils.fullRead(in).getRenderedImage(), 3, 2, 1, px);
			}
		}
		// the file path may also be the directory itself, as for reads by path
		ImageUtils utils = new ImageUtils();
		// A plain directory path is turned into its URL by fullRead(ImageInputStream).
		utils.setFilePath(tmp.getRoot().getPath());
		try (FileInputStream in = new FileInputStream(new File(tmp.getRoot(), "0.LBL"))) {
			assertPixels(utils.fullRead(in).getRenderedImage(), 3, 2, 1, px);
		}
	}
}
