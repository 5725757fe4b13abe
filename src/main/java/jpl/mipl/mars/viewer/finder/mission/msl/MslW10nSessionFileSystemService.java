/*
 * Builds plain directory URLs for MSL image products laid out as sol/<sol>/opgs/edr or
 * rdr/<product>/ under a w10n file-system root. getEdrQueryUrls gives one folder per product
 * identifier. getRdrQueryUrls works out the opgs folder from a sample EDR file URL and returns an
 * EDR folder and an RDR folder for one product. getQueryUrls gives the root or one sol folder. A
 * debug flag is read from a system property once, at class load, and main is a command-line check
 * that prints the files listed at one URL.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;
import jpl.mipl.mars.viewer.security.SessionURL;

public class MslW10nSessionFileSystemService extends  W10nServiceBase implements MslW10nService {

	SessionURL client;
	
	protected URL url;
	
	protected String dateFormatStr = "yyyy-MM-dd HH:mm:ss";
	
	protected DateFormat dateFormat;
	
	
	/**
	 * These names are joined into paths such as sol/100/opgs/edr/ABC/ by the URL builders below.
	 */
	protected final static String sol_dir = "sol";
	protected final static String opgs_dir = "opgs";
	protected final static String edr_dir  = "edr";
	protected final static String rdr_dir  = "rdr";
	
	protected final static boolean RDR_QUERY_USE_PATTERN = true;
	
	public static final String PROPERTY_PRINT_DEBUG = "miv.mslw10nfsservice.debug.enabled";
	
	protected static boolean printDebug = false;
	
	
	static {
		// Runs once per class load, so the debug property must be set before this class is first
		// used.
		checkForDefaultUseOverride();
	}
	
	public MslW10nSessionFileSystemService(URL url) {
	}
	
	protected static void checkForDefaultUseOverride() {
		// The "false" default means a missing property leaves debugging off. Boolean.parseBoolean
		// returns true only for "true" in any case, so a value like "yes" turns it off.
		String printDebugStr = System.getProperty(PROPERTY_PRINT_DEBUG, "false");
		if (printDebugStr != null) {
			printDebug = Boolean.parseBoolean(printDebugStr);
		}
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
			
			MslW10nSessionFileSystemService service = new MslW10nSessionFileSystemService(null);
			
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
	

	@Override
	public URL[] getEdrQueryUrls(URL url, String sol, String[] pids) {
		URL[] urls = null;
		String baseUrlStr = url.toExternalForm();
		
		String queryPath = null;
		
		List<URL> urlList = new ArrayList<URL>();
		
		String queryBase = "/" + opgs_dir + "/" + edr_dir + "/";
		
		for (int index = 0 ; index < pids.length; ++index) {
			queryPath = new StringBuilder().append(baseUrlStr).append(sol_dir).append("/").append(sol).append(queryBase).append(pids[index]).append("/").toString();
			
			URL imgUrl = null;
			try {
				imgUrl = new URL(queryPath);
			}
			catch (MalformedURLException murle) {
				murle.printStackTrace();
				imgUrl = null;
			}
			// A product whose URL is malformed is dropped, so the array can be shorter than pids,
			// and an empty pids gives an empty array.
			if (imgUrl != null) {
				urlList.add(imgUrl);
			}
		}
		
		urls = (URL[]) urlList.toArray(new URL[0]);
		return urls;
	}

	@Override
	public URL[] getRdrQueryUrls(URL url, URL sampleUrl, String sol, String productId, String filter) {

		// Strip the last three path segments from the sample URL
		String baseUrlStr = sampleUrl.toExternalForm();
		// Each pass cuts off the text from the last "/" onward. For example,
		// ".../sol/100/opgs/edr/ABC/f.IMG" becomes ".../sol/100/opgs". The sample needs at least
		// three "/" characters, because this loop is outside the try and substring(0, -1) would
		// throw.
		for (int index = 0; index < 3; ++index) {
			baseUrlStr = baseUrlStr.substring(0, baseUrlStr.lastIndexOf("/"));
		}

		URL[] urls = new URL[] {};
		try {
			String edrQueryPath = null;
			String rdrQueryPath = null;

			edrQueryPath = new StringBuilder().append(baseUrlStr).append("/").append(edr_dir).append("/").append(productId)
					.append("/").toString();
			rdrQueryPath = new StringBuilder().append(baseUrlStr).append("/").append(rdr_dir).append("/").append(productId)
					.append("/").toString();

			// apply session query string filter if available
			if (filter != null) {
				// Form encoding turns a space into "+" and "/" into "%2F", so "a b/c" becomes
				// "a+b%2Fc" and stays a single path segment.
				String filterEncoded = URLEncoder.encode(filter, "UTF-8");
				edrQueryPath += filterEncoded + "/";
				rdrQueryPath += filterEncoded + "/";
			}

			URL edrUrl = new URL(edrQueryPath);

			URL rdrUrl = new URL(rdrQueryPath);

			urls = new URL[] { edrUrl, rdrUrl };
		}
		catch (MalformedURLException murle) {
			// On any failure the caller gets an empty array, never null.
			urls = new URL[] {} ;
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			urls = new URL[] {} ;
		}
		
		return urls;
	}
	
	public URL[] getQueryUrls(URL url, String sol) {
		
		URL[] urls = null;
		
		String baseUrlStr = url.toExternalForm();
		
		try {
			String query1 = baseUrlStr + "/";
			if (sol != null) {
				query1 = query1 + sol + "/";
			}
			
			URL query1Url = new URL(query1);
			
			urls = new URL[] { query1Url };
		}
		catch (MalformedURLException murle) {
			urls = new URL[] {};
		}
		return urls;
		
	}
}
