/*
 * Combines several product contexts into one view that answers each product query by asking its
 * member contexts in the order they were added. Single-value lookups stop at the first context
 * whose answer differs from the base class's unknown value (null, -1, or size type 2). The boolean
 * checks report true if any context does. Product names are merged without duplicates. Lookups
 * read only the member contexts, not the inherited map.
 */
package jpl.mipl.mars.viewer.image.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wrapper version of the Product Context. The context is composed of multiple
 * product contexts.
 * 
 */

public class ProductContextWrapper extends ProductContext {
	/**
	 * Member contexts in insertion order; that order decides which context wins when several
	 * define the same product.
	 */
	List<ProductContext> contexts;

	/**
	 * Constructor for the context wrapper.
	 */
	public ProductContextWrapper(String id) {
		super(id);

		contexts = new ArrayList<ProductContext>();

	}

	/**
	 * Null and already-present contexts are ignored. ProductContext defines no equals, so contains
	 * compares by identity: the same object cannot be added twice, but two distinct contexts with
	 * equal contents both can.
	 */
	public void addProductContext(ProductContext pc) {
		if (pc != null && !contexts.contains(pc)) {
			contexts.add(pc);
		}
	}

	/**
	 * Returns the first geometry type other than -1. A context that lists the product with an
	 * explicit -1 looks the same as one that lacks it, so the search moves on to later contexts.
	 */
	public int getGeometryType(String productName) {
		int geometryType = -1;
		for (Iterator it = contexts.iterator(); it.hasNext()
				&& geometryType == -1;) {
			ProductContext pc = (ProductContext) it.next();
			geometryType = pc.getGeometryType(productName);
		}
		return geometryType;
	}

	public String getImageId(String productName) {
		String imageId = null;
		for (Iterator it = contexts.iterator(); it.hasNext() && (imageId == null);) {
			ProductContext pc = (ProductContext) it.next();
			imageId = pc.getImageId(productName);
		}
		return imageId;
	}

	public String getProductDescription(String productName) {
		String description = null;
		for (Iterator it = contexts.iterator(); it.hasNext()
				&& (description == null);) {
			ProductContext pc = (ProductContext) it.next();
			description = pc.getProductDescription(productName);
		}
		return description;
	}

	/**
	 * Keeps the first occurrence of each name across contexts, in context order. Order within one
	 * context follows that context's hash-table key order.
	 */
	public String[] getProductNames() {
		String[] names = new String[0];
		List<String> namelist = new ArrayList<String>();
		for (Iterator<?> it = contexts.iterator(); it.hasNext();) {
			ProductContext pc = (ProductContext) it.next();
			String[] subnames = pc.getProductNames();
			if (subnames != null) {
				for (int i = 0; i < subnames.length; i++) {
					String aName = subnames[i];
					// Only put a name onto the list if we don't already have it
					// in the list.
					if (!namelist.contains(aName)) {
						namelist.add(aName);
					}
				}
			}
		}

		names = namelist.toArray(names);

		return names;
	}

	/**
	 * Size type 2 doubles as the unknown value, so a product that a context stores with size 2
	 * does not stop the search. For example, contexts giving 2 then 1 for the same name yield 1.
	 */
	public int getSizeType(String productName) {
		int sizeType = 2;
		for (Iterator it = contexts.iterator(); it.hasNext()
				&& sizeType == 2;) {
			ProductContext pc = (ProductContext) it.next();
			sizeType = pc.getSizeType(productName);
		}
		return sizeType;
	}

	public int getStageType(String productName) {
		int stageType = -1;
		for (Iterator it = contexts.iterator(); it.hasNext()
				&& stageType == -1;) {
			ProductContext pc = (ProductContext) it.next();
			stageType = pc.getStageType(productName);
		}
		return stageType;
	}

	/**
	 * True as soon as any context reports it, even if an earlier context lists the same product as
	 * not linearized.
	 */
	public boolean isLinearized(String productName) {
		boolean linearized = false;
		for (Iterator it = contexts.iterator(); it.hasNext() && !linearized;) {
			ProductContext pc = (ProductContext) it.next();
			linearized = pc.isLinearized(productName);
		}
		return linearized;
	}

	/**
	 * As with isLinearized, a later context that marks the product as a thumbnail overrides an
	 * earlier one that does not.
	 */
	public boolean isThumbnail(String productName) {
		boolean thumbnail = false;
		for (Iterator it = contexts.iterator(); it.hasNext() && !thumbnail;) {
			ProductContext pc = (ProductContext) it.next();
			thumbnail = pc.isThumbnail(productName);
		}
		return thumbnail;
	}
}
