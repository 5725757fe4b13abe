/*
 * Maps an image type name to the short label from the finder's mission UI context, with "???" as
 * the last fallback.
 */
package jpl.mipl.mars.viewer.util;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;

public class DisplayNames
{
    public static final String TYPE_UNKNOWN = "???";

    public static String getDisplayName(String typeName, MarsImageFileFinder finder)
    {
        return getDisplayName(typeName, TYPE_UNKNOWN, finder);
    }

    public static String getDisplayName(String typeName, String defaultDisplayName, MarsImageFileFinder finder)
    {
        // The default is used only when there is no finder or no context. Once a context exists,
        // its answer replaces the default. For example, if the context returns null for the type,
        // the result is "???", not the caller's default.
        String displayName = defaultDisplayName;

        if (finder != null)
        {
            MissionSpecUiContext context = finder.getUIContext();
            if (context != null)
            {
                displayName = context.getTypeShortDisplay(typeName);
            }
        }

        if (displayName == null || displayName.equals(""))
        {
            displayName = TYPE_UNKNOWN;
        }

        return displayName;
    }
}
