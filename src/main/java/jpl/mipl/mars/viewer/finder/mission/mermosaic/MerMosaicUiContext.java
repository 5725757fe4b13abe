/*
 * Turns a product path into display text for the viewer by calling the finder's extraction
 * methods. It produces a short type label, the projection as the filter value, and a bracketed
 * note giving processing state and extension. Processing states 2 and 1 from extractProcessState
 * are shown as archive and special.
 */
package jpl.mipl.mars.viewer.finder.mission.mermosaic;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;

public class MerMosaicUiContext implements MissionSpecUiContext {

   /**
    * Every display method hands path parsing to this finder.
    */
   MerMosaicImageFileFinder info;

   public MerMosaicUiContext(MerMosaicImageFileFinder info) {
	       
      this.info = info;
      
   }

   @Override
   public String getTypeShortDisplay(String imagePath) {
	   
      String	imageType	= info.extractImageType(imagePath, (short)1);
      String	projection	= info.extractProjection(imagePath);
      String	extension	= info.extractExtension(imagePath);
      String	suffixStr		= "";
      
      int processing = info.extractProcessState(imagePath);
      
      if (processing == 2) {
    	  suffixStr = "-A";
      }
      else if (processing == 1) {
    	  suffixStr = "-S";
      }

      final String UNKNOWN_STR = "???";
      final String EMPTY_STR   = "";
      final String IMG_STR     = "img";
      final String DOT         = ".";
      String extensionTrail = "";
      
      if (imageType   == null) {imageType   = UNKNOWN_STR;}
      if (projection  == null) {projection  = EMPTY_STR;}
      if (extension   == null) {extension   = EMPTY_STR;}

      String extLower = extension.toLowerCase();
	  // The "img" extension is the default and adds nothing, so only other extensions appear,
	  // lowercased after a dot.
	  if (extLower.equals(IMG_STR) ) { 
		  
            	extensionTrail = EMPTY_STR;
            } else {
        	extensionTrail = DOT + extLower;
            }
 
      return (imageType 
    		  + suffixStr 
    		  + extensionTrail
    		  );
   }

   @Override
   public String getTypeLongDisplay(String imagePath) {
      return null;
   }

   @Override
   public String getFilterName() {
      return "Projection";
   }

   @Override
   public String getFilterEntry(String imagePath) {
      return info.extractProjection(imagePath);
   }


   public String getDescriptionFor(String imagePath) {

	   return "";
   }

   
   @Override
   public String getSupplementalDescription(String imagePath) {
      
      String desc = "";
      List<String> comps = new ArrayList<String>();
      
      // Example: an archive path ending in ".IMG" gives "(Processing State: Archive)". A plain
      // directory with extension "vic" gives "(Extension: vic)".
      int processing = info.extractProcessState(imagePath);

      if (processing == 2) {
    	  
    	  comps.add("Processing State: Archive");
      }
      else if (processing == 1) {
    	  
    	  comps.add("Processing State: Special");
      }
      
      String extensionUpper = info.extractExtension(imagePath);
      String extension      = extensionUpper == null ? null : extensionUpper.toLowerCase();
      final String IMG_STR = "img";
 	  // A null extension does not equal "img", so it is listed as "Extension: null".
 	  if (!IMG_STR.equals(extension)) {             
 		 
 		 comps.add("Extension: " + extension + "");
 	  }

       desc = IOUtils.join(comps, " , ");
       
       // When neither state nor extension applies, the empty string is returned without
       // parentheses.
       if (!desc.isEmpty()) {
          desc = "(" + desc + ")";
       }

       return desc;
   }
}
