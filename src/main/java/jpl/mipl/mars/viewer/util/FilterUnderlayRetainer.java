package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * Provides some utility functions for ensuring file source types
 * are correctly represented when using filters with a file search
 * result based on a {@link jpl.mipl.mars.viewer.finder.MarsImageFileFinder} instance.
 * <p>
 * Instances of this are thread-safe.
 * 
 */
public class FilterUnderlayRetainer {

	/**
	 * Provides a suggested list of underlays to include, based on the full listing of
	 * all grouping structure of files returned.  A separate filtered list is also
	 * provided.  If it is found that "original" (bottom-most) image types are 
	 * not in the filtered list, but are present in the full list, then the 
	 * corresponding "original" file will be added to the return filtered list.
	 * 
	 * @param finder file finder instance used to perform categorizations on files.
	 * @param a_full the full unfiltered file listing.
	 * @param a_filtered the filtered file listing.
	 * @return an "adjusted" file listing that is based on the <code>a_filtered</code>
	 * input parameter.  This new list should be supplied either way, whether or not there
	 * are any changes made to the filtered list.
	 */
	public List ensureSourceTypeIncludes(MarsImageFileFinder finder, final List a_full, List a_filtered) {
		// The result is a copy, so the caller's filtered list is not modified.
		List out = new ArrayList();
		out.addAll(a_filtered);
		ensureLists(finder, a_full, out);
		return out;
	}

	protected void ensureLists(MarsImageFileFinder finder, final List a_full, List a_filtered) {
		// only geometry source type equivalents across groups are considered
		List uniqueFullGeoTypes = getGeoTypes(finder, a_full);
		List uniqueFilteredGeoTypes = getGeoTypes(finder, a_filtered);
		// For each geometry type seen in the filtered list, a source-type file of that geometry is
		// added from the full list if the filtered list has none.
		Iterator<Integer> ut = uniqueFilteredGeoTypes.iterator();
		int uniqueType;

		while(ut.hasNext()) {
			uniqueType = ut.next().intValue();
			// The loop iterates a separate list of types, so adding to a_filtered inside it does
			// not disturb the iteration.
			int filteredIndex = getIndexForGeoSource(finder, a_filtered, uniqueType);
			if(filteredIndex == -1) {
				// We found a file type in a given search group that our filter does not match
				// Now check again within the original (source) groups to see if we have a
				// potential 'original' file type that needs to be added to the filtered listing.
				int origIndex = getIndexForGeoSource(finder, a_full, uniqueType);
				// Only the lowest-index matching file from the full list is added, once per
				// geometry type.
				if(origIndex != -1) {
					// We found a geometry source type
					a_filtered.add(a_full.get(origIndex));
				}
			}
		}
	}

	/**
	 * Finds a typical source material (e.g. VIC file type)
	 * related to the geometry type specified for the given list of files.  Generally, there will only be
	 * one found in the list; if there are several, the one with the lowest index is returned. 
	 * <p> 
	 * @param a_finder the file finder instance that can perform file categorizations.
	 * @param a_list the list of files to search over.
	 * @param a_geoType the unique geoType to search for in the a_list.
	 * 
	 * @return an index to a file in <code>a_list</code> with a matching <code>a_geoType</code>
	 * or -1 if not found.
	 */
	protected int getIndexForGeoSource(MarsImageFileFinder a_finder, final List a_list, int a_geoType) {
		int origIndex = -1;

		String fname = null;

		// search from last to first
		for(int i = a_list.size()-1; i >= 0; i--) {
			Object fo = a_list.get(i);
			// Entries that are not Strings are ignored.
			if(fo instanceof String) {
				fname = (String)fo;

				String it = a_finder.extractImageType(fname, (short) 1);
				int gType = a_finder.extractGeometryType(fname);
				if(a_finder.isTypeSource(it) && (gType == a_geoType)) {
					origIndex = i;
				}
			}
		}

		return origIndex;
	}

	/**
	 * @param a_finder the file finder instance that can perform file categorizations.
	 * @param a_results the file listing to get the unique geometry types from.
	 * @return a List of unique Integer geometry types based on the self-complete list of files supplied in
	 * a_results.
	 */
	protected List<Integer> getGeoTypes(MarsImageFileFinder a_finder, final List a_results) {
		List uniqueTypes = new ArrayList();
		Object fo = null;
		String fname = null;

		// search from last to first
		for(int i = a_results.size()-1; i >= 0; i--) {
			fo = a_results.get(i);
			if(fo instanceof String) {
				fname = (String)fo;

				int gType = a_finder.extractGeometryType(fname);
				Integer gtInt = Integer.valueOf(gType);
				if(!uniqueTypes.contains(gtInt)) {
					uniqueTypes.add(gtInt);
				}
			}
		}

		return uniqueTypes;
	}
}
