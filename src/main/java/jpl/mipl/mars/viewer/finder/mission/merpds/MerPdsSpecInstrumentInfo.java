/*
 * Holds fixed lookup tables for six MER cameras, which the constructor builds once. A one-letter
 * instrument id such as "F" maps to a short name like "fcam", and that short name maps to a
 * readable name like "Front Hazcam". The short names also serve as categories, because the name
 * and category constants hold the same strings. Lookups return null for null, empty or unknown
 * keys, and a fixed set of categories decides which cameras are stereo.
 */
package jpl.mipl.mars.viewer.finder.mission.merpds;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

/**
 * Smallish Mer-specific instrument info table.
 * 
 * @see InstrumentInfo for usage
 * 
 * 
 */
public class MerPdsSpecInstrumentInfo implements MissionSpecInstrumentInfo {

	/**
	 * Category constants hold the same strings as the name constants below, so a camera's category
	 * and name compare equal.
	 */
	public static final String INSTRUMENT_CATEGORY_FRONT_HAZCAM = "fcam";
	public static final String INSTRUMENT_CATEGORY_REAR_HAZCAM = "rcam";
	public static final String INSTRUMENT_CATEGORY_MICROIMAGER = "mi";
	public static final String INSTRUMENT_CATEGORY_NAVCAM = "ncam";
	public static final String INSTRUMENT_CATEGORY_PANCAM = "pcam";
	public static final String INSTRUMENT_CATEGORY_ECAM = "ecam";

	public static final String INSTRUMENT_NAME_FRONT_HAZCAM = "fcam";
	public static final String INSTRUMENT_NAME_REAR_HAZCAM = "rcam";
	public static final String INSTRUMENT_NAME_MICROIMAGER = "mi";
	public static final String INSTRUMENT_NAME_NAVCAM = "ncam";
	public static final String INSTRUMENT_NAME_PANCAM = "pcam";
	public static final String INSTRUMENT_NAME_ECAM = "ecam";

	public static final String INSTRUMENT_FULLNAME_FRONT_HAZCAM = "Front Hazcam";
	public static final String INSTRUMENT_FULLNAME_REAR_HAZCAM = "Rear Hazcam";
	public static final String INSTRUMENT_FULLNAME_MICROIMAGER = "Microscopic Imager";
	public static final String INSTRUMENT_FULLNAME_NAVCAM = "Navcam";
	public static final String INSTRUMENT_FULLNAME_PANCAM = "Pancam";
	public static final String INSTRUMENT_FULLNAME_ECAM = "Descam";

	/**
	 * These lists are returned as arrays by getInstrumentNames and getInstrumentCategories, and
	 * both hold pcam, ncam, fcam, rcam, mi, ecam in that order.
	 */
	protected List<String> _instrumentList;
	protected List<String> _instrumentCategoryList;
    /**
     * Keyed by the one-letter instrument ids P, R, N, M, F and E; keys are case-sensitive, so "f"
     * finds nothing.
     */
    protected Properties _instrumentLookup;
    protected Properties _instrumentCategoryLookup;
    /**
     * Keyed by category string such as "fcam", not by the one-letter id.
     */
    protected Properties _instrumentFullnameLookup;
    
    
	/**
	 * The tables are filled here; because initInstrumentLookupTables is protected and called from
	 * the constructor, a subclass override runs before that subclass's own field initializers.
	 */
	public MerPdsSpecInstrumentInfo() {
		initInstrumentLookupTables();
	}

	protected void initInstrumentLookupTables() {
		// Each call creates new lists and tables, so calling it again drops any entries added
		// after construction.
		_instrumentList = new ArrayList<String>();
		_instrumentList.add(INSTRUMENT_NAME_PANCAM);
		_instrumentList.add(INSTRUMENT_NAME_NAVCAM);
		_instrumentList.add(INSTRUMENT_NAME_FRONT_HAZCAM);
		_instrumentList.add(INSTRUMENT_NAME_REAR_HAZCAM);
		_instrumentList.add(INSTRUMENT_NAME_MICROIMAGER);
		_instrumentList.add(INSTRUMENT_NAME_ECAM);
		
		_instrumentCategoryList = new ArrayList<String>();
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_PANCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_MICROIMAGER);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_ECAM);

		_instrumentLookup = new Properties();
		_instrumentLookup.setProperty("P", INSTRUMENT_NAME_PANCAM);
		_instrumentLookup.setProperty("R", INSTRUMENT_NAME_REAR_HAZCAM);
		_instrumentLookup.setProperty("N", INSTRUMENT_NAME_NAVCAM);
		_instrumentLookup.setProperty("M", INSTRUMENT_NAME_MICROIMAGER);
		_instrumentLookup.setProperty("F", INSTRUMENT_NAME_FRONT_HAZCAM);
		_instrumentLookup.setProperty("E", INSTRUMENT_NAME_ECAM);

		_instrumentCategoryLookup = new Properties();
		_instrumentCategoryLookup.setProperty("P", INSTRUMENT_CATEGORY_PANCAM);
		_instrumentCategoryLookup.setProperty("R", INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentCategoryLookup.setProperty("N", INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryLookup.setProperty("M", INSTRUMENT_CATEGORY_MICROIMAGER);
		_instrumentCategoryLookup.setProperty("F", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryLookup.setProperty("E", INSTRUMENT_CATEGORY_ECAM);
		
		_instrumentFullnameLookup = new Properties();
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_FRONT_HAZCAM, INSTRUMENT_FULLNAME_FRONT_HAZCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_REAR_HAZCAM, INSTRUMENT_FULLNAME_REAR_HAZCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_MICROIMAGER, INSTRUMENT_FULLNAME_MICROIMAGER);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_NAVCAM, INSTRUMENT_FULLNAME_NAVCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_PANCAM, INSTRUMENT_FULLNAME_PANCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_ECAM, INSTRUMENT_FULLNAME_ECAM);
		
	}

	@Override
	public String[] getInstrumentCategories() {
		// Passing an empty array lets toArray allocate a correctly sized new array, so callers get
		// a fresh array and changing it leaves the list untouched.
		String[] a = new String[0];
		return _instrumentCategoryList.toArray(a);
	}

    @Override
    public String getInstrumentCategory(String instrumentId) {
    	String instrCategory = null;
        // Reads the one-letter id table; since category and name constants are equal, "P" gives
        // "pcam", the same result as getInstrumentName. Null, empty or unknown ids give null.
        if (instrumentId != null && !instrumentId.equals("")) {
            instrCategory = _instrumentLookup.getProperty(instrumentId);
        }
        return instrCategory;
    }

    @Override
    public String getInstrumentName(String shortInstrumentName) {
    	String instrName = null;
        // Same table and result as getInstrumentCategory, so "N" gives "ncam".
        if (shortInstrumentName != null && !shortInstrumentName.equals("")) {
            instrName = _instrumentLookup.getProperty(shortInstrumentName);
        }
        return instrName;
    }

    @Override
    public String getCategoryReadableName(String shortCategoryName) {
    	String readableName = null;
        // Expects a category such as "mi", which gives "Microscopic Imager"; a one-letter id like
        // "M" is not a key and gives null.
        if (shortCategoryName != null && !shortCategoryName.equals("")) {
            readableName = _instrumentFullnameLookup.getProperty(shortCategoryName);
        }
        return readableName;
    }
    
	@Override
	public String[] getInstrumentNames() {
		String[] a = new String[0];
		return _instrumentList.toArray(a);
	}

    @Override
    public boolean isCategoryStereo(String category) {
      boolean isStereo = false;
      // Matching ignores case, unlike the table lookups, so "NCAM" counts as stereo; mi, ecam,
      // null and empty input give false.
      if (category != null && !category.equals("")) {
        if (category.equalsIgnoreCase(INSTRUMENT_CATEGORY_FRONT_HAZCAM) ||
      		category.equalsIgnoreCase(INSTRUMENT_CATEGORY_REAR_HAZCAM) ||
      		category.equalsIgnoreCase(INSTRUMENT_CATEGORY_NAVCAM) ||
      		category.equalsIgnoreCase(INSTRUMENT_CATEGORY_PANCAM)) {
        	
          isStereo = true;
        }
      }
      return isStereo;
    }
	
}
