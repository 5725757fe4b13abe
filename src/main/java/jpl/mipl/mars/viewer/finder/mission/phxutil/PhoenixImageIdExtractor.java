/*
 * Walks every sol in the finder's range, and also sol -1 when the range marks unknown sols. For
 * each sol it queries EDRs, then queries RDRs for each EDR group, recording every product path
 * under its group id in a PhoenixIdMap. Construction must succeed first: it creates the map, then
 * the file finder and its sol range. Query failures are contained per sol or per group, so one bad
 * sol does not stop the run. After run, getLookup returns the filled map.
 */
package jpl.mipl.mars.viewer.finder.mission.phxutil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.EdrGroupGenerator;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinderFactory;

public class PhoenixImageIdExtractor {

    String ffType;
    String ffRoot;
    String outLocation;
    MarsImageFileFinder finder;
    SolRange solRange;
    PhoenixIdMap lookup;

    public PhoenixImageIdExtractor(String ffType, String ffRoot) throws Exception {
        this(ffType, ffRoot, null);
    }

    public PhoenixImageIdExtractor(String ffType, String ffRoot, String outLocation) throws Exception {
        this.ffType = ffType;
        this.ffRoot = ffRoot;
        this.outLocation = outLocation;
        init();
    }

    protected void init() throws Exception {
        initDataStructs();
        initFinder();
    }

    protected void initDataStructs(){
        lookup = new PhoenixIdMap();
    }

    /**
     * The sol range is read only here, so run walks the range as it stood at construction.
     * IOException is rethrown, and other factory failures propagate through the throws clause.
     */
    protected void initFinder() throws Exception{
        try{
            finder = MarsImageFileFinderFactory.createInstance(ffType, ffRoot);
            solRange = finder.getSolRange();
        }
        catch(IOException e){
            throw e;
        }
    }

    /**
     * The range is inclusive: start 0 and end 2 query sols 0, 1 and 2, then -1 if unknown sols are
     * flagged.
     */
    public void run() {
        int begin = solRange.getStart();
        int end = solRange.getEnd();
        for(int i = begin; i <= end; i++){
            querySol(i);
        }
        if(solRange.isUnknownUsed()){
            querySol(-1);
        }
    }

    protected void querySol(int sol){
        System.out.println("Examining SOL " + sol);
        EdrQuery eq = new EdrQuery();
        eq.setSol(sol);
        eq.setParameter("filterVersions", false);
        EdrResult edrr = null;
        // A FileFinderException from the EDR query or its processing is swallowed, so that sol
        // contributes nothing and the loop continues.
        try {
            edrr = finder.queryEdrs(eq);
            processEdrResult(edrr);
        }
        catch(FileFinderException e) {
        }

    }

    /**
     * EDR products are recorded first; the same result is then grouped, and each group becomes one
     * RDR query for the same sol.
     */
    protected void processEdrResult(EdrResult edrr){
        List<String> files = edrr.getFiles();
        int sol = edrr.getRequest().getSol();

        for(String file : files){
            System.out.println("Processing EDR " + file);
            processProduct(file);

        }

        EdrGroupGenerator generator = new EdrGroupGenerator(edrr);
        generator.setGroupByIdEnabled(false);
        EdrGroup[] groups = generator.getGroups();
        for(EdrGroup grp : groups){
            RdrQuery rq = new RdrQuery(grp);
            rq.setSol(sol);
            RdrResult rdrr = null;
            try {
                rdrr = finder.queryRdrs(rq);
            }
            catch(FileFinderException e) {
            	// A failed RDR query is only logged; rdrr stays null and that group is skipped.
            	System.err.println(e.getMessage());
            }
            if(rdrr != null){
                processRdrResult(rdrr);
            }

        }
    }

    /**
     * Each RDR item is turned into a path with toString before it is recorded.
     */
    protected void processRdrResult(RdrResult rdr){
        Iterator keys = rdr.getKeys();
        while(keys.hasNext()){
            Object nextKey = keys.next();
            for(Object r : rdr.getRdrsFor((String)nextKey)){
                String rstr = r.toString();
                processProduct(rstr);

            }
        }
    }

    /**
     * Every attribute is derived from the path by the finder. Entries are keyed by group id, and a
     * product whose file name already appears in that group is dropped.
     */
    protected void processProduct(String path){
        String prodPath = path;
        String name = finder.extractFilename(prodPath);
        int eyetype = finder.extractEyeType(prodPath, (short) 0);
        int geotype = finder.extractGeometryType(prodPath);
        int projtype = finder.extractProjectionType(prodPath);
        int sizetype = finder.extractSizeType(prodPath);
        String group = finder.getGroupId(path);
        String inst = finder.extractInstrument(path, (short) 0);

        System.out.println("Group id " + group + " for product " + path);
        PhoenixIdMap.Entry entry = lookup.new Entry(path, name, inst, eyetype, projtype, sizetype, geotype);

        lookup.addEntry(group, entry);
    }

    public PhoenixIdMap getLookup(){
        return lookup;
    }

    public static void main(String[] args){
    }

}
