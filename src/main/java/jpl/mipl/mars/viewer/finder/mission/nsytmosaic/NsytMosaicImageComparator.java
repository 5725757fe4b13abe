package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
 * This class determines the final sort ordering of the raw image list. It
 * is intended to implement the sorting logic that will ultimately result
 * in the instrument selection logic.
 *
 * As part of the sorting logic, the comparator gives preference (put at
 * the top of the groups list), in this order:
 *   -lower special flag ratings
 *   -non-thumbnails (over thumbnails)
 *   -eye type 1 (over other eye types)
 *   -lower geometry types
 *   -source images (over processed images)
 *   -placement instrument, image type, then version
 */
public class NsytMosaicImageComparator
                                implements Comparator {

    /** The file finder that provides functional support.
       */
    protected NsytMosaicImageFileFinder _fileFinder;

    /** The image info handled used for the lifetime of this finder.
       */
    protected ImageConfiguration _imageInfo;
    protected String _productNamespace;
    
    
    /**
     * Constructor for this NsytMosaicImageComparator class.
     *
     * @param fileFinder The file finder that provides necessary functional
     *        support.
     */
    public NsytMosaicImageComparator(NsytMosaicImageFileFinder fileFinder) {
        // _fileFinder must be set before init, because init reads it.
        this._fileFinder = fileFinder;
        init();
    }

    /**
     * Does common initialization done by all constructors.
     */
    protected void init() {
        // The namespace is read once here; later changes on the finder are not seen by this
        // comparator.
        _productNamespace = this._fileFinder.getProductNamespace();
        _imageInfo = ImageConfigurationSingleton.getConfiguration();
    }

    /**
     * Returns the which of the two objects comes before the other. The
     * opposite of the return value is the order of the arguments 
     * passed into this comparison.
     *
     * Note: If the two objects are equal (in the "sense" of this
     * comparison), then the relative positions of the two objects is
     * undetermined.
     */
    public int compare(Object firstObj, Object secondObj) {
        // Each check below runs only when all earlier ones tie, so their order is the sort
        // priority, and moving a check changes which rule wins. Arguments are compared through
        // toString, so any element whose string is a path works.
        String first = firstObj.toString();
        String second = secondObj.toString();

        String firstImageType = _fileFinder.extractImageType(first, (short) 0);
        String secondImageType = _fileFinder.extractImageType(second, (short) 0);

        int firstGeom = _fileFinder.extractGeometryType(first);
        int secondGeom = _fileFinder.extractGeometryType(second);

        // A non-thumbnail counts as edr here, and non-thumbnails sort first.
        boolean firstIsEdr = (_fileFinder.isThumbnail(first) == false);
        boolean secondIsEdr = (_fileFinder.isThumbnail(second) == false);

        // Eye type 1 sorts before every other eye type.
        boolean firstIsFilter = ((_fileFinder.extractEyeType(first, (short) 0) == 1));
        boolean secondIsFilter = (_fileFinder.extractEyeType(second, (short) 0) == 1);

        String whoField1 = _fileFinder.extractWhoField(first);
        String whoField2 = _fileFinder.extractWhoField(second);
        
        String version1 = _fileFinder.extractVersion(first, (short) 0);
        String version2 = _fileFinder.extractVersion(second, (short) 0);

        String specialFlg1 = _fileFinder.extractSpecialFlag(first);
        String specialFlg2 = _fileFinder.extractSpecialFlag(second);
        
        String iNamePlacement1 = _fileFinder.extractPlacementInstrumentId(first);
        String iNamePlacement2 = _fileFinder.extractPlacementInstrumentId(second);

        // Helps to put something first, most to least priority...
        // Need to make sure if compare is redundant (i.e. ILT, ILM
        // is the same as ILM, ILT), that you prioritize an actual priority
        // (e.g. OV, OVR vs. OVR, OV)
        int compareValue = 0;
        
        // check special flag first
        compareValue = compareBySpecialFlag(specialFlg1, specialFlg2);
        if (compareValue != 0) {
            return compareValue;
        }

        // non-thumbnail before thumbnail, if needed
        if (firstIsEdr != secondIsEdr) {
            if (firstIsEdr == true) {
                return -1;
            } else {
                return 1;
            }
        }

        // filter before nonfilter, if needed
        if (firstIsFilter != secondIsFilter) {
            if (firstIsFilter == true) {
                return -1;
            } else {
                return 1;
            }
        }
        
        // check geom second for geom type
        compareValue = compareByGeo(firstGeom, secondGeom);
        if (compareValue != 0) {
            return compareValue;
        }

        // source before non-source, if needed
        boolean firstAny = _fileFinder.isTypeSource(firstImageType);
        boolean secondAny = _fileFinder.isTypeSource(secondImageType);

        if (firstAny != secondAny) {
            if (firstAny == true) {
                return -1;
            } else {
                return 1;
            }
        }

        // check by inst placement type order first
        compareValue = compareByPlaecmentInstrument(iNamePlacement1, iNamePlacement2);
        if (compareValue != 0) {
            return compareValue;
        }

        // Check by type priority
        // The actual priority will be defined by the
        // type list provided by the 'getImageTypeIndexValue' method.
        compareValue = compareByType(firstImageType, secondImageType);
        if (compareValue != 0) {
            return compareValue;
        }

        // now version order
        compareValue = compareByVersion(version1, version2);
        if (compareValue != 0) {
            return compareValue;
        }
        
        return 0;
    }

    /**
     * Compares the two specified geometry types.
     *
     * Returns 0 if equal, otherwise the difference of the first and the
     * second, so the lower geometry type comes first.
     */
    protected int compareByGeo(int firstGeoType, int secondGeoType) {
    	if(firstGeoType == secondGeoType) {
    		return 0;
        }
    	
        // Lower geometry type comes first; e.g. 1 against 3 gives -2.
        return (firstGeoType - secondGeoType);
    }
    
    
    /**
     * Compares the two specified special flag Strings by their
     * rating, if any. 
     *
     * If either is missing, return 0.  Else compare them
     *
     * Returns a negative value if the first has priority over the second,
     * 0 if equal, and a positive value if the second has priority over the first.
     *
     * Assumes the type strings match NsytMosaic convention.
     */
    protected int compareBySpecialFlag (String firstFlg, String secondFlg) {
        // A flag missing on one side means no ordering here, even if the other side has one.
        if ((firstFlg == null) || (secondFlg == null)) {
            return 0;
        }

        int val1 = getSpecialFlagRating(firstFlg);
        int val2 = getSpecialFlagRating(secondFlg);
        // E.g. "_" against "A" gives -110 - 65 = -175, so "_" comes first. No flag (0) precedes
        // any lettered flag.
        return (val1 - val2);
    }

    /**
     * Returns the priority index of the image type, determined by its
     * position in the preferred type list (looked up through the image
     * configuration). Unlisted source types get 0.
     */
    protected int getImageTypeIndexValue(String firstImageType) {
        // Lower number means higher priority

        int firstIndex = 0;

        // Counting starts at 2, so the 39 listed types rate 2 through 40, and the 0 returned for
        // unlisted sources stays below all of them.
        firstIndex++;
        firstIndex++;

        boolean notFound = true;

        String[] allowedTypes = { "video_image", "depth_map_image",
                "inverse_lookup_table", "radiometric_corrected",
                "iep", "iff",
                "disparity", "mask",
                "xyz", "xyz_masked",
                "xxx", "yyy", "zzz",
                "range", "normal", "normalSingle",
                "slope", "slope_rover", "solar_energy", "slope_magnitude",
                "slope_heading", "slope_northerly_tilt", "reachability", "arm_reachability",
                "arm_preload", "normal_to_plane_angle",
                "goodness_hp3", "goodness_seiswts", "nsyt_roughness_hp3", "nsyt_roughness_seiswts",
                "nsyt_tilt", "workspace_hp3", "workspace_seiswts",
                "error", "range_error", "xyz_error", "xyz_volumetric_error",
                "range_volumetric_error", "range_error_magnitude"};

        // Earlier entries in allowedTypes win; e.g. "video_image" rates 2 and "depth_map_image"
        // rates 3.
        for (int ii=0; (ii<allowedTypes.length) && notFound; ii++) {
            String type = allowedTypes[ii];
            // The match is on the id the image configuration maps the name to, not on the name
            // itself.
            if (isOfImageType(firstImageType, type)) {
                notFound = false;
            } else {
                firstIndex++;
            }
        }

        // unlisted source types get the highest priority
        if ((notFound == true) && (_fileFinder.isTypeSource(firstImageType))) {
            return 0;
        }

        // An unlisted non-source type falls through to 41, after every listed type.
        return firstIndex; // current position is probably the lowest, which is ok
    }

    /**
     * Compares the two specified image type Strings by the instr placement
     * priority, if any.
     *
     * If either is missing, return 0.
     * Returns a negative value if the first has priority over the second,
     * 0 if equal, and a positive value if the second has priority over the first.
     *
     * Assumes the type strings match preserve convention.
     */
    protected int compareByPlaecmentInstrument(String firstTypeStr, String secondTypeStr) {
        if ((firstTypeStr == null) || (secondTypeStr == null)) {
            return 0;
        }

        if (firstTypeStr.equalsIgnoreCase(secondTypeStr) ) {
            return 0;
        }

        // The index lookup is case-sensitive, so e.g. "HP3" rates 0 like a missing id, even though
        // the equality check above ignores case.
        int index1 = getInstrumentImageTypeIndexValue(firstTypeStr);
        int index2 = getInstrumentImageTypeIndexValue(secondTypeStr);       
        return (index1 - index2);      
    }
    

    /**
     * Compares the two specified image type Strings by the priority, if any.
     *
     * If either is missing, return 0.
     * Returns a negative value if the first has priority over the second,
     * 0 if equal, and a positive value if the second has priority over the first.
     *
     * Assumes the type strings match preserve convention.
     */
    protected int compareByType(String firstTypeStr, String secondTypeStr) {
        if ((firstTypeStr == null) || (secondTypeStr == null)) {
            return 0;
        }

        // Equal ignoring case is a tie, so a case-only difference never reaches compareTo below.
        if (firstTypeStr.equalsIgnoreCase(secondTypeStr) ) {
            return 0;
        }

        // Favor ILM over ILT
        if (firstTypeStr.equalsIgnoreCase("ILM") &&
                        secondTypeStr.equalsIgnoreCase("ILT")) {
            // ILM before ILT is settled before any index lookup.
            return -1;
        } else if (firstTypeStr.equalsIgnoreCase("ILT") &&
                        secondTypeStr.equalsIgnoreCase("ILM")) {
            return 1;
        }

        int index1 = getImageTypeIndexValue(firstTypeStr);
        int index2 = getImageTypeIndexValue(secondTypeStr);
        int compareVal = (index1 - index2);
        // Types with the same index, such as two unlisted non-source types (both 41), fall back to
        // case-sensitive string order.
        if (compareVal == 0) { // if equal, do type string compare
            compareVal = firstTypeStr.compareTo(secondTypeStr);
        }
        return compareVal;
    }
    
    /**
     *  Returns the priority index of the placement instrument id:
     *  0 for none or unknown, then hp3, seis, wts.
     */
    public int getInstrumentImageTypeIndexValue(String firstTypeStr) {
    	// Order is none or unrecognized (0), hp3 (1), seis (2), wts (3), matched exactly and
    	// case-sensitively.
    	int firstIndex = 0; //by default unknown instruments come first
    	
        if ((firstTypeStr == null) || (firstTypeStr.isEmpty())) {
        	firstIndex = 0;
        } else if (firstTypeStr.equals("hp3")) {
        	firstIndex = 1;
        } else if(firstTypeStr.equals("seis")) {
        	firstIndex = 2;
        } else if(firstTypeStr.equals("wts")) {
        	firstIndex = 3;
        }

        return firstIndex;
    }
    
    /**
     * Returns true if the image is of the type specified by test, false
     * otherwise. This is done by determining the image type by evaluating
     * what matches this image id string.
     */
    protected boolean isOfImageType(String prodName, String test) {
        String pid = null;
        try {
            // translate
            pid = _imageInfo.getImageTypeId(_productNamespace, prodName);
        } catch (ImageTypeLookupException iee) {
        }

        // A failed lookup leaves pid null, so the type simply does not match.
        if (pid == null) {
            return false;
        }
        // The configured id is compared ignoring case.
        if (pid.equalsIgnoreCase(test)) {
            return true;
        }

        return false;
    }

    // 0 for same version, negative if the first sorts before the second, positive otherwise
    protected int compareByVersion(String tlkmVers1, String tlkmVers2) {

        // A missing version sorts before any present one. Two present versions compare as plain
        // strings, lower first.
        if ((tlkmVers1 == null) && (tlkmVers2 == null)) {
            return 0;
        } else if (tlkmVers1 == null) {  // a missing version comes first
            return -1;
        } else if (tlkmVers2 == null) {
            return 1;
        }

        // both have versions, compare them as strings
        int rval = tlkmVers1.compareTo(tlkmVers2);
        return rval;
    }

	/**
	 * Returns the sort rating of a special flag: 0 if none, -110 for "_",
	 * otherwise the code of its first character.
	 * @param firstFlg the special flag
	 * @return the rating
	 */
    protected int getSpecialFlagRating(String firstFlg) {
        if ((firstFlg == null) || (firstFlg.isEmpty())) {
            return 0;
        }

        // "_" is pinned to -110, below every character code and below the 0 for no flag, so it
        // sorts ahead of everything.
        if (firstFlg.equalsIgnoreCase("_")) {
            return -110;
        }

        // Only the first character counts, by its char value. "A" rates 65 and "a" rates 97, so
        // uppercase sorts before lowercase, and "AB" ties with "AZ".
        return firstFlg.charAt(0);
    }

}
