/*
 * Turns an MSL mosaic product path into a group id by joining fixed-position fields of its file
 * name. The id is the instrument, sol, instrument type, location, sequence and version fields in
 * that order. The finder decides whether the name is well formed and pulls the file name out of
 * the path, and an ill-formed name gives null.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

public class MslMosaicGroupIdentifier implements GroupIdentifier {

	/**
	 * This is the finder's format check and file-name extraction.
	 */
	protected MslMosaicImageFileFinder finder;
	
	public MslMosaicGroupIdentifier(MslMosaicImageFileFinder finder) {
		this.finder = finder;
	}
	
	@Override
	public String getGroupId(String edrFilePath) {
		if (finder.isProductNameFormatted(edrFilePath) == false) {
			return null;
		}

		// The group id is built from fixed-position fields of the file name
		String filename = finder.extractFilename(edrFilePath);
		
		// The fields are characters 0-1, 7-11, 15-17, 24-28, 29-33 and 34, giving a 21-character
		// id. substring needs at least 35 characters, and a shorter name throws
		// StringIndexOutOfBoundsException unless the format check has already rejected it.
		String instrument_ = filename.substring(0, 2);
		String sol_ = filename.substring(7, 12);
		String instrument_type_ = filename.substring(15, 18);
		String location = filename.substring(24, 29);
		String seq_name_id = filename.substring(29, 34);
		String version_ = filename.substring(34, 35);
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(instrument_).append(sol_).append(instrument_type_);
		buffer.append(location).append(seq_name_id).append(version_);
		
		String result = buffer.toString();
		
		return result;
	}

}
