/*
 * Builds the directory URLs that the W10n finder lists; queryFiles is inherited from
 * W10nServiceBase. EDR queries get one URL per instrument directory, of the form
 * root/instrument/siteNNNN/. RDR queries get a single URL for the directory that holds the EDR. A
 * main method lists one URL given on the command line and prints each file resource, so a server
 * can be checked by hand.
 */
package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

/**
 * 
 * Implements {@code MerPdsMosaicW10nService} for an HTTP file system.
 */
public class MerPdsMosaicW10nSessionFileSystemService extends W10nServiceBase implements MerPdsMosaicW10nService {

	protected static final String sol_dir = "sol";
	protected static final String edr_dir = "edr";
	protected static final String rdr_dir = "rdr";
	
	protected static final boolean RDR_QUERY_USE_PATTERN = false;

	public static final String PROPERTY_PRINT_DEBUG = "miv.merpdsmosaicw10nfsservice.debug.enabled";

	/**
	 * Set once at class load from PROPERTY_PRINT_DEBUG and false by default.
	 */
	protected static boolean printDebug = false;

	static {
		checkForDefaultUseOverride();
	}

	protected static void checkForDefaultUseOverride() {
		// The default "false" means prop is never null here.
		String prop = System.getProperty(PROPERTY_PRINT_DEBUG, "false");
		if (prop != null) {
			printDebug = Boolean.parseBoolean(prop);
		}
	}

	/**
	 * The root is not stored; each query method receives the root it needs.
	 */
	public MerPdsMosaicW10nSessionFileSystemService(URL treeRoot) {
	}

	/**
	 * Builds one query URL per instrument directory: [root]/[instrument]/site[site]/
	 */
	@Override
	public URL[] getEdrQueryUrls(URL treeRoot, String rdrDirName, String[] instrDirNames) {
		
		URL[] urls = new URL[0];

		String base = treeRoot.toExternalForm();
		// The trailing slash is removed so that joining with "/" does not double it, e.g. root
		// "r/", directory "d" and site "0042" give "r/d/site0042/".
		base = UrlUtils.removeEndingSlash(base);
		
		URL url = null;
		
		List<URL> urlList = new ArrayList<URL>();
		for (int i = 0; i < instrDirNames.length; i++) {
			String instrDirName = instrDirNames[i];
			
			url = null;
			String ref = base + "/" + instrDirName + "/site" + rdrDirName + "/";
			
			try {
				url = new URL(ref);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			// A malformed URL is printed and left out, so the array can be shorter than
			// instrDirNames.
			if (url != null) {
				urlList.add(url);
			}
		} // end for all edr ref methods
		urls = urlList.toArray(urls);
		
		return urls;
	}

	/**
	 * Queries the parent directory of the given edr.
	 */
	@Override
	public URL[] getRdrQueryUrls(URL root, URL edrUrl, String drop1, String drop2, String glob) {
		String ref = edrUrl.toExternalForm();
		
		for (int i = 0; i < 1; i++) {
			// One getParentUrl step turns the EDR file URL into the URL of its directory.
			ref = UrlUtils.getParentUrl(ref);
		}
		
		ref = UrlUtils.removeEndingSlash(ref);

		
		URL[] rdrQueryUrls = null;
		String refFinal = null;
		

		
			URL rdrUrl = null; 
			try {
				rdrQueryUrls = new URL[1];
				// The slash is added back so that the URL names the directory itself.
				refFinal = ref + "/";
				rdrUrl = new URL(refFinal);
				rdrQueryUrls[0] = rdrUrl;
			} catch (MalformedURLException e) {
				// On a malformed URL an empty array is returned, so the caller's query loop does
				// nothing.
				rdrQueryUrls = new URL[0];
			}
		
		return rdrQueryUrls;
	}

	public static void main(String[] args) {

		// Exits with status 2 unless exactly one argument is given, and also when the listing
		// fails.
		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}

		try {
			URL queryUrl = new URL(args[0]);

			MerPdsMosaicW10nSessionFileSystemService fsService = new MerPdsMosaicW10nSessionFileSystemService(null);

			List<FileResource> fileResources = null;
			fileResources = fsService.queryFiles(queryUrl);

			FileResource fileResource = null;
			String output = null;
			for (int k = 0; k < fileResources.size(); k++) {
				fileResource = fileResources.get(k);

				output = fileResource.toString();

				System.out.println(output);
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.exit(2);
		}

	}
}
