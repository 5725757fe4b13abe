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
 * Standard MER Tactical directory whose root is under OSS.
 */
public class MerOssImageFileFinder extends MerImageFileFinder {

    private final String className_ = "MerOssImageFileFinder";

    /**
     * Type identifier of this finder.
     */
    public static final String TYPE_IDENTIFIER = "MER_OSS";
    protected String[] _sols = null;

    protected final String slash = File.separator;
    /**
     * Product directories are root + path_prefix_top + sol + path_prefix_edr or path_prefix_rdr +
     * instrument. On Unix, with root /data and sol 0123, the EDR directory is
     * /data/tactical/sol/0123/opgs/edr/<instr>/.
     */
    protected final String path_prefix_top = slash + "tactical" + slash + "sol" + slash;
    protected final String path_prefix_edr = slash + "opgs" + slash + "edr" + slash;
    protected final String path_prefix_rdr = slash + "opgs" + slash + "rdr" + slash;
       
    /** Sub-dirs under the RDR that we must traverse when searching for RDRs */
    protected String[] rdr_subdirs = new String[] {
        "ilut" + slash + "raw" + slash,
        "ilut" + slash + "linear" + slash,
        "linear" + slash,
        "linear" + slash + "true_att" + slash,
        "rad" + slash + "raw" + slash,
        "rad" + slash + "linear" + slash,
        "rad" + slash + "raw" + slash + "sap" + slash,
        "rad" + slash + "linear" + slash + "sap" + slash,
        "disp" + slash + "raw" + slash,
        "disp" + slash + "linear" + slash,
        "disp" + slash + "raw" + slash + "mask" + slash,
        "disp" + slash + "linear" + slash + "mask" + slash,
        "disp" + slash + "raw" + slash + "temp" + slash,
        "disp" + slash + "linear" + slash + "temp" + slash,
        "xyz" + slash + "raw" + slash,
        "xyz" + slash + "linear" + slash,
        "xyz" + slash + "raw" + slash + "mask" + slash,
        "xyz" + slash + "linear" + slash + "mask" + slash,
        "xyz" + slash + "raw" + slash + "rover" + slash,
        "xyz" + slash + "linear" + slash + "rover" + slash,
        "range" + slash + "raw" + slash,
        "range" + slash + "linear" + slash,
        "range" + slash + "raw" + slash + "rover" + slash,
        "range" + slash + "linear" + slash + "rover" + slash,
        "normal" + slash + "raw" + slash,
        "normal" + slash + "linear" + slash,
        "normal" + slash + "raw" + slash + "slope" + slash,
        "normal" + slash + "linear" + slash + "slope" + slash,
        "normal" + slash + "raw" + slash + "slope_rover" + slash,
        "normal" + slash + "linear" + slash + "slope_rover" + slash,
        "normal" + slash + "raw" + slash + "solar" + slash,
        "normal" + slash + "linear" + slash + "solar" + slash,
        "normal" + slash + "raw" + slash + "slope_mag" + slash,
        "normal" + slash + "linear" + slash + "slope_mag" + slash,
        "normal" + slash + "raw" + slash + "slope_head" + slash,
        "normal" + slash + "linear" + slash + "slope_head" + slash,
        "normal" + slash + "raw" + slash + "slope_north" + slash,
        "normal" + slash + "linear" + slash + "slope_north" + slash,
        "normal" + slash + "raw" + slash + "slope_surfnorm" + slash,
        "normal" + slash + "linear" + slash + "slope_surfnorm" + slash,
        "reach" + slash + "raw" + slash,
        "reach" + slash + "linear" + slash,
        "reach" + slash + "raw" + slash + "mask",
        "reach" + slash + "linear" + slash + "mask",
        "rough" + slash + "raw" + slash,
        "rough" + slash + "linear" + slash,
    };

    /** If true, flags missing directory paths as a FileFinderException. */
    protected boolean _missingDirectoryIsError = false;


    public MerOssImageFileFinder(String rootStr) throws FileFinderException {
        super(rootStr);
    }

    /** Returns the type constant for this implementation. */
    public String getType() {
        return TYPE_IDENTIFIER;
    }


    /** Find all EDRs for the given Sol.
     *   @param sol identifies the target SOL for which we should build a collection.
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
        // With the flag off, a missing base is not an error: every instrument directory below then
        // fails exists(), and the result is an empty list.
        if (!d.exists() && _missingDirectoryIsError) {
            throw new FileFinderException("Path base '"+pathBase+
                                          " does not exist.  Cannot proceed.",
                                          -3011);
        }

        // Loop on instrument type known to build an EDR path.
        String[] instrumentNames = this.getInstrumentTypes();
        for (int t=0; t<instrumentNames.length; t++) {
            edrD = pathBase + instrumentNames[t] + File.separator;
            d = new File(edrD);
            d = d.getAbsoluteFile();

            if ( d.exists() ) {
                list = d.list();
                for (int i=0; i<list.length; i++) {
                    String f = list[i];
                    Matcher matcher = _edrPattern.matcher(f);

                    // A name must both match _edrPattern and carry a source image type; nameType 0
                    // tells the extract helpers that the name is an EDR.
                    if (matcher.matches() && this.isTypeSource(this.extractImageType(f, (short)0))) {
                        results.add(edrD + f);
                    }
                }
            }
        }
        return results;
    }


    /** Returns a list of fully qualified RDRs for the given EDR path name and SOL.
     *  Instrument type will be obtained by parsing the EDR path and 
     *  must be available (cannot return expected results if it is not).
     *  @param edrPath the fully qualified path to the EDR file.
     *  @param sol The SOL (a four digit string) whose RDR directory is searched.
     *  @throws FileFinderException  */
    public List getRdrsForEdr(String edrPath, String sol) throws FileFinderException {
        List results = new Vector();
        Pattern pattern = null;
        String subDirBase = null;
        List groupList = null;
        String rdrDirForSol = null;
        String currentInstrumentName = null;
        File subDir = null;
        File rdrDir = null;
        List list = new Vector();
        boolean thumbnail = false;


        currentInstrumentName = this.extractInstrument(edrPath, (short)0);
        thumbnail = this.isThumbnailType(this.extractImageType(edrPath, (short)0));

        // Without an instrument no RDR directory can be built, so this fails with -3013 instead of
        // searching.
        if (currentInstrumentName == null) {
            throw new FileFinderException("Could not extract the instrument type from edr path '"+
                                          edrPath + "'.", 
                                          -3013);
        }

        rdrDirForSol = _treeRootStr + path_prefix_top + sol + path_prefix_rdr + currentInstrumentName + slash;
        rdrDir = new File(rdrDirForSol).getAbsoluteFile();

        // With the flag off, a missing RDR directory yields an empty list, since every
        // subdirectory below then fails canRead().
        if ( ! rdrDir.exists() && _missingDirectoryIsError) {
            throw new FileFinderException("Path base '"+rdrDirForSol+
                                          " does not exist.  Cannot proceed.",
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
                list.addAll(groupList);
            }
        }

        // Filter out anything not within the domain of interest.
        // Remember, any image can be associated with several RDRs.
        // We shall include only RDRs which match the EDR in normal vs. thumbnail type.
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            String currentRdrPath = (String)(iter.next());
            // RDR names are parsed with nameType 1. Only RDRs whose thumbnail status equals the
            // EDR's are kept, so a thumbnail EDR gets only thumbnail RDRs.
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
            sol = this.solAboveOpgs(f);
            kosher = (sol != null);
        } else if (nameType == 1) {
            sol = this.solAboveOpgs(f);
            kosher = (sol != null);
        } else {
            // Only a nameType other than 0 or 1, with a non-source image type, reaches this throw.
            throw new IllegalArgumentException(className_+"::extractSol(): Unrecognized type parameter: "+nameType);
        }
        if (!kosher) {
            sol = null;
        }

        return sol;
    }


    
    /** Given a path to an RDR, find the corresponding (matching) EDR.
     *  Source products are returned as given.
     *  @return the EDR path or null if not found
     *  @throws FileFinderException if the SOL cannot be determined. */
    public String getSourceProductPath(String queryName) throws FileFinderException {
        List list = null;
        String instrument = null;
        String types = null;
        String sol = null;
        boolean normal = false; 
        
        String shortName = this.extractFilename(queryName);
        instrument = this.extractInstrument(queryName, (short)1);
        types = this.extractImageType(queryName, (short)1);
        
        // Source products are returned unchanged, before any SOL lookup, so they need no SOL.
        if (this.isTypeSource(types)) {
            return queryName;
        } else {
            sol = this.extractSol(queryName, (short)1);
            // An empty SOL is rejected with -3016 just like null, since it cannot name a SOL
            // directory.
            if (sol == null || sol.equals("")) {
                throw new FileFinderException("Could not detemine the SOL for the given filename: " + queryName, 
                                              -3016);
            }
        }
        normal = this.isTypeNominal(types);

        StringBuffer pathBase = new StringBuffer();
        // pathBase ends with a separator and both prefixes begin with one, so the built path holds
        // a doubled separator.
        pathBase.append(this._treeRootStr).append(path_prefix_top).append(sol).append(slash);
        // Nominal types are matched in the instrument's EDR directory; all other types in
        // rdr/<instr>/linear/.
        if (normal) {
            pathBase.append(path_prefix_edr).append(instrument).append(slash);
        } else {
            pathBase.append(path_prefix_rdr).append(instrument).append(slash).append("linear").append(slash);
        }

        list = this.grabMatchingRdr(pathBase.toString(), this.createRdrPattern(shortName));
        if (list.size() == 0) {
            return null;
        }
        // Only the first match is returned, in whatever order grabMatchingRdr lists them.
        return (String)list.get(0);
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

        // The range is checked before any disk access; an out-of-range SOL fails with -3027.
        if (_solRange.isRangeDefined() && ! _solRange.contains(sol)) {
            throw new FileFinderException("Invalid sol parameter in request: " + sol,
                                          -3027);
        }

        // formatSol turns the number into the SOL directory name used in every path.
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

        if (_solRange.isRangeDefined() && ! _solRange.contains(sol)) {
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
            list = this.getRdrsForEdr(edrStr, solStr);
            // The EDR is put at index 0, ahead of its RDRs, so each group in the result begins
            // with its source.
            list.add(0, edrStr);
            list = removeRedundantSlashes(list);       

            // Groups are keyed by the EDR string as received, not by its slash-cleaned form.
            rdrResults.addAllRdrs(edrStr, list, false);
        }
        return rdrResults;
    }


}
