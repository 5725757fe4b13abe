package jpl.mipl.mars.viewer.finder.mission.mer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

/**
 * Instrument names and full names come from the local tables below, while category lookups and
 * stereo checks are delegated to a MerSpecInstrumentInfo.
 */
public class MerArchiveSpecInstrumentInfo implements MissionSpecInstrumentInfo
{

    /**
     * Each category string equals the matching instrument name, so the full-name table answers for
     * either form.
     */
    public final static String INSTRUMENT_CATEGORY_HAZCAM = "hazcam";
    public final static String INSTRUMENT_CATEGORY_MICROIMAGER = "mi";
    public final static String INSTRUMENT_CATEGORY_NAVCAM = "navcam";
    public final static String INSTRUMENT_CATEGORY_PANCAM = "pancam";
	public final static String INSTRUMENT_CATEGORY_ECAM = "descam";

    public final static String INSTRUMENT_NAME_HAZCAM = "hazcam";
    public final static String INSTRUMENT_NAME_MICROIMAGER = "mi";
    public final static String INSTRUMENT_NAME_NAVCAM = "navcam";
    public final static String INSTRUMENT_NAME_PANCAM = "pancam";
	public final static String INSTRUMENT_NAME_ECAM = "descam";

    public final static String INSTRUMENT_FULLNAME_HAZCAM = "Hazcam";
    public final static String INSTRUMENT_FULLNAME_MICROIMAGER =
        "Microscopic Imager";
    public final static String INSTRUMENT_FULLNAME_NAVCAM = "Navcam";
    public final static String INSTRUMENT_FULLNAME_PANCAM = "Pancam";
	public final static String INSTRUMENT_FULLNAME_ECAM = "Descam";

    protected List<String> _instrumentList;
    protected Properties _instrumentLookup;
    protected Properties _instrumentFullnameLookup;
    MissionSpecInstrumentInfo _catTarget;

    public MerArchiveSpecInstrumentInfo()
    {
        // Must be set before any category or stereo call, since those methods have no fallback of
        // their own.
        _catTarget = new MerSpecInstrumentInfo();
        initInstrumentLookupTables();
    }

    protected void initInstrumentLookupTables()
    {
        _instrumentList = new ArrayList<String>();
        // Order matters: getInstrumentNames returns this order, and the archive finder scans
        // instrument directories in it, so EDRs come back grouped ecam first and pancam last.
        _instrumentList.add(INSTRUMENT_NAME_ECAM);
        _instrumentList.add(INSTRUMENT_NAME_HAZCAM);
        _instrumentList.add(INSTRUMENT_NAME_MICROIMAGER);
        _instrumentList.add(INSTRUMENT_NAME_NAVCAM);
        _instrumentList.add(INSTRUMENT_NAME_PANCAM);

        _instrumentLookup = new Properties();
        // Keys are single-letter codes matched case-sensitively, so "p" finds nothing. Both R and
        // F map to hazcam, so a name cannot be turned back into a unique code.
        _instrumentLookup.setProperty("P", INSTRUMENT_NAME_PANCAM);
        _instrumentLookup.setProperty("R", INSTRUMENT_NAME_HAZCAM);
        _instrumentLookup.setProperty("F", INSTRUMENT_NAME_HAZCAM);
        _instrumentLookup.setProperty("N", INSTRUMENT_NAME_NAVCAM);
        _instrumentLookup.setProperty("M", INSTRUMENT_NAME_MICROIMAGER);
        _instrumentLookup.setProperty("E", INSTRUMENT_NAME_ECAM);

        _instrumentFullnameLookup = new Properties();
        _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_HAZCAM,
                INSTRUMENT_FULLNAME_HAZCAM);
        _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_MICROIMAGER,
                INSTRUMENT_FULLNAME_MICROIMAGER);
        _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_NAVCAM,
                INSTRUMENT_FULLNAME_NAVCAM);
        _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_PANCAM,
                INSTRUMENT_FULLNAME_PANCAM);
        _instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_ECAM,
                INSTRUMENT_FULLNAME_ECAM);
    }

    /**
     * These are the values of the instrument *category* type of each
     * instrument of this mission.
     */
    public String[] getInstrumentCategories()
    {
        return _catTarget.getInstrumentCategories();
    }

    /**
     * Given the name of an instrument or instrument category, this
     * method returns the category of that instrument, which allows
     * grouping of instruments that share certain properties.
     */
    public String getInstrumentCategory(String name)
    {
        return _catTarget.getInstrumentCategory(name);
    }

    /**
     * Given the name of an instrument or instrument category, this
     * method returns the full name of the instrument as typically
     * spelled out.  This might differ for some missions depending on
     * how the instruments are named in products, for example 'HAZCAM'
     * vs. 'hazcam'.
     */
    public String getInstrumentName(String instrument)
    {
        // Null, empty and unknown codes all yield null.
        String result = null;
        if (instrument == null || instrument.equals(""))
            result = null;
        else
            result = _instrumentLookup.getProperty(instrument);
        return result;
    }

    /**
     * Given the name of an instrument or instrument category, return
     * a human-readable name of the item.
     */
    public String getCategoryReadableName(String category)
    {
        // Null, empty and unknown categories all yield null.
        String result = null;
        if (category == null || category.equals(""))
            result = null;
        else
            result = _instrumentFullnameLookup.getProperty(category);
        return result;
    }

    /**
     * Return list of each full instrument (not category) name of this
     * mission.
     */
    public String[] getInstrumentNames()
    {
        // toArray returns a new array on each call, so callers may change it without touching the
        // list.
        String[] names = new String[0];
        return _instrumentList.toArray(names);
    }

    /**
     * Given the name of an instrument or instrument category, return
     * a boolean value indicating whether or not the category or
     * instrument is a stereo instrument.
     */
    public boolean isCategoryStereo(String category)
    {
        return _catTarget.isCategoryStereo(category);
    }
}
