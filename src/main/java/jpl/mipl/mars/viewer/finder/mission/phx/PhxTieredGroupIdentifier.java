package jpl.mipl.mars.viewer.finder.mission.phx;

import java.io.File;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifierException;

/**
 *   Has tiers of implementations to try to find the phoenix group id.
 *   It tries the file, database and label implementations, in that order
 *   and returns the FIRST value found. 
 *   The implementations either:
 *      1. find (in the db or file) the classification of products as 
 *      a group and then mark these groups with an id.
 *      or
 *      2. Access the IMAGE_ID element in all of the products
 */

public class PhxTieredGroupIdentifier implements GroupIdentifier {

    GroupIdentifier target;  /** final target implementation */

    MarsImageFileFinder finder;

    GroupIdentifier fileTarget;  /** target implementation using a PhxIdFileGroupIdentifier */

    GroupIdentifier dbTarget;    /** target implementation using a PhxDBGroupIdentifier */

    GroupIdentifier labelTarget;  /** target implementation using a PhxLabelGroupIdentifier */

    public static String DEBUG_PROPERTY = "phx.group.id.debug";

    /** Set to true if debugging mode is valid -- false otherwise */
    boolean print_debug_messages = false;

    /**
     * Any failure while building a tier leaves that tier unset, so construction succeeds even when
     * no tier can be loaded.
     */
    public PhxTieredGroupIdentifier(MarsImageFileFinder finder) {
        this.finder = finder;
        init();
     }

    /**
     * Load order does not set lookup precedence; getGroupId always asks file, then database, then
     * label.
     */
    protected void init() {
        loadFileImplementation();
        loadDbImplementation();
        loadLabelImplementation();
        // Only the property's presence is checked, so any value, even "false", turns debugging on.
        if (System.getProperty(DEBUG_PROPERTY) != null)
            print_debug_messages = true;
    }

    /**
     *  Tries to load the database implementation if the resource is available.
     *  If it cannot be created then implementation will not be loaded and will remain
     *  in a null state.
     */
    protected void loadDbImplementation() {
        // Any Exception from the constructor, not only a missing resource, disables this tier.
        try {
            dbTarget = new PhxDBGroupIdentifier(finder);
        } catch(Exception e) {
            dbTarget = null;
        }
    }

    /**
     *  Tries to load the file implementation if the resource is available.
     *  If it cannot be created then implementation will not be loaded and will remain
     *  in a null state.
     */
    protected void loadFileImplementation() {
        try {
            fileTarget = new PhxIdFileGroupIdentifier(finder);
        } catch(Exception e) {
            fileTarget = null;
        }
    }

    /**
     *   Tries to load the implementation that uses the label
     *   If it cannot be created then implementation will not be loaded and remain in a null state.
     */
    protected void loadLabelImplementation() {
        // The field is not reset in the catch; it keeps its prior value, which is null on the
        // first load.
        try {
            labelTarget = new PhxLabelGroupIdentifier(finder);
        } catch(Exception e) {}
    }

    /**
     * Returns the first non-null id in file, database, label order, or null when every loaded tier
     * returns null or none loaded. A GroupIdentifierException from any tier propagates at once, so
     * later tiers are not tried.
     */
    public String getGroupId(String info) throws GroupIdentifierException {
        String id = null;
        if(id == null && fileTarget != null) {
            try {
               id = fileTarget.getGroupId(info);
               printDebugMessage("File", info, id);
            }catch(GroupIdentifierException e) {
                throw e;
            }
        }
        if(id == null && dbTarget != null) {
            try {
                id = dbTarget.getGroupId(info);
                printDebugMessage("Database", info, id);
            }catch(GroupIdentifierException e) {
                throw e;
            }
        }
        if(id == null && labelTarget != null) {
            try {
                id = labelTarget.getGroupId(info);
                printDebugMessage("Label", info, id);
            }catch(GroupIdentifierException e) {
                throw e;
            }
        }
        return id;
    }



    /**
     *  This is a utility method that prints an informative message to the console
     *  if debugging is turned on via the system property {@link #DEBUG_PROPERTY}
     *
     * @param source     The name of the implementation used to find the group id.
     * @param fileName   The name of the product being looked up at.
     * @param groupId    The phoenix group id that was found.
     */
    protected void printDebugMessage(String source, String fileName, String groupId) {
        // Prints to stderr only when debugging is on and a tier actually found an id; misses are
        // silent.
        if(print_debug_messages == false) return;
        if(groupId == null) return ;
        System.err.print("DEBUG::PhxGroupId> PHX Group Id from " + source);
        System.err.print(" for " + fileName);
        System.err.println(" was " + groupId);
    }


   /**
    *   Main method used for testing only
    *   @param args     The command-line arguements
    */
   public static void main(String[] args) {
      // Expects the product path as the first argument; the finder is rooted at that file's parent
      // directory.
      String filename = args[0];
      File aFile = new File(filename);
      if(aFile.canRead() == false) {
      }

      // setup a finder
      PhxFlatImageFileFinder finder = null;
      try {
        finder = new PhxFlatImageFileFinder(aFile.getParent());
      } catch(FileFinderException error) {
        error.printStackTrace();
        System.exit(1);
      }

      // setup the tiered implementation
      GroupIdentifier target = null;
      try {
         target = new PhxTieredGroupIdentifier(finder);
      } catch(Exception e) {
         e.printStackTrace();
         System.exit(1);
      }

      // perform the lookup
      String id = null;
      try {
          id = target.getGroupId(aFile.getAbsolutePath());
      } catch(GroupIdentifierException e) {
          e.printStackTrace();
          System.exit(1);
      }

      System.out.println("Group Id = " + id);
   }
}
