package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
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
 * This class is responsible for providing client code with access
 * to the members of a Mars Mission Team EDR/RDR file store.
 * 
 * This class encapsulates the file store structure that is present on ODS rdr/edr store directory.
 */
public class MmmV1OdsImageFileFinder extends MmmV1ImageFileFinder {
    
    private final String className_ = "MmmOdsImageFileFinder";
    
    /**
     * System property that, when set to <code>true</code>, will cause an exception
     * to be thrown if the EDR dir tree and corresponding RDR directory used by this 
     * finder can't be located.  This property overrides the default value, which is
     * <code>false</code>.
     */
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";

    /**
     * String that uniquely identifies this finder implementation.
     */
    public static final String TYPE_IDENTIFIER = "MSL_MMM_V1_ODS";

    /**
     * Path prefixes of the EDR/RDR directory structure created by soas.
     */
    protected final String slash = File.separator;
    /**
     * The EDR base is built as <root><slash><sol> plus this prefix. For example, root "/data" and
     * sol "00123" give "/data/00123/soas/edr/".
     */
    protected final String path_prefix_edr = slash + "soas" + slash + "edr" + slash;
    protected final String path_prefix_rdr = slash + "soas" + slash + "rdr" + slash;
    
    /**
     * If true, an exception is thrown when a missing directory path is encountered.
     * If false, a warning message is printed instead.
     */
    protected boolean _missingDirectoryIsError;

    
    /**
     * This object formats the sol string according to requirements for ODS 
     * directories (5-digit notation)
     */
    protected DecimalFormat _odsSolFormatter;

    /**
     * <p>
     * Constructor that accepts the location of the file tree's root as an argument.  Initialization is completed via the
     * super class constructor.
     * </p>
     * @param rootPath location of the EDR/RDR file tree root.
     * @throws FileFinderException 
     */
    public MmmV1OdsImageFileFinder(String rootPath) throws FileFinderException {
        super(rootPath);
        // The default is to warn on a missing directory. It must be set before checkOverrides(),
        // which may replace it from the system property.
        _missingDirectoryIsError = false;
        checkOverrides();       
    }


    /**
     * This method inspects the value of system properties so they can override default settings on a per-run basis.
     */
    protected void checkOverrides() {
        String propval = System.getProperty(PROPERTY_FAIL_ON_ERROR);

        // If the property is set, then it overrides the default.
        if(propval != null && !propval.equals("")) {
            // Boolean.parseBoolean treats any non-empty value other than "true" (in any case) as
            // false, so a value like "yes" turns failing off.
            this._missingDirectoryIsError = Boolean.parseBoolean(propval);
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

    /**
     * <p>
     * This method searches the tree rooted at EDR/RDR location specified in the constructor and returns the subset
     * that match this finder's notion of an EDR.
     * </p>
     * @param sol Sol number for which to get EDR names
     * @param filterVersions if true, only the best versions are kept
     * @return List of zero or more paths, one for each EDR in the tree that matches this finder's notion of 
     *         an EDR.
     */
    public List getEdrsForSol(String sol, boolean filterVersions) throws FileFinderException {
        File cwd = null;
        File tmpFile = null;
        String path = null;

        // Vector gives you synchronized access.  Worth the hit?
        List edrList = new Vector();

        // First, zip through EDR directory, gathering suitable filenames.
        String edrBase = _treeRootStr + slash + sol + path_prefix_edr;
        cwd = new File(edrBase);

        // A missing base only throws when failing is enabled. Otherwise each instrument
        // subdirectory below is skipped as absent, and the result is an empty list.
        if(!cwd.getAbsoluteFile().exists() && this._missingDirectoryIsError) {
            throw new FileFinderException("Path base '" + edrBase + " does not exist.  Cannot proceed.", 
                    -3011);

        }
        String sources[] = this.getInstrumentTypes();
        for(int isubdir = 0; isubdir < sources.length; isubdir++) {

            String subdirPath = edrBase + sources[isubdir] + File.separator;
            tmpFile = new File(subdirPath).getAbsoluteFile();
            if(!tmpFile.exists()) {
                continue;
            }
            String[] edrFileNames = tmpFile.list();
            for(int ifile = 0; ifile<edrFileNames.length; ifile++){
                // Only interested in files that match the regex for image EDRs.
                String fname = edrFileNames[ifile];
                Matcher matcher = _edrPattern.matcher(fname);
                if(matcher.matches()) {
                    String instCat = null;
                    try {
                        // A name that matches the EDR regex but has an unreadable category is
                        // skipped, so it does not fail the whole sol.
                        instCat = extractInstrumentCategory(fname);
                    } catch (IllegalArgumentException e) {
                        continue;
                    }

                    // Skip files without a category or that are not source images.
                    if(instCat == null || !isTypeSource(extractImageType(fname, (short)0))) {
                        continue;
                    }

                    path = subdirPath + fname;
                    // Normalize in order to placate UNIX, Windows, etc.
                    path = path.replaceAll("/++", "/");
                    path = path.replaceAll("\\\\+", "\\\\");
                    edrList.add(path);
                }
            }
        }
        
        // Version filtering runs once over the whole sol, after every instrument directory has
        // been gathered.
        if(filterVersions) {
            edrList = this.getBestRdrs(edrList);
        }
        return edrList;
    }

    /**
     * Returns list of RDRs whose metadata matches that of the supplied edr name, or an empty list if the
     * rdr directories can't be found.
     * 
     * @param edrPath
     * @return
     * @throws FileFinderException
     */
    public List getRdrsForEdr(String edrPath) throws FileFinderException {
        
        // tempList collects the raw matches from both directories. rdrList keeps only those whose
        // thumbnail state equals the EDR's.
        List rdrList    = new Vector();
        List tempList   = new Vector();
        
        String edrCat   = this.extractInstrumentCategory(edrPath);
        this.extractImageType(edrPath, (short) 0);
        boolean edrTN   = this.isThumbnail(edrPath);
        this.isNominal(edrPath);
        
        // A null category is a caller error, not a missing directory, so it throws whatever the
        // fail-on-error setting is.
        if(edrCat == null) {
            throw new IllegalArgumentException("MmmOdsImageFileFinder:;getRdrs(): Could not " +
                    "extract the instrument type from edr path '" + edrPath + "'.");
        }
        
        // Regex to verify if it's actually an RDR
        Pattern rdrPat = createRdrPattern(edrPath);

        // Base directory three levels above the EDR file.  Searched directories are:
        // <base>/edr/<instrument category>/
        // <base>/rdr/<instrument category>/
        File cwd            = new File(edrPath).getParentFile();
        // The walk climbs three levels, from /data/00123/soas/edr/<type>/X to /data/00123/soas. A
        // null at any level ends in the FileFinderException below.
        if(cwd != null) {
            cwd             = cwd.getParentFile();
            if(cwd != null) {
                cwd             = cwd.getParentFile();
            }
        }
        
        if(cwd != null) {
            String edrCwd       = cwd + slash + "edr" + slash + edrCat + slash;
            String rdrCwd       = cwd + slash + "rdr" + slash + edrCat + slash;
            // The EDR directory is searched as well, so source products beside the EDR are
            // returned together with the RDRs.
            String[] tmpDirs = {edrCwd, rdrCwd};
            List<String> tmpRdrList = null;
            for(String tmpDir : tmpDirs) {
                cwd = new File(tmpDir);
                // If either directory is missing, the search ends. With failing off, an empty list
                // is returned even when the other directory held matches.
                if(!cwd.exists()) {
                    if(!_missingDirectoryIsError) {
                        // Just warn and return empty list.
                        System.err.println("Warning: File finder '" + 
                                this.getType() + "' could not find rdr directory: \n" + 
                                cwd.getAbsolutePath());
                        return rdrList;
                    } else {
                        throw new FileFinderException(className_ + "::getRdrs(): " +
                        "Could not find rdr directory:\n" + cwd.getAbsolutePath(), -3011);
                    }
                }
                else if(!cwd.isDirectory()) {
                    if(!_missingDirectoryIsError) {
                        // Just warn and return empty list.
                        System.err.println("Warning: File finder '" + 
                                this.getType() + "' found file but expected directory:\n" + 
                                cwd.getAbsolutePath());
                        return rdrList;
                    } else {
                        throw new FileFinderException(className_ + "::getRdrs(): " +
                        "Expected directory but found a file:\n" + cwd.getAbsolutePath(), -3011);
                    }
                }                
                // A null list and an empty list from grabMatchingRdr both add nothing.
                tmpRdrList = grabMatchingRdr(cwd.getAbsolutePath(), rdrPat);
                if(tmpRdrList != null && !tmpRdrList.isEmpty()) {
                    tempList.addAll(tmpRdrList);
                }
            }
            
            // Remove RDRs with incorrect thumbnail state.
            // Matcher note: PC that includes the diopter is matched by a wildcard expression that 
            // does not allow a diopter, but instrument category matches.  Same is true for
            // stereo RHAZ. However, filtering by instrument transparently dumps these.
            for(String tmpRdr : (List<String>) tempList) {
                // Each path is normalized like the EDR paths, so the EDR can be found and removed
                // at the end.
                tmpRdr = tmpRdr.replaceAll("/++", "/");
                tmpRdr = tmpRdr.replaceAll("\\\\+", "\\\\");
                // Only care about TN state, not other processing or derivation.
                this.extractImageType(tmpRdr, (short) 1);
                boolean rdrTN = this.isThumbnail(tmpRdr);
                
                // A thumbnail EDR only gets thumbnail RDRs, and a full-size EDR only full-size
                // ones.
                if(edrTN != rdrTN) {
                    continue;
                }
                rdrList.add(tmpRdr);
            }

            
        } else {
            throw new FileFinderException(className_ + "::getRdrs(): Missing a parent directory!", -3011);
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
        
        // The EDR itself is removed because queryRdrs puts it back at index 0. This only matches
        // when both strings have the same slash normalization.
        if(rdrList.contains(edrPath)) {
            rdrList.remove(edrPath);
        }
        return rdrList;
    }


    
    /**
     * Returns the path of the source image from which the supplied source was derived or the image
     * itself, if it is a source.  The returned value should be used to group all derived products.
     * 
     * Algorithm:
     * <ol>
     * <li>If edr is already a source product, return it.
     * </li>
     * <li>Otherwise, search the tree for a source product matching the name with the same
     * thumbnail and nominal state.
     * </li>
     * </ol>
     * 
     * @param edrPath
     * @return the source product path, or null if none is found
     */
    @Override
    public String getSourceProductPath(String edrPath) throws FileFinderException {
        List rdrList = null;
        String tmpRdr = null;
        
        String rdrFilename = extractFilename(edrPath);
        
        extractInstrument(edrPath, (short) 1);
        if(isTypeSource(extractImageType(edrPath, (short) 1))) {
            return edrPath;
        }
        
        // Thumbnail and nominal state are read from the bare file name, not the full path.
        boolean edrTN = this.isThumbnail(rdrFilename);
        boolean edrNom = this.isNominal(rdrFilename);
        // Since we have an imagePath str, use regex to check
        Pattern rdrPat = this.createRdrPattern(rdrFilename);
        // The search starts at the tree root, not at the product's own sol directory.
        rdrList = this.grabMatchingRdr(_treeRootStr, rdrPat);
        
        if(rdrList.size() == 0) {
            return null;
        }
       
        boolean found = false;
        Iterator li = rdrList.iterator();
// The first source product whose thumbnail and nominal state both match wins. Non-source entries
// are passed over without further checks.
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
     * stored in the parent before the EDR directories are searched.
     */
    @Override
    public EdrResult queryEdrs(EdrQuery query) throws FileFinderException {

        // make sure the sol is kosher
        int solNo = query.getSol();  // Sol group, not sol numbers

        // An undefined range accepts any sol. Once initSolRange defines 0 to 99999, sols outside
        // it throw -3027 here.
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

        List edrNames = this.getEdrsForSol(String.valueOf(solNoPad), filterRdrVersions);
        // This is the second slash cleanup; getEdrsForSol has already normalized each path.
        edrNames = this.removeRedundantSlashes(edrNames);

        EdrResult result = new EdrResult(query, this, edrNames);
        return result;
    }

    /**
     * <p>
     * This implementation for MMM simply calls getRdrsForEdr() repeatedly for each item in the
     * supplied query.
     * </p>
     * 
     * @param query 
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
            result.addAllRdrs(edr, this.removeRedundantSlashes(rdrs), false);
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
        // outside 0 to 99999 also gives "UNK" instead of a padded number.
        if(sol == Integer.MIN_VALUE) {
            return "N/A";
        } else if(sol == -1) {
            return "UNK";
        } else if(sol < 0 || sol > 99999) {
            return "UNK";
        }
        else {
            // The formatter is built on first use. The pattern "00000" pads to five digits, so 7
            // becomes "00007" and 123 becomes "00123".
            if(_odsSolFormatter == null) {
                _odsSolFormatter = new DecimalFormat("00000");
            }
        }
        return _odsSolFormatter.format(sol);
    }
}
