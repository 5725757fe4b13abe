package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import jpl.mipl.mars.viewer.finder.mission.mermosaic.MerMosaicGroupIdentifier;
import jpl.mipl.mars.viewer.finder.mission.mermosaic.MerMosaicImageFileFinder;

/**
 * MerPdsMosaicGroupIdentifier is used to extract the group id from the image file name. Group ids are used to group images together in the viewer
 * for display purposes.
 * 
 *
 */
public class MerPdsMosaicGroupIdentifier extends MerMosaicGroupIdentifier {

	public MerPdsMosaicGroupIdentifier(MerMosaicImageFileFinder someFinder) {
		super(someFinder);
	}

	/**
	 * Extract the group id from the given file name.
	 * The group id is built from the filename characters at
	 * indexes 0-5, 9-10, 14-20 and 25.
	 * 
	 * @param productFileName
	 * @return group id, or null if the name is not correctly formatted
	 */
	@Override
	public String getGroupId(String productFileName) {
		
		// Check product name format.
		if (! finder.isProductNameFormatted(productFileName)) {
			return null;
		}
		
		// The format check has passed, so the name has at least 26 characters and every substring
		// below is in range.
		String filename = finder.extractFilename(productFileName);
		
		// This keeps 6+2+7+1 = 16 characters. Indexes 6-8, 11-13 and 21-24 are dropped, so names
		// differing only there share a group id. This matches the fixed parts in createRdrPattern.
		String part1 = filename.substring(0, 6);
		String part2 = filename.substring(9, 11);
		String part3 = filename.substring(14, 21);
		String part4 = filename.substring(25, 26);
		StringBuffer b = new StringBuffer();
		b.append(part1).append(part2).append(part3).append(part4);
		return b.toString();
	}


}
