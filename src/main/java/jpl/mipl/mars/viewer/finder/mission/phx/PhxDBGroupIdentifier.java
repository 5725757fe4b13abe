/*
 * Looks up an image's group id in the ssiIdh table over JDBC. Construction reads the connection
 * settings from system properties, loads the driver class and checks through database metadata
 * that the table exists, throwing otherwise. Each getGroupId call reduces the path to its file
 * name and turns it into a LIKE pattern on the part before the first dot. It then queries the
 * table and returns the matching img_id_number. The connection field is opened on demand for each
 * lookup and closed at its end, so no connection is held between calls.
 */
package jpl.mipl.mars.viewer.finder.mission.phx;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifierException;

/**
 * Phoenix group identifier which uses a database lookup to obtain group Ids.
 *
 */
public class PhxDBGroupIdentifier implements GroupIdentifier {

	public static final String DB_URL_PROPERTY_NAME = "phx.db.url";
	public static final String DB_DRIVER_PROPERTY_NAME = "phx.db.driver";
	public static final String DB_USER_PROPERTY_NAME = "phx.db.user";
	public static final String DB_PASSWORD_PROPERTY_NAME = "phx.db.pass";
	public static final String DB_DEFAULTS_PROPERTY_NAME = "phx.db.defaults";

	public static final String DEFAULT_DRIVER = "com.mysql.jdbc.Driver";

	private static final String DEFAULT_USER = "phxrt";
	private static final String DEFAULT_PASSWORD = "<DB_PASSWORD>";

	private static final String TABLE_NAME = "ssiIdh";
	protected static final String QUERY_PREFIX = "select img_id_number, source_id, time_tag_s, fileName from " + TABLE_NAME +
			" where fileName like '";
	protected static final String QUERY_SUFFIX = "'";
	protected static final String TEST_QUERY = "select 1 from " + TABLE_NAME;

	protected String url;
	protected String driver;
	protected String login;
	protected String password;
	protected MarsImageFileFinder finder;
	protected Connection connection;

	public PhxDBGroupIdentifier(MarsImageFileFinder finder) throws Exception {
		this.finder = finder;
		init();
	}

	protected void init() throws Exception {
		// Only presence matters here: setting phx.db.defaults to any value, even "false", fills in
		// the default driver, user and password. The URL never has a default.
		boolean useDefaults = System.getProperty(DB_DEFAULTS_PROPERTY_NAME) != null;
		url = System.getProperty(DB_URL_PROPERTY_NAME);
		driver = System.getProperty(DB_DRIVER_PROPERTY_NAME, (useDefaults ? DEFAULT_DRIVER : null));
		login = System.getProperty(DB_USER_PROPERTY_NAME, (useDefaults ? DEFAULT_USER : null));
		password = System.getProperty(DB_PASSWORD_PROPERTY_NAME, (useDefaults ? DEFAULT_PASSWORD : null));
		if (url == null) {
			throw new Exception("No database URL specified for '" + DB_URL_PROPERTY_NAME + "'");
		}
		if (driver == null) {
			throw new Exception("No database driver specified for '" + DB_DRIVER_PROPERTY_NAME + "'");
		}
		if (login == null) {
			throw new Exception("No database user specified for '" + DB_USER_PROPERTY_NAME + "'");
		}
		if (password == null) {
			throw new Exception("No database password specified for '" + DB_PASSWORD_PROPERTY_NAME + "'");
		}
		try {
			// Loading the driver class here lets DriverManager find it before the table check
			// connects.
			Class.forName(driver);
		}
		catch (ClassNotFoundException ce) {
			throw new Exception("ClassNotFoundException: " + ce.getMessage());
		}
		testDBAccess();
	}

	protected void testDBAccess() throws GroupIdentifierException {
		//Check that the table can be accessed in the database
		Connection con = null;
		ResultSet rs = null;
		try {
			boolean found = false;
			con = DriverManager.getConnection(url, login, password);
			DatabaseMetaData meta = con.getMetaData ();
			// TABLE_NAME is passed as a name pattern, so the loop still checks each returned name
			// for an exact, case-sensitive match.
			rs = meta.getTables (null, null, TABLE_NAME,
					new String[] {"TABLE"});
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME");
				if (tableName != null && tableName.equals(TABLE_NAME)) {
					found = true;
				}
			}
			if (!found) {
				throw new GroupIdentifierException("Could not access table '" + TABLE_NAME + "'");
			}
		}
		catch (SQLException sqe) {
			System.err.println("SQLException: " + sqe.getMessage());
			throw new GroupIdentifierException("SQLException: " + sqe.getMessage(), sqe);
		}
		//Attempt to close everything cleanly
		finally {
			// If closing fails here, that exception is rethrown and replaces any exception already
			// thrown from the try block.
			try {
				if (rs != null) {
					rs.close();
				}
				if (con != null && !con.isClosed()) {
					con.close();
				}
			}
			catch (SQLException sqe) {
				System.err.println("SQLException: " + sqe.getMessage());
				throw new GroupIdentifierException("SQLException: " + sqe.getMessage(), sqe);
			}
		}
	}

	@Override
	public String getGroupId(String imagePath) throws GroupIdentifierException {
		// Only the last path element is used: "/data/sol1/1KQPLRZ00026L0M1.FIT.JPG" is looked up
		// as "1KQPLRZ00026L0M1.FIT.JPG".
		File image = new File(imagePath);
		String fileName = image.getName();
		return this.getGroupIdFromDB(fileName);
	}

	/**
	 * Builds the LIKE pattern used when querying for the Group Id.  This turns
	 * a file name like "1KQPLRZ00026L0M1.FIT.JPG" into "1KQPLRZ00026L0M1.%"
	 */
	protected String extractFilenameRegex(String pathString) {
		String retval;
		// A name without a dot is used unchanged, so LIKE matches it exactly, apart from any "%"
		// or "_" it contains, which LIKE treats as wildcards.
		if (pathString.indexOf(".") != -1) {
			String partA = pathString.substring(0, pathString.indexOf("."));
			retval = partA + "." + "%";
		}
		else {
			retval = pathString;
		}
		return retval;
	}

	protected String getGroupIdFromDB(String fileName) throws GroupIdentifierException {
		String groupId = null;
		String query = createQuery(fileName);
		ResultSet result = null;
		Statement statement = null;
		try {
			// The connection is opened here on demand because each earlier lookup ends by closing
			// it.
			if (connection == null || connection.isClosed()) {
				connection = DriverManager.getConnection(url, login, password);
			}
			statement = connection.createStatement();
			result = statement.executeQuery(query);
			// When several rows match, each overwrites groupId, so the last row returned wins; the
			// query sets no ordering. If no rows match, the result stays null.
			while (result.next()) {
				String img_id_number = result.getString("img_id_number");
				String source_id = result.getString("source_id");
				String time_tag_s = result.getString("time_tag_s");
				String filename = result.getString("fileName");
				groupId = img_id_number;
			}
		}
		catch (SQLException sqe) {
			System.err.println("SQLException: " + sqe.getMessage());
			throw new GroupIdentifierException("SQLException: " + sqe.getMessage(), sqe);
		}
		finally {
			try {
				if (result != null) {
					result.clearWarnings();
					result.close();
				}
				if (statement != null) {
					statement.clearWarnings();
					statement.close();
				}
				if (connection != null) {
					connection.clearWarnings();
				}
			}
			catch (SQLException se) {
				se.printStackTrace();
			}
			// Closes the shared connection after each lookup; a failure here throws from finally
			// and replaces any exception from the query.
			this.close();
		}
		return groupId;
	}

	protected String createQuery(String fileName) {
		String likeString = this.extractFilenameRegex(fileName);
		//Escape backslashes and quotes so the file name stays inside the string literal
		likeString = likeString.replace("\\", "\\\\").replace("'", "''");
		// For "1KQPLRZ00026L0M1.FIT.JPG" this gives "select img_id_number, source_id, time_tag_s,
		// fileName from ssiIdh where fileName like '1KQPLRZ00026L0M1.%'".
		String query = QUERY_PREFIX + likeString + QUERY_SUFFIX;
		return query;
	}

	public void close() throws GroupIdentifierException {
		try {
			// Does nothing when no connection was opened or it is already closed, so repeated
			// calls have no effect.
			if (connection != null && connection.isClosed() == false) {
				connection.close();
			}
		}
		catch (SQLException se) {
			throw new GroupIdentifierException("SQLException: " + se.getMessage(), se);
		}
	}

	public static void main(String[] args) {
		String path = args[0];
		File file = new File(path);
		if (file.canRead() == false) {
		}
		MarsImageFileFinder finder = null;
		try {
			// The group id is looked up through a flat-directory finder built on the file's parent
			// directory, not through this class directly; args[0] must be present.
			finder = new PhxFlatImageFileFinder(file.getParent());
		}
		catch (FileFinderException fe) {
			fe.printStackTrace();
			System.exit(1);
		}
		String groupId = finder.getGroupId(file.getAbsolutePath());
		System.out.println("Group Id = " + groupId);
	}
}
