/*
 * Builds the W10n directory URLs a finder lists to find EDR and RDR files in a PDS tree laid out
 * as instrument directories holding DATA/SOL<sol> subdirectories. getEdrQueryUrls makes one
 * listing URL per EDR search path that OpgsPdsInstrumentPaths gives for the root. getRdrQueryUrls
 * turns one EDR's URL into its own directory plus the matching RDR directory. Both return plain
 * URL arrays, and the listing itself is left to queryFiles, called on each URL. A debug flag, set
 * once in the static block, gates console output.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

public class OpgsW10nSessionFileSystemService extends W10nServiceBase implements OpgsPdsW10nService {

	protected static final String data_dir = "DATA";
	protected static final String sol_dir = "SOL";
	/**
	 * The sol string is appended straight after this, so sol "00022" gives "DATA/SOL00022".
	 */
	protected static final String PATH_ENTRY = data_dir + "/" + sol_dir;
	
	protected static final String edr_dir = "edr";
	protected static final String rdr_dir = "rdr";
	
	protected static final boolean RDR_QUERY_USE_PATTERN = false;
	
	public static final String PROPERTY_PRINT_DEBUG = "miv.mslpdsw10nfsservice.debug.enabled";
	protected static boolean printDebug = false;
	
	OpgsPdsInstrumentPaths _instrumentDirs;
	
	static {
		checkForDefaultUseOverride();
	}
	
	/**
	 * The instrument directory table is built from the root URL's string form.
	 */
	public OpgsW10nSessionFileSystemService(URL rootUrl) {
		_instrumentDirs = new OpgsPdsInstrumentPaths(rootUrl.toString());
	}
	
	protected static void checkForDefaultUseOverride() {
		String propValue;
		// Boolean.parseBoolean yields true only for a case-insensitive "true"; anything else,
		// including the "false" default, yields false.
		propValue = System.getProperty(PROPERTY_PRINT_DEBUG, "false");
		if (propValue != null) {
			printDebug = Boolean.parseBoolean(propValue);
		}
		printDebug = true;
	}
	
	public URL[] getEdrQueryUrls(URL rootUrl, String sol) {
		URL curUrl;
		String tmpStr;
		
		URL edrQueryPaths[] = new URL[0];
		
		/* Strip trailing slash */
		String rootUrlNoSlashString = UrlUtils.removeEndingSlash(rootUrl.toExternalForm());
		
		// Each entry is an EDR directory path relative to the root, and each becomes one candidate
		// URL.
		String[] entries = _instrumentDirs.getEdrSearchPaths();
		
		List urlList = new ArrayList();
		
		for (int index = 0; index < entries.length; index++) {
			tmpStr = entries[index];
			
			/* Construct the query string */
			tmpStr = rootUrlNoSlashString
				+ "/" + tmpStr + "/" + PATH_ENTRY + sol + "/";
			
			/* Create the URL -- skip it if input is bad */
			curUrl = null;
			// A malformed URL is only skipped, so the result may be shorter than entries, or
			// empty.
			try {
				curUrl = new URL(tmpStr);
			} catch (MalformedURLException e) { e.printStackTrace(); curUrl = null; }
			
			if (curUrl != null) {
				if (printDebug) System.out.println("DEBUG::OpgsW10nSessionFileSystemService:: Adding EDR URL: " + curUrl);
				urlList.add(curUrl);
			}
		}
		
		// Given a zero-length array, toArray returns a new URL[] sized to the list.
		return (URL[])urlList.toArray(edrQueryPaths);
	}
	
	/**
	 * sol, instrumentCategory and wildcard are not used here: whole directories are listed, and
	 * the caller prunes entries with its RDR name pattern.
	 */
	public URL[] getRdrQueryUrls(URL rootUrl, URL edrUrl, String sol, String instrumentCategory, String wildcard) {
		/* When going to RDRs, the simplest thing is to just get all in the directory and
		 * then prune afterwards. RDR names don't actually allow much restriction except
		 * by instrument by looking at the directory tagged with the camera name and they
		 * don't have the camera name in their file names.
		 */
		
		String edrParentUrl;
		edrParentUrl = edrUrl.toExternalForm();
		// Dropping the file name leaves the directory holding the EDR.
		edrParentUrl = UrlUtils.getParentUrl(edrParentUrl);
		
		// A null result means no RDR directory maps to this EDR directory; an empty array is then
		// returned and nothing is queried.
		String rdrSearchUrl = _instrumentDirs.convertEdrPathToRdrPath(edrParentUrl);
		
		URL[] urls = new URL[0];
		
		if (rdrSearchUrl != null) {
			try {
				// The EDR directory comes first, then the RDR directory; if either fails to parse,
				// the whole result is empty.
				urls = new URL[2];
				urls[0] = new URL(edrParentUrl);
				urls[1] = new URL(rdrSearchUrl);
			}
			catch (MalformedURLException e) { urls = new URL[0]; }
		}
		
		return urls;
	}
	
	/**
	 * Prints every file resource listed under the single URL argument, exiting with status 2 on a
	 * wrong argument count or any exception.
	 */
	public static void main(String[] args) {

		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}
		
		try {
			URL url = new URL(args[0]);

			OpgsW10nSessionFileSystemService w10n = new OpgsW10nSessionFileSystemService(null);
			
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
	
}
