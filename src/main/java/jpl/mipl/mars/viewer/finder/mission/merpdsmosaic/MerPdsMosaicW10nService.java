package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import java.net.URL;

import jpl.mipl.mars.viewer.finder.w10n.W10nService;

/**
 * The finder passes the formatted site string as rdrDirName to getEdrQueryUrls. For RDRs it passes
 * only the root, the EDR URL and the wildcard, with the site and file name null.
 */
public interface MerPdsMosaicW10nService extends W10nService {

	/**
	 * 
	 * @return queryUrl urls to query for EDRs, or null if not possible
	 */
	public URL[] getEdrQueryUrls(URL rootUrl, String rdrDirName, String[] instrDirNames);

	/**
	 * Return a list of URLs to query for RDRs, given the supplied params.
	 * 
	 * @param rootUrl
	 *            root directory for (this) W10n
	 * @param edrUrl
	 *            the source edr URL
	 * @param edrSite
	 *            The site number under which the given edr resides, e.g., the sol number
	 * @param edrFilename
	 *            the edr file name
	 * @param rdrWildcardPattern
	 *            wildcard pattern to limit files in some way
	 * @return query urls to query for RDRs, or null if not possible
	 */
	public URL[] getRdrQueryUrls(URL rootUrl, URL edrUrl, String edrSite, String edrFilename, String rdrWildcardPattern);
	
	
}
