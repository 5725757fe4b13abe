package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import java.net.URL;

import jpl.mipl.mars.viewer.finder.w10n.W10nService;

/**
 * Builds the URLs that callers query one by one for file listings. EDR and RDR lookups each use
 * their own URL set.
 */
public interface NsytMosaicW10nService extends W10nService
{
    /** Extension used as a wildcard replacement by services. */
    public static final String EXTENSION_WILDCARD = "VIC";

	/**
     * Constructs the query URLs needed to return the EDRs from the server.  Results are
     * ultimately produced by hitting each URL returned.
     * @param treeRootUrl Root of base tree that can be searched (must never be <b>null</b>).
     * @param sol Current sol.
     * @return A list of all URLs to query for EDRs.
     */
	public URL[] getEdrQueryUrls(URL treeRootUrl, String sol);
	
	
	/**
     * Based on the passed parameters, constructs one or more URLs to submit 
     * to the server to query for the RDRs.  Results are ultimately produced by hitting each URL returned.
     * @param treeRootUrl
     * @param edrUrl
     * @param sol
     * @param instrument
     * @param wildcard Wildcard expression as produced by createRdrWildcardExpression
     * @return Array of URLs to query for the wildcard expression passed in.
     */
	public URL[] getRdrQueryUrls(URL treeRootUrl, URL edrUrl, String sol, String instrument, String wildcard);

}
