/*
 * Finds, through a w10n service, the instrument folders directly under a root URL and caches their
 * names once, during construction. getFolders parses the root as a URL, asks queryFolders for its
 * listing and keeps names fully matching the folder pattern. A malformed URL, an IOException or a
 * null listing each yield an empty list, so getSearchPaths then returns an empty array instead of
 * failing. main prints the cached names for a URL given on the command line or a default one.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

public class MmmV2PdsInstrumentPaths extends W10nServiceBase {
	
	public static final String NAME_SEPARATOR = "_";
	public static final String CODE_MAHLI = "MSLMHL";
	public static final String CODE_MARDI = "MSLMRD";
	public static final String CODE_MASTCAM = "MSLMST";
	
	public static final String[] instruments = { CODE_MAHLI, CODE_MARDI, CODE_MASTCAM};
	
	protected List<String> cachedPaths;
	protected String rootLocation;

	// Match: MSLMHL_#### or MSLMRD_#### or MSLMST_#### but don't match MSLMSRD_####
	public static final String MALIN_FOLDER_REGEX = "MSLM[HRS][LDT]_\\p{Digit}{4}";

	/**
	 * For example MSLMST_0001 matches, while MSLMSRD_0001 fails because R is not in [LDT].
	 */
	protected Pattern folderPattern;

	/**
	 * The remote folder query runs inside this constructor, so construction waits on the service.
	 */
	public MmmV2PdsInstrumentPaths (String rootLocation) throws IllegalArgumentException {
		this.rootLocation = rootLocation;
		initializeCache();
	}

	protected void initializeCache () {
		folderPattern = Pattern.compile(MALIN_FOLDER_REGEX);
		cachedPaths = getFolders ();
	} // End initializeCache().

	
	protected List<String> getFolders () {

		List<String> cachedPathsLocal = new ArrayList();

		List <FileResource> paths = null;

		URL w10nUrl = null;
		try {
			// A malformed root is not reported; it simply leaves the URL null and the cache empty.
			w10nUrl = new URL (rootLocation);
		} catch (MalformedURLException e) {
			// Ignore
		}
		if (w10nUrl == null) {
			return cachedPathsLocal;
		}
		
		// Get requested folder and process
		try {
			paths = (List<FileResource>)queryFolders (w10nUrl);
		} catch (IOException e) {
			// Ignore; return an empty list instead
		}
		if (paths == null) {
			return cachedPathsLocal;
		}
		String path = null;
		
		Iterator<FileResource> pathsIt = paths.iterator();
		FileResource resource = null;
		while (pathsIt.hasNext()) {
			resource = pathsIt.next();
			// The bare resource name, not a full URL, is tested and stored.
			path = resource.getName();
			
			// Store matching items into the cache
			if (folderPattern.matcher(path).matches()) {
				cachedPathsLocal.add(path);
			}
		}
				
		return cachedPathsLocal;
	} // End getFolders().

	
	/**
	 * The zero-length array lets toArray allocate a String[] of the right size.
	 */
	public String [] getSearchPaths () {
		String[] a = new String[0];
		return (String[])cachedPaths.toArray(a);
	} // End getSearchPaths().
	
	public URL[] getEdrQueryUrls(URL edrQueryUrl, String edrFileName, String[] edrDirUrls) {
		return null;
	}

	public URL[] getRdrQueryUrls(URL edrUrl, URL edrQueryUrl, String instrumentCode, String sol, String rdrVersion) {
		return null;
	}

	public static void main (String[] args) {
		String baseUrl = null;
		
		if (args.length == 1) {
			baseUrl = args[0];
		}
		else {
			baseUrl = "http://imaging-server.example:8080/archive/pds/imaging/msl/";
		}
		MmmV2PdsInstrumentPaths paths = new MmmV2PdsInstrumentPaths(baseUrl);
		
		String[] ipaths = paths.getSearchPaths();
		String ipath = null;
		
		
		// Any failure in getFolders shows up here only as an empty array, giving exit status 1.
		if (ipaths == null || ipaths.length == 0) {
			System.err.println("No path list was returned.  Bummer.");
			System.exit(1);
		}

		for (int i=0; i<ipaths.length; i++) {
			ipath = ipaths[i];
			System.out.println("Path entry: " + ipath);
		}
		
	}
}
