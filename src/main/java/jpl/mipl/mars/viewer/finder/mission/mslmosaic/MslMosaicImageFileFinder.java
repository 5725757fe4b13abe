package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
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
import jpl.mipl.mars.viewer.finder.util.EyeProjectionResultWrapper;
import jpl.mipl.mars.viewer.finder.util.PatternFileFilter;

/**
 * This is the super class for specific MslMosaic file finders. It encapsulates
 * functionality common to all mission-specific image file finders.
 */
abstract public class MslMosaicImageFileFinder extends AbstractMarsImageFileFinder {
    private final String className_ = "MslMosaicImageFileFinder";

    /** Regex pattern corresponding to an MSL EDR file. */
    protected Pattern _edrPattern = null;

    /**
     * Maps each geometry character to its row of three equivalent characters, filled by
     * initGeometryGroupMap.
     */
    protected Map _geoemtryGroupMap;

    MissionSpecUiContext _uiContext;

    MissionResultWrapper _resultWrapper;

//  not sure about these yet.
    public static final String EYE_ID_LEFT         = "L";
    public static final String EYE_ID_RIGHT        = "R";
    public static final String EYE_ID_STEREO       = "S";
    public static final String EYE_ID_ANAGLYPH     = "A";
    public static final String EYE_ID_MONO         = "M";
    public static final String EYE_ID_NONE         = "N";
    public static final String EYE_ID_COLORSTEREO  = "C";
    public static final String EYE_ID_COLORGLYPH   = "G";
    public static final String EYE_ID_MIXED        = "X";
    public static final String PROJECTION_ID_CYLINDRICAL = "CYL";
    public static final String PROJECTION_ID_CYLINDRICALPERSPECTIVE = "CYP";
    public static final String PROJECTION_ID_ORTHOGRAPHIC = "ORT";
    public static final String PROJECTION_ID_ORTHORECTIFIED = "ORR";
    public static final String PROJECTION_ID_PERSPECTIVE = "PER";
    public static final String PROJECTION_ID_POLAR = "POL";
    public static final String PROJECTION_ID_VERTICAL = "VRT";
    public static final String PROJECTION_ID_SINUSOIDAL = "SIN";

    public static final int SOL_MAX = 99999;
    public static final String SOL_UNKNOWN = "UNK";

    // only the default value, not verified.
    public static final String DEFAULT_SPECIAL_FLAG = "_";

    /**
     * One character that is a letter, a digit or the special flag; alpha_ leaves out digits.
     */
    public static final String alnum_ = "[0-9a-zA-Z" + DEFAULT_SPECIAL_FLAG + "]";
    public static final String alpha_ = "[a-zA-Z" + DEFAULT_SPECIAL_FLAG + "]";

    public static final String exten = "((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG)|(tif)|(TIF)|(png)|(PNG))";
    /**
     * Every name is exactly 40 characters, because matches() must cover the whole string: 36
     * fixed-width positions, any one character at index 36 (an unescaped dot), then a three-letter
     * extension from exten. The extract methods below read fixed indices of this layout: eye 2,
     * filter 3-5, special character 6, image type 12-14, geometry 16, projection 18-20, version
     * 35.
     */
    public static final String EDR_REGEX = "\\p{Alpha}"+alpha_+"\\p{Alpha}\\p{Alnum}{3}"+alpha_+"[0-9a-zA-Z" + DEFAULT_SPECIAL_FLAG + "]{4}"+alpha_+"\\p{Alnum}{3}"+alnum_+"{3}\\p{Alnum}{3}"+alpha_+"\\p{Alpha}"+alpha_+"[0-9a-zA-Z" + DEFAULT_SPECIAL_FLAG + "]{4}"+alpha_+"[0-9a-zA-Z" + DEFAULT_SPECIAL_FLAG + "]{5}\\p{Alpha}\\p{Alnum}." + exten + "$";


    // need to be refined
    protected static String[] sourceTypes = { "EDR", "LIN", "BAY", "ILC", "ILP", "RAD",
        "RAS", "RAF", "RIE", "RIF", "IOI", "IOF", "ILT", "EDM", "EVD", "EZS", "ERD" };

    /**
     * Creates an MSL specific file finder object.
     */
    public MslMosaicImageFileFinder(String root_dir) throws FileFinderException {
        super(root_dir);
        _productNamespace = "MSL";

        _comparator = new MslMosaicImageComparator(this);

        _edrPattern = Pattern.compile(EDR_REGEX);

        _groupIdentifier = new MslMosaicGroupIdentifier(this);
        // Must be set before any call to createRdrPattern or isInstrumentStereo, which dereference
        // it.
        _instrumentInfo = new MslMosaicSpecInstrumentInfo();
        initGeometryGroupMap();

        _uiContext = new MslMosaicUiContext(this);
        _resultWrapper = new EyeProjectionResultWrapper();
    }

    /**
     * Create a pattern using a filename of the same product category as the
     * one being created (e.g. look for only EDR_xxxx files, etc.)
     */
    protected Pattern createRdrPattern(String filepath) {
        return createRdrPattern(filepath, true);
    }

    /**
     * Create a pattern using a filename of the same product category as the
     * one being created (e.g. look for only EDR_xxxx files, etc.)
     * Fixed parts of the given filename are kept; the remaining positions
     * are replaced by character classes.
     */
    protected Pattern createRdrPattern(String filepath, boolean ignore_version) {
        String filename = extractFilename(filepath);
        if (isProductNameFormatted(filename) == false) {
            throw new IllegalArgumentException("MslMosaicImageFileFinder::createRdrPattern(): " +
                        "File name is not of the correct format.  Cannot continue.");
        }

        String category = extractInstrumentCategory(filename);
        _instrumentInfo.isCategoryStereo(category);

        //Beginning to end:
        String vp = "[LRMSAGNC]"; // only L or R for stereo pair. Mono, etc for single
        String fff = "\\p{Alnum}{3}";
        String scale_factor = "[0-9a-zA-Z" + DEFAULT_SPECIAL_FLAG + "]";
        String ccccc = "\\p{Alpha}{3}";
        String rd = "\\p{Alpha}{3}";
        String flag = "[a-zA-Z" + DEFAULT_SPECIAL_FLAG + "]";
        String ver = "\\p{Alpha}";
        String rver = "[a-zA-Z" + DEFAULT_SPECIAL_FLAG + "]";
        String geometry = "[0-9a-zA-Z" + DEFAULT_SPECIAL_FLAG + "]";
        String extensions = exten;

        // Indices 0-1, 7-11, 15-17 and 24-34 are copied literally from the given name. Every other
        // position becomes a character class, so the pattern is again 40 positions wide. The eye
        // position 2 accepts any of L, R, M, S, A, G, N or C, so a pattern built from one eye's
        // file also matches its partner. The image type and projection positions accept letters
        // only here.
        String beginning = filename.substring(0, 2);
        String middle = filename.substring(7, 12);
        String roversion = filename.substring(15, 18);
        String end = filename.substring(24, 35);
        String result;
        StringBuffer sb = new StringBuffer();


        sb.append(beginning).append(vp).append(fff)
          .append(scale_factor).append(middle).append(ccccc).append(roversion).append(rd).append(flag)
          .append(ver).append(rver).append(end).append(geometry).append(".").append(extensions);

        result = sb.toString();

        return Pattern.compile(result);
    }

    protected Pattern createRdrVersionPattern(String filepath) {
        String filename = extractFilename(filepath);
        if (isProductNameFormatted(filename) == false) {
            throw new IllegalArgumentException("MslMosaicImageFileFinder::createRdrPattern(): " +
                                               "Filename '" + filename +
                                               "' is not of the correct format. " +
                                               "  Cannot continue.");
        }

        // any single character may stand at the version position
        String geometry = "\\w";
        // The first 35 characters stay literal and only index 35, the version, may vary. Names
        // that differ only in version therefore give the same pattern string. EDR_REGEX limits
        // those 35 characters to letters, digits and the underscore, so they carry no regex
        // meaning.
        String checker = filename.substring(0,35);
        String extension = filename.substring(36,40);
        return Pattern.compile(checker + geometry + extension);
    }

    protected boolean isInstrumentStereo(String filename) {
        String category = _instrumentInfo.getInstrumentCategory(filename);
        return _instrumentInfo.isCategoryStereo(category);
    }


    /**
     * Grab the stereo partner for the filename argument predetermined to
     * be of stereo type (i.e. Navcam, Pancam, Hazcam)
     * <p>
     * This also searches for the highest RDR version, provided the version field is there.
     */
    protected List grabMatchingRdrs(String root_dir, String filename) throws FileFinderException {

        // An unformatted name throws IllegalArgumentException before the directory is read.
        Pattern p = createRdrPattern(filename);
        return grabMatchingRdr(root_dir, p);
    }


    /**
     * Collects every name in root_dir that the pattern matches in full. getBestRdrs then reduces
     * them to the highest version per group, sorted by _comparator.
     */
    protected List grabMatchingRdr(String root_dir, Pattern p) throws FileFinderException {
        List result = new Vector();

        String filename = null;
        File directory = new File(root_dir).getAbsoluteFile();

        // One Matcher is reused through reset for every entry rather than one per name.
        Matcher m = p.matcher("");

        if (directory.canRead() == false) {
            throw new FileFinderException("Directory '" + root_dir + "' does not exist or is not readable.",
                                           -3011);
        }

        String[] filenames = directory.list();

        // might be able to get away without iterating through the entire directory
        for (int i=0; i<filenames.length; i++) {
            filename = filenames[i];

            m.reset(filename);

            if (m.matches()) {
                // Joining can double the separator when root_dir already ends with one.
                result.add(
                    removeRedundantSlashes(root_dir + File.separator + filename));
            }
        }

        result = getBestRdrs(result);
        return result;
    }

    /**
     * Return true if the given file is a thumbnail image.
     */
    @Override
    public boolean isThumbnail(String filepath) {
        // thumbnail files are not of image type.
        return false;
    }

    /**
     * Return true if the given file is a nominal image.
     */
    @Override
    public boolean isNominal(String filepath) {
        // default return value.
        boolean result = false;
        // extractGeometry returns null for an unformatted name. "_".equals(null) is false and
        // Integer.parseInt(null) throws NumberFormatException, so such names are not nominal.
        String geometry = extractGeometry(filepath);

        if ("_".equals(geometry))
            result = true;
        else {
            try { // if it can be parsed into Integer, that means it is RDR Child.
                // The geometry is a single character, so this accepts exactly the digits 0-9.
                Integer.parseInt(geometry);
                result = true;
            } catch (NumberFormatException nfe) {
                // don't need to do anything.
            }
        }
        return result;
    }

    /**
     * Return true if the given type corresponds to a thumbnail product.
     */
    @Override
    public boolean isThumbnailType(String type) {
        return false;
    }

    @Override
    public String[] getInstrumentTypes() {
        return _instrumentInfo.getInstrumentCategories();
    }

    @Override
    public String[] getRdrTypes() {
        return new String[] { "rad", "disp", "xyz", "range", "reach", "normal", "rough" };
    }

    @Override
    public String[] getCameraEyeTypes() {
        return new String[] { EYE_ID_LEFT,
                              EYE_ID_RIGHT,
                              EYE_ID_STEREO,
                              EYE_ID_ANAGLYPH,
                              EYE_ID_COLORSTEREO,
                              EYE_ID_MONO,
                              EYE_ID_COLORGLYPH,
                              EYE_ID_MIXED,
                              EYE_ID_NONE };
    }

    /**
     * For compatibility with Galileo & others, this method will need a parameter
     * specifying whether to return the type as an int or a String.
     */
    @Override
    public String extractImageType(String filepath, short return_type) {
        String filename = extractFilename(filepath);
        if (isProductNameFormatted(filename) == false) {
            throw new IllegalArgumentException("MslMosaicImageFileFinder::extractImageType(): " +
                                               "Filename '" + filename +
                                               "' is not formatted correctly.");
        }
        // Upper-casing makes lowercase types compare equal to uppercase ones in isStereoPair.
        return filename.substring(12,15).toUpperCase();
    }

    /**
     * For compatibility with Galileo & others, this method will need a parameter
     * specifying whether to return the type as an int or a String.
     */
    @Override
    public int extractEyeType(String filepath, short return_type) {
        String filename = extractFilename(filepath);
        if (isProductNameFormatted(filename) == false) {
            throw new IllegalArgumentException("MslMosaicImageFileFinder::extractEyeType(): " +
                                               "Filename '" + filename +
                                               "' is not formatted correctly.");
        }

        return translateEyeStringToType(filename.substring(2, 3));
    }

    /**
     * Removes RDR's that differ only in their version from the following entry
     * of the sorted list.
     */
    protected List getBestRdrsOriginal(List rdrs) {
        // Keeps the last of each run of adjacent names that differ only in version. indexJ always
        // stays indexI + 1: after a removal the old J entry slides into indexI, otherwise both
        // indices advance. This relies on the sort placing such names next to each other. The
        // caller's list is sorted and shortened in place.
        int indexI = 0;
        int indexJ = 1;
        boolean done = false;
        String filenameI = null;
        String filenameJ = null;

        // sort by filename
        Collections.sort(rdrs, _comparator);

        // If only one RDR was found,
        // just return this single file in a list.
        if (rdrs.size() < 2) {
            return rdrs;
        }

        while (!done) {
            filenameJ = extractFilename((String)rdrs.get(indexJ));
            filenameI = extractFilename((String)rdrs.get(indexI));

            // this pattern has to generate from file name 'J'
            Pattern p = createRdrVersionPattern(filenameJ);
            Matcher m = p.matcher(filenameI);

            if (m.matches()) {
                // do not move to next file.
                rdrs.remove(indexI);
            }
            else { // if the two files are not matched
                indexI = indexJ;
                indexJ++;
            }

            if (indexJ >= rdrs.size()) {
                done = true;
            }
        }

        return rdrs;
    }

    /*
     * This method groups the names of the files that are identical except for the version
     * part of the name. It then returns the highest entry of each group.
     */
    protected List getBestRdrs(List rdrs) {
        // The version-pattern string is the group key, so files that differ only at index 35 share
        // one list. For example, two names that differ only by A or B there share a key, and only
        // the one that _comparator places last survives. A path listed twice is added once.
        // Hashtable key order is unspecified, hence the final sort. An empty input gives an empty
        // list.
        Map map = new Hashtable();

        // need to go through the list of files twice.
        // first, do the regex to group the files
        // then sort the grouped list

        // First iterate through loop to group files
        for (int i=0; i < rdrs.size(); i++) {
            String temp = rdrs.get(i).toString();
            String regex = createRdrVersionPattern(extractFilename(temp)).pattern();

            List list = null;

            if (map.containsKey(regex)) {
               list = (List) map.get(regex);
            }
            else {
                list = new ArrayList();
                map.put(regex, list);
            }
            if (list.contains(temp) == false) {
                list.add(temp);
                // sorted only when group contains more than one
            }
        }

        // Iterate through loop again to compare files in
        // each group
        List result = new ArrayList();
        Set s = map.keySet();
        Iterator it = s.iterator();
        while(it.hasNext()){
            List l = (List)map.get(it.next());
            int size = l.size();
            if (size > 1) {
                Collections.sort(l, _comparator);
            }
            // A list is created only when a name is added to it, so no group is empty and size - 1
            // is at least 0.
            result.add((l.get(size - 1)));
        }

        Collections.sort(result, _comparator);

        return result;
    }

    /**
     * Return true if the given product type attribute corresponds to a nominal
     * (full resolution, uncompressed) product.
     */
    @Override
    public boolean isTypeNominal(String image_type) {
        return false;
    }

    /**
     * Return true if the given product type attribute corresponds to a source (SIT) product.
     */
    @Override
    public boolean isTypeSource(String image_type) {
        // Comparison ignores case, so "rad" and "RAD" both count as source types. A null type
        // throws NullPointerException.
        String type = image_type.toUpperCase();
        for (int i=0; i < sourceTypes.length; i++) {
            if (type.equalsIgnoreCase(sourceTypes[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getEdrThumbnail(String filepath, java.util.List extensions) {
        // get the directory it's in and look for a 'T' product, then a 'Y' product,
        // of any version
        File image = new File(filepath);
        if (image.exists() == false) {
            return null;
        }

        filepath = image.getAbsolutePath();
        File dir = image.getParentFile();

        // The character 23 places from the end of the absolute path is swapped for 'T', then for
        // 'Y'. For a 40-character name that is index 17 (40 - 23). The prefix stops before it and
        // the suffix starts after it, so the length is unchanged. Both letters fit that position's
        // class, so a formatted name stays formatted and createRdrVersionPattern does not throw.
        int end = filepath.length() - 22;
        int start = end - 1;
        String suffix = filepath.substring(end);
        String prefix = filepath.substring(0, start);
        Pattern pattern = createRdrVersionPattern(prefix + "T" + suffix);

        // listFiles returns null when the directory cannot be listed. Both null and an empty array
        // fall through to the 'Y' search, and then to null.
        File[] filenames = dir.listFiles(new PatternFileFilter(pattern));
        if (filenames == null || filenames.length == 0) {
            pattern = createRdrVersionPattern(prefix + "Y" + suffix);
            filenames = dir.listFiles(new PatternFileFilter(pattern));
            if (filenames == null || filenames.length == 0) {
                return null;
            }
        }

        List list = new ArrayList();
        for (File f : filenames) {
            list.add(f);
        }

        int size = list.size();
        if (size > 1) {
            // Files sort by path, and within one pattern only the version character differs, so
            // the last element carries the greatest version character.
            Collections.sort(list);
        }

        return ((File) list.get(size - 1)).getAbsolutePath();
    }


    /**
     * Looks only for the exact name with 'T', then 'Y', at the same position. Unlike
     * getEdrThumbnail, it does not search other versions.
     */
    public String getEdrThumbnailOrig(String filepath) {
        File image = new File(filepath);
        if (image.exists() == false) {
            return null;
        }

        String fullpath = image.getAbsolutePath();

        // attempt a naive solution.
        // take the filepath and replace the character before the last 22 with 'T'
        int end = fullpath.length() - 22;
        int start = end - 1;
        String suffix = fullpath.substring(end);
        String prefix = fullpath.substring(0, start);
        String atest = prefix + "T" + suffix;
        File test = new File(atest);
        if (test.canRead()) {
            return test.getAbsolutePath();
        }

        atest = prefix + "Y" + suffix;
        test = new File(atest);
        if (test.canRead()) {
            return test.getAbsolutePath();
        }

        return null;
    }

    /**
     * Argument order matters. The first eye type must be 1 and the second 2, so swapping a pair
     * returns false. All fields are extracted before any comparison, so an unformatted name throws
     * IllegalArgumentException from extractImageType instead of returning false.
     */
    @Override
    public boolean isStereoPair(String filepath1, String filepath2) {
        String imageType1 = extractImageType(filepath1, (short)1);
        String imageType2 = extractImageType(filepath2, (short)1);

        String category1 = extractInstrumentCategory(filepath1);
        String category2 = extractInstrumentCategory(filepath2);

        int eyeType1 = extractEyeType(filepath1, (short)1);
        int eyeType2 = extractEyeType(filepath2, (short)1);
        int projType1 = extractProjectionType(filepath1);
        int projType2 = extractProjectionType(filepath2);

        String group1 = getGroupId(filepath1);
        String group2 = getGroupId(filepath2);

        if (imageType1.equals(imageType2) == false) {
            return false;
        }
        if (category1.equals(category2) == false) {
            return false;
        }
        if (group1.equals(group2) == false) {
            return false;
        }
        if (projType1 != projType2) {
            return false;
        }
        // first must be the left eye
        if (eyeType1 != 1) {
            return false;
        }
        // second must be the right eye
        if (eyeType2 != 2) {
            return false;
        }

        return true;
    }

    /**
     * Returns the group ID of the given filepath.
     */
    @Override
    public String getGroupId(String filepath) {
        return super.getGroupId(filepath);
    }

    /**
     * Returns the single version character of the file name.
     */
    @Override
    public String extractVersion(String filepath, short return_type) {
        String filename = extractFilename(filepath);
        if (isProductNameFormatted(filename) == false) {
            return null;
        }
        // Unlike extractImageType, an unformatted name yields null here rather than an exception.
        return filename.charAt(35) + "";
    }


    /**
     * Extract the geometry part of the filepath.
     */
    public String extractGeometry(String filepath) {
        String retCode = null;
        String filename = extractFilename(filepath);
        if (isProductNameFormatted(filename) == false) {
            return null;
        }
        retCode = filename.charAt(16) + "";
        return retCode;
    }

    public String extractFilter(String filepath) {
        String retCode = null;
        String filename = extractFilename(filepath);
        if (isProductNameFormatted(filename) == false) {
            return null;
        }

        retCode = filename.substring(3, 6) + "";
        return retCode;
    }

    public String extractProjection(String filepath) {
        String retCode = null;
        String filename = extractFilename(filepath);

        if (isProductNameFormatted(filename) == false) {
            return null;
        }

        retCode = filename.substring(18, 21);
        return retCode;
    }

    public String extractExtension(String filepath) {
        String retCode = null;
        String filename = extractFilename(filepath);

        if (isProductNameFormatted(filename) == false) {
            return null;
        }

        // Extension letters contain no dot, so for a dotted name the last dot is normally index 36
        // and three characters are returned.
        int dot_pos = filename.lastIndexOf(".");
        if (dot_pos == -1 || dot_pos >= filename.length()-1) {
            retCode = null;
        }
        else {
            retCode = filename.substring(dot_pos + 1);
        }
        return retCode;
    }

    public String extractSpecialChar(String filepath) {
        String retCode = null;

        String filename = extractFilename(filepath);
        if (isProductNameFormatted(filename) == false) {
            return null;
        }

        int dot_pos = filename.lastIndexOf(".");
        if (dot_pos == -1 || dot_pos >= filename.length()-1) {
            retCode = null;
        }
        else {
            // Index 6 is returned only when the name contains a dot that is not its last
            // character; otherwise the result is null.
            retCode = filename.charAt(6) + "";
        }
        return retCode;
    }

    /**
     * Verifies typical naming conventions of an EDR filename. Returns true if does.
     */
    @Override
    public boolean isProductNameFormatted(String filepath) {
        String filename = extractFilename(filepath);
        // Only names of exactly 40 characters can match, and a null name returns false.
        if (filename ==  null || filename.matches(EDR_REGEX) == false) {
            return false;
        }
        return true;
    }

    @Override
    public String extractSclk(String filepath) {

        if (isProductNameFormatted(filepath) == false) {
            return null;
        }

        return null;
    }

    @Override
    public String extractInstrumentId(String filepath) {
        String id = null;

        String filename = extractFilename(filepath);
        if (isProductNameFormatted(filename) == false) {
            throw new IllegalArgumentException("MslMosaicImageFileFinder::extractInstrument(): " +
                                               "Filename '" + filename +
                                               "' is not formatted correctly.");
        }
        id = filename.substring(0,2);

        id = filename.substring(0,1);

        return id;
    }

    protected void sortImageList(List images) {
        Collections.sort(images, _comparator);
    }

    protected void initGeometryGroupMap() {
        _geoemtryGroupMap = new Hashtable();

        // Each row lists one geometry in three forms: '_' or a digit, then L-V, then A-K. Every
        // character of a row maps to the same shared row array, so a change to an array returned
        // by getGeometryGroup shows for all three keys. Example: "M" and "B" both give {"1", "M",
        // "B"}.
        String [][] geometries = {
            { "_", "L", "A" },
            { "1", "M", "B" },
            { "2", "N", "C" },
            { "3", "O", "D" },
            { "4", "P", "E" },
            { "5", "Q", "F" },
            { "6", "R", "G" },
            { "7", "S", "H" },
            { "8", "T", "I" },
            { "9", "U", "J" },
            { "0", "V", "K" },
        };

        for (int i=0; i < geometries.length; i++) {
            String [] group = geometries[i];

            for (int j=0; j < group.length; j++) {
                String geometry = group[j];
                _geoemtryGroupMap.put(geometry, group);
            }
        }
    }

    protected String[] getGeometryGroup(String geometry) {
        // Hashtable.get throws NullPointerException on a null key, hence this guard. Characters
        // outside the table, including lowercase letters, return null.
        if (geometry == null) { return null; }
        return (String[]) (_geoemtryGroupMap.get(geometry));
    }

    /**
     * Example: "2", "N" or "C" each give "2NC". An unknown or null geometry gives "".
     */
    protected String combineGeometryGroup(String geometry) {
        String result = "";
        String[] group = getGeometryGroup(geometry);

        if (group != null) {
            for (int i=0; i < group.length; i++) {
                result += group[i];
            }
        }
        return result;
    }

    /**
     * Override the AbstractMarsImageFileFinder's extractGeometryType:
     * <UL>
     *   <LI> not formatted = -1 </LI>
     *   <LI> _, 0-9 = 0 </LI>
     *   <LI> A-K = 2 </LI>
     *   <LI> anything else = 1 </LI>
     * </UL>
     */
    @Override
    public int extractGeometryType(String filepath) {
        // The result equals the column of the geometry character in the initGeometryGroupMap
        // table: 0 for '_' or a digit, 1 for L-V, 2 for A-K. Lowercase letters and any other
        // character also give 1.
        int result = -1;
        String geometry = extractGeometry(filepath);

        if (geometry == null)
            result = -1;
        else if (geometry.equals("_"))
            result = 0;
        else {
            char c = geometry.charAt(0);
            if (c >= '0' && c <= '9')
                result = 0;
            else if (c >= 'A' && c <= 'K')
                result = 2;
            else
                result = 1;
        }

        return result;
    }

    @Override
    public int extractSizeType(String filepath) {
        return 0;
    }

    /**
     * Matching ignores case: CYL 1, POL 2, CYP 3, ORT 4, ORR 5, VRT 6, PER 7, SIN 8. Unformatted
     * names and unknown codes give 0.
     */
    @Override
    public int extractProjectionType(String filepath) {
        int result = 0;
        String s = extractProjection(filepath);

        if (s != null) {
            if (s.equalsIgnoreCase(PROJECTION_ID_CYLINDRICAL)) {
                result = 1;
            }
            if (s.equalsIgnoreCase(PROJECTION_ID_CYLINDRICALPERSPECTIVE)) {
                result = 3;
            }
            else if (s.equalsIgnoreCase(PROJECTION_ID_ORTHOGRAPHIC)) {
                result = 4;
            }
            else if (s.equalsIgnoreCase(PROJECTION_ID_ORTHORECTIFIED)) {
                result = 5;
            }
            else if (s.equalsIgnoreCase(PROJECTION_ID_PERSPECTIVE)) {
                result = 7;
            }
            else if (s.equalsIgnoreCase(PROJECTION_ID_POLAR)) {
                result = 2;
            }
            else if (s.equalsIgnoreCase(PROJECTION_ID_VERTICAL)) {
                result = 6;
            }
            else if (s.equalsIgnoreCase(PROJECTION_ID_SINUSOIDAL)) {
                result = 8;
            }
        }

        return result;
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
    public int[] getSizeTypes() {
        return new int[] { 0 };
    }

} // class
