package jpl.mipl.mars.viewer.finder.mission.merpds;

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

/**
 * MerPdsLocalImageFileFinder queries for EDRs and RDRs for the local MER pds data set.
 * <p>
 */

public class MerPdsLocalImageFileFinder extends MerPdsImageFileFinder {

    private final String className_ = "MerPdsLocalImageFileFinder";
    //MER
    public static final String TYPE_IDENTIFIER = "MER_PDS_LOCAL";
    protected MerPdsInstrumentPaths _instrPaths;
    protected final String slash = File.separator;
    protected final String SOL_PREFIX = "sol";
    protected final String path_str_data = "data"+slash;
    protected final String path_str_edr = "edr"+slash;
    protected final String path_str_rdr = "rdr"+slash;
    protected final String path_prefix = path_str_data+SOL_PREFIX;

    /**
     * When false, a missing sol, edr or rdr directory is skipped. When true, it raises
     * FileFinderException -3011. Nothing in this class sets it.
     */
    protected boolean _missingDirectoryIsError = false;
    protected DecimalFormat _merPdsSolFormatter;

    public MerPdsLocalImageFileFinder (String treeRoot) throws FileFinderException {
        super(treeRoot);
        _instrPaths = new MerPdsInstrumentPaths(treeRoot);
    } //constructor

    public String getType() {
        return TYPE_IDENTIFIER;
    }

    /**
     * Uses the defined instrument root contexts and for each, searches
     * its EDR context for the list of EDR names.
     * @param sol - the formatted sol requested
     * @param filterVersions - whether to keep only the best version of each product
     */
    @SuppressWarnings("unchecked")
    public List getEdrsForSol (String sol, boolean filterVersions) throws FileFinderException {
        List images = null;
        List<String> imageFiles = new Vector<String>();
        String []instrumentRoots = _instrPaths.getInstrumentPaths();
        for (int i = 0; i < instrumentRoots.length; i++) {
            // For sol 0060 and instrument root mer2do_0xxx, this gives the tree root followed by
            // mer2do_0xxx/data/sol0060/edr/.
            String edrBaseDir = _treeRootStr + instrumentRoots[i] +
                                                slash + path_prefix + sol +
                                                slash + path_str_edr;
            File initialDir = new File(edrBaseDir);
            if (!initialDir.isDirectory()) {
                if (_missingDirectoryIsError) {
                    throw new FileFinderException("EDR base '"+edrBaseDir+" does not exist.  Cannot "+
                                                  "proceed.",
                                                  -3011);
                }
                continue;
            }
            String filesRegex = EDR_REGEX;
            List<String> edrFiles = _directorySearcher.searchRegex(initialDir, filesRegex);
            String imageFile = null;
            for (String file: edrFiles) {
                String instrCategory = null;
                // A file is skipped when its category is null or extraction throws
                // IllegalArgumentException.
                try {
                    instrCategory = extractInstrumentCategory(file);
                }
                catch (IllegalArgumentException ex) {
                    // not a recognized instrument, skip it
                }
                if (instrCategory != null) {
                    String imageType = extractImageType(file, (short) 0);
                    // Only EDRs whose type is listed in sourceTypes are returned.
                    if (isTypeSource(imageType)) {
                        imageFile = edrBaseDir + file;
                        imageFile = this.removeRedundantSlashes(imageFile);
                        imageFiles.add(imageFile);
                    }
                }
            }
        }

        // Filtering also sorts. Without it, the order is whatever the directory searcher returned.
        if (filterVersions) {
            images = getBestRdrs(imageFiles);
        }
        else {
            images = imageFiles;
        }

        return images;
    } //getEdrsForSol


    /**
     * Get all the RDRs associated with a given EDR, searched for in the edr and
     * rdr directories next to the EDR's directory. Only products of the same
     * size class (thumbnail or not) as the EDR are returned.
     * @param edrPath - path to EDR.
     * @param sol - the formatted sol.
     * @return List of RDRs associated with this EDR.
     */
    @SuppressWarnings("unchecked")
    public List getRdrsForEdr (String edrPath, String sol) throws FileFinderException {

        List rdrs = new Vector();

        String instrumentName = extractInstrument(edrPath, (short) 0);
        // An unformatted EDR name throws IllegalArgumentException here, before the null check
        // below.
        String imageType = extractImageType(edrPath, (short) 0);
        boolean isEdrThumb = isThumbnailType(imageType);
        String rdrFile = null;
        String baseDir = null;
        String edrDir = null;
        String rdrDir = null;
        Pattern rdrPattern = null;

        if (instrumentName == null) {
            throw new FileFinderException("Could not extract the instrument type from edr path '"+
                                          edrPath+"'.",
                                          -3013);
        }

        rdrPattern = createRdrPattern(edrPath);
        File rdrSearchFile = new File(edrPath).getParentFile();
        // Searches the edr and rdr directories beside the EDR's own, so .../sol0060/edr/x.img
        // searches .../sol0060/edr/ and .../sol0060/rdr/.
        baseDir = rdrSearchFile.getParent()+ slash;
        edrDir = baseDir + path_str_edr;
        rdrDir = baseDir + path_str_rdr;
        String [] traversalDirs = {edrDir, rdrDir};

        for (int i = 0; i < traversalDirs.length; i++) {
            String searchDir = traversalDirs[i];
            File seekDir = new File(searchDir);

            if (!seekDir.isDirectory()) {
                if (_missingDirectoryIsError) {
                    throw new FileFinderException("Path base '"+searchDir+" does not exist.  Cannot "+
                                                "proceed.",
                                                -3011);
                }

                continue;
            }

            List<String> matchingFilePaths = _directorySearcher.searchRegex(seekDir, rdrPattern.pattern());

            for (String filePath: matchingFilePaths) {
                // File.toString drops a trailing separator, so one is added back before the name.
                rdrFile = seekDir + File.separator + filePath;
                String instrCategory = null;
                try {
                    instrCategory = extractInstrumentCategory(filePath);
                }
                catch (IllegalArgumentException ex) {
                    // not a recognized instrument, skip it
                }

                if (instrCategory != null) {
                    boolean foundIsThumb = isThumbnail(filePath);
                    if (foundIsThumb == isEdrThumb) { //insure of same size-class
                        rdrs.add(rdrFile);
                    }
                }
            }
        }

        // getBestRdrs re-sorts by string order, replacing the comparator order.
        sortImageList(rdrs);
        rdrs = getBestRdrs(rdrs); //implicitly sorted

        // The EDR matches its own pattern in edr/. It is dropped only when edrPath is spelled
        // exactly like the built path.
        if (rdrs.contains(edrPath)) {
            rdrs.remove(edrPath);
        }
        return rdrs;
    } //getRdrsForEdr

    public String getSourceProductPath(String instrumentName) throws FileFinderException {
        // Not supported for MER PDS.
        return null;
    }

    protected void initSolRange () {
        _solRange = new SolRange(1,9999,1, true);
    }


    /**
     * Formats a sol number as four digits, "N/A" for Integer.MIN_VALUE,
     * and "UNK" for -1 or values outside 0..9999.
     */
    public String formatSol (int sol) {
        if (sol == Integer.MIN_VALUE) {
            return "N/A";
        }
        if (sol == -1) {
            return "UNK";
        }
        if (sol < 0 || sol > 9999) {
            return "UNK";
        }
        else if (_merPdsSolFormatter == null) {
            // keeps the leading 0's (e.g. 0002)
            _merPdsSolFormatter = new DecimalFormat("0000");
        }
        // For example, 60 gives 0060 and 123 gives 0123.
        String solStr = _merPdsSolFormatter.format(sol);

        return solStr;
    } // formatSol

    /**
     * All EDR queries must be SOL-based for MER.
     * @param query - EDR query holding the sol and an optional version filter parameter.
     * @return EdrResult - query results.
     */
    public EdrResult queryEdrs (EdrQuery query) throws FileFinderException {
            EdrResult result = null;
            String sol = null;

            List edrFiles = null;
            // Find the requested sol...
            int solInt = query.getSol();
            // The range check runs before formatting, so an out-of-range sol raises -3027 instead
            // of becoming UNK.
            if (_solRange.isRangeDefined() && !_solRange.contains(solInt)) {
                throw new FileFinderException("Invalid sol parameter in request: "+solInt,
                                                             -3027);
            }

            sol = formatSol(solInt); //convert decimal int 60 to 0060

            boolean filterVersions = true; //default is to filter...
            Object filterObj = query.getParameter("filterVersions");
            if (filterObj != null) {
                // Any value whose text is not true, ignoring case, turns filtering off, e.g. yes.
                // Leaving the parameter out keeps filtering on.
                boolean parmVersionSetting = Boolean.parseBoolean(filterObj.toString());
                filterVersions = parmVersionSetting;
            }
            edrFiles = getEdrsForSol(sol, filterVersions);
            edrFiles = removeRedundantSlashes(edrFiles);
            result = new EdrResult(query, this, edrFiles);
            return result;
    } //queryEdrs

    /**
     * All RDR queries must be Edr-based for MER; gets all the RDRs for
     * a -grouping of- EDR<->RDR products.
     * @param query - RDR query like all destagers
     * @return RdrResult -containing RDRs for each EDR(s).
     */
    @SuppressWarnings("unchecked")
    public RdrResult queryRdrs (RdrQuery query) throws FileFinderException {
        String sol;

        int solInt = query.getSol();

        if (_solRange.isRangeDefined() && !_solRange.contains(solInt)) {
            throw new FileFinderException("Invalid sol parameter in request: "+solInt,
                                                         -3027);
        }
        sol = formatSol(solInt);

        List rdrFiles = null;
        RdrResult result = null;

        Iterator iter = query.getEdrGroup().iterator();
        WriteableRdrResult rdrResult = new RdrResultBase(query);
        while (iter.hasNext()) {
            String edrFilePath = iter.next().toString();
            // getRdrsForEdr returns a fresh list for each EDR, so inserting the EDR at index 0
            // affects only this group.
            rdrFiles = getRdrsForEdr(edrFilePath, sol);
            //include the EDR as initial "file"
            rdrFiles.add(0, edrFilePath);
            rdrFiles = removeRedundantSlashes(rdrFiles);
            rdrResult.addAllRdrs(edrFilePath, rdrFiles, false);
        }
        result = rdrResult;
        return result;
    } //queryRdrs

} //class MerPdsLocalImageFileFinder
