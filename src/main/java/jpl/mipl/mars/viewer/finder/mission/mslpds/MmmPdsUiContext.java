package jpl.mipl.mars.viewer.finder.mission.mslpds;

import jpl.mipl.mars.viewer.finder.mission.mslmmm.MmmUiContext;

/**
 * Adds nothing to MmmUiContext; it exists so that a UI context can be built from the PDS finder
 * type.
 */
public class MmmPdsUiContext extends MmmUiContext {

/**
 * Constructor.
 * 
 * @param finder A fully-constructed and initialized
 * MarsImageFileFinder.
 */

public MmmPdsUiContext(MmmV2PdsImageFileFinder finder) {

super(finder);

} // End constructor.

} // End class.
