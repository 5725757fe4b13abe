package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.net.URL;

import jpl.mipl.mars.viewer.finder.w10n.W10nService;

/**
 * Extends W10nService with lookups that turn an EDR's URL and product identifiers into URLs for
 * the EDR itself and for its RDRs. Each lookup may return several candidate URLs.
 */
public interface MmmPdsW10nService extends W10nService {

/**
 * Gets the RDR query URLs for the given EDR.
 *
 * @param edrUrl The URL to the EDR product.
 * @param edrQueryUrl The EDR URL from the query.
 * @return An array of query URLs to try.
 */

public URL[] getRdrQueryUrls (URL edrUrl, URL edrQueryUrl, String instrumentId, String productType, String rdrVersion);

/**
 * Returns the URL(s) to query the EDR at given URL.
 *
 * @param edrQueryUrl The EDR URL from the EdrQuery.
 * @param productId The EDR PDS product ID.
 * @param edrDirUrls The service-specific query URLs used to
 * retrieve the EDR product directory listing.
 * @return An array of URLs.
 */

public URL[] getEdrQueryUrls (URL edrQueryUrl, String productId, String[] edrDirUrls);

} // End interface.
