/*
 * Builds w10n search-service query URLs for one sol. Each method makes sure the base URL ends in
 * the search path and builds a boolean query of path clauses that match VIC leaf entries. It then
 * Base64-encodes the query and appends it with JSON output, a start of 0 and a fixed limit. The
 * EDR query covers mosaic entries under the sol's opgs/edr tree, and the RDR query covers one EDR
 * file's entries under both the edr and rdr trees.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

import org.apache.commons.codec.binary.Base64;

public class NsytMosaicW10nSessionSearchService extends W10nServiceBase
implements NsytMosaicW10nService {

	public static final String PATH_SEARCH = "search";


	public static final String PATH_SEARCH_SLASH = "search/";

	protected URL url;

	protected static final String dateFormatStrA = "yyyy-MM-dd HH:mm:ss";
	protected static final String dateFormatStrB = "yyyy-MM-dd'T'HH:mm:ss";
	protected DateFormat dateFormatA;
	protected DateFormat dateFormatB;

	// By default don't print debug statements
	protected static boolean printDebug = false;

	public NsytMosaicW10nSessionSearchService(URL url) {
	}

	/**
	 * Utility method that takes the base URL and determines if the 'search' path
	 * needs to be appended to the end of it or not.  Note that if the specified URL
	 * contains query parameters, then they may not be maintained.
	 */
	protected URL createSearchLocation(URL baseUrl) {
		if (baseUrl == null) {
			return null;
		}
		URL url = null;
		try {
			String urlStr = baseUrl.toString();
			if (urlStr.endsWith(PATH_SEARCH) || urlStr.endsWith(PATH_SEARCH_SLASH)) {
				url = baseUrl;
			}
			else {
				if (urlStr.endsWith("/")) {
					url = new URL(baseUrl + PATH_SEARCH_SLASH);
				}
				else {
					url = new URL(baseUrl + "/" + PATH_SEARCH_SLASH);
				}
			}
		}
		catch (Exception e) {
			// ignore and just use the same urls as what was passed in
			url = baseUrl;
		}
		return url;
	}

	@Override
	protected void initialize() {
		super.initialize();

		dateFormatA = new SimpleDateFormat(dateFormatStrA);
		dateFormatB = new SimpleDateFormat(dateFormatStrB);
	}

	protected static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}
		try {
			URL url = new URL(args[0]);
			NsytMosaicW10nSessionSearchService svc = new NsytMosaicW10nSessionSearchService(null);
			for (FileResource res : svc.queryFiles(url)) {
				String v = res.toString();
				System.out.println(v);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(2);
		}
	}

	@Override
	public URL[] getEdrQueryUrls(URL url, String sol) {
		// The incoming URL must be non-null, because a null one comes back null and is
		// dereferenced on the next line.
		url = createSearchLocation(url);
		String encodedValue = null;
		String urlStr = url.toExternalForm();

		String solPath = "path:/*sol/"+sol+"/opgs/edr/";
		String vicPostfix = "/*VIC";
		String[] pdrTypes = {"mosaic"};

		StringBuffer sb = new StringBuffer();

		sb.append("w10n.type:fs.dir AND type:leaf");
		sb.append(" AND (");
		for (int i = 0; i < pdrTypes.length; i++) {
			sb.append(solPath).append(pdrTypes[i]).append(vicPostfix);
			if (i < (pdrTypes.length - 1)) {
				sb.append(" OR ");
			}
		}
		sb.append(" ) ");
		String query = sb.toString();
		if (NsytMosaicW10nSessionSearchService.printDebug) {
			System.out.println("DEBUG::getEdrQueryUrls:: query = " + query.toString() );
		}
		// This is standard Base64 of the platform-default bytes, and its "+", "/" and "="
		// characters go into the query string unescaped, unlike the URL-safe form used for RDR
		// queries.
		byte[] encodedBytes = Base64.encodeBase64(query.getBytes());
		String encodedQueryStr = new String(encodedBytes);
		String queryStr = "?output=json&start=0&limit="+500+"&query=" + encodedQueryStr;

		urlStr += queryStr;
		URL edrUrl = null;
		try {
			edrUrl = new URL(urlStr);
		}
		catch (MalformedURLException me) {
			me.printStackTrace();
			edrUrl = null;
		}

		// The result is always a one-element array, and the element is null when the URL is
		// malformed.
		return new URL[] { edrUrl };
	}

	@Override
	public URL[] getRdrQueryUrls(URL siteFileUrl, URL folderUrl, String sol, String edrFile, String query) {
		URL baseUrl = siteFileUrl;
		baseUrl = createSearchLocation(baseUrl);
		String encodedValue = null;
		String urlStr = baseUrl.toExternalForm();

		String edrUrl = folderUrl.toExternalForm();
		edrUrl = "path:/*sol/"+sol+"/opgs/edr/"+edrFile;
		String rdrUrl = "path:/*sol/"+sol+"/opgs/rdr/"+edrFile;
		String vicPostfix = "/*VIC";
		
		StringBuffer sb = new StringBuffer();
		sb.append("w10n.type:fs.dir AND type:leaf");
		sb.append(" AND (");
		String[] pdsTypes = {edrUrl, rdrUrl};
		for (int i = 0; i < pdsTypes.length; i++) {
			sb.append(pdsTypes[i]).append(vicPostfix);
			if (i < (pdsTypes.length - 1)) {
				sb.append(" OR ");
			}
		}
		sb.append(")");
		String queryStr = sb.toString();
		
		// URL-safe Base64 without padding needs no escaping in the query string; up to 5000 hits
		// are requested here, against 500 for EDRs.
		String encodedQueryStr = Base64.encodeBase64URLSafeString(queryStr.getBytes());
		queryStr = "?output=json&start=0&limit="+5000+"&query=" + encodedQueryStr;
		
		urlStr += queryStr;
		URL url = null;
		try {
			url = new URL(urlStr);
		}
		catch (MalformedURLException me) {
			me.printStackTrace();
			url = null;
		}
		return new URL[] { url };
	}
	
}
