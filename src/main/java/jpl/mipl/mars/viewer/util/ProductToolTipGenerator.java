/*
 * Builds tooltip text for image products from the file finder stored in the application model
 * under "file_finder". The finder supplies a product namespace and a raw image type for a path.
 * The image configuration maps that pair to a type id, which keys both the image lookup for names
 * and the description catalogue for formatted text. When the finder, namespace or type id is
 * missing, the methods return null or the raw type instead of failing.
 */
package jpl.mipl.mars.viewer.util;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookup;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;
import jpl.mipl.mars.viewer.image.desc.DescriptionBasicFormatter;
import jpl.mipl.mars.viewer.image.desc.ImageDescriptionEntry;
import jpl.mipl.mars.viewer.image.desc.ImageDescriptions;
import jpl.mipl.mars.viewer.image.desc.ImageDescriptionsSingleton;

public class ProductToolTipGenerator {
	ImageConfiguration imageConfig;
	ImageDescriptions imageDescs;
	ImageTypeLookup imageLookup;
	PropertyManager appModel;
		
	public ProductToolTipGenerator (PropertyManager appModel) {
		this.appModel = appModel;
		init();
	}
	
	protected void init () {
	    imageConfig = ImageConfigurationSingleton.getConfiguration();
	    imageLookup = imageConfig.getImageLookup();
		imageDescs = ImageDescriptionsSingleton.getInstance();
		
		if (appModel == null) {
			// A null model given to the constructor is replaced with the shared application
			// property manager.
			appModel = ApplicationPropertyManager.get();
		}
	}
	
	/**
	 * For products managed by supplemental description, return the appropriate tooltip text
	 * @param imagePath path of the image
	 * @return the supplemental description, or null if there is none
	 */
	public String getToolTipTextForImage (String imagePath) {
		String retVal = null; 
		if (appModel.getProperty("file_finder") != null) {
			MarsImageFileFinder mif = (MarsImageFileFinder)appModel.getProperty("file_finder");
			MissionSpecUiContext uiContext = mif.getUIContext(); 
			if (uiContext != null) {
				String desc = uiContext.getSupplementalDescription(imagePath);
				// An empty supplemental description is treated like none, so the caller gets null.
				if (desc != null && !desc.isEmpty()) {
					retVal = desc;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Return the description of the image's product type, formatted as HTML lines
	 * @param imagePath path of the image
	 * @return the formatted description, or null if the type is unknown
	 */
	public String getToolTipDescriptionForImage (String imagePath) {
		String imgDescId = getImageTypeId(imagePath);
		String retVal = null;
		
		if (imgDescId != null) {

	        ImageDescriptionEntry ide = imageDescs.getImageDescription(imgDescId);
	        
	        if (ide != null) {
	        	// Line selectors passed unchanged to the formatter.
	        	int[] lines = {2, 4, 8, 64};
	        
	        	// Both CRLF and LF line breaks become HTML breaks, so "A\r\nB" yields "A<br />B";
	        	// a lone CR is left as it is.
	        	retVal = (new DescriptionBasicFormatter()).format(ide, lines).replaceAll("(\r\n|\n)", "<br />");

	        }
		}
		
		
		return retVal;
	}
	
	protected String getImageTypeId (String path) {
		String namespace = getNamespace();
		String rawImageType = getProductType(path);
		String retVal = null;
		
		// Both the namespace and the raw type are needed for the lookup; if either is missing, the
		// result is null.
		if (namespace != null && rawImageType != null) {
			try {
				retVal = imageConfig.getImageTypeId(namespace, rawImageType);
			}
			catch(ImageTypeLookupException e) {
				// A lookup failure is printed and then handled as an unknown type.
				e.printStackTrace();
				retVal = null;
			}
		}
		
		return retVal;
	}
	
	protected String getProductType (String path) {
		String rawImageType = null;
		
		if (appModel.getProperty("file_finder") != null) {
			MarsImageFileFinder mif = (MarsImageFileFinder)appModel.getProperty("file_finder");
			rawImageType = mif.extractImageType(path, (short)0);
		}
		
		return rawImageType;
	}
	
	protected String getNamespace () {
		String namespace = null;
		
		if (appModel.getProperty("file_finder") != null) {
			MarsImageFileFinder mif = (MarsImageFileFinder)appModel.getProperty("file_finder");
			namespace = mif.getProductNamespace();
		}
		
		return namespace;
	}
	
	public String getToolTipTextForProduct (String path) {
		String namespace = getNamespace(); 
		String rawImageType = getProductType(path);
		String imgDescId = getImageTypeId(path);
		// Without a type id, the raw type itself is returned, and it may be null when there is no
		// finder.
		String retVal = rawImageType;
		
		if (imgDescId != null) {
			String imgName = null;
			String imgDesc = null;
			
			imgName = imageLookup.getImageName(imgDescId);

			try {
				// The configuration's product description takes priority; the lookup's own
				// description is only a fallback when the configuration has none or fails.
				imgDesc = imageConfig.getProductDescription(namespace, rawImageType);
			}
			catch(ImageTypeLookupException e) {
				imgDesc = null;
			}
	        
			if (imgDesc == null) {
				imgDesc = imageLookup.getImageDescription(imgDescId);
			}
			
			if (imgName == null) {
				// With no name for the id, raw type "ABC" and id "abc1" give "ABC [abc1]"; with a
				// name but no description, the result is "name: (no description)".
				retVal = rawImageType + " [" + imgDescId + "]";
			}
			else if (imgDesc == null) {
				retVal = imgName + ": (no description)"; 
			}
			else {
				retVal = imgName + ": " + imgDesc; 
			}
		}
		return retVal;
	}
	
}
