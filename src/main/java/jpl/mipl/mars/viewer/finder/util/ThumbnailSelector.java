package jpl.mipl.mars.viewer.finder.util;

import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * Implementations choose one thumbnail product name for an EDR location from a mixed-size
 * candidate list.
 */
public interface ThumbnailSelector {

	/**
	 * Return the product name of the thumbnail to be used for an EDR type product 
	 * @param finder Product Name Finder
	 * @param location Location of the file to be loaded
	 * @param candidates List of product names retrieved from the "find" method.  It may contain product names of any size type
	 * @return product name of the thumbnail, or null if none was found
	 */
	public String getEdrThumbnail(MarsImageFileFinder finder, String location, List candidates);
}
