package jpl.mipl.mars.viewer.finder.mission.phxpds;

import java.util.ArrayList;
import java.util.List;

/**
 *   Class to collect and provide the Instrument paths for the PHX data set.
 */
public class PhxPdsInstrumentPaths {

    public static final String NAME_SEPARATOR = "_";

    public static final String CODE_OM  = "phxom";
    public static final String CODE_RAC = "phxrac";
    public static final String CODE_SSI = "phxssi";
    public static final String CODE_MOS = "phxmos";

    /**
     * Directory names are instrument code, separator, then product code, e.g. "phxssi_0xxx".
     */
    public static final String CODE_EDR = "0xxx";
    public static final String CODE_RDR = "1xxx";

    /**
     * phxmos is not listed, so no paths are built for it.
     */
    public static final String [] instruments = new String[] {
         CODE_OM, CODE_RAC, CODE_SSI };

    public static final String [] producttypes = new String[] {
        CODE_EDR, CODE_RDR };

    protected List<String> edrPaths;

    protected List<String> rdrPaths;

    protected String rootLocation;

    public PhxPdsInstrumentPaths(String rootLocation) throws IllegalArgumentException {
        this.rootLocation = rootLocation;
        initialize();
    }

    protected void initialize() {
        edrPaths = new ArrayList<String>();
        rdrPaths = new ArrayList<String>();
        // Each instrument's EDR directory is added to both lists. For phxom, edrPaths gets
        // "phxom_0xxx", and rdrPaths gets "phxom_0xxx" and "phxom_1xxx".
        for(String instrument: instruments) {
            String e = instrument + NAME_SEPARATOR + CODE_EDR;
            String r = instrument + NAME_SEPARATOR + CODE_RDR;
            edrPaths.add(e);
            rdrPaths.add(e);
            rdrPaths.add(r);
        }
    }

    public String[] getEdrInstrumentPaths() {
        String [] paths = new String[0];
        paths = (String[]) edrPaths.toArray(paths);
        return paths;
    }

    public String[] getRdrInstrumentPaths() {
        String [] paths = new String[0];
        paths = (String[]) rdrPaths.toArray(paths);
        return paths;
    }

    /**
     *   Method to translate the EDR path to an associated RDR path.
     */
    public String translateEdrPathToRdrPath(String edrPath) {
        // Replaces every occurrence of "0xxx", e.g. "phxssi_0xxx" becomes "phxssi_1xxx".
        String rdrPath = edrPath.replace(CODE_EDR, CODE_RDR);
        return rdrPath;
    }
    
    /**
     * For a given productname, this method will return an array of paths where the file
     * could be found.  This reduces the number of paths which need to be searched to 2
     * rather than searching the entire product tree.
     */
    public String[] getSearchPathsForProduct(String productName) {
    	String [] paths = new String[0];
    	//First identify the instrument
    	String inst = null;
    	// The match is a case-sensitive substring check in OM, RAC, SSI order. A name with no
    	// lower-case instrument code yields an empty array, not null.
    	if(productName.contains(CODE_OM))
    	{
    		inst = CODE_OM;
    	}
    	else if(productName.contains(CODE_RAC))
    	{
    		inst = CODE_RAC;
    	}
    	else if(productName.contains(CODE_SSI))
    	{
    		inst = CODE_SSI;
    	}
    	// Assuming an instrument was found, form the paths
    	if(inst != null)
    	{
    		paths = new String[2];
    		paths[0] = inst + NAME_SEPARATOR + CODE_EDR;
    		paths[1] = inst + NAME_SEPARATOR + CODE_RDR;
    	}
    	
    	return paths;
    }
}
