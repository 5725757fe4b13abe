package jpl.mipl.mars.viewer.finder.mission.phx;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

/**
 *  Holds all the info on the PHX instruments (e.g., if they are stereo or the readible names).
 * <p>
 * <b>About the Lookup Tables</b>
 *   We have, for looking up in tables, the instrument name, instrument abbreviation (category), 
 *   and the readible names.
 *   Between table lookups, you should be able to quickly determine any of these properties given
 *   a single known property.
 * 
 */
public
class PhxSpecInstrumentInfo
implements MissionSpecInstrumentInfo
{
	/**
	 * Names and categories are the same strings, so both lists and both letter tables hold
	 * identical values.
	 */
	public static final String INSTRUMENT_NAME_SSI = "ssi";
	public static final String INSTRUMENT_NAME_OM  = "om";
	public static final String INSTRUMENT_NAME_RAC = "rac";
	
	public static final String INSTRUMENT_CATEGORY_SSI = "ssi";
	public static final String INSTRUMENT_CATEGORY_OM  = "om";
	public static final String INSTRUMENT_CATEGORY_RAC = "rac";
	
	public static final String INSTRUMENT_FULLNAME_SSI = "Surface Stereoscopic Imager";
	public static final String INSTRUMENT_FULLNAME_OM  = "Optical Microscope";
	public static final String INSTRUMENT_FULLNAME_RAC = "Robotic Arm Camera";
	
    protected List<String> _instrumentList;
    protected List<String> _instrumentCategoryList;

    protected Properties _instrumentLookup;
    protected Properties _instrumentCategoryLookup;
    protected Properties _instrumentFullnameLookup;

	public
	PhxSpecInstrumentInfo()
	{
        // Init the lookup tables
        initInstrumentLookupTables();
	}
	
	protected
	void initInstrumentLookupTables()
	{
        // Single-letter keys for the instrument and category tables, e.g. getInstrumentName("R")
        // gives "rac".
        final String ssi = "S";
        final String om  = "O";
        final String rac = "R";

        _instrumentList = new ArrayList<String>();
        _instrumentList.add(INSTRUMENT_NAME_SSI);
        _instrumentList.add(INSTRUMENT_NAME_OM);
        _instrumentList.add(INSTRUMENT_NAME_RAC);
        
        _instrumentCategoryList = new ArrayList<String>();
        _instrumentCategoryList.add(INSTRUMENT_CATEGORY_SSI);
        _instrumentCategoryList.add(INSTRUMENT_CATEGORY_OM);
        _instrumentCategoryList.add(INSTRUMENT_CATEGORY_RAC);

        _instrumentLookup = new Properties();
        _instrumentLookup.setProperty(ssi, INSTRUMENT_NAME_SSI);
        _instrumentLookup.setProperty(om,  INSTRUMENT_NAME_OM);
        _instrumentLookup.setProperty(rac, INSTRUMENT_NAME_RAC);
        
        _instrumentCategoryLookup = new Properties();
        _instrumentCategoryLookup.setProperty(ssi, INSTRUMENT_CATEGORY_SSI);
        _instrumentCategoryLookup.setProperty(om,  INSTRUMENT_CATEGORY_OM);
        _instrumentCategoryLookup.setProperty(rac, INSTRUMENT_CATEGORY_RAC);

        _instrumentFullnameLookup = new Properties();
        // The full-name table is keyed by category, not by letter. getCategoryReadableName("ssi")
        // finds a name, while "S" gives null.
        _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_SSI, INSTRUMENT_FULLNAME_SSI);
        _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_OM,  INSTRUMENT_FULLNAME_OM);
        _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_RAC, INSTRUMENT_FULLNAME_RAC);
	}
	
	/**
	 * Returns all the instrument categories.
	 * <p>
	 * Instrument categories are instrument names that a human might use to describe the instrument in question.
	 */
	public 
    String[] getInstrumentCategories()
	{
		// Passing a zero-length array makes toArray allocate a new String array. Callers can
		// change the result without touching the list.
		String[] result = new String[0];
		
		result = _instrumentCategoryList.toArray(result);
		
		return result;
	}
	
	/**
	 * Find the instrument category for the given instrument (in this case, they are equal)
	 * @return null if does not exist
	 */
	public 
    String getInstrumentCategory(String in)
	{
        String result = null;
        // The lookup is by single-letter key, e.g. "O" gives "om". Null, empty or unknown input
        // gives null.
        if ((in != null) && (!in.equals(""))) {
        	String tmp = _instrumentLookup.getProperty(in);
        	result = tmp; 
        }
        return result;
	}
	
	/**
	 * Returns the proper name for the given instrument
	 */
	public 
    String getInstrumentName(String in)
	{
	    String result = null; 
	    if ((in!=null)&&(!in.equals(""))) {
	        // The lookup is by single-letter key and is case-sensitive. Null, empty or unknown
	        // input gives null.
	        result = _instrumentLookup.getProperty(in);
	    }
		return result;
	}
	
	/**
	 * Returns all the instrument names
	 */
	public
    String[] getInstrumentNames()
	{
	    String[] result = new String[0];
	    result = _instrumentList.toArray(result);
	    
	    return result;
	}

	public
	boolean isCategoryStereo(String cat)
	{
		if ((cat != null) && (!cat.equals(""))) {
			// Only the SSI category is stereo. This comparison ignores case, so "SSI" also counts,
			// unlike the case-sensitive table lookups.
			if (cat.equalsIgnoreCase(INSTRUMENT_CATEGORY_SSI)) {
				return true;
			} else return false;
		} else {
			return false;
		}
	}
	
	/**
	 *  Returns the official name of the given instrument category
	 *  <p>
	 *  If the given category is invalid, this method will simply return null
	 * @param cat the category, e.g., "ssi"
	 * @return the readable name (e.g., "Surface Stereoscopic Imager")
	 */
	public 
    String getCategoryReadableName(String cat)
	{
		String result = null;
		if ((cat != null) && (!cat.equals(""))) {
		    // Properties lookup is case-sensitive, so "SSI" gives null while "ssi" gives the
		    // readable name.
		    result = _instrumentFullnameLookup.getProperty(cat);
		}
		return result;
	}
}
