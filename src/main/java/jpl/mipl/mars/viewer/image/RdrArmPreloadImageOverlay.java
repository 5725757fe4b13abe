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
 * The Image Overlay for an rdr arm preload file.  The overlay and its associated content
 * product are diametrically opposed to one another.  The content product is concerned
 * with the base image as an image.  The Overlay is concerned with the base image as
 * a layer on top of a separate image.
 */
public class RdrArmPreloadImageOverlay implements RdrImageOverlay {
	
	@SuppressWarnings("unused")
	private final String __classname = RdrArmPreloadImageOverlay.class.getName();

	protected PropertyManager _model = null;
	
	protected RenderedOp _finalImage  = null;
	/** The formated image from the base product (data only).*/
	protected RenderedOp _formattedImage  = null;
	/** The unformated image from the base product (label + data) */
	protected RenderedOp _unformattedImage = null;
	/** The source image from the source product (most likely labelless) */
	protected RenderedOp _sourceImage = null;

	protected String _type = null;
	
	protected float _scale = (float) 0.0;
	/**
	 * Saturation given to every formatted pixel from 0.000001 to 255; pixels outside that range,
	 * such as 0, keep their own value, so zero-valued pixels stay unsaturated.
	 */
	protected double _satConstant = (double) 175.0;
	protected double _hueMinClamp = (double) 0.0;
	/**
	 * Upper clamp for hue after scaling by _hueScaleConstant: a value of 200 gives 130, while 300
	 * gives 195, which is clamped to 169.
	 */
	protected double _hueMaxClamp = (double) 169.0;
	protected double _hueScaleConstant = (double) 0.65;
	protected byte _hueConstant = (byte) 32;
	protected JPanel _controlPanel = null;
	
	//operation block for scaling the constant image
	protected ParameterBlockJAI _constPB;
	protected RenderedOp        _constImage;

	//operation block for scaling the scaleImage
	protected ParameterBlockJAI _scalePB;
	protected RenderedOp        _scaleImage;
	
	/**
	 * This is the component that whips the source image into a usable
	 * shape.
	 */
	RdrOverlaySourceConverter _sourceConverter;
	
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
	
	protected ParameterBlockJAI _threshPB;
	protected ParameterBlockJAI _hueScalePB;
	protected RenderedOp _threshImage;
	protected RenderedOp _hueScaleImage;

	/** Creates the Overlay, will also create a source image from a source product.
	 * @param formattedImage The formated image from the base product (data only).
	 * @param unformattedImage The unformated image from the base product (label + data) 
	 * @param source The file path where the source product is.
	 * @param model The database model the Overlay shares.
	 * @param type The type of product this object is overlaying.
	 */
	public RdrArmPreloadImageOverlay(RenderedOp formattedImage,
			RenderedOp unformattedImage,
			String source,
			PropertyManager model,
			String type) {
		// The overlay creates this content itself, so nullify() releases it as well.
		_sourceContent = RdrImageContentFactory.createProduct(source, type, model);
		init(formattedImage, unformattedImage, (RenderedOp) _sourceContent.getNonRotatedImage(), model, type);
	}

	/** Creates the Overlay.
	 * @param formattedImage The formated image from the base product (data only).
	 * @param unformattedImage The unformated image from the base product (label + data) 
	 * @param sourceImage The unformated image from the source product.
	 * @param model The database model the Overlay shares.
	 * @param type The type of product this object is overlaying.
	 */
	public RdrArmPreloadImageOverlay(RenderedOp formattedImage,
			RenderedOp unformattedImage,
			RenderedOp sourceImage,
			PropertyManager model,
			String type) {
		init(formattedImage, unformattedImage, sourceImage, model, type);
	}

	/** Initializes the Overlay and builds the final image.
	 * @param formattedImage The formated image from the base product (data only).
	 * @param unformattedImage The unformated image from the base product (label + data) 
	 * @param sourceImage The unformated image from the source product.
	 * @param model The database model the Overlay shares.
	 * @param type The type of product this object is overlaying.
	 */
	protected void init(RenderedOp formattedImage,
			RenderedOp unformattedImage,
			RenderedOp sourceImage,
			PropertyManager model,
			String type) {
		_formattedImage = formattedImage;
		_unformattedImage = unformattedImage;
		_sourceImage = sourceImage;
		_model = model;
		_type = type;
		// Requires the model to hold a zoom_factor property.
		_scale = (float) _model.getFloatProperty("zoom_factor");
		_model.addPropertyChangeListener(this);
		
		// Built before createGraph(), which takes its result as the intensity band.
		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);

		createGraph();
	}

	/** Creates the image transformation objects.
	 */
	protected void createGraph() {
		// Three 8-bit bands in IHS order: intensity, hue, saturation. The bandmerge sources below
		// follow that same order.
		_ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
				new int[] {8, 8, 8},
				false,
				false,
				ComponentColorModel.OPAQUE,
				DataBuffer.TYPE_BYTE);

		_intPrimeImage= _sourceConverter.getResult();
		
		_hueScalePB = new ParameterBlockJAI("multiplyConst");
		_hueScalePB.setSource(_formattedImage, 0);
		_hueScalePB.setParameter("constants", new double[] {_hueScaleConstant});
		// Hue comes from the formatted base data, scaled and then clamped into 0 to 169.
		RenderedOp hueScaleImage = JAI.create("multiplyConst", _hueScalePB);

		_huePrimePB = new ParameterBlockJAI("clamp");
		_huePrimePB.setSource(hueScaleImage, 0);
		_huePrimePB.setParameter("low", new double[] {_hueMinClamp});
		_huePrimePB.setParameter("high", new double[] {_hueMaxClamp});
		_huePrimeImage = JAI.create("clamp", _huePrimePB);

		_threshPB = new ParameterBlockJAI("threshold");
		_threshPB.setSource(_formattedImage, 0);
		_threshPB.setParameter("low", new double[]{0.000001d});
		_threshPB.setParameter("high", new double[]{255d});
		_threshPB.setParameter("constants", new double[]{(_satConstant)});
		_threshImage = JAI.create("threshold", _threshPB);

		_satPrimePB = new ParameterBlockJAI("format");
		_satPrimePB.setSource(_threshImage, 0);
		// The saturation band is cast to bytes to match the 8-bit IHS color model.
		_satPrimePB.setParameter("dataType", DataBuffer.TYPE_BYTE);
		_satPrimeImage = JAI.create("format", _satPrimePB);

		_ihsLayout = new ImageLayout();
		_ihsLayout.setColorModel(_ihsColorModel);
		// The layout hint tags the merged image as IHS, so colorconvert treats it as IHS when
		// producing sRGB.
		_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

		_ihsMergePB = new ParameterBlockJAI("bandmerge");
		_ihsMergePB.setSource(_intPrimeImage, 0);
		_ihsMergePB.setSource(_huePrimeImage, 1);
		_ihsMergePB.setSource(_satPrimeImage, 2);
		// Sources 0, 1 and 2 become intensity, hue and saturation; reordering them changes the
		// colors.
		_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

		_rgbPB = new ParameterBlockJAI("colorconvert");
		_rgbPB.setParameter("colorModel", new ComponentColorModel(
						ColorSpace.getInstance(ColorSpace.CS_sRGB),
						new int[] {8, 8, 8},
						false,
						false,
						ComponentColorModel.OPAQUE,
						DataBuffer.TYPE_BYTE));
		_rgbPB.setSource(_ihsMergeImage, 0);
		_rgbImage = JAI.create("colorconvert", _rgbPB);

		_finalImage = _rgbImage;
		return;
	}
	
	/**
	 * Returns the final image of the overlay.
	 */
	public RenderedImage getImage() {
		return (RenderedImage) _finalImage;
	}

	/**
	 * Returns the control component of the Overlay.
	 */
	public JPanel getControl() {
		// This overlay offers no control panel; callers get null.
		return null;
	}

	/** Zoom factor listener.
	 * I: java.beans.PropertyChangeListener
	 */
	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		
		if (name.equalsIgnoreCase("zoom_factor")) {
			// The new value must be a Float; only a changed zoom is stored.
			float zoom = (Float) event.getNewValue();
			if (zoom != _scale) {
				_scale = zoom;
			}
		}
	}

	public void nullify() {

		// The listener is removed before _model is cleared, so no later zoom events reach a
		// half-released overlay.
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
		

		_huePrimeImage = null;
		
		_scaleImage = null;
		_scalePB = null;
		_intPrimeImage = null;
		
		_sourceConverter.nullify();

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
	 * This overlay keeps no preferences.
	 */
	public void checkPreferences(
			ImagePreferenceIdentifier prefIdentifier) {
	}

	public void readPreference(
			ImagePreferenceElement prefContainer) {
	}
}
