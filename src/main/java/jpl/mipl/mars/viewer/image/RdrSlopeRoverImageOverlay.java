/*
 * Builds a Java Advanced Imaging chain that draws slope data as color by merging intensity, hue
 * and saturation bands and converting the result to sRGB. Intensity comes from an
 * RdrOverlaySourceConverter over the source image. Hue is the formatted slope image inverted, then
 * multiplied by 0.65 and clamped to 0..169, so the hue ordering runs opposite to a plain scaled
 * image. Saturation is the unformatted slope image resized by the zoom factor, made absolute and
 * thresholded to one constant, then cast to bytes. Zoom events from the PropertyManager retune the
 * resize node in place, and nullify unregisters the listener and releases the converter and any
 * content it created.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;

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

/** 
  * This class performs the necessary class processing to generate
  * rover slope overlays.
  *
  */
public class RdrSlopeRoverImageOverlay implements RdrImageOverlay {
    private final String __classname = RdrSlopeRoverImageOverlay.class.getName();

    protected PropertyManager 		_model=null;
	    protected RenderedOp			_finalImage=null;
	    protected RenderedOp			_formattedImage=null;
		protected RenderedOp			_unformattedImage=null;
	    protected RenderedOp			_sourceImage=null;
	    protected String _type;

	    protected JPanel                _controlPanel=null;
	    protected float					_scale=0.0F;

	    /**
	     * Saturation substituted for every pixel whose absolute slope lies in the threshold range.
	     */
	    protected double				_satConstant=175.0;
	    protected double				_hueMinClamp=0.0;

	    /**
	     * Upper limit on the hue band after inversion and scaling.
	     */
	    protected double				_hueMaxClamp=169.0;

	    /**
	     * Multiplier applied to the inverted formatted image before clamping.
	     */
	    protected double				_hueScaleConstant=0.65;

	    protected ColorModel 				_ihsColorModel;
	    protected ImageLayout 				_ihsLayout;
	    protected RenderingHints 			_layoutHint;    
	    protected ParameterBlockJAI 		_ihsMergePB;
	    protected ParameterBlockJAI  		_rgbPB;    
	    protected RenderedOp             	_ihsMergeImage;
	    protected RenderedOp 			 	_rgbImage;
	    protected ParameterBlockJAI 		_intPrimePB;
	    protected ParameterBlockJAI 		_huePrimePB;
	    protected ParameterBlockJAI         _satPrimePB;
	    protected RenderedOp 				_intPrimeImage;
	    protected RenderedOp               	_huePrimeImage;
        protected RenderedOp             	_satPrimeImage;
	    protected RdrImageContent 			_sourceContent;
		RdrOverlaySourceConverter _sourceConverter;
	    protected ParameterBlockJAI 		_hueScalePB;
	    protected RenderedOp 				_hueScaleImage;
	    protected ParameterBlockJAI 		_threshPB;
		protected ParameterBlockJAI 		_scalePB;
		protected ParameterBlockJAI 		_absolutePB;
		protected ParameterBlockJAI 		_hueInvertPB;
	    protected RenderedOp 				_hueInvertImage;
		protected RenderedOp 				_absoluteImage;
        protected RenderedOp               _threshImage;
        protected RenderedOp               _scaleImage;


	/**
	 * Constructor
	 */
	public RdrSlopeRoverImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage,
													String productName, 
													PropertyManager model, String type) {
		// Content made by the factory is owned here and released in nullify; the other constructor
		// never sets this field.
		_sourceContent = RdrImageContentFactory.createProduct(productName, type, model);
		init(formattedImage, unformattedImage, 
			 (RenderedOp)_sourceContent.getNonRotatedImage(), model, type);
	}

	/**
	 * Constructor
	 */
	public RdrSlopeRoverImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage,
													RenderedOp sourceImage, PropertyManager model, String type) {
		init(formattedImage, unformattedImage, sourceImage, model, type);
	}

    /**
     * This actually initializes the class.
     *
     * @param slope_image_formatted
     * @param slope_image_unformatted
     * @param sourceImage
     * @param model
     * @param type
     */
    protected void init(RenderedOp slope_image_formatted, RenderedOp slope_image_unformatted, RenderedOp sourceImage, 
            PropertyManager model, String type) {
		_formattedImage = slope_image_formatted;
		_unformattedImage = slope_image_unformatted;
		_sourceImage = sourceImage;
		_model =  model;
		_type = type;
		// Reading the zoom before registering as a listener gives the resize node its starting
		// scale and the baseline that propertyChange compares against.
		_scale = _model.getFloatProperty("zoom_factor");
		_model.addPropertyChangeListener(this);
		// Created before createGraph because the graph takes the converter's result as its
		// intensity band.
		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, (RenderedOp)_formattedImage);
		createGraph();
	}

	/** 
	 * Create the processing graph for this image.
	 *
	 */
	protected void createGraph() {

	    //set up a color model array
	    _ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(), new int[] {8, 8, 8}, false, false,
	                                                   ComponentColorModel.OPAQUE, 0);
	    //***********************
	    // Intensity Prime Graph
	    //***********************

	    _intPrimeImage = _sourceConverter.getResult();

	    // Invert hue
	    _hueInvertPB = new ParameterBlockJAI("invert");
		// For byte data invert gives 255 minus the value: a formatted 55 becomes 200, then 130
		// after scaling; a formatted 0 becomes 255, then 165.75, which is still under the 169
		// ceiling.
		_hueInvertPB.setSource(_formattedImage, 0);
	    _hueInvertImage = JAI.create("invert", _hueInvertPB);
	    
	    //******************************
	    // Hue Prime Graph with Clamping
	    //******************************
	    _hueScalePB = new ParameterBlockJAI("multiplyConst");
	    _hueScalePB.setSource(_hueInvertImage, 0);
	    _hueScalePB.setParameter("constants", new double[] {_hueScaleConstant});
	    RenderedOp hueScaleImage = JAI.create("multiplyConst", _hueScalePB);


	    _huePrimePB = new ParameterBlockJAI("clamp");
	    _huePrimePB.setSource(hueScaleImage, 0);
	    _huePrimePB.setParameter("low", new double[] {_hueMinClamp});
	    _huePrimePB.setParameter("high", new double[] {_hueMaxClamp});
	    _huePrimeImage = JAI.create("clamp", _huePrimePB);

	    //*****************************************
	    // Saturation Prime Graph with Thresholding
	    //*****************************************

	     _scalePB = new ParameterBlockJAI("scale");
	     // Only the saturation path follows zoom; it reads the unformatted values, not the
	     // inverted or formatted ones.
	     _scalePB.setSource(_unformattedImage, 0);
	     _scalePB.setParameter("xScale", _scale);
	     _scalePB.setParameter("yScale", _scale);
	     _scaleImage = JAI.create("scale", _scalePB);

        _absolutePB = new ParameterBlockJAI("absolute");
	    // Negative and positive slopes become equal here, so -3 and 3 are treated alike by the
	    // threshold.
	    _absolutePB.setSource(_scaleImage, 0);
	    _absoluteImage = JAI.create("absolute", _absolutePB);

	    _threshPB = new ParameterBlockJAI("threshold");
	    _threshPB.setSource(_absoluteImage, 0);
	    // Absolute values from 1e-7 to 255 are replaced by 175; an exact zero keeps saturation 0,
	    // leaving that pixel as intensity only, and values above 255 are not replaced.
	    _threshPB.setParameter("low", new double[] {0.0000001});
	    _threshPB.setParameter("high", new double[] {255.0});
	    _threshPB.setParameter("constants", new double[] {_satConstant});
        _threshImage = JAI.create("threshold", _threshPB);

	    _satPrimePB = new ParameterBlockJAI("format");
		_satPrimePB.setSource(_threshImage, 0);
	    // The merge uses an 8-bit color model, so the saturation band is converted to byte here.
	    _satPrimePB.setParameter("dataType", DataBuffer.TYPE_BYTE);
		_satPrimeImage = JAI.create("format", _satPrimePB);

	    //*****************************************
	    // Merge both Intensity, Hue, Saturation
	    // and translate to RGB
	    //*****************************************

	    // Set IHS as the output color model
	    _ihsLayout = new ImageLayout();
	    _ihsLayout.setColorModel(_ihsColorModel);    
	    // The layout hint tags the merged image with the IHS color model so colorconvert knows the
	    // color space it converts from.
	    _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
    
	    _ihsMergePB = new ParameterBlockJAI("bandmerge");
	    // Band order must match the IHS color space: intensity first, then hue, then saturation.
	    _ihsMergePB.setSource(_intPrimeImage, 0);
	    _ihsMergePB.setSource(_huePrimeImage, 1);
		_ihsMergePB.setSource(_satPrimeImage, 2);
		_ihsMergeImage  = JAI.create("bandmerge", _ihsMergePB, _layoutHint);
		_rgbPB = new ParameterBlockJAI("colorconvert");
		_rgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
				new int[] {8, 8, 8},false, false,
				ComponentColorModel.OPAQUE, 0));
		// Converts the merged IHS image to 8-bit sRGB, which getImage returns.
		_rgbPB.setSource(_ihsMergeImage, 0);
		_rgbImage = JAI.create("colorconvert", _rgbPB);
		_finalImage = (RenderedOp)_rgbImage;
	}

	/** 
	 * Return the final overlaid image.
	 *
	 */
	public RenderedImage getImage() {
		// Null once nullify has run.
		return _finalImage;
	}

	/** 
	 * Get the control panel that associated with this overlay object.
	 *
	 */
	public JPanel  getControl() {
		// This overlay has no control panel, so callers always get null.
		return null;
	}

	/** 
	 * Property Change Listener
	 * Currently, zoom factor is the only property to listen on.
	 * This property affects a node in our graph.
	 *
	 */
	public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equalsIgnoreCase("zoom_factor")) {
	            // The event value must be a Float; it is unboxed, so a null would throw.
	            float new_scale = (Float)e.getNewValue();
		    // An event carrying the same zoom causes no re-render.
		    if (new_scale != _scale) {    
				_scale = new_scale;
				_scalePB.setParameter("xScale", _scale);
				_scalePB.setParameter("yScale", _scale);
				// Setting the updated block on the existing resize node lets JAI re-render it and
				// everything merged from it, keeping the rest of the graph.
				_scaleImage.setParameterBlock(_scalePB);
			}
	}

	}

	/** 
	 * Nullify this class
	 *
	 */
	public void nullify() {

		// Unregisters before clearing the parameter blocks, so no zoom event can arrive once they
		// are null.
		if(_model != null)
		   _model.removePropertyChangeListener(this);
		_model = null;
		_finalImage = null;
		_rgbImage = null;
		_rgbPB = null;
		_ihsMergeImage =  null;
		_ihsMergePB =  null;
        _satPrimeImage =  null;
		_satPrimePB =  null;
        _threshImage =  null;
		_threshPB =  null;
		_absoluteImage =  null;
		_absolutePB =  null;
		_scaleImage =  null;
		_scalePB =  null;
        _huePrimeImage =  null;
		_huePrimePB =  null;
		_hueScaleImage =  null;
		_hueScalePB =  null;
		_hueInvertImage =  null;
		_hueInvertPB =  null;
		_intPrimeImage =  null;
		_intPrimePB =  null;
		_sourceImage =  null;
		_unformattedImage = null;
		_formattedImage = null;
		// The converter exists only after init has run; it is released before the reference is
		// dropped.
		if (_sourceConverter != null) {
			_sourceConverter.nullify();
			_sourceConverter = null;
		}
		
		// Present only when the product-name constructor built content through the factory.
		if (_sourceContent != null) {
		    _sourceContent.nullify();
		    _sourceContent = null;
		}
	}

	/** 
	 * Check Preferences
	 *
	 */
	public void checkPreferences(ImagePreferenceIdentifier idntfr) {

	}

	/** 
	 * Read Preferences
	 *
	 */
	public void readPreference(ImagePreferenceElement element) {

	}
}
