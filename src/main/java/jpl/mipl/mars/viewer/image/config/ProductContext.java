package jpl.mipl.mars.viewer.image.config;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class used to provide a mapping from a product name to the image type ID
 * appropriate for the image data for that product.
 * 
 * <p>
 * Products are defined at the mission or mission phase level, so each
 * ProductContext defines the product type defined in for a particular such
 * context.
 */

public class ProductContext {
	/**
	 * Keyed by product name. Hashtable rejects null keys, so adding or looking up a null product
	 * name throws NullPointerException.
	 */
	Map<String, ProductEntry> map;
	String id;

	/**
	 * Constructor for the context.
	 */
	public ProductContext(String id) {
		this.id = id;
		map = new Hashtable<String, ProductEntry>();
	}

	/**
	 * Adds the product name to image type nameassociation to the context.
	 */
	public void addEntry(String entryString, String imageTypeId) {
		ProductEntry entry = new ProductEntry(entryString, imageTypeId);
		// A product name added again replaces the earlier entry.
		map.put(entry.getValue(), entry);
	}

	/**
	 * Adds the product name to image type nameassociation to the context.
	 */
	public void addEntry(String entryString, String imageTypeId,
			int geometryType, int sizeType, int stageType, String description) {
		ProductEntry entry = new ProductEntry(entryString, imageTypeId,
				geometryType, sizeType, stageType, description);
		map.put(entry.getValue(), entry);
	}

	/**
	 * Returns the name of all products associated to this context for this
	 * context
	 */
	public String[] getProductNames() {
		// Order follows the Hashtable's key order, not the order of addition, and is not
		// guaranteed to be stable.
		String[] names = new String[0];
		Set<String> nameSet = map.keySet();
		List<String> nameList = new ArrayList<String>(nameSet);
		names = nameList.toArray(names);
		return names;
	}

	/**
	 * Returns the id identifying this context.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Returns the image type Id that should be used to process image data for
	 * the context and product, or null if no name was found for the context and
	 * product or their combination
	 */
	public String getImageId(String productName) {
		String imageId = null;
		// Unknown product names give null. A null name throws, because Hashtable.get rejects null.
		ProductEntry entry = map.get(productName);
		if (entry != null) {
			imageId = entry.getImageId();
		}
		return imageId;
	}

	/**
	 * Returns whether the product represents a thumbnail or not. Thumbnails are
	 * products with size type 1.
	 */
	public boolean isThumbnail(String productName) {
		boolean thumbnail = false;
		ProductEntry entry = map.get(productName);
		if (entry != null) {
			// Only size type 1 counts, and unknown products are never thumbnails.
			thumbnail = (entry.sizeType == 1);
		}
		return thumbnail;
	}

	/**
	 * Returns whether the product represents a linearized image or not.
	 * Linearized images are products with geometry type 1 or 2.
	 */
	public boolean isLinearized(String productName) {
		boolean linearized = false;
		// An unknown product yields geometry -1, so it is reported as not linearized.
		int type = getGeometryType(productName);
		linearized = (type == 1
				|| type == 2);
		return linearized;
	}

	/**
	 * Returns the geometry type of the product for the specified product name,
	 * or -1 if the product is unknown.
	 */
	public int getGeometryType(String productName) {
		int geometryType = -1;
		ProductEntry entry = map.get(productName);
		if (entry != null) {
			geometryType = entry.geometryType;
		}
		return geometryType;
	}

	/**
	 * Returns the size type of the product for the specified product name,
	 * or 2 if the product is unknown.
	 */
	public int getSizeType(String productName) {
		// The default of 2 equals the two-argument ProductEntry default, so an unknown product and
		// one added without types look the same here.
		int sizeType = 2;
		ProductEntry entry = map.get(productName);
		if (entry != null) {
			sizeType = entry.sizeType;
		}
		return sizeType;
	}

	/**
	 * Returns the stage type of the product for the specified product name,
	 * or -1 if the product is unknown.
	 */
	public int getStageType(String productName) {
		int stageType = -1;
		ProductEntry entry = map.get(productName);
		if (entry != null) {
			stageType = entry.stageType;
		}
		return stageType;
	}

	/**
	 * Returns the description type of the product for the specified product name.
	 */
	public String getProductDescription(String productName) {
		String description = null;
		ProductEntry entry = map.get(productName);
		if (entry != null) {
			description = entry.description;
		}
		return description;
	}
	
	/**
	 * Utility class for storing context entries.
	 *
	 */
	class ProductEntry {
		String entryString;
		int geometryType;
		int sizeType;
		String imageTypeId;
		int stageType;
		String description;

		/**
		 * The defaults -1, 2, -1 and null are the same values the getters return for an unknown
		 * product.
		 */
		public ProductEntry(String entryString, String imageTypeId) {
			this(entryString, imageTypeId, -1,
					2, -1, null);
		}

		public ProductEntry(String entryString, String imageTypeId,
				int geometryType, int sizeType, int stageType,
				String description) {
			this.entryString = entryString;
			this.imageTypeId = imageTypeId;
			this.geometryType = geometryType;
			this.sizeType = sizeType;
			this.stageType = stageType;
			this.description = description;
		}

		public String getValue() {
			return entryString;
		}

		public String getImageId() {
			return imageTypeId;
		}
	}
}
