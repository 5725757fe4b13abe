package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.net.URL;

import jpl.mipl.mars.viewer.finder.w10n.W10nService;

/**
 * Supplies the mission-specific query URLs. Callers read the length of each returned array, so an
 * implementation returns an empty array rather than null.
 */
public interface OpgsPdsW10nService extends W10nService {
	/**
	 * Returns the set of W10n URLs needed to query for the given sol. This may simply be the
	 * URL to the PDS0 directory and a query pattern.
	 * @param rootUrl
	 * @param sol
	 * @return
	 */
	public URL[] getEdrQueryUrls(URL rootUrl, String sol);
	
	/**
	 * Returns the set of  W10n queries/URLs that will be needed to get all the RDRs associated
	 * with the given EDR. This may simply be the URL to the directory and a query pattern.
	 * @param rootUrl
	 * @param edrUrl
	 * @param sol
	 * @param instType
	 * @param wildcard
	 * @return
	 */
	public URL[] getRdrQueryUrls(URL rootUrl, URL edrUrl, String sol, String instType, String wildcard);
}
