/*
 * Chooses which MmmW10nService implementation to build for a root URL. A static initializer reads
 * a system property once, when the class loads, to set the default type, and the one-argument
 * getService uses that default.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.net.URL;

public class MmmW10nServiceFactory 
{
   public static final String PROPERTY_W10N_QUERY_TYPE = "w10n.query.service.type";
   
   public static final String PROPERTY_W10N_TYPE_NAME_FILESYSTEM = "filesystem";
   public static final String PROPERTY_W10N_TYPE_NAME_SEARCH = "search";
   
   public static final int PROPERTY_W10N_TYPE_FILESYSTEM = 0;
   public static final int PROPERTY_W10N_TYPE_SEARCH = 1;
   /**
    * Not final, so determineDefault can overwrite it; it starts as the file-system type (0).
    */
   public static int PROPERTY_W10N_TYPE_DEFAULT = 0;

   static 
   {
      determineDefault();
   }

   
   protected static void determineDefault()
   {
      String prop = System.getProperty(PROPERTY_W10N_QUERY_TYPE);
      
      if (prop != null)
      {
         // Matching ignores case, so "SEARCH" selects type 1; an unrecognized value such as "foo"
         // leaves the default unchanged.
         if (prop.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_SEARCH))
         {
            PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_SEARCH;
         }
         else if (prop.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_FILESYSTEM))
         {
            PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
         }
      }  
   }
   
   
   
   protected static MmmW10nService getService(URL root, int type)
   {
      // Only type 1 picks the search service; any other value, such as 0 or 7, falls through to
      // the file-system service.
      if (type == PROPERTY_W10N_TYPE_SEARCH)
      {
         return new MmmW10nSessionSearchService(root);
      }
      else
      {
         return new MmmW10nSessionFileSystemService(root);
      }
   }
   
   /**
    * @return The implementation of the web10n service selected by the default type.
    */
   public static MmmW10nService getService(URL root)
   {
      return getService(root, PROPERTY_W10N_TYPE_DEFAULT);
   }
   
}
