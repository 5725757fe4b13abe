/*
 * Turns a mask image into a lazily evaluated sRGB overlay by building an intensity-hue-saturation
 * image and color-converting it. Intensity comes from an RdrOverlaySourceConverter over the source
 * and formatted images, hue from a constant image scaled by the viewer's zoom factor, and
 * saturation from a threshold of the formatted image. Both constructors funnel into init, which
 * stores the images, reads the zoom, subscribes to the PropertyManager and then calls createGraph.
 * Later zoom events and hue changes edit the parameter blocks of the existing scale and constant
 * nodes instead of rebuilding the chain, and nullify unsubscribes and drops every node.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.ImageLayout;
import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.RdrOverlaySourceConverter;

/**
 * This class will allow the viewer software to process colorized images of mask data. 
 * It will convert the input stream into a (3-band) color image.
 * The color can be changed using setMaskHue(int angle).
 * The scaling operation uses the zoom factor calculated by the viewer.
 */
public class RdrMaskImageOverlay implements RdrImageOverlay {
    private final String __classname = RdrMaskImageOverlay.class.getName();
    /**
     * Preference key read by readPreference; its value must be an Integer to take effect.
     */
    public static final String PREFERNCE_MASK_HUE = "maskHue";
    public static final byte DEFAULT_HUE_CONSTANT = (byte)96;
    
    protected PropertyManager _model = null;
    protected RenderedOp _finalImage = null;
    protected RenderedOp _formattedImage = null;
    protected RenderedOp _unformattedImage = null;
    protected RenderedOp _sourceImage = null;
    protected String _type = null;
    /**
     * Zero only until init overwrites it with the manager's zoom_factor before the graph is built.
     */
    protected float _scale = 0;
    protected byte _hueConstant = DEFAULT_HUE_CONSTANT;
    protected JPanel _controlPanel = null;

    protected ParameterBlockJAI _constPB;
    protected RenderedOp _constImage;
    protected ParameterBlockJAI _scalePB;
    protected RenderedOp _scaleImage;
    protected ColorModel _ihsColorModel;
    protected ImageLayout _ihsLayout;
    protected RenderingHints _layoutHint;
    
    protected ParameterBlockJAI _ihsMergePB;
    protected ParameterBlockJAI _rgbPB;
    protected RenderedOp _ihsMergeImage;
    protected RenderedOp _rgbImage;
    protected ParameterBlockJAI _intPrimePB;
    protected ParameterBlockJAI _huePrimePB;
    protected ParameterBlockJAI _satPrimePB;
    protected RenderedOp _intPrimeImage;
    protected RenderedOp _huePrimeImage;
    protected RenderedOp _satPrimeImage;
    protected ParameterBlockJAI _extractBandPB;
    protected RenderedOp _extractBandImage;
    
    /**
     * Saturation given to every nonzero mask pixel in createGraph; zero pixels keep saturation 0.
     */
    protected double _satThresh = 64.0;
    protected RdrImageContent _sourceContent;
    /**
     * The parameterized constructor. The source image content is created from the file,
     * then some chained image transformations are performed
     * to convert them to an RGB color image.
     * 
     * 
     * @param formattedImage  the formatted image. Must not be null
     * @param unformattedImage  the unformatted image. Must not be null
     * @param filename  the file of the source image
     * @param m the PropertyManager instance. Must not be null
     * @param type  the image type being represented by this image. Must not be null
     */
    public RdrMaskImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String filename, PropertyManager m, String type) {
        // The type argument is passed as the product id, so the factory picks the content class
        // for that type, and its non-rotated image becomes the source for the intensity band.
        _sourceContent = RdrImageContentFactory.createProduct(filename, type, m);
        init (formattedImage, unformattedImage, (RenderedOp)_sourceContent.getNonRotatedImage(), m, type);
    }
    
    /**
     * Matches the five-argument constructor signature that RdrImageOverlayFactory.buildOverlay
     * looks up by reflection.
     */
    public RdrMaskImageOverlay(RenderedOp scaleImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager m, String type) {
        init (scaleImage, unformattedImage, sourceImage, m, type);
    }
    
    protected void init(RenderedOp scaleImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager m, String type) {
        _formattedImage = scaleImage;
        _unformattedImage = unformattedImage;
        _sourceImage = sourceImage;
        _model = m;
        _type = type;
        // Must be read before createGraph, which feeds _scale into the scale node.
        _scale = _model.getFloatProperty("zoom_factor");
        m.addPropertyChangeListener(this);
        // Built before createGraph because the intensity band is taken from this converter's
        // result.
        _sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
        createGraph();
    }
    
    protected void createGraph() {

        _ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(), new int[] {8,8,8}, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

        // Intensity band of the IHS image.
        _intPrimeImage = _sourceConverter.getResult();

        _constPB = new ParameterBlockJAI("constant");
        // The hue plane is sized from the unformatted image and then scaled by the zoom, so a
        // 1024-pixel-wide image at zoom 0.5 gives a 512-pixel-wide hue plane.
        _constPB.setParameter("width", new Float(_unformattedImage.getWidth()));
        _constPB.setParameter("height", new Float(_unformattedImage.getHeight()));
        
        Byte[] bandValues = new Byte[1];
        bandValues[0] = new Byte(_hueConstant);
        _constPB.setParameter("bandValues", bandValues);
        _constImage = JAI.create("constant", _constPB);
        
        _scalePB = new ParameterBlockJAI("scale");
        _scalePB.setSource(_constImage, 0);
        _scalePB.setParameter("xScale", _scale);
        _scalePB.setParameter("yScale", _scale);
        _scalePB.setParameter("xTrans", 0.0F);
        _scalePB.setParameter("yTrans", 0.0F);
        // Nearest-neighbour interpolation keeps every hue pixel exactly equal to the constant
        // instead of blending values.
        _scalePB.setParameter("interpolation", new InterpolationNearest());
        _scaleImage = JAI.create("scale", _scalePB, null);

        _huePrimeImage = _scaleImage;
        
        _satPrimePB = new ParameterBlockJAI("threshold");
        _satPrimePB.setSource(_formattedImage, 0);
        // Pixels from 1 to 255 are replaced by _satThresh and 0 is left alone, so a mask value of
        // 200 becomes saturation 64 while background stays unsaturated and shows intensity only.
        _satPrimePB.setParameter("low", new double[] {1});
        _satPrimePB.setParameter("high", new double[] {255});
        _satPrimePB.setParameter("constants", new double[] {_satThresh});
        _satPrimeImage = JAI.create("threshold", _satPrimePB);
        
        _ihsLayout = new ImageLayout();
        _ihsLayout.setColorModel(_ihsColorModel);
        _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
        
        _ihsMergePB = new ParameterBlockJAI("bandmerge");
        _ihsMergePB.setSource(_intPrimeImage, 0);
        _ihsMergePB.setSource(_huePrimeImage, 1);
        _ihsMergePB.setSource(_satPrimeImage, 2);
        // The layout hint tags the merged three bands with the IHS color model so colorconvert
        // treats them as intensity, hue and saturation rather than RGB.
        _ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);
        

        _rgbPB = new ParameterBlockJAI("colorconvert");
        // Converts to 8-bit, three-band, opaque sRGB, which is the image getImage hands to the
        // viewer.
        _rgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] {8,8,8}, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE));
        _rgbPB.setSource(_ihsMergeImage, 0);
        _rgbImage = JAI.create("colorconvert", _rgbPB);
                
        _finalImage = _rgbImage;
    }

    @Override
    public RenderedImage getImage() {
        return _finalImage;
    }
    
    @Override
    public JPanel getControl() {
        return null;
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        if (name.equalsIgnoreCase("zoom_factor")) {
            // The new value is expected to be a Float; an equal zoom is skipped so the graph is
            // not invalidated for nothing.
            float scale = ((Float)evt.getNewValue()).floatValue();
            if (scale != _scale) {
                _scale = scale;
                _scalePB.setParameter("xScale", _scale);
                _scalePB.setParameter("yScale", _scale);
                // Replacing the parameter block on the existing node lets JAI re-render the nodes
                // that use it, so the IHS merge and RGB output pick up the new zoom without being
                // rebuilt.
                _scaleImage.setParameterBlock(_scalePB);
            }
        }    
    }
    
    /**
     * 
     * @param angle  the hue value (0-360), stored as a byte; values outside this range are ignored. Default is 96
     */
    public void setMaskHue(int angle) {
        if (angle < 0 || angle > 360)
            return;
        Byte[] bandValues = new Byte[1];
        // The cast keeps only the low eight bits, so 300 is stored as 44 and 200 as -56; the byte
        // is then used as the constant hue value.
        byte b = (byte)angle;
        bandValues[0] = new Byte(b);
        _constPB.setParameter("bandValues", bandValues);
        _constImage.setParameterBlock(_constPB);
    }
        
    /**
     * Clears out everything.
     */
    @Override
    public void nullify() {
        // Unsubscribes while _model is still set, so the manager stops sending zoom events to a
        // cleared graph.
        if (_model != null) {
            _model.removePropertyChangeListener(this);
        }
        _model = null;
        _finalImage = null;
        _rgbImage = null;
        _rgbPB = null;
        _ihsMergeImage = null;
        _ihsMergePB = null;
        _satPrimeImage = null;
        _satPrimePB = null;
        _extractBandImage = null;
        _extractBandPB = null;
        _huePrimeImage = null;
        _huePrimePB = null;
        _scaleImage = null;
        _scalePB = null;
        _constImage = null;
        _constPB = null;
        _intPrimeImage = null;
        _sourceImage = null;
        _unformattedImage = null;
        _formattedImage = null;
        if (_sourceConverter != null) {
            _sourceConverter.nullify();
            _sourceConverter = null;
        }
        // Only the file-based constructor sets _sourceContent, so with the other constructor this
        // step is skipped.
        if (_sourceContent != null) {
            _sourceContent.nullify();
            _sourceContent = null;
        }
    }
    RdrOverlaySourceConverter _sourceConverter;
    
    @Override
    public void checkPreferences(ImagePreferenceIdentifier prefId) {
        
    }
    @Override
    public void readPreference(ImagePreferenceElement element) {
        Object obj = element.getPreference(PREFERNCE_MASK_HUE);
        // Values of any other type, or a missing key, leave the current hue unchanged.
        if (obj instanceof Integer) {
            int v = ((Integer)obj).intValue();
            setMaskHue(v);
        }
    }
}
