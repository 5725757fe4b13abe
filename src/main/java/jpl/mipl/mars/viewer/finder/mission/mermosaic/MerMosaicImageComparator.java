package jpl.mipl.mars.viewer.finder.mission.mermosaic;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
 * Compares two MOSAIC image names, ordering them by thumbnail status, eye,
 * geometry, source, image type, projection, processing state and extension.
 *
 */
public class MerMosaicImageComparator  implements Comparator {
	MerMosaicImageFileFinder _fileFinder;
	ImageConfiguration _imageInfo;
	String _productNamespace;
	


	/**
	 * Creates an instance of MerMosaicImageComparator.
	 *
	 */
	public MerMosaicImageComparator(MerMosaicImageFileFinder fileFinder) {
		_fileFinder = fileFinder;
		// This must run after _fileFinder is set, because init reads the namespace from it.
		init();
	}
	protected void init() {
		_productNamespace = _fileFinder.getProductNamespace();
		_imageInfo = ImageConfigurationSingleton.getConfiguration();
	}

	/**
	 * Compares two objects by their string form. The objects are considered to be 
	 * file names, but this is not explicitly checked here.
	 *
	 *@param __first The first object to compare.
	 *@param __second The second object to compare.
	 *@return The relative order between first and second: a negative value means
	 *      first must come before second. 0 means they are of equal precedence.
	 *      A positive value means first must come after second.
	 *@see java.util.Comparator
	 *@see java.lang.String
	 */
	@Override
	public int compare(Object __first, Object __second) {
		String __firstStr;
		String __secondStr;

		__firstStr = __first.toString();
		__secondStr = __second.toString();

		String __t1 = _fileFinder.extractImageType(__firstStr, (short) 0);
		String __t2 = _fileFinder.extractImageType(__secondStr, (short) 0);

		// The flag is 0 for a thumbnail and 1 otherwise, so the nonzero side is the one that sorts
		// first below.
		int __isThumb1 = (_fileFinder.isThumbnail(__firstStr) ? 0 : 1);
		int __isThumb2 = (_fileFinder.isThumbnail(__secondStr) ? 0 : 1);

		// Only eye type 1 counts as left; every other eye value groups together after it.
		int __toLeft1 = (_fileFinder.extractEyeType(__firstStr, (short) 0) == 1 ? 1 : 0);
		int __toLeft2 = (_fileFinder.extractEyeType(__secondStr, (short) 0) == 1 ? 1 : 0);

		int __geomType1 = _fileFinder.extractGeometryType(__firstStr);
		int __geomType2 = _fileFinder.extractGeometryType(__secondStr);

		boolean __isSource1 = _fileFinder.isTypeSource(__t1);
		boolean __isSource2 = _fileFinder.isTypeSource(__t2);

		_fileFinder.extractVersion(__firstStr, (short) 0);
		_fileFinder.extractVersion(__secondStr, (short) 0);

		int __procState1 = _fileFinder.extractProcessState(__firstStr);
		int __procState2 = _fileFinder.extractProcessState(__secondStr);

		String __ext1 = _fileFinder.extractExtension(__firstStr);
		String __ext2 = _fileFinder.extractExtension(__secondStr);

		int __projection1 = _fileFinder.extractProjectionType(__firstStr);
		int __projection2 = _fileFinder.extractProjectionType(__secondStr);

		// non-thumbnails come first
		if (__isThumb1 != __isThumb2) {
			if (__isThumb1 != 0)
				return -1;
			return 1;
		}

		// images to left come first
		if (__toLeft1 != __toLeft2) {
			if (__toLeft1 != 0)
				return -1;
			return 1;
		}

		int __compar = compareByGeometry(__geomType1, __geomType2);
		if (__compar != 0)
			return __compar;

		__compar = compareBySource(__isSource1, __isSource2);
		if (__compar != 0)
			return __compar;

		// split results into types
		__compar = compareByType(__t1, __t2);
		if (__compar != 0)
			return __compar;

		__compar = compareByProjection(__projection1, __projection2);
		if (__compar != 0)
			return __compar;

		__compar = compareByProcState(__procState1, __procState2);
		if (__compar != 0)
			return __compar;

		// if we get here, compare by extension
		__compar = compareByExtension(__ext1, __ext2);
		if (__compar != 0)
			return __compar;

		return 0;
	}

	/**
	 * Geometry order is -1, then 0, then 1, then any other value.
	 */
	protected int compareByGeometry(int __geomType1, int __geomType2) {
		if (__geomType1 != __geomType2) {
			if (__geomType1 == -1)
				return -1;
			else if (__geomType1 == 0) {
				if (__geomType2 == -1)
					return 1;
				else
					return -1;
			}

			else if (__geomType1 == 1) {
				if (__geomType2 == -1
						|| __geomType2 == 0)
					return 1;
				else
					return -1;
			} else
				return 1;
		}
		return 0;
	}

	protected int compareBySource(boolean __isSource1, boolean __isSource2) {
		if (__isSource1 != __isSource2) {
			// source files first
			if (__isSource1)
				return -1;
			else
				return 1;
		}
		return 0;
	}

	/**
	 * A projection of 0 sorts after every nonzero projection. Nonzero values go in ascending
	 * order, so 2 against 5 gives -3.
	 */
	protected int compareByProjection(int __projection1, int __projection2) {
		if (__projection1 == __projection2) {
			return 0;
		} else if (__projection1 == 0) {
			return 1;
		} else if (__projection2 == 0) {
			return -1;
		} 
		
		// otherwise smaller projection values come first
		return (__projection1 - __projection2);
	}

	/**
	 * A null type on either side leaves the order to the later keys.
	 */
	protected int compareByType(String __t1, String __t2) {
		if (__t1 == null || __t2 == null)
			return 0;

		if (__t1.equalsIgnoreCase(__t2))
			return 0;
		int __index1 = getImageTypeIndexValue(__t1);
		int __index2 = getImageTypeIndexValue(__t2);
		int __compar = __index1 - __index2;
		// When the indexes tie, the plain, case-sensitive string order decides.
		if (__compar == 0)
			__compar = __t1.compareTo(__t2);
		return __compar;
	}

	protected int compareByProcState(int __procState1, int __procState2) {
		// higher comes later
		return __procState1 - __procState2;
	}

	/**
	 * The order is "img", then "vic", and all other extensions are equal to each other. A null
	 * extension defers to the caller's final 0.
	 */
	protected int compareByExtension(String __ext1, String __ext2) {
		if (__ext1 == null || __ext2 == null)
			return 0;

		if (__ext1.equalsIgnoreCase(__ext2))
			return 0;

		// img files first
		if (__ext1.equalsIgnoreCase("img"))
			return -1;
		if (__ext2.equalsIgnoreCase("img"))
			return 1;

		// then vic files
		if (__ext1.equalsIgnoreCase("vic"))
			return -1;
		if (__ext2.equalsIgnoreCase("vic"))
			return 1;
		return 0;
	}

	/**
	 * Sources return 0 and the known types take 2 through 25 in list order. Anything unmatched
	 * gets 26, so all unknown types tie and fall back to name order. For example, "iep" is checked
	 * after three misses and gets 5.
	 */
	protected int getImageTypeIndexValue(String imageType) {
		// known types start after the two reserved index values
		int value = 0;

		value++;
		value++;

		final String[] TYPE_IDS = { "video_image", "inverse_lookup_table",
				"radiometric_corrected", "iep", "iff", "disparity", "mask",
				"xyz", "xxx", "yyy", "zzz", "range", "normal", "slope",
				"slope_rover", "solar_energy", "slope_magnitude",
				"slope_heading", "reachability", "arm_reachability",
				"arm_preload", "normal_to_plane_angle", "roughness",
				"depth_map_image" };

		boolean __done = false;
		for (int j = 0; j < TYPE_IDS.length && !__done; j++) {
			if (isOfImageType(imageType, TYPE_IDS[j]))
				__done = true;
			else
				value++;
		}
		// source image. always earliest value.
		if (!__done && _fileFinder.isTypeSource(imageType)) {
			return 0;
		}

		// index within the known types, or past the end if not found
		return value;
	}

	/**
	 * Every call asks the shared configuration under the finder's namespace. A failed lookup
	 * counts as no match instead of ending the comparison.
	 */
	protected boolean isOfImageType(String filename, String checkType) {
		String __imageType = null;
		try {
			__imageType = _imageInfo.getImageTypeId(_productNamespace,
					filename);
		} catch (ImageTypeLookupException ex) {
			// unknown type: treated as no match
		}

		if (__imageType == null)
			return false;

		if (__imageType.equalsIgnoreCase(checkType))
			return true;
		return false;
	}

	/**
	 * The result keeps the dot, so "a.img" gives ".img". A name without a dot gives an empty
	 * string.
	 */
	protected String getExtension(String filename) {
		int __idx = filename.lastIndexOf(".");
		if (__idx == -1)
			return "";
		// include the '.'
		return filename.substring(__idx);
	}

	/**
	 * Null versions sort first and "_" sorts last. Any other pair is compared as plain strings.
	 */
	protected int compareByVersion(String version1, String version2) {
		if (version1 == null && version2 == null)
			return 0;
		if (version1 == null)
			return -1;
		if (version2 == null)
			return 1;
		if (version1.equals("_") && version2.equals("_"))
			return 0;
		if (version1.equals("_"))
			return 1;
		if (version2.equals("_"))
			return -1;
		return (version1.compareTo(version2));
	}
}
