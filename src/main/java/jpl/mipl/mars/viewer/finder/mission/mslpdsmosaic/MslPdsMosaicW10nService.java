package jpl.mipl.mars.viewer.finder.mission.mslpdsmosaic;

import java.net.URL;

import jpl.mipl.mars.viewer.finder.w10n.W10nService;

/*
 * Path Formats (relative to the root URL):
 *                        EDR : /<inst_path>/SOL<solnum>/
 *                        RDR : the directory holding the EDR
 */

public interface MslPdsMosaicW10nService extends W10nService {

    
    /**
     * Returns one directory URL per instrument path for the given formatted sol.
     */
    public URL[] getEdrQueryUrls(URL rootUrl, String solNo, String[] productTypes);
    
    /**
     * Returns the directory URLs to list when looking for the RDRs of one EDR.
     */
    URL[] getRdrQueryUrls(URL rootUrl, URL edrUrl, String productType, String productName, String rdrWildcardPortion);
}
