/*
 * Local-disk counterpart of the w10n path lister: it searches the root directory for entries
 * matching the folder regex, keeps those that are directories and caches their names at
 * construction. The local image finder iterates getSearchPaths and prefixes each name with its
 * tree root. A root that is not a directory gives an empty list.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.finder.io.DirectorySearchFactory;

public class MmmV2PdsLocalInstrumentPaths {
	
	public static final String NAME_SEPARATOR = "_";
	public static final String CODE_MAHLI = "MSLMHL";
	public static final String CODE_MARDI = "MSLMRD";
	public static final String CODE_MASTCAM = "MSLMST";
	
	public static final String[] instruments = { CODE_MAHLI, CODE_MARDI, CODE_MASTCAM};
	
	protected List<String> cachedPaths;
	protected String rootLocation;

	// Match: MSLMHL_#### or MSLMRD_#### or MSLMST_#### but don't match MSLMSRD_####
	public static final String MALIN_FOLDER_REGEX = "MSLM[HRS][LDT]_\\p{Digit}{4}";

	protected Pattern folderPattern;

	public MmmV2PdsLocalInstrumentPaths (String rootLocation) throws IllegalArgumentException {
		this.rootLocation = rootLocation;
		initializeCache();
	}

	protected void initializeCache () {
		folderPattern = Pattern.compile(MALIN_FOLDER_REGEX);
		cachedPaths = getFolders ();
	} // End initializeCache().

	
	protected List<String> getFolders () {

		List<String> cachedPathsLocal = new ArrayList();
	
		File subdir = new File(rootLocation);

		if (subdir.isDirectory()) {
			List<String> potentialDirs = DirectorySearchFactory.get().searchRegex(subdir, MALIN_FOLDER_REGEX);
			
			File potentialDir = null;
			
			for (String potentialFolder : potentialDirs) {
				
				// Filter out false matches (e.g. MSLMSRD item)
				potentialDir = new File(rootLocation + File.separator + potentialFolder);
				// Only the entry name relative to rootLocation is cached, so callers must join it
				// back to the root themselves.
				if (potentialDir.isDirectory()) {
					cachedPathsLocal.add (potentialFolder);
				}
			}
		}

		return cachedPathsLocal;
	} // End getFolders().

	
	/**
	 * Returns the cache as a fresh array; an empty cache gives a zero-length array, never null.
	 */
	public String [] getSearchPaths () {
		String[] a = new String[0];
		return (String[])cachedPaths.toArray(a);
	} // End getSearchPaths().
	

}
