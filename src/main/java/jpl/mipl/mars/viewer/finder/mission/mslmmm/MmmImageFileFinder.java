package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

public interface MmmImageFileFinder extends MarsImageFileFinder {
	/**
	 * Largest sol number, and the text that stands for an unknown sol.
	 */
	public static final int SOL_MAX = 99999;
	public static final String SOL_UNKNOWN = "UNK";

	/** returns MMM-specific processing code
	 * 
	 * */
	public String extractProcessingCode(String imagePath);

	/** returns the MMM-specific image track id of the image
	 * */
	public String extractImageTrackId(String imagePath);



}
