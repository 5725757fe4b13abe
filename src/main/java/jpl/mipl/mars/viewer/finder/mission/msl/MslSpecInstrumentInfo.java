/*
 * Builds fixed lookup tables for the MSL cameras: two-letter instrument ids map to instrument
 * names and to categories, and categories map to readable names. The constructor fills all five
 * tables once through initInstrumentLookupTables, and every getter afterwards only reads them.
 * Lookups return null for a null, empty or unknown key instead of failing. The name and category
 * arrays come back in insertion order. isCategoryStereo answers from a fixed set of four
 * categories and does not consult the tables.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

/**
 * Provides characteristics/capabilities of MSL specific instruments.
 * 
 *
 */
public class MslSpecInstrumentInfo implements MissionSpecInstrumentInfo {

	// Instrument names, as returned by the instrument lookup.
	public static final String INSTRUMENT_NAME_FRONT_HAZCAM_LEFT = "fcamL";
	public static final String INSTRUMENT_NAME_FRONT_HAZCAM_RIGHT = "fcamR";
	public static final String INSTRUMENT_NAME_FRONT_HAZCAM_STEREO = "fcamS";
	public static final String INSTRUMENT_NAME_REAR_HAZCAM_LEFT = "rcamL";
	public static final String INSTRUMENT_NAME_REAR_HAZCAM_RIGHT = "rcamR";
	public static final String INSTRUMENT_NAME_REAR_HAZCAM_STEREO = "rcamS";
	public static final String INSTRUMENT_NAME_NAVCAM_LEFT = "ncamL";
	public static final String INSTRUMENT_NAME_NAVCAM_RIGHT = "ncamR";
	public static final String INSTRUMENT_NAME_NAVCAM_STEREO = "ncamS";
	public static final String INSTRUMENT_NAME_MASTCAM_LEFT = "mcamL";
	public static final String INSTRUMENT_NAME_MASTCAM_RIGHT = "mcamR";
	public static final String INSTRUMENT_NAME_MASTCAM_STEREO = "mcamS";
	public static final String INSTRUMENT_NAME_MARDI = "mardi";
	public static final String INSTRUMENT_NAME_MAHLI = "mahli";
	/**
	 * MAHLI has no left or right name here, only this stereo one and the plain mahli name.
	 */
	public static final String INSTRUMENT_NAME_MAHLI_STEREO = "mahliS";
	/**
	 * ChemCam contributes this single name, reached only through the id "CR".
	 */
	public static final String INSTRUMENT_NAME_CHEMCAM_RMI = "ccamRmi";
	

   // Instrument categories, for Mission Product Curator purposes.
	public static final String INSTRUMENT_CATEGORY_FRONT_HAZCAM = "fcam";
	public static final String INSTRUMENT_CATEGORY_REAR_HAZCAM = "rcam";
	public static final String INSTRUMENT_CATEGORY_NAVCAM = "ncam";
	public static final String INSTRUMENT_CATEGORY_MASTCAM = "mcam";
	/**
	 * Category strings do not always match the start of the instrument names ("mrdi" against
	 * "mardi", "mhli" against "mahli"), so a category cannot be derived by cutting down a name.
	 */
	public static final String INSTRUMENT_CATEGORY_MARDI = "mrdi";
	public static final String INSTRUMENT_CATEGORY_MAHLI = "mhli";
	public static final String INSTRUMENT_CATEGORY_CHEMCAM = "ccam";
	

	/**
	 * These are keyed by category in _instrumentFullnameLookup, so left, right and stereo of one
	 * camera share one readable name.
	 */
	public static final String INSTRUMENT_FULLNAME_FRONT_HAZCAM = "Front Hazcam";
	public static final String INSTRUMENT_FULLNAME_REAR_HAZCAM = "Rear Hazcam";
	public static final String INSTRUMENT_FULLNAME_NAVCAM = "Navcam";
	public static final String INSTRUMENT_FULLNAME_MASTCAM = "Mastcam";
	public static final String INSTRUMENT_FULLNAME_MARDI = "MARDI";
	public static final String INSTRUMENT_FULLNAME_MAHLI = "MAHLI";
	public static final String INSTRUMENT_FULLNAME_CHEMCAM = "Chemcam";
	

	
	/**
	 * All 16 instrument name constants, grouped per camera.
	 */
	protected List<String> _instrumentList;
	/**
	 * The seven category constants, in the same camera order as _instrumentList.
	 */
	protected List<String> _instrumentCategoryList;
	/**
	 * Two-letter instrument id to instrument name; several ids can lead to one stereo name.
	 */
	protected Properties _instrumentLookup;
	/**
	 * The same ids as _instrumentLookup, but mapped to the category instead of the name.
	 */
	protected Properties _instrumentCategoryLookup;
	/**
	 * Category to readable name; it is keyed by category, not by instrument id.
	 */
	protected Properties _instrumentFullnameLookup;
	
		
	/**
	 * After construction all tables are populated, so the getters never see a null field.
	 */
	public MslSpecInstrumentInfo() {
		initInstrumentLookupTables();
	}
	
	/**
	 * Rebuilds every list and table from scratch, so calling it again resets any changes made to
	 * them.
	 */
	protected void initInstrumentLookupTables() {
		// Sequence per camera here is left, right, stereo.
		
		// All Mastcam, Navcam, Front Hazcam, and Rear Hazcam
		_instrumentList = new ArrayList<String>();
		_instrumentList.add(INSTRUMENT_NAME_MASTCAM_LEFT);
		_instrumentList.add(INSTRUMENT_NAME_MASTCAM_RIGHT);
		_instrumentList.add(INSTRUMENT_NAME_MASTCAM_STEREO);
		
		_instrumentList.add(INSTRUMENT_NAME_NAVCAM_LEFT);
		_instrumentList.add(INSTRUMENT_NAME_NAVCAM_RIGHT);
		_instrumentList.add(INSTRUMENT_NAME_NAVCAM_STEREO);
		
		_instrumentList.add(INSTRUMENT_NAME_FRONT_HAZCAM_LEFT);
		_instrumentList.add(INSTRUMENT_NAME_FRONT_HAZCAM_RIGHT);
		_instrumentList.add(INSTRUMENT_NAME_FRONT_HAZCAM_STEREO);
		
		_instrumentList.add(INSTRUMENT_NAME_REAR_HAZCAM_LEFT);
		_instrumentList.add(INSTRUMENT_NAME_REAR_HAZCAM_RIGHT);		
		_instrumentList.add(INSTRUMENT_NAME_REAR_HAZCAM_STEREO);
		
		// These four do not follow the left, right, stereo triple used by the cameras above.
		_instrumentList.add(INSTRUMENT_NAME_MAHLI);
		_instrumentList.add(INSTRUMENT_NAME_MAHLI_STEREO);
		_instrumentList.add(INSTRUMENT_NAME_MARDI);		
		_instrumentList.add(INSTRUMENT_NAME_CHEMCAM_RMI);
		
		// Categories must be listed in order, here and below, for search by category to be correct.
		_instrumentCategoryList = new ArrayList<String>();
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_MASTCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_MAHLI);		
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_MARDI);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_CHEMCAM);

		_instrumentLookup = new Properties();
		// Keys are case-sensitive two-letter ids; for example "NL" gives "ncamL" and "nl" gives
		// nothing.
		_instrumentLookup.setProperty("ML", INSTRUMENT_NAME_MASTCAM_LEFT);
		_instrumentLookup.setProperty("MR", INSTRUMENT_NAME_MASTCAM_RIGHT);
		_instrumentLookup.setProperty("NL", INSTRUMENT_NAME_NAVCAM_LEFT);
		_instrumentLookup.setProperty("NR", INSTRUMENT_NAME_NAVCAM_RIGHT);
		_instrumentLookup.setProperty("FL", INSTRUMENT_NAME_FRONT_HAZCAM_LEFT);
		_instrumentLookup.setProperty("FR", INSTRUMENT_NAME_FRONT_HAZCAM_RIGHT);
		_instrumentLookup.setProperty("RL", INSTRUMENT_NAME_REAR_HAZCAM_LEFT);
		_instrumentLookup.setProperty("RR", INSTRUMENT_NAME_REAR_HAZCAM_RIGHT);
		_instrumentLookup.setProperty("MD", INSTRUMENT_NAME_MARDI);
		_instrumentLookup.setProperty("MH", INSTRUMENT_NAME_MAHLI);
		_instrumentLookup.setProperty("CR", INSTRUMENT_NAME_CHEMCAM_RMI);
		// Stereo names have more than one id: "NS" and "NA" both give "ncamS", and Mastcam and
		// MAHLI stereo each have three ids ("MS", "MA", "MG" and "HS", "HA", "HG").
		_instrumentLookup.setProperty("NS", INSTRUMENT_NAME_NAVCAM_STEREO);
		_instrumentLookup.setProperty("NA", INSTRUMENT_NAME_NAVCAM_STEREO);
		_instrumentLookup.setProperty("FS", INSTRUMENT_NAME_FRONT_HAZCAM_STEREO);
		_instrumentLookup.setProperty("FA", INSTRUMENT_NAME_FRONT_HAZCAM_STEREO);
		_instrumentLookup.setProperty("RS", INSTRUMENT_NAME_REAR_HAZCAM_STEREO);
		_instrumentLookup.setProperty("RA", INSTRUMENT_NAME_REAR_HAZCAM_STEREO);
		_instrumentLookup.setProperty("MS", INSTRUMENT_NAME_MASTCAM_STEREO);
		_instrumentLookup.setProperty("MA", INSTRUMENT_NAME_MASTCAM_STEREO);
		_instrumentLookup.setProperty("MG", INSTRUMENT_NAME_MASTCAM_STEREO);
		_instrumentLookup.setProperty("HS", INSTRUMENT_NAME_MAHLI_STEREO);
		_instrumentLookup.setProperty("HA", INSTRUMENT_NAME_MAHLI_STEREO);
		_instrumentLookup.setProperty("HG", INSTRUMENT_NAME_MAHLI_STEREO);

		_instrumentCategoryLookup = new Properties();
		// Holds the same 23 keys as _instrumentLookup, so an id that has a name also has a
		// category; adding an id to one table without the other breaks that pairing.
		_instrumentCategoryLookup.setProperty("ML", INSTRUMENT_CATEGORY_MASTCAM);
		_instrumentCategoryLookup.setProperty("MR", INSTRUMENT_CATEGORY_MASTCAM);
		_instrumentCategoryLookup.setProperty("NL", INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryLookup.setProperty("NR", INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryLookup.setProperty("FL", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryLookup.setProperty("FR", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryLookup.setProperty("RL", INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentCategoryLookup.setProperty("RR", INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentCategoryLookup.setProperty("MD", INSTRUMENT_CATEGORY_MARDI);
		_instrumentCategoryLookup.setProperty("MH", INSTRUMENT_CATEGORY_MAHLI);
		_instrumentCategoryLookup.setProperty("CR", INSTRUMENT_CATEGORY_CHEMCAM); // Chemcam Remote Micro Imager
		_instrumentCategoryLookup.setProperty("NS", INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryLookup.setProperty("NA", INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryLookup.setProperty("FS", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryLookup.setProperty("FA", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryLookup.setProperty("RS", INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentCategoryLookup.setProperty("RA", INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentCategoryLookup.setProperty("MS", INSTRUMENT_CATEGORY_MASTCAM);
		_instrumentCategoryLookup.setProperty("MA", INSTRUMENT_CATEGORY_MASTCAM);
		_instrumentCategoryLookup.setProperty("MG", INSTRUMENT_CATEGORY_MASTCAM);
		_instrumentCategoryLookup.setProperty("HS", INSTRUMENT_CATEGORY_MAHLI);
		_instrumentCategoryLookup.setProperty("HA", INSTRUMENT_CATEGORY_MAHLI);
		_instrumentCategoryLookup.setProperty("HG", INSTRUMENT_CATEGORY_MAHLI);
		
		_instrumentFullnameLookup = new Properties();
		// put stores String values, so getProperty in getCategoryReadableName still finds them.
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_FRONT_HAZCAM, INSTRUMENT_FULLNAME_FRONT_HAZCAM);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_REAR_HAZCAM, INSTRUMENT_FULLNAME_REAR_HAZCAM);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_NAVCAM, INSTRUMENT_FULLNAME_NAVCAM);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_MASTCAM, INSTRUMENT_FULLNAME_MASTCAM);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_MARDI, INSTRUMENT_FULLNAME_MARDI);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_MAHLI, INSTRUMENT_FULLNAME_MAHLI);
		_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_CHEMCAM, INSTRUMENT_FULLNAME_CHEMCAM);
	}
	
	
	@Override
	public String[] getInstrumentCategories() {
		// Passing a zero-length array makes toArray return a String[] of the right size, so
		// callers get an array and not the list itself.
		String[] EMPTY_LIST = new String[0];
		return _instrumentCategoryList.toArray(EMPTY_LIST);
	}
	
	@Override
	public String getInstrumentCategory(String instId) {
		String category = null;
		// The null and empty check keeps a null key away from Properties, which would throw on it;
		// an unknown id such as "ZZ" returns null, and "FA" returns "fcam".
		if (instId != null && !instId.equals("")) {
			category = _instrumentCategoryLookup.getProperty(instId);
		} 
		return category;		
	} 

	@Override
	public String getInstrumentName(String instId) {
		String instName = null;
		if (instId != null && !instId.equals("")) {
			// Same guard as getInstrumentCategory; for example "MG" returns "mcamS", and a
			// lowercase "mg" returns null.
			instName = _instrumentLookup.getProperty(instId);
		} 
		return instName;
	}

	@Override
	public String getCategoryReadableName(String category) {
		String readableName = null;
		if (category != null && !category.equals("")) {
			// Takes a category, not an id: "ncam" gives "Navcam", while "NL" gives null.
			readableName = _instrumentFullnameLookup.getProperty(category);
		} 
		return readableName;
	}

	/**
	 * Full list of all instrument names.
	 * @return instrument list
	 */
	@Override
	public String[] getInstrumentNames() {
		// Returns all 16 names in the order they were added.
		String[] EMPTY_LIST = new String[0];
		return _instrumentList.toArray(EMPTY_LIST);
	}

	@Override
	public boolean isCategoryStereo(String category) {
		boolean isStereo = false;
		
		// Unlike the lookups this match ignores case, so "NCAM" counts as stereo; "mhli" returns
		// false even though a MAHLI stereo name exists.
		if (category != null && !category.equals("")) {
			if (category.equalsIgnoreCase(INSTRUMENT_CATEGORY_FRONT_HAZCAM)) {
				isStereo = true;
			} else if (category.equalsIgnoreCase(INSTRUMENT_CATEGORY_REAR_HAZCAM)) {
				isStereo = true;
			} else if (category.equalsIgnoreCase(INSTRUMENT_CATEGORY_NAVCAM)) {
				isStereo = true;
			} else if (category.equalsIgnoreCase(INSTRUMENT_CATEGORY_MASTCAM)) {
				isStereo = true;
			}
		}
		return isStereo;
	}

}
