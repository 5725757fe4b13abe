/*
 * Holds the fixed MER instrument tables: six short camera codes, the single-letter codes that map
 * to them, and the readable name of each code. The constructor builds every table once through
 * initInstrumentLookupTables, and the getters only read them afterwards, so a subclass that
 * overrides that method must still fill the fields the getters use. A letter such as "P" resolves
 * to "pcam" through getInstrumentCategory or getInstrumentName, and that short code then resolves
 * to "Pancam" through getCategoryReadableName. Stereo status is a separate case-insensitive test
 * over four of the six codes.
 */
package jpl.mipl.mars.viewer.finder.mission.mer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

/**
 * <p>Title:MerSpecInstrumentInfo</p>
 * <p>( <code>fcam, rcam</code> are stereo pairs,
 *   <code>navcam, pancam</code> are stereo pairs,
 *   <code>mi,descam</code> are singles )
 * </p>
 *
 * <p>Description: Provides all the instrument information specific to MER.</p>
 *
 */
public class MerSpecInstrumentInfo
  implements MissionSpecInstrumentInfo
{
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

  protected List<String> _instrumentList;
  protected List<String> _instrumentCategoryList;
  protected Properties _instrumentLookup;
  protected Properties _instrumentCategoryLookup;
  protected Properties _instrumentFullnameLookup;


  /**
   * Constructor.
   */
  public MerSpecInstrumentInfo()
  {
    initInstrumentLookupTables();
  }


  /**
   * Called from the constructor and open to override. The two lists get the same six codes in the
   * same order (pcam, ncam, fcam, rcam, mi, ecam), and that is the order callers of
   * getInstrumentNames and getInstrumentCategories receive.
   */
  protected void initInstrumentLookupTables()
  {
    _instrumentList = new ArrayList<String>();
    _instrumentList.add(INSTRUMENT_CATEGORY_PANCAM);
    _instrumentList.add(INSTRUMENT_CATEGORY_NAVCAM);
    _instrumentList.add(INSTRUMENT_CATEGORY_FRONT_HAZCAM);
    _instrumentList.add(INSTRUMENT_CATEGORY_REAR_HAZCAM);
    _instrumentList.add(INSTRUMENT_CATEGORY_MICROIMAGER);
    _instrumentList.add(INSTRUMENT_CATEGORY_ECAM);

    _instrumentCategoryList = new ArrayList<String>();
    _instrumentCategoryList.add(INSTRUMENT_CATEGORY_PANCAM);
    _instrumentCategoryList.add(INSTRUMENT_CATEGORY_NAVCAM);
    _instrumentCategoryList.add(INSTRUMENT_CATEGORY_FRONT_HAZCAM);
    _instrumentCategoryList.add(INSTRUMENT_CATEGORY_REAR_HAZCAM);
    _instrumentCategoryList.add(INSTRUMENT_CATEGORY_MICROIMAGER);
    _instrumentCategoryList.add(INSTRUMENT_CATEGORY_ECAM);

    _instrumentLookup = new Properties();
    // Keys are single upper-case letters and Properties lookups are case-sensitive, so "p" finds
    // nothing and the getter returns null.
    _instrumentLookup.setProperty("P", INSTRUMENT_CATEGORY_PANCAM); // pancam
    _instrumentLookup.setProperty("R", INSTRUMENT_CATEGORY_REAR_HAZCAM); // rear
    _instrumentLookup.setProperty("N", INSTRUMENT_CATEGORY_NAVCAM); // navcam
    _instrumentLookup.setProperty("M", INSTRUMENT_CATEGORY_MICROIMAGER); // microImager
    _instrumentLookup.setProperty("F", INSTRUMENT_CATEGORY_FRONT_HAZCAM); //hazcam
    _instrumentLookup.setProperty("E", INSTRUMENT_CATEGORY_ECAM); //descent camera

    _instrumentCategoryLookup = new Properties();
    _instrumentCategoryLookup.setProperty("P", INSTRUMENT_CATEGORY_PANCAM); //pancam
    _instrumentCategoryLookup.setProperty("R", INSTRUMENT_CATEGORY_REAR_HAZCAM); //rear
    _instrumentCategoryLookup.setProperty("N", INSTRUMENT_CATEGORY_NAVCAM); //navcam
    _instrumentCategoryLookup.setProperty("M", INSTRUMENT_CATEGORY_MICROIMAGER); //microImager
    _instrumentCategoryLookup.setProperty("F", INSTRUMENT_CATEGORY_FRONT_HAZCAM); //hazcam
    _instrumentCategoryLookup.setProperty("E", INSTRUMENT_CATEGORY_ECAM); //descent camera

    _instrumentFullnameLookup = new Properties();
    // Unlike the letter tables, this one is keyed by the short code, so it is meant to be fed the
    // output of getInstrumentCategory rather than a letter.
    _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_FRONT_HAZCAM,  INSTRUMENT_FULLNAME_FRONT_HAZCAM);
    _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_REAR_HAZCAM,  INSTRUMENT_FULLNAME_REAR_HAZCAM);
    _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_MICROIMAGER,  INSTRUMENT_FULLNAME_MICROIMAGER);
    _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_NAVCAM,  INSTRUMENT_FULLNAME_NAVCAM);
    _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_PANCAM,  INSTRUMENT_FULLNAME_PANCAM);
    _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_ECAM,  INSTRUMENT_FULLNAME_ECAM);
  }


  @Override
  public String[] getInstrumentCategories()
  {
    // Passing a zero-length array makes toArray allocate a new array sized to the list, so each
    // call hands back a fresh six-element copy that callers can change without touching the list.
    String[] names = new String[0];
    return _instrumentCategoryList.toArray(names);
  }


  @Override
  public String getInstrumentCategory(String key)
  {
    String result = null;
    // A null or empty key returns null without a lookup, and an unknown letter also yields null,
    // so callers must handle null in both cases.
    if (key != null && !key.equals(""))
    {
      result = _instrumentLookup.getProperty(key);
    }
    return result;
  }


  @Override
  public String getInstrumentName(String key)
  {
    String result = null;
    if (key != null && !key.equals(""))
    {
      // This reads the same table as getInstrumentCategory, so both methods give identical
      // answers, e.g. "N" gives "ncam" from either.
      result = _instrumentLookup.getProperty(key);
    }
    return result;
  }


  @Override
  public String getCategoryReadableName(String key)
  {
    String result = null;
    if (key != null && !key.equals(""))
    {
      // For example "ecam" gives "Descam", while a letter such as "E" is not a key here and gives
      // null.
      result = _instrumentFullnameLookup.getProperty(key);
    }
    return result;
  }


  @Override
  public String[] getInstrumentNames()
  {
    String[] names = new String[0];
    return _instrumentList.toArray(names);
  }

  /**
   * Tells whether the given instrument category is a stereo camera.
   * @param category The instrument category.
   * @return True for the hazcams, navcam and pancam; false otherwise.
   */
  @Override
  public boolean isCategoryStereo(String category)
  {
    if (category == null || category.equals(""))
    {
      return false;
    }
    // Compares against string literals rather than the constants, ignoring case, so "NCAM" is true
    // while "mi", "ecam" and any unknown code fall through to false.
    if ((category.equalsIgnoreCase("fcam"))	||
        (category.equalsIgnoreCase("rcam"))	||
        (category.equalsIgnoreCase("ncam"))	||
        (category.equalsIgnoreCase("pcam")))
    {
      return true;
    }

    return false;
  }
}
