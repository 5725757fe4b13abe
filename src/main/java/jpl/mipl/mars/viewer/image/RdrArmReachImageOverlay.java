/*
 * Builds a color overlay by composing an IHS image and converting it to sRGB. Intensity comes from
 * RdrOverlaySourceConverter applied to the source image. Hue comes from the formatted stretch,
 * where samples from 75 to 95 and from 160 to 190 are flattened to fixed levels and then scaled by
 * _hueScaleConstant. Saturation is a constant for every nonzero formatted sample and zero
 * elsewhere. Both constructors go through init, which stores the images, registers with the
 * property manager and builds the graph once; the path constructor also creates and owns the
 * source product.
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

public class RdrArmReachImageOverlay implements RdrImageOverlay {
	private final String __classname = RdrArmReachImageOverlay.class.getName();
	
	protected PropertyManager _model = null;
	protected RenderedOp _finalImage = null;
	protected RenderedOp _formattedImage = null;
	protected RenderedOp _unformattedImage = null;
	protected RenderedOp _sourceImage = null;
	protected String _type;
	protected JPanel _controlPanel = null;
	protected float _scale = 0.0f;

	protected ParameterBlockJAI _scaledSourcePB;
	protected RenderedOp _scaledSourceImage;
	
	float _xSourceScale;
	float _ySourceScale;
	
	protected ColorModel _ihsColorModel;

	protected ParameterBlockJAI _ihsPB;
	protected RenderedOp _ihsImage;
	
	protected ImageLayout _ihsLayout;
	protected RenderingHints _layoutHint;
	
	protected ParameterBlockJAI _ihsMergePB;
	protected ParameterBlockJAI _rgbPB;
	protected RenderedOp _ihsMergeImage;
	protected RenderedOp _rgbImage;

	/**
	 * Saturation given to every formatted sample from 1 to 255; samples of 0 keep saturation 0 and
	 * show as gray intensity only.
	 */
	protected double _satConstant = 120.0;

	// Saturation threshold
	protected ParameterBlockJAI _satPrimePB;

	// Hue scaling
	protected ParameterBlockJAI _hueScalePB;
	protected RenderedOp _hueScaleImage;
	/**
	 * Multiplies the thresholded hue band: 15 becomes 4.2, 130 becomes 36.4 and 255 becomes 71.4
	 * before storage as bytes.
	 */
	protected static double _hueScaleConstant = 0.28;

	// Red threshold
	ParameterBlockJAI _hueThreshRedPB;
	RenderedOp _hueThreshRedImage;

	// Yellow threshold
	ParameterBlockJAI _hueThreshYellowPB;
	RenderedOp _hueThreshYellowImage;

	
	
	protected RenderedOp _intPrimeImage;
	protected RenderedOp _huePrimeImage;
	protected RenderedOp _satPrimeImage;	
	protected RdrImageContent _sourceContent;
	protected RdrOverlaySourceConverter _sourceConverter;

	
	public RdrArmReachImageOverlay(RenderedOp formattedStretch,
			                 RenderedOp unformattedStretch,
			                 String path,
			                 PropertyManager model,
			                 String type) {
		
		// The created product is owned here and released in nullify; its non-rotated image is the
		// source for intensity.
		this._sourceContent = RdrImageContentFactory.createProduct(path, type, model);
		this.init(formattedStretch, unformattedStretch, (RenderedOp) this._sourceContent.getNonRotatedImage(), model, type);
	} 
	
	public RdrArmReachImageOverlay(RenderedOp formattedStretch, 
            RenderedOp unformattedStretch,
            RenderedOp source,
            PropertyManager model,
            String type) {
		
		this.init(formattedStretch, unformattedStretch, source, model, type);
	}
	
	protected void init(RenderedOp formattedStretch,
					    RenderedOp unformattedStretch,
					    RenderedOp source,
					    PropertyManager model,
					    String type) {
		_formattedImage = formattedStretch;
		_unformattedImage = unformattedStretch;
		_sourceImage = source;
		_model = model;
		_type = type;
				
		_model.addPropertyChangeListener(this);
		_scale = _model.getFloatProperty("zoom_factor");
		
		// The converter pairs the source image with the formatted stretch, and its result becomes
		// the intensity band in createGraph.
		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
	    
	    // createGraph needs _sourceConverter and _formattedImage set, so it comes last.
	    createGraph();
	}

	public RenderedImage getImage() {
		return _finalImage;
	}



	public JPanel getControl() {
		return null;
	}

	protected void createGraph() {
		// Tagging the merged bands with this IHS model through an ImageLayout hint lets
		// colorconvert treat them as intensity, hue and saturation.
		_ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
				new int[]{8,8,8},
				false,
				false,
				ComponentColorModel.OPAQUE,
				DataBuffer.TYPE_BYTE);
		
		// Use the converted source image for the intensity band
		_intPrimeImage = _sourceConverter.getResult();

		// Threshold red up to max allowed for this color
		_hueThreshRedPB = new ParameterBlockJAI("threshold");
		_hueThreshRedPB.setSource(_formattedImage,0);
		// Samples from 75 to 95, such as 85, become 15; others pass unchanged.
		_hueThreshRedPB.setParameter("low", new double[] { 75.0 });
		_hueThreshRedPB.setParameter("high", new double[] { 95.0 });
		_hueThreshRedPB.setParameter("constants", new double[] { 15.0 });
		_hueThreshRedImage = JAI.create("threshold", _hueThreshRedPB);
	
		// Threshold up values; sets all yellow to one level
		_hueThreshYellowPB = new ParameterBlockJAI("threshold");
		// Runs on the red result, and 15 lies outside 160 to 190, so the two thresholds do not
		// interfere. Samples from 160 to 190, such as 170, become 130.
		_hueThreshYellowPB.setSource(_hueThreshRedImage,0);
		_hueThreshYellowPB.setParameter("low", new double[] { 160.0 });
		_hueThreshYellowPB.setParameter("high", new double[] { 190.0 });
		_hueThreshYellowPB.setParameter("constants", new double[] { 130.0 });
		_hueThreshYellowImage = JAI.create("threshold", _hueThreshYellowPB);


		// Scale the image from ThresholdYellow
		_hueScalePB = new ParameterBlockJAI("multiplyConst");
		_hueScalePB.setSource(_hueThreshYellowImage,0);		
		_hueScalePB.setParameter("constants", new double[] { _hueScaleConstant });
		_hueScaleImage = JAI.create("multiplyConst", _hueScalePB);
		
		_huePrimeImage = _hueScaleImage;
		
		
		// Create saturation from formattedstretch
		_satPrimePB = new ParameterBlockJAI("threshold");
		_satPrimePB.setSource(_formattedImage,0);
		// Replaces every sample from 1 to 255 with _satConstant, so only 0 stays 0.
		_satPrimePB.setParameter("low", new double[] { 1.0 });
		_satPrimePB.setParameter("high", new double[] { 255.0 });
		_satPrimePB.setParameter("constants", new double[] { _satConstant });
		_satPrimeImage = JAI.create("threshold", _satPrimePB);
		

		
		// Use the IHS color model to specify the IHS band assignments
		_ihsLayout = new ImageLayout();
		_ihsLayout.setColorModel(_ihsColorModel);
	    _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

		_ihsMergePB = new ParameterBlockJAI("bandmerge");
		// Source order sets band order: intensity, hue, saturation, the component order of
		// IHSColorSpace.
		_ihsMergePB.setSource(_intPrimeImage,0);
		_ihsMergePB.setSource(_huePrimeImage,1);
		_ihsMergePB.setSource(_satPrimeImage,2);
		_ihsMergeImage = JAI.create("bandmerge",_ihsMergePB,_layoutHint);
		
		_rgbPB = new ParameterBlockJAI("colorconvert");
		// The target sRGB model has three 8-bit byte bands and no alpha, the same layout as the
		// IHS model.
		_rgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), 
				new int[]{8,8,8},
				false,
				false,
				ComponentColorModel.OPAQUE,
				DataBuffer.TYPE_BYTE));
		_rgbPB.setSource(_ihsMergeImage,0);
		_rgbImage = JAI.create("colorconvert", _rgbPB);
		_finalImage = _rgbImage;
	}

	public void propertyChange(PropertyChangeEvent e) {
		
	}
	
	/**
	 * Releases references to images and listeners to prevent a memory leak.
	 */
	public void nullify() {
		// Stops listening to the property manager before dropping it, then releases the chain. The
		// converter and the source product are nullified rather than just dropped, since this
		// object created them.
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
	 * Preference handling does nothing for this overlay.
	 */
	public void checkPreferences(ImagePreferenceIdentifier keys) {
		return;
	}
		
	public void readPreference(ImagePreferenceElement elem) {
		return;
	}
}
