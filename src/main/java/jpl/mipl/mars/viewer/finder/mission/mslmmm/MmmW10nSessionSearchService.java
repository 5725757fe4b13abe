/*
 * Builds w10n search URLs that find EDR and RDR image leaves through a text query over file paths.
 * Each query method first normalizes the base so that it ends in "search/". It then builds a query
 * of the form "w10n.type:fs.dir AND type:leaf AND (path:... OR path:...)", Base64-encodes it, and
 * adds it after output=json, start=0 and a result limit. EDR queries cover many EDR names in one
 * URL and cap results at 500. RDR queries cover the edr and rdr directories of one EDR and cap
 * results at 5000. initialize builds the two date parsers, and main prints the files found at a
 * URL given on the command line.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

import org.apache.commons.codec.binary.Base64;

public class MmmW10nSessionSearchService extends W10nServiceBase implements
		MmmW10nService {

	/**
	 * Used both to detect a base that already points at the search endpoint and as the segment
	 * appended when it does not.
	 */
	public static final String PATH_SEARCH = "search";
	public static final String PATH_SEARCH_SLASH = PATH_SEARCH + "/";

	public static final String KEY_TOTAL = "total";
	public static final String KEY_RESULT = "result";
	public static final String KEY_NAME = "name";
	public static final String KEY_MODIFIED = "mtime";
	public static final String KEY_SIZE = "size";
	public static final String KEY_PATH = "path";

	protected URL url;
	
	protected String dateFormatStrA = "yyyy-MM-dd HH:mm:ss";
	protected String dateFormatStrB = "yyyy-MM-dd'T'HH:mm:ss";
	
	// Examples:  1988-04-01T15:09:01
	protected DateFormat dateFormatA;
	protected DateFormat dateFormatB;


	protected static boolean printDebug = false;
	
	
	public MmmW10nSessionSearchService(URL url) {
		super();
	}

	protected static URL createSearchLocation(URL url) {
		URL result = null;

		if (null == url)
			return (result);

		try {
			String loc = url.toString();

			if (loc.endsWith(PATH_SEARCH)
					|| loc.endsWith(PATH_SEARCH_SLASH)) {
				result = url;
			} else {
				if (loc.endsWith("/"))
					result = new URL(url
							+ PATH_SEARCH_SLASH);
				else
					result = new URL(url + "/"
							+ PATH_SEARCH_SLASH);
			}
		} catch (Exception ex) {
			result = url;
		}

		return (result);
	}

	@Override
	protected void initialize() {
		// One parser handles timestamps with a space between date and time, the other handles the
		// 'T' form shown above.
		dateFormatA = new SimpleDateFormat(dateFormatStrA);
		dateFormatB = new SimpleDateFormat(dateFormatStrB);
	}

	protected static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}

		URL url = null;

		try {
			url = new URL(args[0]);

			MmmW10nSessionSearchService client = new MmmW10nSessionSearchService(null);

			for (FileResource resource : client.queryFiles(url)) {
				String text = resource.toString();

				System.out.println(text);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(2);
		}
	}	
	
	
	
	@Override
	public URL[] getEdrQueryUrls(URL base, String sol, String [] edrFileNames) {
		URL [] result = null;

		// A null base stays null here, and toExternalForm then throws NullPointerException, so
		// base is required.
		base = createSearchLocation(base);
		
		URL resultUrl = null;
		String locationString = base.toExternalForm();
		
		String pathPrefix = "path:/*sol/" + sol + "/soas/edr/";
		String pathSuffix = "/*IMG";
		
		StringBuffer query = new StringBuffer();
		
		query.append("w10n.type:fs.dir AND type:leaf");
		
		query.append(" AND (");
		
		for (int i = 0; i < edrFileNames.length; i++) {
			query.append(pathPrefix).append(edrFileNames[i]).append(pathSuffix);
			
			// " OR " goes only between terms, so an empty name array leaves the query ending in "
			// AND ( ) ".
			if (i < edrFileNames.length - 1)
				query.append(" OR ");
		}

		query.append(" ) ");

		String queryStr = query.toString();

		if (printDebug) {
			System.out.println("DEBUG::getEdrQueryUrls:: query = " + queryStr);
		}
		
		byte [] queryBytes = Base64.encodeBase64URLSafeString(queryStr.getBytes()).getBytes();

		queryBytes = Base64.encodeBase64(queryStr.getBytes(), false,
				true);
		
		// Standard Base64 of the platform-default bytes, with no line breaks, is what goes into
		// the URL.
		queryBytes = Base64.encodeBase64(queryStr.getBytes());
		
		String queryStr_b = new String(queryBytes);
		
		int result_limit = 500;
		
		String SEARCH_URL_PARAM_S_1 = "?output=json&start=0&limit=";
		String SEARCH_URL_PARAM_S_2 = "&query=";
		
		String encodedQuery = queryStr_b;
		
		String value = SEARCH_URL_PARAM_S_1 + result_limit + SEARCH_URL_PARAM_S_2 + encodedQuery;
		String queryUrlString = locationString + value;
		
		try {
			resultUrl = new URL(queryUrlString);
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
			resultUrl = null;
		}

		// A malformed URL still gives a one-element array, whose element is null, so callers must
		// check it.
		result = new URL[1];
		result[0] = resultUrl;
		
		return result;
	}

	@Override
	public URL[] getRdrQueryUrls(URL base, URL edrSearchBase, String sol, String edrFileName, String rdrMatchString) {
		base = createSearchLocation(base);
		
		URL resultUrl = null;
		String locationString = base.toExternalForm();
		
		edrSearchBase.toExternalForm();
		
		String pathPrefixEDR = "path:/*sol/" + sol + "/soas/edr/" + edrFileName;
		String pathPrefixRDR = "path:/*sol/" + sol + "/soas/rdr/" + edrFileName;

		String pathSuffix = "/*IMG";
		
		StringBuffer query = new StringBuffer();
		
		query.append("w10n.type:fs.dir AND type:leaf");
		
		query.append(" AND (");
		
		String [] pathMatch = {
				pathPrefixEDR, 
				pathPrefixRDR
				};
		
		for (int i = 0; i < pathMatch.length; i++) {
			query.append(pathMatch[i]).append(pathSuffix);
			
			if (i < pathMatch.length - 1)
				query.append(" OR ");
		}

		query.append(")");

		String queryStr = query.toString();
		
		// Unlike the EDR query, this uses the URL-safe Base64 alphabet without padding.
		byte [] queryBytes = Base64.encodeBase64URLSafeString(queryStr.getBytes()).getBytes();

		String queryStr_b = new String(queryBytes);
		
		int result_limit = 5000;
		
		String SEARCH_URL_PARAM_S_1 = "?output=json&start=0&limit=";
		String SEARCH_URL_PARAM_S_2 = "&query=";
		
		String encodedQuery = queryStr_b;
		
		String value = SEARCH_URL_PARAM_S_1 + result_limit + SEARCH_URL_PARAM_S_2 + encodedQuery;
		String queryUrlString = locationString + value;
		
		try {
			resultUrl = new URL(queryUrlString);
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
			resultUrl = null;
		}

		// As with EDRs, a malformed URL leaves a single null element rather than an empty array.
		URL [] result = new URL[1];
		result[0] = resultUrl;
		
		return result;
	}
}
