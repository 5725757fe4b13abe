/*
 * Builds W10n search-service request URLs that find EDR and RDR files by path pattern, not by
 * listing directories. A search location is formed by making the root end in "search/". To it are
 * added an instrument path and a footer asking for JSON with a result limit and a Base64-encoded
 * search expression. EDR requests are one per EDR search path and match leaf files under
 * DATA/SOL<sol> ending in IMG. The RDR request is a single URL whose expression ORs EDR and RDR
 * path hints for one sol and instrument category.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

import org.apache.commons.codec.binary.Base64;

public class OpgsW10nSessionSearchService extends W10nServiceBase implements OpgsPdsW10nService {

	/**
	 * Path fragment for searching W10n.
	 */
	public static final String PATH_SEARCH = "search";
	public static final String PATH_SEARCH_SLASH = "search/";

	protected URL url;
	
	
	/**
	 * Date format strings
	 */
	protected String dateFormatStrA = "yyyy-MM-dd HH:mm:ss";
	protected String dateFormatStrB = "yyyy-MM-dd'T'HH:mm:ss";
	
	
	/**
	 * DateFormat objects associated with the above strings
	 */
	protected DateFormat dateFormatA;
	protected DateFormat dateFormatB;
	
	protected static final String PATH_PREFIX = "path:/*/DATA/SOL";
	protected static final String PATH_SUFFIX = "/*IMG";
	protected static final String QUERY_PREFIX = "?output=json&start=0&limit=";
	
	protected static boolean printDebug = false;

	protected OpgsPdsInstrumentPaths _instrumentDirs;

	public OpgsW10nSessionSearchService(URL rootUrl) {
		_instrumentDirs = new OpgsPdsInstrumentPaths(rootUrl.toString());
	}

	protected URL createSearchLocation(URL initialUrl) {
		URL url = null;
		
		if (initialUrl == null) return null;
		
		try {
			String str = initialUrl.toString();
			if (str.endsWith(PATH_SEARCH_SLASH)) {
				url = initialUrl;
			}
 			else if (str.endsWith(PATH_SEARCH)) {
				url = new URL(initialUrl + "/");
			}
			else if (str.endsWith("/")) {
				url = new URL(initialUrl + PATH_SEARCH_SLASH);
			}
			else {
				url = new URL(initialUrl + "/" + PATH_SEARCH_SLASH);
			}
		} catch (Exception e) {
			url = initialUrl;
		}
		return url;
	}
	
	/**
	 * The base setup runs first; then parsers are built for space-separated and ISO-style
	 * 'T'-separated date-times.
	 */
	@Override
	protected void initialize() {
		super.initialize();
		dateFormatA = new SimpleDateFormat(dateFormatStrA);
		dateFormatB = new SimpleDateFormat(dateFormatStrB);
	}

	/**
	 * Prints every file resource returned for the single URL argument, exiting with status 2 on a
	 * wrong argument count or any exception.
	 */
	protected static void main(String[] args) {

		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}
		
		try {
			URL url = new URL(args[0]);

			OpgsW10nSessionSearchService w10n = new OpgsW10nSessionSearchService(null);
			
			List<FileResource> results = w10n.queryFiles(url);
			
			for (FileResource file : results) {
				String path = file.toString();
				System.out.println(path);
			}// for
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(2);
		}

	}

	public URL[] getEdrQueryUrls(URL rootUrl, String sol) {
		String tmpStr;
		URL curUrl;
		
		URL edrQueryPaths[] = new URL[0];
		
		List urlList = new ArrayList();
		
		// This string ends in "search/", so each entry is appended with no extra separator.
		String edrLocation = createSearchLocation(rootUrl).toExternalForm();
		String[] entries = _instrumentDirs.getEdrSearchPaths();
		
		/* Creates the footer of the request for the EDRs. The search string must not encompass the
		 * thumbnails!
		 */
		String searchNamespace = "w10n.type:fs.dir AND type:leaf";
		String query = PATH_PREFIX + sol + PATH_SUFFIX;
		query = searchNamespace + " AND " + query;
		Base64.encodeBase64URLSafeString(query.getBytes());
		Base64.encodeBase64(query.getBytes(), false, true);
		// Standard Base64, not chunked, of the platform-default bytes; it may hold '+', '/' and
		// '=' padding.
		byte[] encodedBytes = Base64.encodeBase64(query.getBytes());
		String encodedQuery = new String(encodedBytes);
		// Each request asks for the first 500 results only, starting at 0.
		String queryFooter = QUERY_PREFIX + 500 + "&query=" + encodedQuery;
		
		if (printDebug) System.out.println("DEBUG::getEdrQueryUrls:: query = " + query.toString());
		
		/* Create the request string */
		for (int index = 0; index < entries.length; index++) {

			tmpStr = entries[index];

			tmpStr = edrLocation + tmpStr + queryFooter;
			
			/* Create the URL -- skip it if input is bad */
			curUrl = null;
			try {
				curUrl = new URL(tmpStr);
			} catch (MalformedURLException e) { e.printStackTrace(); curUrl = null; }
			
			if (curUrl != null) {
				urlList.add(curUrl);
			}
		}
		
		return (URL[])urlList.toArray(edrQueryPaths);
	}
	
	public URL[] getRdrQueryUrls(URL rootUrl, URL edrUrl, String sol, String instrumentCategory, String wildcard) {
		System.err.println("OpgsW10nSessionSearchService:This ain't implemented cuz there are updates on the back end...(Jan09,2014)");
		String rootUrlStr = rootUrl.toExternalForm();
		String edrUrlStr = edrUrl.toExternalForm();

		createSearchLocation(rootUrl);
		
		String edrPathHint = "path:/*sol/" + sol + "/opgs/edr/" + instrumentCategory;
		String rdrPathHint = "path:/*sol/" + sol + "/opgs/rdr/" + instrumentCategory;

		// don't allow search to grab thumbs
		String pathSuffix = "/*IMG";

		StringBuffer namespace = new StringBuffer();
		namespace.append("w10n.type:fs.dir AND type:leaf");
		namespace.append(" AND (");
		// The loop wraps both hints, each with the IMG suffix, in parentheses and puts " OR " only
		// between them.
		String[] paths = new String[] { edrPathHint, rdrPathHint };
		for (int i = 0; i < paths.length; i++) {
			namespace.append(paths[i]).append(pathSuffix);
			if (i < paths.length - 1) {
				namespace.append(" OR ");
			}
		}
		namespace.append(")");
		// URL-safe Base64 without padding, unlike the standard encoding used for EDR requests.
		String encodedQuery = Base64.encodeBase64URLSafeString(namespace
				.toString().getBytes());
		// The limit is 5000, and the footer is appended directly to the root URL string.
		String queryFooter = QUERY_PREFIX + 5000 + "&query=" + encodedQuery;

		/* Create the request string */
		String fullUrlString = rootUrlStr + queryFooter;

		/* Create the URL -- null if input is bad */
		URL curUrl = null;
		try {
			curUrl = new URL(fullUrlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			curUrl = null;
		}

		// The array always holds one element, which is null when the URL could not be parsed.
		return new URL[] { curUrl };
	}
	
}
