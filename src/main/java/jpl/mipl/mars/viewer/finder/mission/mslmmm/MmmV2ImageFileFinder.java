package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.util.EyeSizeResultWrapper;
import jpl.mipl.mars.viewer.finder.util.PatternFileFilter;

/**
 * Base finder for MSL-MMM product names matching EDR_REGEX. The fixed character positions used
 * throughout assume its 34-character layout: instrument at 4-5, 16 digits at 6-21, file type at
 * 22, version at 24, "_" at 25 and processing code at 26-29.
 */
abstract public class MmmV2ImageFileFinder extends AbstractMarsImageFileFinder implements MmmImageFileFinder {

    private final String className_ = "Mmm2ImageFileFinder";

    protected Pattern _edrPattern = null;

   // keys are EDR file type characters, ie, "F" or "f".  Values are thumbnail filetype.
    protected Map<String, String> _thumbnailMap;

    MissionSpecUiContext _uiContext;

    MissionResultWrapper _resultWrapper;

    public static final String EYE_ID_LEFT      = "L";
    public static final String EYE_ID_RIGHT     = "R";
    public static final String EYE_ID_MONO      = "M";
    public static final String EYE_ID_STEREO    = "S";
    public static final String EYE_ID_ANAGLYPH  = "A";
    public static final String EYE_ID_NONE      = "N";

    public static final String SOL_UNKNOWN              = "UNK";

    public final static String alnum_ = "[0-9a-zA-Z_]";

    // 34-character product name: 4 id characters, 2-letter instrument, 16 digits, file type,
    // 2 characters, version, "_", 4-letter processing code, period and extension
    public final static String EDR_REGEX = alnum_ + "{4}" +"\\p{Alpha}{2}"+ "[0-9]{16}" +"\\p{Alpha}"+ "\\p{Alnum}\\p{Alnum}" +
        "[_]" + "\\p{Alpha}{4}" +"."+ "((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG))$";

    protected static String[] sourceTypes = { "E", "I", "J", "M", "Q" };

    public MmmV2ImageFileFinder(String productRootDirectory)  throws FileFinderException {
        super(productRootDirectory);

		_productNamespace = "MSL-MMM";

		_comparator = new MmmImageComparator(this);
        // These overridable methods run before any subclass field initializer or constructor body,
        // so an override of getEdrPatternRegex or initThumbnailMap must not rely on subclass
        // instance fields.
        _edrPattern = Pattern.compile(getEdrPatternRegex());
		_groupIdentifier = new MmmV2GroupIdentifier(this);
		_instrumentInfo = new MmmSpecInstrumentInfo();
        initThumbnailMap();
		_uiContext = new MmmUiContext(this);
		_resultWrapper = new EyeSizeResultWrapper();
    }

    /**
        Returns regular expression that defines an MMM product for this version,
        used both to validate files as well as parse extract generic information
    */
    protected String getEdrPatternRegex() {

        return EDR_REGEX;
    }


    /**
        Initialize mapping between large EDR file types and smaller thumbnail file types.
    */
    protected void initThumbnailMap() {
        // Key is the EDR image file type, value is thumbnail image file type

        _thumbnailMap = new Hashtable<String, String>();

        _thumbnailMap.put("D", "J");
        _thumbnailMap.put("d", "j");
        _thumbnailMap.put("E", "J");
        _thumbnailMap.put("e", "j");
        _thumbnailMap.put("F", "I");
        _thumbnailMap.put("f", "i");
        _thumbnailMap.put("G", "N");
        _thumbnailMap.put("g", "n");
        _thumbnailMap.put("H", "O");
        _thumbnailMap.put("h", "o");
        _thumbnailMap.put("J", "J");
        _thumbnailMap.put("j", "j");
        _thumbnailMap.put("J", "J");
        _thumbnailMap.put("j", "j");
        _thumbnailMap.put("I", "I");
        _thumbnailMap.put("i", "i");
        _thumbnailMap.put("N", "N");
        _thumbnailMap.put("n", "n");
        _thumbnailMap.put("O", "O");
        _thumbnailMap.put("o", "o");
    }

    protected Pattern createRdrPattern(String theFile) {
        return createRdrPattern(theFile, true);
    }

    /** for example, given an EDR file, this will return a RDR Pattern
        to be used in searching for that RDR in some directory.
    */
    protected Pattern createRdrPattern(String theFile, boolean matchAnyEye) {

            String theFileName = extractFilename(theFile);
            if (!isProductNameFormatted(theFileName)) {
                throw new IllegalArgumentException
                    (className_ + "::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
            }
            boolean instrStereo = true;
            String instr = extractInstrumentCategory(theFileName);
            instrStereo = _instrumentInfo.isCategoryStereo(instr);
            String LETTERS = "\\p{Alpha}{4}";
            String DIGIT = "\\w";
            String EXTENSION = "((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg))";
            String PERIOD = ".";
            String eyeRegex = "[" + EYE_ID_LEFT + EYE_ID_RIGHT + EYE_ID_NONE + EYE_ID_ANAGLYPH + "]";
            // With matchAnyEye true, or an instrument that is not stereo, the first six characters
            // are kept as they are. Only for a stereo instrument with matchAnyEye false is the eye
            // character at index 5 widened to L, R, N or A; M and S are not in that class.
            String camstr = (matchAnyEye || !instrStereo) ?
               theFileName.substring(0, 6) : theFileName.substring(0, 5) + eyeRegex;
            // These substrings come from a validated name, so they hold only letters, digits and
            // underscores and match literally. The version at index 24 becomes \w, and index 25 is
            // the "_".
            String thePath = camstr +
               theFileName.substring(6, 24)   +
               DIGIT   +       // version
               theFileName.substring(25, 26)  +
               LETTERS     +             // processing code
               PERIOD      +
               EXTENSION;
            return Pattern.compile(thePath);
        }

        protected Pattern createRdrVersionPattern(String theFile) {

            String theFileName = extractFilename(theFile);
            if (!isProductNameFormatted(theFileName)) {
                throw new IllegalArgumentException
                    (className_ + "::createRdrPattern(): File name is not of the correct format: '"
                    + theFileName + "'  Cannot continue.");
            }
            String DIGIT = "\\w";

            // Every character but the version at index 24 is copied from the name. A name with
            // version "1" gives a pattern that also matches the same name with version "2".
            String thePath = theFileName.substring(0, 24)   +
               DIGIT   +       // version
               theFileName.substring(25, 34) ;
            return Pattern.compile(thePath);
      }



    protected boolean isInstrumentStereo(String fileName) {
        String instrCategory = _instrumentInfo.getInstrumentCategory(fileName);
        return _instrumentInfo.isCategoryStereo(instrCategory);
    }

    protected List grabMatchingRdrs(String imageDir, String edr) throws FileFinderException   {
        return grabMatchingRdr(imageDir, createRdrPattern(edr));
    }

    /**
     * @param imageDir A string which holds the directory pathname
     * @param rdrPattern A pattern which defines the RDR name to look for.
     * @return a list of String objects, where each String is a filename in the imageDir which matches the rdrPattern.
     */
    protected List grabMatchingRdr(String imageDir, Pattern rdrPattern)
        throws FileFinderException {

        List foundList = new Vector();
        File imageDirFile = new File(imageDir).getAbsoluteFile();
        Matcher matcher = rdrPattern.matcher("");

        // The directory is checked before listing so that an unreadable one is reported with code
        // -3011.
        if (!imageDirFile.canRead())
            throw new FileFinderException("Directory '" + imageDir + "' does not exist or is not readable.",
                                          -3011);

        String[] items = imageDirFile.list();
        for (int i=0; i<items.length; i++) {
            String item = items[i];
            matcher.reset(item);
            // matches() needs the whole name to match, so longer names are skipped even though the
            // pattern has no anchors.
            if (matcher.matches()) {
                String fileName = imageDir + File.separator + item;
                fileName = removeRedundantSlashes(fileName);
                foundList.add(fileName);
            }
        }
        return getBestRdrs(foundList);
    }


    @Override
    public boolean isThumbnail(String filename) {
        boolean isThumbnail = false;
        String fileType = extractFiletype(filename);

        // This covers every thumbnail type in _thumbnailMap (I, J, N, O) in either case. A
        // malformed name throws from extractFiletype.
        if (fileType.equalsIgnoreCase("I")
            || fileType.equalsIgnoreCase("J")
            || fileType.equalsIgnoreCase("K")
            || fileType.equalsIgnoreCase("L")
            || fileType.equalsIgnoreCase("M")
            || fileType.equalsIgnoreCase("N")
            || fileType.equalsIgnoreCase("O"))
        {
            isThumbnail = true;
        }
        return isThumbnail;
    }

    /*
        Parse and return the FILETYPE identifier of a MMM file.
    */
    public String extractFiletype(String filename) {
        String id = null;
        String fname = extractFilename(filename);
        if (!isProductNameFormatted(fname)) {
                throw new IllegalArgumentException
                    (className_ + "::extractInstrument(): Filename '" + fname + "' is not formatted correctly.");
        }

        // A malformed name throws here rather than returning null, unlike extractProcessingCode.
        id = fname.substring(22, 23 );

        return id;
    }

    /**
     * Determines if the given file is a nominal image.
     */
    @Override
    public boolean isNominal(String theFile) {

        String geomId = extractGeometry(theFile);
        boolean isNominal = true;
        // A file is nominal unless its processing code contains "L", as "DRLX" does; "DRXX" is
        // nominal.
        if (geomId.equals(EYE_ID_LEFT)) {
            isNominal = false;
        }
        return isNominal;
    }

    /**
     * Determines if the given file is a thumbnail size image.
     */
    @Override
    public boolean isThumbnailType(String theFile) {
        return false;
    }

    @Override
    public String[] getInstrumentTypes() {
        return _instrumentInfo.getInstrumentCategories();
    }

    @Override
    public String[] getRdrTypes() {
        return new String[] {"rad", "disp", "xyz", "range", "reach", "normal", "rough"};
    }

    /**
     * Returns a string array of all eye types (LEFT/RIGHT/MONO/STEREO/ANAGLYPH/NONE).
     */
    @Override
    public String[] getCameraEyeTypes()  {
        return new String[] {
            EYE_ID_LEFT,
            EYE_ID_RIGHT,
            EYE_ID_MONO,
            EYE_ID_STEREO,
            EYE_ID_ANAGLYPH,
            EYE_ID_NONE
        };
    }

    /**
        Return the image type: the file type character, followed by "C" for the
        processing codes DRXX and DRLX, in upper case.
    */
    @Override
    public String extractImageType(String filename, short fileType) {
        String filecode = extractFiletype(filename);
        String prodCode = extractProcessingCode(filename);

        String imageType = filecode;
        // extractFiletype has already thrown for a malformed name, so prodCode is never null here.
        // File type "e" with code "DRLX" gives "EC"; with "DRAX" it gives "E".
        if (prodCode.equals("DRXX") || prodCode.equals("DRLX")) {
            imageType = filecode + "C";
        }

        return imageType.toUpperCase();
    }


    // Stereo instruments take the eye from the file name, others are treated as mono
    @Override
    public int extractEyeType(String filename, short guideLine) {
        int eyeId = 0;

        String fname = extractFilename(filename);
        if (!isProductNameFormatted(fname)) {
                throw new IllegalArgumentException
                    (className_ + "::extractEyeType(): Filename '" + fname + "' is not formatted correctly.");
        }

        String camereye = EYE_ID_NONE;
        String instrument = extractInstrumentCategory(filename);
        if (instrument != null) {
            if (!_instrumentInfo.isCategoryStereo(instrument)) {
                // Non-stereo categories always report 5, and a null category leaves 0.
                eyeId = 5;
            }
            else {
                // For stereo instruments the eye is the second instrument letter, at index 5.
                camereye = fname.substring(5, 6);
                eyeId = translateEyeStringToType(camereye);
            }
        }

        return eyeId;
    }

    protected List getBestRdrsOriginal(List imageList) {
        String filename1 = null;
        String filename2 = null;
        Matcher matcher = null;
        int index1 = 1;
        int index2 = 0;
        boolean finished = false;
        filename1 = filename2 = null;
        // The caller's list is sorted in place, and a list of fewer than two entries is returned
        // after sorting.
        Collections.sort(imageList, _comparator);

        // Nothing to compare if there's only one
        if (imageList.size() < 2) {
            return imageList;
        }

        // Only adjacent entries are compared, so versions of one product merge only where the
        // comparator places them next to each other. index2 always sits just before index1, and
        // after a removal the kept file shifts down to index2, so the pair stays adjacent.
        while (!finished) {
            filename1 = extractFilename((String)imageList.get(index1));
            filename2 = extractFilename((String)imageList.get(index2));
            matcher = createRdrVersionPattern(filename1).matcher(filename2);

            if (matcher.matches()) {
                // Same product in another version: remove the older one,
                // keep the indexes where they are
                imageList.remove(index2);
            }
            else {
                index2 = index1;
                index1++;
            }
            if (index1 >= imageList.size()) {
                finished = true;
            }
        }
        return imageList;
    }


    /**
       Given a list of Strings, where each String holds the name of a RDR file which has passed a pattern match,
       return the list holding only the "best" file of each group of files which differ only by version.
       The best one is the last after sorting with the comparator.
    */
    protected List getBestRdrs(List foundFiles) {
        String fullFile1;               // The full file path of file1
		Object edrVersionMatchValue = null;   // The version-independent pattern of the file name
		Map tempVersionMap;             // Lists of files keyed by version-independent pattern
		List sameAttrFileList;        // Files which vary only by version
	    List bestRdrs;									// The results

		tempVersionMap = new Hashtable();
		bestRdrs = new ArrayList();

        for (int index = 0; index < foundFiles.size(); index++) {
            fullFile1 = foundFiles.get(index).toString();
            // The key is the name with its version character replaced by \w, so every version of
            // one product lands in the same group.
            edrVersionMatchValue = createRdrVersionPattern(extractFilename(fullFile1)).pattern();
            sameAttrFileList = null;

			// Get the list if there is one, then add the new file to the
			// other files that match the same pattern.
            if (tempVersionMap.containsKey(edrVersionMatchValue)) {
                sameAttrFileList = (List)tempVersionMap.get(edrVersionMatchValue);
            }
            else {
                sameAttrFileList = new ArrayList();
                tempVersionMap.put(edrVersionMatchValue, sameAttrFileList);
            }
            sameAttrFileList.add(fullFile1);
        }

        for (String edrProdNumber : (Set<String>) tempVersionMap.keySet()) {
            List sortList = (List)tempVersionMap.get(edrProdNumber);

            Collections.sort(sortList, _comparator);

            // The "best" file of this group is the last one.
			int size = sortList.size();
            if (size > 0) {
                Object best = sortList.get(size - 1);
                bestRdrs.add(best);
            }
        }
			// Reset the original list to be all the best, sorted.
        foundFiles.clear();
        foundFiles.addAll(bestRdrs);
        // Hashtable keys come back in no fixed order, so this final sort is what gives callers a
        // stable order.
        Collections.sort(foundFiles, _comparator);
        return foundFiles;
    }



    @Override
    public boolean isTypeNominal(String filename) {
         return false;
    }

    @Override
    public boolean isTypeSource(String filetype) {
        boolean isSource = true;
        isSource = true;

        return isSource;
    }

    /**
        Given the filename (absolute or relative path) of an EDR, return the full path
        of the latest version of the thumbnail for that file.  If the file doesn't exist,
        has no thumbnail type, or no thumbnail is found, return null.
    */
    @Override
    public String getEdrThumbnail(String edrPath, List overrideImageFiles) {

        File edrFile = new File(edrPath);
        if (!edrFile.exists()) {
            return null;
        }
        String fullPath = edrFile.getAbsolutePath();
        File edrDir = edrFile.getAbsoluteFile().getParentFile();

        // Assumes the path ends in a 34-character product name. The last 11 characters start at
        // name index 23, so the character before them is the file type at index 22. For "/d/" plus
        // a name, the length is 37, eyeIndex is 26 and imageTypeIndex is 25.
        int eyeIndex = fullPath.length() - (11);
        String tail = fullPath.substring(eyeIndex);       // characters right of the image type character
        int imageTypeIndex = eyeIndex - 1;
        String imageType = fullPath.substring(imageTypeIndex, imageTypeIndex+1); // the image type character to substitute
        String head = fullPath.substring(0, imageTypeIndex);   // characters left of the image type character

        // Thumbnail types map to themselves, so a thumbnail path resolves to the latest version of
        // its own type.
        String thumbnailImageType = (String)_thumbnailMap.get(imageType);
        if (thumbnailImageType == null || thumbnailImageType.length() == 0) {
            return null;
        }

        // List the directory with a version-independent pattern of the
        // thumbnail name; if there are several, take the last one.
        String thumbnailPath = head + thumbnailImageType + tail;
        // The name is not validated earlier in this method, so a malformed path makes this throw
        // IllegalArgumentException.
        Pattern pat = createRdrVersionPattern(thumbnailPath);
        File[] matchingFiles = edrDir.listFiles(new PatternFileFilter(pat));
        if (matchingFiles == null || matchingFiles.length == 0) {
            return null;
        }
        List fileList  = new ArrayList();
        for (File mFile : matchingFiles) {
            fileList.add(mFile);
        }
        int size = fileList.size();
        if (size > 1) {
            // Files sort by pathname, and the matches differ only in the version character. The
            // last entry therefore holds the highest version character, with digits ranking before
            // letters.
            Collections.sort(fileList);
        }
        return ((File)fileList.get(size-1)).getAbsolutePath();
    }

    public String getEdrThumbnailOrig(String edrPath) {

        File edrFile = new File(edrPath);
        if (!edrFile.exists()) {
            return null;
        }
        String fullPath = edrFile.getAbsolutePath();
        String filetype = extractFiletype(edrPath);

        // An existing thumbnail is returned as passed, not made absolute. A malformed name has
        // already thrown in extractFiletype.
        if (isThumbnail(edrPath)) {
            return edrPath;
        }

        int eyeIndex = fullPath.length() - 11;
        String tail = fullPath.substring(eyeIndex);
        int imageTypeIndex = eyeIndex - 1;
        String head = fullPath.substring(0, imageTypeIndex);
        String thumbIntegralImageType = null;
        if (_thumbnailMap.containsKey(filetype))
                thumbIntegralImageType = (String)_thumbnailMap.get(filetype);

        if (thumbIntegralImageType == null) {
            return null;
        }

        String thumbnailPath = head + thumbIntegralImageType + tail;

        // Only the EDR's own version is tried, first with the mapped type and then with "Y".
        File file = new File(thumbnailPath);
        if (file.canRead()) {
                return file.getAbsolutePath();
        }

        // Fall back to the "Y" type
        String grrrFile = head + "Y" + tail;
        file = new File(grrrFile);
        if (file.canRead()) {
                return file.getAbsolutePath();
        }

        return null;
    }


    // A pair needs the same type, instrument, group and projection, with file1 left (1) and file2 right (2)
    @Override
    public boolean isStereoPair(String file1, String file2) {
        boolean stereoPair = false;

        String type1 	= extractImageType(file1, (short)1);
        String type2 	= extractImageType(file2, (short)1);
        String instr1	= extractInstrumentCategory(file1);
        String instr2	= extractInstrumentCategory(file2);
        int eye1		= extractEyeType(file1, (short)1);
        int eye2		= extractEyeType(file2, (short)1);
		int proj1		= extractProjectionType(file1);
		int proj2		= extractProjectionType(file2);
        String edrId1 	= getGroupId(file1);
        String edrId2 	= getGroupId(file2);

        // extractImageType throws on a malformed name, so both files must be product names. The
        // order matters: only file1 with eye 1 and file2 with eye 2 qualify, so swapping the
        // arguments gives false.
        if (type1.equals(type2)
            && instr1.equals(instr2)
            && edrId1.equals(edrId2)
            && proj1 == proj2
            && eye1 == 1
            && eye2 == 2)
        {
            stereoPair = true;
        }
        return stereoPair;
    }

    /**
    Given an input image file, return the group ID identifier, which is a textual key that can be used to
    determine _roughly_ if imagefiles belong to the same "group" - i.e., the same sol, instrument, cube,
    whatever the grouping is.
     */
    @Override
    public String getGroupId(String filename) {
        return super.getGroupId(filename);
    }

    @Override
    public String extractImageTrackId(String filename) {
        String identifier = null;
        // A malformed name gives null. Indexes 6 to 21 are the 16-digit field.
        if (!isProductNameFormatted(filename)) {
            return null;
        }

        String fname = extractFilename(filename);
        identifier = fname.substring(6, 22);
        return identifier;
    }

    /*
        Parse and retrieve the version character of the file name.
    */
    @Override
    public String extractVersion(String filename, short guideLine) {
        String version = null;
        String fname = extractFilename(filename);
        if (!isProductNameFormatted(fname)) {
            return null;
        }
        version = fname.charAt(24) + "";        // return as a string, not a char, so it doesn't appear as an integer
        return version;
    }

    /**
        Extract the image geometry code from the filename (or full path):
        "L" if the processing code contains "L", otherwise "X".
    */
    public String extractGeometry(String filename) {
        String geomId = "X";
        String prodCode = extractProcessingCode(filename);
        // A malformed name gives a null code and so "X". The "L" may sit at any of the four
        // positions.
        if (prodCode != null) {
            if (prodCode.contains(EYE_ID_LEFT)) {
                geomId = EYE_ID_LEFT;
            }
        }
        return geomId;
    }

    /**
        Extract the 4-character processing code from the filename (or full path),
        or null if the name is not formatted correctly.
    */
    @Override
    public String extractProcessingCode(String filename) {
        String prodCode = null;

        String fname = extractFilename(filename);
        if (!isProductNameFormatted(fname)) {
            return null;
        }
        prodCode = fname.substring(26, 30);

        return prodCode;
    }

    /**
        Extract the sample character from the filename.
    */
    public String extractSample(String filename) {
        String sample = null;
        String fname = extractFilename(filename);
        if (!isProductNameFormatted(fname)) {
            return null;
        }
        // Index 22 is the same character that extractFiletype returns.
        sample = fname.charAt(22) + "";			// return as a string, not a char, so it doesn't appear as an integer
        return sample;
    }

    @Override
    public boolean isProductNameFormatted(String filename) {
        String fname = extractFilename(filename);
        String reg = getEdrPatternRegex();
        // String.matches needs the whole name to match, and a null name never counts as formatted.
        return (fname != null) && fname.matches(reg);
    }

    /*
        The file name holds no SCLK: returns an empty string,
        or null if the name is not formatted correctly.
    */
    @Override
    public String extractSclk(String filename) {
        if (!isProductNameFormatted(filename)) {
            return null;
        }
        // Valid names always give "", so callers can tell them from malformed ones, which give
        // null.
        return "";
    }

    /**
        Extract the instrument id code (2 characters) of the image represented by the filename.
     */
    @Override
    public String extractInstrumentId(String theFile) {
        String instrument = null;
        String fname = extractFilename(theFile);
        if (!isProductNameFormatted(fname)) {
            throw new IllegalArgumentException
            (className_ + "::extractInstrument(): Filename '" + fname + "' is not formatted correctly.");
        }
        // The instrument is characters 4 and 5; a malformed name throws.
        instrument = fname.substring(4, 6);
        return instrument;
    }

    /**
        Sort a list of image files found in the specified search directory
        using the comparator.
    */
    protected void sortImageList(List foundImageFiles) {
        Collections.sort(foundImageFiles, _comparator);
    }


    // 1 for geometry "L", otherwise 0
    @Override
    public int extractGeometryType(String theFile) {
        int geometryType = -1;

        if (extractGeometry(theFile).equals(EYE_ID_LEFT)) {
            geometryType = 1;
        }
        else {
            geometryType = 0;
        }
        return geometryType;
     }


    /**
        Extract the type of image the file represents - ie, a thumbnail version (1), or a full
        version (0) of an image.
     */
    @Override
    public int extractSizeType(String filename) {
        int sizeType = 0;

        // isThumbnail throws on a malformed name instead of giving 0.
        if (isThumbnail(filename)) {
            sizeType = 1;
        }
        return sizeType;
    }

    @Override
    public MissionSpecUiContext getUIContext() {

        return _uiContext;
    }

    @Override
    public MissionResultWrapper getResultWrapper() {
        return _resultWrapper;
    }

    @Override
    public MissionSpecInstrumentInfo getInstrumentInfo() {
        return _instrumentInfo;
    }

    @Override
    public int[] getProjectionTypes() {
		return new int[0];
    }

}
