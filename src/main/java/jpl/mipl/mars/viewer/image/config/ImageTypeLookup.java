package jpl.mipl.mars.viewer.image.config;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Maintains a set of properties that define the <code>ImageContent</code> and
 * <code>Overlay</code> implementation classes used to provide content and
 * overlay data for the displaying a mission image.
 *
 * <p>
 * Each product that is going to be displayed needs to have an implementation
 * class to that knows how to extract the data buffer and metadata into usable
 * image data. The assumption is that each product type will produce consistent
 * image data and metadata, in types and format, so that a single
 * implementation can be used to process all of the products of that type.
 * Should a mission deliver data for the same product type with varying types
 * and make up, then multiple implementation classes would be required and
 * selected as needed (using whatever logic is appropriate.) Additional
 * properties may be added to this class for additional logic required to enable
 * such selections.
 *
 * @see ImageContent
 * @see ImageContentProvider
 * @see Overlay
 */
public class ImageTypeLookup {

	/**
	 * Keyed by image id. Every id in _imageIdList has an entry here and the reverse, because both
	 * addImage methods update the two together or not at all.
	 */
	protected Map<String, ImageTypeEntry> _imageIdToDataMap;
	/**
	 * Keeps registration order, which getImageIds, getImageNames and toString report in. The map
	 * has no order of its own.
	 */
	protected List<String> _imageIdList;

	// Constructor

	public ImageTypeLookup() {
		_imageIdToDataMap = new Hashtable<String, ImageTypeEntry>();
		_imageIdList = new Vector<String>();
	}

	/**
	 * Adds an empty data entry for the specified identifier to the lookup list.
	 * The id <i>must</i> be non-null and <i>not </i> already in the map.
	 */
	public void addImage(String imageId) {
		// Null and duplicate ids are ignored without notice, so the first registration of an id
		// wins.
		if (imageId != null && !_imageIdToDataMap.containsKey(imageId)) {
			ImageTypeEntry entry = new ImageTypeEntry(imageId);
			_imageIdToDataMap.put(imageId, entry);
			_imageIdList.add(imageId);
		}
	}

	/**
	 * Adds a completed data entry for the specified identifier to the lookup
	 * list. The id <i>must</i> be non-null and <i>not </i> already in the map
	 * and the entry <i>must</i> be non-null.
	 */
	public void addImage(ImageTypeEntry entry) {
		// A null entry is ignored. An entry whose id is null makes the Hashtable throw
		// NullPointerException from containsKey.
		if (entry != null) {
			String id = entry.getId();
			// A second entry with an id already present is dropped, and the first one stays.
			if (!_imageIdToDataMap.containsKey(id)) {
				_imageIdToDataMap.put(id, entry);
				_imageIdList.add(id);
			}
		}
	}

	/**
	 * Returns the data entry registered for the image id, or <tt>null</tt> if
	 * the id is <tt>null</tt> or no entry was found for it.
	 */
	protected ImageTypeEntry getEntryFor(String imageId) {
		ImageTypeEntry entry = null;
		// Hashtable.get(null) throws NullPointerException, so a null id is answered with null here
		// instead.
		if (imageId != null) {
			entry = _imageIdToDataMap.get(imageId);
		}
		return entry;
	}

	/**
	 * Returns the name of the class to instantiate to process the content for
	 * the image, or <tt>null</tt> if no entry was found for the id or there is
	 * no entry currently set for the name of the content class to use to
	 * process the image.
	 */
	public String getContentClassname(String imageId) {
		String classname = null;

		ImageTypeEntry entry = getEntryFor(imageId);
		if (entry != null) {
			classname = entry.getContentClassname();
		}
		return classname;
	}

	/**
	 * Returns the set of properties that are to be used to configure the
	 * implementation class for content processing, or <tt>null</tt> if no such
	 * information exists or the imageId provided does not have an entry. The
	 * id <i>must</i> be non-null.
	 */
	public Properties getContentProperties(String imageId) {

		Properties properties = null;
		ImageTypeEntry entry = getEntryFor(imageId);
		if (entry != null) {
			properties = entry.getContentProperties();
		}
		return properties;
	}

	/**
	 * NOT IMPLEMENTED. This method always returns <code>null</code>.
	 */
	public String getDefaultType(String imageId) throws IllegalArgumentException {
		return null;
	}

	/**
	 * Returns the simple description for the named image, as set in the
	 * configuration file, or <code>null</code> if no description has been set
	 * for the image or the image name provided is not valid. The image name
	 * <i>must</i> be non-<code>null</code>
	 */
	public String getImageDescription(String imageId) throws IllegalArgumentException {
		String description = null;
		ImageTypeEntry entry = getEntryFor(imageId);
		if (entry != null) {
			description = entry.getDescription();
		}
		return description;
	}

	/**
	 * Returns the simple name for the named image, as set in the configuration
	 * file, or <code>null</code> if no name has been set for the image or
	 * the image name provided is not valid. The image name <i>must</i> be non-<code>null</code>
	 */
	public String getImageName(String imageId) throws IllegalArgumentException {
		String name = null;
		ImageTypeEntry entry = getEntryFor(imageId);
		if (entry != null) {
			name = entry.getName();
		}
		return name;
	}

	/**
	 * Returns a list of the names of all the image types set for this
	 * configuration. The name identifies the type of image that the
	 * configuration entry is for. This method may return an empty array but not
	 * <code>null</code>.
	 */
	public String[] getImageNames() {

		// Index i here matches index i of getImageIds. A name that was never set comes back as
		// null in its slot.
		int size = _imageIdList.size();
		String[] names = new String[size];

		for (int i = 0; i < size; i++) {
			names[i] = getEntryFor(_imageIdList.get(i)).getName();
		}
		return names;
	}

	/**
	 * Returns a list of the ids of all the image types set for this
	 * configuration. This method may return an empty array but not
	 * <code>null</code>.
	 */
	public String[] getImageIds() {

		// A zero-length template makes toArray allocate an array of the list's size, so no ids
		// gives an empty array.
		String[] ids = new String[] {};
		return (String[]) _imageIdList.toArray(ids);
	}

	/**
	 * Returns the name of the class to instantiate to process the overlay
	 * content for the image, or <code>null</code> if no entry was found for the id
	 * or there is nothing currently set for the class name.
	 */
	public String getOverlayClassname(String imageId) {
		// search for the matching id
		String classname = null;

		ImageTypeEntry entry = getEntryFor(imageId);
		if (entry != null) {
			classname = entry.getOverlayClassname();
		}
		return classname;

	}

	/**
	 * Returns the set of Properties that are to be used to configure the
	 * implementation class for overlay data support for the image, or
	 * <code>null</code> if no such information exists or the imageId provided
	 * does not have an entry. The id <i>must</i> be non-null.
	 */
	public Properties getOverlayProperties(String imageId) {

		Properties properties = null;

		ImageTypeEntry entry = getEntryFor(imageId);
		if (entry != null) {
			properties = entry.getOverlayProperties();
		}
		return properties;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("ImageLookup[ ");
		int size = _imageIdList.size();
		for (int i = 0; i < size; i++) {
			ImageTypeEntry entry = getEntryFor(_imageIdList.get(i));
			buffer.append("\n\t").append(entry.toString());
		}
		buffer.append("]");
		return buffer.toString();
	}

	/**
	 * Returns <code>true</code> if the overlay can and should add data to the
	 * display. The return is false by default, and any errors will result in a
	 * false return as well.
	 */
	public boolean isOverlayable(String imageId) {
		boolean overlayable = false;
		ImageTypeEntry entry = getEntryFor(imageId);
		if (entry != null) {
			overlayable = entry.isOverlayable();
		}
		return overlayable;
	}
	
	/**
	 * False both for an unknown or null id and for an entry without a no-data value.
	 */
	public boolean hasNoDataDnValue(String imageId) {
		boolean hasNoData = false;
		ImageTypeEntry entry = getEntryFor(imageId);
		if (entry != null) {
			hasNoData = entry.hasNoDataDnValue();
		}
		return hasNoData;
	}

	public double getNoDataDnValue(String imageId) {
		// NaN is returned for an unknown id. NaN compares unequal to every DN, so callers should
		// test hasNoDataDnValue first.
		double noDataDnValue = Double.NaN;
		ImageTypeEntry entry = getEntryFor(imageId);
		if (entry != null) {
			noDataDnValue = entry.getNoDataDnValue();
		}
		return noDataDnValue;
	}

}
