/*
 * Fixed lookup tables of MER mosaic camera vocabulary, all filled once by the constructor so the
 * getters never see null fields. Six instruments appear in two ordered lists, one of names and one
 * of categories, with the same strings in the same order. One-letter codes map to names and to
 * categories, and categories map to readable names. Because names and categories use identical
 * strings, getInstrumentName and getInstrumentCategory return the same value for every code.
 * isCategoryStereo marks four of the six categories as stereo.
 */
package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

public class MerPdsMosaicSpecInstrumentInfo implements MissionSpecInstrumentInfo
{
	
	/**
	 * Each category string equals the matching name string, so either can serve as a key into
	 * _instrumentFullnameLookup.
	 */
	public static final String INSTRUMENT_CATEGORY_FRONT_HAZCAM="fcam";
	public static final String INSTRUMENT_CATEGORY_REAR_HAZCAM="rcam";
	public static final String INSTRUMENT_CATEGORY_MICROIMAGER="mi";
	public static final String INSTRUMENT_CATEGORY_NAVCAM="ncam";
	public static final String INSTRUMENT_CATEGORY_PANCAM="pcam";
	public static final String INSTRUMENT_CATEGORY_ECAM="ecam";

	public static final String INSTRUMENT_NAME_FRONT_HAZCAM="fcam";
	public static final String INSTRUMENT_NAME_REAR_HAZCAM="rcam";
	public static final String INSTRUMENT_NAME_MICROIMAGER="mi";
	public static final String INSTRUMENT_NAME_NAVCAM="ncam";
	public static final String INSTRUMENT_NAME_PANCAM="pcam";
	public static final String INSTRUMENT_NAME_ECAM="ecam";

	public static final String INSTRUMENT_FULLNAME_FRONT_HAZCAM="Front Hazcam";
	public static final String INSTRUMENT_FULLNAME_REAR_HAZCAM="Rear Hazcam";
	public static final String INSTRUMENT_FULLNAME_MICROIMAGER="Microscopic Imager";
	public static final String INSTRUMENT_FULLNAME_NAVCAM="Navcam";
	public static final String INSTRUMENT_FULLNAME_PANCAM="Pancam";
	/**
	 * Readable name for the ecam category.
	 */
	public static final String INSTRUMENT_FULLNAME_ECAM="Descam"; 
	

	/**
	 * Lists of instrument names and instrument categories.
	 */
	protected List<String> _instrumentList;
	/**
	 * Holds the same entries in the same order as _instrumentList.
	 */
	protected List<String> _instrumentCategoryList;
	
	/**
	 * Lookup tables from the single letter instrument code to the instrument name or category.
	 */
	protected Properties _instrumentLookup;
	/**
	 * Keys are the uppercase letters P, R, N, M, F and E; Properties lookups are case-sensitive,
	 * so "p" finds nothing.
	 */
	protected Properties _instrumentCategoryLookup;
	/**
	 * Lookup table from the category to its readable full name.
	 */
	protected Properties _instrumentFullnameLookup;
	public MerPdsMosaicSpecInstrumentInfo()
	{
		initInstrumentLookupTables();
	}
	
	protected void initInstrumentLookupTables()
	{
		_instrumentList=new ArrayList<String>();
		// Insertion order sets the order of the arrays returned by getInstrumentNames and
		// getInstrumentCategories.
		_instrumentList.add(INSTRUMENT_CATEGORY_PANCAM);
		_instrumentList.add(INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentList.add(INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentList.add(INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentList.add(INSTRUMENT_CATEGORY_MICROIMAGER);
		_instrumentList.add(INSTRUMENT_CATEGORY_ECAM);
		
		_instrumentCategoryList=new ArrayList<String>();
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_PANCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_FRONT_HAZCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_MICROIMAGER);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_ECAM);
		
		_instrumentLookup=new Properties();
		_instrumentLookup.setProperty("P",INSTRUMENT_NAME_PANCAM);
		_instrumentLookup.setProperty("R",INSTRUMENT_NAME_REAR_HAZCAM);
		_instrumentLookup.setProperty("N",INSTRUMENT_NAME_NAVCAM);
		_instrumentLookup.setProperty("M",INSTRUMENT_NAME_MICROIMAGER);
		_instrumentLookup.setProperty("F",INSTRUMENT_NAME_FRONT_HAZCAM);
_instrumentLookup.setProperty("E",INSTRUMENT_CATEGORY_ECAM);
		
		_instrumentCategoryLookup=new Properties();
		_instrumentCategoryLookup.setProperty("P",INSTRUMENT_CATEGORY_PANCAM);
		_instrumentCategoryLookup.setProperty("R",INSTRUMENT_CATEGORY_REAR_HAZCAM);
		_instrumentCategoryLookup.setProperty("N",INSTRUMENT_CATEGORY_NAVCAM);
		_instrumentCategoryLookup.setProperty("M",INSTRUMENT_CATEGORY_MICROIMAGER);
		_instrumentCategoryLookup.setProperty("F",INSTRUMENT_CATEGORY_FRONT_HAZCAM);
_instrumentCategoryLookup.setProperty("E",INSTRUMENT_CATEGORY_ECAM);
	
		_instrumentFullnameLookup=new Properties();
		// Keyed by category, so getCategoryReadableName("ecam") gives "Descam".
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_FRONT_HAZCAM,INSTRUMENT_FULLNAME_FRONT_HAZCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_REAR_HAZCAM,INSTRUMENT_FULLNAME_REAR_HAZCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_MICROIMAGER,INSTRUMENT_FULLNAME_MICROIMAGER);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_NAVCAM,INSTRUMENT_FULLNAME_NAVCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_PANCAM,INSTRUMENT_FULLNAME_PANCAM);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_ECAM,INSTRUMENT_FULLNAME_ECAM);
	}

	/**
	 * Returns the list of instrument categories.
	 */
	@Override
	public String[] getInstrumentCategories()
	{
		String[] list=new String[]{};
		// toArray fills a newly allocated array on each call, so callers can change the result
		// without changing the list.
		String[] resultList=this._instrumentCategoryList.toArray(list);
		return resultList;
	}

	/**
	 * Returns null if key is not found.
	 */
	@Override
	public String getInstrumentCategory(String key)
	{
		String category=null;
		// A null or empty key returns null without a lookup; "N" gives "ncam", and an unknown code
		// such as "X" gives null.
		if (key!=null && !key.equals(""))
		{
			category=_instrumentLookup.getProperty(key);
	 }
		return category;
	}	

	/**
	 * Same lookup as the category.  Returns null if key is not found.
	 */
	@Override
	public String getInstrumentName(String key)
	{
		String name=null;
		if (key!=null && !key.equals(""))
		{
			name=_instrumentLookup.getProperty(key);
	 }
		return name;
	}

	/**
	 * Returns null if not found.
	 */
	@Override
	public String getCategoryReadableName(String category)
	{
		String readableName=null;
		// Unlike isCategoryStereo, this lookup is case-sensitive, so "NCAM" returns null.
		if (category!=null && !category.equals(""))
		{
			readableName=_instrumentFullnameLookup.getProperty(category);
	 }
		return readableName;
	}

	/**
	 * Returns the list of instrument names.
	 */
	@Override
	public String[] getInstrumentNames()
	{
		String[] list=new String[]{};
		String[] resultList=this._instrumentList.toArray(list);
		return resultList;
	}


	@Override
	public boolean isCategoryStereo(String instrument)
	{
		boolean result=false;
		if (instrument!=null && !instrument.equals(""))
		{
		// Case-insensitive, so "NCAM" counts as stereo; "mi", "ecam" and unknown categories give
		// false.
		if (instrument.equalsIgnoreCase(INSTRUMENT_CATEGORY_FRONT_HAZCAM)
		 || instrument.equalsIgnoreCase(INSTRUMENT_CATEGORY_REAR_HAZCAM)
	 	|| instrument.equalsIgnoreCase(INSTRUMENT_CATEGORY_NAVCAM)
		 || instrument.equalsIgnoreCase(INSTRUMENT_CATEGORY_PANCAM))
	 {
	 	result=true;
	 }
		}
		return result;
	}

}
