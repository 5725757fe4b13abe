package jpl.mipl.mars.viewer.util;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * To allow users/developers to create their own FileFilter mechanism.
 * 
 
 */
public interface ImageFilter
{
	/**
	 * Option value meaning that no filtering is applied.
	 */
	public final static String NULL_OPTION = "ALL";

	/**
	 * @param finder
	 * @param productId
	 * @return true if a file is accepted, and false otherwise!
	 */
	public boolean accept(MarsImageFileFinder finder, String productId);
}
