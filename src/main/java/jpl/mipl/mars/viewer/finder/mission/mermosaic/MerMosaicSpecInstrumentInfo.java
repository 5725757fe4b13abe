/*
 * Holds fixed instrument tables for mosaic products: single-letter resource ids map to short
 * instrument codes, and short codes map to readable names. The constructor builds all the tables
 * once through initInstrumentLookupTables, which subclasses can override, and the getters only
 * read them.
 */
package jpl.mipl.mars.viewer.finder.mission.mermosaic;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;


public class MerMosaicSpecInstrumentInfo implements MissionSpecInstrumentInfo {
	

	public static final String INSTRUMENT_CATEGORY_FRONT_HAZCAM = "fcam";	
	public static final String INSTRUMENT_CATEGORY_REAR_HAZCAM  = "rcam";
	public static final String INSTRUMENT_CATEGORY_MICROIMAGER  = "mi";
	public static final String INSTRUMENT_CATEGORY_NAVCAM       = "ncam";
	public static final String INSTRUMENT_CATEGORY_PANCAM       = "pcam";
	public static final String INSTRUMENT_CATEGORY_ECAM         = "ecam";
	
	
	public static final String INSTRUMENT_NAME_FRONT_HAZCAM = "fcam";
	public static final String INSTRUMENT_NAME_REAR_HAZCAM  = "rcam";
	public static final String INSTRUMENT_NAME_MICROIMAGER  = "mi";
	public static final String INSTRUMENT_NAME_NAVCAM       = "ncam";
	public static final String INSTRUMENT_NAME_PANCAM       = "pcam";
	public static final String INSTRUMENT_NAME_ECAM         = "ecam";
		
	public static final String INSTRUMENT_FULLNAME_FRONT_HAZCAM = "Front Hazcam";
	public static final String INSTRUMENT_FULLNAME_REAR_HAZCAM  = "Rear Hazcam";
	public static final String INSTRUMENT_FULLNAME_MICROIMAGER  = "Microscopic Imager";
	public static final String INSTRUMENT_FULLNAME_NAVCAM       = "Navcam";
	public static final String INSTRUMENT_FULLNAME_PANCAM       = "Pancam";
	public static final String INSTRUMENT_FULLNAME_ECAM         = "Descam";
	
	/**
	 * List order fixes the order of the arrays returned by getInstrumentNames and
	 * getInstrumentCategories.
	 */
	protected List<String> _instrumentList;
	protected List<String> _instrumentCategoryList;
	
	/**
	 * Keys are single uppercase letters. Lookup is exact and case-sensitive, and Properties
	 * returns null for any other key.
	 */
	protected Properties _instrumentLookup;
	protected Properties _instrumentCategoryLookup;
	protected Properties _instrumentFullnameLookup;
	

	public MerMosaicSpecInstrumentInfo() {
		
		initInstrumentLookupTables();
	}
	
	
	protected void initInstrumentLookupTables() {
			
		_instrumentList = new ArrayList<String>();

		_instrumentList.add("pcam");
		_instrumentList.add("ncam");
		_instrumentList.add("fcam"); 
		_instrumentList.add("rcam");
		_instrumentList.add("mi");
		_instrumentList.add("ecam");
		
		_instrumentCategoryList = new ArrayList<String>();
		_instrumentCategoryList.add("pcam");     
		_instrumentCategoryList.add("ncam");
		_instrumentCategoryList.add("fcam");
		_instrumentCategoryList.add("rcam");
		_instrumentCategoryList.add("mi");
		_instrumentCategoryList.add("ecam");
		
		_instrumentLookup = new Properties();
		_instrumentLookup.setProperty("P", "pcam");
		_instrumentLookup.setProperty("R", "rcam");
		_instrumentLookup.setProperty("N", "ncam");
		_instrumentLookup.setProperty("M", "mi"); 
		_instrumentLookup.setProperty("F", "fcam"); 
		_instrumentLookup.setProperty("E", "ecam"); 
		
		_instrumentCategoryLookup = new Properties();
		_instrumentCategoryLookup.setProperty("P", "pcam");
		_instrumentCategoryLookup.setProperty("R", "rcam");
		_instrumentCategoryLookup.setProperty("N", "ncam");
		_instrumentCategoryLookup.setProperty("M", "mi"); 
		_instrumentCategoryLookup.setProperty("F", "fcam"); 
		_instrumentCategoryLookup.setProperty("E", "ecam"); 
		

		_instrumentFullnameLookup = new Properties();
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_FRONT_HAZCAM, INSTRUMENT_FULLNAME_FRONT_HAZCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_REAR_HAZCAM,  INSTRUMENT_FULLNAME_REAR_HAZCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_MICROIMAGER,  INSTRUMENT_FULLNAME_MICROIMAGER);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_NAVCAM,       INSTRUMENT_FULLNAME_NAVCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_PANCAM,       INSTRUMENT_FULLNAME_PANCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_ECAM,         INSTRUMENT_FULLNAME_ECAM);
	}
	
	
	@Override
	public String[] getInstrumentCategories() {
		String[] ics = new String[0];
		// toArray with an empty array returns a new array sized to the list: pcam, ncam, fcam,
		// rcam, mi, ecam.
		return (String []) _instrumentCategoryList.toArray(ics);
	}


	@Override
	public String getInstrumentCategory(String resourceId) {
		
		String instLetter = null;
		String im = null;
		
 		if ( (resourceId != null) && ( !resourceId.equals("")) ) {
			instLetter = resourceId; 
			im = _instrumentLookup.getProperty(instLetter);
		}
 		
 		return im;
	}


	@Override
	public String getInstrumentName(String resourceId) {
		
		String instLetter = null;
		String im = null;
		
 		if ( (resourceId != null) && ( !resourceId.equals("")) ) {
			instLetter = resourceId; 
			im = _instrumentLookup.getProperty(instLetter);
		}
 		
 		return im;
	}

	
	@Override
	public String getCategoryReadableName(String category) {
	
		String longName = null;
		
		if ( (category != null) && ( !category.equals("")) ) {
	
			longName = _instrumentFullnameLookup.getProperty(category);			
		}
		
		return longName;
	}

	
	@Override
	public String[] getInstrumentNames() {
		
		String[] ics = new String[0];
		return (String []) _instrumentList.toArray(ics);
	}
	

	@Override
	public boolean isCategoryStereo(String instCategory) {
		
		if ( (instCategory != null) && (!instCategory.equals("")) ) {
			
			if (instCategory.equalsIgnoreCase(INSTRUMENT_CATEGORY_FRONT_HAZCAM)
				|| instCategory.equalsIgnoreCase(INSTRUMENT_CATEGORY_REAR_HAZCAM)
				|| instCategory.equalsIgnoreCase(INSTRUMENT_CATEGORY_NAVCAM)
				|| instCategory.equalsIgnoreCase(INSTRUMENT_CATEGORY_PANCAM) ) {

				return true;
			}
		}
		
		return false;
	}

}
