/*
 * Checks how PhxFlatImageFileFinder gives group ids and stereo pairs to three small VICAR
 * products, taking them from three sources: the IMAGE_ID in each label, a group id file named by a
 * system property, and a database table reached through JDBC system properties. Each test writes
 * the products into a temporary folder with products(), sets up at most one extra source, and then
 * calls assertPairing, which expects LEFT and RIGHT to share an id while OTHER gets another. In
 * the file and database tests the labels carry different ids, so the expected ids can only have
 * come from the other source.
 */
package jpl.mipl.mars.viewer.finder.mission.phx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import jpl.mipl.mars.viewer.finder.mission.phxutil.PhoenixImageIdProcess;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Phoenix stereo pairing through the tiers: group id file, database (MariaDB, see .ci/run), label IMAGE_ID */
public class PhxTieredGroupIdentifierTest {

	/**
	 * LEFT and RIGHT are the names expected to pair, and OTHER must end up in a group of its own.
	 */
	static final String LEFT = "SS001EFF896395823_1B2A0L1M1.IMG", RIGHT = "SS001EFF896395850_1B2B0R1M1.IMG",
			OTHER = "SS001EFF896395900_1B2C0L1M1.IMG";

	/** The database .ci/run starts */
	static final String DB_URL = "jdbc:mariadb://127.0.0.1:3307/phx", DB_USER = "phx", DB_PASS = "phx";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearProperties() {
		// System properties are shared by the whole JVM, so each one a test may set is removed
		// after every test; otherwise a file or database setting could change which source the
		// next test's finder reads.
		for (String p : new String[] { "miv.phx.imageid.file", "phx.db.url", "phx.db.driver", "phx.db.user", "phx.db.pass" })
			System.clearProperty(p);
	}

	/** VICAR products in root whose labels carry the given IMAGE_IDs (left, right, other) */
	static File products(File root, String... ids) throws Exception {
		// ids are matched to names by position: ids[0] labels LEFT, ids[1] RIGHT and ids[2] OTHER,
		// so all three must be given.
		String[] names = { LEFT, RIGHT, OTHER };
		for (int i = 0; i < names.length; i++)
			try (FileOutputStream out = new FileOutputStream(new File(root, names[i]))) {
				// The label states LBLSIZE=200, so it is padded with spaces to exactly 200
				// characters; NL=2 lines of NS=4 byte samples then follow it.
				StringBuilder label = new StringBuilder("LBLSIZE=200 FORMAT='BYTE' TYPE='IMAGE' ORG='BSQ' NL=2 NS=4 NB=1"
						+ " RECSIZE=4 PROPERTY='IDENTIFICATION' IMAGE_ID='" + ids[i] + "'");
				while (label.length() < 200)
					label.append(' ');
				// US-ASCII writes one byte per character, so the 200 characters fill exactly the
				// 200 bytes that LBLSIZE declares.
				out.write(label.toString().getBytes(StandardCharsets.US_ASCII));
				// These are the 8 zero samples of the 2 by 4 image that follow the label.
				out.write(new byte[8]);
			}
		return root;
	}

	/**
	 * getGroupId is checked for each of the three paths, and isStereoPair once for the pair and
	 * once for OTHER against RIGHT.
	 */
	static void assertPairing(PhxFlatImageFileFinder finder, File root, String pairId, String otherId) {
		String left = new File(root, LEFT).getPath(), right = new File(root, RIGHT).getPath(), other = new File(root, OTHER).getPath();
		assertEquals(pairId, finder.getGroupId(left));
		assertEquals(pairId, finder.getGroupId(right));
		assertEquals(otherId, finder.getGroupId(other));
		assertTrue(finder.isStereoPair(left, right));
		assertFalse(finder.isStereoPair(other, right));
	}

	@Test
	public void labelTierPairsByImageId() throws Exception {
		File root = products(tmp.getRoot(), "33554433", "33554433", "33554434");
		assertPairing(new PhxFlatImageFileFinder(root.getPath()), root, "33554433", "33554434");
	}

	/** PhoenixImageIdProcess writes the group id file (from the labels); the file tier then wins over the labels */
	@Test
	public void imageIdProcessWritesTheFileTheFileTierReads() throws Exception {
		File root = products(tmp.getRoot(), "7", "7", "8");
		File ids = new File(root, "out/phxgroupids.txt");
		PhoenixImageIdProcess.main(new String[] { "PHX_FLAT", root.getPath(), ids.getPath() });
		// Lines starting with "##" are dropped; each line left is one group, made of the id
		// followed by its file names, separated by tabs.
		List<String> lines = Files.readAllLines(ids.toPath()).stream().filter(l -> !l.startsWith("##")).collect(Collectors.toList());
		assertEquals(2, lines.size());
		assertTrue(lines.contains("8\t" + OTHER));
		// Both orders of the paired names are accepted, because the assertion does not depend on
		// which one the process writes first.
		assertTrue(lines.contains("7\t" + LEFT + "\t" + RIGHT) || lines.contains("7\t" + RIGHT + "\t" + LEFT));

		// The labels are rewritten to 1, 2 and 3, which would pair nothing, so getting 7 and 8
		// shows that the ids came from the file.
		products(root, "1", "2", "3");
		System.setProperty("miv.phx.imageid.file", ids.getPath());
		assertPairing(new PhxFlatImageFileFinder(root.getPath()), root, "7", "8");
	}

	/** Robotic arm camera products have no group id, so they pair with nothing */
	@Test
	public void racProductsAreNoStereoPair() throws Exception {
		// The folder is empty; the check uses only names whose prefix is RS instead of the SS of
		// the other products.
		PhxFlatImageFileFinder finder = new PhxFlatImageFileFinder(tmp.getRoot().getPath());
		assertFalse(finder.isStereoPair("RS001EFF896395823_1B2A0L1M1.IMG", "RS001EFF896395850_1B2B0R1M1.IMG"));
	}

	@Test
	public void databaseTierWinsOverLabels() throws Exception {
		File root = products(tmp.getRoot(), "1", "2", "3");
		try (Connection c = DriverManager.getConnection(DB_URL, DB_USER, DB_PASS); Statement s = c.createStatement()) {
			// Dropping the table first lets the schema script create it again with no rows left
			// from an earlier run.
			s.execute("DROP TABLE IF EXISTS ssiIdh");
			try (InputStream in = PhxDBGroupIdentifier.class.getResourceAsStream("ssiIdh.sql")) {
				// (?m) makes ^ and $ match at each line, so every line that starts with "--" is
				// blanked before the whole script runs as one statement.
				String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
				s.execute(sql);
			}
			// Four values are inserted in column order: the group id, 0, a number cut from the
			// name, and the file name.
			PreparedStatement p = c.prepareStatement("INSERT INTO ssiIdh VALUES (?, 0, ?, ?)");
			for (Object[] row : new Object[][] { { 50L, LEFT }, { 50L, RIGHT }, { 51L, OTHER } }) {
				p.setLong(1, (Long) row[0]);
				// Characters 8 to 16 of the name hold nine digits; for LEFT that gives 896395823.
				p.setLong(2, Long.parseLong(((String) row[1]).substring(8, 17)));
				p.setString(3, (String) row[1]);
				p.executeUpdate();
			}
		}
		System.setProperty("phx.db.url", DB_URL);
		System.setProperty("phx.db.driver", "org.mariadb.jdbc.Driver");
		System.setProperty("phx.db.user", DB_USER);
		System.setProperty("phx.db.pass", DB_PASS);
		// The labels say 1, 2 and 3, so the expected 50 and 51 can only come from the table.
		assertPairing(new PhxFlatImageFileFinder(root.getPath()), root, "50", "51");
	}
}
