package jpl.mipl.mars.viewer.finder.mission.mer;

import java.io.File;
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
 * Remote MER OSS Tactical directory.
 * Traversal routines differ from MerOssImageFileFinder because product subdirectory
 * organization is not according to strict pattern. Files are sometimes found in
 * edr dir and sometimes in various subdirectories for the RDRs.
 */
public class MerRemoteOssImageFileFinder extends MerImageFileFinder {

    private final String className_ = "MerRemoteOssImageFileFinder";

    /**
     * Type identifier of this finder.
     */
    public static final String TYPE_IDENTIFIER = "MER_REMOTE_OSS"; 

    protected String[] _sols = null;

    protected final String slash = File.separator;
    protected final String path_prefix_top = slash + "tactical" + slash + "sol" + slash;
    protected final String path_prefix_edr = slash + "opgs" + slash + "edr" + slash;
    protected final String path_prefix_rdr = slash + "opgs" + slash + "rdr" + slash;

    /** Sub-dirs under the RDR that we must traverse when searching for RDRs */
    protected String[] rdr_subdirs = new String[] {
        "ilut" + slash + "raw" + slash,
        "ilut" + slash + "linear" + slash,
        "linear" + slash,
        "rad" + slash + "raw" + slash,
        "rad" + slash + "linear" + slash,
        "rad" + slash + "raw" + slash + "sap" + slash,
        "rad" + slash + "linear" + slash + "sap" + slash,
        "disp" + slash + "raw" + slash,
        "disp" + slash + "linear" + slash,
        "xyz" + slash + "raw" + slash,
        "xyz" + slash + "linear" + slash,
        "range" + slash + "raw" + slash,
        "range" + slash + "linear" + slash,
        "normal" + slash + "raw" + slash,
        "normal" + slash + "linear" + slash,
        "normal" + slash + "raw" + slash + "slope" + slash,
        "normal" + slash + "linear" + slash + "slope" + slash,
        "normal" + slash + "raw" + slash + "slope_rover" + slash,
        "normal" + slash + "linear" + slash + "slope_rover" + slash,
        "normal" + slash + "raw" + slash + "slope_mag" + slash,
        "normal" + slash + "linear" + slash + "slope_mag" + slash,
        "normal" + slash + "raw" + slash + "slope_head" + slash,
        "normal" + slash + "linear" + slash + "slope_head" + slash,
        "normal" + slash + "raw" + slash + "slope_north" + slash,
        "normal" + slash + "linear" + slash + "slope_north" + slash,
        "normal" + slash + "raw" + slash + "slope_surfnorm" + slash,
        "normal" + slash + "linear" + slash + "slope_surfnorm" + slash,
        "normal" + slash + "raw" + slash + "solar" + slash,
        "normal" + slash + "linear" + slash + "solar" + slash,
        "reach" + slash + "raw" + slash,
        "reach" + slash + "linear" + slash,
        "rough" + slash + "raw" + slash,
        "rough" + slash + "linear" + slash,
    };

    public MerRemoteOssImageFileFinder(String rootStr) throws FileFinderException {
        super(rootStr);
    }

    /** Returns the type constant for this implementation. */
    public String getType() {
        return TYPE_IDENTIFIER;
    }


    /** Find all EDRs for the given Sol.
     *   @param sol identify the target SOL for which we should build a collection.
     *   @return a list of EDRs (full filepaths) as a List of Strings.
     *           Returns empty list if no EDR files are found for a SOL.
     *   @throws FileFinderException */
    public List getEdrsForSol(String sol) throws FileFinderException {
        File d = null;
        String[] list = null;
        String pathBase = null;
        String edrD = null;
        List results = new Vector();

        pathBase = _treeRootStr + path_prefix_top + sol + path_prefix_edr;
        d = new File(pathBase).getAbsoluteFile();

        // Loop on instrument type known to build an EDR path.
        String[] instrumentNames = this.getInstrumentTypes();
        for (int t=0; t<instrumentNames.length; t++) {
            edrD = pathBase + instrumentNames[t] + slash;
            d = new File(edrD);
            d = d.getAbsoluteFile();

            // Instrument directories that do not exist are skipped, so a missing SOL gives an
            // empty list rather than an error.
            if ( d.exists() ) {
                list = d.list();
                for (int i=0; i<list.length; i++) {
                    String f = list[i];
                    Matcher matcher = _edrPattern.matcher(f);
                    if (matcher.matches() && this.isTypeSource(this.extractImageType(f, (short)0))) {
                        results.add(edrD + f);
                    }
                }
            }
        }

        // Second pass: source products may also sit in some RDR subdirectories, so those are
        // scanned after the EDR directories.
        String pathBaseRdr = _treeRootStr + path_prefix_top + sol + path_prefix_rdr;
        File dir = null;
        // Order matters: a product found in an earlier subdirectory keeps its path, and later
        // copies are dropped as duplicates.
        String[] subdirs = new String[] {
            "ilut" + slash + "raw" + slash,
            "rad" + slash + "raw" + slash + "sap" + slash,
            "linear" + slash,
            "ilut" + slash + "linear" + slash,
            "rad" + slash + "linear" + slash + "sap" + slash,
        };
    
        // Source products may also sit in some of the RDR subdirectories.
        for (int t=0; t<instrumentNames.length; t++) {
            String instrDir = pathBaseRdr + instrumentNames[t] + slash;
    
            for (int y = 0; y < subdirs.length; y++) {
                // Each entry already ends in a separator and another is added, e.g.
                // .../rdr/<instr>/ilut/raw//. queryEdrs passes the results through
                // removeRedundantSlashes.
                String dirPath = instrDir + subdirs[y] + slash;
                dir = new File(dirPath);
    
                // Missing entries and plain files are skipped without error.
                if ( dir.exists() && dir.isDirectory() ) {
                    list = dir.list();
                    for (int i = 0; i < list.length; i++) {
                        String f = list[i];
                        Matcher matcher = _edrPattern.matcher(f);
                        if (matcher.matches() && this.isTypeSource(this.extractImageType(f, (short)0))) {
                            // Test for duplicates.
                            boolean unique = this.isSourceUnique(results, f);
                            if (unique) {
                                results.add(dirPath + f);
                            }
                        }
                    }
                }
            }
        }
        return results;
    }

    /** Returns true if no entry of list names the same product with the same thumbnail status. */
    protected boolean isSourceUnique(List list, String filePath) {
        boolean duplicate = false;
        String fName = this.extractFilename(filePath);
        boolean thumbC = this.isThumbnail(fName); // a duplicate must agree in thumbnail status.
        // The pattern is built from the candidate's name and matched only against each entry's
        // file name, so directory parts never affect the test.
        Pattern pattern = this.createRdrPattern(fName);

        String f = null;
        String currentPath = null;
        int stop = list.size();
        // The scan stops at the first duplicate, and an empty list gives true. Every call rescans
        // the whole list, so the second pass in getEdrsForSol grows with the square of the number
        // of products found.
        for (int i = 0; !duplicate && i < stop; i++) {
            currentPath = (String)list.get(i);
            f = this.extractFilename(currentPath);
            Matcher matcher = pattern.matcher(f);
            if (matcher.matches()) {
                if (this.isThumbnail(f) == thumbC) {
                    duplicate = true;
                }
            }
        }
        return !duplicate;
    }


 
    /** Returns a list of fully qualified RDRs for the given EDR path name and SOL,
     *  leaving out the EDR itself.
     *  @param edrPath the fully qualified path to the EDR file.
     *  @param sol The SOL (a four digit string) whose RDR directory is searched.
     *  @throws FileFinderException if the instrument cannot be parsed or the RDR directory is missing. */
    protected List getRdrsForEdr(String edrPath, String sol) throws FileFinderException {
        List results = new Vector();
        Pattern pattern = null;
        String subDirBase = null;
        List groupList = null;
        String rdrDirForSol = null;
        String currentInstrumentName = null;
        File subDir = null;
        File rdrDir = null;
        String edrInf = null;
        boolean normal = false;
        boolean thumbnail = false;
        String swap = "";
        String edrF = null;
        List list = new Vector();

        currentInstrumentName = this.extractInstrument(edrPath, (short)0);
        edrInf = this.extractImageType(edrPath, (short)0);
        edrF = this.extractFilename(edrPath);
        thumbnail = this.isThumbnailType(edrInf);
        normal = this.isTypeNominal(edrInf);

        if (currentInstrumentName == null) {
            throw new FileFinderException("Could not extract the instrument type from edr path '"+
                                          edrPath + "'.", 
                                          -3013);
        }

        rdrDirForSol = _treeRootStr + path_prefix_top + sol + path_prefix_rdr + currentInstrumentName + slash;
        rdrDir = new File(rdrDirForSol).getAbsoluteFile();
        // Here a missing RDR directory always throws. queryRdrs does not catch it, so one such EDR
        // aborts the whole query.
        if ( ! rdrDir.exists() ) {
            throw new FileFinderException("Path base '"+rdrDirForSol+
                                          "' does not exist.  Cannot proceed.",
                                          -3011);
        }
 
        // One pattern, built from the EDR path, is reused for every subdirectory.
        pattern = this.createRdrPattern(edrPath);
        for (int i = 0; i < rdr_subdirs.length; i++) {
            subDirBase = rdrDirForSol + rdr_subdirs[i];
            subDir = new File(subDirBase);
            // canRead() is also false for a path that does not exist, so missing subdirectories
            // are skipped without error.
            if ( ! subDir.canRead() ) {
                continue;
            }

            groupList = grabMatchingRdr(subDirBase, pattern);
            if (groupList.size() > 0) {
                // Filter out the EDR.  
                int sz = groupList.size();
                for (int y = 0; y < sz; y++) {
                    swap = (String)(groupList.get(y));
                    // Source products can sit in RDR subdirectories, so any entry with the EDR's
                    // own file name is dropped; queryRdrs later puts the EDR back at the front.
                    if (! edrF.equals(this.extractFilename(swap))) {
                        list.add(swap);
                    }
                }
            }
        }

        // Filter out anything not within the domain of interest.
        // Remember, any image can be associated with several RDRs.
        // We shall include only RDRs which match the EDR in normal vs. thumbnail type.
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            String currentRdrPath = (String)(iter.next());
            // Only RDRs whose thumbnail status equals the EDR's are kept.
            if (this.isThumbnailType(this.extractImageType(currentRdrPath, (short)1)) == thumbnail) {
                    results.add(currentRdrPath);
            }
        }
        return results;
    }


    /** Returns sol (a four digit string) */
    public String extractSol(String queryName, short nameType) {
        String sol = null;
        boolean kosher = true;
        File f = new File(queryName).getAbsoluteFile();
        String imageType = this.extractImageType(queryName, nameType);

        if (nameType == 0) {
            for (int i = 0; kosher && i < 4; i++) {
                f = f.getParentFile();
                if (f == null) {
                    kosher = false;
                }
            }
            if (kosher) {
                sol = f.getName();
            }
        } else if (this.isTypeSource(imageType)) {
            for (int i = 0; kosher && i < 6; i++) {
                f = f.getParentFile();
                if (f == null) {
                    kosher = false;
                }
            }
            if (kosher) {
                sol = f.getName();
            }
        } else if (nameType == 1) {
            sol = this.solAboveOpgs(f);
            kosher = (sol != null);
        } else {
            // An unrecognized nameType yields null here instead of throwing.
            kosher = false;
        }
        if (!kosher) {
            sol = null;
        }

        return sol;
    }



    
    /** Given a path to an RDR, find the corresponding EDR (the full file path).
     *  Source products are returned as given.
     *  @return the EDR path or null if not found
     *  @throws FileFinderException if the SOL cannot be determined. */
    public String getSourceProductPath(String queryName) throws FileFinderException {
        List list = null;
        String instrument = null;
        String types = null;
        String sol = null;
        boolean normal = false; 
        boolean thumbnail = false;
        String[] candidates = null;
        File dXX = null;
        
        String shortName = this.extractFilename(queryName);
        instrument = this.extractInstrument(queryName, (short)1);
        types = this.extractImageType(queryName, (short)1);
        
        // Source products are returned unchanged, before any SOL lookup.
        if (this.isTypeSource(types)) {
            return queryName;
        } else {
            sol = this.extractSol(queryName, (short)1);
            // An empty SOL is rejected with -3016 just like null.
            if (sol == null || sol.equals("")) {
                throw new FileFinderException("Could not detemine the SOL for the given filename: " + queryName, 
                                              -3016);
            }
        }
        normal = this.isTypeNominal(types);
        thumbnail = this.isThumbnailType(types);

        // pathBase ends with a separator and both prefixes begin with one, so these paths hold a
        // doubled separator.
        String pathBase = this._treeRootStr + path_prefix_top + sol + slash;
        String pathBaseRdr = pathBase + path_prefix_rdr + instrument + slash;

        // For nominal types the EDR directory is tried first, then two RDR subdirectories where
        // source copies may also sit. Other types are looked up only in linear subdirectories.
        if (normal) {
            candidates = new String[] {
                                 pathBase + path_prefix_edr + instrument + slash,
                                 pathBaseRdr + "ilut" + slash + "raw",
                                 pathBaseRdr + "rad" + slash + "raw" + slash + "sap" + slash};
        } else {
            candidates = new String[] {
                                 pathBaseRdr + "linear" + slash,
                                 pathBaseRdr + "ilut" + slash + "linear" + slash,
                                 pathBaseRdr + "rad" + slash + "linear" + slash + "sap" + slash};
        }

        Pattern pattern = this.createRdrPattern(shortName);

        for (int a = 0; a < candidates.length; a++) {
            dXX = new File(candidates[a]);
            // Candidates that are not directories are skipped, so if none exist the result is
            // null.
            if ( dXX.isDirectory() ) {
                list = this.grabMatchingRdr(candidates[a], pattern);
                int sz = list.size();
                if (sz > 0) {
                    for (int j = 0; j < sz; j++) {
                        String match = (String)list.get(j);
                        // A match must agree with the query in both nominal and thumbnail status.
                        // The first such match is returned, by candidate order and then by listing
                        // order.
                        if (this.isTypeNominal(this.extractImageType(match, (short)1)) == normal) {
                            if (this.isThumbnailType(this.extractImageType(match, (short)1)) == thumbnail) {
                                return match;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }


    protected void initSolRange() {
        this._solRange = new SolRange(1, 9999, 1, true);
    }


    /** Query for EDRs of the SOL given in the query.
     *  @param eq  a Well formed query for EDRs
     *  @return  the EDRs found, with redundant slashes removed
     *  @throws FileFinderException */
    public EdrResult queryEdrs(EdrQuery eq) throws FileFinderException {
        int sol = eq.getSol();

        if (this._solRange.isRangeDefined() && ! _solRange.contains(sol)) {
            throw new FileFinderException("Invalid sol parameter in request: " + sol,
                                          -3027);
        }

        List list = removeRedundantSlashes(this.getEdrsForSol(this.formatSol(sol)));
        return new EdrResult(eq, this, list);
    }


    /** Query for RDRs will consult the given filter(s) and obtain a list of appropriate RDRs.
     *  MER RDRs support specific filters such as normal vs. thumbnail type.  You can specify 
     *  query values in the RdrQuery object to focus your search.
     *  @param rq  a Well formed query for RDRs
     *  @return  a list of RDRs organized as an instance of RdrResult
     *  @throws FileFinderException */
    public RdrResult queryRdrs(RdrQuery rq) 
        throws
        FileFinderException {
        List list = null;
        Object obj = null;
        
        int sol = rq.getSol();

        if (this._solRange.isRangeDefined() && ! _solRange.contains(sol)) {
            throw new FileFinderException("Invalid sol parameter in request: " + sol,
                                          -3027); 
        }

        String solStr = this.formatSol(sol);

        WriteableRdrResult rdrResults = new RdrResultBase(rq);
        String edrStr = null;
        Iterator iter = rq.getEdrGroup().iterator();
        while (iter.hasNext()) {
            obj = iter.next();
            edrStr = obj.toString();
            // getRdrsForEdr throws when the SOL's RDR directory is missing, which ends the whole
            // query.
            list = this.getRdrsForEdr(edrStr, solStr);
            // getRdrsForEdr left the EDR out, so it is put back at index 0, ahead of its RDRs.
            list.add(0, edrStr);
            list = removeRedundantSlashes(list);

            // Groups are keyed by the EDR string as received, not by its slash-cleaned form.
            rdrResults.addAllRdrs(edrStr, list, false);
        }


        return rdrResults;
    }

}
