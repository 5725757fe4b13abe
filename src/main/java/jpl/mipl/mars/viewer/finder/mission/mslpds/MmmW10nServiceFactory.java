package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.net.URL;

/**
 * A factory to create the appropriate type of the interface for getting directory listings from
 * the various W10n protocol interfaces.
 */
public class MmmW10nServiceFactory {
    
    /** Property identifying the system property to dictate the W10n query service type for all following instantiations. */
    public static final String PROPERTY_W10N_QUERY_TYPE = "w10n.query.service.type";
    /** Property identifying the default W10n query service type to be of type filesystem. */
    public static final String PROPERTY_W10N_TYPE_NAME_FILESYSTEM = "filesystem";
    /** Property identifying the filesystem version of W10n query service. */
    public static final int PROPERTY_W10N_TYPE_FILESYSTEM = 0;
    
    /** Default to the default-default */
    public static int PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
    
    
    static {
        // Runs once when the class loads, so later changes to the property are not seen by
        // getService(URL).
        determineDefault();
    }
    
    
    /**
     * Determine the default type of W10n service to instantiate.  Specifically, determine the
     * default service type.
     */
    protected static void determineDefault() {
        String propValue = System.getProperty(PROPERTY_W10N_QUERY_TYPE);

        if ( null != propValue ) {
            // Only "filesystem", ignoring case, is recognized; any other value keeps the current
            // default.
            if (propValue.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_FILESYSTEM)) {
                PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
            }
        }
    }
    
    /**
     * Return an instance of the specified W10n query service.
     * @param url URL of the root 
     * @param serviceType An integer representing the type of W10n query service (e.g., filesystem via http request)
     * @return MmmPdsW10nService instance
     */
    protected static MmmPdsW10nService getService(URL url, int serviceType) {
        // serviceType is not consulted; every call returns a new file system service instance.
        return new MmmW10nSessionFileSystemService(url); // NOTE: Only instantiate one ... the filesystem version.
    }
    
    
    /**
     * Return an instance of the specified W10n query service.
     * @param url URL of the root 
     * @return MmmPdsW10nService instance
     */
    public static MmmPdsW10nService getService(URL url) {
        // Uses the default fixed when the class was loaded.
        return getService(url, PROPERTY_W10N_TYPE_DEFAULT);
    }
}
