package jpl.mipl.mars.viewer.finder.mission.mslpds;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslmmm.MmmV2GroupIdentifier;

/**
 * Helper class for instrument specific grouping of EDRs. Can be
 * overriden by extending classes to provide type-specific grouping
 * functionality.
 * 
 */
public class MmmV2PdsGroupIdentifier extends MmmV2GroupIdentifier {

  /**
   * Constructor.
   * 
   * @param finder A fully-constructed and initialized
   *        MarsImageFileFinder.
   */
  public MmmV2PdsGroupIdentifier (MarsImageFileFinder finder) {
    // Grouping is inherited unchanged from MmmV2GroupIdentifier; this subclass is the place to add
    // PDS-specific grouping rules.
    super (finder);
  }

}
