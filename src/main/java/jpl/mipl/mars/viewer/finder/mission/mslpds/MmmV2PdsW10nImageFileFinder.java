package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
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
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialGetter;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * MmmV2PdsW10nImageFileFinder finds MSL MMM PDS images (OPGS version 2 archive)
 * by listing remote directories through a W10n query service.
 */
public class MmmV2PdsW10nImageFileFinder
extends    MmmV2PdsImageFileFinder
{
    /** This class's name. */
    private final String className_ = "MslMmmV2PdsW10nImageFileFinder";
    
    /** Property that makes missing directories an error. */
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslmmm.ods.failonerror";
    
    /** Identifies this type of file finder to the MSL mission-specific file finder factory. */
    public static final String TYPE_IDENTIFIER = "MSL_MALIN_PDS_W10N";

    /** Path separator character. */
    protected final String slash = "/";
    protected final String path_entry_rdr = "RDR";
    protected final String path_prefix_rdr = "/DATA/RDR/SURFACE";
    
    /** Flag indicating if missing folders are an error. */
    protected boolean _missingDirectoryIsError = false;
    
    /** If set to true, the user must be authenticated for the root URL. */
    protected boolean _authenticateUser = false;

    /** Formatter specifically for ODS. */
    protected DecimalFormat _odsSolFormatter;
    
    /** URL of our root directory. */
    protected URL _treeRootUrl;
    
    /** Interface used to query for files. */
    protected MmmPdsW10nService _queryInterface;

    /** File paths of various instruments we can process. */
    protected MmmV2PdsInstrumentPaths _instrumentPaths;

    /**
     * Creates the file finder.
     * @param root_in  root URL (e.g., http://host/context)
     */
    public MmmV2PdsW10nImageFileFinder(String root_in)
    throws FileFinderException
    {
        // Field initializers of this class run only after this call returns, so the flags below
        // are reset to false whatever the superclass did; _treeRootUrl has no initializer and
        // keeps its value.
        super(root_in);
        
        // Must follow super() so the property value is not overwritten by the field initializer.
        checkOverrides();
        
        // Requires _treeRootUrl to be non-null by this point; checkAuth, testUrl and the service
        // factory all use it.
        checkAuth();
        
        // Test read permissions of the given location.
        testUrl(_treeRootUrl);

        // Instantiate a query interface.
         _queryInterface = MmmW10nServiceFactory.getService(_treeRootUrl);
        
        // Get the instrument directory mappings.
        _instrumentPaths = new MmmV2PdsInstrumentPaths(root_in);
    }
    
    
    /**
     * Tests whether the host and port of the given URL can be reached.
     * The outcome is not acted upon.
     */
    protected void testUrl(URL url)
    throws FileFinderException
    {
        // If can open a connection to the resource, it is accessible.
        boolean canOpenResource = false;
        // Only the host and port are tried, not the full root path.
        URL nodeUrl = UrlUtils.getHostPortUrl(url); // extract host and port URL and test that
         if (nodeUrl != null) {
            canOpenResource = UrlUtils.testUrl(nodeUrl);
        }
    }
    
    
    /**
     * Check for system property overrides.
     */
    protected void checkOverrides() {
        String propValue = System.getProperty(PROPERTY_FAIL_ON_ERROR);
        // An empty value leaves the default in place; any value other than "true", ignoring case,
        // turns the flag off.
        if ( (null != propValue) && (! propValue.equals("")) ) {
            _missingDirectoryIsError = Boolean.parseBoolean(propValue);
        }
    }
    
    
    /**
     * If user authentication is required, make sure credentials can be acquired for the root URL. 
     */
    protected void checkAuth()
    throws FileFinderException
    {
        if (this._authenticateUser) {
            try {
                // The returned getter is discarded; success only means no CredentialException was
                // thrown.
                CredentialGetter.create(_treeRootUrl.toString());
            }
            catch (CredentialException ce) {
                // Converts the credential failure into the finder's error code -3025.
                throw new FileFinderException("Could not authenticate user for " + _treeRootUrl.toString(), -3025);
            }
        }
    }
    
    /**
     * Gets the identifier for this file finder type.
     * @see jpl.mipl.mars.viewer.finder.mission.mer.MerImageFileFinder
     */
    public String getType() { 
        return TYPE_IDENTIFIER;
    }
    

    /**
     * Extract the filename portion of the supplied path.  If not found,
     * just return the given string.
     * @param path A possible filename which may or may not be a path.
     */
    public String extractFilename(String path) {
        String pdsName = path;
        // Example: ".../0155/FOO.IMG" gives "FOO.IMG"; a name with no slash is returned as is.
        int slash_index = path.lastIndexOf("/");
        if (slash_index != -1) {
            pdsName = path.substring(slash_index+1); // advance to character after the slash
            if (pdsName == null) {
                pdsName = path;
            }
        }
        return pdsName;
    }
    
    
    /**
     * Gets list of raw EDRs for the given sol.
     * <p>
     * Specifically, this will return all EDRs for the given sol minus:
     * <ul>
     * <li>All non-RDR-source EDRs
     * <li>All EDR versions but the best, if so requested
     * </ul>
     * Directories that cannot be queried are skipped.
     *  
     * @param sol  sol for which to get list of images
     * @param bestVersionsOnly if true, then remove all but the best EDRs in case of revisions
     * @return list of image paths
     * @throws FileFinderException
     */
    public List getEdrsForSol(String sol, boolean bestVersionsOnly)
    throws FileFinderException
    {
        List imageList = null;
        List nominalList = null;
        List thumbList = new Vector();
        boolean acq = false;
        
        String[] selectedPaths = _instrumentPaths.getSearchPaths(); 
        // One query URL per instrument search path; unparseable ones are already dropped by the
        // service.
        URL[] queryUrls = _queryInterface.getEdrQueryUrls(this._treeRootUrl, sol, selectedPaths);
        
        for (int i1=0; i1<queryUrls.length; i1++) {
            acq = true;
            if (acq) {
                imageList = null;
                URL url = queryUrls[i1];
                try {
                    // A directory that fails to list is logged and skipped, so one missing sol
                    // folder does not fail the whole sol.
                    imageList = _queryInterface.queryFiles(url);
                } catch (IOException possibleNotFound) {
                	imageList = null;
                    possibleNotFound.printStackTrace();
                }
 
                // Skip directories that could not be listed.
                if (null == imageList) {
                    continue;
                }
                // Filter file listing for files matching the EDR pattern.
                for (int i2=0; i2 < imageList.size(); i2++) {
                    FileResource res = (FileResource) imageList.get(i2); // listing gives name and size
                    String name = res.getName(); // even local, just extract filename from the path
                    // Matching is on the bare file name, but the location is what gets returned.
                    if (_edrPattern.matcher(name).matches()) {
                        String type = null;
                        try {
                            // Names whose instrument category cannot be extracted are treated as
                            // non-matching, not as errors.
                            type = this.extractInstrumentCategory(name); // SPECIFIC
                        }
                        catch (IllegalArgumentException iaex) {
                            type = null;
                        }
                        // Only source-type EDRs are kept; derived products are dropped here.
                        if (type != null && isTypeSource(this.extractImageType(name, (short) 0)))
                            thumbList.add(res.getLocation()); // return header location
                    }
                }
            }   
        }
        // If only the best EDR variant is desired, get only the best EDRs.
        if (bestVersionsOnly) {
            // Revisions of the same product collapse to the best one here.
            thumbList = getBestRdrs(thumbList);
        }

        return thumbList;
    }
  
    
    /**
     * Gets a list of raw RDRs corresponding to the given EDR path.
     * <p>
     * Only RDRs of the same size class (thumbnail or full size) as the EDR are kept,
     * source-type RDRs are moved toward the front, and only the best versions are
     * returned.  The EDR passed in is not part of the returned list.
     *  
     * @param edrPath pattern describing EDRs we are looking for
     *        (this text should have already been returned by queryEdrs())
     * @return  a list of fully qualified paths for all matching RDRs, possibly empty
     * @throws FileFinderException
     */
    public List getRdrsForEdr(String edrPath)
    throws FileFinderException 
    {      
        List rdrList = new Vector(); // as we query, we'll add results to this array
        List tempList = new Vector();

        String instrument = extractInstrumentCategory(edrPath); // SPECIFIC
        String edrImageType = extractImageType(edrPath, (short) 0);
        boolean isThumbnail = isThumbnail(edrPath); // SPECIFIC
        boolean isNominal = isNominal(edrPath); // SPECIFIC
        
        if (instrument == null) {
            // Checked before any query so a bad path fails without network access.
            throw new IllegalArgumentException(className_+":;"+"getRdrs(): Could not extract the instrument type from edr path '"+ edrPath +"'.");
        }
        Pattern rdrPattern = createRdrPattern(edrPath);
        String rdrWildcardExpression = createRdrWildcardExpression(edrPath, true);
        String rdrGlobExpression = createRdrGlobExpression(edrPath);
        
        RdrQuery rdrQry = null;  
        URL edrUrl = null;
        try { 
        	// edrPath must parse as a URL: the service derives the RDR directory from this URL.
        	edrUrl = new URL(edrPath);
        }
        catch (MalformedURLException muex) {
        	edrUrl = null;
        }
        
        // Extract the sol from the path.
        String sol = null;
        String solDirPrefix = "/SURFACE/";
        int index = edrPath.indexOf(solDirPrefix);
        if (index != -1) {
            // Example: ".../SURFACE/0155/X.IMG" gives "0155"; a directory level must follow the
            // sol or the substring below fails.
            sol = edrPath.substring(index+solDirPrefix.length()); // advance past the prefix to point into sol
            sol = sol.substring(0, sol.indexOf(slash));
        }
        else {
            throw new IllegalArgumentException(className_+":;"+"getRdrs(): Could not extract the sol from edr path '"+ edrPath +"'.");
        }

        // Get query urls for all directories relevant to the instrument.
        URL[] queryUrlArray = _queryInterface.getRdrQueryUrls(this._treeRootUrl, edrUrl, sol, instrument, rdrWildcardExpression);
        
        for (int j=0; j < queryUrlArray.length; j++) {
            URL url = queryUrlArray[j];
        
            try {
                tempList = _queryInterface.queryFiles(url);
            }
            catch (IOException ex) {
            	// Unlike EDR listing, any RDR listing failure aborts the whole lookup with code
            	// -3008.
            	throw new FileFinderException("Error occurred while querying  '" + 
            			url + "'.  Cannot proceed." , -3008);
            }
            
            // Filter the files by pattern matched against the source EDR.
            for (int i=0; i < tempList.size(); i++) {
                FileResource fly = (FileResource) tempList.get(i);
                String name = fly.getName();
                if (rdrPattern.matcher(name).matches()) {
                    String type = null;
                    try {
                            // Names whose instrument category cannot be extracted are skipped, not
                            // reported.
                            type = this.extractInstrumentCategory(name); // SPECIFIC
                    }
                    catch (IllegalArgumentException iaex) {
                            type = null;
                    }
                    if (type != null) {
                        rdrList.add(fly.getLocation());
                    }
                }
            }
        }
        
        // For OPGS V2 and later, we need to filter to keep only thumbs or full-size images, to coincide with what was queried for.
        List rdrFilteredList = new Vector();
        {
            int len = rdrList.size();
            String aRdr;
            String rdrImageType;
            boolean rdrIsThumbnail;
            for (int i=0; i<len; i++) {
                aRdr = (String) rdrList.get(i);
                rdrImageType = extractImageType(aRdr, (short) 1);
                rdrIsThumbnail = isThumbnail(aRdr); // SPECIFIC
                // A thumbnail EDR yields only thumbnail RDRs, a full-size EDR only full-size ones.
                if (rdrIsThumbnail == isThumbnail) rdrFilteredList.add(aRdr);
            }
        }
        
        // Move source-type RDRs to the front of the list.
        int listSize = rdrFilteredList.size();
        String aRdr;
        String rdrImageType;
        for (int i=0; i<listSize; i++) {
            aRdr = (String) rdrFilteredList.get(i);
            rdrImageType = extractImageType(aRdr, (short) 1);
            // Source-type products are moved to index 0, ahead of derived products.
            if (isTypeSource(rdrImageType)) {
                rdrFilteredList.remove(i);
                rdrFilteredList.add(0, aRdr);
            }
        }
        
        // Sorting happens before version filtering.
        sortImageList(rdrFilteredList);
        List bestRdrs = getBestRdrs(rdrFilteredList);
        
        // Make certain the EDR itself is not listed.
        if (bestRdrs.contains(edrPath)) bestRdrs.remove(edrPath);
        
        return bestRdrs;
    }
    
    /**
     * OPGS version 2 archive: get the glob query expression that should return all files matching the product portion of the file name.
     * @param edrPathIn pattern that is used to query
     * @return edited (filtered) glob expression
     */
    protected String createRdrGlobExpression(String edrPathIn)
    {
        String rdrPatternStr = null;
        
        // The file name must be at least 31 characters or substring throws.
        String edrFileName = extractFilename(edrPathIn);
        StringBuffer sb = new StringBuffer();

        // 0         1         2         3         4         5         6         7         8         9
        // 012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789
        //  m_____d_____?_0581M___0155110836-0172R0L00xxxxxxxxxxxxxxxSxxxxR__01__34_025p_00000
        //                       |???mapped to????*| stereoChar       
        // note missing AK in ATL & ILT, but wildcard should s'okay for special name or irregular length with trailing "AK?" ...
        sb.append(edrFileName.substring(0,22)).append("*").append(edrFileName.substring(30,31)).append("*");
        rdrPatternStr = sb.toString();

        return rdrPatternStr;
    }
    
    
    /**
     * OPGS version 2 archive: get the query expression that could be used to 'wildcard' the ISIS camera string of PDS names
     * and still query the directory or otherwise match those wildcards.
     * @param edrPathIn pattern that is used to query
     * @param exactStereoCamera if false, the sixth character of the ISIS camera string is replaced by a wildcard for stereo instruments
     * @return edited (filtered) expression
     */
    protected String createRdrWildcardExpression(String edrPathIn, boolean exactStereoCamera)
    {
        String rdrPatternStr = null;
        
        String edrFileName = extractFilename(edrPathIn);
        StringBuffer sb = new StringBuffer();
        
        // Rejects names that do not follow the product naming format before any fixed-offset
        // substring is taken.
        if ( ! isProductNameFormatted(edrFileName)) {
            throw new IllegalArgumentException(className_+"::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
        }
        String instrument = extractInstrumentCategory(edrFileName);
        boolean isStereo = _instrumentInfo.isCategoryStereo(instrument);
        String stereo1 = "";
        String stereoN = "*";
        String or1 = "*";
        String orN = "*";
        String cam1 = "*";
        
        // For stereo instruments without exact camera matching, wildcard the sixth character of the ISIS camera string.
        if (!exactStereoCamera && isStereo) {
            stereo1 = edrFileName.substring(0,5);
            stereo1 = stereo1 + cam1; // we care about the 6th character.
        }
        else {
            stereo1 = edrFileName.substring(0,6);
        }
        
        // 0         1         2         3         4         5         6         7         8         9
        // 012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789
        // m_drrv_MR5M0155545863-1530R04000n110e4a15pggeD01
        String appnd1 = edrFileName.substring(6, 24);
        // Character 24 is skipped and replaced by the wildcard or1.
        String appnd2 = edrFileName.substring(25, 26);
        String appnd3p = ".";
        
        // With the sample name and exact matching this yields "m_drrv_MR5M0155545863-15*0*.*".
        sb.append(stereo1).append(appnd1).append(or1).append(appnd2).append(stereoN).append(appnd3p).append(orN);
        rdrPatternStr = sb.toString();
        
        return rdrPatternStr;
    }
    
    /**
     * Gets the source product path for a resource path.  
     * 
     * @param resourcePathIn  fully qualified path to the image
     * @return  resourcePathIn if it is a source product itself, otherwise the
     *          matching source product path, or null if none is found
     * @throws FileFinderException
     */
    public String getSourceProductPath(String resourcePathIn)
    throws FileFinderException {
        List srcImageList = null;
        String thumbPath = null;
        String ret = null;
        
        String resourcePath = extractFilename(resourcePathIn);
               
        extractInstrument(resourcePathIn, (short) 1);
        
        // If the resource is a source type, return the resource itself.
        String imageType = extractImageType(resourcePathIn, (short) 1);
        // A source product is its own source, so no search is needed.
        if (isTypeSource(imageType)) {
            return resourcePathIn;
        }
        
        boolean isThumbnail = isThumbnail(resourcePath);
        
        boolean isNominal = isNominal(resourcePath);
        
        Pattern separatePattern = createRdrPattern(resourcePath);
        
        // Candidates come from the root location, matched by the pattern built from the resource
        // name.
        List sourcePathList = grabMatchingRdr(_treeRootStr, separatePattern);
        
        if (sourcePathList.size() == 0) {
            ret = null;
        }
        else {
            boolean done = false;
            Iterator it = sourcePathList.iterator();
            boolean isImage = false;
            String srcImage = null;
            while (!done && it.hasNext()) {
                srcImage = (String) it.next();
                imageType = extractImageType(srcImage, (short) 0);
                isImage = isTypeSource(imageType);
                if (isImage) {
                    boolean thisThumb = isThumbnail(srcImage);
                    boolean thisNominal = isNominal(srcImage);
    
                    // The first candidate that is source type and matches both the thumbnail and
                    // nominal class wins; iteration order decides ties.
                    if (isThumbnail == thisThumb && isNominal == thisNominal) {
                        done = true;
                        ret = srcImage;
                    }
                }
            }
        }
        return ret;
    }
   

    /**
     * Retrieves the EDRs that match the given query.
     * 
     * @param query
     *            criteria for the EDRs
     * @return result containing a list of EDRs
     * @throws FileFinderException
     * @see jpl.mipl.mars.viewer.finder.mission.mer.MerImageFileFinder
     */
    public EdrResult queryEdrs(EdrQuery query)
    throws FileFinderException
    {
        // Get the sol for this query.
        int intSol = query.getSol();
        
        // Test for a valid sol.
        if (_solRange.isRangeDefined() && ! _solRange.contains(intSol)) 
            throw new FileFinderException("Invalid sol parameter in request: " + intSol, -3027);
        
        // This finder assumes sol string has 4 digits, zero-filled.
        String sol = formatSol(intSol);
        
        // Version filtering is on unless the query supplies "filterVersions"; any value but
        // "true", ignoring case, turns it off.
        boolean bestVersionsOnly = true;
        Object obj = query.getParameter("filterVersions"); // NOT SPECIFIC (re: EdrQuery/PdsEdrQuery)
        if (obj != null) {
            bestVersionsOnly = Boolean.parseBoolean(obj.toString());
        }
        
        List imagePaths = this.getEdrsForSol(sol, bestVersionsOnly);
        
        EdrResult result = new EdrResult(query, this, imagePaths);
        
        return result;
    }

    /**
     * Retrieves the RDRs that match the given query.  For each EDR, the
     * EDR itself is placed first, followed by its RDRs.
     * 
     * @param query criteria for the RDRs
     * @return result containing a list of RDRs
     * @throws FileFinderException
     * @see jpl.mipl.mars.viewer.finder.mission.mer.MerImageFileFinder
     */
    public RdrResult queryRdrs(RdrQuery query)
        throws FileFinderException {
        //Iterate thru the edrs
        Iterator it = query.getEdrGroup().iterator();
        WriteableRdrResult rdrResult = new RdrResultBase(query);
        
        while (it.hasNext()) {
            String edrPath = it.next().toString();
            
            List rdrList = getRdrsForEdr(edrPath);
            // getRdrsForEdr drops the EDR from its result, so prepending here puts it at index 0
            // exactly once.
            rdrList.add(0, edrPath);
            rdrResult.addAllRdrs(edrPath, rdrList, false);
        }
        return rdrResult;
    }
   
    /**
     * Specifies the root URL of the pds website.
     * 
     * @param root
     *            directory that contains all sol directories
     * @throws FileFinderException
     * @see jpl.mipl.mars.viewer.finder.mission.mer.MerImageFileFinder
     */
    public void setRoot(String root) throws FileFinderException {
        // Make sure the URL string has the trailing slash for root dir.
        if (! root.endsWith(slash)) root += slash;
        
        // Test the supplied URL.
        URL rootUrl = null;
        try {
            rootUrl = new URL(root);
        } catch (MalformedURLException muex) {
            // On a malformed URL neither root field is changed.
            throw new FileFinderException("Root location '" + root + "' is not a valid URL.", -3024);
        }
        
        // Both root fields are set together, only after the URL has parsed.
        super._treeRootStr = root;
        this._treeRootUrl = rootUrl;
    }
    
    
    public URL getRootUrl()
    {
        return _treeRootUrl;
    }

    
    /**
     * For this object the file system is not local, so false.
     * @return false
     */
    public boolean isLocal()
    {
        return false;
    }

    
    /**
     * Returns the thumbnail path for the supplied EDR path using
     * the list of thumbnails acquired previously.
     * <p>
     * If the supplied path is local, delegate call to super.
     * 
     * @param edrPath path of the selected EDR
     * @param thumbPaths list of thumbnail paths to search for matching thumbnail
     * @return the thumbnail path or null if no match
     */
    public String getEdrThumbnail(String edrPath, List thumbPaths) {
        if (FileResourceUtils.isLocal(edrPath)) {
            return super.getEdrThumbnail(edrPath, thumbPaths);
        }
        else {
            List smallPaths = new ArrayList();
            
            // For each thumbnail path, save only the small ones to a list.
            String thumbPath;
            for (Iterator it = thumbPaths.iterator(); it.hasNext(); ) {
                thumbPath = it.next().toString();
                // Size type 1 is the only size considered when matching thumbnails.
                if (extractSizeType(thumbPath) == 1) {
                    smallPaths.add(thumbPath);
                }
            }
            
            // Extract the group ID and overlay letter for the normal part of the EDR name.
            String groupId = getGroupId(edrPath);
            String overlayId = getOverlayId(edrPath);
                    
            // If group ID and overlay is available, find the first match.
            String bestMatchPath = null;
            // With no group ID or overlay ID for the EDR, no thumbnail is returned.
            if (groupId != null && overlayId != null) {
    
                // For each thumbnail path, see if the group ID matches the EDR's.
                for (Iterator it = smallPaths.iterator(); it.hasNext() && bestMatchPath == null; ) {
                    thumbPath = it.next().toString();
                    String thumbGroupId = getGroupId(thumbPath);
                    String thumbOverlayId = getOverlayId(thumbPath);
                    
                    // If the group matches, this is our best match.
                    if (groupId.equals(thumbGroupId)) {
                        bestMatchPath = thumbPath;
                    }
                }
            }
            return bestMatchPath;
        }
    }
    
    
    /**
     * Gets the 4 digit string representation for the supplied integer.
     * <pre>
     *    N/A = Integer.MIN_VALUE
     *    UNK = -1
     *    UNK = anything negative or > SOL_MAX
     * </pre>
     * @param intSol integer from the input query
     * @return formatted string
     */
    public String formatSol(int intSol) {
        String returnValue = null;
        
        // Checked before the general negative test so Integer.MIN_VALUE reports "N/A" rather than
        // "UNK".
        if (intSol == Integer.MIN_VALUE) {
            returnValue = "N/A";
        }
        else if (intSol == -1) {
            returnValue = "UNK";
        }
        else if (intSol < 0 || intSol > SOL_MAX){
            returnValue = "UNK";
        }
        else {
            if (_odsSolFormatter == null) {
                // Created on first use and then reused for every call.
                _odsSolFormatter = new DecimalFormat("0000");
            }
            // Pads to at least four digits: 7 gives "0007", 155 gives "0155".
            returnValue = _odsSolFormatter.format(intSol);
        }
        return returnValue;
    }

     
}
