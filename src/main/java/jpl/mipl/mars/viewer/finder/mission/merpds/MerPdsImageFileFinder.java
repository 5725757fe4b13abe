package jpl.mipl.mars.viewer.finder.mission.merpds;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.mission.mer.MerImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.EyeSizeResultWrapper;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * MerPdsImageFileFinder deals with file path creation, file path deconstruction according to the
 * MER PDS EDR/RDR naming convention, and file name verification against that convention.
 * <p>
 *
 */
public abstract class MerPdsImageFileFinder extends MerImageFileFinder {

    private final String className_ = "MerImageFileFinder";

    protected MissionSpecUiContext _uiContext;
    protected MissionResultWrapper _resultWrapper;
    protected ThumbnailSelector _thumbnailSelector;
    // Compiled form of EDR_REGEX, the MER PDS product file naming convention.
    protected Pattern _edrPattern = null;
    protected DecimalFormat _solFormatter = null;
    public static final String EDR_REGEX = "^[0-9][a-z][0-9]{9}\\p{Alpha}{3}[0-9a-z#]{4}[a-z][0-9]{4}[a-z]\\p{Alnum}\\p{Alnum}\\p{Alnum}."+EXTENSION_REGEX+"$";
    protected static String []sourceTypes = {"EFF", "FFL", "ESF", "SFL", "EDN", "DNL", "ETH", "THN",
                                             "ILF", "ISF", "INN", "ITH",
                                             "RSD", "RSL", "RSN", "RST"
    };

    /**
     * Creates a MerPdsImageFileFinder using the tree root structure.
     * <p>
     *
     * @param treeRoot     - image tree root, the fundamental root of the search.
     * <p>
     */
    public MerPdsImageFileFinder (String treeRoot) throws FileFinderException {
        super(treeRoot);
        _comparator = new MerPdsImageComparator(this);
        _edrPattern = Pattern.compile(EDR_REGEX);
        _groupIdentifier = new MerPdsGroupIdentifier(this);
        _instrumentInfo = new MerPdsSpecInstrumentInfo();
        _uiContext = new MerPdsUiContext(this);
        _resultWrapper = new EyeSizeResultWrapper();
        _thumbnailSelector = new RemoteThumbnailSelector();
    }

    /**
     * Allows for subclasses to define/override different prefix patterns.
     * Creates the pattern using the full name.
     * <p>
     * @param fileName - file name or path of the image.
     * @return Pattern - rdr search pattern.
     */
    protected Pattern createRdrPattern (String fileName) {
        return createRdrPattern(fileName, true);
    }

    /**
     * Allows for subclasses to define/override different prefix patterns.
     * Forms a regex search pattern for looking for all rdrs associated with the given name.
     * There may be more than one rdr associated with the given name, due to versioning.
     * When useFull is false, the eye character of the name is matched by any letter.
     * <p>
     * @param fileName - name or path of an EDR or thumb EDR file.
     * @param useFull - whether the eye character of the name must match exactly.
     * @return Pattern - rdr search pattern.
     * @throws IllegalArgumentException for unformatted name.
     */
    protected Pattern createRdrPattern (String fileName, boolean useFull) {
        String name = extractFilename(fileName);

        //Ensure the file name is of the write format
        if (!isProductNameFormatted(name)) {
            throw new IllegalArgumentException(className_ + "::createRdrPattern(): "+
                        "File name is not of the write format.  Cannot continue.");
        }

        String eyePattern = "\\p{Alpha}{3}";
        String typePattern = "[A-Za-z]";
        String mskPattern = "\\p{Alnum}";
        String versionPattern = "\\p{Alnum}";
        String extensionPattern = EXTENSION_REGEX;

        String beginFilename = name.substring (0, 11);
        String middleFilename = "";

        if (useFull) {
            middleFilename = name.substring(14, 25);
        }
        else {
            middleFilename = name.substring(14, 23) + typePattern + name.substring(24,25);
        }

        Pattern pattern = Pattern.compile(beginFilename+ eyePattern + middleFilename+
                                          mskPattern + versionPattern+
                                          "."+extensionPattern );
        return pattern;
    } //createRdrPattern


    @SuppressWarnings("unchecked")
    protected List grabMatchingRdrs (String dirStr,
                                     String edrFileName) throws FileFinderException {
        return grabMatchingRdr(dirStr, createRdrPattern(edrFileName));
    }

    /**
     * Searches the directory for filenames matching the compiled pattern.
     * <p>
     * @param dirStr - directory to search within
     * @param pattern - Pattern to match on
     * <p>
     * @throw - FileFinderException - thrown if the directory does not exist or is not readable.
     */
    @SuppressWarnings("unchecked")
    protected List grabMatchingRdr (String dirStr, Pattern pattern) throws FileFinderException {

        List matchingRdrs = new Vector();

        File directory = new File(dirStr).getAbsoluteFile();
        Matcher matcher = pattern.matcher("");

        if (!directory.canRead()) {
            throw new FileFinderException("Directory '"+dirStr+"' does not exist or is not readable.",
                                          -3011);
        }

        String[] filenames = directory.list();
        for (int i = 0; i < filenames.length; i++) {
            String filename = filenames[i];
            matcher.reset(filename);
            if (matcher.matches()) {
                String filePath = dirStr + File.separator + filename;
                matchingRdrs.add(filePath);
            }
        }

        matchingRdrs = getBestRdrs(matchingRdrs); //implicitly sorted

        return matchingRdrs;

    } //grabMatchingRdr


    /**
     * True if image type indicates a thumnail.
     * @param filename - name of image file
     * @return boolean - true for thumnail.
     */
    public boolean isThumbnail (String filename) {
        return isThumbnailType(extractImageType(filename, (short) 1));
    }


    /**
     * True if image type indicates a nominal product.
     * @param filename - name of image file
     * @return boolean - true for nominal.
     */
    public boolean isNominal(String filename) {
        return isTypeNominal(extractImageType(filename, (short) 1));
    }


    /**
     * True if image type indicates a thumbnail.
     * This is overridden for MER image types.
     * @param type - image type.
     * @return boolean - whether a thumbnail or not.
     */
    public boolean isThumbnailType (String type) {
        type = type.toUpperCase();
        if ((type.equalsIgnoreCase("EDN") || type.equalsIgnoreCase("INN"))) {
            return false;
        }
        if (type.endsWith("T") || type.endsWith("N")) {
            return true;
        }
        if (type.equalsIgnoreCase("ETH") || type.equalsIgnoreCase("ITH")) {
            return true;
        }
        return false;
    }

   /**
     * MER filenames do not indicate rdr types.
     */
    public String[] getRdrTypes() {
        return null;
    }

    /**
     * MER camera eye types.
     * @return String []
     */
    public String[] getCameraEyeTypes () {
        String []cameraEyeTypes = {"L","R","A","M","N"};
        return cameraEyeTypes;
    }


    //******************
    // Field Extractors:
    //******************

    /**
     * Get the image type from the name.
     */
    public String extractImageType(String filename, short checkRoot) {
        filename = extractFilename(filename);
        if (!isProductNameFormatted(filename)) {
            throw new
               IllegalArgumentException(className_ + "::extractImageType(): Filename '"+
                                        filename+"' is not formatted correctly.");

        }

        String type = filename.substring(11,14);
        String postn28to32 = filename.substring(28);

        if (postn28to32.equalsIgnoreCase("MSK"))  {
            type = type.substring(0,1)+"M"+type.substring(2,3);
            type = type.toUpperCase();
        } else {
            type = type.toUpperCase();
        }
        return type;
    }


    /**
     * Get the type of image eye from the name.
     */
    public int extractEyeType(String filename, short checkRoot) {
        filename = extractFilename(filename);
        if (!isProductNameFormatted(filename)) {
            throw new
               IllegalArgumentException(className_ + "::extractEyeType(): Filename '"+
                                        filename+"' is not formatted correctly.");
        }

        String eyeString = filename.substring(23, 24).toUpperCase();

        return translateEyeStringToType(eyeString);
    }

    public int translateEyeStringToType(String eye) {
        if (eye.equals("N")) {
            return 5;
        }
        else {
            return super.translateEyeStringToType(eye);
        }
    }
    

    /**
     * Filters the files of a list of rdrs.
     * Filtering is based on file naming conventions.  In general it will filter out the oldest versions.
     * <p>
     * @param rdrs - List of images to filter on.  Must implement java.lang.Comparable.
     * @return List - filtered, sorted.
     */
    @SuppressWarnings("unchecked")
    protected List getBestRdrs (List rdrs) {
        int capacity = rdrs.size();
        int count = 0;
        int bestIndex = 0;
        boolean done = (capacity == 0 );
        String imageBase = null;
        String currentFilename = null;
        String newFilename = null;
        Collections.sort(rdrs);
        if (capacity < 2) {
            return rdrs;
        }

        while (!done) {
            newFilename = extractFilename((String)rdrs.get(count+1));
            currentFilename = extractFilename((String)rdrs.get(bestIndex));
            // same name with any version character
            imageBase = newFilename.substring(0,26) + "\\p{Alnum}" + newFilename.substring(27);
            if (Pattern.compile(imageBase).matcher(currentFilename).matches()) {
                rdrs.remove(bestIndex); //remove prior
            }
            else {
                bestIndex = count+1;
                count++;
            }
            if (count + 1 >= rdrs.size()) {
                done = true;
            }
        }

        return rdrs;
    }



    //****************************
    // MER Type-related overrides:
    //****************************

    /**
     * True if image type indicates a nominal product.
     * This is overridden for MER image types.
     * @param type - image type.
     * @return boolean - whether a nominal or not.
     */
    public boolean isTypeNominal(String type) {
        type = type.toUpperCase();
        if (type.equalsIgnoreCase("EDN") || type.equalsIgnoreCase("INN")) {
            return true;
        }

        if (type.endsWith("L") || type.endsWith("l") ||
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


    /**
     * Whether the two given filenames reference the same scene from the same time
     * and instrument, the first being the left eye and the second the right eye.
     * <p>
     * @param filename1 - file-path to the left eye.
     * @param filename2 - file-path to check if -same- except for opposite eye from filename1
     * @return boolean - the test and verdict.
     */
    public boolean isStereoPair (String filename1, String filename2) {
        boolean isStereo = false;
        String imageType1 = extractImageType(filename1, (short) 1);
        String imageType2 = extractImageType(filename2, (short) 1);
        String instrumentId1 = extractInstrument(filename1, (short) 1);
        String instrumentId2 = extractInstrument(filename2, (short) 1);
        int eyeType1 = extractEyeType(filename1, (short) 1);
        int eyeType2 = extractEyeType(filename2, (short) 1);
        int projType1 = extractProjectionType(filename1);
        int projType2 = extractProjectionType(filename2);
        int geomType1 = extractGeometryType(filename1);
        int geomType2 = extractGeometryType(filename2);
        String groupId1 = getGroupId(filename1);
        String groupId2 = getGroupId(filename2);
        isStereo = imageType1.equals(imageType2) && instrumentId1.equals(instrumentId2) &&
                   groupId1.equals(groupId2) && projType1 == projType2
                   && geomType1 == geomType2 && eyeType1 == 1 &&
                   eyeType2 == 2;
        return isStereo;
    } //isStereoPair

    /**
     * Gets the GroupId string, in upper case.
     * @param filename - path of image
     * @return String - the groupId
     */
    public String getGroupId(String filename) {
        String groupId = super.getGroupId(filename);
        if (groupId != null) {
            groupId = groupId.toUpperCase();
        }
        return groupId;
    } //getGroupId

    /**
     * Extract version letter.
     */
    public String extractVersion(String filename, short checkRoot) {
        String versionStr = "";
        filename = extractFilename(filename);
        if (!isProductNameFormatted(filename)) {
            return null;
        }
        versionStr += filename.charAt(26);

        return versionStr.toUpperCase();
    } //extractVersion



    //**********************
    // MER-Specific Methods:
    //**********************

    /**
     * Check if the product name is of the correct form for MER.
     *
     */
    public boolean isProductNameFormatted(String filename) {
        filename = extractFilename(filename);
        return (filename != null && filename.matches(EDR_REGEX));
    }

    /**
     * get scene clock.  For MER,this is bytes 2 throug 10 inclusive.
     * @return string the scene clock
     */
    public String extractSclk(String productName) {
        if (!isProductNameFormatted(productName)) {
            return null;
        }
        String sclk = extractFilename(productName).substring(2, 11).toUpperCase();
        return sclk;
    }

    /**
     * get instrument ID.
     * @param productName
     * @return String
     */
    public String extractInstrumentId(String productName) {
        productName = extractFilename(productName);
        if (!isProductNameFormatted(productName)) {
            throw new
               IllegalArgumentException(className_ + "::extractInstrument(): Filename '"+
                                        productName+"' is not formatted correctly.");
        }
        String instrumentId = productName.substring(1, 2).toUpperCase();

        return instrumentId;
    }

    /**
     * get type of geometry.
     * @return int - 1 if the image type ends in L or N, else 0.
     */
    public int extractGeometryType(String filename) {
        int geometryType = 0;
        String type = extractImageType(filename, (short) 1);
        if (type.equalsIgnoreCase("EDN") || type.equalsIgnoreCase("INN")) {
            geometryType = 0;
        }
        else if (type.endsWith("L") || type.endsWith("l") ||
            type.endsWith("N") || type.endsWith("n")) {
            geometryType = 1;
        }

        return geometryType;
    }

    /**
     * get who field.
     */
    public String extractWhoField(String filename) {
        String whoField = null;
        filename = extractFilename(filename);
        whoField = filename.substring(25, 26).toUpperCase();

        return whoField;

    }

    /**
     * get size type -- thumb or true.
     * For MER, derived from the image type.
     * @param filename - path of image
     * <p>
     * @return int - size-type canonical code, well, 1=thumb, 0=true.
     */
    public int extractSizeType(String filename) {
        int size = 0;
        String type = extractImageType(filename, (short) 1);

        if (type.equalsIgnoreCase("EDN") || type.equalsIgnoreCase("INN")) {
            size = 0; //True
        }
        else if (type.endsWith("T") || type.endsWith("N")) {
            size = 1;
        }
        if (type.equalsIgnoreCase("ETH") || type.equalsIgnoreCase("ITH")) {
            size = 1;
        }
        return size;
    }


    public int[] getProjectionTypes() {
        int []projTypes = {};
        return projTypes;
    }


    public int[] getGeometryTypes() {
        int []geomArray= {0,1};
        return geomArray;
    }


    public int[] getEyeTypes() {
        int [] eyeTypes = {1, 2, 3, 5};
        return eyeTypes;
    }

    public MissionSpecUiContext getUIContext() {
        return _uiContext;
    }

    public MissionResultWrapper getResultWrapper() {
        return _resultWrapper;
    }

    @Override
    protected void sortImageList(List images) {
        Collections.sort(images, _comparator);
    }

    @Override
    public String getEdrThumbnail (String filename, List rdrs) {

        if (FileResourceUtils.isLocal(filename)) {
            return super.getEdrThumbnail(filename, rdrs);
        }

        return _thumbnailSelector.getEdrThumbnail(this, filename, rdrs);
    }

}
