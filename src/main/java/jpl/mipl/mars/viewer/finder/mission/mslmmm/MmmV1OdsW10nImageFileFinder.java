package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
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
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * This class is responsible for providing client code with access
 * to the members of a Mars Mission Team EDR/RDR file store.
 * 
 * This class encapsulates the file store structure that is present on ODS rdr/edr store directory.
 */
public class MmmV1OdsW10nImageFileFinder extends MmmV1ImageFileFinder {
    
    private final String className_ = "MmmOdsW10nImageFileFinder";
    
    /**
     * System property that, when set to <code>true</code>, will cause an exception
     * to be thrown if the EDR dir tree and corresponding RDR directory used by this 
     * finder can't be located.  This property overrides the default value, which is
     * <code>false</code>.
     */
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslmmm.ods.failonerror";

    /**
     * String that uniquely identifies this finder implementation.
     */
    public static final String TYPE_IDENTIFIER = "MSL_MMM_V1_ODS_W10N";

    /**
     * Path entries and prefixes of the EDR/RDR directory structure created by soas.
     */
    protected final String slash = "/";
    protected final String path_entry_edr = "edr";
    protected final String path_entry_rdr = "rdr";
    protected final String path_prefix_edr = slash + "soas" + slash + "edr" + slash;
    protected final String path_prefix_rdr = slash + "soas" + slash + "rdr" + slash;
    
    /**
     * If true, an exception is thrown when a missing directory path is encountered.
     */
    protected boolean _missingDirectoryIsError;
    /**
     * This defaults to true, so the constructor demands credentials through checkAuth().
     */
    protected boolean _authenticateUser = true;

    
    /**
     * This object formats the sol string according to requirements for ODS 
     * directories (5-digit notation)
     */
    protected DecimalFormat _odsSolFormatter;
    protected URL _treeRootUrl;
    protected MmmW10nService _queryInterface;
    protected ThumbnailSelector _thumbnailSelector;

    /**
     * <p>
     * Constructor that accepts the location of the file tree's root as an argument.  Initialization is completed via the
     * super class constructor.
     * </p>
     * @param rootPath URL of the EDR/RDR file tree root.
     * @throws FileFinderException 
     */
    public MmmV1OdsW10nImageFileFinder(String rootPath) throws FileFinderException {
        // _treeRootUrl is set only in setRoot, and every step below uses it, so it must be set by
        // the time super returns.
        super(rootPath);
        _missingDirectoryIsError = false;
        checkOverrides();       
        // Authentication runs before the service lookup, so a credential failure surfaces at
        // construction as -3025.
        this.checkAuth();
        
        // Check to see if the URL is good
        this.testUrl(_treeRootUrl);
        // The service is chosen from the root URL, so it has to come after the root and
        // credentials are in place.
        _queryInterface = MmmW10nServiceFactory.getService(_treeRootUrl);
        _thumbnailSelector = new RemoteThumbnailSelector();
    }

    protected void testUrl(URL url) throws FileFinderException {
        boolean goodConnection = false;
        
        URL testUrl = UrlUtils.getHostPortUrl(url);
        
        
        if(testUrl != null && UrlUtils.testUrl(testUrl)) {
            
            goodConnection = true;
        }


    }

    /**
     * This method inspects the value of system properties so they can override default settings on a per-run basis.
     */
    protected void checkOverrides() {
        String propval = System.getProperty(PROPERTY_FAIL_ON_ERROR);

        // If the property is set, then it overrides the default.
        if(propval != null && !propval.equals("")) {
            // Boolean.parseBoolean treats any non-empty value other than "true" as false.
            this._missingDirectoryIsError = Boolean.parseBoolean(propval);
    }
    }
    
    protected void checkAuth() throws FileFinderException {
        if(_authenticateUser) {
            try {
                // Just want to instantiate the class.
                CredentialGetter.create(_treeRootUrl.toString());
            } catch (CredentialException e) {
                
                throw new FileFinderException("Could not authenticate user for " + _treeRootUrl.toString(),
                        -3025);
            }
        }
    }

    /**
     * This method must return a string that uniquely identifies this finder implementation
     * in the finder registry.
     */
    @Override
    public String getType() {
        return TYPE_IDENTIFIER;
    }
    
    
    @Override
    public String extractFilename(String uid) {
        String filename = uid;
        int slash = uid.lastIndexOf("/");
        if(slash != -1) {
            // Zero index should make this safe
            filename = uid.substring(slash+1);
            filename = filename == null ? uid : filename;
        }
        return filename;
    }

    /**
     * <p>
     * This method queries the service rooted at the EDR/RDR location specified in the constructor and returns the
     * subset that match this finder's notion of an EDR.
     * </p>
     * @param sol Sol number for which to get EDR names
     * @param filterVersions if true, only the best versions are kept
     * @return List of zero or more locations, one for each EDR that matches this finder's notion of 
     *         an EDR.
     */
    public List getEdrsForSol(String sol, boolean filterVersions) throws FileFinderException {

        URL edrUrl = null;
        List edrFiles = null;

        // Vector gives you synchronized access.  Worth the hit?
        List edrList = new Vector();

        // Get list of instrument subdirs:
        String sources[] = this.getInstrumentTypes();
        // The service builds one query URL per instrument type for the sol.
        URL edrUrls[] = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol, sources);
        
        for(int isubdir = 0; isubdir < edrUrls.length; isubdir++) {
            edrUrl = edrUrls[isubdir];

            // A failed subdirectory query is logged and skipped, so one bad instrument does not
            // lose the rest of the sol.
            try {
                edrFiles = _queryInterface.queryFiles(edrUrl);
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
            
            // A null listing counts as no files.
            if(edrFiles == null) {
                continue;
            }
            
            for(int ifile = 0; ifile < edrFiles.size(); ifile++){
                FileResource fres = (FileResource)edrFiles.get(ifile);
                String fname = fres.getName();
                
                // Only interested in files that match the regex for image EDRs.
                Matcher matcher = _edrPattern.matcher(fname);
                if(matcher.matches()) {
                    String instCat = null;
                    try {
                        instCat = extractInstrumentCategory(fname);
                    } catch (IllegalArgumentException e) {
                        continue;
                    }

                    // Skip files without a category or that are not source images.
                    if(instCat == null || !isTypeSource(extractImageType(fname, (short) 0))) {
                        continue;
                    }

                    // The resource location is stored, not the bare name, so later lookups get a
                    // full location.
                    edrList.add(fres.getLocation());
                }
            } // for ifile
        } // for isubdir 
        
        if(filterVersions) {
            edrList = this.getBestRdrs(edrList);
        }
        return edrList;
    }

    /**
     * Returns list of RDRs whose metadata matches that of the supplied edr name.
     * 
     * @param edrPath
     * @return
     * @throws FileFinderException
     */
    public List getRdrsForEdr(String edrPath) throws FileFinderException {
        
        List rdrList    = new Vector();
        List tempList   = new Vector();
        List rdrFiles   = null;
        
        String edrCat   = this.extractInstrumentCategory(edrPath);
        this.extractImageType(edrPath, (short) 0);
        boolean edrTN   = this.isThumbnail(edrPath);
        this.isNominal(edrPath);
        
        if(edrCat == null) {
            throw new IllegalArgumentException("MmmOdsW10nImageFileFinder:;getRdrs(): Could not " +
                    "extract the instrument type from edr path '" + edrPath + "'.");
        }
        
        
        // Regex to verify if it's actually an RDR
        Pattern rdrPat = createRdrPattern(edrPath);

        // This is the service-side filter; rdrPat below still checks each name it returns.
        String rdrWc            = createRdrWildcardExpression(edrPath, true);
        createRdrGlobExpression(edrPath);
        URL cwd                 = null;
        try {
             // A path that is not a URL leaves cwd null, and it is passed to the service that way.
             cwd                   = new URL(edrPath);
        } catch (MalformedURLException mue) {
            // Not a URL; leave it null.
            cwd = null;
        }
        
        // The sol follows the "/sol/" token of the edr path.
        String solToken         = "/sol/";
        // For ".../sol/00123/soas/edr/X" this gives solNo "00123". The sol must be followed by
        // another '/'.
        int solTokenIndex       = edrPath.indexOf(solToken);
        if(solTokenIndex == -1) {
            throw new IllegalArgumentException(className_ + ":;getRdrs(): Could not " +
                    "extract the sol from edr path '" + edrPath + "'.");
        }
        String tmpPath          = edrPath.substring(solTokenIndex + solToken.length());
        int solEndIndex         = tmpPath.indexOf(slash);
        String solNo            = tmpPath.substring(0, solEndIndex);
        URL[] w10nRdrUrls = null;
        
        w10nRdrUrls = _queryInterface.getRdrQueryUrls(_treeRootUrl, cwd, solNo, edrCat, rdrWc);
        
        for(int iurl = 0; iurl<w10nRdrUrls.length; iurl++) {
            URL rdrQueryUrl = w10nRdrUrls[iurl];
                rdrFiles = null;
                // Unlike EDR listing, a failed RDR query aborts the whole lookup with -3008.
                try {
                    rdrFiles = _queryInterface.queryFiles(rdrQueryUrl);
                } catch(IOException ioe) {
                    throw new FileFinderException("Error occurred while querying  '" + rdrQueryUrl + "'.  Cannot proceed.", 
                            -3008);
                }
                for(int tmpRdrIndex = 0; tmpRdrIndex < rdrFiles.size(); tmpRdrIndex++) {
                    FileResource fres = (FileResource)rdrFiles.get(tmpRdrIndex);
                    String tmpRdr = fres.getName();
                    
                    // A result is kept only if its name matches the pattern built from the EDR and
                    // its category can be read. Its location is stored, not its name.
                    Matcher rdrMat = rdrPat.matcher(tmpRdr);
                    if(rdrMat.matches()) {
                        String category = null;
                        try {
                            category = extractInstrumentCategory(tmpRdr);
                        } catch (IllegalArgumentException e) {
                            category = null;
                        } // try-catch
                        
                        if(category != null) {
                            tempList.add(fres.getLocation());
                        } // if 
                    } // if matches
                } // for tmpRdrIndex
        }
        
        // Remove RDRs with incorrect thumbnail state.
        // Matcher note: PC that includes the diopter is matched by a wildcard expression that 
        // does not allow a diopter, but instrument category matches.  Same is true for
        // stereo RHAZ. However, filtering by instrument transparently dumps these.
        for(String tmpRdr : (List<String>) tempList) {

            this.extractImageType(tmpRdr, (short) 1);
            boolean rdrTN = this.isThumbnail(tmpRdr);
            
            if(edrTN != rdrTN) {
                continue;
            }
            // A thumbnail EDR only gets thumbnail RDRs, and a full-size EDR only full-size ones.
            rdrList.add(tmpRdr);
        }

        
        // Move the source products (EDRs, etc.) to front of list so metadata is compute correctly.
        int rdrListSize = rdrList.size();
        for(int i=0; i<rdrListSize; i++) {
            String tmpRdr = (String)rdrList.get(i);
            if(this.isTypeSource(extractImageType(tmpRdr, (short) 1))) {
                rdrList.remove(i);
                rdrList.add(0, tmpRdr);
                
            }
        }
        
        sortImageList(rdrList);



        // Version filtering is always applied here, whatever the query's filterVersions parameter
        // says.
        List<String> filteredList = this.getBestRdrs(rdrList);
      // The EDR is dropped because queryRdrs re-adds it at index 0. This only matches when edrPath
      // equals a stored location exactly.
      if(filteredList.contains(edrPath)) {
            filteredList.remove(edrPath);
        }
        return filteredList;
    }

    protected String createRdrGlobExpression(String edrPath) {
        String edrName  = extractFilename(edrPath);
        // The name must have at least 24 characters or substring throws.
        // "ABCDEFGHIJKLMNOPQRSTUVWXYZ.IMG" gives "ABCDEFGHIJKLMNOPQ*X*".
        return edrName.substring(0, 17) + "*" +
        edrName.substring(23, 24) + "*";
    }
    
    protected String createRdrWildcardExpression(String edrPath, boolean includeFlip) {
        String edrName          = extractFilename(edrPath);
        // This check runs before any substring, so a badly formed name fails with
        // IllegalArgumentException and not an index error.
        if(isProductNameFormatted(edrName) == false) {
            throw new IllegalArgumentException(className_ + "::createRdrPattern(): File name is not of the " +
                    "correct format.  Cannot continue.");
        } 
        
        String instCat          = extractInstrumentCategory(edrName);
        boolean stereo          = _instrumentInfo.isCategoryStereo(instCat);
        
        String preFix       = "*";
        String afterSolWc   = "*";
        String postFix      = "*";
        String afterInstWc  = "*";
        String tmpPrefix    = null;
        // Only a stereo category with includeFlip false gets a wildcard in place of the sixth
        // character.
        if(includeFlip || !stereo) {
            // Flip included or not stereo: keep the full prefix.
            tmpPrefix = edrName.substring(0,6);
        } else {
            // Stereo without flip: wildcard in place of the flip character.
            tmpPrefix = edrName.substring(0,5);
            tmpPrefix += postFix;
        }
        // sol
        tmpPrefix += edrName.substring(6, 17);
        // "ABCDEFGHIJKLMNOPQRSTU.IMG" gives "ABCDEFGHIJKLMNOPQ*S*.*". Character 17 is always
        // wildcarded, and character 18 is kept.
        preFix = tmpPrefix;
        String postEid = edrName.substring(18, 19);
        postFix = postEid;
        
        String periodexp    = ".";
        String tmp          = preFix + afterSolWc + postFix 
                                + afterInstWc + periodexp + afterInstWc;
                
        return tmp;
    }

    /**
     * Returns the path of the source image from which the supplied source was derived or the image
     * itself, if it is a source.  The returned value should be used to group all derived products.
     * 
     * @param uid
     * @return the source product path, or null if none is found
     */
    @Override
    public String getSourceProductPath(String uid) throws FileFinderException {
        List rdrList = null;
        String tmpRdr = null;
        
        String fileName = extractFilename(uid);
        
        extractInstrument(uid, (short) 1);
        if(isTypeSource(extractImageType(uid, (short) 1))) {
            return uid;
        }
        
        // Thumbnail and nominal state are read from the bare file name, not the full location.
        boolean edrTN = this.isThumbnail(fileName);
        boolean edrNom = this.isNominal(fileName);
        // Since we have an imagePath str, use regex to check
        Pattern rdrPat = this.createRdrPattern(fileName);
        rdrList = this.grabMatchingRdr(_treeRootStr, rdrPat);
        
        if(rdrList.size() == 0) {
            return null;
        }
       
        boolean found = false;
        Iterator li = rdrList.iterator();
// The first source product whose thumbnail and nominal state both match wins. Non-source entries
// are passed over.
tmprdr:        while(!found && li.hasNext()) {
           tmpRdr = (String)li.next();
           String rdrType = extractImageType(tmpRdr, (short) 0);
           boolean rdrTN = this.isThumbnail(tmpRdr);
           boolean rdrNom = this.isNominal(tmpRdr);
           
           // Only care about TN state or source, not other processing or derivation.
           if(this.isTypeSource(rdrType)) {
               if(edrTN != rdrTN || edrNom != rdrNom) {
                   // One is a nominal and the other a thumbnail, neither what we're looking for.
                   continue tmprdr;

               }
               found = true;
           }
        }
        // tmpRdr holds the last entry visited, so it is only returned when found is set.
        return (found ? tmpRdr : null);
    }


    
    /**
     * Gathers the EDRs for the sol of the supplied query.  The sol is checked against the sol range
     * stored in the parent before the service is queried.
     */
    @Override
    public EdrResult queryEdrs(EdrQuery query) throws FileFinderException {

        // make sure the sol is kosher
        int solNo = query.getSol();  // Sol group, not sol numbers

        // An undefined range accepts any sol. Once initSolRange defines 0 to 99999, sols outside
        // it throw -3027.
        if(!_solRange.isRangeDefined() || _solRange.contains(solNo)) {
            // Sol is valid.
        }
        else {
            // Got an illegal sol parameter
            throw new FileFinderException("Invalid sol parameter in request: " + solNo, -3027);
        }

        // ODS directories use the zero-padded five-digit sol.
        String solNoPad = formatSol(solNo);
        
        // Default is to filter out all rdrs except those matching best RDR.
        boolean filterRdrVersions = true;

        Object tmpParam = query.getParameter("filterVersions");
        if (tmpParam != null) {
            // Any value whose toString() is not "true" turns filtering off.
            filterRdrVersions = Boolean.parseBoolean(tmpParam.toString());
        }

        // Service locations are passed on as returned, without removeRedundantSlashes.
        List edrNames = this.getEdrsForSol(String.valueOf(solNoPad), filterRdrVersions);

        EdrResult result = new EdrResult(query, this, edrNames);
        return result;
    }

    /**
     * <p>
     * This implementation for MMM simply calls getRdrsForEdr() repeatedly for each item in the
     * supplied query.
     * </p>
     * 
     * @param query <code>RdrQuery</code> object containing query parameters.
     * 
     */
    @Override
    public RdrResult queryRdrs(RdrQuery query) throws FileFinderException {
        Iterator iter = query.getEdrGroup().iterator();
        WriteableRdrResult result = new RdrResultBase(query);

        String edr = null;

        while(iter.hasNext()) {
            edr = iter.next().toString();
                // getRdrsForEdr leaves out the EDR itself, so it is put back at the head of each
                // group.
                List rdrs = getRdrsForEdr(edr);
                // Add the edr, too.
                rdrs.add(0, edr);
                result.addAllRdrs(edr, rdrs, false);
        }
        return result;
    }

    @Override
    protected void initSolRange() {
        // The upper bound 99999 is the largest sol that fits the five-digit directory name.
        _solRange = new SolRange(0, 99999, 1, true);
    }
    
    /**
     * This implementation formats the sol parameter as a zero-padded five-digit number of the form "00000"
     * 
     */
    @Override
    public String formatSol(int sol) {
        // Integer.MIN_VALUE and -1 are markers handled before the range check. Any other sol
        // outside 0 to 99999 also gives "UNK".
        if(sol == Integer.MIN_VALUE) {
            return "N/A";
        } else if(sol == -1) {
            return "UNK";
        } else if(sol < 0 || sol > 99999) {
            return "UNK";
        }
        else {
            // The formatter is built on first use. The pattern "00000" pads to five digits, so 42
            // becomes "00042".
            if(_odsSolFormatter == null) {
                _odsSolFormatter = new DecimalFormat("00000");
            }
        }
        return _odsSolFormatter.format(sol);
    }
    
    @Override
    public void setRoot(String str) throws FileFinderException {
        // Convert str to URL 
        if(!str.endsWith("/")) {
            str += "/";
        }
        
        URL root = null;
        try {
            root = new URL(str);
        } catch (MalformedURLException e) {
            throw new FileFinderException("Root location '" + str + "' is not a valid URL.",
                    -3024);
        }
        
        // Both fields change only after the URL parses, so a bad value throws -3024 and keeps the
        // previous root.
        _treeRootStr = str;
        _treeRootUrl = root;
    }
    
    public URL getRootUrl() {
        return _treeRootUrl;
    }

    @Override
    public boolean isLocal() {
        // Locations are URLs, so this finder always reports itself as remote.
        return false;
    }

    @Override
    public String getEdrThumbnail(String uid, List rdrs) {
        // Local uids fall back to the parent's selection, and all others go through the remote
        // selector.
        if(FileResourceUtils.isLocal(uid)) {
            return super.getEdrThumbnail(uid, rdrs);
        } else {
            return _thumbnailSelector.getEdrThumbnail(this, uid, rdrs);
        }
    }
}
