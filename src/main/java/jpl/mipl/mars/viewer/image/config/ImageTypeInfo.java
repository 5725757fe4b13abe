package jpl.mipl.mars.viewer.image.config;

import java.util.Properties;

/**
 * Information about the set of Image Types supported by the Mars View.
 * Used to support the display of images correctly.
 *
 * Each Image Type may correspond to a number of supported types.
 *
 */
public interface ImageTypeInfo
{
    /**
     * Placeholder that ImageTypeEntry stores when no description is given or a null is set. The
     * builder passes parsed description text straight through.
     */
    public static final String NO_DESCRIPTION = "N/A";

    /**
     * @return the 'best' representation for this id.
     */
    public String getImageTypeId(String id, String product_type);

    public String[] getImageNames();

    public String[] getImageTypes(String id);

    public String getImageDescription(String id) throws IllegalArgumentException;

    public String getDefaultType(String id) throws IllegalArgumentException;

    public String getContentClassname(String id);

    public Properties getContentProperties(String id);

    public String getOverlayClassname(String id);

    public Properties getOverlayProperties(String id);

}
