package jpl.mipl.jade.controls;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

/**
 * The bands shown in the red, green and blue channels of an image.  Changes
 * fire the properties "redBand", "greenBand" and "blueBand" with an Integer
 * band index; -1 means no band (the channel is black).
 */
public class TriBandSelectModel extends PropertyManagerImpl {

	/**
	 * The index into this array is the channel: 0 red, 1 green, 2 blue.
	 */
	public static final String[] PROPERTY_NAMES = { "redBand", "greenBand", "blueBand" };

	public TriBandSelectModel() {
		reset();
	}

	/**
	 * Shows bands 0, 1 and 2 in red, green and blue.
	 */
	public void reset() {
		// Channel i gets band i, so this assumes the image has at least three bands.
		for (int i = 0; i < PROPERTY_NAMES.length; i++)
			setBand(i, i);
	}

	/**
	 * @param channel 0 = red, 1 = green, 2 = blue
	 * @param band    band index, or -1 for none
	 */
	public void setBand(int channel, Integer band) {
		// A channel outside 0..2 throws ArrayIndexOutOfBoundsException.
		setProperty(PROPERTY_NAMES[channel], band);
	}

	public int getBand(int channel) {
		return getIntProperty(PROPERTY_NAMES[channel]);
	}
}
