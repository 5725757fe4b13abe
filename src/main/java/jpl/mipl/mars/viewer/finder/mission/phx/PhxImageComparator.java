package jpl.mipl.mars.viewer.finder.mission.phx;

import java.util.Comparator;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
 * Orders product file names for display. Elements are compared through toString(), so any object
 * whose string form is a product name can be sorted. A name the file finder rejects makes it throw
 * IllegalArgumentException, which aborts the whole sort.
 */
public class PhxImageComparator implements Comparator {
	MarsImageFileFinder _fileFinder;
	ImageConfiguration _imageInfo;
	String _productNamespace;

	/**
	 * Constructor
	 * 
	 * @param ff
	 *            The file finder reference.
	 */
	public PhxImageComparator(MarsImageFileFinder ff) {
		super();
		_fileFinder = ff;
		init();
	}

	/**
	 * The namespace and image configuration are read once here and reused for every comparison.
	 */
	protected void init() {
		_productNamespace = _fileFinder.getProductNamespace();
		_imageInfo = ImageConfigurationSingleton.getConfiguration();
	}

	/**
	 * Orders non-thumbnails before thumbnails, then left eye images before others, then by image type.
	 */
	public int compare(Object obj1, Object obj2) {
		String fn1;
		String fn2;

		fn1 = obj1.toString();
		fn2 = obj2.toString();

		// //////////////
		// Get file info
		String type1;
		String type2;
		boolean thumb1;
		boolean thumb2;

		type1 = _fileFinder.extractImageType(fn1, (short) 0);
		type2 = _fileFinder.extractImageType(fn2, (short) 0);
		// These flags are true for non-thumbnails, so the branch below puts non-thumbnails first.
		thumb1 = !_fileFinder.isThumbnail(fn1);
		thumb2 = !_fileFinder.isThumbnail(fn2);

		// Eye type 1 is the left eye.
		boolean c1, c2;
		c1 = _fileFinder.extractEyeType(fn1, (short) 0) == 1;
		c2 = _fileFinder.extractEyeType(fn2, (short) 0) == 1;

		if (thumb1 != thumb2) {
			return thumb1 ? -1 : 1;
		}

		if (c1 != c2) {
			return c1 ? -1 : 1;
		}

		return compareByType(type1, type2);
	}

	/**
	 * This routine compares by the image type. It puts "source" images first, and then places the other image types
	 * in a fixed order.
	 */
	protected int compareByType(String type1, String type2) {
		/**
		 * When comparing types, a value less than zero means obj1 is of lesser value and will be ordered before obj2. A
		 * value greater than zero means obj1 is of greater value and will be ordered second.
		 */
		// Don't want NULL pointers and things like that.
		if (type1 == null || type2 == null) {
			// A null type ties with everything, so only the thumbnail and eye ordering applies to
			// it.
			return 0;
		}

		// Check for equality
		if (type1.equalsIgnoreCase(type2)) {
			return 0;
		}

		// Index values run from 0 to 21, so the difference cannot overflow. For example, a source
		// type against a type whose ID is xyz gives 0 - 7 = -7.
		return getImageTypeIndexValue(type1) - getImageTypeIndexValue(type2);
	}

	/**
	 * Computes the sort position of an image type. Source types come first.
	 * 
	 * @param imageType
	 * @return The sort position of the image type.
	 */
	protected int getImageTypeIndexValue(String imageType) {
		int index = 0;

		if (_fileFinder.isTypeSource(imageType)) {
			return index;
		}

		// Index 1 is never returned, which leaves a gap between source types and the first listed
		// ID.
		index += 2;

		// Matching uses the configured type ID, not the three-letter code. The sort value is the
		// position in this list plus 2. A type that matches none gets 2 + 19 = 21, so all unknown
		// types tie.
		final String[] types = { "radiometric_corrected", "iep", "iff", "disparity", "mask", "xyz", "xxx", "yyy", "zzz", "range",
				"normal", "slope", "slope_rover", "solar_energy", "slope_magnitude", "slope_heading", "reachability",
				"normal_to_plane_angle", "roughness" };

		boolean found = false;

		for (int i1 = 0; i1 < types.length && found == false; i1++) {

			if (isOfImageType(imageType, types[i1])) {
				found = true;
			} else {
				index++;
			}
		}

		return index;
	}

	/**
	 * Checks whether the given image type maps to the given type ID.
	 * 
	 * @param imageType
	 * @param typeId
	 * @return 'true' if the image type's ID equals the type ID, 'false' otherwise or if no ID is found.
	 */
	protected boolean isOfImageType(String imageType, String typeId) {
		String matchId = null;
		try {
			matchId = _imageInfo.getImageTypeId(_productNamespace, imageType);
		} catch (ImageTypeLookupException exc) {
			matchId = null;
		}
		if (matchId == null) {
			return false;
		}

		if (matchId.equalsIgnoreCase(typeId)) {
			return true;
		}
		return false;
	}
}
