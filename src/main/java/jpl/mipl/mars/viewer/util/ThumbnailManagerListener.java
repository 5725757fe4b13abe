/*
 * Receives the label of each thumbnail that ThumbnailManager reports as ready.
 */
package jpl.mipl.mars.viewer.util;

public interface ThumbnailManagerListener {
	
	public void thumbnailAvailable(String label);

}
