/*
 * Builds an overlay that recolours a formatted image in IHS space. The formatted image is
 * converted to IHS, its hue band is shifted by one, and its intensity band is thresholded into a
 * fixed saturation. The intensity channel itself is replaced by the result of an
 * RdrOverlaySourceConverter built from a separate source image. The three bands are merged under
 * an IHS colour model and converted to sRGB, which getImage returns. The graph is built once in
 * init after the model and converter are set, and nullify unregisters from the model and releases
 * the nodes, the converter and any product loaded by the file-based constructor.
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

public class RdrDispImageOverlay implements RdrImageOverlay {

	// Attributes - what's needed.
	private final String __classname = RdrDispImageOverlay.class.getName();

	/**
	 * Supplies the zoom factor and holds this overlay as a property listener until nullify.
	 */
	protected PropertyManager _model = null;

	protected RenderedOp _finalImage = null;
	protected RenderedOp _formattedImage = null;
	protected RenderedOp _unformattedImage = null;
	protected RenderedOp _sourceImage = null;
	protected String _type = null;
	protected float _scale = 0;

	protected byte _hueConstant = 0x20;
	/**
	 * This is the saturation written wherever the intensity threshold matches; 0xAA is 170 on the
	 * 0-255 byte scale.
	 */
	protected double _satConstant = 0xAA;
	protected JPanel _controlPanel = null;

	protected ParameterBlockJAI _constPB, _scalePB;
	protected RenderedOp _constImage, _scaleImage;

	RdrOverlaySourceConverter _sourceConverter;

	// IHS merge and conversion back to RGB
	protected ColorModel _ihsColorModel;
	protected ImageLayout _ihsLayout;
	protected RenderingHints _layoutHint;
	protected ParameterBlockJAI _ihsMergePB, _rgbPB;
	protected RenderedOp _ihsMergeImage, _rgbImage;

	protected ParameterBlockJAI _ihsPB;
	protected RenderedOp _ihsImage;

	protected ParameterBlockJAI _huePB;
	protected RenderedOp _hueImage;

	protected ParameterBlockJAI _intPB;
	protected RenderedOp _intImage;

	protected ParameterBlockJAI _intPrimePB, _huePrimePB, _satPrimePB;
	protected RenderedOp _intPrimeImage, _huePrimeImage, _satPrimeImage;

	protected ParameterBlockJAI _extractBandPB;
	protected RenderedOp _extractBandImage;

	protected RdrImageContent _sourceContent;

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
	public RdrDispImageOverlay(RenderedOp formattedImage,
			RenderedOp unformattedImage, String fileName,
			PropertyManager mainModel, String ext) {

		// The loaded product is owned by this overlay and released in nullify. Its non-rotated
		// image, which must be a RenderedOp, becomes the source for the intensity channel.
		_sourceContent = RdrImageContentFactory.createProduct(fileName, ext,
				mainModel);

		init(formattedImage, unformattedImage,
				(RenderedOp) _sourceContent.getNonRotatedImage(), mainModel, ext);

	}

	public RdrDispImageOverlay(RenderedOp formattedImage,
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

		// Zoom is read and the listener added before the graph is built. The converter must exist
		// before createGraph, which takes its result as the intensity band.
		_scale = _model.getFloatProperty("zoom_factor");
		_model.addPropertyChangeListener(this);

		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage,
				_formattedImage);

		createGraph();

	}

	protected void createGraph() {
		// Convert to IHS
		_ihsPB = new ParameterBlockJAI("colorconvert");
		// A byte IHS model with three 8-bit bands. It is reused as the layout colour model for the
		// merge, so the colorconvert at the end treats the merged bands as IHS.
		_ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
				new int[] { 8, 8, 8 }, false, false, Transparency.OPAQUE,
				DataBuffer.TYPE_BYTE);

		_ihsPB.setParameter("colorModel", _ihsColorModel);
		_ihsPB.setSource(_formattedImage, 0);
		_ihsImage = JAI.create("colorconvert", _ihsPB);

		// Break out into I, H

		int nBands = _ihsImage.getNumBands();
		// Band-select matrices for indices 0 and 1 split the IHS image into the intensity plane,
		// used by the saturation threshold, and the hue plane.
		_intPB = new ParameterBlockJAI("bandcombine");
		double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(0,
				nBands);
		_intPB.setParameter("matrix", bandMatrix);
		_intPB.setSource(_ihsImage, 0);

		_intImage = JAI.create("bandcombine", _intPB);

		_huePB = new ParameterBlockJAI("bandcombine");

		bandMatrix = BandCombineUtil.createBandSelectMatrix(1, nBands);
		_huePB.setParameter("matrix", bandMatrix);
		_huePB.setSource(_ihsImage, 0);

		_hueImage = JAI.create("bandcombine", _huePB);

		// Hue is offset by one; for example, a hue of 40 becomes 41.
		_huePrimePB = new ParameterBlockJAI("addconst");
		_huePrimePB.setSource(_hueImage, 0);
		_huePrimePB.setParameter("constants", new double[] { 1 });

		// Any intensity in [0.0000001, 255] becomes _satConstant. So non-zero intensity gets
		// saturation 170, while zero intensity keeps saturation 0 and shows grey.
		_satPrimePB = new ParameterBlockJAI("threshold");
		_satPrimePB.setSource(_intImage, 0);
		_satPrimePB.setParameter("low", new double[] { 0.0000001 });
		_satPrimePB.setParameter("high", new double[] { 255 });
		_satPrimePB.setParameter("constants", new double[] { _satConstant });

		// Intensity comes from the source converter rather than the formatted image, so brightness
		// follows the source while colour follows the formatted image.
		_intPrimeImage = _sourceConverter.getResult();
		_huePrimeImage = JAI.create("addconst", _huePrimePB);
		_satPrimeImage = JAI.create("threshold", _satPrimePB);

		// Merge back together

		_ihsLayout = new ImageLayout();
		_ihsLayout.setColorModel(_ihsColorModel);

		// The layout hint gives the bandmerge result the IHS colour model, which the following
		// colorconvert reads as its source colour space.
		_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

		_ihsMergePB = new ParameterBlockJAI("bandmerge");

		// Source order fixes what each band means: 0 is intensity, 1 is hue and 2 is saturation.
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

		}

	}

	public void nullify() {
		if (_model != null) {
			// Unregistering first means no zoom events reach an overlay that is partly released.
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

		_intPrimeImage = null;

		_intImage = null;
		_intPB = null;

		_hueImage = null;
		_huePB = null;

		_ihsImage = null;
		_ihsPB = null;

		_sourceImage = null;
		_unformattedImage = null;
		_formattedImage = null;

		if (_sourceConverter != null) {
			_sourceConverter.nullify();
			_sourceConverter = null;
		}

		// This is set only by the file-loading constructor, so only then is a loaded product
		// released here.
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
