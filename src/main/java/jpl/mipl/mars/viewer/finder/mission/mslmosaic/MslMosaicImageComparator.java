package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
 * <code>MslMosaicImageComparator</code> will compare two files to see which one is more "important" according to
 * the MSL file naming rules for the mosaic series.<p/>
 *
 * e.g(s):<ul>
 * <li>FIAb -- Site based (Map Image)(full version)
 * <li>FIAb_F -- Site based partial version, the ones from the Left Eye
 * <li>FIRb -- Site based( Radiometrically corrected images) (full version)
 * <li>FIRb_R -- Site based, Radiometrically corrected images(partial version).
 * <li>FXAZ -- Encoded the site naming scheme(Map Image full version)
 * <li>FXRZ -- Encoded site naming scheme. Radiometrically corrected(full version)
 * <li>Disparity Map -- In the Left Eye Directory
 * <li>Inverse lookup table -- In the View directory, "other images"
 * <p/>
 * <p/><em>File Path</em>:<p/>
 * Eye (L,R) \  -->Document-files \  Eye-View Index \  -->MRDS-View \  mission \ instrument \  data set ->products\<p/>
 * <p/>
 * <p/>mos00276\Pancam\477\MRDS-FCAM\MSP_FZRN_0XXX_PAY_LR_FCM_09.PDS
 *   <p/>
 * Rules:
 * <ul>
 * <li>non-thumbnails are better than thumbnails
 * <li>left eye images are better than right
 * <li>subsequent lines show lower precedence
 * <li>Y,Z groupings take precedence
 * <li>Disparity maps are better than inverse lookup tables and their thumbs always are lower than their full size brothers.
 * <li>Projections: latlon, fisheye, stereographic, cylindrical
 * <p/>
 * latlon > fisheye > stereographic > none
 * (i.e. a  lat lon, stereographic projection would be processed BEFORE a cylindrical one)file
 * </ul>
 * <p/>
 * So here's some samples:  Notice "thumbnails" always are last in a group.
 * <p/>
 * Sort1, first eye:  <code><pre>
 FXxA_F.jpg
 FXxA_F_tn.jpg
 FXxR_D.jpg
 FXxR_D_tn.jpg
 FIAb_F.jpg
 FIAb_F_tn.jpg
 FIRb_R.jpg
 FIRb_R_tn.jpg
 * </pre></code>
 * <p/>
 * Sort2.1 first eye) <code><pre>
 *  FXxA_F.jpg        FXxA - map,
 FXxA_F_tn.jpg       FXxA_tn - map thumbnail
 FIAb_F.jpg          FIAb - site based map
 FIAb_F_tn.jpg       FIAb_tn - site based map thumbnail
 FXxR_D.jpg          FXxR - normal to plane, roughness, etc
 FXxR_D_tn.jpg       FXxR_tn - normal to plane, roughness, etc(thumbnail)
 FIRb_R.jpg          FIRb - rad corrected  (generic)
 FIRb_R_tn.jpg       FIRb_tn - rad corrected  (generic)(thumbnail)
 FXTA.....jpg??      FXTA - tracking image
 FXTA_L.....jpg??    FXTA_L - tracking image left
 FXTA_R.....jpg??    FXTA_R - tracking image right
 * </pre></code>
 */
public class MslMosaicImageComparator implements Comparator {
    MslMosaicImageFileFinder _fileFinder;
    ImageConfiguration _imageInfo;
    String _productNamespace;

    public MslMosaicImageComparator(MslMosaicImageFileFinder finder) {
        _fileFinder = finder;
        init();
    }

    protected void init() {
        // The namespace is read once here and used for every later type lookup. Changes made on
        // the finder afterwards are not seen.
        _productNamespace = _fileFinder.getProductNamespace();
        _imageInfo =  ImageConfigurationSingleton.getConfiguration();
    }

    /**
     * Will compares two File objects to determine which is more "important" in the file naming scheme.
     *
     * @param a
     * @param b
     * @return <0 or >0 or =0
     */
    @Override
    public int compare(Object a, Object b) {
        // Arguments are used only through toString(), so File objects and path strings compare the
        // same way.
        String aString = a.toString();
        String bString = b.toString();
        String aImagetype = _fileFinder.extractImageType(aString, (short) 0);
        String bImagetype = _fileFinder.extractImageType(bString, (short) 0);
        boolean aIsNotThumbnail = !_fileFinder.isThumbnail(aString);
        boolean bIsNotThumbnail = !_fileFinder.isThumbnail(bString);
        // Only eye type 1 counts as left. Every other value ranks as the same, lower eye.
        boolean aIsDesignatedLeftEye = _fileFinder.extractEyeType(aString, (short) 0) == 1;
        boolean bIsDesignatedLeftEye = _fileFinder.extractEyeType(bString, (short) 0) == 1;
        int aGeoType = _fileFinder.extractGeometryType(aString);
        int bGeoType = _fileFinder.extractGeometryType(bString);
        int aProjType = _fileFinder.extractProjectionType(aString);
        int bProjType = _fileFinder.extractProjectionType(bString);
        boolean aIsType = _fileFinder.isTypeSource(aImagetype);
        boolean bIsType = _fileFinder.isTypeSource(bImagetype);
        String aFilter = _fileFinder.extractFilter(aString);
        String bFilter = _fileFinder.extractFilter(bString);
        String aVersion = _fileFinder.extractVersion(aString, (short) 0);
        String bVersion = _fileFinder.extractVersion(bString, (short) 0);

        // Each step below runs only while all earlier ones tie, and out stays 0 when every step
        // ties. Thumbnail status outranks eye, eye outranks geometry, and so on down to version,
        // so reordering the steps changes the whole sort.
        int out = 0;

        if (aIsNotThumbnail != bIsNotThumbnail) {
            if (aIsNotThumbnail) {
                out = -1;
            } else {
                out = 1;
            }

        } else if (aIsDesignatedLeftEye != bIsDesignatedLeftEye) {
            if (aIsDesignatedLeftEye) {
                out = -1;
            } else {
                out = 1;
            }


        } else if ((out = compareByGeometry(aGeoType, bGeoType)) != 0) {   // non-zero out means something

        } else if ((out = compareBySource(aIsType, bIsType)) != 0) {   // non-zero out means something

        } else if ((out = compareByProjection(aProjType, bProjType)) != 0) {   // non-zero out means something

        } else if ((out = compareByType(aImagetype, bImagetype)) != 0) {   // non-zero out means something

        } else if ((out = compareByExtension(aString, bString)) != 0) {   // non-zero out means something

        } else if ((out = compareByFilter(aFilter, bFilter)) != 0) {   // non-zero out means something

        } else if ((out = compareByVersion(aVersion, bVersion)) != 0) {   // non-zero out means something

        }
        return out;
    }

    /**
     * Will compare 2 geometric types with respect to precedence. Type -1 comes first, then 0, then 1;
     * any other type is always processed last.
     *
     * @param aGeoType
     * @param bGeoType
     * @return
     */
    protected int compareByGeometry(int aGeoType, int bGeoType) {
        int out = 0;
        if (aGeoType != bGeoType) {
            // Precedence is -1, then 0, then 1. When a is any other value, it sorts after b.
            if (aGeoType == -1) {
                out = -1;
            } else if (aGeoType == 0) {
                if (bGeoType == -1) {
                    out = 1;
                } else {
                    out = -1;
                }
            } else if (aGeoType == 1) {
                if ((bGeoType == -1)
                    || (bGeoType == 0)) {
                    out = 1;
                } else {
                    out = -1;
                }
            } else {
                out = 1;  // a is lower so b is higher priority
            }
        }
        return out;
    }

    /**
     * Compare by source.
     *
     * @param aSource
     * @param bSource
     * @return
     */
    protected int compareBySource(boolean aSource, boolean bSource) {
        if (aSource != bSource) {
            if (aSource) {
                return -1;
            } else {
                return 1;
            }

        } else {
            return 0;
        }
    }

    /**
     * Compare by projection.
     *
     * @param aProj
     * @param bProj
     * @return
     */
    protected int compareByProjection(int aProj, int bProj) {
        if (aProj == bProj) {
            return 0;
        }
        // projection type 0 always sorts last
        if (aProj == 0) {
            return 1;
        }
        if (bProj == 0) {
            return -1;
        }

        // Otherwise the lower projection number sorts first, e.g. 2 against 5 gives -3.
        return (aProj - bProj);
    }

    protected int compareByType(String aImageType, String bImageType) {
        // A missing type on either side makes the two tie here, leaving the order to the
        // extension, filter and version steps.
        if (aImageType == null || bImageType == null) {
            return 0;
        }
        if (aImageType.equalsIgnoreCase(bImageType)) {
            return 0;
        }
        int aVal = getImageTypeIndexValue(aImageType);
        int bVal = getImageTypeIndexValue(bImageType);

        int out = aVal - bVal;
        if (out == 0) {
            // same priority, fall back to string order
            out = aImageType.compareTo(bImageType);
        }
        return out;
    }

    /**
     * An "index value" is a normalized value that defines where an image type falls in the
     * prioritization sequence.
     *
     * @param type
     * @return The index, lower values being more important; source types not in the list get 0
     */
    protected int getImageTypeIndexValue(String type) {
        // Counting starts at 2 so that 0 stays free for source types. A type matching the first
        // entry gets 2, one matching "disparity" (the sixth entry) gets 7, and one matching none
        // gets 26.
        int index = 0;
        index++;
        index++;

        String types[] = {"video_image", "inverse_lookup_table", "radiometric_corrected", "iep", "iff", "disparity",
                          "mask", "xyz", "xxx", "yyy", "zzz", "range", "normal", "slope", "slope_rover", "solar_energy",
                          "slope_magnitude", "slope_heading", "reachability", "arm_reachability", "arm_preload",
                          "normal_to_plane_angle", "roughness", "depth_map_image"};
        boolean keepLooking = true;
        // Each entry is compared to the configured id of the type, not to the raw type string, so
        // the configuration lookup runs once for every entry tried.
        for (int i = 0; i < types.length && keepLooking; i++) {
            if (isOfImageType(type, types[i])) {
                keepLooking = false;
            } else {
                index++;
            }
        }

        // Source types get 0 only when they match none of the listed ids, which puts them ahead of
        // every listed type.
        if (keepLooking && (_fileFinder.isTypeSource(type))) {
            return 0;  // these are always first
        }
        return index;
    }

    /**
     * @param type
     * @param aType
     * @return
     */
    protected boolean isOfImageType(String type, String aType) {
        String intenal = null;
        try {
            // A failed lookup is treated like an unknown id, so the type matches no entry.
            intenal = _imageInfo.getImageTypeId(_productNamespace, type);
        } catch (ImageTypeLookupException e) {
        }
        if (intenal == null) {
            return false;
        }
        if (intenal.equalsIgnoreCase(aType)) {
            return true;
        }
        return false;
    }

    protected String getExtension(String filename) {
        // The extension keeps its leading dot, and a name with no dot gets "", which sorts before
        // any real extension. The search covers the whole string passed in.
        int index = filename.lastIndexOf(".");
        if (index == -1) {
            return "";
        } else {
            return filename.substring(index);
        }
    }

    protected int compareByExtension(String aSource, String bSource) {
        String aExt = getExtension(aSource);
        String bExt = getExtension(bSource);
        // This comparison is case-sensitive, so ".JPG" sorts before ".jpg".
        return aExt.compareTo(bExt);
    }


    protected int compareByFilter(String aFilter, String bFilter) {
        int aInd = getFilterValue(aFilter);
        int bInd = getFilterValue(bFilter);
        if (aInd == -1 && bInd == -1) {
            // neither is recognized so just sort by string, missing filters first
            if (aFilter == null || bFilter == null) {
                // With both filters unrecognized, a null filter sorts before a non-null one, e.g.
                // null against "L2" gives 0 - 1 = -1.
                return (aFilter == null ? 0 : 1) - (bFilter == null ? 0 : 1);
            }
            return aFilter.compareTo(bFilter);
        } else if (aInd == -1) {
            // An unrecognized or missing filter sorts ahead of any R, G, B or RGB filter.
            return -1;

        } else if (bInd == -1) {
            return 1;

        } else {
            int res = (aInd - bInd);
            return res;
        }
    }


    /**
     * A filter value is a normalized value that defines where a filter falls in the
     * prioritization sequence.
     *
     * @param filter
     * @return The value, lower being more important, or -1 if the filter is not recognized
     */
    protected int getFilterValue(String filter) {
        if (filter == null) {
            return -1;
        }
        // "RGB" must be tested before "R", since every "RGB" filter also starts with "R" and would
        // otherwise get 20.
        if (filter.startsWith("RGB")) {
            return 10;
        } else if (filter.startsWith("R")) {
            return 20;
        } else if (filter.startsWith("G")) {
            return 30;
        } else if (filter.startsWith("B")) {
            return 40;
        } else {
            return -1; // don't know
        }


    }


    /**
     * For version, it will always prioritize by string, except for "_" which is always lowest.
     * Missing versions come first.
     *
     * @param a
     * @param b
     * @return
     */
    protected int compareByVersion(String a, String b) {
        if (a == null && b == null) {
            return 0;
        } else if (a == null) {
            return -1;
        } else if (b == null) {
            return 1;
        }

        // "_" sorts after every other version, while missing versions, checked above, sort before
        // all of them.
        if (a.equals("_") && b.equals("_")) {
            return 0;
        } else if (a.equals("_")) {
            return 1;
        } else if (b.equals("_")) {
            return -1;
        }
        return a.compareTo(b);
    }
}
