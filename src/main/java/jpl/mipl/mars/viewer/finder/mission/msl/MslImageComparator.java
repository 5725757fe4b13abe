package jpl.mipl.mars.viewer.finder.mission.msl;

import java.util.Comparator;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
 * Compares two image filenames for order of display. Relies upon an image type database to retrieve
 * the priority values to be used in the comparison.
 * @see ImageConfiguration
 */
public class MslImageComparator implements Comparator
{

	MslImageFileFinder _fileFinder;

	ImageConfiguration _imageInfo;

	String _productNamespace;

	public MslImageComparator(MslImageFileFinder fileFinder)
	{
		_fileFinder = fileFinder;
		init();
	}

	protected void init()
	{
		_productNamespace = _fileFinder.getProductNamespace();
		_imageInfo = ImageConfigurationSingleton.getConfiguration();

	}

	@Override
	public int compare(Object obj1, Object obj2)
	{
		String string1 = obj1.toString();
		String string2 = obj2.toString();
		String type1 = _fileFinder.extractImageType(string1, (short) 0);
		String type2 = _fileFinder.extractImageType(string2, (short) 0);
		// Holds true for a non-thumbnail, so the branch below places non-thumbnails before
		// thumbnails.
		boolean isThumbnail1 = !_fileFinder.isThumbnail(string1);
		boolean isThumbnail2 = !_fileFinder.isThumbnail(string2);
		boolean isLeft1 = _fileFinder.extractEyeType(string1, (short) 0) == 1;
		boolean isLeft2 = _fileFinder.extractEyeType(string2, (short) 0) == 1;
		String geometry1 = _fileFinder.extractGeometry(string1);
		String geometry2 = _fileFinder.extractGeometry(string2);
		int geometryType1 = _fileFinder.extractGeometryType(string1);
		int geometryType2 = _fileFinder.extractGeometryType(string2);
		// The checks below run in a fixed order, and each later one only breaks ties left by the
		// earlier ones. Reordering them changes the display order.
		boolean isType1Source = _fileFinder.isTypeSource(type1);
		boolean isType2Source = _fileFinder.isTypeSource(type2);
		String version1 = _fileFinder.extractVersion(string1, (short) 0);
		String version2 = _fileFinder.extractVersion(string2, (short) 0);
		String config1 = _fileFinder.extractConfig(string1);
		String config2 = _fileFinder.extractConfig(string2);
		// Put thumbnails last...
		if (isThumbnail1 != isThumbnail2)
		{
			return isThumbnail1 ? -1 : +1;

		}
		/*
		 * Put the left eye images before the right eye images, if the two images are otherwise
		 * identical.
		 */
		if (isLeft1 != isLeft2)
		{
			return isLeft1 ? -1 : +1;

		}
		/*
		 * If one has no geometry and one does, put the no-geometry guy first. Else if both have
		 * geometry info, put the lower one first.
		 */
		if (geometryType1 != geometryType2)
		{
			// The ranking is -1, then 0, 1, 2, and any other value last. When the types differ,
			// the lower rank sorts first.
			if (geometryType1 == -1)
				return -1;
			else if (geometryType1 == 0)
			{
				if (geometryType2 == -1)
					return +1;
				else
					return -1;

			}
			else if (geometryType1 == 1)
			{
				if (geometryType2 == -1
						|| geometryType2 == 0)
					return +1;
				else
					return -1;

			}
			else if (geometryType1 == 2)
			{
				if (geometryType2 == -1
						|| geometryType2 == 0
						|| geometryType2 == 1)
					return +1;
				else
					return -1;

			}
			else
				return +1;

		}
		/*
		 * Put "source" RDRs at the head of the list, if the two images are otherwise identical.
		 */
		if (isType1Source != isType2Source)
		{
			return isType1Source ? -1 : +1;

		}

		int result = compareByType(type1, type2);
		if (result != 0)
			return result;
		result = compareBySpecialFlag(string1, string2);
		if (result != 0)
			return result;

		result = compareByConfig(config1, config2);
		if (result != 0)
			return result;

		result = compareByExtension(string1, string2);
		if (result != 0)
			return result;

		/*
		 * If two images have identical type, specialFlag, config, and extension, order them by
		 * geometry string.
		 */
		result = compareByGeometryString(geometry1, geometry2, true);
		if (result != 0)
			return result;

		result = compareByVersion(version1, version2);
		if (result != 0)
			return result;

		return 0;

	}

	/**
	 * If either type is null, the two compare as equal. Equal types compare case-insensitively.
	 * Otherwise the lower precedence index sorts first, and ties fall back to case-sensitive
	 * alphabetical order.
	 */
	protected int compareByType(String str1, String str2)
	{
		if (str1 == null || str2 == null)
			return 0;
		if (str1.equalsIgnoreCase(str2))
			return 0;

		int value1 = getImageTypeIndexValue(str1);
		int value2 = getImageTypeIndexValue(str2);
		int diff = value1 - value2;

		/* If the values are equal, sort alphabetically. */
		if (diff == 0)
			diff = str1.compareTo(str2);

		return diff;

	}

	/**
	 * Utility used to assign index values to our sortable lists of images.
	 */
	protected int getImageTypeIndexValue(String imageType)
	{
		// Counting starts at 2. A match at list index i yields 2 + i, so "video_image" gives 2 and
		// "xyz" gives 10. An unmatched type yields 31, or 0 if it is a source type.
		int counter = 0;
		counter++;
		counter++;
		/*
		 * The following is the "order of precedence" that will be an integer ranking. Note that
		 * all "unrecognized" strings are placed last in the (sorted) list, unless they are source
		 * types.
		 */
		String imageTypeList[] =
		{ "video_image", "depth_map_image", "inverse_lookup_table", "radiometric_corrected", "iep", "iff", "disparity", "mask",
				"xyz", "xyz_masked", "xxx", "yyy", "zzz", "range", "normal", "normalSingle", "slope", "slope_rover",
				"solar_energy", "slope_magnitude", "slope_heading", "slope_northerly_tilt", "reachability", "arm_reachability",
				"arm_preload", "normal_to_plane_angle" ,"roughness", "arm_drill_roughness" ,"arm_drt_roughness"};

		// Stays true while no entry has matched, and the loop stops at the first match.
		boolean foundMatchingType = true;

		for (int i = 0; i < imageTypeList.length && foundMatchingType; i++)
		{
			if (isOfImageType(imageType, imageTypeList[i]))
			{
				foundMatchingType = false;

			}
			else
				counter++;
		}
		/* An unrecognized type that is a source gets the highest priority. */
		if (foundMatchingType && _fileFinder.isTypeSource(imageType))
		{

			return 0;
		}
		else
			return counter;

	}

	/**
	 * A failed lookup, or a null id, counts as no match instead of propagating the exception.
	 */
	protected boolean isOfImageType(String imageFilename, String imageType)
	{
		String productType = null;
		try
		{
			productType = _imageInfo.getImageTypeId(_productNamespace, imageFilename);
		}
		catch (ImageTypeLookupException e)
		{
			productType = null;

		}
		if (productType == null)
			return false;
		else if (productType.equalsIgnoreCase(imageType))
			return true;
		else
			return false;

	}

	/**
	 * The extension includes the dot. A name without a dot gives "", which sorts before any
	 * extension.
	 */
	protected String getExtension(String filename)
	{
		int idx = filename.lastIndexOf(".");
		if (idx == -1)
			return "";
		else
			return filename.substring(idx);

	}

	protected int compareByExtension(String image1, String image2)
	{
		String extension1 = getExtension(image1);
		String extension2 = getExtension(image2);
		return extension1.compareTo(extension2);

	}

	protected int compareByConfig(String config1, String config2)
	{
		if (config1 == null || config2 == null)
			return 0;
		else
			return getConfigRating(config1) - getConfigRating(config2);

	}

	/**
	 * A config starting with a digit rates as its value minus 200, so "12" gives -188. One that
	 * starts with a digit but does not parse rates 0. The letters F through D rate from -100 to
	 * -20. Any other config rates as its first character code, for example 'X' gives 88, which
	 * places it after all of the above.
	 */
	protected int getConfigRating(String config)
	{
		if (config == null)
			return 0;
		char configRating = config.charAt(0);
		if (Character.isDigit(configRating))
		{
			int value = 0;
			try
			{
				value = Integer.parseInt(config);
			}
			catch (NumberFormatException e)
			{
				return 0;
			}
			return value - 200;
		}
		else if (config.equalsIgnoreCase("F"))
			return -100;
		else if (config.equalsIgnoreCase("R"))
			return -90;
		else if (config.equalsIgnoreCase("G"))
			return -80;
		else if (config.equalsIgnoreCase("B"))
			return -70;
		else if (config.equalsIgnoreCase("C"))
			return -60;
		else if (config.equalsIgnoreCase("A"))
			return -50;
		else if (config.equalsIgnoreCase("U"))
			return -40;
		else if (config.equalsIgnoreCase("L"))
			return -30;
		else if (config.equalsIgnoreCase("D"))
			return -20;
		else
			return configRating;

	}

	/**
	 * Null sorts first and "_" sorts last. Other versions compare lexicographically.
	 */
	protected int compareByVersion(String version1, String version2)
	{

		if (version1 == null && version2 == null)
			return 0;
		if (version1 == null)
			return -1;
		if (version2 == null)
			return 1;

		if (version1.equals("_") && version2.equals("_"))
			return 0;
		// Here, we'll have at most one that is '_'.
		if (version1.equals("_"))
			return +1;
		else if (version2.equals("_"))
			return -1;
		else
			return version1.compareTo(version2);

	}

	/**
	 * Null sorts first. With ascending true, the factor is -1, so "_" sorts last and "0" sorts
	 * before other integers. The final string comparison is also reversed, so "2" sorts before
	 * "1".
	 */
	protected int compareByGeometryString(String geometry1, String geometry2, boolean ascending)
	{
		if (geometry1 == null && geometry2 == null)
			return 0;
		if (geometry1 == null)
			return -1;
		if (geometry2 == null)
			return 1;

		int factor = ascending ? -1 : 1;

		if (geometry1.equals("_") && geometry2.equals("_"))
			return 0;
		// Here, we'll have at most one that is '_'.
		if (geometry1.equals("_"))
			return -11 * factor;
		else if (geometry2.equals("_"))
			return 1 * factor;

		boolean isInt1 = false;
		boolean isInt2 = false;
		try
		{
			Integer.parseInt(geometry1);
			isInt1 = true;
			// isInt2 is set only if geometry1 also parsed, so the block below needs both strings
			// to be integers.
			Integer.parseInt(geometry2);
			isInt2 = true;
		}
		catch (NumberFormatException ex)
		{
			/* Do nothing here... */
		}

		if (isInt1 && isInt2)
		{
			if (geometry1.equals("0") && geometry2.equals("0"))
				return 0;
			else if (geometry1.equals("0"))
				return 1 * factor;
			else if (geometry2.equals("0"))
				return -1 * factor;
		}

		return geometry1.compareTo(geometry2) * factor;

	}

	/**
	 * When the flags differ, "_" sorts first, and other flags compare lexicographically.
	 */
	protected int compareBySpecialFlag(String filename1, String filename2)
	{
		if (_fileFinder instanceof MslImageFileFinder)
		{
			MslImageFileFinder finder = (MslImageFileFinder) _fileFinder;
			String specialField1 = finder.extractSpecialFlag(filename1);
			String specialField2 = finder.extractSpecialFlag(filename2);
			int rating = specialField1.compareTo(specialField2);
			if (rating != 0)
			{
				if (specialField1.equals("_"))
					return -1;
				else if (specialField2.equals("_"))
					return +1;
				else
					return rating;

			}
			else
				return 0;

		}
		else
			return 0;

	}

}
