package jpl.mipl.mars.viewer.finder.mission.phx;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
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
 * Each mission or project should have one implementation for the file finder utility. These utility classes have a lot
 * to do with image file and product names, so implementing a correct file finder is very important for the system to
 * work properly.
 * <p>
 * <h2>Terminology</h2>
 * 
 * There are several terms used for general classes of identifiers, each with a specific purpose. Here are some of the
 * terms used and what they mean.
 * 
 * <dl>
 * <dt><b>Image Type</b></dt>
 * <dd>The image type is a 3 character identifier that indicates the contents of the file. The project will normally
 * specify which types of images to expect. Some indicate a RDR or EDR and others something more specific. For images,
 * the EDR and RDR terms are often used by users when specifying image types to import, for instance, and so they are
 * accepted here. However, there will normally be other specific resources as well, such as IEP, IFF, or XYZ. The image
 * types should be specified in a list to enable the user to request certain image types when generating image products.</dd>
 * <dt><b>Image Class</b></dt>
 * <dd>An image class is a general category for image products. Things that have similar qualities are often categorized
 * as such. For instance, resources such as RDR, EDR, XYZ, depth and so forth fall under the image classification of
 * "Source" image products. Lighting images fall under the classification of "Lighting" and so forth. These are
 * basically "nice-to-know-ables".</dd>
 * <dt><b>Mime Type</b></dt>
 * <dd>The MIME type is definitely derived from each image type. This is a particular kind of unique identifier that is
 * used often when an image is exported to a file. The idea of a MIME type or IANA type is to have a kind of unique a
 * little more user-friendly than an ID. It should be something that a typical user would recognize such as "PNG" or
 * "JPEG". In fact, some of these MIME types actually are the same as a well known file format; however, there is
 * indeed a distinction between image file type and image type.
 * 
 */
public abstract class PhxImageFileFinder extends AbstractMarsImageFileFinder {
	/** The class name. */
	private final String className_ = "PhxImageFileFinder";

	/** Pattern matching EDR product names. */
	protected Pattern _edrPattern = null;

	/** Formatter used to format SOL values. */
	protected DecimalFormat _solFormatter = null;

	MissionSpecUiContext _uiContext;
	MissionResultWrapper _resultWrapper;

	/**
	 * Indicates whether the eye and filter tokens are transposed in the file name; therefore, the eye token needs to
	 * be read from the next position.
	 */
	protected boolean _eyeAndFilterTransposed = false;

	/** The character that translates to a left eye. */
	public static final String EYE_ID_LEFT = "L";

	/** The character that translates to a right eye. */
	public static final String EYE_ID_RIGHT = "R";

	/** The character that translates to an anaglyph eye. */
	public static final String EYE_ID_ANAGLYPH = "A";

	/**
	 * The character that translates to a mono eye. Mono means no stereo mate; it does not mean "black and white" or
	 * "monochrome".
	 */
	public static final String EYE_ID_MONO = "M";

	/**
	 * A character indicating that there is no associated instrument and therefore no eye id.
	 */
	public static final String EYE_ID_NONE = "N";

	/** The largest available SOL value. */
	public static final int SOL_MAX = 999;

	/** Pseudo-SOL indicating "cruise". */
	public static final String SOL_CRUISE = "_C_";

	/** Value returned from methods (like formatSol()) when the SOL value is unknown. */
	public static final String SOL_UNKNOWN = "UNK";

	// ////////////
	// REGEX

	/**
	 * EDR regular expression. This expression is used to verify EDR products.
	 * 
	 * <p>
	 * Image name components
	 * 
	 * <table border="1">
	 * <tr>
	 * <th>Position</th>
	 * <th>Description</th>
	 * <th>Length</th>
	 * </tr>
	 * 
	 * <tr>
	 * <td>0</td>
	 * <td>Instrument ID</td>
	 * <td>1</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>1</td>
	 * <td>Level</td>
	 * <td>1</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>2</td>
	 * <td>SOL</td>
	 * <td>3</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>5</td>
	 * <td>Image type</td>
	 * <td>3</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>8</td>
	 * <td>SCLK</td>
	 * <td>9</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>17</td>
	 * <td>Frame</td>
	 * <td>6</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>23</td>
	 * <td>Eye/Filter</td>
	 * <td>2</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>26</td>
	 * <td>Version</td>
	 * <td>1</td>
	 * </tr>
	 * </table>
	 * 
	 * <p>
	 * SOL, 3 characters (can be [0-9] or _ or C)
	 */
	public static final String EDR_REGEX =
	// Instrument Identifier
			"^[A-Z]" +
			// Directory Type Identifier
					"[A-Z]" +
					// SOL
					"[0-9_C]{3}" +
					// Image Type
					"\\p{Alpha}{3}" +

					// SCLK
					"[0-9]{9}" +
					// Frame
					"\\p{Graph}\\p{Alnum}{4}" +

					// Eye/Filter
					"\\p{Alnum}[A-Z]" +

					// Remaining tokens, including the version. Any
					// alpha-numerical value is accepted.
					"\\p{Alnum}\\p{Alnum}\\p{Alnum}" +
					// Finally, the file extension.
					"." + "((VIC)|(IMG)|(vic)|(img))" + "$";

	/**
	 * Earlier form of the EDR regular expression.
	 */
	public static final String EDR_REGEX_OLD =
	// Instrument Identifier
			"^[A-Z]" +
			// Directory Type Identifier
					"[A-Z]" +
					// SOL
					"[0-9_C]{3}" +
					// Image Type
					"\\p{Alpha}{3}" +

					// SCLK
					"[0-9]{9}" +
					// Frame
					"\\p{Alnum}{4}\\p{Alnum}" +

					// Eye/Filter
					"\\p{Graph}[A-Z]" +

					// Remaining tokens, including the version. Any
					// alpha-numerical value is accepted.
					"\\p{Alnum}\\p{Alnum}\\p{Alnum}" +
					// Finally, the file extension.
					"." + "((VIC)|(IMG)|(vic)|(img))" + "$";

	/**
	 * Same layout as EDR_REGEX, except the three characters after the frame are two alphanumerics
	 * then an uppercase letter. This lets the eye token sit at index 24.
	 */
	public static final String EDR_REGEX_EYE_FILT_TRANSPOSE =
	// Instrument Identifier
			"^[A-Z]" +
			// Directory Type Identifier
					"[A-Z]" +
					// SOL
					"[0-9_C]{3}" +
					// Image Type
					"\\p{Alpha}{3}" +

					// SCLK
					"[0-9]{9}" +
					// Frame
					"\\p{Graph}\\p{Alnum}{4}" +

					// Filter/Eye
					"\\p{Alnum}\\p{Alnum}[A-Z]" +

					// Remaining tokens, including the version. Any
					// alpha-numerical value is accepted.
					"\\p{Alnum}\\p{Alnum}" +
					// Finally, the file extension.
					"." + "((VIC)|(IMG)|(vic)|(img))" + "$";

	/** List of thumbnail image types. */
	protected static String[] thumbnailTypes = { "ETH", "THN", "RAT", "RAN", "RFT", "RFN", "DIT", "DIN", "DST", "DSN", "DLT",
			"DLN", "XYT", "XYN", "XXT", "XXN", "XAT", "XAN", "YYT", "YYN", "YAT", "YAN", "ZZT", "ZZN", "ZAT", "ZAN", "RNT",
			"RNN", "ART", "ARN", "UVT", "UVN", "UUT", "UUN", "VVT", "VVN", "WWT", "WWN", "AUT", "AUN", "RUT", "RUN", "IDT",
			"IDN", "VIT", "VIN", "AST", "ASN", "MST", "MSN", "ITH", "IHN", "RST", "RSN", "SET", "SEN", "IET", "IEN", "AET",
			"AEN", "SLT", "SLN", "SRT", "SRN", "SMT", "SMN", "SHT", "SHN" };

	/**
	 * List of types to be considered 'source' types.
	 */
	protected static String[] sourceTypes = { "EFF", "FFL", "ESF", "SFL", "EDN", "DNL", "EDK", "DKL", "ERP", "ERL" };

	/**
	 * Constructor
	 * 
	 * 
	 * @param dir
	 *            The directory.
	 * 
	 * @throws FileFinderException
	 */
	public PhxImageFileFinder(String dir) throws FileFinderException {
		super(dir);
		_productNamespace = "PHX";

		String key = "phx.eye.filter.transpose";
		// Any value of the property, even an empty one, turns transposition on. It must be set
		// before the EDR pattern is compiled below, because getEdrRegex reads this flag.
		if (System.getProperty(key) != null) {
			_eyeAndFilterTransposed = true;
			System.out.println("Phoenix file finder using transposed eye/filter filename");
		}

		_comparator = new PhxImageComparator(this);
		// Compiled once from the flag's current value. Changing _eyeAndFilterTransposed later does
		// not update this pattern, though isProductNameFormatted reads the flag on every call.
		_edrPattern = Pattern.compile(getEdrRegex());
		_groupIdentifier = new PhxTieredGroupIdentifier(this);
		_instrumentInfo = new PhxSpecInstrumentInfo();
		_uiContext = new PhxUiContext(this);
		_resultWrapper = new EyeSizeResultWrapper();
	}

	protected String getEdrRegex() {
		String edrRgex;

		edrRgex = EDR_REGEX;

		if (_eyeAndFilterTransposed) {
			edrRgex = EDR_REGEX_EYE_FILT_TRANSPOSE;
		}

		return edrRgex;
	}

	/**
	 * Create a regular expression pattern for identifying products that share the prefix, SCLK, frame and eye/filter
	 * of the given product.
	 */
	protected Pattern createRdrPattern(String name) {
		return this.createRdrPattern(name, true);
	}

	/**
	 * Create a regular expression for identifying instrument files that have the same SCLK, frame and Eye/Filter as
	 * the given source file.
	 * 
	 * @param name
	 *            The name of the current dir file and the one for which we're looking for RDR files.
	 * @param fullVersionInfo
	 *            If 'true', both eye/filter tokens must match; otherwise only the filter token.
	 */
	protected Pattern createRdrPattern(String name, boolean fullVersionInfo) {
		String filter;
		String otherNominalFilter;
		String core;
		String versionAndVicId;

		String tmpName = extractFilename(name);

		// The substring calls below reach index 25, so shorter names are rejected. The name's
		// format itself is not checked here.
		if (tmpName.length() < 31) {
			throw new IllegalArgumentException("PhxImageFileFinder::createRdrPattern(): File name is not of the"
					+ " write format.  Cannot continue.");
		}

		// First we'll grab the "core" components of the file.
		// This is every thing before the Eye/Filter, with any image type.
		// So the prefix, SCLK and frame are included.
		core = tmpName.substring(0, 5) + "\\p{Alpha}{3}";
		// The first five characters are kept literally and the image type is opened to any three
		// letters, so every product type of the same exposure matches. The SCLK (indices 8 to 16)
		// and frame (17 to 22) are then copied character by character.
		for (int i1 = 8; i1 < 17; i1++) { // SCLK
			core += tmpName.substring(i1, i1 + 1);
		}
		for (int i1 = 17; i1 < 23; i1++) { // Vic ID
			core += tmpName.substring(i1, i1 + 1);
		}

		versionAndVicId = core;

		// Just do the eye/filter tokens.

		if (fullVersionInfo == true) {
			// The RDR's eye/filter should be the same as the one in the source.
			filter = tmpName.substring(23, 25);
		} else {
			// Only the character at index 24 is pinned, and index 23 may be any letter. When
			// transposed, that same character is expected at index 23 instead, and index 24 is
			// open.
			otherNominalFilter = "\\p{Alpha}" + tmpName.substring(24, 25);

			if (_eyeAndFilterTransposed) {
				otherNominalFilter = tmpName.substring(24, 25) + "\\p{Alpha}";
			}
			filter = otherNominalFilter;
		}

		// After the eye/filter pair, any letter and then any alphanumeric are allowed. Differing
		// versions of a product therefore all match here; extractLatestProducts thins them
		// afterwards.
		core = versionAndVicId + filter + "\\p{Alpha}" + "\\p{Alnum}" + "." + "((VIC)|(IMG)|(vic)|(img))";

		return Pattern.compile(core);
	}

	/**
	 * Using the specified RDR name, see if we can find a matching RDR, SDR, or EDR product.
	 */
	protected List grabMatchingRdrs(String dir, String name) throws FileFinderException {
		Pattern rdrPat = createRdrPattern(name);
		return grabMatchingRdr(dir, rdrPat);
	}

	/**
	 * Using the specified RDR name, see if we can find a matching RDR, SDR, or EDR product.
	 */
	protected List grabMatchingRdr(String dir, Pattern rdrPat) throws FileFinderException {
		List list = new Vector();
		File file;
		// One matcher is reused for every directory entry through reset.
		Matcher rdrMatch = rdrPat.matcher("");

		file = new File(dir);
		file = file.getAbsoluteFile();

		if (file.canRead() == false) {
			throw new FileFinderException("Directory '" + dir + "' does not exist or is not readable.", -3011);
		}

		String[] fileNames = file.list();

		for (int i1 = 0; i1 < fileNames.length; i1++) {
			String fileName = fileNames[i1];
			rdrMatch.reset(fileName);

			if (rdrMatch.matches()) {
				// Results are built from dir as given, not from the absolute path checked above.
				list.add(dir + File.separator + fileName);
			}
		}

		// Only the newest version of each product is kept.
		return extractLatestProducts(list);
	}

	/**
	 * Checks the given filename to determine whether it is a thumbnail or not.
	 * 
	 * @param filename
	 *            The filename to use to get the image type.
	 * 
	 * @return boolean Returns 'true' if the filename indicates that the image is a thumbnail.
	 */
	public boolean isThumbnail(String filename) {
		return isThumbnailType(extractImageType(filename, (short) 1));
	}

	/**
	 * Checks the given filename to determine whether it is the nominal product or not.
	 * 
	 * @param filename
	 *            The filename to use to get the image type.
	 * 
	 * @return boolean Returns 'true' if the filename indicates that the image is the nominal image.
	 */
	public boolean isNominal(String filename) {
		return isTypeNominal(extractImageType(filename, (short) 1));
	}

	/**
	 * Checks the given image type to determine whether it is a thumbnail or not.
	 * 
	 * @param type
	 *            The image type.
	 * 
	 * @return boolean Returns 'true' if the type indicates that the image is a thumbnail.
	 */
	public boolean isThumbnailType(String type) {
		String test = null;

		test = type.toUpperCase();

		// EDN and INN end in N but are not thumbnails, so they are excluded before the suffix
		// test. ETH and ITH end in H and are matched by name. A null type throws
		// NullPointerException.
		if (test.equalsIgnoreCase("EDN") || test.equalsIgnoreCase("INN")) {
			return false;
		}

		if (test.endsWith("T") || test.endsWith("N")) {
			return true;
		}

		if (test.equalsIgnoreCase("ETH") || test.equalsIgnoreCase("ITH")) {
			return true;
		}

		return false;
	}

	public String[] getInstrumentTypes() {
		return _instrumentInfo.getInstrumentCategories();
	}

	public String[] getRdrTypes() {
		return new String[] { "rad", "disp", "xyz", "range", "reach", "normal", "rough" };
	}

	public String[] getCameraEyeTypes() {
		return new String[] { EYE_ID_LEFT, EYE_ID_RIGHT, EYE_ID_ANAGLYPH, EYE_ID_MONO, EYE_ID_NONE };
	}

	/**
	 * Extract the image type indicator from an image file name.
	 * 
	 * @param filename
	 *            The filename from which the image type should be pulled.

	 */
	public String extractImageType(String filename, short nameUsage) {
		// Extract the simple file name from the full name if
		// necessary.
		filename = extractFilename(filename);

		// A malformed name throws here, whereas extractVersion and extractSclk return null for it.
		if (isProductNameFormatted(filename) == false) {
			throw new IllegalArgumentException("PhxImageFileFinder::extractImageType(): Filename '" + filename
					+ "' is not formatted correctly.");
		}

		// The image type starts with the 6th character. It is following
		// the instrument ID, level and SOL.
		return filename.substring(5, 8).toUpperCase();
	}

	/**
	 * Extract the eye type indicator from an image file name.
	 * 
	 * @param filename
	 *            The filename from which the eye type should be pulled.

	 */
	public int extractEyeType(String filename, short nameUsage) {
		String eyeString;

		// Extract the simple file name from the full name if necessary.
		filename = extractFilename(filename);

		if (isProductNameFormatted(filename) == false) {
			throw new IllegalArgumentException("PhxImageFileFinder::extractEyeType(): Filename '" + filename
					+ "' is not formatted correctly.");
		}

		// The eye type is the 24th character in the filename (0-based index 23).
		eyeString = filename.substring(23, 24);

		// The transposed layout moves the eye token one position right, to index 24.
		if (_eyeAndFilterTransposed) {
			eyeString = filename.substring(24, 25);
		}

		return translateEyeStringToType(eyeString);
	}

	public String formatSol(int sol) {
		// Integer.MIN_VALUE and -1 are sentinels. Other values are zero-padded to at least three
		// digits: 7 gives "007", 1234 gives "1234" and -5 gives "-005".
		if (sol == Integer.MIN_VALUE) {
			return "N/A";
		}

		if (sol == -1) {
			return SOL_UNKNOWN;
		}

		// The formatter is created on first use and reused afterwards.
		if (_solFormatter == null) {
			_solFormatter = new DecimalFormat("000");
		}
		return _solFormatter.format(sol).toUpperCase();
	}

	/**
	 * Provide a mechanism to distill a list of files down to only the latest ones. That is, if there are multiple
	 * versions of the same resource, the older versions are tossed out.
	 * 
	 * @param fileList
	 *            The list of full paths to files.
	 * 
	 * @return The list of most recent version files.
	 */
	protected List extractLatestProducts(List<String> fileList) {
		boolean done;
		String file1;
		String file2;
		int first;
		int second;
		Pattern p;

		done = false;
		first = 1;
		second = 0;
		file1 = null;
		file2 = null;
		p = null;

		// Sorting mutates the caller's list. Because full paths are compared, versions of the same
		// product end up next to each other, in ascending order of the version character.
		Collections.sort((List) fileList);

		// Empty and single-entry lists are returned sorted, with nothing removed.
		if (fileList.size() < 2) {
			return (List) fileList;
		}

		while (!done) {
			String regex = "";

			// second is the last kept entry and first is the next candidate. Both names need at
			// least 27 characters for the substring calls below.
			file1 = extractFilename((String) fileList.get(first));
			file2 = extractFilename((String) fileList.get(second));

			// Match everything except the version character.
			regex += file1.substring(0, 26) +
					"\\p{Alnum}" + file1.substring(27);

			// The pattern is the candidate name with index 26, the version, opened to any
			// alphanumeric.
			p = Pattern.compile(regex);

			if (p.matcher(file2).matches()) {
				// A match means the earlier entry is an older version of the same product, so it
				// is dropped. The kept name then moves into slot second and first already points
				// at the next candidate, so neither index changes. For example, [A1, A2, B]
				// becomes [A2, B] with second 0 and first 1.
				fileList.remove(second);
			} else {
				// No match means the candidate becomes the last kept entry.
				second = first;
				first++;
			}

			if (first >= fileList.size()) {
				done = true;
			}
		}

		return fileList;
	}

	/**
	 * Checks the specified type to see whether it is a nominal type.
	 * 
	 * @param type
	 *            The image type to check.
	 * 
	 * @return boolean Returns 'true' if the specified type is a nominal type.
	 */
	public boolean isTypeNominal(String type) {
		String test = null;

		test = type.toUpperCase();

		// EDN and IDN are nominal despite ending in N. Otherwise an L or N suffix marks a
		// non-nominal type, and anything else is nominal.
		if (test.equalsIgnoreCase("EDN") || test.equalsIgnoreCase("IDN")) {
			return true;
		} else if (test.endsWith("L") || test.endsWith("l") || test.endsWith("N") || test.endsWith("n")) {
			return false;
		}

		return true;
	}

	/**
	 * Checks the specified type to see whether it is a source type.
	 * 
	 * @param imageType
	 *            The image type to check.
	 * 
	 * @return boolean Returns 'true' if the specified type is one of the source types.
	 */
	public boolean isTypeSource(String imageType) {
		// Case-insensitive match against sourceTypes. A null type throws NullPointerException.
		String temp = imageType.toUpperCase();
		for (int i1 = 0; i1 < sourceTypes.length; i1++) {
			if (temp.equalsIgnoreCase(sourceTypes[i1])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Get the EDR thumbnail version of the specified EDR image name.
	 * 
	 * @param imageName
	 *            The full path (at least relative) of the EDR image.
	 * @param fileList
	 *            A list of files.
	 */
	public String getEdrThumbnail(String imageName, List fileList) {
		File candidate1 = null;
		File candidate2 = null;
		File test1 = null;

		test1 = new File(imageName);

		// A missing input file returns null before any thumbnail name is built.
		if (test1.exists() == false) {
			return null;
		}

		imageName = test1.getAbsolutePath();

		String remainder = null;
		// The last 23 characters are kept and the three before them are replaced with ETH. This
		// relies on the image type sitting directly before those 23 characters of the absolute
		// path.
		int index = imageName.length() - 6 - 9 - 3 - 5;

		remainder = imageName.substring(index);
		index -= 3;

		String beginning = null;
		beginning = imageName.substring(0, index);

		imageName = beginning + "ETH" + remainder;
		candidate1 = new File(imageName);

		// Upper-case ETH is tried first, then lower-case. The method returns null if neither file
		// is readable.
		if (candidate1.canRead()) {
			return candidate1.getAbsolutePath();
		} else {
			String imageName2 = beginning + "eth" + remainder;
			candidate2 = new File(imageName2);
			if (candidate2.canRead()) {
				return candidate2.getAbsolutePath();
			}
		}

		return null;
	}

	/**
	 * See if these are a stereo pair. Let's check the image type, instrument, group ID, and eye id's.
	 * 
	 * @param fileOne
	 *            The first file (can be a full path).
	 * @param fileOther
	 *            The second file.
	 * 
	 * @return boolean Returns 'true' if these can be displayed as a stereo pair.
	 * @see jpl.mipl.mars.viewer.finder.MarsImageFileFinder#isStereoPair(java.lang.String, java.lang.String)
	 */
	public boolean isStereoPair(String fileOne, String fileOther) {
		int eye1;
		int eye2;
		String type1;
		String type2;
		String group1;
		String group2;
		String inst1;
		String inst2;

		type1 = extractImageType(fileOne, (short) 1);
		type2 = extractImageType(fileOther, (short) 1);

		inst1 = extractInstrument(fileOne, (short) 1);
		inst2 = extractInstrument(fileOther, (short) 1);

		// Argument order matters. The first file must be the left eye (1) and the second the right
		// eye (2); swapped arguments return false.
		eye1 = extractEyeType(fileOne, (short) 1);
		eye2 = extractEyeType(fileOther, (short) 1);

		extractProjectionType(fileOne);
		extractProjectionType(fileOther);

		// getGroupId is null for every instrument except ssi, so only ssi images can form a pair.
		group1 = getGroupId(fileOne);
		group2 = getGroupId(fileOther);

		// Eye type 1 is the left eye, 2 the right eye.
		return type1.equals(type2) && inst1.equals(inst2) && group1 != null && group1.equals(group2) && eye1 == 1
				&& eye2 == 2;
	}

	public String getGroupId(String filename) {
		String instrument;

		instrument = extractInstrument(filename, (short) 0);

		// The instrument is compared case-insensitively. Other instruments have no group ID.
		if (instrument != null) {
			if (instrument.equalsIgnoreCase("ssi")) {
				return super.getGroupId(filename);
			}
		}

		return null;
	}

	public String extractVersion(String filename, short nameUsage) {
		filename = extractFilename(filename);

		// Returns null instead of throwing for a malformed name.
		if (isProductNameFormatted(filename) == false) {
			return null;
		}

		// The version is the 27th character in the filename.
		return filename.charAt(26) + "";
	}

	public boolean isProductNameFormatted(String filename) {
		filename = extractFilename(filename);
		// The name is checked against the transposed regex when the flag is set. A null name after
		// extraction gives false.
		return filename != null && filename.matches(getEdrRegex());
	}

	public String extractSclk(String filename) {
		if (isProductNameFormatted(filename) == false) {
			return null;
		}

		// The SCLK is the 9 characters starting at index 8.
		return extractFilename(filename).substring(8, 17);
	}

	/**
	 * Sort the image list using the comparator.
	 */
	protected void sortImageList(List fileList) {
		Collections.sort((List) fileList, _comparator);
	}

	public String extractInstrumentId(String filename) {
		// Extract the simple file name from the full name if
		// necessary.
		filename = extractFilename(filename);

		if (isProductNameFormatted(filename) == false) {
			throw new IllegalArgumentException("PhxImageFileFinder::extractInstrument(): Filename '" + filename
					+ "' is not formatted correctly.");
		}

		// The instrument is the 1st character in the filename.
		return filename.substring(0, 1);
	}

	public int extractGeometryType(String imageName) {
		String temp = null;
		int result = -1;

		temp = extractImageType(imageName, (short) 1);

		// Same rule as isTypeNominal: 0 for nominal types, 1 otherwise.
		if (temp.equalsIgnoreCase("EDN") || temp.equalsIgnoreCase("IDN")) {
			result = 0;
		} else if (temp.endsWith("L") || temp.endsWith("l") || temp.endsWith("N") || temp.endsWith("n")) {
			result = 1;
		} else {
			result = 0;
		}

		return result;
	}

	public int extractSizeType(String imageName) {
		String temp = null;
		int result = 0;

		temp = extractImageType(imageName, (short) 1);

		// Same rule as isThumbnailType: 1 for thumbnails, 0 otherwise.
		if (temp.equalsIgnoreCase("EDN") || temp.equalsIgnoreCase("INN")) {
			result = 0;
		} else if (temp.endsWith("T") || temp.endsWith("N")) {
			result = 1;
		}

		if (temp.equalsIgnoreCase("ETH") || temp.equalsIgnoreCase("ITH")) {
			result = 1;
		}

		return result;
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
		// No projection types are offered.
		return new int[0];
	}

	public int[] getGeometryTypes() {
		// These are the only values extractGeometryType returns.
		return new int[] { 0, 1 };
	}
}
