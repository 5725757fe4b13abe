/*
 * Builds a group key for a path by joining the epoch, mosaic id, sequence id and description that
 * the supplied finder extracts from it.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

public class NsytMosaicGroupIdentifier implements GroupIdentifier {
  protected NsytMosaicImageFileFinder finder;
  
  public NsytMosaicGroupIdentifier(NsytMosaicImageFileFinder finder) {
    this.finder = finder;
  }
  
  public String getGroupId(String path) {
    //use epoch, mosaic id, sequence id, and description
    String stime = finder.extractEpoch(path);
    String keys = finder.extractMosaicId(path);
    String skeys = finder.extractSequenceId(path);
    String description = finder.extractDescription(path);
    
    // Parts are joined with no separator, and a null part is appended as the text "null".
    return stime+keys+skeys+description;
  }
}
