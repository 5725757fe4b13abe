/*
 * Builds w10n search-endpoint URLs that find EDR and RDR image leaves with a boolean path query.
 * The query is Base64-encoded and placed in the query parameter. Both builders first pass the base
 * URL through createSearchLocation, so requests go to its search/ path. EDR requests ask for up to
 * 500 hits and RDR requests for up to 5000, both as JSON starting at offset 0, and each builder
 * returns a one-element array.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

import org.apache.commons.codec.binary.Base64;

public class MslW10nSessionSearchService extends W10nServiceBase implements MslW10nService {
	
	public static final String PATH_SEARCH = "search";
	
	public static final String PATH_SEARCH_SLASH = PATH_SEARCH + "/";

	protected URL url;
	
	protected static final String dateFormatStrA = "yyyy-MM-dd HH:mm:ss";
	
	protected static final String dateFormatStrB = "yyyy-MM-dd'T'HH:mm:ss";
	
	protected DateFormat dateFormatA;
	
	protected DateFormat dateFormatB;
	
	protected static boolean printDebug = false;
	
	public MslW10nSessionSearchService(URL url) {
		super();
	}
	
	
	protected URL createSearchLocation(URL url) {
		URL resultUrl = null;
		if (url == null) {
			return resultUrl;
		}
		
		try {
			String urlDataStr = url.toString();
			if (urlDataStr.endsWith(PATH_SEARCH) || urlDataStr.endsWith(PATH_SEARCH_SLASH)) {
				resultUrl = url;
			}
			else {
				if (urlDataStr.endsWith("/")) {
					resultUrl = new URL(url + PATH_SEARCH_SLASH);
				}
				else {
					resultUrl = new URL(url + "/" + PATH_SEARCH_SLASH);
				}
			}
		}
		catch (Exception e) {
			resultUrl = url;
		}
		
		return resultUrl;
		
	}
	
	
	/**
	 * Initialize the service, setting up some components needed internally.
	 */
	@Override
	protected void initialize() {
		super.initialize();
		dateFormatA = new SimpleDateFormat(dateFormatStrA);
		dateFormatB = new SimpleDateFormat(dateFormatStrB);
	}
	
	
	/**
	 * Simple test method.
	 * 
	 * @param args Arguments
	 */
	static protected void main(String[] args) {
		
		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}
		
		try {
			URL url = new URL(args[0]);
			
			MslW10nSessionSearchService service = new MslW10nSessionSearchService(null);
			
			List<FileResource> fileList = service.queryFiles(url);
			FileResource rec;
			for (Iterator iter = fileList.iterator(); iter.hasNext(); ) {
				rec = (FileResource) iter.next();
				String recStr = rec.toString();
				System.out.println(recStr);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(2);
		}
	}
	
	/**
	 * Get URL's for querying EDR info.
	 * 
	 * @param url Original URL used in query
	 * @param sol Sol number
	 * @param pids product identifiers
	 * @return Array containing URL's to query EDR info.
	 */
	@Override
	public URL[] getEdrQueryUrls(URL url, String sol, String[] pids) {
		URL[] queryUrls = null;
		
		// createSearchLocation returns null only for a null url, so url must be non-null here or
		// toExternalForm fails.
		url = createSearchLocation(url);
		
		String baseUrl = url.toExternalForm();

		String edrPrefix = "path:/*sol/" + sol + "/opgs/edr/";
		String idSuffix = "/*IMG";
		
		StringBuffer query = new StringBuffer();
		query.append("w10n.type:fs.dir AND type:leaf");
		query.append(" AND (");
		for (int index = 0; index < pids.length; ++index) {
			query.append(edrPrefix).append(pids[index]).append(idSuffix);
			if (index < (pids.length - 1)) {
				query.append(" OR " );
			}
		}
		query.append(" ) ");
		
		String query1Str = query.toString();
		
		if (printDebug) {
			System.out.println("DEBUG::getEdrQueryUrls:: query = " + query.toString());
		}
		
		Base64.encodeBase64URLSafeString(query1Str.getBytes());
		Base64.encodeBase64(query1Str.getBytes(), false, true);
		
		// This is the standard Base64 alphabet with "=" padding and no line breaks, appended
		// without further escaping. The query bytes use the platform default charset.
		byte[] query1Byte = Base64.encodeBase64(query1Str.getBytes());
		query1Str = new String(query1Byte);
		
		int limit = 500;
		String optionsStr = "?output=json&start=0&limit=" + limit + "&query=" + query1Str;
		
		String fullUrl = baseUrl + optionsStr;
		
		URL queryUrl1;
		try {
			queryUrl1 = new URL(fullUrl);
		}
		catch (MalformedURLException me) {
			// A malformed URL still yields a one-element array, whose only element is null.
			me.printStackTrace();
			queryUrl1 = null;
		}
		
		queryUrls = new URL[] { queryUrl1 } ;
		return queryUrls;
	}
	
	/**
	 * Get URL's for querying RDR info.
	 * 
	 * @param url Original URL used in query
	 * @param edrUrl EDR file URL
	 * @param sol Sol number
	 * @param productId product ID
	 * @param edrUrlToSearch Additional filter (unused)
	 * @return Array containing URL's to query RDR batch info.
	 */
	@Override
	public URL[] getRdrQueryUrls(URL url, URL edrUrl, String sol, String productId, String edrUrlToSearch) {
		URL[] queryUrls = null;
		
		url = createSearchLocation(url);
		
		String baseUrl = url.toExternalForm();
		
		String sampleUrl = edrUrl.toExternalForm();
		
		String edrSearchPrefix = "path:/*sol/" + sol + "/opgs/edr/" + productId;
		String rdrSearchPrefix = "path:/*sol/" + sol + "/opgs/rdr/" + productId;
		String idSuffix = "/*IMG";
		
		StringBuffer query = new StringBuffer();
		query.append("w10n.type:fs.dir AND type:leaf");
		query.append(" AND (");
		String[] prefixArr = new String[]{edrSearchPrefix, rdrSearchPrefix};
		for (int index = 0; index < prefixArr.length; ++index) {
			query.append(prefixArr[index]).append(idSuffix);
			if (index < (prefixArr.length - 1)) {
				query.append(" OR " );
			}
		}
		query.append(")");
		
		String query1Str = query.toString();
		
		// URL-safe Base64 uses "-" and "_" in place of "+" and "/" and drops padding, so the text
		// can sit in the query string as is.
		query1Str = Base64.encodeBase64URLSafeString(query1Str.getBytes());
		
		int limit = 5000;
		String optionsStr = "?output=json&start=0&limit=" + limit + "&query=" + query1Str;
		
		String fullUrl = baseUrl + optionsStr;
		
		URL queryUrl1;
		try {
			queryUrl1 = new URL(fullUrl);
		}
		catch (MalformedURLException me) {
			me.printStackTrace();
			// As with EDR queries, a failure returns an array holding one null rather than an
			// empty array.
			queryUrl1 = null;
		}
		
		queryUrls = new URL[] { queryUrl1 } ;
		
		return queryUrls;
	}
}
