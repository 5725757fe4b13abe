package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialGetter;

/**
 * Remote counterpart of the local finder. It lists files through an NsytMosaicW10nService, and
 * paths are URLs that always use "/".
 */
public class NsytMosaicSpexW10nImageFileFinder extends NsytMosaicImageFileFinder
{

//-------------------------------------------------------------//
// --------------- Overrides of existing methods --------------//
//-------------------------------------------------------------//

  
  
	/**
	 * This class does not return the underlying source images for a mosaic element.
	 * @return <i>null</i> always 
	 */
	public String getSourceProductPath(String mosaicElementPath) throws FileFinderException
	{ return null; }

	
//-------------------------------------------------------------//
// ----------------- New overrides & methods -----------------//
//-------------------------------------------------------------//

  

    public static final String PROPERTY_FAIL_ON_ERROR = "miv.nsyt.ods.failonerror";
    
    public static final String PROPERTY_AUTHTICATE =  "miv.nsyt.w10n.authenticare";
    
	public static final String TYPE_IDENTIFIER = "NSYT_MOSAIC_SPEX_W10N";
	
	
	protected final String slash = "/";
	
	protected final String path_entry_rdr = "rdr";

    protected final String path_prefix_rdr =
        slash + "mipl" + slash + "rdr" + slash;

    /** Indicates whether failure to find an image parent directory is an error condition or not. */
    protected boolean _missingDirectoryIsError = false;

	private final String className_ = "NsytMosaicSpexW10nImageFileFinder";

	
    /** Indicates whether attempts should be made to authenticate the user or not. */
    protected boolean _authenticateUser = true;

	//--------- Security -----------//
	
    protected NsytMosaicW10nService _queryInterface;
    
    protected ThumbnailSelector _thumbnailSelector;
	
	//------------------- Constructors & intialization ---------------------//	
	
	public NsytMosaicSpexW10nImageFileFinder(String treeRootUrl) throws FileFinderException
	{
		super(treeRootUrl);
        checkOverrides();
		checkAuth();
        _queryInterface = NsytMosaicW10nServiceFactory.getService(_treeRootUrl);
        _thumbnailSelector = new RemoteThumbnailSelector();
	}
	


	//-------------------- Abstract method implementations ----------------------//


	/** @return One of the 'TYPE_IDENTIFIER's contained in this class. */
	public String getType()
	{ return TYPE_IDENTIFIER; }

	
	 /**
     * Tests whether the host and port of the indicated URL can be reached.  The outcome is not 
     * acted upon.
     * 
     * @param testUrl Not to be <b>null</b>.
     */
    protected void testUrl(URL testUrl) throws FileFinderException
    {
    	boolean success = false;
    	URL hostAndPortUrl = UrlUtils.getHostPortUrl(testUrl);
    	
    	if (hostAndPortUrl != null) {
    		if (UrlUtils.testUrl(hostAndPortUrl))
    			success = true;
    	}
    }
    
    
    
    
    /** Applies system property values. */
    protected void checkOverrides()
    {
        String prop;
      
        // Only a non-empty value overrides the default. Boolean.parseBoolean treats any text other
        // than "true" (in any case) as false.
        prop = System.getProperty(this.PROPERTY_FAIL_ON_ERROR);
        if (prop != null && ! prop.equals(""))
        	_missingDirectoryIsError = Boolean.parseBoolean(prop);
    }

  
   
   
    
    /**  
     * Checks that the user can be authenticated for the tree root, if authentication is enabled.
     * @throws FileFinderException Thrown if the user could not be authenticated.
     */
    protected void checkAuth() throws FileFinderException
    {
	    // _authenticateUser is already true when the constructor calls this method. The created
	    // credential is not kept; only a CredentialException matters here.
	    if (_authenticateUser) {
	    	try {
	    		CredentialGetter.create(_treeRootUrl.toString());
	    	}
	    	catch (CredentialException credEx) {
	    		throw new FileFinderException("Could not authenticate user for " + _treeRootUrl.toString(), -3026);
	    	}
	    }
    }
    
    
    /**
     * Validates the sol contained in the query and returns the EDRs for that sol.
     */
    public EdrResult queryEdrs(EdrQuery edrQuery) throws FileFinderException
    {
		String solStr;
		List edr;
		boolean filterForLatestVersions;
		Object param;
		
		int sol = edrQuery.getSol();
        
		// Uses the range from initSolRange, which starts at 0.
		if (_solRange.isRangeDefined() &&  ! _solRange.contains(sol))
			throw new FileFinderException(
				"Invalid sol parameter in request: " + sol, 
				-3027);

		solStr = formatSol(sol);

		//----- Find redundancies? ------------//
		
		filterForLatestVersions = true;		
		// Version filtering defaults to on. A present parameter whose text is not "true" turns it
		// off.
		param = edrQuery.getParameter("filterVersions");
		if (param != null)
			filterForLatestVersions = Boolean.parseBoolean(param.toString());
		
		edr = getEdrsForSol(solStr, filterForLatestVersions);
		
        return new EdrResult(edrQuery, this, edr);
    }	
    
/**
     * See description in super.  The sol of the <code>RdrQuery</code> is not validated.
     */
    public RdrResult queryRdrs(RdrQuery rdrQuery) throws FileFinderException
    {
        List rdrList;
		Iterator iter;
        WriteableRdrResult results;
        String edr;

		//---------------------- Perform query ----------------------------
        
        iter = rdrQuery.getEdrGroup().iterator();  

		results = new RdrResultBase(rdrQuery);

		while (iter.hasNext()) {
			edr = ((Object)iter.next()).toString();
			rdrList = getRdrsForEdr(edr);
			rdrList.add(0, edr);
			results.addAllRdrs(edr, rdrList, false);
		}
        return results;
    }


    
    /**
     * Returns the locations of the source EDRs for the indicated sol.
     * @param solStr Formatted sol.
     * @param filterForLatestVersions If true, only the best versions are returned.
     */
    public List getEdrsForSol(String solStr, boolean filterForLatestVersions) throws FileFinderException
    {
		String fileName;
		List edr;
		URL[] urlStrs;
		FileResource fileResource;
		String instrumentCategory;
		
		List files = null;
		boolean execute = true;
		
		edr = new Vector();

		// Every URL is queried in turn. An IOException on one URL is printed and that URL is
		// skipped, whereas RDR lookup aborts instead.
		urlStrs = _queryInterface.getEdrQueryUrls(_treeRootUrl, solStr);
		
		for (int x = 0; x < urlStrs.length; x++) {
		
			if (execute) {
		
				files = null;
				try { files = _queryInterface.queryFiles(urlStrs[x]); }
				catch (IOException ioE) { ioE.printStackTrace(); }
				
				if (files == null)
					continue;
		
				for (int f = 0; f < files.size(); f++) {
					fileResource = (FileResource)files.get(f);
	                fileName = fileResource.getName();
	
					// Apply filters
					if (! _edrPattern.matcher(fileName).matches()) 
						continue;
					
					// Figure out instrument code
					try { instrumentCategory = extractInstrumentCategory(fileName); }
					catch (IllegalArgumentException iAEx) { instrumentCategory = null; }
					
					// Names whose instrument category cannot be extracted, whether null or
					// IllegalArgumentException, are dropped silently.
					if (instrumentCategory != null) {
						// Ensure it's a source image
						if (! isTypeSource(extractImageType(fileName, (short)0)))
							continue;
						else
						   edr.add(fileResource.getLocation());
					}
				}
			}
		} // for					

		// The EDR list goes through the same latest-version filter as RDRs.
		if (filterForLatestVersions)
			edr = getBestRdrs(edr);
		
		return edr;
    }

	

  //---------------- RDRs -------------------//
    

  public List getRdrsForEdr(String edrPath) throws FileFinderException
	{
    	List rdrs, rdrCandidates;
		Pattern rdrMatchPattern;
		String instrumentCategory;  // eg "ncam"
		String productIdCode;
		String rdrWildcardExpr = null;
		boolean lookForThumbnails, lookForNominalProds;
		URL[] urlStrs;
		URL url = null;
		FileResource fileResource;
		List files;
		String solStr;
	
		
		rdrCandidates = new Vector();
		rdrs = new Vector();
		instrumentCategory = extractInstrumentCategory(edrPath);
		productIdCode = extractImageType(edrPath, (short)0);
		lookForThumbnails = isThumbnail(edrPath);
		lookForNominalProds = isNominal(edrPath);
		
		//---------------- Validate inputs ------------------------------//
		
        if (instrumentCategory == null)
        	throw new IllegalArgumentException("NsytMosaicSpexW10nImageFileFinder:;getRdrs(): " +
        		"Could not extract the instrument type from edr path '" + edrPath + "'.");

        
        rdrMatchPattern = this.createRdrPattern(edrPath);
        rdrWildcardExpr = createRdrWildcardExpression(edrPath, true);
		
        //---------------- Filter by URL stuff ------------------------------//
        
		try { url = new URL(edrPath); }
		catch (MalformedURLException mEx) { url = null; }
		
		// The sol is the first segment after the tree root, with leading slashes skipped. For
		// example, a remainder of "/0123/mipl/rdr/x.VIC" gives "0123". If no "/" follows the sol,
		// substring throws StringIndexOutOfBoundsException.
		if (edrPath.indexOf(_treeRootStr)==-1)
			throw new IllegalArgumentException("NsytMosaicSpexW10nImageFileFinder:;getRdrs(): " +
                    "Could not extract the sol from edr path '" + edrPath + "'.");
        String noRootPath = edrPath.substring(_treeRootStr.length());
        while (noRootPath.startsWith("/"))
            noRootPath = noRootPath.substring(1);
        String temp = noRootPath.substring(0, noRootPath.indexOf("/"));
        solStr = temp;
		
        urlStrs = _queryInterface.getRdrQueryUrls(_treeRootUrl, url, solStr, instrumentCategory, rdrWildcardExpr);
		
		for (int x = 0; x < urlStrs.length; x++) {
		
			files = null;
			// Unlike the EDR lookup, a failed query here aborts the whole call with -3008.
			try { files = _queryInterface.queryFiles(urlStrs[x]); }
			catch (IOException ioE) { throw new FileFinderException("Error occurred while querying  '" + urlStrs[x] + "'.  Cannot proceed.", -3008); }
			
			if (files == null)
				// Nothing matches this URL
				files = new ArrayList();
			
			for (int f = 0; f < files.size(); f++) {
				fileResource = (FileResource)files.get(f);
				String fileName = fileResource.getName();

				if (! rdrMatchPattern.matcher(fileName).matches()) 
					continue;
				
				String instrumentCode = null;
				try { instrumentCode = extractInstrumentCategory(fileName); }
				catch (IllegalArgumentException iAEx) { instrumentCode = null; }
				
				if (instrumentCode != null)
					rdrCandidates.add(fileResource.getLocation());
			} //for
		} // for urls strings
		            
		// Look for matching patterns and remove unwanted thumbnails
		for (String rdrPath : (List<String>) rdrCandidates) {
			extractImageType(rdrPath, (short)1);
		    // Same thumbnail parity rule as the local finder: RDRs must match the EDR's thumbnail
		    // status.
		    if (isThumbnail(rdrPath) == lookForThumbnails)
		        rdrs.add(rdrPath);
		} //for
		
		//----------------- Bring rdrs that might be the source to the head of list ------------------//
		
		String bucketType;
		// Do source shuffle
		int length = rdrs.size();
		// Each source-type RDR is moved to index 0. remove(x) followed by add(0) keeps the size
		// fixed and leaves element x+1 in place, so no entry is skipped. A later source ends up
		// ahead of an earlier one.
		for (int x = 0; x < length; x++) {
			String path = (String)rdrs.get(x);
			bucketType = extractImageType(path, (short)1);
			if (isTypeSource(bucketType)) {
				rdrs.remove(x);
				rdrs.add(0, path);
			}
		}
		
		//----------------- Sort ------------------//
		
		sortImageList(rdrs);

		//----------------------- Filter for latest versions ---------------------------------//
		
		// gather only latest versions
		rdrs = this.getBestRdrs(rdrs);
		
		// One last check
		if (rdrs.contains(edrPath))
			rdrs.remove(edrPath);
		
		return rdrs;
	}
	
	
	/**
	 * @param rdrFullPathName Full path name to where the name of the RDR is located
	 * @param wildcardExpr If true, the quality character of the file name is kept in the quality
	 * character class; false, the full quality character class is used
	 * @return Wildcard expression built from portions of the file name of the indicated RDR, 
	 * separated by wildcards and ending in a wildcard extension.
	 * @throws IllegalArgumentException Thrown if the specified file name is not of the correct format.
	 */
	protected String createRdrWildcardExpression(String rdrFullPathName, boolean wildcardExpr)
	{
		// Reads fixed character positions, so the name needs at least 36 characters. Characters 2,
		// 6, 12-14 and 21-23 become wildcards. For "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.VIC" with
		// wildcardExpr true, the result is "AB[CASGBX]*DEF*HIJKL*PQRSTU*YZ0123456789*.*".
		String rdrExpr = null, fileName = null;
		String instrCode, productIdCode;
		boolean isStereo, switchQuality;
		String qualityDelim, qualityWild;
		String qualityStr = null;
		String temp;
		
		fileName = this.extractFilename(rdrFullPathName);
		
		//--------------- Validate inputs ---------------------//
		
		if (! isProductNameFormatted(fileName))
			throw new IllegalArgumentException("NsytMosaicSpexW10nImageFileFinder::createRdrPattern(): " +
				"File name is not of the correct format.  Cannot continue.");
		
		instrCode = extractInstrumentCategory(fileName);
		isStereo = _instrumentInfo.isCategoryStereo(instrCode);
		switchQuality = instrCode == "mhli";
		qualityDelim = "[LRASGBX]";
		qualityWild = "[?ASGBX]";
		
		if (wildcardExpr == true)
			qualityStr = qualityWild.replace('?', fileName.charAt(2));
		else
			qualityStr = qualityDelim;
		
		productIdCode = fileName.substring(0, 2);
		productIdCode += qualityStr;
		
		temp = fileName.substring(3, 6);
		rdrExpr = productIdCode + "*" + temp + "*";
		
		temp = fileName.substring(7, 12);
		rdrExpr = rdrExpr + temp + "*";
		
		temp = fileName.substring(15, 21);
		rdrExpr = rdrExpr + temp + "*";		
		temp = fileName.substring(24, 36);
		rdrExpr = rdrExpr + temp + "*";	

		rdrExpr = rdrExpr + "." + "*";
		
		return rdrExpr;
	
	}
	
	
  protected void initSolRange()
  {
      // Unlike the local finder, this range starts at sol 0.
      _solRange = new SolRange(0, 9999, 1, true);
  }


    /** 
     * Convenience method that removes the path from a fully qualified path name and returns only the filename. 
     * If the path contains no slash, the passed parameter is returned; otherwise the substring following the 
     * last slash ('/') is returned.  This method should only be called <i>after</i> 
     * a valid product path has been validated.
     * @param productPath Product path to strip the file name for
     * @return Substring of input parameter containing the substring following the last slash ('/').
     * @see isProductNameFormatted
     */
  public String extractFilename (String productPath)
	{
	    String fName = productPath;
	
	    // Only "/" is recognised as a separator. A path ending in "/" yields an empty name.
	    int slash = productPath.lastIndexOf ("/") ;
        if (slash != -1) {
            fName = productPath.substring (slash + 1) ;
            if (fName == null) 
				fName = productPath ;
        }    
	    
		return fName ;
	}

	/**
	 * This method returns false.
	 */
	@Override
	public boolean isLocal() {
		return false;
	}

}  // class
