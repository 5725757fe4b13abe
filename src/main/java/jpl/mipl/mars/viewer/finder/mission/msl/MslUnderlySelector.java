package jpl.mipl.mars.viewer.finder.mission.msl;

import jpl.mipl.mars.viewer.finder.util.SurrogateUnderlySelector;

/**
 * Selection service for MSL instruments - delegates to surrogate selection.
 *   
 */
public class MslUnderlySelector extends SurrogateUnderlySelector {

	MslImageFileFinder _mslFinder;
	
	public MslUnderlySelector(MslImageFileFinder finder) {
		super(finder);
		_mslFinder = finder;
	}

	/**
	 * Provides a surrogate overlay ID: the overlay ID with its last character replaced
	 * by "_", if that last character equals the special flag of the filename.
	 */
	@Override
	protected String getSurrogateOverlayId(Object key) {
		// A null key throws a NullPointerException here.
		String filename = key.toString();
		String foundId = null;
		
		String stereoId = _mslFinder.getOverlayId(filename);
		if (stereoId != null) {
			String specialFlag = _mslFinder.extractSpecialFlag(filename);
			
			// The overlay ID must end with the special flag of the filename.
			int stereoLastSpot = stereoId.length() - 1;
			if (stereoId.substring(stereoLastSpot, stereoLastSpot + 1).equals(specialFlag)) {
				String prefix = stereoId.substring(0, stereoLastSpot);
				foundId = prefix + "_";
			}
		}
		
		return foundId;
	}

}
