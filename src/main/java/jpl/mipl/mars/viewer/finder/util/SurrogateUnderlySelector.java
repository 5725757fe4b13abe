package jpl.mipl.mars.viewer.finder.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * Underly selector that subsets the underlays by overlay ID, falling back to a
 * platform dependent surrogate overlay ID.
 */

public abstract class SurrogateUnderlySelector extends DefaultUnderlySelector {

	public SurrogateUnderlySelector(MarsImageFileFinder finder) {
		super(finder);
	}

	public Object select(List<Object> underlays) {
		return super.select(underlays);
	}

	abstract protected String getSurrogateOverlayId(Object location);

	/**
	 * Subsetting:
	 * 
	 * <p>
	 * For a given location:
	 * 
	 * <p>
	 * 1. First checks if there are any underlays with the exact same overlay ID
	 * to begin with. If there are any, return the underlays list.
	 * 
	 * <p>
	 * 2. If no exact overlay IDs have been found, get a 'surrogate Overlay ID'
	 * for the location in question. This is platform dependent, so a function
	 * 'getSurrogateOverlayId(location)' is left open-ended in this case. If there
	 * are any underlays with the surrogate overlay ID, return the underlays
	 * list.
	 * 
	 * <p>
	 * 3. The resulting list is passed on to select(List). If neither of the
	 * above produced a non-empty list, select(List) is called with null.
	 */
	public Object select(List<Object> underlays, Object location) {
		String overlay_id1 = finder.getOverlayId(location.toString());
		String overlay_id2 = getSurrogateOverlayId(location);

		// overlay_id1 must not be null here. A surrogate equal to the exact ID is dropped so the
		// same subset is not searched twice.
		if (overlay_id1.equals(overlay_id2)) {
			overlay_id2 = null;
		}
		List subset_underlays = null;
		// Filtered once; both overlay-ID passes search this same subset.
		List temp_subset = subsetUnderlays(underlays);
		List<Object> subset_underlays2 = null;
		subset_underlays2 = subsetOverlayId(temp_subset, overlay_id1);

		// The surrogate ID is tried only when the exact ID matches nothing. An empty result
		// becomes null, so select(List) never receives an empty list from this method.
		if (subset_underlays2 == null || subset_underlays2.isEmpty()) {
			if (overlay_id2 != null) {
				subset_underlays2 = subsetOverlayId(temp_subset, overlay_id2);
				if (subset_underlays2 == null || subset_underlays2.isEmpty()) {
					subset_underlays2 = null;
				}
			} else {
				subset_underlays2 = null;
			}
		}
		subset_underlays = subset_underlays2;

		return select(subset_underlays);
	}

	/**
	 * Returns an empty list, never null, including when overlay_id is null.
	 */
	protected List<Object> subsetOverlayId(List<Object> underlays, String overlay_id) {
		List<Object> subset_result = new ArrayList<Object>();
		if (overlay_id != null) {
			Iterator iter = underlays.iterator();
			while (iter.hasNext()) {
				Object underly = iter.next();
				// Check for matching overlay id
				String filename = underly.toString();
				String curr_overlay_id = finder.getOverlayId(filename);
				if (overlay_id.equals(curr_overlay_id)) {
					subset_result.add(underly);
				}
			}
		}
		return subset_result;
	}

}
