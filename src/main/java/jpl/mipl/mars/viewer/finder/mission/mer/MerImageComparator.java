package jpl.mipl.mars.viewer.finder.mission.mer;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
 * A Comparator for image file names.  It compares them using a variety
 * of metrics.
 */
public class MerImageComparator implements Comparator{
    /** The file finder used to parse the file names */
    protected MerImageFileFinder _fileFinder;
    /** The name of the client application (for use with ImageConfiguration) */
    protected String _productNamespace;
    /** Object containing current data configuration */
    protected ImageConfiguration _imageInfo;

    public MerImageComparator(MerImageFileFinder fileFinder) {
    	_fileFinder = fileFinder;
    	init();
    }

    protected void init() {
    	_productNamespace = _fileFinder.getProductNamespace();
    	_imageInfo = ImageConfigurationSingleton.getConfiguration();
    }

    /**
     * Compare the two files, and order for
     * display purposes.
     */
    public int compare(Object obj1, Object obj2) {
        /* Non-thumbnail, left eye images should win over	*/
		/* a thumbnail, right eye image, etc 					*/
	
		String f1 = obj1.toString();
		String f2 = obj2.toString();

        /* find out the attributes that we will compare */
		String typeCode1 = _fileFinder.extractImageType(f1, (short) 0);
		String typeCode2 = _fileFinder.extractImageType(f2, (short) 0);
		int geometry1 = _fileFinder.extractGeometryType(f1);
		int geometry2 = _fileFinder.extractGeometryType(f2);
		boolean isNominal1 = !_fileFinder.isThumbnail(f1);
		boolean isNominal2 = !_fileFinder.isThumbnail(f2);
		boolean isLeftEye1 = (_fileFinder.extractEyeType(f1, (short) 0) == 1);
		boolean isLeftEye2 = (_fileFinder.extractEyeType(f2, (short) 0) == 1);
		String who1 = _fileFinder.extractWhoField(f1);
		String who2 = _fileFinder.extractWhoField(f2);
		String version_ = _fileFinder.extractVersion(f1, (short) 0);
		String version2 = _fileFinder.extractVersion(f2, (short) 0);

		/* decide an order */
		if(isNominal1 != isNominal2) {
		    return (isNominal1 ? -1 : 1);
		}
		if(isLeftEye1 != isLeftEye2) {
		    return (isLeftEye1 ? -1 : 1);
		}

		int result = compareByWho(who1, who2);
		if(result != 0) {
		    return result;
		}
		
		result = compareByGeo(geometry1, geometry2);
		if(result != 0) {
		    return result;
		}
		
		boolean isSource1 = _fileFinder.isTypeSource(typeCode1);
		boolean isSource2 = _fileFinder.isTypeSource(typeCode2);
		if(isSource1 != isSource2) {
		    return isSource1 ? -1 : 1;
		}
		result = compareByType(typeCode1, typeCode2);
		
		if(result != 0) {
		    return result;
		}
		
		result = compareByVersion(version_, version2);
		if(result != 0) {
		    return result;
		}
		
		// if all else fails...
		return 0;
    }

    protected int compareByGeo(int geo1, int geo2) {
        int result = 0;
        if(geo1 != geo2) {
            result = geo1 - geo2;
        }
        return result;
    }

    protected int compareByWho(String who1, String who2) {
        int result = 0;
        if((who1 == null  &&  who2 == null)  ||  (who1 != null  &&  who1.equals(who2))) {
            return result;
        }
        if("T".equalsIgnoreCase(who1)) {
            return 1;
        }
        if("T".equalsIgnoreCase(who2)) {
            return -1;
        }
        return result;
    }

    // what is the order for image types
    protected int getImageTypeIndexValue(String type) {
        // listed types are ranked starting at 2
        int typeVal = 0;
        ++typeVal;
        ++typeVal;
        String[] typeFields = { "video_image", "depth_map_image", "inverse_lookup_table",
                "radiometric_corrected", "iep", "iff", "disparity", "mask", "xyz", "xyz_masked",
                "xxx", "yyy", "zzz", "range", "normal", "normalSingle", "slope", "slope_rover",
                "solar_energy", "slope_magnitude", "slope_heading", "slope_northerly_tilt",
                "reachability", "arm_reachability", "arm_preload", "normal_to_plane_angle",
                "roughness", "arm_drill_roughness", "arm_drt_roughness" };

        int index = 0;
        boolean noMatch = true;
        for(; index < typeFields.length  &&  noMatch; ++index) {
            if(isOfImageType(type, typeFields[index])) {
                // a hit
                noMatch = false;
            }
            else {
            	typeVal++;
            }
        }
        // if it was not on any of the lists and its in the list of
        // source files, default to index 0
        if(noMatch  &&  _fileFinder.isTypeSource(type)) {
        	typeVal = 0;
        }
        
        return typeVal;
    }

    protected int compareByType(String type1, String type2) {
        if(type1 == null  ||  type2 == null) {
            return 0;
        }
        if(type1.equalsIgnoreCase(type2)) {
            return 0;
        }
        // get the folder numbers for each product type
        int v1 = getImageTypeIndexValue(type1);
        int v2 = getImageTypeIndexValue(type2);
        int result = v1 - v2;
        if (result == 0)
        {
        	result = type1.compareTo(type2);
        }
        return result;
    }

    /*
     * Checks whether the configured image type id of the given type
     * matches the given image type.
     */
    protected boolean isOfImageType(String imgFileName, String imageType) {
        // get type string associated with file.
        String compType = null;
        
        try {
            compType = _imageInfo.getImageTypeId(_productNamespace,
            		imgFileName);
        }
        catch(ImageTypeLookupException ex) {
            // do nothing and keep typeId = null, remove the crash in
            // the comparator when checking image types.
        }
        
        if (compType == null) {
            return false;
        }
        
        if (compType.equalsIgnoreCase(imageType)) {
            return true;
        }
        
        return false;
    }

    protected int compareByVersion(String ver1, String ver2) {
        if(ver1 == null  &&  ver2 == null) {
            return 0;
        }
        if(ver1 == null) {
            return -1;
        }
        if(ver2 == null) {
            return 1;
        }

        return ver1.compareTo(ver2);
    }
}
