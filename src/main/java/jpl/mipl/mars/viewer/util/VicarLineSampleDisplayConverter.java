package jpl.mipl.mars.viewer.util;

public class VicarLineSampleDisplayConverter implements
		LineSampleDisplayConverter {
	
	/* VICAR files use 1 based coordinate systems for lines and samples (/pixels/spots).
	 */
	public static final int FROM_IMG_TO_DIS_SAMP = 1;
	/**
	 * Offset added going to the display and subtracted coming back, e.g. image sample 0 displays
	 * as 1.
	 */
	public static final int FROM_IMG_TO_DIS_LINE = 1;

	/**
	 * Converts a sample (/pixel/spot) value from the image to the display
	 */
	public int getSampleFromImageToDisplay(int val) {
		// Integer.MIN_VALUE passes through unchanged in every direction as a marker value.
		if (val == Integer.MIN_VALUE) {
			return Integer.MIN_VALUE;
		} 
		else {
			val += FROM_IMG_TO_DIS_SAMP;
		}
		return val;
	}

	/**
	 * Converts a line value from the image to the display
	 */
	public int getLineFromImageToDisplay(int val) {
		if (val == Integer.MIN_VALUE) {
			return Integer.MIN_VALUE;
		} 
		else {
			val += FROM_IMG_TO_DIS_LINE;
		}
		return val;
	}

	/**
	 * Converts a sample (/pixel/spot) value from the display to the image
	 */
	public int getSampleFromDisplayToImage(int val) {
		if (val == Integer.MIN_VALUE) {
			return Integer.MIN_VALUE;
		} 
		else {
			// Display 1 gives image 0; MIN_VALUE is kept out because subtracting would wrap it to
			// Integer.MAX_VALUE.
			val -= FROM_IMG_TO_DIS_SAMP;
		}
		return val;
	}

	/**
	 * Converts a line value from the display to the image
	 */
	public int getLineFromDisplayToImage(int val) {
		if (val == Integer.MIN_VALUE) {
			return Integer.MIN_VALUE;
		} 
		else {
			val -= FROM_IMG_TO_DIS_LINE;
		}
		return val;
	}

}
