package jpl.mipl.mars.viewer.finder.mission.mslpdsmosaic;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.mission.mslmosaic.MslMosaicImageFileFinder;

/**
 * Finds MSL PDS mosaic products in a local directory tree.
 */
public class MslPdsMosaicLocalImageFileFinder extends MslMosaicImageFileFinder
{
	private final String className_ = "MslPdsMosaicW10nImageFileFinder"; 

	public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslpdsmosaic.local.failonerror";

	public static final String TYPE_IDENTIFIER = "MSL_PDS_MOSAIC_LOCAL";
	
	protected final String slash = File.separator;
	protected final String path_entry_sol_prefix = "sol";
	
	protected boolean _missingDirectoryIsError = false;
	
	protected DecimalFormat _mslPdsMosSolFormatter;
	
	public static final int SOL_MAX = 99999;
	public static final String SOL_UNKNOWN = "UNK";

	protected MslPdsMosaicInstrumentPaths _mslPdsInstrPaths;

	/** 
	 * Constructor
	 */
	public MslPdsMosaicLocalImageFileFinder(String dir) throws FileFinderException
	{
		// checkOverrides must follow super(dir). This class reads its own property, not the
		// combined finders' one.
		super(dir);
		
		checkOverrides();
	}

	/**
	 * See if override has been specified for behavior
	 * when a directory in the heirarchy is missing.
	 *
	 */
	protected void checkOverrides() {
		String failOnError = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if (failOnError != null && ! failOnError.equals("")) {
			_missingDirectoryIsError = Boolean.parseBoolean(failOnError);
		}
	}
	
	public String getType()
	{
		return TYPE_IDENTIFIER;
	}

	/**
	 * Returns the end part of the given string after all path separators.
	 *
	 * @param name The full path to be reduced to just a filename.
	 * @return just the file name.
	 */
	public String extractFilename(String name)
	{
		String fname = name;
		// Splits only on File.separator. A name without it is returned unchanged. On a "/" system,
		// "a/b/c.IMG" gives "c.IMG".
		int idx = name.lastIndexOf(File.separator);
		if (idx != -1) {
			fname = name.substring(idx + 1);
			if (fname == null) {
				fname = name;
			}
		}
		return fname;
	}

	
	/**
	 * Compose and return a set of list of paths to MSL local PDS Mosaic 
	 * Instrument directories that we need to search, relative to the tree root.
	 * 
	 * @return The paths 
	 */
	protected String[] getInstrumentPaths() {
		
		// Created lazily from _treeRootStr as it is at the first call. Later changes to the root
		// are not picked up.
		if (_mslPdsInstrPaths == null) {
			_mslPdsInstrPaths = new MslPdsMosaicInstrumentPaths(_treeRootStr);
		}
		
		return _mslPdsInstrPaths.getInstrumentPaths();

	}

	
	@SuppressWarnings("unchecked")
	public java.util.List getEdrsForSol(String sol, boolean filterVersions) throws FileFinderException 
	{	
		List<String> unfiltered = null;
		
	    List<String> edrs = new Vector<String>();
	    
	    // Compose set of instrument paths
	    
		String[] tools = null;
		
		// Make sure the paths to search are initialized and in cache
		getInstrumentPaths();
		
		// Now grab them from cache
		tools = _mslPdsInstrPaths.getInstrumentPaths();
		
	    for (int instrIndex = 0; instrIndex < tools.length; instrIndex++) {
	    	String tool = tools[instrIndex];
	    	// Example: root "/data", tool "MSLMOS_1XXX/DATA/", sol "00123" gives
	    	// "/data/MSLMOS_1XXX/DATA//sol00123/". The doubled separator is collapsed when results
	    	// are stored.
	    	String base = _treeRootStr + slash + tool + slash + path_entry_sol_prefix + sol + slash;
	
	    	File baseFile = new File(base);
	    	// A missing sol directory is skipped quietly unless fail-on-error is set. In that case
	    	// the search stops with code -3011.
	    	if (! baseFile.isDirectory()) {
	    		if (_missingDirectoryIsError) {
	    			throw new FileFinderException("Path base '" + base + " does not exist.  Cannot proceed.", -3011);
	    		}
	    		continue;
	    	}
	    	
	    	// Keeps only names fitting this fixed-width pattern, with an extension from the list.
	    	// Extensions must be all upper or all lower case, so mixed-case extensions never
	    	// match.
	    	unfiltered = _directorySearcher.searchRegex(baseFile, "\\p{Alpha}[a-zA-Z_]\\p{Alpha}\\p{Alnum}{3}[a-zA-Z_][0-9a-zA-Z_]{4}[a-zA-Z_]\\p{Alnum}{3}[0-9a-zA-Z_]{3}\\p{Alnum}{3}[a-zA-Z_]\\p{Alpha}[a-zA-Z_][0-9a-zA-Z_]{4}[a-zA-Z_][0-9a-zA-Z_]{5}\\p{Alpha}\\p{Alnum}.((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG)|(tif)|(TIF)|(png)|(PNG))$");
	    		    	
	    	Iterator pathsIter = unfiltered.iterator();
	    	while (pathsIter.hasNext()) {
	    		String path = (String) pathsIter.next();
	    		
	    		String instrument = null;
	    		// A path whose instrument cannot be extracted is dropped instead of failing the
	    		// whole sol.
	    		try {
	    			instrument = extractInstrumentCategory(path);
	    		} catch (IllegalArgumentException le) {
	    			instrument = null;
	    		}
	    		
	    		if (instrument != null) {
	    			
	    			// Get the EDR version of this path
	    			short typeCode = 0;
	    			String imageType = extractImageType(path, typeCode);
	    			
	    			if (isTypeSource(imageType)) {
	    				// Each result is joined onto base, so search results are taken as relative
	    				// to it.
	    				edrs.add(removeRedundantSlashes(base + path));

	    			}
	    		}
	    	}
	    }
		// Try to remove older versions for same instance
    	if (filterVersions) {
    		// Version filtering happens before sorting. The sort is applied whether or not
    		// filtering runs.
    		edrs = getBestRdrs(edrs);
    	}
		
		// Sort for display
		sortImageList(edrs);

	    return edrs;
	}
	

	/**
	 * Returns the RDRs found in the directory of the given EDR.
	 *
	 * @param imagePath EDR path
	 * @return List of rdr paths associated with edr
	 */
	@SuppressWarnings("unchecked")
	public java.util.List getRdrsForEdr(String imagePath) throws FileFinderException 
	{
		// Unlike getEdrsForSol, an IllegalArgumentException from extraction is not caught here and
		// reaches the caller.
		String instrument_type = extractInstrumentCategory(imagePath);
		String imageType = extractImageType(imagePath, (short)0);
	    String stripped_path = null;

		if (instrument_type == null) {
			throw new IllegalArgumentException("MslPdsMosaicW10nImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '"
							+ imagePath + "'.");
		} 
		
		Pattern searchPattern = createRdrPattern(imagePath);

		// Only the directory that holds the EDR is searched for RDRs.
		File date_path = new File(imagePath);
		
		String parent_path = date_path.getParent();

		
		String[] tdate_paths = new String[1];
		tdate_paths[0] = parent_path;


		List<String> all_paths = new java.util.Vector<String>();
		
		for (int om = 0; om < tdate_paths.length; om++) {
			String tpath = tdate_paths[om];

			File date_dir = new File(tpath);

			String date_dir_path = date_dir.getAbsolutePath();

			List work_paths = grabMatchingRdr(date_dir_path, searchPattern);
			if ((work_paths != null) && (!work_paths.isEmpty())) {
				all_paths.addAll(work_paths);
			}
		}
			
        java.util.List paths = new java.util.Vector<String>();
				
		for (String path : all_paths)
		{
			paths.add(path);
		}

        //   Move the Rdr paths of the same imagetype to the top of the list
		int size = paths.size();
		for(int i=0; i<size;i++){
		    String newimagepath = (String) paths.get(i);
		    String newimageType = extractImageType(newimagepath, (short)1);
		    if(isTypeSource(newimageType)){
				paths.remove(i);
				paths.add(0,newimagepath);
		    }
		}
		sortImageList(paths);
		
    	// Best-version selection runs after sorting, on the full candidate list including
    	// source-type entries.
    	paths = getBestRdrs(paths);

        //  Remove the EdrPath from the list of rdrs before adding that to the result
        if(paths.contains(imagePath)){
		    // Removes the first occurrence of the EDR path, so queryRdrs can put it at the head of
		    // the list itself.
		    paths.remove(imagePath);
        }

        return paths;
	}

	
	/**
	 * NYI. Always returns null.
	 */
	public String getSourceProductPath(String eggUrl) throws FileFinderException
	{
	   return null;
	}   
		
  
	
	/**
	 * Given an EDR query, return the corresponding EDRs.   We will do some minimal
	 * error checking on the query content.
	 *
	 * @param rq an EdrQuery that specifies the product of interest
	 *
	 * @return EdrResult holding the EDR's that were the result of the query.
	 * 
	 * @throws FileFinderException
	 */
	public EdrResult queryEdrs(EdrQuery rq) throws FileFinderException
	{
		EdrResult results;
		
		
		// If the range is undefined, any sol is accepted. A negative sol then formats as "UNK" or
		// "N/A". An out-of-range sol fails with code -3027.
		int sol = rq.getSol();
		String solStr = null;
		
		// Check for a valid sol number.  If range is not initialized, then don't check.
		if (_solRange.isRangeDefined() == false || _solRange.contains(sol)) {
			
			// Convert sol integer to a String representation recognized by the framework
			solStr = formatSol(sol);
			
		} else {
			throw new FileFinderException("Invalid sol parameter in request: " + sol, -3027);
		}

		// Versions are filtered unless the parameter is given. Any value's toString() other than
		// "true", in any case, turns filtering off.
		boolean filterVersions = true;
		Object result = rq.getParameter("filterVersions"); 
		if (result != null) {
			filterVersions = Boolean.parseBoolean(result.toString());
		}

		List odsEdrData = getEdrsForSol(solStr, filterVersions);
		results = new EdrResult(rq, this, odsEdrData);
			
		return results;
	}


	
	/**
	 * Queries rdr list for a list of egg paths.
	 *
	 * @param rq request type which specifies a list of urls
	 *
	 * @return RdrResult results returned from the query.
	 *
	 * @throws FileFinderException
	 */
	@SuppressWarnings("unchecked")
	public RdrResult queryRdrs(RdrQuery rq) throws FileFinderException
	{
		
		Iterator edrIter = rq.getEdrGroup().iterator();
		WriteableRdrResult result = new RdrResultBase(rq);
		while (edrIter.hasNext()) {
			String egg = edrIter.next().toString();
			// The EDR is added at index 0 so that it leads its own RDR list; getRdrsForEdr has
			// already removed it from the results.
			List rdrs = getRdrsForEdr(egg);
			
			/** 
			 * Prepend the EDR url to the list returned from getRdrsForEdr()
			 */
			rdrs.add(0, egg);
			
			boolean version = false;
			
			result.addAllRdrs(egg, rdrs, version);
		}

		return result;
	}
	
	/** 
	 * Set default sol range
	 */
	protected void initSolRange()
	{
		// Sols 0 through SOL_MAX (99999) in steps of 1, matching the five-digit padding in
		// formatSol.
		_solRange = new SolRange(0, SOL_MAX, 1, false);
	}
	
	
	/**
	 * Given an integer sol, return it as text.  Values 0 through 99999 are
	 * zero-padded to 5 digits.  Integer.MIN_VALUE is returned as "N/A", and
	 * all other values as "UNK".
	 * @param sol Integer representation of the sol.
	 * @return Text representation of the sol number.
	 */
	public String formatSol(int sol) 
	{
		String result = SOL_UNKNOWN;
		if (sol == Integer.MIN_VALUE) {
			result = "N/A";
		} else if (sol == -1) {
			result = "UNK";
		} else if (sol < 0 || sol > SOL_MAX) {
			result = SOL_UNKNOWN;
		} else {
			// Created on first use and reused for every later call. Example: 42 becomes "00042",
			// and 99999 stays "99999".
			if (_mslPdsMosSolFormatter == null) {
				_mslPdsMosSolFormatter = new DecimalFormat("00000");
			}
			
			result = _mslPdsMosSolFormatter.format(sol);
		}
		return result;
	}



	public boolean isLocal()
	{
	    return true;
	}
	

}
