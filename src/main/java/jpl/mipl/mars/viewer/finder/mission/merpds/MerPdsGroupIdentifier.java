/*
 * Builds a grouping key for a MER PDS image by joining the finder's sclk and instrument category
 * with an underscore.
 */
package jpl.mipl.mars.viewer.finder.mission.merpds;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mer.MerGroupIdentifier;

public class MerPdsGroupIdentifier extends MerGroupIdentifier {

    public MerPdsGroupIdentifier (MarsImageFileFinder finder) {
        super(finder);
    }

    public String getGroupId (String path) {
        String sclk = finder.extractSclk(path);
        String category = finder.extractInstrumentCategory(path);
        // A null category becomes empty, so the key then ends in a bare underscore, for example
        // "123456789_".
        if (category == null) {
            category = "";
        }

        return sclk + "_"+category;
    }
}
