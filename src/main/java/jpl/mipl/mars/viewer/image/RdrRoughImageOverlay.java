/*
 * Colors a formatted image as an IHS overlay. Hue is the inverted formatted image scaled by 0.65
 * and clamped to 0..169. Saturation is a fixed 175 wherever a formatted pixel is nonzero and 0
 * where it is zero. Intensity comes from an RdrOverlaySourceConverter result. The three bands are
 * merged under an IHS color model and converted to 8-bit sRGB, which getImage returns.
 * Constructors go through init, which reads the current zoom factor, registers for property
 * changes and builds the graph; propertyChange later pushes zoom changes into the scale node.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.RdrOverlaySourceConverter;

public class RdrRoughImageOverlay implements RdrImageOverlay {
	
	private final String __classname = RdrRoughImageOverlay.class.getName();

	protected PropertyManager _model = null;

	protected RenderedOp _finalImage = null; // RGB image representing the
										// hybrid image
	protected RenderedOp _formattedImage = null; // rgb image
	protected RenderedOp _unformattedImage = null; // rgb image
	protected RenderedOp _sourceImage = null; // grayscale source image
	protected String _type; // type of product: edr, rdr, cdr, etc

	protected JPanel _controlPanel = null;
	/**
	 * The initial 0 is replaced in init with the model's zoom factor before createGraph reads it.
	 */
	protected float _scale = 0;
	protected double _satConstant = 175;

	/**
	 * Bounds applied to the scaled, inverted hue.
	 */
	protected double _hueMinClamp = 0.0;
	protected double _hueMaxClamp = 169.0;
	/**
	 * Multiplier applied to the inverted formatted image to form the hue.
	 */
	protected double _hueScaleConstant = .65;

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
	protected ParameterBlockJAI _hueScalePB;

	protected RenderedOp _hueScaleImage;
	protected RenderedOp _intPrimeImage;
	protected RenderedOp _huePrimeImage;
	protected RenderedOp _satPrimeImage;

	protected RdrImageContent _sourceContent;

	RdrOverlaySourceConverter _sourceConverter;

	protected ParameterBlockJAI _hueInvertPB;
	protected RenderedOp _hueInvertImage;

	protected ParameterBlockJAI _threshPB;
	protected ParameterBlockJAI _scalePB;
	protected RenderedOp _threshImage;
	protected RenderedOp _scaleImage;

	// constructor
    public RdrRoughImageOverlay(RenderedOp formattedImage,
            RenderedOp unformattedImage, String sourceImagePath,
            PropertyManager model, String type) {

        // The factory-built content is kept so that nullify can release it, and its non-rotated
        // image must be a RenderedOp for the cast to succeed.
        _sourceContent = RdrImageContentFactory.createProduct(sourceImagePath,
                type, model);

        RenderedOp ro = (RenderedOp) _sourceContent.getNonRotatedImage();

        init(formattedImage, unformattedImage, ro, model, type);

    }

    public RdrRoughImageOverlay(RenderedOp formattedImage,
            RenderedOp unformattedImage, RenderedOp saturationImage,
            PropertyManager model, String type) {

        // With a source image passed directly, _sourceContent stays null and nullify skips it.
        init(formattedImage, unformattedImage, saturationImage, model, type);
    }

    protected void init(RenderedOp formattedImage, RenderedOp unformattedImage,
            RenderedOp satImage, PropertyManager model, String type) {

        _formattedImage = formattedImage;
        _unformattedImage = unformattedImage;
        _sourceImage = satImage;
        _model = model;
        _type = type;
        // Read before registering and building the graph, so the scale node starts at the model's
        // current zoom.
        _scale = _model.getFloatProperty("zoom_factor");

        _model.addPropertyChangeListener(this);

        // Must exist before createGraph, which takes the intensity band from its result.
        _sourceConverter = new RdrOverlaySourceConverter(_sourceImage,
                _formattedImage);

        createGraph();

    }

    protected void createGraph() {
    	_ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
    			new int[] { 8, 8, 8 }, false, false, Transparency.OPAQUE,
    			DataBuffer.TYPE_BYTE);

    	// The intensity band comes from the converter, not from the formatted image.
    	_intPrimeImage = _sourceConverter.getResult();

    	// Inverting byte data gives 255 minus the value; for example, 100 becomes 155, which the
    	// next step scales to 100.75, inside the clamp bounds.
    	_hueInvertPB = new ParameterBlockJAI("invert");

    	_hueInvertPB.setSource(_formattedImage, 0);
    	_hueInvertImage = JAI.create("invert", _hueInvertPB);

    	_hueScalePB = new ParameterBlockJAI("multiplyConst");
    	_hueScalePB.setSource(_hueInvertImage, 0);
    	_hueScalePB.setParameter("constants", new double[] { _hueScaleConstant });

    	RenderedOp m = JAI.create("multiplyConst", _hueScalePB);

    	_huePrimePB = new ParameterBlockJAI("clamp");
    	_huePrimePB.setSource(m, 0);
    	_huePrimePB.setParameter("low", new double[] { _hueMinClamp });
    	_huePrimePB.setParameter("high", new double[] { _hueMaxClamp });

    	_huePrimeImage = JAI.create("clamp", _huePrimePB);

    	// The scale factor comes from the zoom; propertyChange rewrites these two parameters and
    	// resets the node's parameter block.
    	_scalePB = new ParameterBlockJAI("scale");
    	_scalePB.setSource(_formattedImage, 0);
    	_scalePB.setParameter("xScale", _scale);
    	_scalePB.setParameter("yScale", _scale);
    	_scaleImage = JAI.create("scale", _scalePB);
    	// Every value from 0.0000001 to 255 is replaced with 175, so nonzero byte pixels get
    	// saturation 175 and zero pixels keep 0, which renders them gray; for example, 0 stays 0
    	// and 12 becomes 175.
    	_threshPB = new ParameterBlockJAI("threshold");
    	_threshPB.setSource(_formattedImage, 0);
    	_threshPB.setParameter("low", new double[] { 0.0000001 });
    	_threshPB.setParameter("high", new double[] { 255.0 });
    	_threshPB.setParameter("constants", new double[] { _satConstant });
    	_threshImage = JAI.create("threshold", _threshPB);

    	// Converts the saturation band to byte type, matching the 8-bit bands of the IHS model.
    	_satPrimePB = new ParameterBlockJAI("format");

    	_satPrimePB.setSource(_threshImage, 0);
    	_satPrimePB.setParameter("dataType", DataBuffer.TYPE_BYTE);

    	_satPrimeImage = JAI.create("format", _satPrimePB);

    	// The following code segment sets up the new image

    	_ihsLayout = new ImageLayout();
    	// The layout hint tags the merged bands with the IHS color model, so the sRGB conversion
    	// reads them as intensity, hue and saturation.
    	_ihsLayout.setColorModel(_ihsColorModel);
    	_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

    	// The source indices 0, 1 and 2 set the band order to intensity, hue and saturation.
    	_ihsMergePB = new ParameterBlockJAI("bandmerge");
    	_ihsMergePB.setSource(_intPrimeImage, 0);
    	_ihsMergePB.setSource(_huePrimeImage, 1);
    	_ihsMergePB.setSource(_satPrimeImage, 2);

    	_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

    	_rgbPB = new ParameterBlockJAI("colorconvert");
    	// The target is an opaque sRGB model with three 8-bit byte bands.
    	_rgbPB.setParameter("colorModel",
    			new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
    					new int[] { 8, 8, 8 }, false, false,
    					Transparency.OPAQUE,
    					DataBuffer.TYPE_BYTE));

    	_rgbPB.setSource(_ihsMergeImage, 0);

    	_rgbImage = JAI.create("colorconvert", _rgbPB);

    	_finalImage = _rgbImage;
    }

    // this method is a required method in any class implementing the
    // RdrImageOverlay interface
    public RenderedImage getImage() {
        return _finalImage;
    }

    // this method is a required method in any class implementing the
    // RdrImageOverlay interface
    public javax.swing.JPanel getControl() {

        // This overlay has no control panel, so callers get null.
        return null;

    }

    /**
     * Only "zoom_factor" is handled, without regard to case, and its new value must be a Float; an
     * unchanged value skips the update, while a new one is written to both scale parameters and
     * set back on the node so JAI recomputes it.
     */
    public void propertyChange(java.beans.PropertyChangeEvent evt) {

        if (evt.getPropertyName().equalsIgnoreCase("zoom_factor")) {

            float val = ((Float) evt.getNewValue()).floatValue();

            if (val != _scale) {

                _scale = val;
                _scalePB.setParameter("xScale", _scale);
                _scalePB.setParameter("yScale", _scale);
                _scaleImage.setParameterBlock(_scalePB);
            }

        }

    }

    /**
     * Unregisters while _model is still set, then clears the graph references; the converter and
     * content are nullified first, and the null checks make a repeated call harmless.
     */
    public void nullify() {

        if (_model != null)
            _model.removePropertyChangeListener(this);

        _model = null;
        _finalImage = null;
        _rgbImage = null;
        _rgbPB = null;
        _ihsMergeImage = null;
        _ihsMergePB = null;

        _satPrimeImage = null;
        _satPrimePB = null;
        _threshImage = null;
        _threshPB = null;
        _scaleImage = null;
        _scalePB = null;

        _huePrimeImage = null;
        _huePrimePB = null;
        _hueScaleImage = null;
        _hueScalePB = null;
        _hueInvertImage = null;
        _hueInvertPB = null;
        _intPrimeImage = null;
        _intPrimePB = null;

        _sourceImage = null;
        _unformattedImage = null;
        _formattedImage = null;

        if (_sourceConverter != null) {
            _sourceConverter.nullify();
            _sourceConverter = null;
        }

        if (_sourceContent != null) {
            _sourceContent.nullify();
            _sourceContent = null;
        }
    }

    /**
     * No preferences apply to this overlay, so both preference hooks do nothing.
     */
    public void checkPreferences(
            ImagePreferenceIdentifier imagePreferenceIdentifier) {
        ;
    }

    public void readPreference(ImagePreferenceElement imagePreferenceElement) {
        ;
    }
}
