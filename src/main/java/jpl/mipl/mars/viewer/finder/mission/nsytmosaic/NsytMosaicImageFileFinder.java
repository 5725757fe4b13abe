package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.util.EyeProjectionResultWrapper;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 *  
 * Provides NSYT Mosaic product-specific mission support.
 *
 */
public abstract class NsytMosaicImageFileFinder extends
		AbstractMarsImageFileFinder {

    private final String className_ = "NsytMosaicImageFileFinder";
    
    /**
     * Pattern to use for EDR file names
     */
    protected Pattern _edrPattern = null;
    
    /**
     * Formatter for localizing SOL numbers.
     */
    protected DecimalFormat _solFormatter = null;
    
    /**
     * Mission-specific context information and behavior package.
     */
    protected MissionSpecUiContext _uiContext;
    
    /**
     *  Mission-specific result wrapper.
     */
    protected MissionResultWrapper _resultWrapper;
    
    /**
     * DecimalFormat patterns: "0000" pads to four digits (7 gives "0007") and "000" to three (7
     * gives "007"). Larger values print in full.
     */
    public static final String SOL_PATTERN_STR = "0000";
    public static final String SOL_PATTERN_DOY_STR = "000";
    
    /**
     * Pattern for a four-digit root folder name
     */
    protected static final String DOY_PATTERN_STR = "\\p{Digit}{4}";
    
    /**
     * Track what, if any, pattern has been used for Sols
     */
    protected String solPatternUsed = null;
    
    /**
     * External IDs for stereo eyes
     */
    public static final String EYE_ID_LEFT = "L";
    public static final String EYE_ID_RIGHT = "R";
    public static final String EYE_ID_ANAGLYPH = "A";
    public static final String EYE_ID_MONO = "M";
    public static final String EYE_ID_NONE = "N";
    public static final String EYE_ID_STEREO = "O";
    public static final String EYE_ID_MIXED = "X";
    public static final String EYE_ID_BOTH = "B";
  
    public static final String INSTRUMENT_CATEGORY_CONTEXT_CAM = "C";
    public static final String INSTRUMENT_CATEGORY_IDA_CAM = "D";
    public static final String INSTRUMENT_CATEGORY_ORBITAL = "O";
    public static final String INSTRUMENT_CATEGORY_MULTI = "X";
    public static final String INSTRUMENT_CATEGORY_NONE = "_";

    public static final String INSTRUMENT_NAME_CTXCAM = "ctxcam";
    public static final String INSTRUMENT_NAME_IDA_CAM = "idacam";    
    public static final String INSTRUMENT_NAME_HP3 = "hp3";
    public static final String INSTRUMENT_NAME_SEIS = "seis";
    public static final String INSTRUMENT_NAME_WTS = "wts";

    public static final String WHO_ID_MIPLOPGSJPL = "M";
    public static final String WHO_ID_UNDEFINED = "_";

    public static final String EXTENSION_PDS = "IMG";
    public static final String EXTENSION_VICAR = "VIC";
    public static final String EXTENSION_JPG = "JPG";

    public static final String PROJECTION_ID_CYLINDRICAL = "CYL";
    public static final String PROJECTION_ID_CYLINDRICALPERSPECTIVE = "CYP";
    public static final String PROJECTION_ID_ORTHOGRAPHIC = "ORT";
    public static final String PROJECTION_ID_ORTHORECTIFIED = "ORR";
    public static final String PROJECTION_ID_PERSPECTIVE = "PER";
    public static final String PROJECTION_ID_POLAR = "POL";
    public static final String PROJECTION_ID_VERTICAL = "VRT";
    public static final String PROJECTION_ID_SINUSOIDAL = "SIN";

    /**
     *  Regex for an image file extension
     */
    public static final String EXTENSION_REGEX = 
    	"((" + EXTENSION_PDS + ")|(" + EXTENSION_PDS.toLowerCase() + ")|("  +
    	  EXTENSION_VICAR + ")|(" + EXTENSION_VICAR.toLowerCase() + ")|(" +
    	  EXTENSION_JPG + ")|(" + EXTENSION_JPG.toLowerCase() + "))";
    
    /**
     *  Maximum Sol value possible for an image file
     */
    public static final int SOL_MAX = 9999;
    
    /* Displayed for an unknown sol */
    public static final String SOL_UNKNOWN = "UNK";
    
	    	/**
	    	 * The extractors below take fixed offsets into names that match EDR_REGEX (declared
	    	 * below): eye 2, filter 3-5, special flag 6, image type 12-14, mosaic ID 15-16,
	    	 * sequence ID 17-20, projection 21-23, epoch 27, description 28-34, who 35, version
	    	 * 36, then any one character and the extension. This form is two characters shorter
	    	 * before the extension, and isProductNameFormatted tests only EDR_REGEX.
	    	 */
	    	public static final String EDR_REGEX_NOV2014 =
		    		"^[A-Z_]" +
					"[A-Z_]" +
		    		"\\p{Alpha}" +
		    		"\\p{Alnum}{3}" +
		    		"[A-Z_]" +
		    		"[0-9]{4}" +
		    		"[A-Z_]" +
		    		"\\p{Alpha}{3}" +
		    		"[0-9]{4}" +
		    		"\\p{Alpha}{3}" +
		    		"[A-Z_]" +
		    		"\\p{Alpha}" +
		    		"[A-Z_]" +
		    		"[A-Z_]" +
			    	"[A-Z0-9_]{7}"+
					"[A-Z_]" +
					"[A-Z0-9_]" +
		 	 		"."+ EXTENSION_REGEX + "$";	
    
	    /**
	     *  Current EDR pattern, used to identify an NSYT EDR file.
	     *	
	     */
	    public static final String EDR_REGEX =
	    		"^[A-Z_]" +
	    		"[A-Z_]" +
	    		"\\p{Alpha}" +                  // Eye
	    		"\\p{Alnum}{3}" +				// Filter
	    		"[A-Z_]" +						// Special flag
	    		"[0-9]{4}" +
	    		"[A-Z_]" +
	    		"\\p{Alpha}{3}" +		// Image type
	    		"\\p{Alnum}{6}" +		// Mosaic ID and sequence ID
	    		"\\p{Alpha}{3}" +		// Projection
	    		"[A-Z_]" +
	    		"[A-Z]" +
	    		"[A-Z_]" +
	    		"[A-Z_]" +				// Epoch
		    	"[A-Z0-9_]{7}"+			// Description
				"[A-Z_]" +				// Who field
				"[A-Z0-9_]" +                     // Image Version
	 	 		"."+ EXTENSION_REGEX + "$";	
	    
	    /**
	     * isTypeSource compares against these case-insensitively.
	     */
	    protected static String[] sourceTypes = new String[] {
	    "EDR", "LIN", "BAY", "ILT", "RAD", "RAS", "RAF", "ILM" };

 
    /**
     *  Constructor.
     *  
     *  @param treeRoot			Root file path to these NSYT user-products
     *  
     *  @throws FileFinderException
     *  
     */
    public NsytMosaicImageFileFinder(String treeRoot)
    	throws FileFinderException
    {
		 // Each helper below receives this before the constructor has finished, so fields assigned
		 // after that helper is created are still unset while its constructor runs.
		 super(treeRoot);
		 
		 /*
	     *  Set the short mission identifier for this type.
	     */
		
	   _productNamespace = "NSYT";
		 
		this._comparator = new NsytMosaicImageComparator( this );
		
	      // Create the pattern for EDR file names.
	      //////
		 this._edrPattern = Pattern.compile( EDR_REGEX );
		 
	      // Create the group identifier for this mission specifications.
	      //////
	      
		 this._groupIdentifier = new NsytMosaicGroupIdentifier( this );

	      //////
	      // Create the mission-specific instrument properties object.
	      //////
	      
	      this._instrumentInfo = new NsytMosaicSpecInstrumentInfo();
	      
	      
	      //////
	      // Create the UI context.
	      //////
	      
	  	  this._uiContext = new NsytMosaicUiContext( this );
	  	  
	  	 //////
	  	 // Create the result wrapper.
	  	 //////
	  	 this._resultWrapper = new EyeProjectionResultWrapper();
		 
		 //////
	     // Set up the underlying image data file selector.
	     //////
	  	    this._underlySelector = new NsytMosaicUnderlySelector( this );
    }
 
    
    /**
     *  
     *  Returns the pattern for the RDR file that matches the filename passed in.
     *  
     *  @param filename file name to match
     *  
     *  @return          matching RDR pattern
     *  
     */    
    protected Pattern createRdrPattern( String filename )
    {
    	// With useFullType true the eye character at index 2 is kept, so only RDRs for the same
    	// eye match.
    	return this.createRdrPattern(filename, true);
    }
    
    /**
     *  
     *  Creates pattern for paired RDRs.
     *  
     *  @param filename file name to match
     *  
     *  @param useFullType     Use the first three characters of the name as the prefix?
     *  
     *  @return               matching RDR pattern
     *  
     */
    protected Pattern createRdrPattern( String filename,
    		boolean useFullType )
    {
    	// Extract the base name.
    	//////
    	String baseName = this.extractFilename( filename );
      
    	// Hope that the name is formatted correctly.
    	//////
    	if ( !this.isProductNameFormatted(baseName) )
    	{
    		final String methodName_ = "createRdrPattern";
    		// Thrown before any substring, so a short name never reaches the fixed offsets below.
    		throw( new IllegalArgumentException(
    				className_ + "::" + methodName_ +
    				"(): File name is not of the write format.  Cannot continue." ) );
    	}

    	// Build the pattern.
    	//////
    	String to = "[A-Za-z]";
    	String ton1 = "[A-Za-z0-9_]";
    	String th = "\\p{Alpha}{3}";
    	String th2 = "\\p{Alpha}{3}";
    	String to2 = "[0-9A-Z_]";
    	String ext = EXTENSION_REGEX;
    	String prefix;
      
    	if ( useFullType )
    	{
    		prefix = baseName.substring( 0, 3 );
    	}
    	else
    	{
    		// The eye character is replaced by any letter, so RDRs for every eye match.
    		prefix = baseName.substring( 0, 2 ) + to;
    	}
      
    	// Filter (3-5). Index 6, the special flag, becomes a wildcard.
    	String extelviron = baseName.substring( 3, 6 );
    	// Indices 7-11: the four digits and the character after them.
    	String middle = baseName.substring( 7,12);
    	// Mosaic and sequence IDs (15-20). The image type at 12-14 becomes a wildcard.
    	String mid1 = baseName.substring( 15, 21);
    	// Indices 24-35, including epoch, description and who. The projection at 21-23 and the
    	// version at 36 become wildcards.
    	String mid2 = baseName.substring( 24, 36);

    	// For example, a name with image type RAD, projection CYL and version 1 also matches the
    	// same name with ILT, POL, version 2 and a lower-case extension. The copied fields contain
    	// only letters, digits and underscores, so they need no escaping.
    	String pattern = prefix + extelviron + ton1 +  middle + th + mid1 + th2 + mid2 + to2 + "." +  ext;
      

    	return( Pattern.compile(pattern) );
    }
    
    
   /**
    *  
    *  Finds all RDRs that match the filename passed in.
    *  
    *  @param directory directory to scan for matching RDRs
    *  @param filename  file name to match
    *  
    *  @return          list of matching RDRs
    *  
    *  @throws FileFinderException
    */
    protected List grabMatchingRdrs( String directory,
    		String filename )
    	throws FileFinderException
    {
    	return( this.grabMatchingRdr(directory,
    			this.createRdrPattern(filename)) );
    }
  
  
   /**
    *  
    *  Finds all RDRs that match the pattern passed in and returns the "best"
    *    of them.
    *  
    *  @param directory directory to scan for matching RDRs
    *  
    *  @param pattern   pattern used to find RDRs
    *  
    *  @return          list of RDRs matching the pattern
    *  
    *  @throws FileFinderException
    *  
    */
    protected List grabMatchingRdr( String directory,
    		Pattern pattern )
    	throws FileFinderException
    {
    	List list       		= new Vector();
    	File dataDir      	= null;
    	Matcher matcher			= null;
      
    	dataDir = new File(directory).getAbsoluteFile();
    	matcher = pattern.matcher( "" );
      
    	// Check for directory.
    	//
    	if ( !dataDir.canRead() ) 
    	{
    		// canRead is also false for a path that does not exist, so both cases report code
    		// -3011.
    		throw( new FileFinderException(
    				"Directory '" + directory + "' does not exist or is not readable.",
    				-3011) );
    	}
      
    	String[] files = dataDir.list();
      
    	for (int i = 0; i < files.length; i++)
    	{
    		String filename = files[i];
        
    		matcher.reset( filename );
        
    		// Keep the files whose names match the pattern.
    		//
    		if ( matcher.matches() )
    		{
    			// Paths are built from the directory string as passed, not from the absolute
    			// dataDir. getBestRdrs groups by that same prefix.
    			list.add( directory + File.separator + filename );
    		}
    	}
      
    	// Sort the RDRs, get the "best" ones, and return.
    	//////
    	return( this.getBestRdrs(list) );
    }
    
    /**
     * Always returns false -- no NSYT product image type are considered to be thumbnails.
     * 
     * @param fileName
     * 
     */
    @Override
    public boolean isThumbnail(String fileName) {
		return false;
	}
	
    /**
     * Returns a string that indicates the instrument used to place the object in the
     *  scene.  This is different from the instrument that took the picture!
     *  
     *  @param filename    filename of a NSYT PDS image
     *  
     *  @return            ID of the instrument that placed the object, or null if not defined for
     *  					this PDS image
     *  					
     *  @throws IllegalArgumentException if filename does not match naming convention
     */
	public String extractPlacementInstrumentId(String filename) {
		
    	String baseName = this.extractFilename(filename);
        
    	// Hope that the name is formatted correctly.
    	//////
    	if ( !this.isProductNameFormatted(baseName) )
    	{
    		final String methodName_ = "extractPlacementInstrumentId";
    		throw( new IllegalArgumentException(
    				className_ + "::" + methodName_ +
    				"(): Filename '" + baseName + "' is not formatted correctly.") );
    	}
		
    	final String imageType = 
    			this.extractImageType(filename, (short) 0).toUpperCase();
    	String instrumentId = null;
    	
    	// Only these image-type prefixes carry a placement instrument. Any other type returns
    	// null.
    	if ( imageType.startsWith("GU")  ||
    			imageType.startsWith("RU") ||
				imageType.startsWith("TF") ||
				imageType.startsWith("WS") ||
				imageType.startsWith("TDS")) {
    		// The image type is always three characters, so "TDS" only matches exactly, and its
    		// third character 'S' maps to seis. Example: "RUH" gives hp3. An unlisted third
    		// character leaves null.
    		char lastChar = imageType.charAt(2);
    		
    		switch (lastChar) {
    		case 'H':
    			instrumentId = INSTRUMENT_NAME_HP3;
    			break;
    		case 'S':
    			instrumentId = INSTRUMENT_NAME_SEIS;
    			break;
    		case 'W':
    			instrumentId = INSTRUMENT_NAME_WTS;
    			break;
    		}
    	}
    	
    	return instrumentId;
    	
	}

    @Override
    public boolean isNominal(String filename)
    {
        // isTypeNominal always returns false, so this is false for every matching name but still
        // throws for a badly formed one.
        return isTypeNominal(extractImageType(filename, (short) 1));
    }

    @Override
    public boolean isThumbnailType(String type)
    {
        return false;
    }

    @Override
    public String[] getInstrumentTypes()
    {
        return _instrumentInfo.getInstrumentNames();
    }

    @Override
    public String[] getRdrTypes()
    {
        return new String[0];
    }

    @Override
    public String[] getCameraEyeTypes()
    {
        return (new String[] {
            "L", "R", "A", "M", "O", "N", "X", "B"
        });
    }

    /**
     * Returns the image type (three characters, upper case) of a NSYT image.
     * 
     * @param filename filename of a NSYT PDS image
     * @param level    level of the image
     * 
     * @return image type
     * 
     * @throws IllegalArgumentException if filename does not match naming convention
     */
    @Override
    public String extractImageType(String filename, short level)
    {
    	String baseName = this.extractFilename(filename);
        
    	// Hope that the name is formatted correctly.
    	//////
    	if ( !this.isProductNameFormatted(baseName) )
    	{
    		final String methodName_ = "extractImageType";
    		throw( new IllegalArgumentException(
    				className_ + "::" + methodName_ +
    				"(): Filename '" + baseName + "' is not formatted correctly.") );
    	}
    	
    	// Upper-cased because \p{Alpha} also admits lower case at 12-14. Example: "rad" becomes
    	// "RAD".
    	return baseName.substring( 12, 15 ).toUpperCase();
    }

    /**
     * Returns the eye type of a NSYT image.
     * 
     * @param filename filename of a NSYT PDS image
     * @param level    level of the image
     * 
     * @return eye type
     * 
     * @throws IllegalArgumentException if filename does not match naming convention
     */
    @Override
    public int extractEyeType(String filename, short level)
    {
    	String baseName = this.extractFilename(filename);
        
    	// Hope that the name is formatted correctly.
    	//////
    	if ( !this.isProductNameFormatted(baseName) )
    	{
    		final String methodName_ = "extractEyeType";
    		throw( new IllegalArgumentException(
    				className_ + "::" + methodName_ +
    				"(): Filename '" + baseName + "' is not formatted correctly.") );
    	}
    	
    	// Upper-cased for the same reason, since the eye position accepts lower-case letters.
    	return this.translateEyeStringToType( baseName.substring( 2, 3 ).toUpperCase() );
    }

    
    /**
     * Returns the camera that took the image described by filename.
     * 
     *  @param filename filename of a NSYT PDS image     
     *  
     *  @return String instrument ID
     *  
     *  @throws IllegalArgumentException if filename does not match naming convention
     *  
     */
    @Override
    public String extractInstrumentId(String filename) 
    {
    	
    	String baseName = this.extractFilename(filename);
        
    	// Hope that the name is formatted correctly.
    	//////
    	if ( !this.isProductNameFormatted(baseName) )
    	{
    		final String methodName_ = "extractInstrument";
    		throw( new IllegalArgumentException(
    				className_ + "::" + methodName_ +
    				"(): Filename '" + baseName + "' is not formatted correctly.") );
    	}
      
    	baseName.substring( 0, 2 );
    	// Only the first character is returned.
    	String extid = baseName.substring( 0, 1 );
       
    	return extid;
	
    }


    /**
     *  Return an integer indicating what geometry "level" this PDS image is.
     *   
     *   @param filename name of a File to type
     *   
     *   @return integer reflecting this File's geometry type, or -1 if unknown
     */
    @Override
	public int extractGeometryType(String filename) {
    	
    	int retCode = -1;
    	final String geometryStr = this.extractGeometry(filename);
    	
    	// extractGeometry returns "" for every well-formed name and throws otherwise, so this
    	// yields -1 unless extractGeometry is overridden.
    	if (geometryStr == null || geometryStr.isEmpty()) {
    		retCode = -1;
    	}
    	else if (geometryStr.equals("_")) {
    		retCode = 0;
    	}
    	else {
	   		char firstChar = geometryStr.charAt(0);
	   		// Leading digit gives 0, 'A' to 'K' gives 2, anything else gives 1.
	   		if ( (firstChar >= '0') && (firstChar <= '9')) 			
	   		{
	   			retCode = 0;
	   		}
	   		else if (   (firstChar >= 'A') && (firstChar <= 'K') ) 
	   		{	   		
	   			retCode = 2;
	   		}
	   		else {  // Any other leading character
	   			retCode = 1;
	   		}
   		
    	}
	   	return retCode;
	}
    
    
    /**
     * Extract the WHO field from an NSYT image file
     * 
     * @param filename filename of a NSYT image
     * 
     * @return a String containing the requester ID of this file, a single-character 
     *   alphanumeric string
     * 
     */
    public String extractWhoField( String filename )
    {
    	final Matcher filenameMatcher = null;
    	
    	String baseName = this.extractFilename(filename);

    	// No format check here, so a base name shorter than 36 characters throws
    	// StringIndexOutOfBoundsException.
    	return baseName.charAt(35)+"";
    	
    }
  

    /**
     * Formats a SOL number using the cached SOL format pattern.
     *  
     *  @param sol 	a SOL number to format.  Integer.MIN_VALUE means not specified,
     *  			-1 means unknown.
     *  
     *  @return		SOL number formatted for display.
     */
    @Override
    public String formatSol( int sol )
    {
    	// Create and cache format string (pattern) for SOL numbers.
    	//////
    	if ( this._solFormatter == null )
    	{
    		// Built once per finder. Later calls reuse it even if the tree root changes.
    		String str = this.getSolFormatString();
      
    		this._solFormatter = new DecimalFormat( str );
    	}
   
    	// Format the SOL number using the cached pattern.
    	if (sol == Integer.MIN_VALUE) {
    		// Tested after the formatter is created, so the first call of any kind fixes the
    		// pattern.
    		return "N/A";
    	}
    	else if (sol == -1) {  // unknown
    		return SOL_UNKNOWN;
    	}
    	// With the "0000" pattern, 42 gives "0042". With "000", 42 gives "042" and 1234 gives
    	// "1234".
    	return( this._solFormatter.format(sol).toUpperCase() );
    }
  
    /**
     *  Return the SOL format string pattern to use for formatting
     *  	SOL numbers.
     */
    protected String getSolFormatString()
    {
    	// Try to match four to three digit format pattern of folder
    	//	name, if can.
    	//////
    	if ( this.solPatternUsed == null )
    	{
    		// The default is stored before detection, so a failed detection keeps "0000" and is
    		// never retried.
    		this.solPatternUsed = SOL_PATTERN_STR;
    		
    		String folderName = null;
    		File rootFile = null;
      		
    		// Try to grab name of SOL folder to determine pattern.
    		// Keep in mind the root tree may be local or on the remote server.
    		//////
    		if ( FileResourceUtils.isLocal(this._treeRootStr) )
    		{
    			rootFile = new File( this._treeRootStr );
    			
    			// A local root that does not exist or is a plain file leaves folderName null, so
    			// the default is used.
    			if ( rootFile.isDirectory() )
    			{
    				folderName = rootFile.getName();
    			}
    		}
    		else
    		{
    			// The root tree is on the server.
    			//////
    			String tempStr = this._treeRootStr;
    			
    			// Trailing slashes are stripped so the last path segment is found. For example,
    			// ".../data/1234//" yields "1234".
    			while ( tempStr.endsWith("/") )
    			{
    				tempStr = tempStr.substring( 0, tempStr.length() - 1 );
    			}

    			int index = tempStr.lastIndexOf( "/" );
    			
    			// A root with no "/" at all keeps the default pattern.
    			if ( index != -1 )
    			{
    				folderName = tempStr.substring( index + 1 );
    			}
    		}
    		
    		// Determine which pattern to use for local filesystem images.
    		//////
    		if ( folderName != null )
    		{
    			// Use the day-of-year format instead?
    			//////
    			if ( folderName.matches(DOY_PATTERN_STR) )
    			{
    				// A root folder named with exactly four digits, for example "0421", switches
    				// to the three-digit pattern.
    				this.solPatternUsed = SOL_PATTERN_DOY_STR;
    			}
    		}
    	}
      
    	return( this.solPatternUsed );
    }  
    
    
    /**
     *  Extract the description field
     * 
     * @param filename
     * @return the description field
     */
    public String extractDescription(String filename)
    {
    	String baseName = this.extractFilename(filename);
        
    	// Hope that the name is formatted correctly.
    	//////
    	if ( !this.isProductNameFormatted(baseName) )
    	{
    		final String methodName_ = "extractEyeType";
    		throw( new IllegalArgumentException(
    				className_ + "::" + methodName_ +
    				"(): Filename '" + baseName + "' is not formatted correctly.") );
    	}

    	// Indices 28-34, seven characters.
    	return  baseName.substring( 28, 35 );
   
    }

    @Override
	public int extractProjectionType(String filename) 
    {
    	// 0 is returned for any projection not listed. Comparison ignores case.
    	int retCode = 0;
    	String projection = this.extractProjection(filename);
  
    	// Determine the projection type.
    	/////
    	if ( projection != null )
    	{
    		if ( projection.equalsIgnoreCase(
    				NsytMosaicImageFileFinder.PROJECTION_ID_CYLINDRICAL) )
    		{
    			retCode = 1;
    		}
    		else if ( projection.equalsIgnoreCase(
    				NsytMosaicImageFileFinder.PROJECTION_ID_CYLINDRICALPERSPECTIVE) )
    		{
    			retCode = 3;
    		}
    		else if ( projection.equalsIgnoreCase(
    				NsytMosaicImageFileFinder.PROJECTION_ID_ORTHOGRAPHIC) )
    		{
    			retCode = 4;
    		}
    		else if ( projection.equalsIgnoreCase(
    				NsytMosaicImageFileFinder.PROJECTION_ID_ORTHORECTIFIED) )
    		{
    			retCode = 5;
    		}
      	 
    		else if ( projection.equalsIgnoreCase(
    				NsytMosaicImageFileFinder.PROJECTION_ID_PERSPECTIVE) )
    		{
    			retCode = 7;
    		}
      	 
    		else if ( projection.equalsIgnoreCase(
    				NsytMosaicImageFileFinder.PROJECTION_ID_POLAR) )
    		{
    			retCode = 2;
    		}
    		else if ( projection.equalsIgnoreCase(
    				NsytMosaicImageFileFinder.PROJECTION_ID_VERTICAL) )
    		{
    			retCode = 6;
    		}
    		else if ( projection.equalsIgnoreCase(
    				NsytMosaicImageFileFinder.PROJECTION_ID_SINUSOIDAL) )
    		{
    			retCode = 8;
    		}    		
	   }
    	  
    	return retCode;
    }
    
    /**
     * Returns the extension (the portion after the final "." in the filename).
     * 
     * @param filename filename of an NSYT image file
     * @return the extension, or null if the filename is not formatted correctly or has none
     */
    public String extractExtension(String filename)
    {
    	String baseName = this.extractFilename(filename);
      
    	// Unlike most extractors here, a badly formed name gives null instead of an exception.
    	if ( !this.isProductNameFormatted(baseName) )
    	{
    		// Unsupported filename format.
    		//////
    		return( null );
    	}
      
    	String extension = null;
    	int index = baseName.lastIndexOf( "." );
      
    	// A name ending in "." or with no "." gives null.
    	if ( (index != -1) && (index < (baseName.length() - 1)) )
    	{
    		extension = baseName.substring( index + 1 );
    	}
      
    	return( extension );
    }
    

    /**
     * Sorts the list of NSYT product image files with this finder's comparator.
     * 
     * @param list    list of image files to sort
     */
    protected void sortImageList( final List list )
    {
    	// Ordering is entirely defined by the comparator set in the constructor.
    	Collections.sort( list, this._comparator );
    }
      
    /**
     * Extract the mission epoch descriptor
     * 
     * @param filename 
     * @return the mission epoch type for this image
     */
	public String extractEpoch(String filename) {
		String baseName = this.extractFilename(filename);
        
    	// Hope that the name is formatted correctly.
    	//////
    	if ( !this.isProductNameFormatted(baseName) )
    	{
    		final String methodName_ = "extractEyeType";
    		throw( new IllegalArgumentException(
    				className_ + "::" + methodName_ +
    				"(): Filename '" + baseName + "' is not formatted correctly.") );
    	}
    	
		// Single character at index 27.
		return baseName.substring(27,28);
    }
    
    /**
     * Extract the filter field from the filename -- any String will do
     * 
     * @param filename
     */
    public String extractFilter(String filename) {
    	String baseName = this.extractFilename(filename);
        
    	// Hope that the name is formatted correctly.
    	//////
    	if ( !this.isProductNameFormatted(baseName) )
    	{
    		final String methodName_ = "extractEyeType";
    		throw( new IllegalArgumentException(
    				className_ + "::" + methodName_ +
    				"(): Filename '" + baseName + "' is not formatted correctly.") );
    	}
    	
		// Indices 3-5.
		return baseName.substring(3,6);
	}
    
    /**
     * Gets the target geometry field; always "" for NSYT mosaic names.
     * 
     * @param filename
     * @return the geometry field
     */
    public String extractGeometry(String filename) {
    	String baseName = this.extractFilename(filename);
        
    	// Hope that the name is formatted correctly.
    	//////
    	if ( !this.isProductNameFormatted(baseName) )
    	{
    		final String methodName_ = "extractEyeType";
    		throw( new IllegalArgumentException(
    				className_ + "::" + methodName_ +
    				"(): Filename '" + baseName + "' is not formatted correctly.") );
    	}
    	
    	// Always empty for a well-formed name. extractGeometryType depends on this.
    	return "";
    }
    
    public String extractSpecialFlag(String filename) {
    	String baseName = this.extractFilename(filename);
        
    	// Hope that the name is formatted correctly.
    	//////
    	if ( !this.isProductNameFormatted(baseName) )
    	{
    		final String methodName_ = "extractEyeType";
    		throw( new IllegalArgumentException(
    				className_ + "::" + methodName_ +
    				"(): Filename '" + baseName + "' is not formatted correctly.") );
    	}
    	
		// Single character at index 6.
		return baseName.substring(6,7);
	
    }
    
    /**
     * Extract the sequence id from the filename--any string.
     * 
     * @param filename
     * 
     * @return the sequence id
     */
    public String extractSequenceId(String filename) {
    	String baseName = this.extractFilename(filename);
        
    	// Hope that the name is formatted correctly.
    	//////
    	if ( !this.isProductNameFormatted(baseName) )
    	{
    		final String methodName_ = "extractEyeType";
    		throw( new IllegalArgumentException(
    				className_ + "::" + methodName_ +
    				"(): Filename '" + baseName + "' is not formatted correctly.") );
    	}
    	
		// Indices 17-20, which follow the mosaic ID.
		return baseName.substring(17,21);
    }
    /**
     * Extract the mosaic id from the filename--any string.
     * 
     * @param filename
     * 
     * @return the mosaic id
     */
    public String extractMosaicId(String filename) {
    	String baseName = this.extractFilename(filename);
        
    	// Hope that the name is formatted correctly.
    	//////
    	if ( !this.isProductNameFormatted(baseName) )
    	{
    		final String methodName_ = "extractEyeType";
    		throw( new IllegalArgumentException(
    				className_ + "::" + methodName_ +
    				"(): Filename '" + baseName + "' is not formatted correctly.") );
    	}
    	
		// Indices 15-16, the first two of the six mosaic/sequence characters.
		return baseName.substring(15,17);
    }
    /**
     * Extract the projection field from the filename.
     * 
     * @param filename
     * @return the projection field
     */
    public String extractProjection(String filename) {
    	String baseName = this.extractFilename(filename);
        
    	// Hope that the name is formatted correctly.
    	//////
    	if ( !this.isProductNameFormatted(baseName) )
    	{
    		final String methodName_ = "extractEyeType";
    		throw( new IllegalArgumentException(
    				className_ + "::" + methodName_ +
    				"(): Filename '" + baseName + "' is not formatted correctly.") );
    	}
    	
		// Indices 21-23.
		return baseName.substring(21,24);
     }
    
	/**
     * Get the version character of a NSYT image.
     * 
     * @param filename   filename of a NSYT image
     * @param level		level of the image
     * @return a String containing the version character, or null if the name is not formatted correctly
     */
    @Override
    public String extractVersion(String filename, short level)
    {
    	String baseName = this.extractFilename(filename);
      
    	if ( !this.isProductNameFormatted(baseName) )
    	{
    		// Unsupported filename format.
    		//////
    		return( null );
    	}
      
    	// Index 36, the character just before the extension separator.
    	return( baseName.charAt(36)+"" );
    }

    /**
     * Checks whether the file name matches the NSYT product name pattern.
     * 
     * @param filename filename to check
     * @return whether or not this filename is formatted like all the others
     */
    @Override
    public boolean isProductNameFormatted(String filename) 
    {
    	filename = this.extractFilename(filename);
  		// Must match the whole name, and only the current EDR_REGEX layout is accepted.
  		return( (filename != null) && filename.matches(EDR_REGEX) );
    }
    
    
    @Override
    public String extractSclk(String filename)
    {
    	// The result is null whether or not the name matches.
    	if (! this.isProductNameFormatted(filename))
    		return null;
    	
    	return null;
    }
    
    /**
     * 
     * Processes a set of RDR file names and returns a list of the "best"
     * RDRs.  RDRs whose names differ only in the character at index 36 (the version) form
     * a group; only the last of each group, in sort order, is kept.
     * 
	 * @param rdrFiles list of RDRs to process
	 *  
	 * @return list of "best" RDRs from the input list
	 */
	protected List getBestRdrs( List rdrFiles )
	{
    	final Map pdsGroupMap 		= new Hashtable();
    	// Keeps groups in the order first seen, since Hashtable iteration order is unspecified.
    	final List pdsGroupKeys		= new ArrayList();

    	
    	// Step 1: Break RDRs into groups.
    	//////////
    	
    	Collections.sort( rdrFiles );
    	
    	Iterator iter = rdrFiles.iterator();
    	while ( iter.hasNext() )
    	{
    		String pdsFileName 	= (String)iter.next();
      	
    		// Get file name without large preceding path.
    		//////
    		String filename = this.extractFilename(pdsFileName);
      
    		// Drops the version character. For example, "...X1.IMG" and "...X2.IMG" share the key
    		// "...X.IMG". A name shorter than 37 characters throws here.
    		String filterout = filename.substring( 0, 36 ) + filename.substring(37);
    		
    		int len = filename.length();	

    		String origPath 	= pdsFileName;
    		// Assumes the extracted name is the tail of the full path. Keeping the directory part
    		// in the key puts identical names from different directories in separate groups.
    		int pathLen			= origPath.length()-len;
    		origPath = origPath.substring(0, pathLen);
    		    		
    		filterout = origPath + filterout;
        
    		List tempList = (List)pdsGroupMap.get( filterout );
        
    		if ( tempList == null )
    		{
    			// Create a group and add it to the group to the RDR groups.
    			//////
    			tempList = new ArrayList();
    			pdsGroupMap.put( filterout, tempList );
          
    			// For order processing later.
    			//////
    			pdsGroupKeys.add( filterout );
    		}      
      
    		// Add the PDS image to the group.
    		//////
    		tempList.add( pdsFileName );
    	}
    	
    	// Sort each group.
    	//////
    	Iterator iterator = pdsGroupKeys.iterator();

    	while ( iterator.hasNext() )
    	{
    		String groupKey = (String)iterator.next();
      
    		List tempList = (List)pdsGroupMap.get( groupKey );
    		// Plain string order, so the last entry has the highest version character. Digits sort
    		// before letters: '9' < 'A'.
    		Collections.sort( tempList );
    	}	
		// Remove images from the list that aren't the last instance of their group.
    	List directoriesBug = new ArrayList();
    	iterator = pdsGroupKeys.iterator();

    	while ( iterator.hasNext() )
    	{
    		String groupKey = (String)iterator.next();
      
    		List tempList = (List)pdsGroupMap.get( groupKey );
    		// Everything but the last entry is marked for removal. Single-member groups lose
    		// nothing.
    		for(int k = 0; k < tempList.size() -1; k++)
    		{
    			directoriesBug.add(tempList.get(k));
    		}
    	}	
    	iterator = directoriesBug.iterator();
    	while(iterator.hasNext()	)
    	{
    		String filerem = (String)iterator.next();
    		// The caller's list is sorted and trimmed in place, and that same list is returned.
    		rdrFiles.remove(filerem);
     	
    	}
    	
		return rdrFiles;     	
	
	}

	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinderIF#isTypeSource(java.lang.String)
	 * 
	 * Checks to see if edr type "sourceType" is one of the source types.
	 * 
	 */
	@Override
	public boolean isTypeSource(String sourceType) {
		
		boolean isSrc = false;
		// A null sourceType throws NullPointerException.
		sourceType = sourceType.toUpperCase();
		for( int k = 0; k < sourceTypes.length; k++)
		{
			if(sourceType.equalsIgnoreCase(sourceTypes[k]))
			{
				isSrc = true;
				break;
			}
		}
		return isSrc;
	}
	
	@Override
	public boolean isTypeNominal(String name)
	{
		return false;
	}
	
	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MissionSpecificImageFileFinder#getEdrThumbnail(java.lang.String, java.util.List)
	 */
	@Override
	public String getEdrThumbnail(String referenceFullFileName,
			List viewerMembers) {
		/* None so far */
		return null;
	}
	
	@Override
	public boolean isStereoPair(String filename1, String filename2)
	{
		boolean isStereo = true;
		int eye1;
		int eye2;
		
		// Each extractor throws IllegalArgumentException for a name that does not match EDR_REGEX,
		// so this method does too.
		String imageType1 = this.extractImageType(filename1, (short) 1);
		String imageType2 = this.extractImageType(filename2, (short) 1);
		
		String instr1 = this.extractInstrument(filename1, (short) 1);
		String instr2 = this.extractInstrument(filename2, (short) 1);
		
		// Order matters: the first name must be eye 1 and the second eye 2. Swapping the arguments
		// gives false.
		eye1 = this.extractEyeType(filename1, (short) 1);
		eye2 = this.extractEyeType(filename2, (short) 1);
		
		int ptype1 = this.extractProjectionType(filename1);
		int ptype2 = this.extractProjectionType(filename2);
		
		// For well-formed names both are -1, so this condition never separates a pair.
		int gtype1 = this.extractGeometryType(filename1);
		int gtype2 = this.extractGeometryType(filename2);
		String gId1 = this.getGroupId(filename1);
		String gId2 = this.getGroupId(filename2);
		/*
		 * Two images are a proper stereo pair if, and only if, all of these conditions are met:
		 * 
		 * - Same image type
		 * - Same instrument
		 * - Same group ID
		 * - Same projection type
		 * - Same geometry type
		 * - First eye left, second eye right
		 */
		
		isStereo = imageType1.equals(imageType2)
				&& instr1.equals(instr2) && gId1.equals(gId2)
				&& (ptype1 == ptype2) && (gtype1 == gtype2)
			    && (eye1 == 1) &&
			   (eye2 == 2);
		
    	return isStereo;

	}
	
	/**
	 * Key for grouping EDR images.
	 * 
	 * @return string used to group images into a RDR product.
	 */
    @Override
	public String getGroupId(String filename)
    {
    	return super.getGroupId(filename);
	}


	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MissionInfoIF#getInstrumentInfo()
	 */
	@Override
	public MissionSpecInstrumentInfo getInstrumentInfo() {
		return _instrumentInfo;
	}



	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MissionInfoIF#getProjectionTypes()
	 */
	@Override
	public int[] getProjectionTypes() {
		// An empty array: no projection types are advertised.
		return new int[0];
	}



	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MissionInfoIF#getGeometryTypes()
	 */
	@Override
	public int[] getGeometryTypes() {
		return new int[] {0, 1};
	}



	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MissionInfoIF#getEyeTypes()
	 */
	@Override
	public int[] getEyeTypes() {
		return new int[] {1, 2, 3, 5, 8};
	}

	@Override
	public int extractSizeType(String filename)
	{
		// Every file reports the same size type, 0.
		return 0;
	}

	@Override
	public MissionSpecUiContext getUIContext() {
		return _uiContext;
	}

	@Override
	public MissionResultWrapper getResultWrapper() {
	return _resultWrapper;
	}



}
