package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

/**
 * Derives a group id from a fixed segment of the product name.
 */
public class MmmV2GroupIdentifier implements GroupIdentifier {
    protected MarsImageFileFinder finder;

    public MmmV2GroupIdentifier(MarsImageFileFinder finder) {
        this.finder = finder;
    }

    @Override
    public String getGroupId(String uid) {
        String grpId = "";
        // Only uids longer than 32 characters yield an id, and shorter ones give "". A
        // 40-character uid gives characters 12 to 27.
        if(uid.length() > 32) {
            // drive-site uid segment
            grpId = uid.substring(uid.length() - 28, uid.length()-12);
        }
        return grpId;
    }
}
