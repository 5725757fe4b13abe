/*
 * Recognises MER mosaic product file names, reads their fields by fixed character position, and
 * finds related derived products on disk. Every field reader relies on isProductNameFormatted
 * first. On a bad name, most of them throw IllegalArgumentException and a few return null. The
 * directory search runs in three steps: grabMatchingRdrs builds a full-match pattern from an input
 * name with createRdrPattern, grabMatchingRdr lists the directory and collects matching paths, and
 * getBestRdrs keeps only the newest path in each version group. The constructor hands this finder
 * to the comparator, group identifier and UI context, and those helpers then share its state. Name
 * classification is spread over several methods: image type, eye, projection, size, nominal and
 * source.
 */
package jpl.mipl.mars.viewer.finder.mission.mermosaic;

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
import jpl.mipl.mars.viewer.finder.util.EyeProjectionResultWrapper;
import jpl.mipl.mars.viewer.finder.util.PatternFileFilter;

/**
 * MER MOSAIC IMAGE FILE FINDER
 *
 */
public abstract class MerMosaicImageFileFinder extends AbstractMarsImageFileFinder
{
    private final String className_ = "MerMosaicImageFileFinder";


    protected Pattern _edrPattern = null;

    protected Map _geometryGroupMap;

    // Basic groups
    MissionSpecUiContext _uiContext;
    /**
     * Both are created once in the constructor and returned unchanged by getUIContext and
     * getResultWrapper.
     */
    MissionResultWrapper _resultWrapper;

    // Mer-Specific constants

    /** The possible process states of a scene */
    public final static int PROCESSING_STATE_NONE = 0;
    /**
     * extractProcessState here yields only NONE. getBestRdrs still gives ARCHIVE and SPECIAL names
     * their own groups, so they never compete with unflagged versions of the same product.
     */
    public final static int PROCESSING_STATE_SPECIAL = 1;
    public final static int PROCESSING_STATE_ARCHIVE = 2;

    /**
     * One-letter eye codes, read from position 21 of a product name by extractEyeType.
     */
    public final static String EYE_ID_LEFT = "L";
    public final static String EYE_ID_RIGHT = "R";
    public final static String EYE_ID_STEREO = "S";
    public final static String EYE_ID_ANAGLYPH = "A";
    public final static String EYE_ID_MONO = "M";
    public final static String EYE_ID_NONE = "N";
    public final static String EYE_ID_COLORSTEREO = "C";
    public final static String EYE_ID_COLORGLYPH = "G";
    public final static String EYE_ID_MIXED = "X";

    /**
     * Three-letter projection codes, read from positions 11-13 by extractProjection.
     * extractProjectionType maps each of them to a number from 1 to 8.
     */
    public final static String PROJECTION_ID_CYLINDRICAL = "CYL";
    public final static String PROJECTION_ID_CYLINDRICALPERSPECTIVE = "CYP";
    public final static String PROJECTION_ID_ORTHOGRAPHIC = "ORT";
    public final static String PROJECTION_ID_ORTHORECTIFIED = "ORR";
    public final static String PROJECTION_ID_PERSPECTIVE = "PER";
    public final static String PROJECTION_ID_POLAR = "POL";
    public final static String PROJECTION_ID_VERTICAL = "VRT";
    public final static String PROJECTION_ID_SINUSOIDAL = "SIN";

    /**
     * One-letter producer codes. createRdrPattern copies the character at position 25 of the input
     * name literally, so matched products must share it.
     */
    public final static String WHO_ID_ARIZONIASTATEUNIV = "A";
    public final static String WHO_ID_CORNELLUNIV = "C";
    public final static String WHO_ID_USGSFLAGSTAFF = "F";
    public final static String WHO_ID_JOHANNESGUTENBERGUNIV = "J";
    public final static String WHO_ID_MIPLOPGSJPL = "M";
    public final static String WHO_ID_NASAAMES = "N";
    public final static String WHO_ID_MAXPLANKINST = "P";
    public final static String WHO_ID_SOASJPL = "S";
    public final static String WHO_ID_UNIVOFARIZONA = "U";
    public final static String WHO_ID_SSVTEAMJPL = "V";
    public final static String WHO_ID_MIPLTRUEATT = "T";
    public final static String WHO_ID_OTHER = "X";

    // two forms: no special char and plus reserved pound sign(#)
    public final static String alnum_ = "[0-9a-zA-Z_]";
    public final static String alpha_ = "[a-zA-Z_]";
    /**
     * The pound forms fill the free slots of EDR_REGEX. Its field widths add up to 32 characters
     * (3+3+3+2+3+2+3+2+1+4+1+3+1+1), followed by an unescaped dot that matches any one character
     * and a three-letter extension from exten, so a valid name is 36 characters long.
     */
    public final static String alnumPound_ = "[0-9a-zA-Z_#]";
    public final static String alphaPound_ = "[a-zA-Z_#]";

    /** Accepted product file extensions */
    public final static String exten = "((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG)|(msk)|(MSK)|(png)|(PNG)|(tif)|(TIF))";
    // Product file name format
    public final static String EDR_REGEX = "\\p{Digit}\\p{Alpha}{2}" + alnumPound_ + "{3}\\p{Alpha}{3}" + alnumPound_ + "{2}\\p{Alpha}{3}" + alnumPound_ + "{2}\\p{Alpha}\\p{Digit}{4}\\p{Alpha}\\p{Digit}{3}\\p{Alpha}\\p{Alnum}." + exten + "$";

    /**
     * Seventeen image-type codes accepted by isTypeSource, compared ignoring case.
     */
    protected static String[] sourceTypes =
        {
            "EFF", "FFL",
            "ESF", "SFL",
            "EDN", "DNL",
            "ETH", "THN",
            "ILF", "ISF",
            "INN", "ITH",
            "RSD", "RSL", "RSN", "RST", "IFF"
        };


    /**
     * The superclass gets the data root first, then the inherited namespace, comparator, group
     * identifier and instrument info are filled in. The comparator, group identifier and UI
     * context receive this finder while it is still being constructed, so anything they read from
     * it in their own constructors is limited to fields assigned before them.
     */
    public MerMosaicImageFileFinder(String marsDataRoot) throws FileFinderException
    {
        super(marsDataRoot);

        _productNamespace = "MER";
        _comparator = new MerMosaicImageComparator(this);

        _edrPattern = Pattern.compile(EDR_REGEX);
        _groupIdentifier = new MerMosaicGroupIdentifier(this);
        _instrumentInfo = new MerMosaicSpecInstrumentInfo();
        _uiContext = new MerMosaicUiContext(this);
        _resultWrapper = new EyeProjectionResultWrapper();
    }


    /**
     * Gets the regular expression that corresponds to the input filename (url or otherwise).
     * If the filename is not of the correct format, throws an exception.
     *
     * @param filename the product file name or url
     * @return a pattern matching related RDRs of any image type, projection, eye and version
     * @throws IllegalArgumentException
     */
    protected Pattern createRdrPattern(String filename)
    {
        // Delegates with specificSclk set to true.
        return createRdrPattern(filename, true);
    }


    /**
     * Builds a full-match pattern that keeps the input's station prefix, clock fragments and
     * producer letter, and frees the type, projection, eye, sol and version slots.
     */
    protected Pattern createRdrPattern(String filename, boolean specificSclk)
    {
        String base = extractFilename(filename);

        // Validating first means a short or malformed name fails with IllegalArgumentException
        // rather than an index error from the substring calls below.
        if (!isProductNameFormatted(base))
        {
            throw new IllegalArgumentException
                (
                    "MerMosaicImageFileFinder::createRdrPattern(): " +
                    "File name is not of the correct format.  Cannot continue."
                );
        }

        String prefix = extractInstrumentCategory(base);
        _instrumentInfo.isCategoryStereo(prefix);

        // Characters 0-5, 9-10, 14-20 and 25 of the input are copied verbatim into the pattern.
        String sta = base.substring(0, 6);
        String type = "\\p{Alpha}{3}";
        String sclkLSpecific = base.substring(9, 11);
        String projection = "\\p{Alpha}{3}";
        String sclkRSpecific = base.substring(14, 21);
        // The eye slot accepts one of eight letters (X is not among them). The type and projection
        // slots take any three letters, and sol takes any three digits.
        String idx = "[LRMSAGNC]";
        String sol = "\\p{Digit}{3}";
        String who = base.substring(25, 26);
        String rdr = "\\p{Alnum}";
        String ext = "((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG)|(msk)|(MSK)|(png)|(PNG)|(tif)|(TIF))";

        StringBuffer buff = new StringBuffer();

        // The assembled layout is 6+3+2+3+7+1+3+1+1 = 27 characters, then an unescaped dot
        // matching any character, then one of the listed extensions.
        buff.append(sta).append(type).append(sclkLSpecific).append(projection).append(sclkRSpecific);
        buff.append(idx).append(sol).append(who).append(rdr).append(".").append(ext);

        return Pattern.compile(buff.toString());
    }


    /**
     * Gets the regular expression used to extract the different versions
     * of a rdr for a given image
     *
     * @param filename the product file name or url
     * @return a pattern matching every version of the product
     */
    protected Pattern createRdrVersionPattern(String filename)
    {
        // Keeps characters 0-25 and 27-30 of the name literally and puts \w at position 26, the
        // slot extractVersion reads. Names that differ only in that character therefore share one
        // pattern, and getBestRdrs uses its text as a grouping key.
        String base = extractFilename(filename);
        // any single version character
        String version = "\\w";

        // Checked before the substrings so that names shorter than 31 characters throw
        // IllegalArgumentException instead of StringIndexOutOfBoundsException.
        if (!isProductNameFormatted(base))
        {
            throw new IllegalArgumentException("MerMosaicImageFileFinder::createRdrPattern(): " +
                "Filename '" + base + "' is not of the correct format. " +
                "  Cannot continue.");
        }

        String prefix = base.substring(0, 26);
        String suffix = base.substring(27, 31);

        return Pattern.compile(prefix + version + suffix);
    }


    /**
     * Finds the RDRs in a directory that are associated with the input
     * filename (url or otherwise).
     *
     * @param directory The directory to search through
     * @param edr The name of the file whose RDRs are searched
     * @return A List of the most recent matching RDR pathnames
     * @throws FileFinderException
     */
    protected List grabMatchingRdrs(String directory, String edr) throws FileFinderException
    {
        // Pattern building throws IllegalArgumentException for an unformatted edr before the
        // directory is touched.
        return grabMatchingRdr(directory, createRdrPattern(edr));
    }


    /**
     * Given a directory and a regular expression, returns a List of absolute
     * pathnames corresponding to the most recent versions of the files in the
     * specified directory which match the regular expression
     *
     * @param directory The directory to search through
     * @param pattern The regular expression to match
     * @return A List of absolute pathname Strings
     */
    protected List grabMatchingRdr(String directory, Pattern pattern) throws FileFinderException
    {
        List ret = new Vector();
        String[] listing = null;
        File dir = null;
        // One matcher is created up front and reset for each entry, instead of compiling per name.
        Matcher matcher = pattern.matcher("");

        dir = (new File(directory)).getAbsoluteFile();
        // A missing or unreadable directory raises FileFinderException with code -3011 rather than
        // giving an empty list.
        if (dir.canRead())
        { listing = dir.list(); }
        else
        {
            throw new FileFinderException("Directory '" + directory + "' does not exist or is not readable.", -3011);
        }

        for (int i = 0; i < listing.length; i++)
        {
            String name = listing[i];

            matcher.reset(name);
            // matches() requires the whole entry name to fit the pattern, not just a prefix of it.
            if (matcher.matches())
            { ret.add(removeRedundantSlashes(directory + File.separator + name)); }
        }

        // Matching paths are reduced to the newest per version group before returning.
        return getBestRdrs(ret);
    }


    public boolean isThumbnail(String filename)
    {
        return false;
    }

    public boolean isNominal(String filename)
    {
        // An unformatted name throws IllegalArgumentException from extractImageType.
        String type = extractImageType(filename, (short) 1);
        return isTypeNominal(type);
    }

    public boolean isThumbnailType(String type)
    {
        return false;
    }

    public String[] getInstrumentTypes()
    {
        return _instrumentInfo.getInstrumentCategories();
    }

    public String[] getRdrTypes()
    {
        // A new array is built on every call, so callers may change it without affecting later
        // calls.
        String[] retArr =
            {
                "rad",
                "disp",
                "xyz",
                "range",
                "reach",
                "normal",
                "rough"
            };
        return retArr;
    }

    public String[] getCameraEyeTypes()
    {
        // Nine eye codes, in a fresh array per call.
        String[] retArr =
            {
                EYE_ID_LEFT,
                EYE_ID_RIGHT,
                EYE_ID_STEREO,
                EYE_ID_ANAGLYPH,
                EYE_ID_COLORSTEREO,
                EYE_ID_MONO,
                EYE_ID_COLORGLYPH,
                EYE_ID_MIXED,
                EYE_ID_NONE
            };
        return retArr;
    }


    public String extractImageType(String filename, short viewerLevel)
    {
        String base = extractFilename(filename);
        if (!isProductNameFormatted(base))
        {
            throw new IllegalArgumentException
                (
                    "MerMosaicImageFileFinder::extractImageType(): Filename '" + base +
                    "' is not formatted correctly."
                );
        }
        // Characters 6-8 of the name, upper-cased, so callers compare against uppercase codes.
        String cm = base.substring(6, 9);
        return cm.toUpperCase();
    }


    public int extractEyeType(String filename, short viewerLevel)
    {
        String base = extractFilename(filename);

        if (!isProductNameFormatted(base))
        {
            throw new IllegalArgumentException
                (
                    "MerMosaicImageFileFinder::extractEyeType(): Filename '" + base +
                    "' is not formatted correctly."
                );
        }
        // The single character at position 21 is turned into a numeric eye code by
        // translateEyeStringToType.
        return translateEyeStringToType(base.substring(21, 22));
    }


    /**
     * Groups paths by version pattern plus processing state, then keeps the last path of each
     * group after sorting with _comparator. Every entry must be a formatted name, because
     * createRdrVersionPattern throws IllegalArgumentException otherwise and that aborts the whole
     * call.
     */
    protected List getBestRdrs(List all)
    {
        List retList = null;
        Map links = null;

        // Make a Map of key RDR type and list of related Rdrs
        links = new Hashtable();
        for (int i = 0; i < all.size(); i++)
        {
            String filename = all.get(i).toString();
            String base = extractFilename(filename);
            int state = extractProcessState(filename);
            String statePostfix = "";
            // A state suffix on the key keeps archive and special products apart from unflagged
            // ones that share a version pattern.
            if (state == PROCESSING_STATE_ARCHIVE)
            {
                statePostfix = "_archive";
            }
            else if (state == PROCESSING_STATE_SPECIAL)
            {
                statePostfix = "_special";
            }

            // Ensures rdrs are of same format
            // except version numbers
            String regex = createRdrVersionPattern(base).pattern();
            // Example: a formatted name gives its version-pattern text as the key, and the same
            // name in the archive state gets the key plus '_archive', so the two form separate
            // groups.
            String key = regex + statePostfix;
            List others = null;

            if (links.containsKey(key))
            {
                others = (List) links.get(key);
            }
            else
            {
                others = new ArrayList();
                links.put(key, others);
            }

            // Ensures no dupe pathnames
            if (!others.contains(filename))
            {
                // Repeated paths are dropped so that one file cannot appear twice in a group. The
                // check is a linear scan.
                others.add(filename);
            }
        }

        // Fills list with most recent rdr of each type
        retList = new ArrayList();
        // Hashtable key order is unspecified, which is why retList is sorted again at the end.
        for (String key : (Set<String>) links.keySet())
        {
            List similarRdrs = (List) links.get(key);
            int size = similarRdrs.size();
            // Groups of one skip sorting. After sorting, the last element is kept, so the
            // comparator must place the newest version last.
            if (size > 1)
            Collections.sort(similarRdrs, _comparator);

            retList.add(similarRdrs.get(size - 1));
        }
        Collections.sort(retList, _comparator);

        return retList;
    }


    public boolean isTypeNominal(String type)
    {
        // EDN and INN count as nominal even though they end in N. Otherwise any code ending in L
        // or N is not nominal: 'EFF' gives true, 'FFL' false, 'THN' false, 'ETH' true. A null type
        // throws NullPointerException.
        type = type.toUpperCase();

        if (type.equalsIgnoreCase("EDN") || type.equalsIgnoreCase("INN"))
        {
            return true;
        }

        if (type.endsWith("L") || type.endsWith("l") ||
            type.endsWith("N") || type.endsWith("n"))
        {
            return false;
        }
        return true;
    }


    public boolean isTypeSource(String type)
    {
        type = type.toUpperCase();
        // Linear scan of sourceTypes. An empty or unknown code returns false.
        for (int i = 0; i < sourceTypes.length; i++)
        {
            if ((type.equalsIgnoreCase(sourceTypes[i])))
            {
                return true;
            }
        }
        return false;
    }


    public String getEdrThumbnail(String filename, List altTypes)
    {
        File fileThis = new File(filename);

        // A file that does not exist returns null before any path arithmetic.
        if (!fileThis.exists())
        {
            return null;
        }

        filename = fileThis.getAbsolutePath();

        File parentDir = fileThis.getParentFile();
        // Splices ETH in place of the three characters just before the last 22. For a
        // 100-character absolute path, characters 78-99 are kept as the suffix, 75-77 are dropped,
        // and ETH takes their place.
        int currentIndex = filename.length() - 22;
        String sufFileName = filename.substring(currentIndex);
        currentIndex = currentIndex - 3; // skip the 3-char image type
        filename = filename.substring(0, currentIndex);
        filename = filename + "ETH" + sufFileName;
        // Throws IllegalArgumentException if the spliced name no longer fits EDR_REGEX.
        Pattern pttFileName = createRdrVersionPattern(filename);
        File[] matchingFiles = parentDir.listFiles(new PatternFileFilter(pttFileName));

        // listFiles returns null on an I/O error or a non-directory. That case and an empty result
        // both give null.
        if (matchingFiles == null || matchingFiles.length == 0)
        {
            return null;
        }

        List pathnames = new ArrayList();
        for (File f : matchingFiles)
        {
            pathnames.add(f);
        }

        int fileCount = pathnames.size();
        if (fileCount > 1)
        {
            // File ordering compares pathnames lexicographically, so within one directory the
            // greatest name is taken as the newest. Case handling follows the platform.
            Collections.sort(pathnames);
        }
        // Must sort List of PATHNAMES, not list of PATTERNS

        // Returns most recent version
        return ((File) pathnames.get(fileCount - 1)).getAbsolutePath();
    }


    /**
     * The test is ordered: (a, b) can be a pair while (b, a) is not, because a must have eye code
     * 1 and b eye code 2 as returned by translateEyeStringToType. Any unformatted argument throws
     * IllegalArgumentException from the extractors.
     */
    public boolean isStereoPair(String a, String b)
    {
        String typeA = extractImageType(a, (short) 1);
        String typeB = extractImageType(b, (short) 1);
        String bipodA = extractInstrumentCategory(a);
        String bipodB = extractInstrumentCategory(b);
        int eyeA = extractEyeType(a, (short) 1);
        int eyeB = extractEyeType(b, (short) 1);

        // Projection codes are compared as ints, so two unrecognised projections (both 0) count as
        // equal.
        int projA = extractProjectionType(a);
        int projB = extractProjectionType(b);

        String groupA = getGroupId(a);
        String groupB = getGroupId(b);

        // same type, instrument, group and projection; a is left eye, b is right eye
        return (typeA.equals(typeB) && bipodA.equals(bipodB) &&
            groupA.equals(groupB) &&
            projA == projB &&
            eyeA == 1 && eyeB == 2);
    }


    /* extract the information about processingSTate from the filename.
     *
     * @param	path	path or file name
     * @return	processing state(like archive, special...etc.)
     */
    public int extractProcessState(String path)
    {
        // No part of the path is read, so every input gets NONE unless a subclass overrides this.
        int state = PROCESSING_STATE_NONE;

        return state;
    }

    public String getGroupId(String filename)
    {
        return super.getGroupId(filename);
    }


    public String extractVersion(String filename, short viewerLevel)
    {
        String version = null;
        String edr = extractFilename(filename);

        if (!isProductNameFormatted(edr))
        {
            // Returns null rather than throwing, unlike extractImageType.
            return null;
        }

        // Position 26 is the character that createRdrVersionPattern turns into a wildcard.
        version = edr.charAt(26) + "";

        return version;
    }

    public String extractProjection(String filename)
    {
        String projection = null;
        String edr = extractFilename(filename);

        if (!isProductNameFormatted(edr))
        {
            return null;
        }

        // Positions 11-13. extractProjectionType maps these letters to numeric codes.
        projection = edr.substring(11, 14);

        return projection;
    }

    public String extractExtension(String filename)
    {
        String fname = extractFilename(filename);
        if (!isProductNameFormatted(fname))
        {
            return null;
        }

        String sub = null;
        int index = fname.lastIndexOf(".");
        // No dot, or a dot as the last character, yields null. Otherwise the text after the last
        // dot is returned with its case kept, e.g. 'img' for a name ending '.img'.
        if (index != -1)
        {
            if (index < fname.length() - 1)
            {
                sub = fname.substring(index + 1);
            }
        }
        return sub;
    }

    public boolean isProductNameFormatted(String filename)
    {
        String name = extractFilename(filename);
        // A null from extractFilename counts as unformatted. matches() needs the whole base name
        // to fit.
        return name != null && name.matches(EDR_REGEX);

    }


    public String extractSclk(String filename)
    {
        if (!isProductNameFormatted(filename))
        {
            return null;
        }

        return null;
    }


    public String extractInstrumentId(String filename)
    {
        String base = extractFilename(filename);
        if (!isProductNameFormatted(base))
        {
            throw new IllegalArgumentException
                (
                    "MerMosaicImageFileFinder::extractInstrument(): Filename '" + base + "' is not formatted correctly."
                );
        }
        // The second character of the name.
        return base.substring(1, 2);
    }

    protected void sortImageList(List images)
    {
        // Sorts in place with the comparator set in the constructor.
        Collections.sort(images, _comparator);
    }

    //Geometric type

    public int extractGeometryType(String filename)
    {
        int s = -1;

        return s;
    }

    public int extractSizeType(String file)
    {
        int size = 0;
        // extractImageType already upper-cases the code, so the endsWith tests see uppercase
        // letters.
        String type = extractImageType(file, (short) 1);

        if (type.equalsIgnoreCase("EDN") || type.equalsIgnoreCase("INN"))
        {
            size = 0;
        }
        else if (type.endsWith("T") || type.endsWith("N"))
        {
            size = 1;
        }
        // There should be only one size for merscape thumbnail, i.e standard size
        if (type.equalsIgnoreCase("ETH") || type.equalsIgnoreCase("ITH"))
        {
            size = 1; // standard thumbnail size
        }
        return size;
    }

    public String extractWhoField(String filename) // Who id
    {
        String who = null;
        String edr = extractFilename(filename);
        // The name is not validated here, so a base name shorter than 26 characters makes
        // substring throw StringIndexOutOfBoundsException.
        who = edr.substring(25, 26);
        return who;
    }

    public int extractProjectionType(String filename)
    {
        int projType = 0;
        String projection = extractProjection(filename);

        // An unformatted name gives a null projection and therefore 0, the same as an unrecognised
        // code. The numbers follow the branches rather than declaration order: 'POL' gives 2 and
        // 'PER' gives 7.
        if (projection != null)
        {
            if (projection.equalsIgnoreCase(PROJECTION_ID_CYLINDRICAL))
            {
                projType = 1;
            }
            else if (projection.equalsIgnoreCase(PROJECTION_ID_CYLINDRICALPERSPECTIVE))
            {
                projType = 3;
            }
            else if (projection.equalsIgnoreCase(PROJECTION_ID_ORTHOGRAPHIC))
            {
                projType = 4;
            }
            else if (projection.equalsIgnoreCase(PROJECTION_ID_ORTHORECTIFIED))
            {
                projType = 5;
            }
            else if (projection.equalsIgnoreCase(PROJECTION_ID_PERSPECTIVE))
            {
                projType = 7;
            }
            else if (projection.equalsIgnoreCase(PROJECTION_ID_POLAR))
            {
                projType = 2;
            }
            else if (projection.equalsIgnoreCase(PROJECTION_ID_VERTICAL))
            {
                projType = 6;
            }
            else if (projection.equalsIgnoreCase(PROJECTION_ID_SINUSOIDAL))
            {
                projType = 8;
            }
        }

        return projType;
    }


    public MissionSpecUiContext getUIContext()
    {
        return _uiContext;
    }


    public MissionResultWrapper getResultWrapper()
    {
        // Returns the EyeProjectionResultWrapper built in the constructor.
        return _resultWrapper;
    }


    public MissionSpecInstrumentInfo getInstrumentInfo()
    { return _instrumentInfo; }


    public int[] getSizeTypes()
    {
        return new int[]{
            0
        };
    }


    public int[] getGeometryTypes()
    {
        return new int[]{
            0,
            1
        };
    }

}
