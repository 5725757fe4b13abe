/*
 * Maps the two camera categories, C for context and D for IDA, to short instrument names and
 * human-readable names through fixed lists and Properties tables. The constructor fills every
 * table once through initInstrumentLookupTables, and the getters afterward only read them. Lookups
 * on a null, empty or unknown key return null.
 */
package jpl.mipl.mars.viewer.finder.mission.nsyt;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

public class NsytSpecInstrumentInfo implements MissionSpecInstrumentInfo {
	//
	//  Constants
	//==============
	public static final String INSTRUMENT_NAME_CONTEXT_CAMERA="icc";
	public static final String INSTRUMENT_NAME_IDA_CAMERA="idc";

	public static final String INSTRUMENT_CATEGORY_CONTEXT="C";
	public static final String INSTRUMENT_CATEGORY_IDA="D";

	public static final String INSTRUMENT_FULLNAME_CONTEXT="Context Cam";
	public static final String INSTRUMENT_FULLNAME_IDA="IDA CAm";

	//
	//  Attribute(s)
	//==============
	protected List<String> _instrumentList;
	protected List<String> _instrumentCategoryList;
	protected Properties _instrumentLookup;
	protected Properties _instrumentCategoryLookup;
	protected Properties _instrumentFullnameLookup;

	//
	//  Constructor(s)
	//==================
	public NsytSpecInstrumentInfo() {
		// Fills the tables before any getter can run; a subclass that overrides
		// initInstrumentLookupTables changes what every getter returns.
		initInstrumentLookupTables();
	}

	//
	//  Helpers
	//===========
	protected void initInstrumentLookupTables() {
		// Insertion order sets the order of getInstrumentNames: the context camera first, then
		// IDA.
		_instrumentList = new ArrayList<String>();
		_instrumentList.add(INSTRUMENT_NAME_CONTEXT_CAMERA);
		_instrumentList.add(INSTRUMENT_NAME_IDA_CAMERA);

		_instrumentCategoryList = new ArrayList<String>();
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_CONTEXT);
		_instrumentCategoryList.add(INSTRUMENT_CATEGORY_IDA);

		_instrumentLookup = new Properties();
		// Keyed by category letter, so "C" gives "icc" and "D" gives "idc".
		_instrumentLookup.setProperty(INSTRUMENT_CATEGORY_CONTEXT, INSTRUMENT_NAME_CONTEXT_CAMERA);
		_instrumentLookup.setProperty(INSTRUMENT_CATEGORY_IDA, INSTRUMENT_NAME_IDA_CAMERA);

		_instrumentCategoryLookup = new Properties();
		_instrumentCategoryLookup.setProperty(INSTRUMENT_CATEGORY_CONTEXT, INSTRUMENT_CATEGORY_CONTEXT);
		_instrumentCategoryLookup.setProperty(INSTRUMENT_CATEGORY_IDA, INSTRUMENT_CATEGORY_IDA);

		_instrumentFullnameLookup = new Properties();
		// Also keyed by category letter; for example, getCategoryReadableName("D") returns "IDA
		// CAm".
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_IDA, INSTRUMENT_FULLNAME_IDA);
		_instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_CONTEXT, INSTRUMENT_FULLNAME_CONTEXT);
	}

	//
	//  Interface Implementation
	//============================
	@Override
	public String[] getInstrumentCategories() {
		// A zero-length array makes toArray allocate a new array of the list's size, so callers
		// get a copy they can change without altering the list.
		String[] categories = new String[0];
		return _instrumentCategoryList.toArray(categories);
	}

	@Override
	public String getInstrumentCategory(String instrumentName) {
		String category = null;
		if (instrumentName!=null && !instrumentName.equals(""))
			category = _instrumentLookup.getProperty(instrumentName);
		return category;
	}

	@Override
	public String getInstrumentName(String category) {
		String instrumentName = null;
		// A null or empty category skips the lookup and returns null; an unknown letter also
		// yields null, because Properties.getProperty returns null for a missing key.
		if (category!=null && !category.equals(""))
			instrumentName = _instrumentLookup.getProperty(category);
		return instrumentName;
	}

	@Override
	public String[] getInstrumentNames() {
		String[] ans = new String[0];
		return _instrumentList.toArray(ans);
	}

	@Override
	public boolean isCategoryStereo(String category) {
		// Holds for any input, including null or an unknown category.
		return true;  //  All categories are treated as stereo.
	}

	/**
	 * @return A longer name that is readable by humans that corresponds to the category...
	 */
	@Override
	public String getCategoryReadableName(String category) {
		String readableName = null;
		if (category!=null && !category.equals(""))
			readableName = _instrumentFullnameLookup.getProperty(category);

		return readableName;
	}

}
