package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OpgsPdsInstrumentPaths {
	public static final String NAME_SEPARATOR = "_";
	
	public static final String CODE_HCAM = "MSLHAZ";
	public static final String CODE_NCAM = "MSLNAV";
	
	/**
	 * Joined to each instrument code with "_", for example "MSLNAV_0XXX" for EDRs and
	 * "MSLNAV_1XXX" for RDRs.
	 */
	public static final String NAME_SUFFIX_EDR = "0XXX";
	public static final String NAME_SUFFIX_RDR = "1XXX";
	
	/**
	 *  List of string IDs for an instrument.
	 */
	public static final String [] instruments = {
 	    CODE_HCAM, CODE_NCAM
	};
	
	protected String extractMissionName;
	protected String prefixName;
	protected String suffixName;
	protected List<String> cachedEdrPaths;
	protected List<String> cachedRdrPaths;
	protected Map<String,String> cachedEdrToRdrMap;
	protected String rootLocation;
	
	List<String> prefixList;
	List<String> suffixList;
	
	/**
	 * rootLocation is stored but not used to build the path lists.
	 */
	public OpgsPdsInstrumentPaths(String rootLocation) throws IllegalArgumentException {
		this.rootLocation = rootLocation;
		initialize();		
	}
	
	protected void initialize() {
		initializeCache();
	}
	
	protected void initializeCache() {
		cachedEdrPaths = new ArrayList<String>();
		cachedRdrPaths = new ArrayList<String>();
		cachedEdrToRdrMap = new Hashtable<String, String>();
		
		// The EDR and RDR lists keep the order of instruments, and each EDR path maps to the RDR
		// path of the same instrument.
		for (String instrument : instruments) {
			String edrPath = instrument + NAME_SEPARATOR + NAME_SUFFIX_EDR;
			String rdrPath = instrument + NAME_SEPARATOR + NAME_SUFFIX_RDR;
			cachedEdrPaths.add(edrPath);
			cachedRdrPaths.add(rdrPath);
			cachedEdrToRdrMap.put(edrPath, rdrPath);
		}
	}
	
	/**
	 * Get the full list of search paths used in finding Edrs in all instruments on this mission
	 * @return String instrument fs  paths 
	 */
	public String[] getEdrSearchPaths(){
		String [] arr = new String[0];
		// Each call returns a new array, so callers may modify it without touching the cache.
		return cachedEdrPaths.toArray(arr);
	}
	
	/**
	 * Get the full list of search paths used in finding RDrs in all instruments on this mission
	 * @return String instrument fs  paths 
	 */
	public String[] getRdrSearchPaths(){
		String [] arr = new String[0];
		return cachedRdrPaths.toArray(arr);
	}
	
	/**
	 * Get the full list of search paths used in finding Edrs and RDrs in all instruments on this mission.
	 * @return String instrument fs  paths 
	 */
	public String[] getAllSearchPaths(){
		String [] arr = new String[0];
		List <String> pathList = new ArrayList<String>();
		pathList.addAll(cachedEdrPaths);
		pathList.addAll(cachedRdrPaths);
		// All EDR paths come first, then all RDR paths.
		return pathList.toArray(arr);
	}
	
	public String convertEdrPathToRdrPath(String edrPath) {
		String rPart = null;
		String edrStarKey = null;
		// The loop stops at the first key found in edrPath. Hashtable iteration order decides
		// which key that is if several match.
		for (Iterator iter = cachedEdrToRdrMap.keySet().iterator();iter.hasNext()&&edrStarKey==null; ) {
			String key = (String)iter.next();
			String rPart2 = cachedEdrToRdrMap.get(key);
			if (edrPath.contains(key)) {
				edrStarKey = key;
				// replaceAll treats the key as a regex. The current keys hold no regex
				// metacharacters.
				rPart = edrPath.replaceAll(key,rPart2);
			}
			
		}
		// Null when edrPath contains no known EDR path.
		return rPart;
	}
	
	/**
	 * Not implemented for this product.
	 * 
	 * @param edrPath
	 * @return always null
	 */
	public String getInstrumentPathsAssociatedWith(String edrPath) {
		
		return (String) null;
	}
	
	 // test driver
    public static void main(String [] argvs) {
    	
    	if (argvs.length != 1) {
    		System.err.println("Expected argument of a root location URL for PDS repo");
    		System.exit(1);
    	}
    	
    	String rootLocation = argvs[0];
    	
    	OpgsPdsInstrumentPaths pdsPaths = new OpgsPdsInstrumentPaths(rootLocation);
    	String [] paths = pdsPaths.getAllSearchPaths();
    	if (paths == null || paths.length == 0) {
    		System.err.println("No path list was returned.  Bummer.");
    		System.exit(1);
    	}
    	
    	for (String entry:paths) {
    		System.out.println("Path entry: " + entry);
    	}
    	
    	
	}

}
