package jpl.mipl.mars.viewer.finder.mission.mer;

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

/**
 * Finds Mars Exploration Rover images and formats loosely based on the file name.
 *
 * <br>
 * MissionSpecificFileFinder class containing methods to grab
 * parsable information and meta data from MER file names.
 */
public abstract class MerImageFileFinder extends AbstractMarsImageFileFinder {
	private final String className_ = "MerImageFileFinder";
	/** Pattern for matching EDR file names */
	protected Pattern _edrPattern = null;

	/** For formatting SOL values */
	protected DecimalFormat _solFormatter = null;

	/** User Interface information and usage. */
	protected MissionSpecUiContext _uiContext;


	/** Object to decide how image results are formatted for DisplayImageComponent. */
	protected MissionResultWrapper _resultWrapper;

	/* Field values for image file names.  These are based on MER standard */
	/** EDR Eye Id: LEFT EYE */
	public static final String EYE_ID_LEFT = "L";

	/** EDR Eye Id: RIGHT EYE */
	public static final String EYE_ID_RIGHT = "R";

	/** EDR Eye Id: ANAGLYPH EYE */
	public static final String EYE_ID_ANAGLYPH = "A";

	/** EDR Eye Id: MONO EYE */
	public static final String EYE_ID_MONO = "M";

	/** EDR Eye Id: NO EYE */
	public static final String EYE_ID_NONE = "N";
	
	/** EDR Instrument Id: FRONT HAZCAM */
	public static final String INSTRUMENT_CATEGORY_FRONT_HAZCAM = "FH";

	/** EDR Instrument Id: REAR HAZCAM */
	public static final String INSTRUMENT_CATEGORY_REAR_HAZCAM = "RH";

	/** EDR Instrument Id: MICROIMAGER */
	public static final String INSTRUMENT_CATEGORY_MICROIMAGER = "MI";

	/** EDR Instrument Id: NAVCAM */
	public static final String INSTRUMENT_CATEGORY_NAVCAM = "NV";

	/** EDR Instrument Id: PANCAM */
	public static final String INSTRUMENT_CATEGORY_PANCAM = "PN";

	/** EDR Instrument Id: ECAM */
	public static final String INSTRUMENT_CATEGORY_ECAM = "EC";

	/** EDR Instrument Name: FRONT HAZCAM */
	public static final String INSTRUMENT_NAME_FRONT_HAZCAM = "fcam";

	/** EDR Instrument Name: REAR HAZCAM */
	public static final String INSTRUMENT_NAME_REAR_HAZCAM = "rcam";

	/** EDR Instrument Name: MICROIMAGER */
	public static final String INSTRUMENT_NAME_MICROIMAGER = "mi";

	/** EDR Instrument Name: NAVCAM */
	public static final String INSTRUMENT_NAME_NAVCAM = "ncam";

	/** EDR Instrument Name: PANCAM */
	public static final String INSTRUMENT_NAME_PANCAM = "pcam";

	/** EDR Instrument Name: ECAM */
	public static final String INSTRUMENT_NAME_ECAM = "ecam";

	/** Who Field Id: ARIZONIA STATE UNIVERSITY (ASU) */
	public static final String WHO_ID_ARIZONIASTATEUNIV = "A";

	/** Who Field Id: CORNELL UNIV */
	public static final String WHO_ID_CORNELLUNIV = "C";

	/** Who Field Id: U.S. GEOLOGICAL SURVEY, FLAGSTAFF (USGS) */
	public static final String WHO_ID_USGSFLAGSTAFF = "F";

	/** Who Field Id: JOHANNES GUTENBERG UNIV */
	public static final String WHO_ID_JOHANNESGUTENBERGUNIV = "J";

	/** Who Field Id: MIPL, OPGS, JPL, PDS */
	public static final String WHO_ID_MIPLOPGSJPL = "M";

	/** Who Field Id: NASA AMES */
	public static final String WHO_ID_NASAAMES = "N";

	/** Who Field Id: MAX PLANK INST */
	public static final String WHO_ID_MAXPLANKINST = "P";

	/** Who Field Id: SOAS-JPL */
	public static final String WHO_ID_SOASJPL = "S";

	/** Who Field Id: UNIV OF ARIZONA */
	public static final String WHO_ID_UNIVOFARIZONA = "U";

	/** Who Field Id: SSV-TEAM, JPL */
	public static final String WHO_ID_SSVTEAMJPL = "V";

	/** Who Field Id: MIPL True attribute (T) */
	public static final String WHO_ID_MIPLTRUEATT = "T";

	/** Who Field Id: OTHER */
	public static final String WHO_ID_OTHER = "X";

	/** Default Who Field Id to use if not specified, or there is none */
	public static final String DEFAULT_WHO_ID = WHO_ID_MIPLOPGSJPL;

	/** Filename extension: PDS FORMAT (.IMG) */
	public static final String EXTENSION_PDS = "IMG";

	/** Filename extension: VICAR FORMAT (.VIC) */
	public static final String EXTENSION_VICAR = "VIC";

	/** Filename extension: MASK FORMAT (.MSK) */
	public static final String EXTENSION_MASK = "MSK";

	/** Filename extension: PNG FORMAT (.PNG) */
	public static final String EXTENSION_PNG = "PNG";

	/** Formatting regex for valid file name extensions */
	public static final String EXTENSION_REGEX =
		"((" + EXTENSION_PDS + ")|" + "(" + EXTENSION_PDS.toLowerCase() + ")|" +
		"(" + EXTENSION_VICAR + ")|" + "(" + EXTENSION_VICAR.toLowerCase() + ")|" +
		"(" + EXTENSION_PNG + ")|" + "(" + EXTENSION_PNG.toLowerCase() + ")|" +
		"(" + EXTENSION_MASK + ")|" + "(" + EXTENSION_MASK.toLowerCase() + "))";

	/** Maximum SOL allowed */
	public static final int SOL_MAX = 9999;

	/** SOL Value Meaning Unknown? */
	public static final String SOL_UNKNOWN = "UNK";

	/** All EDRs must match this pattern */
	public static final String EDR_REGEX =
		"^" +
		"[0-9]" +
		"[A-Z]" +					/* Instrument: */
		"[0-9]{9}" +				/* Spacecraft clock: */
		"\\p{Alpha}{3}" +			/* Image Type: */
		"[0-9A-Z#]{4}" +
		"[A-Z]" +
		"[0-9]{4}" +
		"[A-Z]" +					/* Eye: */
		"\\p{Alnum}" +
		"\\p{Alnum}" +				/* Who: */
		"\\p{Alnum}" +				/* Version: */
		"." + EXTENSION_REGEX +
		"$";

    protected static String[] sourceTypes = { "EFF", "FFL",
                                              "ESF", "SFL",
                                              "EDN", "DNL",
                                              "ETH", "THN",
                                              "ILF", "ISF",
                                              "INN", "ITH",
                                              "RSD", "RSL", "RSN", "RST" };


	/**
	 * Base constructor.  Initializes any common data.
	 *
	 * @param pathInput Base directory of MER image file structure.
	 */
	public MerImageFileFinder(String pathInput) throws FileFinderException {
		super(pathInput);

		_productNamespace = "MER";

		/* get ready to order images */
		_comparator = new MerImageComparator(this);

		/* Pattern used to match EDR file names */
		_edrPattern = Pattern.compile(EDR_REGEX);

		// create the specified view grouping class
		_groupIdentifier = new MerGroupIdentifier(this);

		_instrumentInfo = new MerSpecInstrumentInfo();

		_uiContext = new MerUiContext(this);
		_resultWrapper = new EyeSizeResultWrapper();
		_underlySelector = new MerUnderlySelector(this);
	}



	/**
	 * Create a regex-pattern for MER that will match matching RDRs.
	 * The eye field of the file is kept in the pattern.
	 */
	protected Pattern createRdrPattern(String filePath) {
		return createRdrPattern(filePath, true);
	}



	/**
	 * Create a regex-pattern for MER that will match matching RDRs.
	 * @param isFullSerial False means the eye field is a wildcard too.
	 */
	protected Pattern createRdrPattern(String filePath, boolean isFullSerial) {
		// Matching RDRs vary only in the image type, who
		// and version fields.

		String file = extractFilename(filePath);

		// check all the fields of the filename
		if(isProductNameFormatted(file) == false) {
			throw new IllegalArgumentException(
										"MerImageFileFinder::createRdrPattern(): " +
										"File name is not of the write format.  " +
										"Cannot continue.");
		}

		String u = "\\p{Alpha}{3}";		//  for all unknown fields	
		String alpha = "[A-Za-z]";			//  for all unknown fields
		String q = "\\p{Alnum}";			// for unknown fields
		String w = "\\p{Alnum}";
		String X = EXTENSION_REGEX;							// extension
		String firstPart = file.substring(0, 11);

		String secondPart = "";
		// keep the eye field as it is
		if(isFullSerial) {
			secondPart = file.substring(14, 25);
		}
		// else the eye field gets the wild card
		else {
			secondPart = file.substring(14, 23);
			secondPart += alpha;                             // eye field
			secondPart += file.substring(24, 25);
		}

		// construct a pattern based on the above data
		return Pattern.compile(firstPart + u + secondPart + q + w + "." + X);
	}


	/**
	 * Returns a list of all RDR files in the given directory that match the given EDR file name.
	 *
	 * @param folderPath The rdr directory used for search a match
	 * @param filePath The file's id that will match the rdr's id for grabbing
	 *
	 * @return List of all RDR files matching the given file.
	 */
	protected List grabMatchingRdrs(String folderPath, String filePath) throws FileFinderException {
		// Make a regex pattern
		Pattern p = createRdrPattern(filePath);
		return grabMatchingRdr(folderPath, p);
	}


	/**
	 * Returns a list of all RDR files in the given directory that match the pattern.
	 *
	 * @param folderPath The rdr directory used for search a match
	 * @param p Pattern the file names must match
	 *
	 * @return List of all RDR files matching the given file.
	 */
	protected List grabMatchingRdr(String folderPath, Pattern p) throws FileFinderException {
		List fileList = new Vector();
		String thisName = null;
		File cwd = new File(folderPath).getAbsoluteFile();
		Matcher m = p.matcher("");

		if(cwd.canRead() == false) {
			String msg = "Directory '" + folderPath + "' does not exist or is not readable.";
			throw new FileFinderException(msg, -3011);
		}

		String[] list = cwd.list();
		for(int i = 0; i < list.length; ++i) {
			thisName = list[i];
			m.reset(thisName);
			if(m.matches()) {
				// this is a winner!  Add it to the list
				fileList.add(folderPath + File.separator + thisName);
			}
		}

		fileList = getBestRdrs(fileList);

		return fileList;
	}


	public boolean isThumbnail(String file) {
		return isThumbnailType(extractImageType(file, (short) 1));
	}

    public boolean isNominal(String file) {
        return isTypeNominal(extractImageType(file,
                (short) 1));
    }
	
	public boolean isThumbnailType(String type) {
		type = type.toUpperCase();
		if(type.equalsIgnoreCase("EDN") ||
			type.equalsIgnoreCase("INN")) {
			return false;
		}
		if(type.endsWith("T") || type.endsWith("N")) {
			return true;
		}
		if(type.equalsIgnoreCase("ETH") ||
				type.equalsIgnoreCase("ITH")) {
			return true;
		}

		return false;
	}
	


	/**
	 * Returns a string array that contains the instruments types that may be enabled to
	 * be seen on the viewer.
	 */
	public String[] getInstrumentTypes() {
		return _instrumentInfo.getInstrumentCategories();
	}

	/**
	 * Returns a string array that contains the RDR types that may be enabled to
	 * be seen on the viewer.
	 */
	public String[] getRdrTypes() {
		return new String[]{ "rad", "disp", "xyz", "range", "reach", "normal", "rough" };
	}

	/**
	 * Returns a string array that contains the camera eye types that may be enabled to
	 * be seen on the viewer.
	 */
	public String[] getCameraEyeTypes() {
		return new String[]{ "L", "R", "A", "M", "N" };
	}



	/**
	 * Low regexed parsing of the given file name to get the image type value.
	 * <br>
	 * <i>Note</i> This is only checking the pattern, not for the existence of the file.
	 *
	 * @param path File name
	 *
	 * @return Image type string associated with the file name.
	 */
	public String extractImageType(String path, short mode) {
		// Make sure the file name is valid.
		String file = extractFilename(path);
		if(isProductNameFormatted(file) == false) {
			throw new IllegalArgumentException("MerImageFileFinder::extractImageType(): Filename '" +
											   file + "' is not formatted correctly.");
		}

		// get desired fields
		String imageType = file.substring(11, 14);
		// Use file extension to check if this a mask file.
		String ext = file.substring(28);

		// A mask file gets "M" as the middle character of its image type.
		if(ext.equalsIgnoreCase(EXTENSION_MASK)) {
			// replace middle character with "M"
			// Make type uppercased.
			imageType = imageType.substring(0, 1) + "M" + imageType.substring(2, 3);
			imageType = imageType.toUpperCase();
		}
		else {
			// Make type uppercased.
			imageType = imageType.toUpperCase();
		}

		return imageType;
	}



	/**
	 * Extract the eye type from the given file name.
	 */
	public int extractEyeType(String path, short mode) {
		// Make sure the file name is valid.
		String file = extractFilename(path);
		if(isProductNameFormatted(file) == false) {
			throw new IllegalArgumentException("MerImageFileFinder::extractEyeType(): Filename '" +
											   file + "' is not formatted correctly.");
		}

		String eyeString = file.substring(23, 24).toUpperCase();

		int eye = translateEyeStringToType(eyeString);

		return eye;
	}




	/**
	 * Converts the given sol to a string in the standard form.
	 */
	public String formatSol(int solValue) {
		if(_solFormatter == null) {
			// we want formatter set to 3 places
			_solFormatter = new DecimalFormat("#000");
		}

		// Handles when the sol field is not set in the file.
		if(solValue == -2147483648) {
			return "N/A";
		}
		// A sol value of -1 means the sol is unknown.  We send back as a
		// string the short name of unknown.
		else if(solValue == -1) {
			return SOL_UNKNOWN;
		}
		// Else format sol value and return it.
 		else {
			return  _solFormatter.format(solValue).toUpperCase();
		}
	}



	/**
	 * Grab the best rdrs for the given list by weeding out the
	 * rdrs created before the current one of a paired set of
	 * rdrs.
	 */
	protected List getBestRdrsOriginal(List fileList) {
		int i = 1;
		int j = 0;
		boolean done = false;
		Pattern p;
		String n;
		String currentFile;
		String existingFile;
		Matcher m = null;

		Collections.sort(fileList);

		// if we have one or less items, then return.
		if(fileList.size() < 2) {
			return fileList;
		}

		while(!done) {
			currentFile = extractFilename((String)fileList.get(i));
			existingFile = extractFilename((String)fileList.get(j));

			n = currentFile.substring(0, 26) + "\\p{Alnum}" + currentFile.substring(27);
			p = Pattern.compile(n);

			m = p.matcher(existingFile);

			if(m.matches()) {
				fileList.remove(j);
			}
			else {
				j = i;
				i++;
			}

			if(i >= fileList.size()) {
				done = true;
			}
		}

		return fileList;
	}



	/**
	 * Grab the best rdrs for the given list by weeding out the
	 * rdrs created before the current one of a paired set of
	 * rdrs.
	 */
	protected List getBestRdrs(List fileList) {
		String currentFile;
		String fixedFile;
		String dir;
		String aKey;

		Map aMap = new Hashtable();
		List allKeys = new ArrayList();
		List aList;

		Collections.sort(fileList);

		// group the files by their name without the version field
		Iterator iter = fileList.iterator();
		while(iter.hasNext()) {
			String tmpStr = (String)iter.next();

			currentFile = extractFilename(tmpStr);
			fixedFile = currentFile.substring(0, 26) + currentFile.substring(27);
			int len = currentFile.length();
			dir = tmpStr.substring(0, tmpStr.length() - len);
			aKey = (dir + fixedFile);

			aList = (List)aMap.get(aKey);
			if(aList == null) {
				aList = new ArrayList();
				aMap.put(aKey, aList);
				allKeys.add(aKey);
			}

			aList.add(tmpStr);
		}

		// keep only the last file of each group
		List deleteList = new ArrayList();
		for(int ii = 0; ii < allKeys.size(); ++ii) {
			aKey = (String)allKeys.get(ii);
			aList = (List)aMap.get(aKey);
			Collections.sort(aList);

			for(int i = 0; i < aList.size()-1; ++i) {
				deleteList.add((String)aList.get(i));
			}
		}

		Iterator kterator = deleteList.iterator();
		while(kterator.hasNext()) {
			String dude = (String)kterator.next();
			fileList.remove(dude);
		}

		return fileList;
	}
	
    public boolean isTypeNominal(String type) {
        type = type.toUpperCase();
        if(type.equalsIgnoreCase("EDN") ||
                type.equalsIgnoreCase("INN")) {
            return true;
        }
        if(type.endsWith("L") || type.endsWith("l")  ||
                type.endsWith("N") || type.endsWith("n")) {
            return false;
        }

        return true;
    }

	public boolean isTypeSource(String type) {
		type = type.toUpperCase();
		for (int i = 0; i < sourceTypes.length; i++) {
			if (type.equalsIgnoreCase(sourceTypes[i])) {
				return true;
			}
		}
	
		return false;
	}
	
    public String getEdrThumbnail(String edrFilePath, List edrFileList) {
        File edrFile = new File(edrFilePath);

        if(!edrFile.exists()) {
            return null;
        }
        String edrPath = edrFile.getAbsolutePath();
        
        // build the path to the thumbnail image
        int toCut = edrPath.length() - 17;
        String rest = edrPath.substring(toCut);
        toCut = toCut - 3;
        String edrDir = edrPath.substring(0, toCut);
        String upPart = edrDir + "ETH" +
        							rest;
        File upFile = new File(upPart);
        if(upFile.canRead()) {
            return upFile.getAbsolutePath();
        }
        String downPart = edrDir + "eth" +
							rest;
        File downFile = new File(downPart);
        if(downFile.canRead()) {
            return downFile.getAbsolutePath();
        }
            
        return null;
    }
    
    public boolean isStereoPair(String file1, String file2) {
        boolean isPair = false;

        int eye1 = 0;
        int eye2 = 0;

        String type1 = extractImageType(file1, (short) 1);
        String type2 = extractImageType(file2, (short) 1);
        String inst1 = extractInstrument(file1, (short) 1);
        String inst2 = extractInstrument(file2, (short) 1);
        eye1 = extractEyeType(file1, (short) 1);
        eye2 = extractEyeType(file2, (short) 1);
        int proj1 = extractProjectionType(file1);
        int proj2 = extractProjectionType(file2);
        int geom1 = extractGeometryType(file1); 
        int geom2 = extractGeometryType(file2);
        String groupId1 = getGroupId(file1);
        String groupId2 = getGroupId(file2); 

        if(type1.equals(type2)) {
            if(inst1.equals(inst2)) {
                if(groupId1.equals(groupId2)) {
                    if(proj1 == proj2) {
                        if(geom1 == geom2) {
                            // left eye first, right eye second
                            if(eye1 == 1) {
                                if(eye2 == 2) {
                                        isPair = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return isPair;
    }

    public String getGroupId(String file) {
        return super.getGroupId(file);
    }

	public String getOverlayId(String file) {
		String id = super.getOverlayId(file);
		
		if(id == null) {
			return null;
		}
		
		String who = extractWhoField(file);
		if(who != null) {
			id += "_" + who;
		}
		return id;
	}

	/**
	 * Extracts the version string from the file path.
	 */
	public String extractVersion(String path, short mode) {
		String file = extractFilename(path);
		if(isProductNameFormatted(file) == false) {
			return null;
		}
		return file.charAt(26) + ""; // here, its a string
														// with length of one.
	}



	/**
	 * Validates that the given path's file name has all
	 * the fields as defined by this class' implementation
	 * of product name standard.
	 *
	 * <br>
	 * <i>Note</i> This is only checking the pattern, not for the existence of the file.
	 *
	 * @return Does the given path have an acceptable file name as defined by this class?
	 */
	public boolean isProductNameFormatted(String path) {
		String file = extractFilename(path);
		if(file != null  &&  file.matches(EDR_REGEX)) {
			return true;
		}
		return false;
	}


	/**
	 * Extracts the Spacecraft Clock value from the given file name.
	 *
	 * <br>
	 * <i>Note</i> This is only checking the pattern, not for the existence of the file.
	 *
	 * @return The SC Clock value in the file name
	 */
	public String extractSclk(String path) {
		if(isProductNameFormatted(path) == false) {
			return null;
		}
		// Get the actual file name.
		String file = extractFilename(path);
		return file.substring(2, 11);
	}


	/**
	 * Get the instrument from the file name.
	 * @param path Path of the product file; the instrument is its second character.
	 */
	public String extractInstrumentId(String path) {
		// Make sure the file name is valid.
		String file = extractFilename(path);
		if(isProductNameFormatted(file) == false) {
			throw new IllegalArgumentException("MerImageFileFinder::extractInstrument(): Filename '" +
											   file + "' is not formatted correctly.");
		}

		String instr = file.substring(1, 2);
		return instr;
	}



    public int extractGeometryType(String path) {
        int geomType = 0;
        String type = extractImageType(path, (short) 1);
        if(type.equalsIgnoreCase("EDN") ||
                type.equalsIgnoreCase("INN")) {
            geomType = 0;
        }
        else if(type.endsWith("L") || type.endsWith("l")  ||
                type.endsWith("N") || type.endsWith("n")) {
            geomType = 1;
        }

        return geomType;
    }

    /**
     * Get the Who field from the file name.
     * @param path Path of the product file; the who field is its 26th character.
     */
    public String extractWhoField(String path) {
        String whoField = null;
        String file = extractFilename(path);
        whoField = file.substring(25, 26);
        return whoField;
    }

	public int extractSizeType(String file) {
		// 0 is nominal, 1 is thumbnail
		int sizeType = 0;
		
		String type = extractImageType(file, (short) 1);

		if(type.equalsIgnoreCase("EDN") ||
				type.equalsIgnoreCase("INN")) {
			sizeType = 0;
		}
		else if(type.endsWith("T") || type.endsWith("N")) {
			sizeType = 1;
		}
		if(type.equalsIgnoreCase("ETH") ||
				type.equalsIgnoreCase("ITH")) {
			sizeType = 1;
		}

		return sizeType;
	}

	public MissionSpecUiContext getUIContext() {
		return _uiContext;
	}

	public MissionResultWrapper getResultWrapper() {
		return _resultWrapper;
	}

	public MissionSpecInstrumentInfo getInstrumentInfo() {
		return _instrumentInfo;
	}

	public int[] getProjectionTypes() {
		int[] typeList = {};
		return typeList;
	}

	public int[] getGeometryTypes() {
		int[] typeList = {0, 1};
		return typeList;
	}

	public int[] getEyeTypes() {
		int[] typeList = {1, 2, 3, 5};
		return typeList;
	}

    /** Returns the name of the directory above the nearest "opgs" ancestor of f, or null. */
    protected String solAboveOpgs(File f) {
        while (f != null && !"opgs".equals(f.getName())) {
            f = f.getParentFile();
        }
        if (f == null || f.getParentFile() == null) {
            return null;
        }
        return f.getParentFile().getName();
    }

    protected void sortImageList(List list) {
        if(_comparator != null)
            Collections.sort(list, _comparator);
    }

}
