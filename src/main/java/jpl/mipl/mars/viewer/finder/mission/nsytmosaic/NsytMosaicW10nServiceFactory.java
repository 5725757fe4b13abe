package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import java.net.URL;


/**
 * Provides services that query the W10N interface for file data.<br /><br />
 * 
 * These services are requested through a property value called: <code>PROPERTY_W10N_QUERY_TYPE</code>, which 
 * accepts one of the constants *_W10N_TYPE_NAME_* from which the 
 * instance of the service returned from the factory will be of the types a) or b) described below.  If 
 * this property is not set or does not refer to one of the available options, the service of a) is 
 * returned.<br /><br />
 * 
 *      a) "File System" scan of a server to find the types of files of interest.<br />
 *      b) Search queries against the W10N interface.<br /><br />
 *       
 * To use the factory, invoke the method 'getService(<b>URL treeRootUrl</b>)', where treeRootUrl 
 * is the base tree for your query.
 */
 public class NsytMosaicW10nServiceFactory
{

    /** Key to retrieve value for determining query mechanism from property list. */
    public static final String PROPERTY_W10N_QUERY_TYPE = "w10n.query.service.type";

    /**
     * Names are matched against the property value ignoring case and map to the int constants
     * below.
     */
    public static final String PROPERTY_W10N_TYPE_NAME_FILESYSTEM = "filesystem";
    public static final String PROPERTY_W10N_TYPE_NAME_SEARCH = "search";

    public static final int PROPERTY_W10N_TYPE_FILESYSTEM = 0;
    public static final int PROPERTY_W10N_TYPE_SEARCH = 1;

    /** Default type.  Determined in static block for this class. */
    public static int PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;

//-------------------------------------------------------------//
// ----------------- Initialization code ---------------------//
//-------------------------------------------------------------//


    static {

        // The property is read once, at class load. Later changes to the system property have no
        // effect unless determineDefault runs again.
        determineDefault();

    }


    /** Looks for processing mechanism property in system settings. */
    protected static void determineDefault()
    {
        String qType = System.getProperty(PROPERTY_W10N_QUERY_TYPE);

        // Unset or unrecognised values leave the default as the file system service.
        if (qType != null) {
            if (qType.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_SEARCH))
                PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_SEARCH;
            else if (qType.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_FILESYSTEM))
                PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
        }
    }
    
    
 //-------------------------------------------------------------//
// ----------------------- Main methods ---------------------//
//-------------------------------------------------------------//

    /**
     * @param treeRoot Base tree to be used by the service
     * @param qualifier Service type
     * @return Service of the requested type; the file system service for unknown types.
     */
    protected static NsytMosaicW10nService getService(URL treeRoot, int qualifier)
    {
        NsytMosaicW10nService interf = null;

        // Every call creates a new service instance. Unknown qualifiers fall back to the file
        // system service.
        switch (qualifier) {
            case PROPERTY_W10N_TYPE_FILESYSTEM:
                interf = new  NsytMosaicW10nSessionFileSystemService(treeRoot); 
                break;
            case PROPERTY_W10N_TYPE_SEARCH:
                interf = new NsytMosaicW10nSessionSearchService(treeRoot);
                break;
            default:
                interf = new NsytMosaicW10nSessionFileSystemService(treeRoot); 
        }
        
        return interf;
    }


    /**
     * @param treeRootUrl Base tree to be used by services
     * @return Service to be used for various operations such as querying the server for files.
     */
    public static NsytMosaicW10nService getService(URL treeRootUrl)
    {  return getService(treeRootUrl, PROPERTY_W10N_TYPE_DEFAULT);  }
    
}
