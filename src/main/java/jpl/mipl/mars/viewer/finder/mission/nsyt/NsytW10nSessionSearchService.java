/*
 * Builds w10n search URLs that locate NSYT image files with a path query, not by walking
 * directories. Each query method first turns the caller's URL into a search endpoint with
 * createSearchLocation. It then builds a boolean query over file paths for the sol and product
 * ids, Base64-encodes it, and appends it with JSON and paging parameters. The two date formats are
 * created in initialize, after the base class setup.
 */
package jpl.mipl.mars.viewer.finder.mission.nsyt;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

import org.apache.commons.codec.binary.Base64;

public class NsytW10nSessionSearchService extends W10nServiceBase implements NsytW10nService {

	public static final String PATH_SEARCH = "search";
	public static final String PATH_SEARCH_SLASH = PATH_SEARCH + "/";
	
	protected URL url;
	
	protected static final String dateFormatStrA = "yyyy-MM-dd HH:mm:ss";
	protected static final String dateFormatStrB = "yyyy-MM-dd'T'HH:mm:ss";
	protected DateFormat dateFormatA, dateFormatB;

	protected static boolean printDebug = false;
	
	
	public NsytW10nSessionSearchService(URL url) {
		super();
	}
	
	/** Appends the search path to the given URL unless it already ends with it. */
	protected URL createSearchLocation(URL url) {
		URL locationUrl = null;
		
		// A null URL yields null, so callers that dereference the result need a non-null input.
		if (url == null) {
			return null;
		}
		
		try {
			String urlStr = url.toString();
			boolean hasSearch = urlStr.endsWith("search");
			boolean hasSearchSlash = urlStr.endsWith("search/");
			if (hasSearch || hasSearchSlash) {
				locationUrl = url;
			} else {
				boolean endsWithSlash = urlStr.endsWith("/");
				if (endsWithSlash) {
					locationUrl = new URL(url + PATH_SEARCH_SLASH);
				} else {
					locationUrl = new URL(url + "/" + PATH_SEARCH_SLASH);
				}
			}
		} catch (Exception e) {
			// If the new URL cannot be built, the input URL is returned unchanged.
			locationUrl = url;
		}
		
		return locationUrl;
	}
	
	@Override
	protected void initialize() {		
		// The base setup runs before the two formats are created; dateFormatB differs from
		// dateFormatA only by the literal T between date and time.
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

			NsytW10nSessionSearchService service = new NsytW10nSessionSearchService(null);
			List<FileResource> fileList = service.queryFiles(url); // as test			
			for (FileResource fileRes : fileList) {
				String s = fileRes.toString();
				System.out.println(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(2);
		}

	}
	
	@Override
	public URL[] getEdrQueryUrls(URL optionalURL, String sol, String[] productIds) {
		// A null optionalURL gives a null search location, and the next line would then throw a
		// NullPointerException.
		URL searchlocationUrl = createSearchLocation(optionalURL);

		String baseURLStr = searchlocationUrl.toExternalForm(); 
		
		String path = "path:/*sol/";
		String mipl_value = "/opgs/edr/";
		String images_value = "/*IMG";
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("w10n.type:fs.dir AND type:leaf");
		sb.append(" AND (");
		for (int i = 0; i < productIds.length; i++) {
			sb.append(path)
				.append(sol)
				.append(mipl_value)
				.append(productIds[i])
				.append(images_value);
			if (i < productIds.length-1) {
				sb.append(" OR ");
			}
		}
		sb.append(" ) ");
		
		String origQuery = sb.toString();
		
		if (printDebug) {
			System.out.println("DEBUG::getEdrQueryUrls:: query = "+origQuery.toString() );
		}
		
		Base64.encodeBase64URLSafeString(origQuery.getBytes());

		Base64.encodeBase64(origQuery.getBytes(), false, true);
		
	    // Uses the standard Base64 alphabet with no line chunking, over the platform default
	    // charset bytes.
	    byte[] b = Base64.encodeBase64(origQuery.getBytes()); 

		String base64_query = new String(b);
		
        // Requests JSON output and at most 500 results, starting at offset 0.
        String w10nParams = "?output=json&start=0&limit="  + 500
        		+ "&query=" + base64_query;
        String edrQuery = baseURLStr + w10nParams;
		
        URL edrURL;
		try {
			edrURL = new URL(edrQuery);
		} catch (MalformedURLException e) {
			// A malformed URL leaves a single null element in the returned array, not an empty
			// array.
			edrURL = null;
			e.printStackTrace();
		}

		return new URL[] { edrURL };
	}
	
	@Override
	public URL[] getRdrQueryUrls(URL optionalURL, URL exampleURL, String sol, String productId, String query) {

		URL searchlocationUrl = createSearchLocation(optionalURL);
		
		String baseURLStr = searchlocationUrl.toExternalForm();
		String exampleURLStr = exampleURL.toExternalForm();
		
		// Search both the edr and rdr directories of the product for image files
		String path = "path:/*sol/";
		String rdr_value = "/opgs/rdr/";
		String edr_value = "/opgs/edr/";
		String images_value = "/*IMG";
		
		StringBuffer sb = new StringBuffer();
		sb.append("w10n.type:fs.dir AND type:leaf");
		sb.append(" AND (");
		String[] roleStrings = {
			path + sol + edr_value + productId + images_value,
			path + sol + rdr_value + productId + images_value
		};
		for (int i = 0; i < roleStrings.length; i++) {
			sb.append(roleStrings[i]);
			if (i < roleStrings.length-1) {
				sb.append(" OR ");
			}
		}
		sb.append(")");
        String origQuery = sb.toString();

		// Uses the URL-safe alphabet, with - and _ in place of + and / and no padding, unlike the
		// EDR query.
		String base64_query = Base64.encodeBase64URLSafeString(origQuery.getBytes());
		
        // Allows up to 5000 results, where the EDR query allows 500.
        String w10nParams = "?output=json&start=0&limit="  + 5000
        		+ "&query=" + base64_query;
        String rdrRopsQuery = baseURLStr + w10nParams;
		
        URL rdrURL;
		try {
			rdrURL = new URL(rdrRopsQuery);
		} catch (MalformedURLException e) {
			// As for EDRs, failure returns an array holding one null element.
			rdrURL = null;
			e.printStackTrace();
		}
		
		return new URL[] { rdrURL }; 
	}

}
