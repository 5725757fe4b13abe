/*
 * Orders MMM image names by a chain of keys that are consulted in turn, each only when all earlier
 * keys tie. The keys are thumbnail status, eye, geometry, source-type status, image-type index,
 * processing-code index and then extension. Every key is extracted from the name through the
 * MmmImageFileFinder given to the constructor. Image-type indices also use the shared
 * ImageConfiguration and the finder's product namespace, both read once by init.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
 * MmmImageComparator orders MMM image names: non-thumbnails first, then by eye, geometry type,
 * source type, image type, processing id and extension.*/
public class MmmImageComparator implements Comparator {
	/**
	 * Supplies every per-name key the comparator reads, and it must be assigned before init runs,
	 * because init reads the namespace from it.
	 */
	MmmImageFileFinder _fileFinder;
	ImageConfiguration _imageInfo;
	String _productNamespace;
	
	public MmmImageComparator(MmmImageFileFinder finder) {
		super();
		_fileFinder = finder;
		init();
	}
	
	protected void init() {
		_productNamespace = _fileFinder.getProductNamespace();
		_imageInfo = ImageConfigurationSingleton.getConfiguration();
	}
	
	@Override
	public int compare(Object obj1, Object obj2) {
		int retVal = 0;
		String imageName1 = obj1.toString();
		String imageName2 = obj2.toString();
		
		String imageType1 = _fileFinder.extractImageType(imageName1,(short) 0);
		String imageType2 = _fileFinder.extractImageType(imageName2,(short) 0);

		// Non-thumbnails map to 1, so the larger-value-first rule below places a non-thumbnail
		// ahead of a thumbnail.
		int isThumb1 = _fileFinder.isThumbnail(imageName1) ? 0 : 1;
		int isThumb2 = _fileFinder.isThumbnail(imageName2) ? 0 : 1;

		// Any eye value other than 1 collapses to 0, so only eye 1 versus the rest is
		// distinguished, and eye 1 sorts first.
		int eyeType1 = (_fileFinder.extractEyeType(imageName1,(short) 0) == 1) ? 1 : 0;
		int eyeType2 = (_fileFinder.extractEyeType(imageName2,(short) 0) == 1) ? 1 : 0;

		int geomType1 = _fileFinder.extractGeometryType(imageName1);
		int geomType2 = _fileFinder.extractGeometryType(imageName2);
		
		boolean isSourceType1 = _fileFinder.isTypeSource(imageType1);
		boolean isSourceType2 = _fileFinder.isTypeSource(imageType2);
		
		if (isThumb1 != isThumb2) {
			retVal = isThumb1 > isThumb2 ? -1 : 1;
		}
		else if (eyeType1 != eyeType2) {
			retVal = eyeType1 > eyeType2 ? -1 : 1;
		}
		else if (geomType1 != geomType2) {			
			if (geomType1 == -1) {  
				retVal =  -1;
			} else if (geomType1 == 0) {
				retVal = (geomType2 == -1) 
				? 1
				: -1;
			} else if (geomType1 == 1) {
				retVal = 
					((geomType2 == -1) 
						|| (geomType2 == 0))
						? 1 : -1;
			} else if (geomType1 == 2) {
				retVal = 
					((geomType2 == -1) 
						|| (geomType2 == 0)
						|| (geomType2 == 1))
						? 1 : -1;					
			} else {
				retVal = 1;
			}			
		}  else if (isSourceType1 != isSourceType2) {
			retVal = isSourceType1 ? -1 : 1;
		}
		else {
			// Reached only when thumbnail, eye, geometry and source status all tie; each later key
			// is tried only while the result is still 0.
			retVal = compareByType(imageType1,imageType2);
			if (retVal == 0) {
				retVal= compareByProcessingId(imageName1,imageName2);
			}
			if (retVal == 0) {
				retVal = compareByExtension(imageName1,imageName2);
			}
		}
			
		return retVal;
	}
	
	protected int compareByType(String imageType1, String imageType2) {
		int retVal = 0;
		if (imageType1 == null || imageType2 == null) {
			return retVal;
		}
		if (imageType1.equalsIgnoreCase(imageType2)) {
			return retVal;
		}
		
		// The indices are small, so the subtraction cannot overflow; equal indices, such as two
		// unmatched types, fall back to case-sensitive string order.
		retVal = getImageTypeIndexValue(imageType1)-
				 getImageTypeIndexValue(imageType2); 
		if (retVal == 0) {
			retVal = imageType1.compareTo(imageType2);
		}
		
		return retVal;
	}
	
	/**
	 * The result is 2 plus the position of the first listed type that the configured type id
	 * matches. So video_image gives 2, disparity gives 7 and depth_map_image gives 25; an
	 * unmatched type gives 26 and an unmatched source type gives 0.
	 */
	protected int getImageTypeIndexValue(String imageName) {
		int retVal = 0; 
		retVal++;
		retVal++;

		String[] imgTypes = {"video_image",
								"inverse_lookup_table",
								"radiometric_corrected",
								"iep",
								"iff",
								"disparity",	
								"mask",
								"xyz",
								"xxx",
								"yyy",
								"zzz",
								"range",
								"normal",
								"slope",
								"slope_rover",
								"solar_energy",
								"slope_magnitude",
								"slope_heading",
								"reachability",
								"arm_reachability",
								"arm_preload",
								"normal_to_plane_angle",
								"roughness",
								"depth_map_image"};
		boolean gotIt = false;
		for (int n=0; n<imgTypes.length && !gotIt; ++n) {
			if (isOfImageType(imageName,imgTypes[n])) {
				gotIt = true;
			} else {
				++retVal;
			}
		}	

		// unlisted source types sort before all listed types
		if (!gotIt && _fileFinder.isTypeSource(imageName)) {
			retVal = 0;

		}

		return retVal;
	}
	
	/**
	 * Matching ignores case, so DXXX gives 1 and so on up to DRWL at 6; a null code matches no
	 * entry and gives 0.
	 */
	protected int getProcessingTypeIndexValue(String imageProcessingType) {
		int retVal = 0;
		retVal++;
		
		String[] names = {"DXXX",
				"DWXX",
				"DRXX",
				"DRWX",
				"DRLX",
				"DRWL"};

		boolean gotIt = false;
		for (int m=0; m<names.length && !gotIt; ++m) {
			if (names[m].equalsIgnoreCase(imageProcessingType)) {
				gotIt = true;
			} else {
				++retVal;
			}
		}
		
		// unknown processing codes sort first
		if (!gotIt)
			retVal = 0;
		
		return retVal;
	}	
	
	protected boolean isOfImageType(String imageName, String imageType) {
		String type = null;
		try {
			// The argument is resolved to a type id under the product namespace; a lookup
			// exception or a null id counts as no match.
			type = _imageInfo.getImageTypeId(_productNamespace,imageName);
		}
		catch (ImageTypeLookupException itle) {
			type = null;
		}
		if (type == null) {
			return false;
		}
		
		return (type.equalsIgnoreCase(imageType));
	}
	
	/**@return part of filename from the last "." on, including the "."; empty if there is no "."*/
	protected String getExtension(String imageName) {
		String retVal = "";
		int pos = imageName.lastIndexOf(".");
		if (pos == -1) {
			return retVal;
		}
		retVal = imageName.substring(pos);
		
		return retVal;
	}
	
	protected int compareByExtension(String imageName1, String imageName2){
		String ext1 = getExtension(imageName1);
		String ext2 = getExtension(imageName2);
		// Extensions are compared case-sensitively and lexicographically; a name without a "." has
		// an empty extension and sorts before any name that has one.
		int diff = ext1.compareTo(ext2);
		return diff;
	}
	
	protected int compareByProcessingId(String imageName1, String imageName2) {
		String id1 = _fileFinder.extractProcessingCode(imageName1);
		String id2 = _fileFinder.extractProcessingCode(imageName2);
		int i1 = getProcessingTypeIndexValue(id1);
		int i2 = getProcessingTypeIndexValue(id2);
		return i1 - i2;
	}


}
