/*
 * Builds display text for an image product by asking the shared finder for the type, geometry,
 * special flag and color filter parsed from its path, substituting placeholders when a field is
 * missing. Every method reads the finder given at construction, and nothing is cached, so each
 * call parses the path again.
 */
package jpl.mipl.mars.viewer.finder.mission.nsyt;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;
import jpl.mipl.mars.viewer.util.TypeIdToName;

/**
 * Display texts for NSYT image products.
 */
public class NsytUiContext implements MissionSpecUiContext {


	NsytImageFileFinder info;

	public NsytUiContext(NsytImageFileFinder finder)	{
		info = finder;
	}


	/**
	 * The abbreviation is type followed by geometry, with "-flag" appended only when the flag is
	 * not "_"; for example type "X", geometry "L" and flag "P" give "XL-P", while a null flag
	 * counts as "_" and gives "XL".
	 */
	@Override
	public String getTypeShortDisplay(String path) {

		String type, geom, flag;
		type = info.extractImageType(path, (short) 1);
		geom = info.extractGeometry(path);
		flag = info.extractSpecialFlag(path);

		if (type == null) {
			type = "???";
		}
		if (geom == null) {
			geom = "";
		}
		if (flag == null) {
			flag = "_";
		}

		String geom_and_flag;
		if (flag.equals("_")) {
			geom_and_flag = geom;
		} else {
			geom_and_flag = geom + "-" + flag;
		}
		String abbrev = type + geom_and_flag;

		return abbrev;
	}


	/**
	 * No long form is produced, so callers always receive null.
	 */
	@Override
	public String getTypeLongDisplay(String path) {

		return null;
	}


	@Override
	public String getFilterName() {

		return "Special Flag";
	}


	@Override
	public String getFilterEntry(String path) {

		String flag;
		flag = info.extractSpecialFlag(path);
		return flag;
	}


	/**
	 * Each known part becomes a labelled entry, the entries are joined with " , " and wrapped in
	 * parentheses; a geometry number of -1, an unnamed geometry, a "_" or null flag and a null
	 * filter are each omitted, and with nothing left the result is the empty string.
	 */
	@Override
	public String getSupplementalDescription(String path) {

		List<String> strList;
		String geom, specflag, colfilt;
		int geom_num;
		String descrip;

		descrip = "";
		strList = new ArrayList<String>();
		geom_num = info.extractGeometryType(path);
		specflag = info.extractSpecialFlag(path);
		colfilt = getColorFilterInfo(path);

		if (geom_num != -1) {
			geom = TypeIdToName.getGeometryName(geom_num);
			if (geom != null) {
				strList.add("Geometry: " + geom + "");
			}
		}
		if (specflag == null) {
			specflag = "_";
		}
		if (!specflag.equals("_")) {
			strList.add("Special flag: " + specflag);
		}
		if (colfilt != null) {
			strList.add("Color filter: " + colfilt);
		}


		descrip = IOUtils.join(strList, " , ");
		if (!descrip.isEmpty()) {
			descrip = "(" + descrip + ")";
		}

		return descrip;
	}


	/**
	 * The filter letter is upper-cased before matching, so "r" and "R" give the same text;
	 * unlisted letters pass through as "Filter " plus the letter, and null is returned when the
	 * finder reports no filter.
	 */
	protected String getColorFilterInfo(String filename) {

		String atom, ucAtom, colfilt;

		atom = null;
		atom = info.extractColorFilter(filename);
		if (atom == null) {
			return null;
		}

		ucAtom = atom.toUpperCase();


		// R
		if (ucAtom.equals("R")) {
			colfilt = "Red channel";
		}
		// G
		else if (ucAtom.equals("G")) {
			colfilt = "Green channel";
		}
		// B
		else if (ucAtom.equals("B")) {
			colfilt = "Blue channel";
		}
		// F
		else if (ucAtom.equals("F")) {
			colfilt = "Full color de-Bayered RGB";
		}
		// _
		else if (ucAtom.equals("_")) {
			colfilt = "Raw bayer pattern (grayscale if non-color camaera)";
		}
		// C
		else if (ucAtom.equals("C")) {
			colfilt = "xyY colorspace (3-band)";
		}
		else {	// Just pass through the character to the display
			colfilt = "Filter " + ucAtom;
		}

		return colfilt;
	}
}
