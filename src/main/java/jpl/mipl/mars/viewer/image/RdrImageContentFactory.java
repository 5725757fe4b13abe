package jpl.mipl.mars.viewer.image;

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
 * Factory class to create RdrImageContent objects. Each image coming into
 * the system is analyzed further with a view to sub-classing the 
 * RdrImageContent object to perform transformations on the image (calibration, mosaics, band selection).
 * 
 * Images classes are determined using a combination of the mission name and product name from the image. If
 * the mission name is not available or not provided, just the product name is used.
 * 
 * 
 * To ensure performance, the transformation operators in the sub-classed image content
 * must be "lazy" -- i.e., they will not perform the transformation until
 * the image file is accessed.
 * 
 */
public class RdrImageContentFactory {
    /**
     * Shared image type configuration. It is loaded once, on the first call to any create method
     * (see ensureInited), and used by every later lookup.
     */
    private static ImageConfiguration typeInfo;

    private static boolean inited = false;
    /**
     * Stack traces from failed reflective builds are printed by default here. The system property
     * contentfactory.show.exception can override this, but it is read only once.
     */
    private static boolean showStackTrace = true;

    /**
     * Builds the shared configuration. It is only reached through ensureInited.
     */
    protected static void loadImageInfo() {
        ImageConfigurationLoader loader = new ImageConfigurationLoader();
        typeInfo = loader.getImageConfiguration();
    }
    
    /**
     * Runs once, during the first ensureInited. Later changes to the property have no effect.
     * Boolean.parseBoolean treats any value other than "true" (in any case) as false.
     */
    protected static void checkOverrides() {
        String x = System.getProperty("contentfactory.show.exception");
        if (x != null) {
            showStackTrace = Boolean.parseBoolean(x);
        }
    }
    
    /**
     * Create an image content object based on the image file and
     * image metadata attached to the file (in the form of a short
     * product-name/ID).
     * @param filename
     * @param fileProductId
     * @param manager
     * @return  the RdrImageContent object, or null if the configured content class cannot be built.
     */
    public static RdrImageContent createProduct(String filename, String fileProductId, PropertyManager manager) {
        return createProduct(filename, null, fileProductId, manager);
    }

    /**
     * Create an image content object based on the image file and
     * image metadata attached to the file (in the form of the 
     * mission and a short product-name/ID).
     * @param filename
     * @param mission
     * @param fileProductId
     * @param manager
     * @return  the RdrImageContent object, or null if the configured content class cannot be built.
     */
    public static RdrImageContent createProduct(String filename, String mission, String fileProductId, PropertyManager manager) {
        ensureInited();
        String id = null;
        try {
            id = typeInfo.getImageTypeId(mission, fileProductId);
        }
        catch(ImageTypeLookupException e) {
            System.err.println("Error occured during image lookup: " + e.getMessage());
            id = null;
        }
        return createImage(filename, fileProductId, id, manager);
    }
    /**
     * Create an image content object.
     * @param filename
     * @param imageName
     * @param id
     * @param manager
     * @return  the RdrImageContent object, or null if the configured content class cannot be built.
     */
    public static RdrImageContent createImage(String filename, String imageName, String id, PropertyManager manager) {
        ensureInited();
        String contentClassName = null;
        Properties props = null;
        // The preference element is named after the image name by default. When a type id is
        // found, the configured image name for that id replaces it.
        String propName = imageName;
        if (id != null) {
            ImageTypeLookup lookup = typeInfo.getImageLookup();
            contentClassName = lookup.getContentClassname(id);
            props = lookup.getContentProperties(id);
            propName = lookup.getImageName(id);
        }
        RdrImageContent content = null;
        // Reflection is used only for a configured class name. Without one, default content is
        // built directly, so null is returned only when a configured class cannot be built.
        if (contentClassName != null) {
            content = buildContent(filename, imageName, manager, contentClassName);
        }
        else {
            content = new RdrDefaultImageContent(filename, imageName, manager);
        }
        // A failed reflective build leaves content null. It is returned as null with no id or
        // properties applied.
        if (content != null && id != null) {
            content.setImageTypeId(id);
        }
        if (content != null && props != null) {
            assignProperties(content, propName, props);
        }
        return content;
    }

    /**
     * Create a product image content object based on the image file and
     * image metadata attached to the file (in the form of a short
     * product-name/ID).
     * @param img
     * @param filename
     * @param fileProductId
     * @param manager
     * @return  the RdrImageContent object, or null if the configured content class cannot be built.
     */
    public static RdrImageContent createProduct(RenderedOp img, String filename, String fileProductId, PropertyManager manager) {
        return createProduct(img, filename, null, fileProductId, manager);
    }

    /**
     * Create an image content object based on the image file and
     * image metadata attached to the file (in the form of the 
     * mission and a short product-name/ID).
     * @param img
     * @param filename
     * @param mission
     * @param fileProductId
     * @param manager
     * @return  the RdrImageContent object, or null if the configured content class cannot be built.
     */
    public static RdrImageContent createProduct(RenderedOp img, String filename, String mission, String fileProductId, PropertyManager manager) {
        ensureInited();
        String id = null;
        try {
            id = typeInfo.getImageTypeId(mission, fileProductId);
        }
        catch(ImageTypeLookupException e) {
            System.err.println("Error occured during image lookup: " + e.getMessage());
            id = null;
        }
        return createImage(img, filename, fileProductId, id, manager);
    }
    /**
     * Create an image content object.
     * @param img
     * @param filename
     * @param imageName
     * @param id
     * @param manager
     * @return  the RdrImageContent object, or null if the configured content class cannot be built.
     */
    public static RdrImageContent createImage(RenderedOp img, String filename, String imageName, String id, PropertyManager manager) {
        ensureInited();
        String contentClassName = null;
        Properties props = null;
        String propName = imageName;
        if (id != null) {
            ImageTypeLookup lookup = typeInfo.getImageLookup();
            contentClassName = lookup.getContentClassname(id);
            props = lookup.getContentProperties(id);
            propName = lookup.getImageName(id);
        }
        RdrImageContent content = null;
        if (contentClassName != null) {
            content = buildContent(img, filename, imageName, manager, contentClassName);
        }
        else {
            content = new RdrDefaultImageContent(img, filename, imageName, manager);
        }
        if (content != null && id != null) {
            content.setImageTypeId(id);
        }
        if (content != null && props != null) {
            assignProperties(content, propName, props);
        }
        return content;
    }

    /**
     * The configured class must declare a public constructor taking exactly (RenderedOp, String,
     * String, PropertyManager). getConstructor matches parameter types exactly, so a constructor
     * taking a supertype is not found. Every failure path (class not found, no such constructor,
     * constructor throws, or the instance is not an RdrImageContent) returns null. This variant
     * prints nothing except the optional trace.
     */
    protected static RdrImageContent buildContent(RenderedOp img, String filename, String imageName, PropertyManager manager, String contentClassName) {
        RdrImageContent result = null;
        try {
            Class cls = Class.forName(contentClassName);
            Class<?>[] cArg = new Class<?>[4];
            cArg[0] = javax.media.jai.RenderedOp.class;
            cArg[1] = java.lang.String.class;
            cArg[2] = java.lang.String.class;        
            cArg[3] = PropertyManager.class;
            
            Object[] args = new Object[4];
            args[0] = img;
            args[1] = filename;
            args[2] = imageName;
            args[3] = manager;
            

            Constructor con = cls.getConstructor(cArg);
            if (con != null) {
                Object obj = con.newInstance(args);
                if (obj instanceof RdrImageContent) {
                    result = (RdrImageContent)obj;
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

    /**
     * Same contract as the RenderedOp variant, but the constructor must take exactly (String,
     * String, PropertyManager). On failure a one-line message is always printed, whatever the
     * trace setting.
     */
    protected static RdrImageContent buildContent(String filename, String imageName, PropertyManager manager, String contentClassName) {
        RdrImageContent result = null;
        try {
            Class cls = Class.forName(contentClassName);
            Class<?>[] cArg = new Class<?>[3];
            cArg[0] = java.lang.String.class;
            cArg[1] = java.lang.String.class;        
            cArg[2] = PropertyManager.class;
            
            Object[] args = new Object[3];
            args[0] = filename;
            args[1] = imageName;
            args[2] = manager;
            

            Constructor con = cls.getConstructor(cArg);
            if (con != null) {
                Object obj = con.newInstance(args);
                if (obj instanceof RdrImageContent) {
                    result = (RdrImageContent)obj;
                }
            }
        }
        catch(Throwable e) {
            System.err.println("RdrImageContentFactory: Cannot build Image content for " + filename + " : " + e.getMessage());
            if (showStackTrace) {
                e.printStackTrace();
            }
            result = null;
        }
        return result;
    }
    /**
     * imageName is the configured image name when a type id was found, otherwise the name given by
     * the caller.
     */
    protected static void assignProperties(RdrImageContent content, String imageName, Properties props) {
        if (content != null && props != null) {
            content.readPreference(propertiesToPreferenceElement(imageName, props));
        }
    }

    /**
     * inited is set only after both steps finish. If loading the configuration throws, the next
     * create call tries again.
     */
    protected static void ensureInited() {
        if (!inited) {
            loadImageInfo();
            checkOverrides();
            inited = true;
        }
    }

    protected static ImagePreferenceElement propertiesToPreferenceElement(String imageName, Properties props) {
        ImagePreferenceElement result = null;
        result = ImagePreferencesParseUtil.createPreferenceElement(imageName, props);
        return result;
    }
}
