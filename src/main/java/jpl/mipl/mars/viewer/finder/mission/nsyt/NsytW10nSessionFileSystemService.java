package jpl.mipl.mars.viewer.finder.mission.nsyt;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;
import jpl.mipl.mars.viewer.security.SessionURL;

/**
 * NsytW10nSessionFileSystemService uses the W10N Session file resource
 * interface to find files on the filesystem. Rather than using the W10N
 * /search facility, it builds directory URLs and lets the service traverse
 * the file hierarchy.
 */
public class NsytW10nSessionFileSystemService extends W10nServiceBase implements NsytW10nService {
	
	/** 
	 * This is the URL endpoint used to communicate with the w10n session fs 
	 */
	SessionURL client;
	protected URL url;
	protected String dateFormatStr = "yyyy-MM-dd HH:mm:ss";
	protected DateFormat dateFormat;
	
	protected static final String mipl_dir = "mipl";
	protected static final String edr_dir = "edr";
	protected static final String rdr_dir = "rdr";

	protected static final boolean RDR_QUERY_USE_PATTERN = true;

	public static final String PROPERTY_PRINT_DEBUG = "miv.nsytw10nfsservice.debug.enabled";

	protected static boolean printDebug = false;

	static {	
		// Note: If this static-member var does not get inited early enough,
		// other static member vars may not function as expected.
		checkForDefaultUseOverride();		
	}


	public NsytW10nSessionFileSystemService(URL url) {
		super();
	}
	
	/**
	 * Sets printDebug from the system property. An absent property reads as "false", and any value
	 * other than "true" (in any case) also gives false.
	 */
	protected static void checkForDefaultUseOverride() {
		// Check for debug system property
		String overrideValue = System.getProperty(PROPERTY_PRINT_DEBUG, "false");
		if (overrideValue != null) {
			printDebug = Boolean.parseBoolean(overrideValue); 
		}
	}		


	/**
	 * Test entry point. It needs exactly one URL argument and prints each file found under it. It
	 * exits with status 2 on a wrong argument count or on any exception.
	 */
	protected static void main(String[] args) {

		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}
		try {
			URL url = new URL(args[0]);

			NsytW10nSessionFileSystemService service = new NsytW10nSessionFileSystemService(null);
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
	
	
	/** Create best-guess query url(s) for the products: one directory URL
	 * per product id, under the mipl/edr directory of the given sol.
	 * Product ids that do not form a valid URL are skipped.
	 */
	@Override
	public URL[] getEdrQueryUrls(URL baseURL, String sol, String[] productIds) {
		URL[] defaultURLs = new URL[0];
		String baseURLStr = baseURL.toExternalForm(); 
		URL url = null;
		List<URL> urlList = new ArrayList<URL>();
		String addvalue = "/mipl/edr/";
		for (int i = 0; i < productIds.length; i++) {
			// The sol is appended right after the base, so the base must end with "/". For
			// example, base "B/", sol "0100" and id "X" give "B/0100/mipl/edr/X/".
			String str = baseURLStr + sol + addvalue + productIds[i] + "/";
			try {
				url = new URL(str);
			} catch (MalformedURLException e) {
				url = null;
				e.printStackTrace();
			}
			if (url != null) {
				urlList.add(url);
			}
		}
		
		// Ids that are skipped leave no null gaps; the array is just shorter than productIds.
		return urlList.toArray(defaultURLs);
	}

	/** Create best-guess query url(s) for the products: the edr and rdr
	 * directories for the product id, located three levels above the example
	 * file URL, optionally followed by the URL-encoded query.
	 * Returns an empty array if the URLs cannot be built.
	 */
	@Override
	public URL[] getRdrQueryUrls(URL baseURL, URL exampleFileURL, String sol, String productId, String query) {

		String exampleFileURLStr = exampleFileURL.toExternalForm();

		// Step up three path levels from the example file URL
		for (int i = 0; i < 3; i++) {
			// Each pass drops the last "/" and everything after it. For example, ".../S/a/b/f.IMG"
			// becomes ".../S". If the URL ends in "/", the first pass only removes that slash.
			// Fewer than three slashes makes substring throw, and nothing here catches it.
			exampleFileURLStr = exampleFileURLStr.substring(0,exampleFileURLStr.lastIndexOf("/"));
		}
		
        URL[] defaultURLs = new URL[0];
        URL[] urls = null;
		try {
        	urls = new URL[2];
			String ropsURLStr = exampleFileURLStr
					+ "/" + edr_dir
					+ "/" + productId
					+ "/";
			String roles_value = exampleFileURLStr
					+ "/" + rdr_dir
					+ "/" + productId
					+ "/";
			// The query is form-encoded, so spaces become "+". It is added as one more path level
			// to both URLs.
			if (query != null) {
				String encoded_query = URLEncoder.encode(query, "UTF-8");
				ropsURLStr += encoded_query + "/";
				roles_value += encoded_query + "/";
			}
			
        	// The order is fixed: index 0 is the edr directory and index 1 is the rdr directory.
        	urls[0] = new URL(ropsURLStr);
        	urls[1] = new URL(roles_value);
        } catch (MalformedURLException e) {
        	// Any failure returns an empty array, never a partly filled one.
        	urls = new URL[0];
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
			urls = new URL[0];
		}

        return urls;
	}
	
	
	
	
	/**
	 * Returns the base plus "/" and, when given, the prefix plus "/". For example, base "B" and
	 * prefix "p" give "B/p/", and a base already ending in "/" gets a double slash. An empty array
	 * means the URL could not be formed.
	 */
	public URL[] getQueryUrls(URL baseURL, String prefixValue) {
		String baseURLStr = baseURL.toExternalForm();
		URL[] urls = new URL[0];
		try {
			urls = new URL[1];
			String queryUrlStr =  baseURLStr + "/";
			if (prefixValue != null) { 
				queryUrlStr += prefixValue + "/";
			}
			urls[0] = new URL(queryUrlStr);
		} catch (MalformedURLException e) {
			urls = new URL[0];
		}
		return urls;
	}
	

}
