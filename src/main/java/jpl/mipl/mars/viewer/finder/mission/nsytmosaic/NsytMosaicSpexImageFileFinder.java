package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import java.io.File;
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
 * Finds mosaic source images in a local tree, where each sol directory holds a mipl/rdr/mosaic
 * subdirectory. Mosaic elements are never mapped back to their sources.
 */
public class NsytMosaicSpexImageFileFinder extends NsytMosaicImageFileFinder
{

//-------------------------------------------------------//
// ----------------- Existing overrides ----------------//
//-------------------------------------------------------//

	/** This class does not return the underlying source images for a mosaic element.
	 * @return <i>null</i> always 
	 */
	public String getSourceProductPath(String mosaicElementPath) throws FileFinderException
	{ return null; }


//-------------------------------------------------------//
// ---------------------- New code ---------------------//
//-------------------------------------------------------//
  
	private final String className_ = "NsytSpexImageFileFinder";
    
	

	public static final String TYPE_IDENTIFIER = "NSYT_MOSAIC_SPEX";
	
    protected final String slash = File.separator;

    /**
     * Starts and ends with the platform separator, so a file name can be appended directly. On
     * Unix this is "/mipl/rdr/mosaic/".
     */
    protected final String path_prefix_mosaic =
        slash + "mipl" + slash + "rdr" + slash + "mosaic" + slash;

    /** Indicates whether failure to find an image parent directory is an error condition or not. */
    protected boolean _missingDirectoryIsError = false;
    
	//------------------- Constructors & intialization ---------------------//	

	public NsytMosaicSpexImageFileFinder(String rootPath) throws FileFinderException
	{  super(rootPath); }


	//-------------------- Abstract method implementations ----------------------//


	/** @return One of the 'TYPE_IDENTIFIER's contained in this class. */
	public String getType()
	{ return TYPE_IDENTIFIER; }



    /**
     * Returns a list of FULL PATH file names of EDRs that exist within the indicated sol.
     * This method is intended to only be used by the<code>queryEdrs</code> family of methods and
     * all parameters are assumed to be valid.
     * 
     * @param solString Sol to retrieve for.
     * @return List of full path edr file names as Strings.
     * @throws FileFinderException Thrown if an error occurs in file lookup operation.
     * @see queryEdrs
     */
	public List getEdrsForSol(String solString) throws FileFinderException
	{
		String[] names;
		List edrs;
		String solPath = null, name = null;
		File solDirectory;

		edrs = new Vector();

		// No separator is added between the tree root and the sol. The layout is root, sol, then
		// the mosaic prefix, and the result ends in a separator.
		solPath = _treeRootStr + solString + this.path_prefix_mosaic;

		solDirectory = new File(solPath).getAbsoluteFile();
		// A missing directory is fatal only when _missingDirectoryIsError is set. Otherwise
		// execution falls through and list() returns null, which gives an empty result.
		if (! solDirectory.exists()) {
			if (_missingDirectoryIsError)
				throw new FileFinderException(
					"Mosaic directorys '" + solPath + " does not exist.  Cannot proceed.",
					-3011);
		}

		names = solDirectory.list();
		// Missing or unreadable directory yields no EDRs
		if (names == null)
			return edrs;
		for (int i = 0; i < names.length; i++) {
            name = names[i];
			// Keeps only names that match the EDR pattern and whose image type, parsed as an EDR
			// (type 0), is a source type. Each match is stored as solPath plus the name.
			if (_edrPattern.matcher(name).matches() && isTypeSource(extractImageType(name, (short)0)))
				edrs.add(solPath + name);
		}

		return edrs;
	}



	/**
	 * Gets a list of FULL PATH file names that exist associated with the specified EDR.  Derived 
	 * classes should not call this method (use the <code>queryRdrs</code> family of methods instead). 
	 * The parameters passed are assumed to be correct for appropriate RDR retrieval.
	 * @param edrPath Full path name of the EDR for which to retrieve the associated RDRs.
	 * @param solString The sol for which the RDRs of interest will be retrieved.
	 * @return All RDRs associated with the given edr as strings.  List will be zero-sized if none 
	 * found.
	 * @throws FileFinderException - Thrown if any unexpected results are encountered.
	 */
	public List getRdrsForEdr(String edrPath, String solString) throws FileFinderException
	{
		List rdrs, candidates;
		List matches;
		Pattern rdrMatchPattern;
		String thumbnailIndicator;
		String instrCode = null, rdrPath = null;
		boolean lookForThumbnails;

		candidates = new Vector();
		rdrs = new Vector();
		instrCode = extractInstrument(edrPath, (short)0);
		thumbnailIndicator = extractImageType(edrPath, (short)0);
		lookForThumbnails = isThumbnailType(thumbnailIndicator);


		//--------------- Validate inputs -------------------------//
		
        if (instrCode == null)
        	throw new FileFinderException(
        		"Could not extract the instrument type from edr path '" + edrPath + "'.",
        		-3013);

		// The same directory as getEdrsForSol. All RDRs for a sol are looked for in this one
		// mosaic directory.
		String pathBase = _treeRootStr + solString + this.path_prefix_mosaic;
		if (! new File(pathBase).getAbsoluteFile().exists() && _missingDirectoryIsError)
				throw new FileFinderException(
					"Path base '" + pathBase + " does not exist.  Cannot proceed.",
					-3011);

		//-------------------- Look for matching patterns in pathBase -----------------//
		
		rdrMatchPattern = this.createRdrPattern(edrPath);

		
			String thePath = pathBase + "";
			// An unreadable directory yields no RDRs and raises no error.
			if (new File(thePath).canRead()) {
				matches = grabMatchingRdr(thePath, rdrMatchPattern);
				if (matches.size() > 0)
					rdrs.addAll(matches);
			}

		//---------------- Weed out thumbs if not wanted ---------------------------//

        
        Iterator iter = rdrs.iterator();  
		// Keeps an RDR only when its thumbnail status, parsed as an RDR (type 1), equals the
		// EDR's. A thumbnail EDR therefore gets only thumbnail RDRs, and a full-size EDR gets only
		// full-size RDRs.
		while (iter.hasNext()) {
			rdrPath = (String)iter.next();
			
				thumbnailIndicator = extractImageType(rdrPath, (short)1);
				if (isThumbnailType(thumbnailIndicator) == lookForThumbnails)
					candidates.add(rdrPath);
			
		} // while
		
		return candidates;
	}


	/* Extracts the "sol" from the given parameterPath.  No validation is performed on the sol.
	 * @param type Pass 0 if parameterPath references an EDR; 1 if it references an RDR.
	 * @return Current sol on success. <b>null</b> on error.
	 */
	public String extractSol(String parameterPath, short type)
	{
		File theFile;
		int x;
		String sol = null;
		boolean goodToGo = true;
		String imageType;

		theFile = new File(parameterPath).getAbsoluteFile();

        imageType = extractImageType(parameterPath, type);
		if (type == 0) {
			for (x = 0; goodToGo == true && x < 4; x++) {
				theFile = theFile.getParentFile();
				if (theFile == null)
					goodToGo = false;
			}

			if (goodToGo)
				sol = theFile.getName();
		}
		else {
			 if (isTypeSource(imageType)) {
				for (x = 0; goodToGo == true && x < 4; x++) {
					theFile = theFile.getParentFile();
					if (theFile == null)
						goodToGo = false;
				}

				if (goodToGo)
					sol = theFile.getName();
			}
			else if (type == 1) {
				// RDRs whose type is not a source type climb six parents instead of four.
				for (x = 0; goodToGo == true && x < 6; x++) {
					theFile = theFile.getParentFile();
					if (theFile == null)
						goodToGo = false;
				}

				if (goodToGo)
					sol = theFile.getName();
			}
			else
				throw new IllegalArgumentException("NsytSpexImageFileFinder::extractSol(): Unrecognized type parameter: " + type);
		} //else
		
		if (! goodToGo)
			sol = null;

		return sol;
	}
	
    
    /** Overriding method.  Sole purpose is to assign defaults other than those found in the super. */
    protected void initSolRange()
    {
        // The W10n finder uses a different range, which starts at 0 and passes true as the last
        // argument.
        _solRange = new SolRange(1, 9999, 1, false);
    }

   
    
    /**
     * Produces a list of all the EDRs related to an EdrQuery.  It is this result that subsequently 
     * provides the input to <code>queryRdrs(RdrQuery)</code>. 
     * @param edrQuery The EDR query from which the EDRs are expected to be fetched.
     * @return An <code>EdrResult</code> encapsulating the results of the query.  
     * @exception FileFinderException Thrown if a non-recoverable error occurs during processing.
     * @see queryRdrs
     */
    public EdrResult queryEdrs(EdrQuery edrQuery) throws FileFinderException
    {
		int sol;
		List edr;
		String solStr;
		
		//---------------------- Validate sol ----------------------------
		
		sol = edrQuery.getSol();
        
		// The sol is checked only when a range is defined. An out-of-range sol fails with -3027
		// before any directory is touched.
		if (_solRange.isRangeDefined() &&  ! _solRange.contains(sol))
			throw new FileFinderException(
				"Invalid sol parameter in request: " + sol, 
				-3027);

		//---------------------- Perform query ----------------------------
		
		solStr = formatSol(sol);
		edr = this.getEdrsForSol(solStr);
	
	    // Normalises doubled separators, so the same file never appears under two spellings.
	    if (edr != null)
	        edr = removeRedundantSlashes(edr);
        	 
 		return new EdrResult(edrQuery, this, edr);
    }	
    
    

    /**
     * Generates an <code>RdrResult</code> instance that would be returned from the calling 
     * <code>RdrQuery</code> instance.<br /><br />
     * 
     * For each EDR in the query's EDR group, the EDR itself followed by its associated RDRs is 
     * added to the result.<br /><br />
     * 
     * All results returned will not contain any path names that are identical except for slash 
     * characters (i.e. ...//sol//..../rdrs vs. ../sol/..../rdrs)
     * 
     * @param rdrQuery <code>RdrQuery</code> to query for.
     * @return <code>RdrResult</code> containing the results.
     * @throws FileFinderException Thrown if an unexpected error occurs.
     * @throws NullPointerException Thrown if parameter is <b>null</b>.
     */
    public RdrResult queryRdrs(RdrQuery rdrQuery) throws FileFinderException
    {
        List rdrList;
        int sol;
        String solStr;
		String edr = null;
		Iterator iter;
        WriteableRdrResult results;
        
		//---------------------- Validate sol ----------------------------
		
		sol = rdrQuery.getSol();
		
		if (_solRange.isRangeDefined() &&  ! _solRange.contains(sol))
			throw new FileFinderException(
				"Invalid sol parameter in request: " + sol, 
				-3027);

		//---------------------- Perform query ----------------------------
        
		solStr = formatSol(sol);
        iter = rdrQuery.getEdrGroup().iterator();  

		results = new RdrResultBase(rdrQuery);

		while (iter.hasNext()) {
			edr = ((Object)iter.next()).toString();
			rdrList = getRdrsForEdr(edr, solStr);
			// The EDR is inserted at index 0, so each group starts with the EDR and is followed by
			// its RDRs. Slash cleanup then covers the EDR too.
			rdrList.add(0, edr);
			results.addAllRdrs(edr, removeRedundantSlashes(rdrList), false);
		}
		
        return results;
    }

	
} // class
