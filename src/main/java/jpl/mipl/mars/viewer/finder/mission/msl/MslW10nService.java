/*
 * Extends W10nService with two builders that turn a base URL, sol and product identifiers into EDR
 * and RDR query URLs.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.net.URL;

import jpl.mipl.mars.viewer.finder.w10n.W10nService;

public interface MslW10nService extends W10nService {
	
	public URL[] getEdrQueryUrls(URL url, String sol, String[] pids);
	
	public URL[] getRdrQueryUrls(URL url, URL edrUrl, String sol, String productId, String edrUrlToSearch);

}
