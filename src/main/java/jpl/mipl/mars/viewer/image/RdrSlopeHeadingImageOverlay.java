/*
 * Builds a JAI chain that colours a slope-heading overlay. The intensity band is the source
 * converter's result, and the hue band is the formatted image with one value shifted by a
 * threshold. The saturation band is the unformatted image scaled by the zoom factor, made absolute
 * and thresholded to a fixed level. The three bands are merged under an IHS colour model and
 * converted to sRGB, which getImage returns. init reads zoom_factor, registers for model changes
 * and builds the converter before createGraph needs its result. Later, a zoom change resets only
 * the scale node, and nullify unhooks from the model and drops the chain.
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
 * Holds every JAI node and its parameter block in fields, so propertyChange can edit the scale
 * node in place and nullify can release the whole chain.
 */
public class RdrSlopeHeadingImageOverlay implements RdrImageOverlay {
	private final String __classname = RdrSlopeHeadingImageOverlay.class.getName();

	protected PropertyManager _model = null;
	protected RenderedOp _finalImage = null;
	protected RenderedOp _formattedImage = null;
	protected RenderedOp _unformattedImage = null;
	protected RenderedOp _sourceImage = null;
	protected String  _type;
	protected JPanel _controlPanel = null;
	/**
	 * Zoom factor last applied to the scale node; it stays 0 until init reads the model's
	 * zoom_factor.
	 */
	protected float _scale = 0f;
	/**
	 * Written into the saturation band wherever the absolute scaled pixel lies in the threshold
	 * range; a pixel of 0 stays 0, so it carries no saturation.
	 */
	protected double _satConstant = 145;
//	hue value that gets shifted up by one
	protected double _badBlueHue = 170;
	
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
	
	protected RdrImageContent _sourceContent;
	protected RdrOverlaySourceConverter _sourceConverter;
	
	protected ParameterBlockJAI _threshPB;
	protected ParameterBlockJAI _scalePB;
	protected ParameterBlockJAI _absolutePB;

	protected RenderedOp _absoluteImage;
	protected RenderedOp _threshImage;
	protected RenderedOp _scaleImage;
	
// from a product id, get the associated source content for creating the proper internal overlay sources
// source converts to global scale
	public RdrSlopeHeadingImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String productID,
			PropertyManager model, String type) {
		// The factory builds the product's content, and this constructor keeps it so nullify can
		// release it; the other constructor leaves it null.
		_sourceContent = RdrImageContentFactory.createProduct(productID, type, model);
		// The non-rotated image becomes the converter's source; the cast expects
		// getNonRotatedImage to return a RenderedOp.
		RenderedOp nonrotated = (RenderedOp)_sourceContent.getNonRotatedImage();
		init(formattedImage, unformattedImage, nonrotated, model, type);
	}	
	
	/**
	 * For callers that already hold the source image, so no product content is created or
	 * released.
	 */
	public RdrSlopeHeadingImageOverlay(RenderedOp formattedImage,
			RenderedOp unformattedImage, RenderedOp sourceImage,
			PropertyManager model, String type) {
		init(formattedImage, unformattedImage, sourceImage, model, type);
	}
	
	/**
	 * The model must be non-null, because its zoom_factor is read right away.
	 */
	protected void init(RenderedOp formattedImage,
			RenderedOp unformattedImage, RenderedOp sourceImage,
			PropertyManager model, String type) {
		_formattedImage = formattedImage;
		_unformattedImage = unformattedImage;
		_sourceImage = sourceImage;
		_model = model;
		_type = type;
	    _scale = _model.getFloatProperty("zoom_factor");
		// From here on, propertyChange receives the model's events until nullify removes this
		// listener.
		model.addPropertyChangeListener(this);
		// The converter has to exist before createGraph, which takes its result as the intensity
		// band.
		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
		createGraph();
	}
	
	/**
	 * Builds the chain once; each node uses the one before it as source, so a later change to
	 * _scalePB reaches the final RGB image without rebuilding.
	 */
	protected void createGraph() {
	      // IHS color model for the merged bands
        _ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
                              new int[] {8, 8, 8},
                              false, false,
                              ComponentColorModel.OPAQUE,
                              DataBuffer.TYPE_BYTE);
                                       
        // make intensity band from original image, perhaps stretched
        _intPrimeImage = _sourceConverter.getResult();
        
		// low and high are both _badBlueHue, so only pixels exactly equal to it match: 170 becomes
		// 171, while 169 and 172 pass through.
		_huePrimePB = new ParameterBlockJAI("threshold");
        _huePrimePB.setSource(_formattedImage, 0);
        _huePrimePB.setParameter("low", new double[] {_badBlueHue}); 
        _huePrimePB.setParameter("high", new double[] {_badBlueHue}); 
        _huePrimePB.setParameter("constants", new double[] {_badBlueHue + 1.0}); 
        
        _huePrimeImage = JAI.create("threshold", _huePrimePB);
        // Make saturation band
        _scalePB = new ParameterBlockJAI("scale"); // reformatt unformatted to global scale
        // This scale node is the only one propertyChange updates; its factors start at the zoom
        // read in init.
        _scalePB.setSource(_unformattedImage, 0);
        _scalePB.setParameter("xScale", _scale);
        _scalePB.setParameter("yScale", _scale);
        _scaleImage = JAI.create("scale", _scalePB);
        // The absolute step lets negative pixels reach the threshold range too: -3 becomes 3 and
        // then the saturation constant.
        _absolutePB = new ParameterBlockJAI("absolute");
        _absolutePB.setSource(_scaleImage, 0);
     	_absoluteImage = JAI.create("absolute", _absolutePB);        
        _threshPB = new ParameterBlockJAI("threshold");
        _threshPB.setSource(_absoluteImage, 0);
        // nonzero values up to 255 become the saturation constant
        _threshPB.setParameter("low", new double[] {.00001});
        // Example: 0 stays 0, 40 becomes 145, and a value above 255 keeps its own value.
        _threshPB.setParameter("high", new double[] {255});
        _threshPB.setParameter("constants", new double[] {_satConstant});  
        
        _threshImage = JAI.create("threshold", _threshPB);        
        _satPrimePB = new ParameterBlockJAI("format");
        _satPrimePB.setSource(_threshImage, 0);
        // The thresholded band is made into bytes to match the 8-bit layout of the IHS colour
        // model.
        _satPrimePB.setParameter("dataType", new Integer(DataBuffer.TYPE_BYTE)); 
        _satPrimeImage = JAI.create("format", _satPrimePB);
                                       
        // Create a bandmerge operation to create the new image
        _ihsLayout = new ImageLayout();
        // The layout hint makes bandmerge tag its output with the IHS colour model, so
        // colorconvert reads the bands as intensity, hue and saturation.
        _ihsLayout.setColorModel(_ihsColorModel);
        _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT,
                                             _ihsLayout);

        _ihsMergePB = new ParameterBlockJAI("bandmerge");
        // Source order sets band order: 0 intensity, 1 hue, 2 saturation, the component order of
        // the IHS colour space.
        _ihsMergePB.setSource(_intPrimeImage, 0);
        _ihsMergePB.setSource(_huePrimeImage, 1);
        _ihsMergePB.setSource(_satPrimeImage, 2);

        _ihsMergeImage = JAI.create("bandmerge", _ihsMergePB,
                                     _layoutHint);
        // Converts the IHS image to an opaque, three-band, 8-bit sRGB image.
        _rgbPB = new ParameterBlockJAI("colorconvert");
        _rgbPB.setParameter("colorModel",
      			new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
    					new int[] {8, 8, 8},
    					false,
    					false,
    					ComponentColorModel.OPAQUE,
    					DataBuffer.TYPE_BYTE));
		_rgbPB.setSource(_ihsMergeImage, 0); 
		_rgbImage = JAI.create("colorconvert", _rgbPB);
		// The RGB node ends the chain and is the image getImage hands out.
		_finalImage = _rgbImage;	
	}
	public RenderedImage getImage() {
		return _finalImage;
	}
	/**
	 * No control panel is offered; callers get null.
	 */
	public JPanel getControl() {
        return null;
    }
	
    /**
     * Only zoom_factor events are handled; the new value must be a Float or the cast throws.
     */
    public void propertyChange(PropertyChangeEvent e) {

		if(e.getPropertyName().equalsIgnoreCase("zoom_factor")) { // change zoom factor
			float zParam = ((Float)e.getNewValue()).floatValue();
			// An unchanged zoom leaves the node alone.
			if(zParam != _scale) {
				_scale = zParam;
				_scalePB.setParameter("xScale", _scale);
				_scalePB.setParameter("yScale", _scale);
				// Setting the block back on the existing node keeps the graph intact, so nodes
				// downstream keep it as their source.
				_scaleImage.setParameterBlock(_scalePB);
			}
		}
	} 
	/**
	 * Unhooks from the model first so no zoom event reaches the cleared fields, then drops each
	 * node and releases the converter and any product content.
	 */
	public void nullify() {
		if(_model != null){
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
		_absoluteImage = null;
		_absolutePB = null;
		_threshImage = null;
		_threshPB = null;
		_scaleImage = null;
		_scalePB = null;
		_huePrimeImage = null;
		_huePrimePB = null;
		_intPrimeImage = null;
		_intPrimePB = null;
		_sourceImage = null;
		_unformattedImage = null;
		_formattedImage = null;
		// These null checks mean a second call skips helpers that are already released.
		if(_sourceConverter != null) {
			_sourceConverter.nullify();
			_sourceConverter = null;
		}
		if(_sourceContent != null) {
			_sourceContent.nullify();
			_sourceContent = null;
		}
	}
 
	/**
	 * Preferences have no effect on this overlay.
	 */
	public void checkPreferences(ImagePreferenceIdentifier id) {
	}

	public void readPreference(ImagePreferenceElement e) {
	}

}
