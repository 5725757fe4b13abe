package jpl.mipl.mars.viewer.finder.io;

import java.io.File;
import java.util.List;

/**
 * 
 * Interface for searching a directory for its contents.
 *
 */
public interface IDirectorySearch {

	/**
	 * given an IO File dir, return a List of the files matched by the regex
	 * @param dir
	 * @param regex
	 * @return the matching names, or null if the search could not be done
	 */
	public List<String> searchRegex(File dir, String regex);
	
	/**
	 * by contrast, given an IO File dir, return a List of the files matched by the glob
	 * @param dir
	 * @param glob
	 * @return the matching names, or null if the search could not be done
	 */
	public List<String> searchGlob(File dir, String glob);
	
}
