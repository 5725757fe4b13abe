package jpl.mipl.mars.viewer.finder.mission.phx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.phxutil.PhoenixIdLookup;
import jpl.mipl.mars.viewer.finder.mission.phxutil.PhoenixImageIdLookupReader;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifierException;

/**
 * Phoenix GroupId lookup using an image id map file.
 *
 *
 */
public class PhxIdFileGroupIdentifier implements GroupIdentifier {

	protected PhoenixIdLookup lookup;
	MarsImageFileFinder finder;
	protected String mapFile;
	protected InputStream is;

	public PhxIdFileGroupIdentifier(MarsImageFileFinder finder) throws Exception {
		this.finder = finder;
		init();
	}

	protected void init() throws Exception {
		loadInputSource();
		readFile();
	}

	/**
	 * If the property names a path that is missing or not a regular file, neither the file nor the
	 * bundled resource is used. lookup then stays null and getGroupId returns null.
	 */
	protected void loadInputSource() {
		String fileName = System.getProperty("miv.phx.imageid.file");
		//If a file is specified, then use it as the input source
		if (fileName != null) {
			File file = new File(fileName);
			if (file.exists() && file.isFile()) {
				mapFile = file.getAbsolutePath();
			}
		}
		//If not, then revert to the default InputStream source
		else {
			Class clazzB = this.getClass();
			is = clazzB.getResourceAsStream("/jpl/mipl/mars/viewer/finder/mission/phx/phxgroupids.txt");
		}
	}

	protected void readFile() throws IOException {
		PhoenixImageIdLookupReader reader = null;
		if (mapFile != null) {
			reader = new PhoenixImageIdLookupReader(mapFile);
		}
		else if (is != null) {
			reader = new PhoenixImageIdLookupReader(is);
		}
		// With no input source, lookup stays null instead of failing construction.
		if (reader != null) {
			lookup = reader.getLookup();
		}
	}

	/**
	 * The file names in the map file are in upper case, but the file names on
	 * the system may be in upper, mixed or lower case.
	 */
	@Override
	public String getGroupId(String imagePath) throws GroupIdentifierException {
		if (lookup == null) {
			return null;
		}
		// finder must be non-null once a map has been loaded.
		String fileName = finder.extractFilename(imagePath);
		if (fileName == null) {
			return null;
		}
		fileName = fileName.toUpperCase();
		return lookup.get(fileName);
	}

	public void close() throws GroupIdentifierException
	{
		//Data is in memory so we don't need to do anything here
	}

	public static void main(String[] args) {
		String path = args[0];
		File file = new File(path);
		if (file.canRead() == false) {
		}
		MarsImageFileFinder finder = null;
		try {
			// Exits with status 1 if no finder can be built for the file's parent directory.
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
