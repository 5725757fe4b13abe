/*
 * Turns the file names held by an ImageTriple into a ContentTriple of loaded image contents for
 * the left, right and disparity views. create builds a DefaultContentTriple and fills its left and
 * right slots through RdrImageContentFactory, using the "Left" and "Right" type ids. It then fills
 * the disparity slot either from a single disparity product or from a virtual content assembled
 * from separate line and sample disparity images. The same PropertyManager is handed to every
 * content it builds.
 */
package jpl.mipl.jade.tools.stereo.util;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.DefaultContentTriple;
import jpl.mipl.jade.tools.stereo.api.ImageTriple;
import jpl.mipl.jade.tools.stereo.image.VirtualRdrDispImageContent;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.RdrImageContentFactory;

public class ContentTripleBuilder {
    PropertyManager model;
    
    /**
     * Type id handed to the factory when the disparity comes from one product file.
     */
    String disparityType = "DIS";
    /**
     * These ids are static, so changing one affects every builder in the process.
     */
    public static String defaultType = "Default";
    public static String leftType = "Left";
    public static String rightType = "Right";
    
    
    public ContentTripleBuilder(PropertyManager model) {
        this.model = model;
    }
    
    /**
     * Returns null rather than a partly filled triple when any step throws, because the result is
     * only assigned after all three slots are set. The exception is printed, not rethrown.
     */
    public ContentTriple create(ImageTriple imageTriple) {
        ContentTriple contentTriple = null;
        DefaultContentTriple workTriple = null;
        
        try {
            RdrImageContent leftContent = null;
            
            workTriple = new DefaultContentTriple(imageTriple);
            
            leftContent = createDefaultContent(imageTriple.getLeftImage(), leftType);
            workTriple.setLeftImage(leftContent);

            RdrImageContent rightContent = null;
            rightContent = createDefaultContent(imageTriple.getRightImage(), rightType);

            workTriple.setRightImage(rightContent);

            RdrImageContent disContent = null;
            disContent = createDisparityContent(imageTriple);
            workTriple.setDisparityImage(disContent);


            contentTriple = workTriple;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return contentTriple;
    }
    
    protected RdrImageContent createDisparityContent(ImageTriple stereoTriple) {
        RdrImageContent content;
        
        // The triple decides which path applies. The virtual path ignores getDisparityImage and
        // reads the line and sample disparity names instead.
        if (stereoTriple.isDisparityVirtual() == false) {
            content = RdrImageContentFactory.createProduct(stereoTriple.getDisparityImage(), this.disparityType, this.model);
        } else {
            // virtual disparity is built from the separate line and sample disparity images
            content = new VirtualRdrDispImageContent("Disparity", model, 0, 0, false, stereoTriple.getLineDisparity(), stereoTriple.getSampleDisparity());
        }
        
        return content;
    }
    
    protected RdrImageContent createDefaultContent(String fname) {
        return createDefaultContent(fname, defaultType);
    }
    
    protected RdrImageContent createDefaultContent(String fname, String id) {
        RdrImageContent content = RdrImageContentFactory.createProduct(fname, id, this.model);
        return content;
    }
    
    
}
