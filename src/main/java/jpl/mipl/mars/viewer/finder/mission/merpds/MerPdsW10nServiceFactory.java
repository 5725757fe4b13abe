package jpl.mipl.mars.viewer.finder.mission.merpds;

import java.net.URL;

/**
 * Creates the query service.
 * 
 */
public class MerPdsW10nServiceFactory {
   public static final String PROPERTY_W10N_QUERY_TYPE = "w10n.query.service.type";
   public static final String PROPERTY_W10N_TYPE_NAME_FILESYSTEM = "filesystem";
    
   public static final int PROPERTY_W10N_TYPE_FILESYSTEM = 0;
    
   /**
    * Not final: the static initializer may reset it once at class load, and later property changes
    * are ignored.
    */
   public static int PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
   
   static {
     determineDefault();
   }
   protected static void determineDefault() {
     String defaultStr = System.getProperty(PROPERTY_W10N_QUERY_TYPE);
     // "filesystem" is the only recognised value, and it equals the current default, so any
     // setting leaves the default unchanged.
     if (defaultStr != null && defaultStr.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_FILESYSTEM)) {
         PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
     }
   } 
   
   //TBD: Allow specifying other compile time services?
   protected static MerPdsW10nService getService(URL treeRoot, int serviceType) {
	   // serviceType does not affect the result; the file-system service is always returned.
	   MerPdsW10nService service = null;
	   // only the file system service is available
	   service = new MerPdsW10nSessionFileSystemService(treeRoot);
	   return service;
	}
   /**
    * Returns a service object suitable for querying the given url.
    */
   public static MerPdsW10nService getService(URL treeRoot) {
	   return getService(treeRoot, PROPERTY_W10N_TYPE_DEFAULT);
	}
}
