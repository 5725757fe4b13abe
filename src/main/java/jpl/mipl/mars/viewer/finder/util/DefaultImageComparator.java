/*
 * Orders any two objects by the natural order of their toString text.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.Comparator;

public class DefaultImageComparator implements Comparator {

    public int compare(Object one, Object two) {
        return one.toString().compareTo(two.toString());
    }
}
