package jpl.mipl.mars.viewer.finder.mission.mer;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

/**
 * A GroupIdentifier implementation designed to provide group 
 * identifiers based on Mer mission-specific data.  In the case of
 * MER, a specific instrument type can only be used once for an image
 * taken during the same round of an experiment (same exact
 * acquisition time).
 */
public class MerGroupIdentifier implements GroupIdentifier
{
    
    protected MarsImageFileFinder finder;

    /**
     * Construct this group id identifier for use with a given
     * MarsImageFileFinder implementation
     */
    public MerGroupIdentifier(MarsImageFileFinder finder)
    {
        super();
        this.finder = finder;
    }

    /**
     * Return the group ID given a complete product path or filename,
     * based on SCLK and instrument category (different instruments
     * take different images at the same time).
     */
    public String getGroupId(String path)
    {
        // Example: SCLK "128287182" and category "navcam" give "128287182_navcam". A null category
        // leaves the id ending in "_", so such products still group by SCLK alone.
        String result = null;
        String sclk = finder.extractSclk(path);
        String instrument = finder.extractInstrumentCategory(path);
        if (instrument == null)
            instrument = "";
        result = sclk + "_" + instrument;
        return result;
    }
}
