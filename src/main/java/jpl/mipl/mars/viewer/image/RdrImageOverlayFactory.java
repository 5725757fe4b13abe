package jpl.mipl.mars.viewer.image;

import java.awt.image.RenderedImage;
import java.lang.reflect.Constructor;
import java.util.Properties;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationLoader;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookup;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferencesParseUtil;

/**
 *
 * Factory class to create RdrImageOverlay objects. Each image coming into
 * the system is analyzed further with a view towards creating the appropriate
 * sub-classed image overlay object.
 * 
 * Images classes are determined using a combination of the mission name and product name from the image. If
 * the mission name is not available or not provided, just the product name is used.
 * 
 * 
 * This factory uses the ImageConfigurationLoader and ImageConfiguration classes
 * to help with image type matching and lookup.
 * 
 */
public class RdrImageOverlayFactory {
    private static ImageConfiguration typeInfo;

    private static boolean inited = false;
	/**
	 * Unlike the content factory, traces are off by default here. The system property
	 * overlayfactory.show.exception can turn them on, and it is read once at first use.
	 */
	private static boolean showStackTrace = false;

    protected static void loadImageInfo() {
        ImageConfigurationLoader loader = new ImageConfigurationLoader();
        typeInfo = loader.getImageConfiguration();
    }
    
    /**
     * Create an image overlay object. The methods/functions available in the overlay
     * will depend on the actual mission and product.
     * @param mission       the mission of the image, used together with the product id for the type lookup
     * @param ProductId     Product Id for the image
     * @param image     the RenderedOp object for the image. Cannot be null.
     * @param overlayImage
     * @param unformattedImageOp
     * @param manager   the PropertyManager to be used. If a custom PropertyManager is create for the overlay, this can be done
     *                  in the createProduct() method. Cannot be null.
     * @return  the RdrImageOverlay object, or null if the configured overlay class cannot be built.
     */
    public static RdrImageOverlay createProduct(String mission, String ProductId, RenderedOp image, RenderedOp overlayImage, RenderedOp unformattedImageOp, PropertyManager manager) {
        // Loads the configuration and reads the trace override on the first call only.
        ensureInited();
        String id = null;
        try {
            id = typeInfo.getImageTypeId(mission, ProductId);
        }
        catch(ImageTypeLookupException e) {
            // A failed lookup leaves id null, which leads to an RdrDefaultImageOverlay with no
            // configured properties.
            System.err.println("Error occured during image lookup: " + e.getMessage());
            id = null;
        }
        // The product id goes in the filename position. Overlays built through this method
        // therefore receive it as their last constructor argument and as the default preference
        // name.
        return createImage(ProductId, id, image, overlayImage, unformattedImageOp, manager);
    }
    
    /**
     * Create an image overlay object. The methods/functions available in the overlay
     * will depend on the actual mission and product.
     * @param filename      filename of the image to provide the overlay for. Must not be null
     * @param id        the image type id, or null if unknown
     * @param image     the RenderedOp object for the image. Cannot be null.
     * @param overlayImage
     * @param unformattedImageOp
     * @param manager   the PropertyManager to be used. If a custom PropertyManager is create for the overlay, this can be done
     *                  in the createProduct() method. Cannot be null.
     * @return  the RdrImageOverlay object, or null if the configured overlay class cannot be built.
     */
    public static RdrImageOverlay createImage(String filename, String id, RenderedOp image, RenderedOp overlayImage, RenderedOp unformattedImageOp, PropertyManager manager) {
        ensureInited();
        String contentClassName = null;
        Properties props = null;
        // Preferences are named after the given filename unless a type id supplies a configured
        // image name.
        String propName = filename;
        if (id != null) {
            ImageTypeLookup lookup = typeInfo.getImageLookup();
            contentClassName = lookup.getOverlayClassname(id);
            props = lookup.getOverlayProperties(id);
            propName = lookup.getImageName(id);
        }
        RdrImageOverlay overlay = null;
        if (contentClassName != null) {
            // Only a configured overlay class goes through reflection. Otherwise the default
            // overlay is built directly, so null comes only from a failed reflective build.
            overlay = buildOverlay(image, overlayImage, unformattedImageOp, manager, filename, contentClassName);
        }
        else {
            overlay = new RdrDefaultImageOverlay(image, overlayImage, unformattedImageOp, manager, filename);
        }
        // Unlike the content factory, no type id is stored on the overlay; only the configured
        // properties are applied.
        if (overlay != null && props != null) {
            overlay.readPreference(propertiesToPreferenceElement(propName, props));
        }
        return overlay;
    }

    protected static void ensureInited() {
        if (!inited) {
            loadImageInfo();
            checkOverrides();
            inited = true;
        }
    }

    protected static void checkOverrides() {
        String x = System.getProperty("overlayfactory.show.exception");
        if (x != null) {
            showStackTrace = Boolean.parseBoolean(x);
        }
    }
    
    /**
     * The target class must declare a public constructor taking exactly (RenderedOp, RenderedOp,
     * RenderedOp, PropertyManager, String). The images are typed RenderedImage here. An argument
     * that is not a RenderedOp makes newInstance throw, which ends in null like any other failure.
     */
    protected static RdrImageOverlay buildOverlay(RenderedImage img, RenderedImage overlayImage, RenderedImage unformatedImageOp, PropertyManager manager, String filename, String overlayClassName) {
        RdrImageOverlay result = null;
        try {
            Class cls = Class.forName(overlayClassName);
            Class<?>[] cArg = new Class<?>[5];
            cArg[0] = javax.media.jai.RenderedOp.class;
            cArg[1] = javax.media.jai.RenderedOp.class;
            cArg[2] = javax.media.jai.RenderedOp.class;        
            cArg[3] = PropertyManager.class;
            cArg[4] = java.lang.String.class;        
            
            Object[] args = new Object[5];
            args[0] = img;
            args[1] = overlayImage;
            args[2] = unformatedImageOp;
            args[3] = manager;
            args[4] = filename;
            

            Constructor con = cls.getConstructor(cArg);
            if (con != null) {
                Object obj = con.newInstance(args);
                if (obj instanceof RdrImageOverlay) {
                    result = (RdrImageOverlay)obj;
                }
            }
        }
        catch(Throwable e) {
            if (showStackTrace) {
                e.printStackTrace();
            }
            result = null;
        }
        return result;
    }

    protected static ImagePreferenceElement propertiesToPreferenceElement(String imageName, Properties props) {
        ImagePreferenceElement result = null;
        result = ImagePreferencesParseUtil.createPreferenceElement(imageName, props);
        return result;
    }

}
