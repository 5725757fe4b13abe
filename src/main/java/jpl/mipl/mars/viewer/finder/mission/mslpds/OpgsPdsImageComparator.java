package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
 * This is designed to compare images from a mission's Explorer instances
 * and establish an appropriate ordering based on some set of criteria.
 * The list of Explorer images to be used to display the mission's CLE
 * file sets should have a particular order in order to sensibly display
 * data to the end user.
 * <p/>
 * As a concrete example, the primary CLE MSL product should be listed first,
 * because it is the "most interesting" of product in terms of the end users.
 * The ordering of remaining products associated with a CLE image depend on the
 * mission specifics.
 */
public class OpgsPdsImageComparator implements Comparator {
    // Slight loosening of accessibility to avoid re-construction all the
    // time and multiple sources to have access to the file finder instance.
    OpgsPdsImageFileFinder _fileFinder;
    /**
     * Loaded once in init() and used for every image-type lookup in isOfImageType.
     */
    ImageConfiguration _imageInfo;
    String _productNamespace;

    /**
     * Sole constructor for this class, which establishes desired
     * ordering of preferred filenames in Explorer instances.
     *
     * @param fileFinder OpgsPdsImageFileFinder instance
     */
    public OpgsPdsImageComparator(OpgsPdsImageFileFinder fileFinder) {
        _fileFinder = fileFinder;
        init();
    }

    /**
     * Runs from the constructor, so the finder's product namespace is captured once and later
     * changes to it are not seen.
     */
    protected void init() {
        _productNamespace = _fileFinder.getProductNamespace();
        _imageInfo = ImageConfigurationSingleton.getConfiguration();
    }

    /**
     * <p/>
     * <p>
     * NOTE:
     * <p>
     * Sorting of Images is done by these four factors (in order of preference):
     * <ol>
     * <li>thumbnails at the end </li>
     * <li>left eye at the beginning</li>
     * <li>IMAGE_TYPE into an arbitrary but reasonable index, using factors like isSource</li>
     * <li>secondary factors on those that appear to be in the same range:
     * <ul>
     * <li>geometry</li>
     * <li>version (dis-abled, dominant match)</li>
     * <li>config</li>
     * <li>special flag (if present/equal</li>
     * <li>alphenum on rest of string (dis-abled, dominant match)</li>
     * </ul>
     * </ol>
     *
     * @param first  some file path object
     * @param second some file path object (2nd item to be compared)
     * @return an integer indication of relative ordering: -, 0, or +.
     */
    public int compare(Object first, Object second) {

        int a1Index = 0;
        int a2Index = 0;
        int a3Index = 0;
        int a4Index = 0;
        int a5Index = 0;
        int a6Index = 0;


        String s1 = first.toString();
        String s2 = second.toString();

        // test simplest items first
        // first if image is thumbnail, it goes after most other first.

        String assetType1 = _fileFinder.extractImageType(s1, (short) 0);
        String assetType2 = _fileFinder.extractImageType(s2, (short) 0);

        // Non-thumbnails get 1, so a name that is not a thumbnail sorts before a thumbnail.
        a1Index = !_fileFinder.isThumbnail(s1) ? 1 : 0;
        a2Index = !_fileFinder.isThumbnail(s2) ? 1 : 0;

        // then if is right eye, it goes after
        a3Index = _fileFinder.extractEyeType(s1, (short) 0) == 1 ? 1 : 0;
        a4Index = _fileFinder.extractEyeType(s2, (short) 0) == 1 ? 1 : 0;

        String geomString1 = _fileFinder.extractGeometry(s1);
        String geomString2 = _fileFinder.extractGeometry(s2);
        a5Index = _fileFinder.extractGeometryType(s1);
        a6Index = _fileFinder.extractGeometryType(s2);

        // then if source always goes first
        boolean isSource1 = _fileFinder.isTypeSource(assetType1);
        boolean isSource2 = _fileFinder.isTypeSource(assetType2);

        _fileFinder.extractVersion(s1, (short) 0);
        _fileFinder.extractVersion(s2, (short) 0);
        String config1 = _fileFinder.extractConfig(s1);
        String config2 = _fileFinder.extractConfig(s2);

        // 1. Test for thumbnail/not-thumbnail (or the reverse), order accordingly
        if (a1Index != a2Index) {
            // The side with index 1 (not a thumbnail) returns negative and goes first.
            if (a1Index != 0) {
                return -1;
            } else {
                return 1;
            }
        }

        // 2. Then test for left/right, order accordingly
        if (a3Index != a4Index) {
            // An eye type of exactly 1 sorts before any other eye type value.
            if (a3Index != 0) {
                return -1;
            } else {
                return 1;

            }
        }
        // 2a. then test if geometry type is different, and use that to order asets
        //     (geometry types ordered -1, 0, 1, 2, then any other)
        if (a5Index != a6Index) {
            // Rank is -1, then 0, then 1, then 2. For example, 0 against 2 returns -1. A first
            // value outside -1..2 always returns 1.
            if (a5Index == -1) {
                return -1;
            } else if (a5Index == 0) {
                if (a6Index == -1) {
                    return 1;
                } else {

                    return -1;
                }

            } else if (a5Index == 1) {
                if (a6Index == -1 || a6Index == 0) {
                    return 1;
                } else {

                    return -1;
                }


            } else if (a5Index == 2) {
                if (a6Index == -1 || a6Index == 0 || a6Index == 1) {
                    return 1;
                } else {

                    return -1;
                }


            } else {
                return 1;
            }
        }

        // 3. which is greater? if one is source, it goes first
        if (isSource1 != isSource2) {

            if (isSource1) {
                return -1;
            } else {
                return 1;
            }
        }


        // 4. Order by the image type index value of each type.
        //    If still equal, then sort by string order
        int rc = compareByType(assetType1, assetType2);
        if (rc != 0) {
            return rc;
        }


        // 5. if assets types are same,
        //  - maybe special flag, A-H, or 1-9
        //  if present/equal
        rc = compareBySpecialFlag(s1, s2);
        if (rc != 0) {

            return rc;
        }
        //  if present/equal
        rc = compareByConfig(config1, config2);
        if (rc != 0)
            return rc;


        // 6. If still after vs. next, and asset, and config are same
        //  Assume file extension is different, so do lexical sort on first set of files
        //   eg.  aa.gif < aa.img
        //    than sort by extension, since they are both chances at same thing.

        rc = compareByExtension(s1, s2);
        if (rc != 0)
            return rc;

        // 7. try geometry type maybe, with same asset type
        // if its ok, return with it (is there a NP?)
        //  however, if no diff in geom type, then test geom variable itself
        rc = compareByGeometryString(geomString1, geomString2, true);
        if (rc != 0)
            return rc;

        // 8. if all is equal, then it is implied from string equality that return value (0) is sane
        return 0;

    }


    /**
     * For the same extension filenames, order the asset types via this function. This will
     * compute a order via specific values (values here are likely PDS IL4 spec data value for the
     * asset type).
     *
     * @param assetType1
     * @param assetType2
     * @return int less than zero if first parameter is an earlier order, then the second
     */
    protected int compareByType(String assetType1, String assetType2) {
        // A null on either side counts as a tie, so the later rules decide.
        if (assetType1 == null || assetType2 == null)
            return 0;

        if (assetType1.equalsIgnoreCase(assetType2))
            return 0;

        // Assuming all types are in the index list for cheaper computation of
        // exceptional types that have a path to usual defaults.
        int a1 = getImageTypeIndexValue(assetType1);
        int a2 = getImageTypeIndexValue(assetType2);
        int rc = a1 - a2;  // return larger later number if between tied values

        // Just in case we missed any known types, do an alphabetical ordering
        if (rc == 0) {
            // Ties between types with equal index values, such as two unlisted types, fall back to
            // case-sensitive string order.
            rc = assetType1.compareTo(assetType2);
        }
        return rc;
    }

    // TODO: Create from a configuration file
    protected int getImageTypeIndexValue(String assetType1) {
        // Starts at 2. A type matched at list position ii gets 2 + ii, so "video_image" gets 2 and
        // "depth_map_image" gets 3.
        int a1 = 0;

        a1++; // bump one, since thumbnail first
        a1++; // bump one, since image types always follow

        // other weighting, walk list and if any return distinct numbers based on how close
        // to source we think it is



        boolean result = false;

        // List order is the sort order. Inserting an entry shifts the index of every later entry
        // by one.
        String[] types = {
                "video_image",
                "depth_map_image",
                "inverse_lookup_table",
                "radiometric_corrected",
                "iep",
                "iff",
                "disparity",
                "mask",
                "xyz",
                "xyz_masked",
                "xxx",
                "yyy",
                "zzz",
                "range",
                "normal",
                "normalSingle",
                "slope",
                "slope_rover",
                "solar_energy",
                "slope_magnitude",
                "slope_heading",
                "slope_northerly_tilt",
                "reachability",
                "arm_reachability",
                "arm_preload",
                "normal_to_plane_angle",
                "roughness",
                "arm_drill_roughness",
                "arm_drt_roughness"

        };
        int ii = 0;

        // each type not matched pushes the index value one further down the order

        while ((ii < types.length) && result != true) {
            if (isOfImageType(assetType1, types[ii]))
                result = true;
            else {
                ii++;
                a1++;
            }
        }

        // if not in list, and it's a source file, it is actually low in the list.
        if (result == false && _fileFinder.isTypeSource(assetType1))
            return 0;
        else if (result == false)
            return a1;

        return a1;
    }

    /**
     * Given a filename the type set type query would check in appropriate config like fashion.
     *
     * @param assetTypeValue
     * @param assetType
     * @return true if the configured image type id of the value matches the asset type
     */
    protected boolean isOfImageType(String assetTypeValue, String assetType) {
        String temp = null;
        try {
            // The configured type id of the value is compared case-insensitively with the list
            // entry. A lookup failure or null id counts as no match.
            temp = _imageInfo.getImageTypeId(_productNamespace, assetTypeValue);
        } catch (ImageTypeLookupException ex) {
            temp = null;
        }
        if (temp == null) {
            return false;
        } else {
            if (temp.equalsIgnoreCase(assetType))
                return true;
            else
                return false;

        }
    }

    protected String getExtension(String tmp) {
        // The returned extension keeps its dot, so "aa.gif" gives ".gif". A name with no dot gives
        // "", which sorts before any extension.
        int mark = tmp.lastIndexOf(".");
        if (mark == -1)
            return "";


        return tmp.substring(mark);
    }

    /**
     * @param s1
     * @param s2
     * @return negative if the extension of s1 sorts before that of s2
     */
    protected int compareByExtension(String s1, String s2) {
        String ext1 = getExtension(s1);
        String ext2 = getExtension(s2);

        return ext1.compareTo(ext2);

    }

    /**
     * @param config1
     * @param config2
     * @return negative if config1 < config2
     */
    protected int compareByConfig(String config1, String config2) {
        //  if present/equal
        if (config1 != null && config2 != null) {

            return config1.compareTo(config2);
        }

        return 0;
    }

    /**
     * Based on lexical compare. Underscore is below 0-9 and A-Z
     *
     * @param v1 left value
     * @param v2 right value
     * @return negative if v1 < v2
     */
    protected int compareByVersion(String v1, String v2) {
        // Null sorts before any value and "_" sorts after any other value. Everything else is
        // plain String order.
        if (v1 == null && v2 == null) {
            return 0;
        }
        if (v1 == null) {
            return -1;
        }
        if (v2 == null) {
            return 1;
        }

        if (v1.equals("_") && v2.equals("_")) {
            return 0;
        }
        if (v1.equals("_")) {
            return 1;
        }
        if (v2.equals("_")) {
            return -1;
        }
        return v1.compareTo(v2);
    }

    /**
     * Based on lexical compare. Underscore is below 0-9 and A-Z, and then should follow 0-9 then A-Z;
     * however "0" (all zeros, used in FHAZ usage elsewhere) is ANSYI ordere follows A-Z
     *
     * @param v1      left value
     * @param v2      right value
     * @param rightGT if true the right value is "greater" than the left value if not, the inverse is true
     * @return negative if v1 < v2
     */
    protected int compareByGeometryString(String v1, String v2, boolean rightGT) {
        if (v1 == null && v2 == null) {
            return 0;
        }
        // Null sorts before any non-null value regardless of rightGT.
        if (v1 == null) {
            return -1;
        }
        if (v2 == null) {
            return 1;
        }

        // With rightGT true (as compare() passes it), weight is -1 and the plain string order is
        // reversed, so "3" sorts before "1".
        int weight = rightGT ? -1 : 1;
        if (v1.equals("_") && v2.equals("_")) {
            return 0;
        }
        if (v1.equals("_")) {
            return  -11 * weight;
        }
        if (v2.equals("_")) {
            return  1 * weight;
        }
        // treat only if both are numerics, else fall through and try the radix order test
        boolean n1 = false;
        boolean n2 = false;
        // n2 is only set once v1 has parsed, so both flags are true only when both values are
        // integers.
        try {
            Integer.parseInt(v1);
            n1 = true;
            Integer.parseInt(v2);
            n2 = true;
        } catch (NumberFormatException ex) {

        }

        // With weight -1, "0" against another number returns -1, so "0" sorts ahead of the other
        // numeric geometries.
        if (n1 && n2) {
            // But in case this is Fhaz, then treat the zeros differently
            if (v1.equals("0") && v2.equals("0")) {
                return 0;
            }
            if (v1.equals("0")) {
                return 1 * weight;
            }
            if (v2.equals("0")) {
                return -1 * weight;
            }
        }

        return v1.compareTo(v2) * weight;

    }

    /**
     * If both have a special flag, then sort on it (it will do A-H, or 1-9)
     * Although, this is not always ideal, this can be used to override defaults order set by
     * other domain rules.
     *
     * @param s1 left value to compare
     * @param s2 right value to compare
     * @return a negative if arg 0 is first
     */
    protected int compareBySpecialFlag(String s1, String s2) {
        if (_fileFinder instanceof OpgsPdsImageFileFinder) {
            OpgsPdsImageFileFinder fm_finder = (OpgsPdsImageFileFinder) _fileFinder;

            String flag1 = fm_finder.extractSpecialFlag(s1);
            String flag2 = fm_finder.extractSpecialFlag(s2);
            // Equal flags tie. Otherwise "_" goes first, then plain String order, for example "A"
            // before "H".
            int rc = flag1.compareTo(flag2);
            if (rc != 0) {
                if (flag1.equals("_"))
                    return -1;
                if (flag2.equals("_"))
                    return 1;
                return rc;
            }


        }
        return 0;
    }

}
