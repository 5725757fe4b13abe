/*
 * Builds a single-band disparity overlay as an IHS colour image. Intensity comes from an
 * RdrOverlaySourceConverter result, and hue comes from the inverted, scaled and clamped formatted
 * image. Saturation comes from the zoomed magnitude of the unformatted image, thresholded to a
 * constant and cast to bytes. The three bands are merged under an IHS colour model and converted
 * to sRGB for getImage. Zoom changes from the model rescale only the unformatted branch by
 * resetting its scale node's parameters, and nullify unregisters from the model and releases the
 * graph, the converter and any product loaded by the file-based constructor.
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

public class RdrDispSingleImageOverlay implements RdrImageOverlay {

	// Attributes - what's needed.
	private final String __classname = RdrDispSingleImageOverlay.class
			.getName();

	protected PropertyManager _model = null;

	protected RenderedOp _finalImage = null;
	protected RenderedOp _formattedImage = null;
	protected RenderedOp _unformattedImage = null;
	protected RenderedOp _sourceImage = null;
	protected String _type;
	protected JPanel _controlPanel = null;
	protected float _scale = 0;
	/**
	 * This saturation is written for every non-zero magnitude of the unformatted image.
	 */
	protected double _satConstant = 175;
	/**
	 * Inverted hue values are multiplied by 0.65 and then clamped to the range 0 to 169.
	 */
	protected double _hueMinClamp = 0, _hueMaxClamp = 169,
			_hueScaleConstant = .65;

	// IHS merge and conversion back to RGB
	protected ColorModel _ihsColorModel;
	protected ImageLayout _ihsLayout;
	protected RenderingHints _layoutHint;
	protected ParameterBlockJAI _ihsMergePB, _rgbPB;
	protected RenderedOp _ihsMergeImage, _rgbImage;

	protected ParameterBlockJAI _intPrimePB, _huePrimePB, _satPrimePB,
			_hueScalePB;
	protected RenderedOp _hueScaleImage, _intPrimeImage, _huePrimeImage,
			_satPrimeImage;

	protected RdrImageContent _sourceContent;
	RdrOverlaySourceConverter _sourceConverter;

	protected ParameterBlockJAI _hueInvertPB;
	protected RenderedOp _hueInvertImage;

	protected ParameterBlockJAI _threshPB;
	protected ParameterBlockJAI _scalePB;

	protected RenderedOp _threshImage, _scaleImage;

	protected ParameterBlockJAI _absolutePB;
	protected RenderedOp _absoluteImage;

	/**
	 * Constructor that loads the source product from a file
	 * 
	 * @param formattedImage
	 *            the formatted image
	 * @param unformattedImage
	 *            the unformatted image
	 * @param fileName
	 *            the file name to load
	 * @param mainModel
	 *            the model to use
	 * @param ext
	 *            the extension of the file blob
	 */
	public RdrDispSingleImageOverlay(RenderedOp formattedImage,
			RenderedOp unformattedImage, String fileName,
			PropertyManager mainModel, String ext) {

		// The loaded product is owned here and released in nullify; its non-rotated image must be
		// a RenderedOp for the cast below.
		_sourceContent = RdrImageContentFactory.createProduct(fileName, ext,
				mainModel);

		init(formattedImage, unformattedImage,
				(RenderedOp) _sourceContent.getNonRotatedImage(), mainModel, ext);

	}

	public RdrDispSingleImageOverlay(RenderedOp formattedImage,
			RenderedOp unformattedImage, RenderedOp sourceImage,
			PropertyManager mainModel, String ext) {

		init(formattedImage, unformattedImage, sourceImage, mainModel, ext);

	}

	protected void init(RenderedOp formattedImage, RenderedOp unformattedImage,
			RenderedOp sourceImage, PropertyManager mainModel, String ext) {
		_formattedImage = formattedImage;
		_unformattedImage = unformattedImage;
		_sourceImage = sourceImage;
		_model = mainModel;
		_type = ext;

		// The initial zoom feeds the scale node, and registering as a listener lets later
		// zoom_factor changes retune it.
		_scale = _model.getFloatProperty("zoom_factor");
		_model.addPropertyChangeListener(this);

		// The converter must exist before createGraph, which reads its result as the intensity
		// band.
		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage,
				_formattedImage);

		createGraph();

	}

	protected void createGraph() {
		// IHS color model for the merged image
		_ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
				new int[] { 8, 8, 8 }, false, false, Transparency.OPAQUE,
				DataBuffer.TYPE_BYTE);

		_intPrimeImage = _sourceConverter.getResult();

		// Hue prime is formatted image inverted, scaled, clamped
		_hueInvertPB = new ParameterBlockJAI("invert");
		_hueInvertPB.setSource(_formattedImage, 0);
		_hueInvertImage = JAI.create("invert", _hueInvertPB);

		_hueScalePB = new ParameterBlockJAI("multiplyConst");
		_hueScalePB.setSource(_hueInvertImage, 0);
		_hueScalePB.setParameter("constants", new double[] { _hueScaleConstant });
		RenderedOp hueScaleImage = JAI.create("multiplyConst", _hueScalePB);

		_huePrimePB = new ParameterBlockJAI("clamp");
		_huePrimePB.setSource(hueScaleImage, 0);
		_huePrimePB.setParameter("low", new double[] { _hueMinClamp });
		_huePrimePB.setParameter("high", new double[] { _hueMaxClamp });

		_huePrimeImage = JAI.create("clamp", _huePrimePB);

		// Scale
		_scalePB = new ParameterBlockJAI("scale");
		_scalePB.setSource(_unformattedImage, 0);
		_scalePB.setParameter("xScale", _scale);
		_scalePB.setParameter("yScale", _scale);

		_scaleImage = JAI.create("scale", _scalePB);

		// Negative and positive disparities of equal size give the same saturation; for example,
		// -12 and 12 both become 12.
		_absolutePB = new ParameterBlockJAI("absolute");
		_absolutePB.setSource(_scaleImage, 0);
		_absoluteImage = JAI.create("absolute", _absolutePB);

		// Chrominance is a threshold of unformatted image scaled by the model

		_threshPB = new ParameterBlockJAI("threshold");
		_threshPB.setSource(_absoluteImage, 0);
		_threshPB.setParameter("low", new double[] { 0.0000001 });
		_threshPB.setParameter("high", new double[] { 255 });
		_threshPB.setParameter("constants", new double[] { _satConstant });

		_threshImage = JAI.create("threshold", _threshPB);

		// This is cast to byte to match the 8-bit IHS colour model of the merge; JAI format clamps
		// out-of-range values, so 300 becomes 255.
		_satPrimePB = new ParameterBlockJAI("format");
		_satPrimePB.setSource(_threshImage, 0);
		_satPrimePB.setParameter("dataType", DataBuffer.TYPE_BYTE);

		_satPrimeImage = JAI.create("format", _satPrimePB);
		// Merge back together
		_ihsLayout = new ImageLayout();
		_ihsLayout.setColorModel(_ihsColorModel);

		// The layout hint gives the merge the IHS colour model, so the following colorconvert
		// reads bands 0, 1 and 2 as intensity, hue and saturation.
		_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

		_ihsMergePB = new ParameterBlockJAI("bandmerge");

		_ihsMergePB.setSource(_intPrimeImage, 0);
		_ihsMergePB.setSource(_huePrimeImage, 1);
		_ihsMergePB.setSource(_satPrimeImage, 2);

		_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

		_rgbPB = new ParameterBlockJAI("colorconvert");
		_rgbPB
				.setParameter("colorModel", new ComponentColorModel(ColorSpace
						.getInstance(ColorSpace.CS_sRGB),
						new int[] { 8, 8, 8 }, false, false,
						Transparency.OPAQUE, DataBuffer.TYPE_BYTE));

		_rgbPB.setSource(_ihsMergeImage, 0);
		_rgbImage = JAI.create("colorconvert", _rgbPB);

		_finalImage = _rgbImage;

	}

	public RenderedImage getImage() {
		return _finalImage;
	}

	/**
	 * No control panel is built, so callers receive null.
	 */
	public JPanel getControl() {
		JPanel _controlPanel = null;

		return _controlPanel;
	}

	public void propertyChange(PropertyChangeEvent event) {

		if (event.getPropertyName().equalsIgnoreCase("zoom_factor")) {
			// The new value must be a Float. The scale node is only retuned when the zoom really
			// changed, and resetting its parameter block makes JAI regenerate it and the nodes fed
			// from it.
			float newScale = ((Float) event.getNewValue()).floatValue();
			if (newScale != _scale) {
				_scale = newScale;
				_scalePB.setParameter("xScale", _scale);
				_scalePB.setParameter("yScale", _scale);
				_scaleImage.setParameterBlock(_scalePB);
			}
		}

	}

	public void nullify() {
		if (_model != null) {
			// Unregistering first stops zoom events from reaching the scale node after it is
			// nulled below.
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

		// This is set only by the file-loading constructor, so a loaded product is released
		// together with the overlay.
		if (_sourceContent != null) {
			_sourceContent.nullify();
			_sourceContent = null;
		}

	}

	/**
	 * This overlay does not examine the preferences. Do nothing called by
	 * image-preference finder.
	 */
	public void checkPreferences(ImagePreferenceIdentifier imageID) {
		// do nothing.

	}

	public void readPreference(ImagePreferenceElement element) {
		// do nothing.

	}

}
