/*
 * Creates the service that builds query URLs for a root URL. A static initializer reads a system
 * property when the class loads to set the default service type, and the public getService passes
 * that default to the protected overload. Each call returns a new file-system service for the
 * given root, whatever type is passed.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpdsmosaic;

import java.net.URL;

/**
 * Factory for the different web service implementations.  
 */
public class MslPdsMosaicW10nServiceFactory {
    public static final String PROPERTY_W10N_QUERY_TYPE = "w10n.query.service.type";

    public static final String PROPERTY_W10N_TYPE_NAME_FILESYSTEM = "filesystem"; 

    public static final int PROPERTY_W10N_TYPE_FILESYSTEM = 0;

    public static int PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM; 
    
    static {
        determineDefault();
    }
    
    /**
     * Checks for a system property override regarding the service type to use.
     */
    protected static void determineDefault() {
        String type =  System.getProperty(PROPERTY_W10N_QUERY_TYPE);
        // Matching ignores case, so "FileSystem" also selects the file-system type, while any
        // other value leaves the default unchanged.
        if (type != null && type.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_FILESYSTEM)) {
            PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
        }
    }

    protected static MslPdsMosaicW10nService getService(URL rootUrl, int type) {
        MslPdsMosaicW10nService result = null;
        // Only the filesystem service is available
        result = new MslPdsMosaicW10nSessionFileSystemService(rootUrl);
        return result;
    }
    
    public static MslPdsMosaicW10nService getService(URL rootUrl) {        
        return getService(rootUrl, PROPERTY_W10N_TYPE_DEFAULT);
    }
}
