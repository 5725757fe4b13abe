package jpl.mipl.mars.viewer.finder.mission.mslpds;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.msl.MslGroupIdentifier;

/**
 * Group identifier for OPGS PDS product names, using the MSL group identification.
 */
public class OpgsPdsGroupIdentifier extends MslGroupIdentifier
{
    /**
     * Constructor
     */
    public OpgsPdsGroupIdentifier(MarsImageFileFinder ff) {
        // Group identification is inherited unchanged; the finder only goes to the superclass.
        super(ff);
    }
}
