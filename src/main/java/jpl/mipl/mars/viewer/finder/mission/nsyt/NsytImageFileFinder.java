package jpl.mipl.mars.viewer.finder.mission.nsyt;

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
import jpl.mipl.mars.viewer.finder.util.EyeSizeResultWrapper;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * Image file finder interface for the base NSYT cam types (context and ida cams).
 */
public abstract class NsytImageFileFinder extends AbstractMarsImageFileFinder {
	//
	//
	//	Member attribute(s)
	//=======================

	 private final String className_ ="NsytImageFileFinder";
	 
	/* Test pattern for full, cononical EDR names */
	protected Pattern _edrPattern = null;

	/** Used to pad the SOL portion of the filespec */
	protected DecimalFormat _solFormatter = null;

	/** Context for UI construction */
	protected MissionSpecUiContext _uiContext;

	/** Wrapper on result extraction and reporting. */
	protected MissionResultWrapper _resultWrapper;

	//
	//	Various constants for use when decoding the image file names.
	//----------------------------------------------------------------
	public static final String EYE_ID_LEFT = "L";
	public static final String EYE_ID_RIGHT = "R";
	public static final String EYE_ID_ANAGLYPH = "A";
	public static final String EYE_ID_MONO = "M";
	public static final String EYE_ID_NONE = "N";
	public static final String EYE_ID_STEREO = "O";
	public static final String EYE_ID_BOTH="B";

	public static final String INSTRUMENT_CATEGORY_CONTEXT_CAM = "C";
	public static final String INSTRUMENT_CATEGORY_IDA_CAM = "D";

	public static final String INSTRUMENT_NAME_CTXCAM = "ctxcam";
	public static final String INSTRUMENT_NAME_IDA_CAM = "idacam";

	// Supplier IDs that we recognize

	/** Who field for products created by MIPL OPGS */
	public static final String WHO_ID_MIPLOPGSJPL ="M";
	/** Who field for products of undefined origin*/
	public static final String WHO_ID_UNDEFINED ="_";

	/** The default for the special processing flag. */
	public static final String DEFAULT_SPECIAL_FLAG = "_";

	/** The default value for the stereo sequence ID. */
	public static final String STEREO_SEQ_MONO = "000";

	/** File extensions for the different formats. */
	public static final String EXTENSION_PDS = "IMG";
	public static final String EXTENSION_VICAR = "VIC";
	public static final String EXTENSION_JPG = "JPG";


	/** Used to denote the type of file we're accepting. */
	public static final String EXTENSION_REGEX =
			"((" + EXTENSION_PDS + ")|("+EXTENSION_PDS.toLowerCase()+")|"+
					"(" + EXTENSION_VICAR + ")|("+EXTENSION_VICAR.toLowerCase()+")|"+
					"(" + EXTENSION_JPG + ")|("+EXTENSION_JPG.toLowerCase()+"))";


	/** Maximum value for a SOL, used to add padding for formatted output */
	public static final int SOL_MAX = 9999;

	/** Special representation for an unknown sol. */
	public static final String SOL_UNKNOWN = "UNK";

	/** Four-digit sol format. */
	public static final String SOL_PATTERN_STR = "0000";

	/** Three-digit sol format, used when the tree root folder name is four digits. */
	public static final String SOL_PATTERN_DOY_STR = "000";

	/** Matches a four-digit folder name. */
	protected static final String DOY_PATTERN_STR = "\\p{Digit}{4}";

	/** We should know the pattern used for the folders, if not, we set it. */
	protected String solPatternUsed = null;

	/** from EDRs */
	public static final String INSTRUMENT_NAME_HP3 = "hp3";
	public static final String INSTRUMENT_NAME_SEIS = "seis";
	public static final String INSTRUMENT_NAME_WTS = "wts";

	/**
	 * Both patterns describe a 39-character name, and every substring offset in this class depends
	 * on this layout. 0 instrument, 1-3 stereo ID, 4 eye, 5-8 sol, 9 epoch, 10-18 SCLK, 19-21
	 * type, 22 geometry, 23 filter, 24-25 mesh, 26-27 mosaic, 28 special flag, 29-32 sequence, 33
	 * who, 34 version, 35 separator, 36-38 extension. This variant allows only digits in the
	 * stereo ID, mesh/mosaic and sequence fields.
	 */
	public static final String EDR_REGEX_OCT_2014 = "^\\p{Alpha}[0-9]{3}\\p{Alpha}[0-9]{4}[A-Z_][0-9]{9}\\p{Alpha}{3}[A-Z_][A-Z_][0-9]{4}[A-Z_][0-9]{4}[A-Z_]\\p{Alnum}." + EXTENSION_REGEX + "$";

	/**
	 * Pattern for a well-formed product file name.
	 */
	public static final String EDR_REGEX = "^\\p{Alpha}\\p{Alnum}{3}\\p{Alpha}[0-9]{4}[A-Z_][0-9]{9}\\p{Alpha}{3}[A-Z_][A-Z_]\\p{Alnum}{4}[A-Z_]\\p{Alnum}{4}[A-Z_]\\p{Alnum}." + EXTENSION_REGEX + "$";

	/**
	 * isTypeSource compares against these case-insensitively.
	 */
	protected static String[] sourceTypes = {"EDR","LIN", "BAY", "ILT","RAD","RAS","RAF"};


	//
	//
	//	Constructor(s)
	//=======================
	public NsytImageFileFinder ( String rootPath) throws FileFinderException {
		super(rootPath);
		_productNamespace = "NSYT";

		// These collaborators receive this before any subclass constructor body has run, so they
		// should not read subclass state while being constructed.
		_comparator = new NsytImageComparator(this);
		_edrPattern = Pattern.compile(EDR_REGEX);
		_groupIdentifier = new NsytGroupIdentifier(this);
		_instrumentInfo = new NsytSpecInstrumentInfo();
		_uiContext = new NsytUiContext(this);
		_resultWrapper = new EyeSizeResultWrapper();

		_underlySelector = new NsytUnderlySelector(this);
	}

	/**
	 * Make an RE to use for getting the RDRs from each product.
	 * @see #createRdrPattern(String, boolean)
	 */
	protected Pattern createRdrPattern(final String productName) {
		return createRdrPattern(productName, true);
	}

	/**
	 * Create an RE to use for getting the RDRs from each product. The sol, SCLK, mesh/mosaic and
	 * sequence fields of the product are kept; the other fields match any valid value.
	 * @param productName the product path or file name
	 * @param fullNumberMatch if true the eye character is kept, otherwise it matches any letter
	 */
	protected Pattern createRdrPattern(final String productName, final boolean fullNumberMatch) {
		String baseName = this.extractFilename(productName);

		// Once the name passes EDR_REGEX, its fields hold only letters, digits and underscore, so
		// they can be copied into the regex below without quoting.
		if (!isProductNameFormatted(baseName)) {
			throw new IllegalArgumentException("NsytImageFileFinder::createRdrPattern(): File name is not of the write format.  Cannot continue.");
		}

		String eyeRegex = "[A-Za-z]";
		String typeRegex = "\\p{Alpha}{3}";
		String geometryRegex = "[A-Z_]";
		String filterRegex = "[A-Z_]";
		String specialFlagRegex = "[A-Z0-9_]";
		String whoRegex = "\\p{Alnum}";
		String versionRegex = "\\p{Alnum}";

		// break out the major fields
		String prefix;
		// With fullNumberMatch false the eye may differ, so both eyes of the same exposure match.
		if (fullNumberMatch) {
			prefix = baseName.substring(0, 5);
		} else {
			prefix = baseName.substring(0, 4) + eyeRegex;
		}

		// One slice covers the sol, epoch and SCLK (characters 5-18).
		String solSclk = baseName.substring(5, 19);
		String meshMosaic = baseName.substring(24, 28);
		String sequence = baseName.substring(29, 33);

		// The pattern has no anchors; grabMatchingRdr uses matches(), which requires the whole
		// name to match. The special flag class here also accepts digits, which is wider than
		// EDR_REGEX.
		return Pattern.compile(prefix + solSclk + typeRegex + geometryRegex + filterRegex +
				meshMosaic + specialFlagRegex + sequence + whoRegex + versionRegex +
				"." + EXTENSION_REGEX);
	}

	/**
	 * Finds all the RDR files in a directory that match the pattern derived from the
	 * product name, and returns the list of associated RDR file paths.
	 * @param dirPath The directory to search.
	 * @param rdrPath The product name the RDR pattern is derived from.
	 * @return List of RDRs which match the path given.
	 * @throws FileFinderException Problem finding the files per conventional spec.
	 */
	protected List grabMatchingRdrs(final String dirPath, final String rdrPath)
			throws FileFinderException {

		Pattern pattern = createRdrPattern(rdrPath);
		return grabMatchingRdr(dirPath, pattern);
	}


	/**
	 * Lists dirPath, keeps the names that fully match pattern, and prunes them through
	 * getBestRdrs. Throws FileFinderException with code -3011 when the directory cannot be read.
	 */
	protected List grabMatchingRdr(final String dirPath, final Pattern pattern)
			throws FileFinderException {

		List rdrList = new Vector();

		String[] fileNames = null;
		File directory = new File(dirPath);
		directory = directory.getAbsoluteFile();
		// One matcher is reset for each entry rather than allocating one per name.
		Matcher matcher = pattern.matcher("");

		if (!directory.canRead()) {
			throw new FileFinderException ("Directory '"+dirPath+
					"' does not exist or is not readable.",
					-3011);
		}
		fileNames = directory.list();
		for (int i = 0; i < fileNames.length; i++) {

			String edrFullPath = fileNames[i];
			matcher.reset(edrFullPath);
			if (matcher.matches()) {
				// The path is built from dirPath as passed, not from its absolute form;
				// getBestRdrs groups on this directory prefix.
				rdrList.add(dirPath+File.separator+edrFullPath);
			}
		}

		return getBestRdrs(rdrList);
	}

    //------------------------------------
    // Abstract-base methods
    //------------------------------------

    /**
     * Determines if the image path handed in is a true thumbnail.
     * @param imageStr - the filename string
     * @return TRUE if the path is a thumb, FALSE otherwise
     */
    @Override
    public boolean isThumbnail(String imageStr) { return false; }

    /**
     * Determines if the image path handed in is for the nominal eye.
     * @param imageStr - the filename string
     * @return TRUE if the path is a nominal eye, FALSE otherwise
     */
    @Override
    public boolean isNominal(String imageStr) {
        // extractImageType throws for an unformatted name before isTypeNominal is consulted, and
        // here isTypeNominal always returns false.
        boolean isNom = false;
        String type = extractImageType(imageStr, (short) 1);
        isNom = isTypeNominal(type);
        return isNom;
    }

    /**
     * Is the filename a lesser resolution version of another image.
     * @param imageStr - the image filespec
     * @return TRUE if it's a thumb
     */
    @Override
    public boolean isThumbnailType(String imageStr) { return false; }

    /**
     * Get a string  array of instrument types
     * @return - an array of strings
     */
    @Override
    public String[] getInstrumentTypes() {
    	return _instrumentInfo.getInstrumentNames();
    }

    /**
     * Get a string containing the supported rdr types
     * @return - an array of strings
     */
    @Override
    public String[] getRdrTypes() {
    	return new String[0];
    }

    /**
     * Get an array of strings for the types of pairs we care about
     * @return - an array of strings
     */
    @Override
    public String[] getCameraEyeTypes() {
        return new String[]{EYE_ID_LEFT,
        			EYE_ID_RIGHT,
        			EYE_ID_ANAGLYPH,
        			EYE_ID_MONO,
        			EYE_ID_STEREO,
        			EYE_ID_NONE,
        			EYE_ID_BOTH};
    }

    /**
     * Get the type indicator string
     * @param key - full pathname of the image file
     * @param eyePairIndicator - value to tell what side of an image pair, if the input is a pair, or could be mono
     * @return the image type string
     */
    @Override
    public String extractImageType(String key, short eyePairIndicator) {
    	String type = null;
    	String baseName = extractFilename(key);
    	if (!isProductNameFormatted(baseName)) {
    		throw new IllegalArgumentException("NsytImageFileFinder::extractImageType(): Filename '"+baseName+"' is not formatted correctly.");
    	} else {
    		// Characters 19-21, uppercased. eyePairIndicator is not used.
    		type = baseName.substring(19, 22).toUpperCase();
    	}
        return type;

     }

    /**
     * Determines the type of a path name eye eyepair - ie left, right or stereo if we want it
     * @param key the filename
     * @param eyePairIndicator unused here
     * @return int from EYE_TYPES
     */
	@Override
    public int extractEyeType(String key, short eyePairIndicator) {
		
    	int type;
    	String baseName = extractFilename(key);
    	if (!isProductNameFormatted(baseName)) {
    		throw new IllegalArgumentException("NsytImageFileFinder::extractEyeType(): Filename '"+baseName+"' is not formatted correctly.");
    	} else {
    		// The eye is character 4, uppercased before translation.
    		type = translateEyeStringToType( baseName.substring(4, 5).toUpperCase());
    	}
        return type;
    }

	 /** Returns the eye character of a formatted product name. */
    public String extractEye(String imagePath) {
		String baseName = extractFilename(imagePath);
	  	if (!isProductNameFormatted(baseName))
			throw new IllegalArgumentException("NsytImageFileFinder::extractEyeType(): Filename '"+baseName+"' is not formatted correctly.");

		return baseName.substring(4, 5).toUpperCase();
	}

    /** Returns the string representing the stereo pairing of a formatted product name. */
    public String extractStereoId(String imagePath) {
		String baseName = extractFilename(imagePath);
	  	if (!isProductNameFormatted(baseName))
			throw new IllegalArgumentException("NsytImageFileFinder::extractEyeType(): Filename '"+baseName+"' is not formatted correctly.");

		// Characters 1-3, returned as-is; unlike the eye, this field is not uppercased.
		return baseName.substring(1, 4);
	}

	/**
	 * Get the sequence ID of a formatted product name.
	 * @param imagePath
	 * @return the sequence ID
	 */
	public String extractSequenceId(String imagePath) {
	  	String baseName = extractFilename(imagePath);
	  	if (!isProductNameFormatted(baseName))
			throw new IllegalArgumentException("NsytImageFileFinder::extractEyeType(): Filename '"+baseName+"' is not formatted correctly.");

		return baseName.substring(29,33);
	}

	/**
	 * Get the mesh ID of a formatted product name.
	 * @param imagePath
	 * @return the mesh ID
	 */
	public String extractMeshId(String imagePath) {
	  	String baseName = extractFilename(imagePath);
	  	if (!isProductNameFormatted(baseName))
			throw new IllegalArgumentException("NsytImageFileFinder::extractEyeType(): Filename '"+baseName+"' is not formatted correctly.");

		// Characters 24-25; the mosaic ID follows at 26-27.
		return baseName.substring(24,26);
	}

	/**
	 * Get the mosaic ID of a formatted product name.
	 * @param imagePath
	 * @return the mosaic ID
	 */
	public String extractMosaicId(String imagePath) {
	  	String baseName = extractFilename(imagePath);
	  	if (!isProductNameFormatted(baseName))
			throw new IllegalArgumentException("NsytImageFileFinder::extractEyeType(): Filename '"+baseName+"' is not formatted correctly.");

		return baseName.substring(26,28);
	}

	/**
	 * Get the epoch character of a formatted product name.
	 * @param imagePath
	 * @return the epoch character
	 */
	public String extractEpoch(String imagePath) {
	  	String baseName = extractFilename(imagePath);
	  	if (!isProductNameFormatted(baseName))
			throw new IllegalArgumentException("NsytImageFileFinder::extractEyeType(): Filename '"+baseName+"' is not formatted correctly.");

		return baseName.substring(9,10);
	}
	
	/**
	 * Get the geometry character of a formatted product name.
	 * @param imagePath
	 * @return the geometry character
	 */
	public String extractGeometry(String imagePath) {
	  	String baseName = extractFilename(imagePath);
	  	if (!isProductNameFormatted(baseName))
			throw new IllegalArgumentException("NsytImageFileFinder::extractEyeType(): Filename '"+baseName+"' is not formatted correctly.");

		return baseName.substring(22,23);
	}

	/**
	 * Get the special processing flag of a formatted product name.
	 * @param imagePath
	 * @return the special flag
	 */
	public String extractSpecialFlag(String imagePath) {
	  	String baseName = extractFilename(imagePath);
	  	if (!isProductNameFormatted(baseName))
			throw new IllegalArgumentException("NsytImageFileFinder::extractEyeType(): Filename '"+baseName+"' is not formatted correctly.");

		return baseName.substring(28,29);
	}

	/**
	 * Get the color filter character of a formatted product name.
	 * @param imagePath
	 * @return the color filter character
	 */
	public String extractColorFilter(String imagePath) {
	  	String baseName = extractFilename(imagePath);
	  	if (!isProductNameFormatted(baseName))
			throw new IllegalArgumentException("NsytImageFileFinder::extractEyeType(): Filename '"+baseName+"' is not formatted correctly.");

		return baseName.substring(23,24);
	}



	/**
	 * Format the sols number for neat file name usage.  Consistency over space efficiency.
	 * @param   solNum a numeric representation of the sol value.
	 * @return the nicely padded SOL string, "N/A", or the special value SOL_UNKNOWN.
	 */
	@Override
	public String formatSol(int solNum) {
		// build the formatter once and only once
		if(_solFormatter == null) {
			// The formatter is built on the first call, so the sol pattern is fixed by the tree
			// root seen at that time.
			String solFormatString = getSolFormatString();
			_solFormatter = new DecimalFormat(solFormatString);
		}

		// Two sentinels: Integer.MIN_VALUE gives "N/A" and -1 gives SOL_UNKNOWN. Any other
		// negative value is formatted with a minus sign.
		if (solNum == Integer.MIN_VALUE) // not applicable
			return "N/A";
		if (solNum == -1) // unknown numeric value
			return SOL_UNKNOWN;
		// With "0000", 42 gives "0042"; with "000" it gives "042". 12345 gives "12345", because
		// the pattern pads but never truncates.
		return _solFormatter.format(solNum).toUpperCase();
	}

	/**
	 * @return The string pattern we match for the folder name, which may derive from any of SOL_PATTERN_STR
	 * and SOL_PATTERN_DOY_STR.
	 */
	protected String getSolFormatString() {
		/* The location of the tree sets the SOL identifier format, e.g. we assume there are no mixed 0000/000 formats. */

		if (solPatternUsed==null) {
			// The four-digit default is set first and cached, so the root is examined only once.
			solPatternUsed = SOL_PATTERN_STR;

			String lastPart = null;

			// A local root contributes its name only if it exists as a directory; otherwise the
			// four-digit format stays.
			if (FileResourceUtils.isLocal(_treeRootStr)) {
				File topFolder = new File(_treeRootStr);
				if (topFolder.isDirectory()) {
					 lastPart = topFolder.getName();
				}

			} else {
				/* Break out the final part of the remote path. */
				String remoteDir = _treeRootStr;
				// Trailing slashes are stripped, so ".../1234/" yields "1234".
				while (remoteDir.endsWith("/")) {
					remoteDir = remoteDir.substring(0, remoteDir.length()-1);
				}
				// A root with no slash leaves lastPart null, which keeps the four-digit format.
				int slashIdx = remoteDir.lastIndexOf("/");
				// Catches the case of the tree root with no slash
				if (slashIdx!=-1)
					lastPart = remoteDir.substring(slashIdx + 1);
			}

			// A four-digit folder name selects the three-digit format.
			if (lastPart!=null && lastPart.matches(DOY_PATTERN_STR)) {
				solPatternUsed = SOL_PATTERN_DOY_STR;
			}
		}

		return solPatternUsed;
	}


	/**
	 * Groups the incoming list of full RDR paths by everything except the version character,
	 * and removes from each group all but the last path in sort order.
	 *
	 * @param rdrList the naive rdrlist (just what matched the expression)
	 * @return the edited rdrlist - anything that was pruned will have been deleted from the list you had.
	 */
	protected List getBestRdrs(List rdrList) {

		// Maps each group key to the paths in that group.
		Map rdrmap = new Hashtable();

		// The group keys, in the order they were first seen.
		List rdrNoIndexList = new ArrayList();
		List finalList = new ArrayList();
		String pathString = null; // rdrpath +rdrName

		// This sorts the caller's list in place. The list must be mutable and hold only String
		// paths.
		Collections.sort(rdrList);

		// Now organize those RDRs which are IDENTICAL except for the version character.
		for(Iterator it = rdrList.iterator(); it.hasNext();) {
			pathString = (String)it.next();
		    String rdrName = this.extractFilename(pathString);

			// The key drops the version character at index 34. Names shorter than 35 characters
			// would throw StringIndexOutOfBoundsException; names from grabMatchingRdr always pass
			// the 39-character pattern.
			String rdrString = rdrName.substring(0, 34)+rdrName.substring(35);
			// The directory part comes from trimming the file name's length off the end, so
			// identical names in different directories form separate groups.
			String rdrPath = pathString.substring(0,pathString.length() - rdrName.length());

			String rdrKey = rdrPath+rdrString;
			List rdrNeighbors = (List) rdrmap.get(rdrKey);
			if (rdrNeighbors == null) {
				rdrNeighbors = new ArrayList();
				rdrmap.put(rdrKey, rdrNeighbors);
				// Hashtable iteration order is unspecified, so the keys are also kept in this list
				// in first-seen order.
				rdrNoIndexList.add(rdrKey);
				rdrNeighbors.add(pathString);
			} else {
				rdrNeighbors.add(pathString);
			}
		}

		// Now find the last of each group of RDRs created in the previous step,
		// and save those which need to be removed from the original RDR List.
		Iterator rdrGroupMatches= rdrNoIndexList.iterator();
		while (rdrGroupMatches.hasNext()) {
		    String rdrGroupKey = (String)rdrGroupMatches.next();
		    List rdrGroupElementList = (List) rdrmap.get(rdrGroupKey);

		    //sort list of files which are the same except for the version
		    Collections.sort(rdrGroupElementList);

		    // Throw out all but the last
		    int maxIndex = rdrGroupElementList.size() - 1;

			// Despite its name, finalList collects the paths to remove, not the ones kept.
			for (int keepIndex=0; keepIndex < maxIndex; keepIndex++) {
				String partial = (String) rdrGroupElementList.get(keepIndex);
				finalList.add(partial);
			}
		}

		// Now those files in the original list should be the only ones to remove.
		Iterator partialMatches= finalList.iterator();
		while (partialMatches.hasNext()) {
			String unWantedImages  = (String)partialMatches.next();
			rdrList.remove(unWantedImages);
		}

		// The same list object the caller passed in, now pruned.
		return rdrList;
	}

	@Override
	public boolean isTypeSource(String type){
		// A null type throws NullPointerException. "rad" matches "RAD".
		String theType = type.toUpperCase();
		 for (int i=0; i<sourceTypes.length; i++) {
		 	 if (theType.equalsIgnoreCase(sourceTypes[i]))
		 	 	return true;
		 }

		return false;
	}

	@Override
	public boolean isTypeNominal(String type) { return false; }

	@Override
	public String getEdrThumbnail(String aPath, List thumbList){
		return null;
	}

	@Override
	public boolean isStereoPair(String key1, String key2) {
		// Every extractor below throws IllegalArgumentException for an unformatted name.
		boolean isPair = false;
		String type1 = extractImageType(key1, (short) 1);
		String type2 = extractImageType(key2, (short) 1);
		String instrument1 = extractInstrument(key1, (short) 1);
		String instrument2 = extractInstrument(key2, (short) 1);
		int eye1 = extractEyeType(key1, (short) 1);
		int eye2 = extractEyeType(key2, (short) 1);
		int proj1 = extractProjectionType(key1);
		int proj2 = extractProjectionType(key2);
		int geo1 = extractGeometryType(key1);
		int geo2 = extractGeometryType(key2);
		String rdrkey1 = getGroupId(key1);
		String rdrkey2 = getGroupId(key2);
		// The eyes are checked in argument order (1 for the first key, 2 for the second), so
		// swapping the keys makes this false.
		isPair = ((type1.equals(type2)) &&
				  (instrument1.equals(instrument2)) &&
				  (rdrkey1.equals(rdrkey2))) &&
				  (proj1 == proj2) &&
				  (geo1 == geo2) &&
				  (eye1 == 1) && (eye2 == 2);

		return isPair;
	}

	@Override
    public String getGroupId(String key) {
        return super.getGroupId(key);
    }

    /**
     * Appends the who field to the overlay ID, so that groups from different suppliers
     * are kept apart when generating overlays.
     */
    @Override
    public String getOverlayId(String key) {
        String overlayId = super.getOverlayId(key);
        if (overlayId == null)  // Something wrong with the filespec
        	return null;

        // For who "M", ID becomes ID_M.
        String whoField = extractWhoField(key);

        if (whoField!=null)
	        overlayId += "_"+whoField;

        return overlayId;
    }

	/**
	 * Returns the version character at index 34, or null if the name is not formatted correctly.
     */
	@Override
	public String extractVersion(String key, short eye) {
		String baseName = extractFilename(key);
		if (!isProductNameFormatted(baseName)) {
			return null;
		}

		// Character 34 is the field that getBestRdrs ignores when grouping.
		return baseName.charAt(34)+"";
	}

	@Override
	public boolean isProductNameFormatted(String imagePath) {
		String baseName = extractFilename(imagePath);
		// A null file name yields false instead of an exception.
		return baseName!=null && baseName.matches(EDR_REGEX);

	}
	
	@Override
	public String extractSclk(String filePath) {
		if (!isProductNameFormatted(filePath))
			return null;
		// Characters 10-18, nine digits.
		return extractFilename(filePath).substring(10, 19);
	}

	/**
	 * Returns the sol field of a formatted product name, or null if the name is not formatted correctly.
	 */
	public String extractSol(String imagePath) {
		if (!isProductNameFormatted(imagePath))
			return null;
		// Characters 5-8 exactly as they appear in the name, not re-padded by formatSol.
		return extractFilename(imagePath).substring(5, 9);
	}

	/**
	 * Derives the placement instrument ID, like HP3, from the image type.
	 */
	public String extractPlacementInstrumentId(String imagePath) {
		String baseName = extractFilename(imagePath);
		if (!isProductNameFormatted(baseName)) {
			throw new IllegalArgumentException("NsytImageFileFinder::extractPlacementInstrumentId(): Filename '"+baseName+"' is not formatted correctly.");
		}

		String instrument = extractImageType(imagePath, (short) 0).toUpperCase();
		String instrumentShort = null;
		// The type is three characters, so dropping the two-letter prefix leaves one letter. For
		// example, "GUH" gives hp3 and "TDS" gives "S", which is seis.
		if (instrument.startsWith("GU")||instrument.startsWith("RU")||instrument.startsWith("TF")||
				instrument.startsWith("WS")||instrument.startsWith("TDS")){
			instrument = instrument.substring(2);
			if (instrument.equalsIgnoreCase("H"))
				instrumentShort = INSTRUMENT_NAME_HP3;
			else if (instrument.equalsIgnoreCase("S"))
				instrumentShort = INSTRUMENT_NAME_SEIS;
			else if (instrument.equalsIgnoreCase("W"))
				instrumentShort = INSTRUMENT_NAME_WTS;

		}
		// This is null when the prefix or the remaining letter is not recognized.
		return instrumentShort;
	}

    @Override
    public String extractInstrumentId(String key) {
		String baseName = extractFilename(key);
		if (!isProductNameFormatted(baseName)) {
			throw new IllegalArgumentException("NsytImageFileFinder::extractInstrument(): Filename '"+baseName+"' is not formatted correctly.");
		}

		// Character 0 of the file name.
		return baseName.substring(0, 1);
	}

	/**
	 * Returns -1 for EJP products, 1 when the geometry character is L, and 0 otherwise.
     */
	@Override
	public int extractGeometryType(String key) {
		int type=-1;
		extractFilename(key);
		// Both extractors throw for an unformatted name before the EJP check is reached.
		String imageType = extractImageType(key, (short) 0);
		String geo = extractGeometry(key);
		if (imageType.equalsIgnoreCase("EJP")){
			return -1;
		}
		if (geo.equalsIgnoreCase("L")){
			type=1;
		} else type=0;

		return type;

	}


	/**
	 * Get the who field that identifies the supplier of this product.
	 * @return the character at index 33 of the file name
	 */
	public String extractWhoField(String imagePath) {
		String whoField = null;
		String baseName = extractFilename(imagePath);

		// Unlike the other extractors, this one does no format check; a name shorter than 34
		// characters throws StringIndexOutOfBoundsException.
		whoField = baseName.charAt(33) + "";
		return whoField;
	}

	@Override
	public int extractSizeType(String key){
		return 0;
	}

	//
	//	Access Methods
	//=======================
	@Override
	public MissionSpecUiContext getUIContext() {
		return _uiContext;
	}

	@Override
	public MissionResultWrapper getResultWrapper() { return _resultWrapper; }

	@Override
	public MissionSpecInstrumentInfo getInstrumentInfo() { return _instrumentInfo; }

	//
	//	Helper methods
	//========================
	/**
	 * Delegators to the preferred sorting algorithm for this mission set.
	 * @param list
	 */
	protected void sortImageList(List list) {
		Collections.sort(list, _comparator);
	}
	@Override
	public int[] getProjectionTypes() {
		return new int [] {};
	}

	@Override
	public int[] getGeometryTypes() {
		// These are the values extractGeometryType returns apart from the EJP case of -1.
		return new int [] { 0, 1 };
	}

	@Override
	public int[] getEyeTypes() {
		return new int [] { 1, 2, 3, 5 };
	}
}
