package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.net.URL;

import jpl.mipl.mars.viewer.finder.w10n.W10nService;

/**
 * Covers up the notion of where the w10n directory is from whatever you want to talk about:
 * filesystem, w10n, etc.
 *
 */
public interface MslMosaicW10nService 
	extends
		W10nService
{
	/**
	 * Returns the URLs to query for the given product ids on a sol.
	 */
	public URL [] getEdrQueryUrls	(URL base, String sol, String [] ids);

	public URL [] getRdrQueryUrls 	(URL base, URL edrSol, String sol, String siteprefix, String driveprefix);
}
