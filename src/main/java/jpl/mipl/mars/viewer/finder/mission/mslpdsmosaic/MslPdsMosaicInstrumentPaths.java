package jpl.mipl.mars.viewer.finder.mission.mslpdsmosaic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the instrument paths of the MSL PDS mosaic archive.
 */

public class MslPdsMosaicInstrumentPaths {
	
	public static final String NAME_SEPARATOR = "_";
	public static final String NAME_PREFIX = "MSLMOS";
	public static final String NAME_SUFFIX = "1XXX";
	
	public static final String PATH_PART_DATA = "DATA";
	/**
	 * Built once by initialize() in the constructor. Later calls only read it.
	 */
	protected List<String> cachedPaths;
	protected String rootLocation;
	protected static final String REMOTE_SEP = "/";
	protected static final String LOCAL_SEP = File.separator;
	protected String filepathSep = REMOTE_SEP;

	/**
	 * Construct the instance and initialize cache.
	 * @param ancestorPath
	 * @throws IllegalArgumentException
	 */
	public MslPdsMosaicInstrumentPaths(String ancestorPath) throws IllegalArgumentException {
		rootLocation = ancestorPath;
		initialize();
		
	}
	
	
	protected void initialize() {
		
		// Set the proper directory separator for this root location
		filepathSep = REMOTE_SEP;
		// An existing root is treated as a local tree and gets File.separator. Anything else, such
		// as a URL, or a failure while checking, falls back to "/".
		try {
			File rootDir = new File(rootLocation);
			if (rootDir.exists()) {
				filepathSep = LOCAL_SEP;
			}	
		} catch (Exception e) {
			filepathSep = REMOTE_SEP;
		}

		
		initializeCache();
		
	}

	/**
	 * Assemble the list of cached paths.
	 */
	protected void initializeCache() {
		cachedPaths = new ArrayList<String>();
		
		// With "/" this yields "MSLMOS_1XXX/DATA/". The trailing separator is kept so callers can
		// append directly.
		String path = NAME_PREFIX + NAME_SEPARATOR + NAME_SUFFIX + filepathSep + PATH_PART_DATA + filepathSep;
		cachedPaths.add(path);

	}

	/**
	 * Return the instrument paths currently in cache.
	 * @return String[]
	 */
	public String[] getInstrumentPaths() {
		// The zero-length array only tells toArray the element type; toArray allocates a correctly
		// sized String[].
		String[] dummy = new String[0];
		return (String[]) cachedPaths.toArray(dummy);
		
	}

	/**
	 * Main for self-test
	 * @param args
	 */
	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("Expected argument of a root location URL for PDS repo");
			System.exit(1);
		}
		String ancestorPathStr = args[0];
			
		
		MslPdsMosaicInstrumentPaths mip = new MslPdsMosaicInstrumentPaths(ancestorPathStr);
		
		String[] paths = mip.getInstrumentPaths();
		if (paths == null || paths.length == 0) {
			System.err.println("No path list was returned.  Bummer.");
			System.exit(1);
		}
		for (String path : paths) {
			System.out.println("Path entry: " + path);
		}

	}

}
