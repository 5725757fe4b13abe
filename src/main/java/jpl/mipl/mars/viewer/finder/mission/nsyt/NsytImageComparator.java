/*
 * Orders NSYT image product paths for display. compare reads each name's fields through the
 * NsytImageFileFinder and applies a fixed chain of criteria: thumbnail, eye, geometry, source,
 * placement instrument, image type, color filter, special flag and version. It returns at the
 * first criterion that differs, so later keys only break ties. Image-type ranking resolves product
 * ids through the shared ImageConfiguration under the finder's product namespace, both captured
 * once by init when the comparator is built.
 */
package jpl.mipl.mars.viewer.finder.mission.nsyt;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

public class NsytImageComparator implements Comparator {

	/** FileFinder instance */
	protected NsytImageFileFinder _fileFinder;
	/**
	 * Set in init and used only by isOfImageType to map a product id to a configured image type
	 * id.
	 */
	protected ImageConfiguration _imageInfo;
	protected String _productNamespace;
	
	// Constructors
	public NsytImageComparator(NsytImageFileFinder fileFinder) {
		_fileFinder = fileFinder;
		// init must run after _fileFinder is assigned, because it reads the product namespace from
		// the finder.
		init();
	}

	protected void init()
	{
		_productNamespace = _fileFinder.getProductNamespace();
		_imageInfo = ImageConfigurationSingleton.getConfiguration();
	}
	
	/**
	 * Image comparator.
	 * 
	 * From more important to less important, compares: thumbnail, eye,
	 * geometry, source image, placement instrument, image type, color filter,
	 * special flag and version.
	 * @param o1
	 * @param o2
	 * @return
	 */
	public int compare(Object o1, Object o2) {

		int	geometryType1 = 0,
			
			geometryType2 = 0,
			
			tempResult = 0;
		
		String 	name1 = o1.toString(),
			   	imageType1 = null,
			   	version1 = null,
			   	colorFilter1 = null,
			   	specialFlag1 = null,
			   	instrumentType1 = null,
			   	
			   	name2 = o2.toString(),
			   	imageType2 = null,
			   	version2 = null,
			   	colorFilter2 = null,
			   	specialFlag2 = null,
		   		instrumentType2 = null;
		
		boolean isSource1 = false,
			 	isSource2 = false,
			 	isNotThumbnail1 = false,
			 	isNotThumbnail2 = false,
			 	isRightEye1 = false,
			 	isRightEye2 = false;

		String mccWho1 = null,
			mccWho2 = null;
			
		// Extract image type and geometry type.
		// eye type 1 is the right eye
		imageType1 = _fileFinder.extractImageType(name1, (short) 0);
		imageType2 = _fileFinder.extractImageType(name2, (short) 0);
		geometryType1 = _fileFinder.extractGeometryType(name1);
		geometryType2 = _fileFinder.extractGeometryType(name2);
		// Every field is extracted up front for both names, even when an early criterion decides
		// the result.
		isNotThumbnail1 = !_fileFinder.isThumbnail(name1);
		isNotThumbnail2 = !_fileFinder.isThumbnail(name2);
		isRightEye1 = (_fileFinder.extractEyeType(name1, (short) 0) == 1);
		isRightEye2 = (_fileFinder.extractEyeType(name2, (short) 0) == 1);
		mccWho1 = _fileFinder.extractWhoField(name1);
		mccWho2 = _fileFinder.extractWhoField(name2);
		
		// Set some starting variables:
		version1 = _fileFinder.extractVersion(name1, (short) 0);
		version2 = _fileFinder.extractVersion(name2, (short) 0);
		colorFilter1 = _fileFinder.extractColorFilter(name1);
		colorFilter2 = _fileFinder.extractColorFilter(name2);
		specialFlag1 = _fileFinder.extractSpecialFlag(name1);
		specialFlag2 = _fileFinder.extractSpecialFlag(name2);
		instrumentType1 = _fileFinder.extractPlacementInstrumentId(name1);
		instrumentType2 = _fileFinder.extractPlacementInstrumentId(name2);

		
		// Non-thumbnails come first
		if (isNotThumbnail1 != isNotThumbnail2) {
			// A negative result places o1 earlier, so non-thumbnails, right-eye images and source
			// products each move toward the front.
			if (isNotThumbnail1)
				return -1;
			else	// must be thumbnail
				return 1;
		}
		
		// Bump right to the front of the list.		
		if (isRightEye1 != isRightEye2) {
			if (isRightEye1)
				return -1;
			else
				return 1;
		}
		
		// compare geometry type
		tempResult = compareByGeo(geometryType1, geometryType2);
		if (tempResult != 0)
			return tempResult;
		
		// if one is of type SOURCE, it should bubble up to top of the list
		isSource1 = _fileFinder.isTypeSource(imageType1);
		isSource2 = _fileFinder.isTypeSource(imageType2);
		if (isSource1 != isSource2) {
			if (isSource1)
				return -1;
			else
				return 1;
		}
		
		// compare intrument type
		tempResult = compareByPlaecmentInstrument(instrumentType1, instrumentType2);
		if (tempResult != 0)
			return tempResult;
		// compare image type.
		tempResult = compareByType(imageType1, imageType2);
		if (tempResult != 0)
			return tempResult;
		
		// compare color filter
		tempResult = compareByColorFilter(colorFilter1, colorFilter2);
		if (tempResult != 0)
			return tempResult;		
		
		// compare special flag
		tempResult = compareBySpecialFlag(specialFlag1, specialFlag2);
		if (tempResult != 0)
			return tempResult;
		
		// compare version
		tempResult = compareByVersion(version1, version2);
		if (tempResult != 0)
			return tempResult;
		
		return 0;
	}

	protected int compareByGeo(int geo1, int geo2)
	{
		int result = 0;
		if (geo1 == geo2) {
			// Equal geometries, including both -1, tie here so the later criteria decide.
			return result;
		}

		// n/a last
		if (geo1 == -1)
			return 1;
		// A geometry of -1 is treated as not applicable and sorts after any known value. Known
		// values sort ascending: geometry 0 against 2 gives -2, so 0 comes first.
		if (geo2 == -1)
			return -1;
		
		// else sort by numerical ordering
		return geo1 - geo2;
	}
	protected int compareByColorFilter(String filter1, String filter2)
	{
		int filterRating1 = 0;
		int filterRating2 = 0;
		
		// A missing filter on either side makes the filters tie rather than ranking the known one.
		if (filter1 == null || filter2 == null)
			return 0;
		filterRating1 = getColorFilterRating(filter1);
		filterRating2 = getColorFilterRating(filter2);
		// A lower rating sorts first. For example "_" (-110) against "R" (-90) gives -20.
		return filterRating1 - filterRating2; 
	}

	protected int compareBySpecialFlag(String flag1, String flag2)
	{
		int flagRating1 = 0;
		int flagRating2 = 0;
		
		if (flag1 == null || flag2 == null)
			return 0;
		flagRating1 = getSpecialFlagRating(flag1);
		flagRating2 = getSpecialFlagRating(flag2);
		return flagRating1 - flagRating2; 
	}
	
	protected int getImageTypeIndexValue(String type)
	{
		// The two increments start the rank at 2. Each unmatched TYPES entry adds 1, so a match at
		// index p yields 2+p; "video_image" yields 2.
		int i = 0;
		i++;
		i++;
		String TYPES[] = { "video_image", "depth_map_image", "inverse_lookup_table",
				"radiometric_corrected", 
				"iep", "iff", "disparity", "mask", "xyz", "xyz_masked", "xxx", "yyy", "zzz", "range",
				"normal", "normalSingle", "slope", "slope_rover", "solar_energy", "slope_magnitude", 
				"slope_heading", "slope_northerly_tilt", "reachability", "arm_reachability", "arm_preload",
				"normal_to_plane_angle", "goodness_hp3", "goodness_seiswts", "nsyt_roughness_hp3", "nsyt_roughness_seiswts", "nsyt_tilt", "workspace_hp3", "workspace_seiswts",
				"error", "range_error", "xyz_error", "xyz_volumetric_error", "range_volumetric_error", "range_error_magnitude" };
		boolean foundImageType = false;
		for (int p = 0; p < TYPES.length && !foundImageType; p++) {
			if (isOfImageType(type, TYPES[p]))
				foundImageType = true;
			else
				i++;
		}
		
		// An unlisted non-source type gets 2 plus the table length, which places it after every
		// listed type. An unlisted source type gets 0, which places it ahead of all of them.
		if (foundImageType || !_fileFinder.isTypeSource(type))
			return i;
		else		
			return 0;	// unlisted source product type
	}
	
	protected int compareByPlaecmentInstrument(String instrument1, String instrument2)
	{
		int rating1 = 0;
		int rating2 = 0;
		
		if (instrument1 == null || instrument2 == null)
			return 0;
		// The tie uses a case-insensitive check, but the ratings below match only the exact
		// lower-case ids.
		if (instrument1.equalsIgnoreCase(instrument2))
			return 0;
		rating1 = getInstrumentImageTypeIndexValue(instrument1);
		rating2 = getInstrumentImageTypeIndexValue(instrument2);
		return rating1 - rating2;
	}
	
	protected int compareByType(String imageType1, String imageType2)
	{
		int result = 0,
			score1 = 0,
			score2 = 0;
		
		if (imageType1 == null || imageType2 == null)
			return 0;
		
		// we will consider the image types to be equivalent if they are specifying the same type
		if (imageType1.equalsIgnoreCase(imageType2))
			return 0;

		score1 = getImageTypeIndexValue(imageType1);
		score2 = getImageTypeIndexValue(imageType2);
		
		result = score1 - score2;
		
		// When the scores are equal, the raw type strings decide in lexical order. This happens,
		// for example, when both types are unlisted non-source types.
		if (result == 0)
			result = imageType1.compareTo(imageType2);
		
		return result;
	}
	
	/**
	 * hp3, seis and wts rank 1 to 3. Null, empty and any other id rank 0, so they sort ahead of
	 * the three named instruments.
	 */
	public int getInstrumentImageTypeIndexValue(String type)
	{
		int score = 0;
		if (type == null || type.isEmpty())
			score = 0;
		else if (type.equals("hp3"))
			score = 1;
		else if (type.equals("seis"))
			score = 2;
		else if (type.equals("wts"))
			score = 3;
		
		return score;
	}
	
	protected boolean isOfImageType(String productId, String imageTypeId)
	{
		String imageType = null;
		
		try {
			// A lookup failure is treated the same as an unknown type, so the type matches no
			// entry and no exception leaves the comparator.
			imageType = _imageInfo.getImageTypeId(_productNamespace, productId);
		} catch (ImageTypeLookupException e) {
			imageType = null;
		}
		if (imageType == null)
			return false;
		if (imageType.equalsIgnoreCase(imageTypeId))
			return true;
		
		return false;
	}
	
	protected int compareByVersion(String v1, String v2)
	{
		int result = 0;
		
		// an item without a version sorts first
		if (v1 == null && v2 == null) {
			return 0;
		}
		if (v1 == null) {
			return -1;
		}
		if (v2 == null) {
			return 1;
		}

		// Versions are compared as strings, character by character, not as numbers.
		result = v1.compareTo(v2);
		return result;
	}

	protected int getColorFilterRating(String filterId)
	{
		if (filterId == null)
			return 0;
		// the null filter "_" is rated ahead of full color
		if (filterId.equalsIgnoreCase("_"))
			return -110;
		// "F" and "C" share a rating, so they tie and the later keys decide. Any unrecognised
		// filter rates 0, which places it after "B".
		if (filterId.equalsIgnoreCase("F"))
			return -100;
		if (filterId.equalsIgnoreCase("C"))
			return -100;
		if (filterId.equalsIgnoreCase("R"))
			return -90;
		if (filterId.equalsIgnoreCase("G"))
			return -80;
		if (filterId.equalsIgnoreCase("B"))
			return -70;

		return 0;
	}
	
	protected int getSpecialFlagRating(String flagId)
	{
		if (flagId == null || flagId.isEmpty())
			return 0;
		// The "_" flag rates -110, which sorts it ahead of every lettered flag.
		if (flagId.equalsIgnoreCase("_"))
			return -110;
		// Any other flag is rated by the character code of its first character, so "A" (65) sorts
		// before "B" (66).
		return flagId.charAt(0);
	}
}
