/*
 * Orders MER PDS images with the inherited MER comparison unchanged, but accepts only a PDS
 * finder.
 */
package jpl.mipl.mars.viewer.finder.mission.merpds;

import jpl.mipl.mars.viewer.finder.mission.mer.MerImageComparator;

public class MerPdsImageComparator extends MerImageComparator {
    public MerPdsImageComparator(MerPdsImageFileFinder finder) {
        super(finder);
    }
}
