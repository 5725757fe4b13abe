package jpl.mipl.mars.viewer.finder.mission.phxpds;

import java.net.URL;

public class PhxW10nServiceFactory {

  // W10N stuff for phx/pds.
  public final static String PROPERTY_W10N_QUERY_TYPE = "w10n.query.service.type";
  public final static String PROPERTY_W10N_TYPE_NAME_FILESYSTEM = "filesystem";
  public final static String PROPERTY_W10N_TYPE_NAME_SEARCH = "search";
  public final static int PROPERTY_W10N_TYPE_FILESYSTEM = 0;
  public final static int PROPERTY_W10N_TYPE_SEARCH = 1;
  public static int PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
  
  static {
    // This runs once, at class load, so the property must be set before the class is first used.
    // An unrecognised value keeps the filesystem default.
    determineDefault();
  }
  
  /**
   * determine the default based on a property obtained from the system.
   */
  protected static void determineDefault() {
    String queryType = System.getProperty(PROPERTY_W10N_QUERY_TYPE);
    if (queryType != null) {
      if (queryType.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_SEARCH)) {
        PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_SEARCH;
      }
      else if (queryType.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_FILESYSTEM)) {
        PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
      }
    }
  }
  
  
  /**
   * get the w10n query service of the given type.
   * @param treeRootUrl the url
   * @param serviceType the type: "search", "filesystem"
   */
  protected static PhxW10nService getService(URL treeRootUrl, int serviceType) {
    PhxW10nService queryInterface = null;
    // The search type yields null. Every other type value gets the filesystem service.
    if (serviceType == PROPERTY_W10N_TYPE_SEARCH) {
      // no search service is available, so we get null.
      queryInterface = null;
    }
    else {
      queryInterface = new PhxW10nSessionFileSystemService(treeRootUrl);
    }
    return queryInterface;
  }
  
  
  
  
  /**
   * query what pattern of query the user is interested in, based on the system property.  Default is the filesystem
   * query style. 
   * @param treeRootUrl the url
   */
  public static PhxW10nService getService(URL treeRootUrl) {
    return getService(treeRootUrl, PROPERTY_W10N_TYPE_DEFAULT);
  }
  
  
  
}
