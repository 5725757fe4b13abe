/*
 * Supplies UI display values from the file info passed to the constructor. The short type display
 * is the image type extracted with role 1. The long display, filter name and filter entry are
 * always null, and the supplemental description is an empty string.
 */
package jpl.mipl.mars.viewer.finder.util;

import jpl.mipl.mars.viewer.finder.MissionSpecFileInfo;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;

/**
 * Default, dummy <code>MissionSpecUiContext</code> that merely returns a reasonable default for each method
 *
 */

public class DefaultUiContext implements MissionSpecUiContext {
    /**
     * Set once by the constructor; only getTypeShortDisplay reads it.
     */
    MissionSpecFileInfo info;

    public DefaultUiContext(MissionSpecFileInfo info) {
        this.info = info;
    }

    public String getTypeShortDisplay(String productName) {
        return info.extractImageType(productName, (short) 1);
    }

    public String getTypeLongDisplay(String productName) {
        String disp = null;

        return disp;
    }

    public String getFilterName() {
        String name = null;

        return name;
    }

    public String getFilterEntry(String productName) {
        String group = null;

        return group;
    }

    public String getSupplementalDescription(String productName) {
        return ""; // nothing extra
    }
}
