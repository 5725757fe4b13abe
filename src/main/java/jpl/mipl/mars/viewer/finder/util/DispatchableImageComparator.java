/*
 * Orders product names for a dispatching finder. When both are strings that resolve to the same
 * sub-finder, and that sub-finder has its own comparator, that comparator decides. Non-strings,
 * unrecognized names, names from different finders, or a null sub-comparator fall back to plain
 * toString ordering.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.Comparator;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

public class DispatchableImageComparator implements Comparator {
    DispatchableMarsImageFileFinder wrappedFinder;
    DefaultImageComparator defaultComparator = null;

    public DispatchableImageComparator(DispatchableMarsImageFileFinder wrappedFinder) {
        super();
        this.wrappedFinder = wrappedFinder;
        defaultComparator = new DefaultImageComparator();
    }

    public int compare(Object one, Object two) {
        int result = 0;
        boolean fellThrough = true;
        if ((one instanceof String) && (two instanceof String)) {
            String sone = one.toString();
            String stwo = two.toString();
            MarsImageFileFinder finderOne = wrappedFinder.getMatchingFileFinder(sone);
            MarsImageFileFinder finderTwo = wrappedFinder.getMatchingFileFinder(stwo);

            // The same sub-finder instance is required, so two names handled by different
            // sub-finders are always ordered as plain text.
            if ((finderOne == finderTwo) && (finderOne != null)) {
                Comparator subComp = finderOne.getImageComparator();

                if (subComp != null) {
                    result = subComp.compare(one, two);
                    fellThrough = false;
                }
            }
        }

        if (fellThrough) {
            result = defaultComparator.compare(one, two);
        }

        return result;
    }
}
