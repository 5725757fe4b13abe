package jpl.mipl.mars.viewer.image;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * This class will allow the viewer software to process 
 * images of detected masks. 
 * 
 */
public class RdrMaskImageContent extends RdrImageContentBase { 
    private final String __classname = RdrMaskImageContent.class.getName();
    protected ParameterBlockJAI _bandSelectPB = null;
    protected RenderedOp _bandSelectImage = null;
    
    /**
     * The parameterized constructor. During construction, the data (from the image file) is loaded into
     * an internal image (wrapped in a RenderedOp). Then, some chained image transformations are performed.
     * 
     * The transformations are chained to a "lazy" final image. The goal is to transform the raw image data
     * (the _unformattedImage) into the data that is actually displayed to the user (the _finalImage).
     * 
     * @param filename     the filename. Must not be null
     * @param imageName    the image name
     * @param propertyManager the PropertyManager instance. Must not be null
     */
    public RdrMaskImageContent(String filename, String imageName, PropertyManager propertyManager) {
        super(filename, imageName, propertyManager);
    }

    /**
     * The parameterized constructor. During construction, the data (from the image file) is loaded into
     * an internal image (wrapped in a RenderedOp). Then, some chained image transformations are performed.
     * 
     * The transformations are chained to a "lazy" final image. The goal is to transform the raw image data
     * (the _unformattedImage) into the data that is actually displayed to the user (the _finalImage).
     * 
     * The image is provided by the op parameter.
     * 
     * @param op    the op with the already loaded image. Must not be null
     * @param filename     the filename. Must not be null
     * @param imageName    the image name
     * @param propertyManager the PropertyManager instance. Must not be null
     */
    public RdrMaskImageContent(RenderedOp op, String filename, String imageName, PropertyManager propertyManager) {
        super(op, filename, imageName, propertyManager);
    }
    
    @Override
    protected void createGraph() {
        super.createGraph();
        // The band count comes from the base graph's final image, so super.createGraph must run
        // before this line.
        int numBands = _finalImage.getNumBands();
        _bandSelectPB = new ParameterBlockJAI("bandcombine");
        // The matrix is built for band index 0 out of numBands input bands.
        double[][] matrix = BandCombineUtil.createBandSelectMatrix(0, numBands);
        _bandSelectPB.setParameter("matrix", matrix);
        _bandSelectPB.setSource(_finalImage, 0);
        _bandSelectImage = JAI.create("bandcombine", _bandSelectPB);

        _finalImage = _bandSelectImage;
    }
    
    /**
     * Clears the band selection and calls super.nullify();
     */
    @Override
    public void nullify() {
        // This class's own chain nodes are dropped before the base class releases its nodes.
        _bandSelectImage = null;
        _bandSelectPB = null;
        super.nullify();
    }
    
    /**
     * Create the list of node-keys to be displayed in the Data tree
     * @return the list of node keys
     */
    @Override
    protected String[] getDataNodeKeys() {
        // Keys follow the band count of _scaleImage, not _finalImage. One band gives the single
        // key "Mask " (with the trailing space). Three bands give "Mask 0", "Mask 1" and "Mask 2".
        int numBands = _scaleImage.getNumBands();
        String[] result = new String[numBands];
        if (numBands == 1) {
            result[0] = "Mask ";
        }
        else {
            for (int i = 0; i < numBands; i++) {
                result[i] = "Mask " + i;
            }
        }
       
        return result;
    }
    
    /**
     * Retrieve the original (not scaled or formatted) values for each band at the specified location.
     * Primarily used for Image Spy and Data views.
     * 
     * @param x      the x location
     * @param y      the y location
     */
    @Override
    public List<Float> getPixelData(int x, int y) {
        // Values come from _loadImage, before any scaling or band selection, with one entry per
        // band of that image.
        float[] p = new float[_loadImage.getNumBands()];
        // The raster returned by getData keeps image coordinates, so the pixel is read at (x, y),
        // not at (0, 0).
        float[] r = _loadImage.getData(new Rectangle(x, y, 1, 1)).getPixel(x, y, p);
        List<Float> result = new ArrayList<Float>();
        for (int i = 0; i < r.length; i++) {
            result.add(new Float(r[i]));
        }
        return result;
    }
}
