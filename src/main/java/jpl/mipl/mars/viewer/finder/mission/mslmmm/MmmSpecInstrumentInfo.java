/*
 * Builds fixed lookup tables once in the constructor. They map two-letter instrument codes to
 * instrument names and categories, and categories to readable names. The getters only read these
 * tables and return null for null, empty or unknown keys.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

/**
    Provides information about the MMM instruments aboard Mars Science Laboratory.
*/
public class MmmSpecInstrumentInfo implements MissionSpecInstrumentInfo {

    public static final String INSTRUMENT_NAME_MASTCAM_LEFT = "mcamL";
    public static final String INSTRUMENT_NAME_MASTCAM_RIGHT = "mcamR";
    public static final String INSTRUMENT_NAME_MARDI = "mardi";
    public static final String INSTRUMENT_NAME_MAHLI = "mahli";

    public static final String INSTRUMENT_CATEGORY_MASTCAM = "mcam";
    public static final String INSTRUMENT_CATEGORY_MARDI = "mrdi";
    public static final String INSTRUMENT_CATEGORY_MAHLI = "mhli";
    
    public static final String INSTRUMENT_FULLNAME_MASTCAM = "Mastcam";
    public static final String INSTRUMENT_FULLNAME_MARDI = "MARDI";
    public static final String INSTRUMENT_FULLNAME_MAHLI = "MAHLI";
    
    /**
     * The two lists set the order of the arrays returned by getInstrumentNames and
     * getInstrumentCategories; the three Properties tables serve the per-code and per-category
     * lookups.
     */
    protected List<String> _instrumentList;
    protected List<String> _instrumentCategoryList;
    protected Properties _instrumentLookup;
    protected Properties _instrumentCategoryLookup;
    protected Properties _instrumentFullnameLookup;

    //**********************
    //
    // Constructor
    //
    //**********************
    
    /**Default constructor*/
    public MmmSpecInstrumentInfo() {
    	initInstrumentLookupTables();
    }
    
    protected void initInstrumentLookupTables() {
    	_instrumentList = new ArrayList<String>();
    	
    	// Gives the name order mcamL, mcamR, mahli, mardi, which differs from the order of the
    	// code table below.
    	_instrumentList.add(INSTRUMENT_NAME_MASTCAM_LEFT);
    	_instrumentList.add(INSTRUMENT_NAME_MASTCAM_RIGHT);
    	_instrumentList.add(INSTRUMENT_NAME_MAHLI);
    	_instrumentList.add(INSTRUMENT_NAME_MARDI);
    	
    	_instrumentCategoryList = new ArrayList<String>();
    	
    	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_MASTCAM);
    	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_MAHLI);
    	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_MARDI);
    	
    	_instrumentLookup = new Properties();
    	// Properties keys are case-sensitive, so "ML" resolves but "ml" returns null.
    	_instrumentLookup.setProperty("ML", INSTRUMENT_NAME_MASTCAM_LEFT);
    	_instrumentLookup.setProperty("MR",INSTRUMENT_NAME_MASTCAM_RIGHT);
    	_instrumentLookup.setProperty("MD",INSTRUMENT_NAME_MARDI);
    	_instrumentLookup.setProperty("MH",INSTRUMENT_NAME_MAHLI);    	
    	
    	_instrumentCategoryLookup = new Properties();
    	_instrumentCategoryLookup.setProperty("ML", INSTRUMENT_CATEGORY_MASTCAM);
    	_instrumentCategoryLookup.setProperty("MR",INSTRUMENT_CATEGORY_MASTCAM);
    	_instrumentCategoryLookup.setProperty("MD",INSTRUMENT_CATEGORY_MARDI);
    	_instrumentCategoryLookup.setProperty("MH",INSTRUMENT_CATEGORY_MAHLI);    	

    	_instrumentFullnameLookup = new Properties();
    	// The values are added with put, but they are Strings, so getProperty in
    	// getCategoryReadableName still finds them.
    	_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_MARDI, INSTRUMENT_FULLNAME_MARDI);
    	_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_MAHLI, INSTRUMENT_FULLNAME_MAHLI);  	
    	_instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_MASTCAM, INSTRUMENT_FULLNAME_MASTCAM);
    }
    
    /**Returns an array of instrument categories (mcam, mhli, mrdi)
    * */
   @Override
   public String[] getInstrumentCategories() {
   	// Passing a zero-length array lets toArray allocate a result of the right size.
   	String[] retVal = new String[0];
   	
   	return (String[])_instrumentCategoryList.toArray(retVal);
   }

   /**@param instrumentCode the two-letter instrument code (eg, "ML")
    * @return the short name of the instrument category(mrdi, mcam, mhli)
    */
   @Override
   public String getInstrumentCategory(String instrumentCode) {
       String retVal = null;
       // A null or empty code returns null without a lookup; both codes ML and MR map to the
       // single category mcam.
       if (instrumentCode != null && !instrumentCode.equals("")){
           retVal = _instrumentCategoryLookup.getProperty(instrumentCode);
       }
       return retVal;
   }
   
   /**Gets the name of the specific instrument model (eg, "mcamL") for a two-letter instrument code.
    * @see getInstrumentCategory(String) */
   @Override
   public String getInstrumentName(String instrumentCode) {
   	String retVal = null;
       if (instrumentCode != null && !instrumentCode.equals("")){
           retVal = _instrumentLookup.getProperty(instrumentCode);
       }
       return retVal;

   }
   
   /**Gets an array of short names of all instruments*/
   @Override
   public String[] getInstrumentNames() {
   	String[] retVal = new String[0];
   	
   	return _instrumentList.toArray(retVal);
   }
   
   @Override
   public String getCategoryReadableName(String category) {
    	String retVal = null;
    	// Matches exact lowercase category keys, so "MCAM" returns null, even though
    	// isCategoryStereo accepts it.
    	if (category != null && !category.equals("")) {
    		retVal = _instrumentFullnameLookup.getProperty(category);
    	}
    	
    	return retVal;
    }
   
   @Override
   public boolean isCategoryStereo(String category) {
   	if (category != null && !category.equals("")) {
   		// Only the mcam category, compared ignoring case, counts as stereo.
   		if (category.equalsIgnoreCase(INSTRUMENT_CATEGORY_MASTCAM)) {
   			return true;
   		}
   		return false;
   	}
   	return false;
   }
   
}
