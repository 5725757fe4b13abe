package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * MerPdsMosaicInstrumentPaths builds the instrument data subdirectory paths beneath a MER PDS mosaic root location.
 * <p>
 * Each path has the form &lt;prefix&gt;om&lt;suffix&gt;/data/&lt;instrument&gt;.  The prefix (mer1 or mer2) is taken from the
 * mission name at the end of the root location; if none is found, both prefixes are used.  The suffix is supplied by
 * extractSuffix(), which subclasses may override.
 * <p>
 * The separator is the local file separator if the root location exists on the local file system, otherwise "/".
 * 
 */
public class MerPdsMosaicInstrumentPaths {
	
	public static final String NAME_SEPARATOR = "_";
	public static final String CODE_MOSAIC = "om";
	public static final String CODE_HAZCAM = "hazcam";
	public static final String CODE_NAVCAM = "navcam";
	public static final String CODE_MICROI = "mi";
	public static final String CODE_PANCAM = "pancam";
	public static final String NAME_SPIRIT = "spirit";
	public static final String NAME_OPPORTUNITY = "opportunity";
	public static final String PREFIX_SPIRIT="mer2";
	public static final String PREFIX_OPPORTUNITY="mer1";
	public static final String NAME_SUFFIX = "0xxx";
	public static final String PATH_PART_DATA="data";
    
	public static final String[] instruments = new String[] {
	    MerPdsMosaicInstrumentPaths.CODE_HAZCAM,
	    CODE_MICROI,
	    CODE_NAVCAM,
	    CODE_PANCAM
	};
	
	protected String extractMissionName;  // not used at this time
	protected String prefixName;  // mer1 or mer2
	protected String suffixName;
	List<String> prefixList;
	List<String> suffixList;
	protected List<String> cachedPaths; 
	protected String rootLocation;
	
    protected static final String REMOTE_SEP = "/";
    protected static final String LOCAL_SEP = File.separator;
    /**
     * Remote "/" is the default. It switches to the local separator only if the root exists on
     * disk; any exception keeps "/".
     */
    protected String filepathSep = REMOTE_SEP;  // will default to remote unless we detect it's local.
	
	
	public MerPdsMosaicInstrumentPaths(String rootLocation) throws IllegalArgumentException {
		this.rootLocation = rootLocation;
		initialize();
	}
	
	
	protected void initialize() {
		filepathSep = REMOTE_SEP;
		try {
		    File f = new File(rootLocation);
		    if (f.exists()) {
			filepathSep = LOCAL_SEP;
		    }
		} catch (Exception e) {
		    filepathSep = REMOTE_SEP;
		}
		prefixList = new ArrayList<String>();
		suffixList = new ArrayList<String>();
		prefixName = extractPrefix();
		suffixName = extractSuffix();
		
		if (prefixName != null) {
			prefixList.add(prefixName);
		} else {
			// With no mission name, both prefixes are used, giving 2 × 1 × 4 = 8 paths.
			prefixList.add(PREFIX_SPIRIT);
			prefixList.add(PREFIX_OPPORTUNITY);
		}
		if (suffixName != null) {
			suffixList.add(suffixName);
		} else {
			// Reached only if extractSuffix returns null. It yields the same "_0xxx" as the
			// default extractSuffix.
			suffixList.add("_" + NAME_SUFFIX);
		}
		initializeCache();
	}
	

	protected void initializeCache() {
		cachedPaths = new ArrayList<String>();
		for (String uniPre : prefixList) {
			for (String uniSufx : suffixList) {
                            for (String unitPath : instruments) {
                               // For example, root "…/spirit" gives "mer2om_0xxx/data/hazcam". The
                               // count is prefixes × suffixes × 4 instruments.
                               String fullPathEntry = uniPre + MerPdsMosaicInstrumentPaths.CODE_MOSAIC + uniSufx +
                                                            filepathSep + PATH_PART_DATA + filepathSep + unitPath;
			       cachedPaths.add(fullPathEntry);
                            }
			}		    
		}
	}
	
	
	/**
	 * Returns the instrument data paths.
	 * 
	 * @return An array, one path per entry.
	 */
	public String[] getInstrumentPaths() {
		// Returns a new array each call, so callers cannot alter cachedPaths.
		String[] voidList = new String[0];
		String[] rc = cachedPaths.toArray(voidList);
		return(rc);
	}
	

	
	protected String extractPrefix() {
		String rc = null;
		String extractedMissionName = extractMissionName();
		if (extractedMissionName != null) {
			if (NAME_SPIRIT.equalsIgnoreCase(extractedMissionName)) {
				rc = PREFIX_SPIRIT;
			} else if (NAME_OPPORTUNITY.equalsIgnoreCase(extractedMissionName)) {
				rc = PREFIX_OPPORTUNITY;
			}
		}
		return(rc);
	}	
	
	
	protected String extractMissionName() {
		String parseable = rootLocation;
		String rc = null;
		// A null rootLocation throws NullPointerException here.
		int len = parseable.length();
		if (len > 2) {
			if (parseable.endsWith(filepathSep)) {
				parseable = parseable.substring(0, (len - 1));
			}
		}
		while (len > 2) {
			if (parseable.endsWith(filepathSep)) {
				parseable = parseable.substring(0, (len - 1));
				len = parseable.length();
			} else {
				break;
			}
		}
		int lastSlash = parseable.lastIndexOf(filepathSep);
		// Yields null when there is no separator or nothing follows the last one. Otherwise the
		// last segment is kept only if it is "spirit" or "opportunity" in any case, such as
		// "Spirit".
		if ((lastSlash != -1) && (lastSlash != parseable.length() - 1)) {
			String tent = parseable.substring(lastSlash + 1);
			if ((tent != null) && (!tent.isEmpty())) {
				if (tent.equalsIgnoreCase(NAME_OPPORTUNITY) || tent.equalsIgnoreCase(NAME_SPIRIT)) {
					rc = tent;
				}
			}
		}
		return(rc);
	}

	
	protected String getPrefix() {
		return(prefixName);
	}


	protected String getSuffix() {
		return(suffixName);
	}


	protected String extractSuffix() {
		// Keep in step with the "_" + NAME_SUFFIX fallback in initialize.
		return("_0xxx");  // subclasses may override
	}
	
	
	
	// Prints the instrument paths for the given root location.
	public static void main(String[] args) {
		// Takes exactly one argument, the root location, and exits with status 1 otherwise.
		if (args.length != 1) {
			System.err.println("Expected argument of a root location URL for PDS repo");
			System.exit(1);
		}
		String filename = args[0];
		MerPdsMosaicInstrumentPaths mipo = new MerPdsMosaicInstrumentPaths(filename);
		String[] results = mipo.getInstrumentPaths(); 
		if ((results == null) || (results.length == 0)) {
			System.err.println("No path list was returned.  Bummer.");
			System.exit(1);			
		}
		for (String eyeball : results) {
			System.out.println("Path entry: " + eyeball);
		}
	}


}
