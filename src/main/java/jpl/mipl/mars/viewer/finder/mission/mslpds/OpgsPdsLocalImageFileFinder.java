package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.io.File;
import java.net.URL;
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

/**
 * Finder for files on a local filesystem in the ECAM PDS product tree, i.e. for MSL_ECAM_PDS_LOCAL
 * 
 * Notes on this mission / image products
 * 
 * The sol range is 0 to 99999
 * @see OpgsPdsImageFileFinder for further details
 */
public class OpgsPdsLocalImageFileFinder extends OpgsPdsImageFileFinder {
	/**
	 * This name is used only as the prefix of messages raised by getRdrsForEdr.
	 */
	final private String className_ = "MslOpgsPdsW10nImageFileFinder";
	
	/**
	 * A system property that sets the behavior if a path to EDR or RDRs cannot be found.
	 * <br><br>
	 * Operation: If true and this occurs, a FileFinderException is thrown to the superior API to 
	 * handle / report.  If false, warnings are printed to the console.
	 * 
	 * Valid Values: true, false
	 * Default Value: false
	 */
	public final static String PROPERTY_FAIL_ON_ERROR = "miv.mslpds.local.failonerror";
	
	/**
	 * The type identifier of this finder
	 */
	public final static String TYPE_IDENTIFIER = "MSL_ECAM_PDS_LOCAL";
	
	/**
	 * The separator char for building paths.
	 */
	protected final String slash = File.separator;
	
	/**
	 * Where all data and labels are stored after the instrument dir
	 */
	protected final String path_entry_data = "DATA";
	
	/**
	 * The prefix for a sol directory.  Used for matching DATA/SOL0000x/... 
	 */
	protected final String path_entry_sol_prefix = "SOL"; // [sol dir format is: *DATA/SOL00000*]

	/**
	 * The instrument dir info helper class. Allows quick manipulation and 
	 * access of the instrument edr/rdr paths
	 */
	protected OpgsPdsInstrumentPaths _instrumentDirs; 
	
	/**
	 * Whether or not to throw exceptions if directories could not be found.
	 * Default: false (don't)
	 */
	protected boolean _missingDirectoryIsError = false;
	
	/**
	 * Whether or not to authenticate the user.  Not supported by this implementation.
	 */
	protected boolean _authenticateUser = false;

	/**
	 * The formatter for the Sol number: forces a 5 digit, with leading zeros sol
	 */  
	protected DecimalFormat _mslOpgsPdsSolFormatter; 
	

	/**
	 * 
	 * @param targetPds - The path to the target PDS.
	 * @throws FileFinderException
	 */
	public OpgsPdsLocalImageFileFinder(String targetPds) throws FileFinderException {
		// The sol range must exist before path building, and getRoot() must be valid before the
		// instrument paths helper is built from it.
		super(targetPds);	
		checkOverrides();
		_instrumentDirs = new OpgsPdsInstrumentPaths(getRoot());
	}


	/**
	 * Examine and override properties
	 */
	protected void checkOverrides() {
		
		// An unset or empty property keeps the default of false. Any value other than "true" (in
		// any case) also gives false.
		final String value = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if (value != null && (!value.equals(""))) {
			_missingDirectoryIsError = Boolean.parseBoolean(value);
		}	
	}


	@Override
	public String getType() {
		return TYPE_IDENTIFIER;

	}

	/**
	 * Get the EDR products for a given sol.  Instead of globbing, parse the entries using the regex
	 * This avoids having issues of having to escape file system specific characters.
	 * 
	 * *Note*: If bestOnly is true, only the best versions are kept.
	 * 
	 * @param sol - the formatted sol
	 * @param bestOnly - whether to thin the list out to the best versions
	 * @return the list of edr file paths
	 * @throws FileFinderException
	 */
	public List getEdrsForSol(String sol, boolean bestOnly) 
			throws FileFinderException {
		String dataPath = null;
		
		List allEdrs = new Vector();
		
		// Build path up to the instrument dirs
		String rooty = _treeRootStr + slash;
		
		File rfd = new File(rooty);
		File rootDir = rfd.getAbsoluteFile();
		
		// With the flag off, a missing root is not reported here. Each instrument directory below
		// it then fails its own exists() check and is skipped.
		if (rootDir.exists() == false && _missingDirectoryIsError) {
			throw new FileFinderException(
				"Path base '" + rooty + " does not exist.  Cannot proceed.", 
				-3011);
		}
		
		// Find all of the ncam/fcam/rcam subdirectories
		String[] subDirs = _instrumentDirs.getEdrSearchPaths();  
		
		String regex = getEdrRegex();
		
		// Iterate through instruments
		for (int i = 0; i < subDirs.length; i++){
						
			// Gives <root>/<instrument dir>/DATA/SOL<sol>/. The sol must already be five digits,
			// e.g. 42 becomes SOL00042.
			dataPath = rooty + subDirs[i] + File.separator + "DATA" + File.separator  + "SOL" + sol + File.separator;
			// Iterate and scan
			File dataDir = new File(dataPath).getAbsoluteFile();
			if (dataDir.exists()) {
				List<String> dRegularFiles = _directorySearcher.searchRegex(dataDir, regex);
				
				for (String oneEdr: dRegularFiles) {
					String instCat = null;
					// Names whose instrument category cannot be parsed are dropped, not reported.
					try {
		        		instCat = extractInstrumentCategory(oneEdr);
		        	} catch (IllegalArgumentException iae){
		           		// ignore. 
		        	}
								
					if (instCat != null) {
						String typeId = extractImageType(oneEdr, (short)0); // version 0 is edr
						
						boolean isEdr = isTypeSource(typeId);
						if (isEdr) {
							// Collapses runs of '/' and runs of '\' into one each, so "a//b"
							// becomes "a/b". This keeps duplicate checks by string equal.
							allEdrs.add((dataPath + oneEdr).replaceAll("/++", "/").replaceAll("\\\\++", "\\\\"));
						}
					}	
				}

			}
		}
		
		// The same best-version thinning used for RDRs is applied to the EDR list.
		if (bestOnly) {
			// Now that we have them all, thin them out to the best ones.
			allEdrs = getBestRdrs(allEdrs);
		}
		return (allEdrs);
	}

	/**
	 * 
	 * Find the RDR files for a given EDR
	 * 
	 * @param edrFilepath - Full path to edr 
	 * 
	 * @return the list of rdr file paths for that edr.
	 */
	public List getRdrsForEdr(String edrFilepath) throws FileFinderException {

		final String fn = className_ + "::getRdrs(): ";
	
		List rdrs = new Vector();
		
		String targetInstrument = extractInstrumentCategory(edrFilepath);
		short targetVersion = 0; //0 is edr
		
		extractImageType(edrFilepath, targetVersion);
		
		// Determine if target base is thumbnail or not
		boolean isTargetThumbnail = isThumbnail(edrFilepath); 	
		
		isNominal(edrFilepath); 
		
		// Only a null category is checked here. An exception thrown by the extraction itself
		// passes straight to the caller.
		if (targetInstrument == null) {
			String msg = className_ + ":;getRdrs(): Could not extract the instrument type from edr path '" +
				edrFilepath  + "'.";
			throw new IllegalArgumentException(msg);
		}
		
		Pattern regexPattern = createRdrPattern(edrFilepath);
		
		File edrDir = new File(edrFilepath).getParentFile();
		// A bare file name has no parent. It always throws, whatever the fail-on-error flag says.
		if (edrDir == null) {
			throw new FileFinderException(
				fn + "Missing a parent directory!",  -3011);
		}
		// The search paths are the edr's directory and its corresponding 
		// RDR directory.
		String edrDirStr = edrDir.getAbsolutePath();
		String rdrDirStr = _instrumentDirs.convertEdrPathToRdrPath(edrDirStr);
    	
		// RDRs may sit beside the EDR as well as in the mapped RDR tree, so both are searched in
		// this order.
		String [] searchPathArr = {edrDirStr, rdrDirStr};	
    
    	// Iterate through search path.
		List allDirRdrs = new Vector();
    	for (int i = 0; i < searchPathArr.length; i++) {
    		String oneDirStr = searchPathArr[i];
    		
    		File oneDir = new File(oneDirStr);
    		
    		if (oneDir.exists() == false) {
    			// When the flag is off, a missing or non-directory path only warns, and the next
    			// search path is still tried.
    			if (_missingDirectoryIsError) {
    				throw new FileFinderException(fn + 
    					"Could not find rdr directory:\n" + oneDir.getAbsolutePath(), 
    					-3011);
    			} else {
    				System.err.println("Warning: File finder '" + getType() + 
    					"' could not find rdr directory: \n" +
    					oneDir.getAbsolutePath());
    				continue;
    			}
    		}
    		if (oneDir.isDirectory() == false) {
    			if (_missingDirectoryIsError) {
    				throw new FileFinderException(fn + 
    					"Expected directory but found a file:\n" + oneDir.getAbsolutePath(), 
    					-3011);
    			} else {
    				System.err.println("Warning: File finder '" + getType() + 
    					"' found file but expected directory:\n" +
    					oneDir.getAbsolutePath());
    				continue;
    			}
    		}
    		
    		List rdrResults = grabMatchingRdr(oneDir.getAbsolutePath(), regexPattern);
    		
    		if (rdrResults == null || rdrResults.isEmpty()) {
    			continue;
    		}
    		allDirRdrs.addAll(rdrResults);
    	}

		
		// Keep the matches with the same thumbnail state as the edr.
		// They need to be full paths, may be in different directories.  
		for (Iterator itr = allDirRdrs.iterator(); itr.hasNext(); ) {
    		String curPath = (String) itr.next();
    		// Paths are normalized before filtering so that matches from both directories compare
    		// alike.
    		curPath = curPath.replaceAll("/++", "/").replaceAll("\\\\++", "\\\\");
    		
    		extractImageType(curPath, (short) 1); // 1 is rdr

    		// A thumbnail EDR keeps only thumbnail RDRs, and a full-size EDR keeps only full-size
    		// RDRs.
    		if (isThumbnail(curPath) != isTargetThumbnail) {
    			continue;
    		}
    		rdrs.add(curPath);    		
		}
		
		
		List bestRdrs = getBestRdrs(rdrs);
		
		// Finally
		sortImageList(bestRdrs);
		
		
		// Make sure the edr itself is not in the list
		if (bestRdrs.contains(edrFilepath)) {
			bestRdrs.remove(edrFilepath);
		}
		
		
		return (bestRdrs);
	}
	
	
	/**
	 * Find the source product for the given product.  A source product is returned as-is;
	 * otherwise the matching source product of the same thumbnail and nominal state is 
	 * searched for under the tree root.
	 * 
	 * @return the source product path, or null if none was found
	 */
	@Override
	public String getSourceProductPath(String uiSelectedPath) throws FileFinderException {

		String filename = null;
		String searchFilepath = null;
		String srcProd = null;
	
		searchFilepath = uiSelectedPath;
		filename = extractFilename(uiSelectedPath);	
		extractInstrument(searchFilepath, (short) 1);

		// short circuit if this already is a source product
		if (isTypeSource(extractImageType(searchFilepath, (short) 1))) {
			return searchFilepath;
		}
		
		boolean isTargetThumbnail = isThumbnail(filename);
		boolean isTargetNominal = isNominal(filename);
		
		// Searches from the tree root, not just the selected file's directory, so this can be slow
		// on a large tree.
		List fullPaths = grabMatchingRdr(_treeRootStr, createRdrPattern(filename));
		
		if (fullPaths.size() == 0) {
			srcProd = null;
		} else {
			Iterator itr = fullPaths.iterator();
			boolean found = false;
			// The first source product in list order with the same thumbnail and nominal state
			// wins. If none matches, null is returned.
			while (!found && itr.hasNext()) {
				String curPath = (String) itr.next();
				if (!isTypeSource(extractImageType(curPath, (short) 0))) {
					continue;
				}
				boolean isThumbnail = isThumbnail(curPath);
				boolean isNominal = isNominal(curPath);
				if (isTargetThumbnail == isThumbnail && isTargetNominal == isNominal) {
					srcProd = curPath;
					found = true;
				}
			}
		}

		return srcProd;
	}

	/**
	 * Query for edrs.  The query parameter "filterVersions" controls whether only the 
	 * best versions are returned (default: true).
	 */
	@Override
	public EdrResult queryEdrs(EdrQuery query) throws FileFinderException {

		int sol = query.getSol();		
		
		// recheck sol range in the case query was specified specific to this finder.
		if (this._solRange.isRangeDefined()) {
			if (_solRange.contains(sol) == false) {
				throw new FileFinderException("Invalid sol parameter in request: " + sol, 
					-3027);
			}
		}
		
		String solStr = formatSol(sol);	
		
		// The flag is passed as bestOnly. The default of true thins to best versions, and
		// "filterVersions=false" returns every version.
		boolean allVersions = true;
		Object sys_property = query.getParameter("filterVersions");
		if (sys_property != null) {
			allVersions = Boolean.parseBoolean(sys_property.toString());
		}
		
		List edrPaths = getEdrsForSol(solStr, allVersions);
		edrPaths = removeRedundantSlashes(edrPaths);
		EdrResult result = new EdrResult(query, this, edrPaths); 
		return  result;
	}
	
	/**
	 * Get the RDR's for each of the EDR's.
	 */
	@Override
	public RdrResult queryRdrs(RdrQuery sourceList) throws FileFinderException {

		int sol = sourceList.getSol();		
		
		// recheck sol range in the case query was specified specific to this finder.
		if (this._solRange.isRangeDefined()) {
			if (_solRange.contains(sol) == false) {
				throw new FileFinderException("Invalid sol parameter in request: " + sol, 
					-3027);
			}
		}
		
		formatSol(sol);	
		
		WriteableRdrResult result = new RdrResultBase(sourceList);
		
		for (Iterator itr = sourceList.getEdrGroup().iterator(); itr.hasNext(); ) {
			String oneEdr = itr.next().toString();
			List rdrs = getRdrsForEdr(oneEdr);
			
			// The edr is added at the head of its RDR list.
			rdrs.add(0, oneEdr);
			result.addAllRdrs(oneEdr, rdrs, false);
		}


		return result;
	}
	
	
	
	/**
	 * The upper bound matches the five-digit sol directory names, so every sol in range formats
	 * without losing digits.
	 */
	@Override
	protected void initSolRange() {
		// 5 digit sols: 00000-99999
		_solRange = new SolRange(0, 99999, 1, true);
	}

	
    /**
     * Formats the sol number.
     * Note this explicitly handles -1 as UNK
     * @param sol
     * @return the 5 digit sol, "N/A" for no sol, or "UNK" if out of range
     */
	@Override
	public String formatSol(int sol) {
    	// This is checked before the range test, which would otherwise turn it into "UNK".
    	if (sol == Integer.MIN_VALUE) return "N/A"; 
    	if (sol == -1) return "UNK";
    	if (sol < 0 || sol > 99999) {
    		return ("UNK");
    	}
    	
    	
	    // The formatter is created lazily. DecimalFormat is not thread-safe, so shared use needs
	    // outside locking.
	    if (this._mslOpgsPdsSolFormatter == null){
	        _mslOpgsPdsSolFormatter = new DecimalFormat("00000");
	    }
	    // Zero-pads to five digits, e.g. 7 becomes "00007" and 99999 stays "99999".
	    return _mslOpgsPdsSolFormatter.format(sol);
    }

public URL getRootUrl() {
	return this._treeRootUrl;
}

    @Override
    public boolean isLocal(){
        return true;
    }

}
