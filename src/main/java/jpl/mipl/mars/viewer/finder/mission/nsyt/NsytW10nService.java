package jpl.mipl.mars.viewer.finder.mission.nsyt;

import java.net.URL;

import jpl.mipl.mars.viewer.finder.w10n.W10nService;

/**
 * Extends base service with methods specific to the NSYT mission.
 *
 */
public interface NsytW10nService extends W10nService {

	/**
	 * There may be more than one query to run.
	 */
	public URL[] getEdrQueryUrls(URL rootUrl, String solStr, String[] instrumentList);


	/**
	 * The URL for the RDR query.
	 */
	public URL[] getRdrQueryUrls(URL rootUrl, URL edrUrl, String solStr, String instrumentStr,
			String rdrWildcardExpression);
}
