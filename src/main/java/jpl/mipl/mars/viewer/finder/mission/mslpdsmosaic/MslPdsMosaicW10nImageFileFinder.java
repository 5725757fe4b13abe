package jpl.mipl.mars.viewer.finder.mission.mslpdsmosaic;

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
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.mission.mslmosaic.MslMosaicImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialGetter;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * Directory Tree Path Formats: 
 * EDR: /<root>/<inst_path>/SOL<solnum>/
 * RDR: /<root>/<inst_path>/SOL<solnum>/<rdr files>
 */

public class MslPdsMosaicW10nImageFileFinder extends MslMosaicImageFileFinder {

    private final String className_ = "MslPdsMosaicW10nImageFileFinder";
    //L2FRABOT_000298515771_0249ECI00000000000000002000019EDR
    //L2FRAXFB_000298515771_0249ECI00000000000000002001010EDR    
    //L2FRAXBK_000298515771_0249ECI00000000000000002001010EDR
    //01234567890123456789012345678901234 

    // System property names
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslpdsmosaic.w10n.failonerror"; // True or False
    public static final String PROPERTY_AUTHTICATE = "miv.mslpdsmosaic.w10n.authenticate"; // True or False
    public static final String TYPE_IDENTIFIER = "MSL_PDS_MOSAIC_W10N";
    // Constants

    protected final String slash = "/";
    protected final String path_entry_sol_prefix = "sol";

    // Are missing directories (or other fatal errors) errors?
    protected boolean _missingDirectoryIsError = false;
    protected boolean _authenticateUser = false;

    protected DecimalFormat _mslPdsMosSolFormatter;

    /**
     * This bounds both the sol range in initSolRange and the values formatSol will pad.
     */
    public final static int SOL_MAX = 99999; // MSL sol format is 00000 to 99999 (5 digits)
    public static final String SOL_UNKNOWN = "UNK";

    protected MslPdsMosaicW10nService _queryInterface;
    protected MslPdsMosaicInstrumentPaths _mslPdsInstrPaths;
    protected ThumbnailSelector _thumbnailSelector;

    /**
     * The order matters: super sets _treeRootUrl, then the properties are read and the user is
     * authenticated before any query service is created. A credential failure stops construction
     * with code -3026.
     */
    public MslPdsMosaicW10nImageFileFinder(String treeRootStr) throws FileFinderException {
        super(treeRootStr);

        checkOverrides();
        checkAuth();
        // Test the url
        testUrl(_treeRootUrl);

        _queryInterface = MslPdsMosaicW10nServiceFactory.getService(_treeRootUrl);
        _thumbnailSelector = new RemoteThumbnailSelector();
    }

    /**
     * Test the finder to determine if it is able to get to the service.
     */
    protected void testUrl(URL url) throws FileFinderException {

        boolean b = false; // Assume false
        URL u1 = UrlUtils.getHostPortUrl(url);
        if (u1 != null) {
            b = UrlUtils.testUrl(u1);
        }
    }

    /**
     * Checks for the property for handling missing data.
     */
    protected void checkOverrides() {
        // An absent or empty property keeps the default of false. Any value other than a
        // case-insensitive "true" parses to false.
        String s = System.getProperty(PROPERTY_FAIL_ON_ERROR);
        if (s != null && !s.equals("")) {
            _missingDirectoryIsError = Boolean.parseBoolean(s);
        }
    }

    /**
     * Authenticates the user if necessary
     */
    protected void checkAuth() throws FileFinderException {
        // This follows the same parsing rule as checkOverrides. When enabled, credentials are
        // obtained for the tree root URL, and a CredentialException becomes a FileFinderException
        // with code -3026.
        String s = System.getProperty(PROPERTY_AUTHTICATE);
        if (s != null && !s.equals("")) {
            _authenticateUser = Boolean.parseBoolean(s);
        }
        // Only when user authentication is enabled
        if (_authenticateUser) {
            try {
                CredentialGetter.create(_treeRootUrl.toString());
            } catch (CredentialException e) {
                throw new FileFinderException("Could not authenticate user for "
                        + _treeRootUrl.toString(), -3026);
            }
        }
    }

    @Override
    public String getType() {
        return TYPE_IDENTIFIER;
    }

    @Override
    public String extractFilename(String pathname) {
        String filename;
        filename = pathname;
        // A name without a slash is returned whole, and a path ending in a slash yields "". For
        // example, ".../SOL00249/A.EDR" gives "A.EDR".
        int x = pathname.lastIndexOf(slash);
        if (x != -1) {
            filename = pathname.substring(x + 1);
            if (filename == null) {
                filename = pathname;
            }
        }
        return filename;
    }

    protected String[] getInstrumentPaths() {

        // Instrument paths are built once from the tree root and cached for later calls.
        if (_mslPdsInstrPaths == null) {
            _mslPdsInstrPaths = new MslPdsMosaicInstrumentPaths(_treeRootStr);
        }
        return _mslPdsInstrPaths.getInstrumentPaths();
    }

    /**
     * Returns EDR locations, not names, for source-type images across every instrument's SOL
     * directory. A directory whose query fails is printed and skipped, so an unreachable directory
     * gives fewer results rather than an error.
     */
    public List getEdrsForSol(String solStr, boolean eliminateEarlierVersions) throws FileFinderException {

        boolean badSolFlag = false;
        List badSols = null;

        List solEdrs = new Vector(); // Return this <sol>/<edrs>

        String[] instrPaths = getInstrumentPaths();

        // Get the URL that queries for edrs in the SOL directories of the various instrument subdirs. 
        URL[] edrQueryUrls = _queryInterface.getEdrQueryUrls(_treeRootUrl, solStr, instrPaths);

        for (int ii2 = 0; ii2 < edrQueryUrls.length; ii2++) {

            if (!badSolFlag) {
                List edrFileResources;
                URL u = edrQueryUrls[ii2];

                // Query for the files in the Sol directory
                edrFileResources = null;
                try {
                    edrFileResources = _queryInterface.queryFiles(u);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Filter out the EDRs...
                if (edrFileResources != null) {
                    for (int ii3 = 0; ii3 < edrFileResources.size(); ii3++) {
                        FileResource fileResource = (FileResource) edrFileResources.get(ii3);
                        String fileName = fileResource.getName();

                        if (_edrPattern.matcher(fileName).matches()) { // Has the edr file pattern
                            String instName_str = null;
                            try {
                                // Names that match the EDR pattern but have no recognised
                                // instrument are dropped.
                                instName_str = extractInstrumentCategory(fileName);
                            } catch (IllegalArgumentException iae) {
                                // Not a recognized instrument; skip it
                            }

                            // Keep source-type EDRs only
                            if (instName_str != null) {
                                if (isTypeSource(extractImageType(fileName, (short) 0))) { // Filter out non-source images
                                    String edrLoc = fileResource.getLocation(); // Extract this (instead of filename)
                                    solEdrs.add(edrLoc);
                                }
                            }
                        }
                    }
                }
            }
        }

        // getBestRdrs is also used on EDR locations to drop earlier versions.
        if (eliminateEarlierVersions) {
            solEdrs = getBestRdrs(solEdrs);
        }
        return solEdrs;

    }

    /**
     * Returns the best RDRs associated with an EDR, keeping only those whose thumbnail flag matches the EDR's,
     * with source-type products moved to the front. The EDR itself is not included.
     */
    public List getRdrsForEdr(String edrPath) throws FileFinderException {

        List rdrPathsTmp = new Vector();
        List rdrPaths = new Vector(); // List to hold the rdr path strings

        List fileResources = null;// Used to hold the queried directory listing

        // Unlike the listing loops, an unrecognised instrument here is not caught and reaches the
        // caller.
        String instName_str = extractInstrumentCategory(edrPath);
        extractImageType(edrPath, (short) 0);
        boolean isThumbnail = isThumbnail(edrPath);
        boolean isNominal = isNominal(edrPath);
        String gloabbedRdrNames = null;
        Pattern p = null;
        if (instName_str != null) {
            p = createRdrPattern(edrPath);
            // Create globbed pattern
            gloabbedRdrNames = createRdrWildcardExpression(edrPath, true);
        } else { // Must have a bad file name
            String s = "MslPdsMosaicW10nImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '" + edrPath + "'.";
            throw new IllegalArgumentException(s);
        }

        // Sol and instrument fragment stay null because the RDR query is built from the EDR's own
        // URL.
        String solStr = null; // No sol for now (only necc for constructing dirs to query)
        String instrPathFragment = null;

        // Find the file url at the path
        URL startingDir;
        try {
            startingDir = new URL(edrPath);
        } catch (MalformedURLException e1) {
            startingDir = null;
        }

        // Get the url
        URL[] s = _queryInterface.getRdrQueryUrls(_treeRootUrl, startingDir, solStr, instrPathFragment, //  
                gloabbedRdrNames);

        for (int ii = 0; ii < s.length; ii++) {
            URL u = s[ii];
            // Queries the files in the directory
            try {
                // Unlike getEdrsForSol, a failed listing here aborts the whole lookup with code
                // -3008.
                fileResources = _queryInterface.queryFiles(u);
            } catch (IOException e) {
                throw new FileFinderException("Error occurred while querying  '" + u + "'.  Cannot proceed.", 
                        -3008);
            }

            // Add all the listed files
            if (fileResources == null) {
                // A null listing is treated as an empty directory.
                fileResources = new ArrayList();
            }

            // Keep only files matching the rdr pattern
            for (int ii3 = 0; ii3 < fileResources.size(); ii3++) {
                FileResource fileResource = (FileResource) fileResources.get(ii3);
                String fileName = fileResource.getName();

                if (p.matcher(fileName).matches()) { // Has the rdr file pattern
                    String instName_str2 = null;
                    try {
                        instName_str2 = extractInstrumentCategory(fileName);
                    } catch (IllegalArgumentException iae) {
                        // Not a recognized instrument; skip it
                    }

                    if (instName_str2 != null) {
                        // Agg URIs
                        String fileURI = fileResource.getLocation();
                        rdrPaths.add(fileURI);
                    }
                }
            }
        }

        for (int ii2 = 0; ii2 < rdrPaths.size(); ii2++) {
            String f = (String) rdrPaths.get(ii2);
            extractImageType(f, (short) 1);

            boolean rdrIsThumbnail = isThumbnail(f);
            // Only the thumbnail flag is compared here; nominal and non-nominal RDRs are both
            // kept.
            if (rdrIsThumbnail == isThumbnail) { // Omit thumbnails of the opposite type
                rdrPathsTmp.add(f);
            }
        }

        // Move the source rdrs to the front
        int size = rdrPathsTmp.size();
        for (int ii = 0; ii < size; ii++) {
            String rdr = (String) rdrPathsTmp.get(ii);

            if (isTypeSource(extractImageType(rdr, (short) 1))) {
                rdrPathsTmp.remove(ii);
                rdrPathsTmp.add(0, rdr);
            }
        }

        // sortImageList runs after the source products have been moved forward.
        sortImageList(rdrPathsTmp); // Impl by subclasses (prods of same inst type) 

        // Get rid of earlier versions
        List collapsedProds = getBestRdrs(rdrPathsTmp);

        // Rem the EDR if it's resident
        if (collapsedProds.contains(edrPath)) {
            collapsedProds.remove(edrPath);
        }
        return collapsedProds;
    }

    /**
     * Create a glob expression that describes the rdr files associated w/the passed in edr.
     */
    protected String createRdrGlobExpression(String edrPath) {

        String edrFilename;
        StringBuffer rdrPatBuf = null;
        String rdrGlobString = "";

        edrFilename = extractFilename(edrPath);

        rdrPatBuf = new StringBuffer("");

        rdrPatBuf.append(edrFilename.substring(0, 2)).append("*");
        rdrPatBuf.append(edrFilename.substring(7, 12)).append("*");
        rdrPatBuf.append(edrFilename.substring(15, 18)).append("*");
        rdrPatBuf.append(edrFilename.substring(24, 35)).append("*");

        rdrGlobString = rdrPatBuf.toString();
        return rdrGlobString;
    }

    /**
     * The product name must pass isProductNameFormatted, otherwise IllegalArgumentException is
     * thrown. For "L2FRABOT_000298515771_0249ECI00000000000000002000019EDR", globbing gives
     * "L2FRABOT_00*8515771_024***.*", and without globbing the result is
     * "L2FRABOT_00*8515771_0*4***.*".
     */
    protected String createRdrWildcardExpression(String edrPath, boolean useGlobbing) { 

        String rdrString = "";
        // Get filename only
        String edrFilename = extractFilename(edrPath);
        if (!isProductNameFormatted(edrFilename)) {
            throw new IllegalArgumentException("MslPdsMosaicW10nImageFileFinder::createRdrPattern(): "
                    + "File name is not of the write format.  Cannot continue.");
        }

        String b = "*";
        String deltaToGoTime = "*"; 
        String dirTime = "*"; 
        String ver = "*";
        String ext = "*";

        //01234567890123456789012345678901234
        //L2FRABOT_000298515771_0249ECI00000000000000002000019EDR
        String rndPath = "";
        // Get production id from the filename
        String prodId = edrFilename.substring(0, 11);
        rndPath += prodId;
        if (useGlobbing) {
            deltaToGoTime = edrFilename.substring(14, 25);
            b = "*";
        } else { // Wildcard the character at position 23
            deltaToGoTime = edrFilename.substring(14, 23);
            b = "*";
            deltaToGoTime += b + edrFilename.substring(24, 25);
        }
        // Glob the rest of it up
        rndPath += b + deltaToGoTime + dirTime + ver + "." + ext;
        rdrString = rndPath;
        return rdrString;
    }

    /**
     * Finds the source product whose thumbnail and nominal flags match those of the passed in image.
     * Returns the path itself if it already is a source product, or null if none is found.
     */
    @Override
    public String getSourceProductPath(String imgPath_str) throws FileFinderException {
        List all_rdrs; // All rdrs matching the image
        List rdrPathsTemp;
        Iterator rdrPathsIter; // Iterator for above list 
        boolean rdrFound = false;
        String s1 = null;
        String s2 = null;
        Pattern rPat = null;
        int inst_id, thermal_id;
        String filter = "";

        // Return the path itself if it's already a source product
        String imgFilename = extractFilename(imgPath_str);
        extractInstrument(imgPath_str, (short) 1);

        if (isTypeSource(extractImageType(imgPath_str, (short) 1))) {
            return imgPath_str;
        }

        boolean isThumbnail = isThumbnail(imgFilename);
        boolean isNominal = isNominal(imgFilename);
        String sourcePath_str = null;

        // The pattern comes from the file name alone, and grabMatchingRdr searches from the tree
        // root.
        rPat = createRdrPattern(imgFilename);

        // Have the superclass do the heavy lifting...
        all_rdrs = grabMatchingRdr(_treeRootStr, rPat);

        if (all_rdrs.size() == 0) {
            sourcePath_str = null; // kill it
        } else {
            // Find the first source image type and return it
            rdrPathsIter = all_rdrs.iterator();
            String p;
            // The first source-type RDR whose thumbnail and nominal flags both equal the image's
            // wins, so the order returned by grabMatchingRdr decides ties.
            while (!rdrFound && rdrPathsIter.hasNext()) {
                p = (String) rdrPathsIter.next();

                if (isTypeSource(extractImageType(p, (short) 0))) {
                    boolean neighborIsThumbnail = isThumbnail(p);
                    boolean neighborIsNominal = isNominal(p);

                    // Check for thumbnail/nominal match
                    if (isThumbnail == neighborIsThumbnail && isNominal == neighborIsNominal) {
                        rdrFound = true;
                        sourcePath_str = p;
                    }
                }
            }
        }
        return sourcePath_str;
    }

    /**
     * query for the selected edrs. Currently only supports the SOL parameter.
     */
    @Override
    public EdrResult queryEdrs(EdrQuery query) throws FileFinderException {
        EdrResult result = null;

        // Get the params - only using sol for now
        int solNumber = query.getSol();
        // When the range is defined, sols outside 0 to SOL_MAX are rejected with code -3027.
        if (_solRange.isRangeDefined() && !_solRange.contains(solNumber)) {
            throw new FileFinderException("Invalid sol parameter in request: " + solNumber, 
                    -3027);
        }

        String solStr = formatSol(solNumber);

        // Check the query to filter out edrs that are previous versions
        boolean eliminateEarlierVersions = true;
        // With no parameter, filtering stays on. Any value whose text is not a case-insensitive
        // "true" turns it off.
        Object o = query.getParameter("filterVersions");
        if (o != null) {
            eliminateEarlierVersions = Boolean.parseBoolean(o.toString());
        }

        // Find the edrs w/in the sol
        List resultEdrs = getEdrsForSol(solStr, eliminateEarlierVersions);

        result = new EdrResult(query, this, resultEdrs);
        return result;
    }

    @Override
    public RdrResult queryRdrs(RdrQuery query) throws FileFinderException {
        WriteableRdrResult result = null;

        Iterator iter = query.getEdrGroup().iterator();

        result = new RdrResultBase(query);

        while (iter.hasNext()) {
            String edr = iter.next().toString();

            List rdrs = getRdrsForEdr(edr);

            // Add the edr itself to the list
            rdrs.add(0, edr);

            result.addAllRdrs(edr, rdrs, false);
        }

        return result;
    }

    @Override
    protected void initSolRange() {
        this._solRange = new SolRange(0, SOL_MAX, 1, false);
    }

    /**
     * Integer.MIN_VALUE gives "N/A", and -1 or any value outside 0 to SOL_MAX gives "UNK". Other
     * values are zero-padded to five digits, for example 249 becomes "00249".
     */
    @Override
    public String formatSol(int solNumber) {

        String result = "N/A";

        if (solNumber == Integer.MIN_VALUE) {
            result = "N/A";
        } else if (solNumber == -1) {
            result = SOL_UNKNOWN;
        } else if (solNumber < 0 || solNumber > SOL_MAX) {
            result = SOL_UNKNOWN;
        } else { // Up and running
            if (_mslPdsMosSolFormatter == null) {
                _mslPdsMosSolFormatter = new DecimalFormat("00000"); // Formats sol for EDR/RDR properly for MSL
            }
            result = _mslPdsMosSolFormatter.format(solNumber);
        }

        return result;
    }

    public URL getRootUrl() {
        return _treeRootUrl;
    }

    /**
     * We're remote.
     */
    @Override
    public boolean isLocal() {
        return false;
    }

     /**
     * Returns the location of the thumbnail of the selected product.
     * 
     * @param edr product of interest.
     * @param edrThumbnails the entire list of thumbnail products associated with the currently 
     * selected sol.
     * @return a location of the thumbnail.
     */
    @Override
    public String getEdrThumbnail(String edr, List edrThumbnails) {

        String thumbnail;
        // Local paths go to the superclass selector, and remote ones go to the
        // RemoteThumbnailSelector.
        if (FileResourceUtils.isLocal(edr)) {
            thumbnail = super.getEdrThumbnail(edr, edrThumbnails);
        } else {
            thumbnail = _thumbnailSelector.getEdrThumbnail(this, edr, edrThumbnails);
        }
        return thumbnail;
    }
}
