package jpl.mipl.jade.tools.stereo.api;

/**
 * Interface designed to hold property key value strings
 * used by the stereo viewer.
 */

public interface Configuration extends jpl.mipl.mars.viewer.api.Configuration {
    public static final String PROP_NAME__LOOK_AND_FEEL = "sith.ui.lnf";
    public static final String PROP_NAME__VIEW_MODE = "sith.view.mode";
    public static final String PROP_NAME__STEREO_MODE = "sith.stereo.mode";
    /**
     * Read at startup by ApplicationModel; "true" in any case forces the hardware stereo option
     * on.
     */
    public static final String PROP_NAME__HARDWARE_FORCED = "sith.force.hardware";
}
