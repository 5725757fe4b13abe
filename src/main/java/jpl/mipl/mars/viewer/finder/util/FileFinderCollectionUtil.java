package jpl.mipl.mars.viewer.finder.util;

import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * FileFinderCollectionUtil
 * A utility class for batched/collection operations on MarsImageFileFinders.
 * 
 *
 */
public class FileFinderCollectionUtil {

	/**
	 * Extract values for the 'type' property from a collection of image names or urls 
	 * (representing one or more images).
	 * 
	 * @param finder The MarsImageFileFinder to use for extraction.
	 * @param imageNames The list of image names or urls.
	 * @param requestedFormat The request 'type' format.
	 * @return The list of stringified values for the type property.
	 */
	public static List extractImageTypes(MarsImageFileFinder finder, List imageNames, short requestedFormat) {
		// The TreeSet both removes duplicates and sorts, so the list comes back in natural order.
		// E.g. "b", "A", "a" give ["A", "B"].
		TreeSet unique = new TreeSet();
		List names = new Vector();
		
		 int size = imageNames.size();

		 for (int i = 0; i < size; i++) {
			 // extractImageType must not return null here, since the type is uppercased directly.
			 String type = finder.extractImageType((String)imageNames.get(i), requestedFormat);
			 unique.add(type.toUpperCase()); // force uppercase
		 } 
		 
		 // now flatten set and transfer to list
		 Iterator it = unique.iterator();
		 while (it.hasNext()) {
			 names.add(it.next());
		 }
		
		return names;
	}
	
}
