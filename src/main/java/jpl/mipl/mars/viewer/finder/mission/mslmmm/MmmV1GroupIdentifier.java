package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

public class MmmV1GroupIdentifier implements GroupIdentifier {
	
	protected MarsImageFileFinder finder;
	
	public MmmV1GroupIdentifier(MarsImageFileFinder finder) {
		this.finder = finder;
	}

	/** Returns the ten characters of the file name that end eleven characters before its end.
	 * If the file name is 32 characters or shorter, returns an empty String.
	 * 
	 * */
	@Override
	public String getGroupId(String imageName) {
		String retVal = "";
		// A 40-character name gives substring(19, 29). A null name throws NullPointerException.
		if (imageName.length() > 32) {
			retVal = imageName.substring(imageName.length() - 21, imageName.length() - 11);
		} 
		return retVal;
	}

}
