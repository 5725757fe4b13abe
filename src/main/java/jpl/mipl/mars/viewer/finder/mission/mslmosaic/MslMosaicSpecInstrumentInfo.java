/*
 * Maps the instrument letter of a product id to an instrument name and to a category code, maps
 * each category code to a display name, and tells which categories are stereo. The constructor
 * builds all the tables once, and after that they are only read, so the getters work right after
 * construction. Names and categories are reached separately from the same letter. The display name
 * takes a category, not a name, so callers go from letter to category to display name. Each lookup
 * returns null for a null, empty or unknown key.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

/**
 * Lookup tables for MSL mosaic instruments: names, categories and readable names,
 * keyed by the instrument letter of a product id.
 */
public class MslMosaicSpecInstrumentInfo implements MissionSpecInstrumentInfo
{
	// For readability
	public static final String INSTRUMENT_NAME_FRONT_HAZCAM 	= "fcam";
	public static final String INSTRUMENT_NAME_REAR_HAZCAM 	= "rcam";
	public static final String INSTRUMENT_NAME_NAVCAM 		= "ncam";
	public static final String INSTRUMENT_NAME_MASTCAM		= "mcam";
	public static final String INSTRUMENT_NAME_MARDI 		= "mardi"; 
	public static final String INSTRUMENT_NAME_MAHLI 		= "mahli"; 
	public static final String INSTRUMENT_NAME_CHEMCAM_RMI	= "ccamRmi";
	
	/**
	 * Category codes equal the instrument names for the hazcams, Navcam and Mastcam but differ for
	 * MARDI, MAHLI and ChemCam, so "mardi" and "mrdi" cannot be swapped as keys.
	 */
	public static final String INSTRUMENT_CATEGORY_FRONT_HAZCAM 	= "fcam";
	public static final String INSTRUMENT_CATEGORY_REAR_HAZCAM 		= "rcam";
	public static final String INSTRUMENT_CATEGORY_NAVCAM 			= "ncam";
	public static final String INSTRUMENT_CATEGORY_MASTCAM 			= "mcam";
	public static final String INSTRUMENT_CATEGORY_MARDI 			= "mrdi"; 
	public static final String INSTRUMENT_CATEGORY_MAHLI 			= "mhli"; 
	public static final String INSTRUMENT_CATEGORY_CHEMCAM 			= "ccam";

	/** Readable names for each instrument category. */
	public static final String INSTRUMENT_FULLNAME_FRONT_HAZCAM 	= "Front Hazcam";
	public static final String INSTRUMENT_FULLNAME_REAR_HAZCAM 		= "Rear Hazcam";
	public static final String INSTRUMENT_FULLNAME_NAVCAM 			= "Navcam";
	public static final String INSTRUMENT_FULLNAME_MASTCAM 			= "MastCam";
	public static final String INSTRUMENT_FULLNAME_MARDI 			= "Mardi";
	public static final String INSTRUMENT_FULLNAME_MAHLI 			= "Mahli";
	public static final String INSTRUMENT_FULLNAME_CHEMCAM 			= "ChemCam";

	/**
	 * Ordered lists. getInstrumentNames and getInstrumentCategories return them in this order,
	 * Mastcam first.
	 */
	protected List<String> _instrumentList;
	protected List<String> _instrumentCategoryList;

	/**
	 * Both letter tables use the same seven single uppercase letters. Properties lookups are
	 * case-sensitive, so "m" finds nothing.
	 */
	protected Properties _instrumentLookup;
	protected Properties _instrumentCategoryLookup;
	/**
	 * Keyed by category code: "mrdi" gives "Mardi", while the instrument name "mardi" gives null
	 * here.
	 */
	protected Properties _instrumentFullnameLookup;
	
	public MslMosaicSpecInstrumentInfo()
	{
		initInstrumentLookupTables();
	}
	
	/**
	 * Called from the constructor, so a subclass override of this method runs before that
	 * subclass's own field initializers.
	 */
	protected void initInstrumentLookupTables()
	{
		_instrumentList = new ArrayList<> ();
		_instrumentList.add (INSTRUMENT_NAME_MASTCAM);
		_instrumentList.add (INSTRUMENT_NAME_NAVCAM);
		_instrumentList.add (INSTRUMENT_NAME_FRONT_HAZCAM);
		_instrumentList.add (INSTRUMENT_NAME_REAR_HAZCAM);
		_instrumentList.add (INSTRUMENT_NAME_MAHLI);
		_instrumentList.add (INSTRUMENT_NAME_MARDI);
		_instrumentList.add (INSTRUMENT_NAME_CHEMCAM_RMI);
				
		_instrumentCategoryList = new ArrayList<> ();
		_instrumentCategoryList.add (INSTRUMENT_CATEGORY_MASTCAM);
		_instrumentCategoryList.add (INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryList.add (INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryList.add (INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentCategoryList.add (INSTRUMENT_CATEGORY_MAHLI);
		_instrumentCategoryList.add (INSTRUMENT_CATEGORY_MARDI);
		_instrumentCategoryList.add (INSTRUMENT_CATEGORY_CHEMCAM);
		
		// Keyed by the instrument letter of the product id.
		_instrumentLookup = new Properties ();
		_instrumentLookup.setProperty ("M", INSTRUMENT_NAME_MASTCAM);
		_instrumentLookup.setProperty ("N", INSTRUMENT_NAME_NAVCAM);
		_instrumentLookup.setProperty ("F", INSTRUMENT_NAME_FRONT_HAZCAM);
		_instrumentLookup.setProperty ("R", INSTRUMENT_NAME_REAR_HAZCAM);
		_instrumentLookup.setProperty ("D", INSTRUMENT_NAME_MARDI);
		_instrumentLookup.setProperty ("H", INSTRUMENT_NAME_MAHLI);
		_instrumentLookup.setProperty ("C", INSTRUMENT_NAME_CHEMCAM_RMI);
		
		_instrumentCategoryLookup = new Properties ();
		_instrumentCategoryLookup.setProperty ("M", INSTRUMENT_CATEGORY_MASTCAM);
		_instrumentCategoryLookup.setProperty ("N", INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryLookup.setProperty ("F", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryLookup.setProperty ("R", INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentCategoryLookup.setProperty ("D", INSTRUMENT_CATEGORY_MARDI);
		_instrumentCategoryLookup.setProperty ("H", INSTRUMENT_CATEGORY_MAHLI);
		_instrumentCategoryLookup.setProperty ("C", INSTRUMENT_CATEGORY_CHEMCAM);
				
		_instrumentFullnameLookup = new Properties ();
		_instrumentFullnameLookup.setProperty (INSTRUMENT_CATEGORY_FRONT_HAZCAM, INSTRUMENT_FULLNAME_FRONT_HAZCAM);
		_instrumentFullnameLookup.setProperty (INSTRUMENT_CATEGORY_REAR_HAZCAM, INSTRUMENT_FULLNAME_REAR_HAZCAM);
		_instrumentFullnameLookup.setProperty (INSTRUMENT_CATEGORY_NAVCAM, INSTRUMENT_FULLNAME_NAVCAM);
		_instrumentFullnameLookup.setProperty (INSTRUMENT_CATEGORY_MASTCAM, INSTRUMENT_FULLNAME_MASTCAM);
		_instrumentFullnameLookup.setProperty (INSTRUMENT_CATEGORY_MARDI, INSTRUMENT_FULLNAME_MARDI);
		_instrumentFullnameLookup.setProperty (INSTRUMENT_CATEGORY_MAHLI, INSTRUMENT_FULLNAME_MAHLI);
		_instrumentFullnameLookup.setProperty (INSTRUMENT_CATEGORY_CHEMCAM, INSTRUMENT_FULLNAME_CHEMCAM);
	}

	@Override
	public String [] getInstrumentCategories ()
	{ 
		// A zero-length array makes toArray allocate a new array of the list's size, so callers
		// cannot change the list through the returned array.
		String [] names = new String [0];
		return _instrumentCategoryList.toArray (names); 
	}

	@Override
	public String getInstrumentCategory (String uid)
	{
		String name = null;
		// Null is returned before the lookup so that Properties.getProperty never receives a null
		// key, which its Hashtable would reject with a NullPointerException.
		if ( uid == null || uid.equals ("") )
		{
			return name;
		}
		// Example: uid "H" gives "mhli", and getCategoryReadableName("mhli") then gives "Mahli". A
		// letter not in the table, such as "X", gives null.
		name = _instrumentCategoryLookup.getProperty (uid); 
		return name;
	}
	
	@Override
	public String getInstrumentName (String uid)
	{
		String name = null;
		if ( uid == null || uid.equals ("") )
		{
			return name;
		}
		// Example: "C" gives "ccamRmi", while the category table maps the same letter to "ccam".
		name = _instrumentLookup.getProperty (uid); 
		return name;
	}	
	
	@Override
	public String getCategoryReadableName (String category)
	{
		String name = null;
		if ( category == null || category.equals ("") )
		{
			return name;
		}
		name = _instrumentFullnameLookup.getProperty(category);
		return name;
	}
	
	
	@Override
	public String [] getInstrumentNames ()
	{
		String [] names = new String [0];
		return _instrumentList.toArray (names);
	}
	
	/**
	 * Determines whether this category of instrument has multiple eyes.
	 * 
	 * @param instrumentCategoryName A candidate for a category of instrument.
	 * @return If the category exists, and that instrument is a stereo instrument, 
	 * 	return TRUE.
	 */
	@Override
	public boolean isCategoryStereo (String instrumentCategoryName)
	{
		boolean matched = false;
		
		if ( instrumentCategoryName == null || instrumentCategoryName.equals ("") )
		{
			return matched;
		}
		
		// This comparison ignores case, unlike the lookups, so "NCAM" counts as stereo. The MARDI,
		// MAHLI and ChemCam categories, and any unknown string, fall through to false.
		if ( 
			instrumentCategoryName.equalsIgnoreCase (INSTRUMENT_CATEGORY_FRONT_HAZCAM) 
			|| 
			instrumentCategoryName.equalsIgnoreCase (INSTRUMENT_CATEGORY_REAR_HAZCAM)
			|| 
			instrumentCategoryName.equalsIgnoreCase (INSTRUMENT_CATEGORY_NAVCAM)
			||
			instrumentCategoryName.equalsIgnoreCase (INSTRUMENT_CATEGORY_MASTCAM) 
		)
		{
			matched = true;
		}		
		
		return matched;
	}

}
