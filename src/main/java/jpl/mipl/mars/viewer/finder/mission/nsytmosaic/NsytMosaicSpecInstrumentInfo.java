package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

/**
 * Mars-specific instrument information.  Matches the 
 * context camera and the IDA camera to their IDs in the NSYT products.
 * 
 *  @see MissionSpecInstrumentInfo
 */
public class NsytMosaicSpecInstrumentInfo 
	implements MissionSpecInstrumentInfo
{

	/**
	 * Constants for instrument categories, instrument names, and the
	 *  full camera names.
	 */
	public static final String INSTRUMENT_CATEGORY_CONTEXT = "C";
	public static final String INSTRUMENT_CATEGORY_IDA = "D";
	public static final String INSTRUMENT_CATEGORY_ORBITAL = "O";
	public static final String INSTRUMENT_NAME_CONTEXT_CAMERA = "icc";
	public static final String INSTRUMENT_NAME_IDA_CAMERA = "idc";
	public static final String INSTRUMENT_NAME_ORBITAL = "orbital";
	public static final String INSTRUMENT_FULLNAME_CONTEXT = "Context Cam";
	public static final String INSTRUMENT_FULLNAME_IDA = "IDA Cam";
	public static final String INSTRUMENT_FULLNAME_ORBITAL = "Orbital";
	
	/**
	 * Internal data structures for holding the instrument
	 *  and category names
	 */
	protected List<String> _instrumentList;
	protected List<String> _instrumentCategoryList;
	
	/**
	 * Internal instrument and instrument category
	 *  lookup tables
	 */
	protected Properties _instrumentLookup;
	protected Properties _instrumentCategoryLookup;
	protected Properties _instrumentFullnameLookup;
	
	/**
	 * Constructor
	 */
	public NsytMosaicSpecInstrumentInfo()
	{
		this.initInstrumentLookupTables();
	}
	
	
	/**
	 *  Initialize the internal lookup tables for this class.
	 */
	protected void initInstrumentLookupTables()
	{
		// Initialize the instrument list, the instrument category
		//	list
		//////
		this._instrumentList = new ArrayList<String>();
		// Only the two cameras are listed. "orbital" appears in the lookup tables but not here, so
		// getInstrumentNames returns two names.
		this._instrumentList.add( INSTRUMENT_NAME_CONTEXT_CAMERA );
		this._instrumentList.add( INSTRUMENT_NAME_IDA_CAMERA );
		
		this._instrumentCategoryList = new ArrayList<String>();
		// Three categories, one more than the instrument list.
		this._instrumentCategoryList.add( INSTRUMENT_CATEGORY_CONTEXT );
		this._instrumentCategoryList.add( INSTRUMENT_CATEGORY_IDA);
		this._instrumentCategoryList.add( INSTRUMENT_CATEGORY_ORBITAL);
		
		// Initialize the instrument category to instrument name lookup table.
		//////
		this._instrumentLookup = new Properties();
		// Keyed by category ID: "C" maps to "icc", "D" to "idc", "O" to "orbital".
		this._instrumentLookup.setProperty( INSTRUMENT_CATEGORY_CONTEXT,
											INSTRUMENT_NAME_CONTEXT_CAMERA );
		this._instrumentLookup.setProperty( INSTRUMENT_CATEGORY_IDA,
				INSTRUMENT_NAME_IDA_CAMERA );	
		this._instrumentLookup.setProperty( INSTRUMENT_CATEGORY_ORBITAL,
				INSTRUMENT_NAME_ORBITAL );
		
		// Initialize the instrument category lookup table.
		//////
		this._instrumentCategoryLookup = new Properties();
		// Maps each category ID to itself.
		this._instrumentCategoryLookup.setProperty( INSTRUMENT_CATEGORY_CONTEXT,
											INSTRUMENT_CATEGORY_CONTEXT );
		this._instrumentCategoryLookup.setProperty( INSTRUMENT_CATEGORY_IDA,
				INSTRUMENT_CATEGORY_IDA);	
		this._instrumentCategoryLookup.setProperty( INSTRUMENT_CATEGORY_ORBITAL,
				INSTRUMENT_CATEGORY_ORBITAL );
		
		// Initialize the instrument category to full camera name lookup table.
		////// 
		this._instrumentFullnameLookup = new Properties();
		this._instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_IDA, 
												INSTRUMENT_FULLNAME_IDA);	
		this._instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_CONTEXT,
												INSTRUMENT_FULLNAME_CONTEXT);
		this._instrumentFullnameLookup.setProperty(INSTRUMENT_CATEGORY_ORBITAL,
				INSTRUMENT_FULLNAME_ORBITAL);
	}

	
	/**
	 *  Return a list of the known instrument category IDs used in the implementation's product names.
	 */
	@Override
	public String[] getInstrumentCategories()
	{
		String[]  longNameBug = { };
		// The empty array only sets the element type. toArray allocates a new array sized to the
		// list.
		return(this._instrumentCategoryList.toArray(longNameBug));
	}
	
	/**
	 *  Return the lookup result for the instrument passed in.
	 */
	@Override
	public String getInstrumentCategory( String instrumentId )
	{
		String retStr = null;
		
		// Null or empty input returns null without a lookup. Keys not in the table also give null.
		if ( (instrumentId != null) && !instrumentId.equals("") )
		{
			retStr = this._instrumentLookup.getProperty( instrumentId );
		}
      
		return( retStr );
	}


	/**
	 *  Return the name of the instrument for the category passed in.
	 */
	@Override
	public String getInstrumentName( String instrumentCategory )
	{
		String retStr = null;
      
		if ( (instrumentCategory != null) && !instrumentCategory.equals("") )
		{
			// Example: "D" gives "idc".
			retStr = this._instrumentLookup.getProperty( instrumentCategory );
		}
      
		return( retStr );
	}


	/**
	 *  Return a list of the instruments that this mission's product names can identify files from.
	 */
	@Override
	public String[] getInstrumentNames()
	{
		String[] longNameBug = { };
		return( this._instrumentList.toArray(longNameBug) );
	}


	/**
	 *  Returns whether the category makes stereo pairs; always true.
	 */
	@Override
	public boolean isCategoryStereo(String categoryName)
	{
		// No category is excluded from stereo pairing.
		return( true );
	}
	
	/**
	 *  Return the full name of the instrument category passed in.  Example: "Context Cam"
	 */  
	@Override
	public String getCategoryReadableName( String category )
	{
		String retStr = null;

		if ( (category != null) && !category.equals("") )
		{
			// Example: "C" gives "Context Cam". Unknown categories give null.
			retStr = this._instrumentFullnameLookup.getProperty( category );
		}

		return( retStr );
	}
}
