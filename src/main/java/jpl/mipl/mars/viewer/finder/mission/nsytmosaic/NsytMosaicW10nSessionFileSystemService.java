/*
 * Builds w10n file-system directory URLs for one sol's mosaic products. The EDR query URL appends
 * the sol and a fixed mipl/rdr/mosaic path to the base. The RDR query URL is made from that EDR
 * URL by dropping its last path segment and, if a format is given, adding it as an encoded
 * segment. A debug flag is read once from a system property when the class loads, and main runs
 * the inherited queryFiles for a URL given on the command line.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;
import jpl.mipl.mars.viewer.security.SessionURL;

public class NsytMosaicW10nSessionFileSystemService extends W10nServiceBase
implements NsytMosaicW10nService {

	SessionURL client;
	protected URL url;
	protected static final String mipl_dir = "mipl";
	protected static final String rdr_dir = "rdr";
	protected static final String mosaic_dir = "mosaic";
	protected static final boolean RDR_QUERY_USE_PATTERN = true;


	public static final String PROPERTY_PRINT_DEBUG = "miv.nsytw10nfsservice.debug.enabled";
	// By default don't print debug statements
	protected static boolean printDebug = false;

	public NsytMosaicW10nSessionFileSystemService(URL url) {
	}

	protected static void checkForDefaultUseOverride() {
		// Boolean.parseBoolean yields true only for "true" in any letter case, so any other value
		// leaves debugging off.
		String s = System.getProperty(PROPERTY_PRINT_DEBUG, "false");
		if (s != null) {
			printDebug = Boolean.parseBoolean(s);
		}
	}

	static {
		checkForDefaultUseOverride();
	}

	protected static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}
		try {
			URL url = new URL(args[0]);
			NsytMosaicW10nSessionFileSystemService svc = new NsytMosaicW10nSessionFileSystemService(null);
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
	public URL[] getEdrQueryUrls(URL baseUrl, String sol) {

		URL urls[] = {};
		String baseUrlTemp = baseUrl.toExternalForm();
		String encodedValue = null;
		List<URL> urllist = new ArrayList<URL>();
		URL dirUrl =  null;
		baseUrlTemp=baseUrlTemp + sol +"/"+mipl_dir+"/"+rdr_dir+"/" + mosaic_dir + "/";
		try {
			dirUrl = new URL(baseUrlTemp);
		}
		catch (MalformedURLException me) {
			me.printStackTrace();
			dirUrl = null;
		}
		if (dirUrl != null) {
			urllist.add(dirUrl);
		}
		// The result holds one URL, or is empty if the directory URL was malformed.
		URL urlstest[] = urllist.toArray(urls);
		
		return urlstest;
	}

	@Override
	public URL[] getRdrQueryUrls(URL baseSiteUrl, URL edrUrl, String sol, String goodEdr, String format) {

		String baseUrlTemp = edrUrl.toExternalForm();
		int lcount = 1; // strip the last path segment
		for (int i = 0; i < lcount; i++) {
			// For a URL ending in "/", the last slash is the trailing one, so ".../mosaic/" loses
			// only that slash, which is added back before the format; for ".../mosaic/a.VIC" the
			// file name is removed instead.
			int lindex = baseUrlTemp.lastIndexOf("/");
			baseUrlTemp = baseUrlTemp.substring(0, lindex);
		}
		
		URL url[] = {};

		try {
			url = new URL[1];
			String queryUrl = baseUrlTemp+"/";

			if (format != null) {
				// URL-encode the format so it can be used as a path segment
				String encodedValue = URLEncoder.encode(format, "UTF-8");
				queryUrl += encodedValue + "/";
			}
			url[0] = new URL(queryUrl);
		}
		catch (MalformedURLException me) {
			url = new URL[0];
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			// UTF-8 is always supported, so this should not happen
			url = new URL[0];
		}

		return url;
	}

}
