/*
 * Colours an arm roughness overlay by building an IHS image and converting it to sRGB. Intensity
 * is the result of the source converter built from the source and formatted images. Saturation
 * marks the non-zero overlay pixels. Hue comes from one of two branches of the formatted overlay:
 * chained thresholds map ranges of byte values to fixed hues, while the other branch inverts and
 * scales the value into a continuous hue. A pass-through "scale" node holds the current hue
 * branch, and propertyChange picks the threshold branch for band 0 and the continuous branch for
 * any other band.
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
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.RdrOverlaySourceConverter;

public class RdrArmRoughImageOverlay implements RdrImageOverlay {
	private final String __classname = RdrArmRoughImageOverlay.class.getName();

	protected PropertyManager _model=null;
	protected RenderedOp 	_finalImage=null;
	protected RenderedOp _formattedImage = null;
	protected RenderedOp _unformattedImage = null;
	protected RenderedOp _sourceImage=null;
	protected String _type;
	protected JPanel _controlPanel=null;	
	/**
	 * Set from the "zoom_factor" property during init.
	 */
	protected float _scale = 0;

	protected ParameterBlockJAI			_scaledSourcePB;
	protected RenderedOp				_scaledSourceImage;

	float _xSourceScale;
	float _ySourceScale;
	
	protected ColorModel						_ihsColorModel;
	protected ParameterBlockJAI					_ihsPB;
	protected RenderedOp						_ihsImage;

	protected ImageLayout						_ihsLayout;
	protected RenderingHints					_layoutHint;

	protected ParameterBlockJAI					_ihsMergePB;

	protected ParameterBlockJAI					_rgbPB;
	protected RenderedOp						_ihsMergeImage;
	protected RenderedOp						_rgbImage;

	protected double							_satConstant = 125.0;

	protected ParameterBlockJAI					_satPrimePB;

	protected ParameterBlockJAI					_hueScalePB;
	protected RenderedOp						_hueScaleImage;
	protected static double						_hueScaleConstant = 0.6;
	
	ParameterBlockJAI					_hueSubtractPB;
	RenderedOp							_hueSubtractImage;
	protected static double						_hueSubtractConstant = 70.0;

	ParameterBlockJAI	_hueThreshRedPB;
	RenderedOp			_hueThreshRedImage;
	ParameterBlockJAI	_hueThreshOrangePB;
	RenderedOp			_hueThreshOrangeImage;
	ParameterBlockJAI	_hueThreshYellowPB;
	RenderedOp			_hueThreshYellowImage;
	ParameterBlockJAI	_hueThreshGreenPB;
	RenderedOp			_hueThreshGreenImage;
	ParameterBlockJAI	_hueFinalPB;
	RenderedOp			_hueFinalImage;
	ParameterBlockJAI	_hueInvertPB;
	RenderedOp			_hueInvertImage;

	protected RenderedOp						_intPrimeImage;
	protected RenderedOp						_huePrimeImage;
	protected RenderedOp						_satPrimeImage;

	protected RdrImageContent						_sourceContent;
	protected RdrOverlaySourceConverter				_sourceConverter;
	
	public RdrArmRoughImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String source, PropertyManager model, String type) {
		// Loads the source product through the factory and keeps it so that nullify can release
		// it; its non-rotated image is the intensity source.
		_sourceContent = RdrImageContentFactory.createProduct(source, type, model);
		init(formattedImage, unformattedImage, (RenderedOp)_sourceContent.getNonRotatedImage(), model, type);
	}
	public RdrArmRoughImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp source, PropertyManager model, String type) {
		init(formattedImage, unformattedImage, source, model, type);
	}
	protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp source, PropertyManager model, String type) {
		_formattedImage = formattedImage;
		_unformattedImage = unformattedImage;
		_sourceImage = source;
		_model = model;
		_type = type;
		// Registers for model events before the graph is built. createGraph needs
		// _sourceConverter, so the converter is made first.
		_model.addPropertyChangeListener(this);		
		_scale = _model.getFloatProperty("zoom_factor");
		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
		createGraph();
	}	
	public RenderedImage getImage() {
		return _finalImage;
	}
	public JPanel getControl() {
		return null;
	}
	protected void createGraph() {
		// make color model for interpreting ihs as would color math
		_ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(), new int[] { 8, 8, 8 }, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

		// intensity is from overlay as is
		_intPrimeImage =  _sourceConverter.getResult();

		_hueInvertPB = new ParameterBlockJAI("invert");
		_hueInvertPB.setSource(_formattedImage, 0);
		// Inversion turns byte 0 into 255 and 255 into 0; the result feeds the continuous hue
		// branch.
		_hueInvertImage = JAI.create("invert", _hueInvertPB);
		// An unformatted image with exactly two bands uses a two-level hue table; any other band
		// count uses four levels.
		boolean state =  (_unformattedImage.getNumBands() == 2);
		if (state) {
			// Threshold sets pixels inside [low, high] to the constant and leaves the rest
			// unchanged. Here 115–135 becomes hue 0, 230–260 becomes 90, and other values pass
			// through as they are.
			_hueThreshRedPB = new ParameterBlockJAI("threshold");
			_hueThreshRedPB.setSource(_formattedImage, 0);

			_hueThreshRedPB.setParameter("low", new double[] {115});
			_hueThreshRedPB.setParameter("high", new double[] {135});
			_hueThreshRedPB.setParameter("constants", new double[] {0.0});
			_hueThreshRedImage = JAI.create("threshold", _hueThreshRedPB);

			_hueThreshGreenPB = new ParameterBlockJAI("threshold");
			_hueThreshGreenPB.setSource(_hueThreshRedImage, 0);
			_hueThreshGreenPB.setParameter("low", new double[] {230});
			_hueThreshGreenPB.setParameter("high", new double[] {260});
			_hueThreshGreenPB.setParameter("constants", new double[] {90});
			_hueThreshGreenImage = JAI.create("threshold", _hueThreshGreenPB);
		} else {
			// Each stage feeds the next, and the constants 0, 20 and 50 lie outside every later
			// range, so an assigned hue is never reassigned. For example, 60 becomes 0, 127
			// becomes 20, 240 becomes 90, and 100 stays 100.
			_hueThreshRedPB = new ParameterBlockJAI("threshold");
			_hueThreshRedPB.setSource(_formattedImage, 0);
			_hueThreshRedPB.setParameter("low", new double[] {50});
			_hueThreshRedPB.setParameter("high", new double[] {75});
			_hueThreshRedPB.setParameter("constants", new double[] {0.0});
			_hueThreshRedImage = JAI.create("threshold", _hueThreshRedPB);

			_hueThreshOrangePB = new ParameterBlockJAI("threshold");
			_hueThreshOrangePB.setSource(_hueThreshRedImage, 0);
			_hueThreshOrangePB.setParameter("low", new double[] {115});
			_hueThreshOrangePB.setParameter("high", new double[] {135});
			_hueThreshOrangePB.setParameter("constants", new double[] {20});
			_hueThreshOrangeImage = JAI.create("threshold", _hueThreshOrangePB);
		
			_hueThreshYellowPB = new ParameterBlockJAI("threshold");
			_hueThreshYellowPB.setSource(_hueThreshOrangeImage, 0);
			_hueThreshYellowPB.setParameter("low", new double[] {175});
			_hueThreshYellowPB.setParameter("high", new double[] {195});
			_hueThreshYellowPB.setParameter("constants", new double[] {50});
			_hueThreshYellowImage = JAI.create("threshold", _hueThreshYellowPB);
		
			_hueThreshGreenPB = new ParameterBlockJAI("threshold");
			_hueThreshGreenPB.setSource(_hueThreshYellowImage, 0);
			_hueThreshGreenPB.setParameter("low", new double[] {230});
			_hueThreshGreenPB.setParameter("high", new double[] {260});
			_hueThreshGreenPB.setParameter("constants", new double[] {90});
			_hueThreshGreenImage = JAI.create("threshold", _hueThreshGreenPB);
		}
		
		// Continuous hue is 0.6 times the inverted value, so an input of 0 gives 255 × 0.6 = 153
		// and an input of 255 gives 0.
		_hueScalePB = new ParameterBlockJAI("multiplyConst");
		_hueScalePB.setSource(_hueInvertImage, 0);
		_hueScalePB.setParameter("constants", new double[] {_hueScaleConstant});
		_hueScaleImage = JAI.create("multiplyConst", _hueScalePB);

		// rotate between color-coded and translucent this way
		_hueFinalPB = new ParameterBlockJAI("scale");
		_hueFinalPB.setSource(_hueThreshGreenImage, 0);
		_huePrimeImage = JAI.create("scale", _hueFinalPB);
		
		// Pixels from 1 to 255 get saturation 125 and 0 stays 0, so empty overlay pixels carry no
		// hue and show only intensity.
		_satPrimePB = new ParameterBlockJAI("threshold");
		_satPrimePB.setSource(_formattedImage, 0);
		_satPrimePB.setParameter("low", new double[] {1});
		_satPrimePB.setParameter("high", new double[] {255});
		_satPrimePB.setParameter("constants", new double[] {_satConstant});
		_satPrimeImage = JAI.create("threshold", _satPrimePB);
		
		_ihsLayout = new ImageLayout();
		_ihsLayout.setColorModel(_ihsColorModel); // sets given layout

		// The layout hint makes bandmerge tag its output with the IHS colour model, which tells
		// colorconvert the colour space of its source.
		_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
		
		_ihsMergePB = new ParameterBlockJAI("bandmerge");
		// The source order must match the colour model: intensity, then hue, then saturation.
		_ihsMergePB.setSource(_intPrimeImage, 0);
		_ihsMergePB.setSource(_huePrimeImage, 1);
		_ihsMergePB.setSource(_satPrimeImage, 2);
		
		_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

		_rgbPB = new ParameterBlockJAI("colorconvert");

		// The target is an 8-bit, opaque, three-band sRGB model.
		_rgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8 }, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE));
		
		_rgbPB.setSource(_ihsMergeImage, 0);
		_rgbImage = JAI.create("colorconvert", _rgbPB);
		
		_finalImage = _rgbImage;
	}
    public void propertyChange(PropertyChangeEvent event) {
        // Any other property is ignored, and the new value must be an Integer. Only the hue node's
        // source changes; intensity and saturation stay as built.
        if(event.getPropertyName().equalsIgnoreCase("instrument_selected_band")) {
        	int band = ((Integer)event.getNewValue()).intValue();
    		if (band == 0) {
    			_hueFinalPB.setSource(_hueThreshGreenImage, 0);
    			_huePrimeImage.setParameterBlock(_hueFinalPB);
    		} else {
    			_hueFinalPB.setSource(_hueScaleImage, 0);
    			_huePrimeImage.setParameterBlock(_hueFinalPB);
    		}  			
        }
    }
    public void checkPreferences(ImagePreferenceIdentifier id) {
    	// no preferences for this overlay
    }
    public void readPreference(ImagePreferenceElement element) {
    	// no preferences for this overlay
    }
	public void nullify() {
		// release anything created here or elsewhere to avoid memory leak
        if(_model != null ) {
    		// The listener is removed while _model is still set; clearing _model first would leave
    		// this overlay registered with the model.
    		_model.removePropertyChangeListener(this);
        }
        
		// clear pointers to image processing nodes
        _model = null;
		_finalImage=null;
		_rgbImage = null;
		_rgbPB = null;
    	_ihsMergeImage = null;
    	_ihsMergePB = null;
    	_satPrimeImage = null;
    	_huePrimeImage = null;
    	_hueScaleImage = null;
    	_hueScalePB = null;
    	_intPrimeImage = null;
    	_hueThreshYellowImage = null;
    	_hueThreshYellowPB = null;
    	_hueThreshRedImage = null;
    	_hueThreshRedPB = null;
    	_ihsImage = null;
    	_ihsPB = null;
		_sourceImage=null;
		_unformattedImage = null;
		_formattedImage = null;

		// The converter and the source content are released through their own nullify before their
		// references are dropped. _sourceContent is set only by the constructor that takes a
		// source name.
		if (_sourceConverter != null) {
			_sourceConverter.nullify();
		}
		_sourceConverter = null;

		if (_sourceContent != null) {
			_sourceContent.nullify();
		}
		_sourceContent = null;
	}	
}
