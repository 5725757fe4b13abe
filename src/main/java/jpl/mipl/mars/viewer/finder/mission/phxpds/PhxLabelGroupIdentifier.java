/*
 * Reads a product's image label and returns its IMAGE_ID value as the group id. getGroupId hands
 * the filename to getGroupIdFromLabel, which loads the image through IIOImageUtils, takes the
 * native metadata tree as a DOM Document and searches it with DOMutils. The finder is used only by
 * the inner filter, which compares clock values extracted from filenames. domUtils is created in
 * init, so it must run before any lookup.
 */
package jpl.mipl.mars.viewer.finder.mission.phxpds;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.metadata.IIOMetadata;

import jpl.mipl.io.util.DOMutils;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.phx.PhxFlatImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifierException;
import jpl.mipl.mars.viewer.util.IIOImageUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PhxLabelGroupIdentifier implements GroupIdentifier {

    public static final String KEY_IMAGE_ID = "IMAGE_ID";

    protected MarsImageFileFinder finder;

    protected DOMutils domUtils;

   
    public PhxLabelGroupIdentifier(MarsImageFileFinder finder) throws Exception {
        this.finder = finder;
        init();
    }
    /**
     * Exceptions thrown here propagate out of the constructor.
     */
    protected void init() throws Exception {
        domUtils = new DOMutils();
    }

    public String getGroupId(String info)  throws GroupIdentifierException {
        return getGroupIdFromLabel(info);
    }

    /**
     * Returns null when the image cannot be read or the label has no non-empty IMAGE_ID.
     */
    protected String getGroupIdFromLabel(String fname) {
        String groupId = null;
        Document label = getLabelAsTree(fname);
        if(label != null) {
            groupId = getValueOfPath(label, KEY_IMAGE_ID);
        }
        return groupId;
    }

    protected Document getLabelAsTree(String fname) {
        Document tree = null;
        IIOMetadata meta;
        IIOImage image = null;
        try {
            image = IIOImageUtils.getImage(fname);
        } catch(IOException e) {
            image = null;
        }
        // no readable image means no label
        if(image == null) return null;
        meta = image.getMetadata();
        // The cast requires the native metadata tree to be a Document; any other node type throws
        // ClassCastException.
        tree = (Document) meta.getAsTree(meta.getNativeMetadataFormatName());
        meta.reset();
        meta = null;
        return tree;
    }

    /**
     *  parses the XML document (well, DOM representation)
     *  for the value of a node with a key or name attribute of keyValue.
     *  @return String
     */
    protected String getValueOfPath(Node document, String keyValue) {
        String value = null;
        // Tries items whose key attribute matches first, then items whose name attribute matches.
        // An empty result is treated as missing, so an empty key match still falls through to the
        // name lookup.
        String path = "//item[@key='"+keyValue+"']";
        value = domUtils.getItemValue(document, path);
        if(value == null || value.equals("")) {
            String path2 = "//item[@name='"+keyValue+"']";
            value = domUtils.getItemValue(document, path2);
        }
        // An empty name match is turned into null so callers see a single "not found" value.
        if(value != null && value.equals("")) value = null;
        return value;
    }

    /**
     * Accepts filenames whose extracted clock value lies within timeDelta of the clock value of
     * the file given to setSource.
     */
    class HeuristicFileFilter implements FilenameFilter {
        protected long timeDelta = 30 * 1000; /** allowable difference in time */
        protected long targetSclk = 0;    /** extracted SCLK from target image */
        protected boolean deltaAbsolute = true;  /** True means use abs value; false means positive/negative sign matters */

        /**
         * Both constructors overwrite the field initializer, so the default window is 5, compared
         * directly against the clock difference.
         */
        public HeuristicFileFilter() {
            this(5);
        }

        public HeuristicFileFilter(long timeDeltaInSeconds) {
            this.timeDelta = timeDeltaInSeconds;
        }

        /**
         * Must be called before accept, otherwise targetSclk stays 0. A null or non-numeric clock
         * becomes an IllegalArgumentException.
         */
        public void setSource(String targetFilename) {
            String sclk = finder.extractSclk(targetFilename);
            try {
                targetSclk = Long.parseLong(sclk);
            }catch(NumberFormatException e) {
                throw new IllegalArgumentException("NumberFormatException: " + e.getMessage());
            }
        }

        public void setSclkDelta(long value) {
            this.timeDelta = value;
        }

        public void setDeltaAbsolute(boolean trueOrFalse) {
            this.deltaAbsolute = trueOrFalse;
        }

        public boolean accept(File dir, String name) {
            String sclk = finder.extractSclk(name);
            long sourceSclk = 0;
            try {
                sourceSclk = Long.parseLong(sclk);
            }catch(NumberFormatException e) {
                // Names without a numeric clock are rejected rather than raising an error.
                return false;
            }
            // Example: target 1000, name 1004, delta 5 gives diff 4, which is accepted in absolute
            // mode.
            long diff = sourceSclk - targetSclk;
            // is this within timeDelta of our targetSclk
            if(deltaAbsolute) {
                if(Math.abs(diff) <= timeDelta) return true;
            }else {
              // do some odd logic to compare either side of the timeDelta
              if(timeDelta > 0) {
                if(timeDelta >= diff) {
                   return true;
                }
              }else {
                if(timeDelta <= diff) {
                   return true;
                }
              }
            }
            return false;
        }
    }
    
     /**
     *   Main method used for testing only
     *   @param args     The command-line arguements
     */
   public static void main(String[] args) {
      // Needs one argument, the product path. Each failure below exits with status 1.
      String filename = args[0];
      File aFile = new File(filename);
      if(aFile.canRead() == false) {
          System.err.println("Cannot access " + filename);
          System.exit(1);
      }

      // setup a finder
      PhxFlatImageFileFinder finder = null;
      try {
        // The finder is rooted at the product's parent directory.
        finder = new PhxFlatImageFileFinder(aFile.getParent());
      } catch(FileFinderException error) {
        error.printStackTrace();
        System.exit(1);
      }
   
      // setup the label implementation
      GroupIdentifier target = null;
      try {
         target = new PhxLabelGroupIdentifier(finder);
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
