/*
 * Builds a JAI operation chain that colors an XYZ overlay. The 8-bit three-band formatted image is
 * converted to IHS and split into intensity, hue and saturation planes. The intensity is added to
 * the image from RdrOverlaySourceConverter, the hue is offset by one, and the planes are merged
 * and converted back to sRGB. init stores the inputs, registers this overlay with the property
 * manager, builds the converter and only then calls createGraph, which reads the converter's
 * result. getImage returns the end of the chain, and nullify unregisters and drops every
 * reference.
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

public class RdrXyzImageOverlay implements RdrImageOverlay {
	private final String __classname = RdrXyzImageOverlay.class.getName();

  protected PropertyManager _model = null;
	protected RenderedOp _finalImage = null;
	protected RenderedOp _formattedImage = null;
	protected RenderedOp _unformattedImage = null;
	protected RenderedOp _sourceImage = null;
	protected String _type;
	protected JPanel _controlPanel = null;
	/**
	 * Last zoom factor received through propertyChange. It is 0 until the first zoom event.
	 */
	protected float _scale = 0.0f;
	
	protected ColorModel _ihsColorModel;
	protected ParameterBlockJAI _ihsPB;
	protected RenderedOp _ihsImage;
	protected ImageLayout _ihsLayout;
	protected RenderingHints _layoutHint;
	protected ParameterBlockJAI _ihsMergePB;
	protected ParameterBlockJAI _rgbPB;
	protected RenderedOp _ihsMergeImage;
	protected RenderedOp _rgbImage;
	protected ParameterBlockJAI _intPB;
	protected ParameterBlockJAI _huePB;
	protected ParameterBlockJAI _satPB;
	protected RenderedOp _intImage;
	protected RenderedOp _hueImage;
	protected RenderedOp _satImage;
	protected ParameterBlockJAI _intPrimePB;
	protected ParameterBlockJAI _huePrimePB;
	protected ParameterBlockJAI _satPrimePB;
	protected RenderedOp _intPrimeImage;
	protected RenderedOp _huePrimeImage;
	protected RenderedOp _satPrimeImage;
	/**
	 * Set only by the filename constructor, which creates this content to obtain the source image.
	 * nullify releases it.
	 */
	protected RdrImageContent _sourceContent;
	RdrOverlaySourceConverter _sourceConverter;
	
	
    /**
     * The three band RdrXyzFormattedImage must be in 8 bit format for correct operation.
     */
	public RdrXyzImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String filename, PropertyManager model, String type) {
		// The factory builds content from the file, and its non-rotated image becomes the source
		// for the converter, so this must run before init.
		_sourceContent = RdrImageContentFactory.createProduct(filename, type, model);
		init(formattedImage, unformattedImage, (RenderedOp)_sourceContent.getNonRotatedImage(), model, type);
	}
	public RdrXyzImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String type) {
		init(formattedImage, unformattedImage, sourceImage, model, type);
	}
	/**
	 * Order matters: the converter is built from the source and formatted images and must exist
	 * before createGraph asks for its result.
	 */
	protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String type){
		_formattedImage = formattedImage;
		_unformattedImage = unformattedImage;
		_sourceImage = sourceImage;
		_model = model;
		_type = type;
		// Registers for zoom_factor events. nullify removes this listener again.
		_model.addPropertyChangeListener(this);
		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
		
		createGraph();
	}
	protected void createGraph() {
		_ihsPB = new ParameterBlockJAI("colorconvert");
		// Opaque, 8 bits per band in byte storage. The formatted input has to be 8-bit three-band
		// to match this model.
		_ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(), new int[] {8, 8, 8}, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		_ihsPB.setParameter("colorModel", _ihsColorModel);
		_ihsPB.setSource(_formattedImage, 0);
		_ihsImage = JAI.create("colorconvert", _ihsPB);
		
		// Each band-select matrix from BandCombineUtil pulls one band out of the IHS image: index
		// 0 is intensity, 1 is hue and 2 is saturation, following the IHS band order.
		int bands = _ihsImage.getNumBands();
		_intPB = new ParameterBlockJAI("bandcombine");
		double[][] intMatrix = BandCombineUtil.createBandSelectMatrix(0, bands);
		_intPB.setParameter("matrix", intMatrix);
		_intPB.setSource(_ihsImage, 0);
		_intImage = JAI.create("bandcombine", _intPB);
		
		_huePB = new ParameterBlockJAI("bandcombine");
		double[][] hueMatrix = BandCombineUtil.createBandSelectMatrix(1, bands);
		_huePB.setParameter("matrix", hueMatrix);
		_huePB.setSource(_ihsImage, 0);
		_hueImage = JAI.create("bandcombine", _huePB);
		
		_satPB = new ParameterBlockJAI("bandcombine");
		double[][] satMatrix = BandCombineUtil.createBandSelectMatrix(2, bands);
		_satPB.setParameter("matrix", satMatrix);
		_satPB.setSource(_ihsImage, 0);
		_satImage = JAI.create("bandcombine", _satPB);
	
		// The converter's output is source 0, so the overlay intensity is the pixelwise sum of
		// that image and the original intensity band.
		_intPrimePB = new ParameterBlockJAI("add");
		_intPrimePB.setSource(_sourceConverter.getResult(), 0);
		_intPrimePB.setSource(_intImage, 1);
		
		// Hue is shifted by a constant 1.0, while saturation passes through unchanged.
		_huePrimePB = new ParameterBlockJAI("addconst");
		_huePrimePB.setSource(_hueImage, 0);
		_huePrimePB.setParameter("constants", new double[] {1.0});
		
		_intPrimeImage = JAI.create("add", _intPrimePB);
		_huePrimeImage = JAI.create("addconst", _huePrimePB);
		_satPrimeImage = _satImage;
	
		// The layout hint makes bandmerge tag its output with the IHS color model, so the
		// following colorconvert treats the bands as IHS rather than plain components.
		_ihsLayout = new ImageLayout();
		_ihsLayout.setColorModel(_ihsColorModel);
		_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
		_ihsMergePB = new ParameterBlockJAI("bandmerge");
		// The merge order of intensity, hue and saturation must match the IHS color model's band
		// order.
		_ihsMergePB.setSource(_intPrimeImage, 0);
		_ihsMergePB.setSource(_huePrimeImage, 1);
		_ihsMergePB.setSource(_satPrimeImage, 2);
		_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);
	
		// Converts back to opaque 8-bit sRGB, and that result is what getImage returns.
		_rgbPB = new ParameterBlockJAI("colorconvert");
		_rgbPB.setParameter("colorModel",
							   new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] {8, 8, 8}, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE));
		_rgbPB.setSource(_ihsMergeImage, 0);
		_rgbImage = JAI.create("colorconvert", _rgbPB);
	
		_finalImage = _rgbImage;
	}
  /**
   * @see RdrImageOverlay#getImage()
   */
	public RenderedImage getImage() {
		return _finalImage;
	}
  /**
   * @see RdrImageOverlay#getControl()
   */
	public JPanel getControl() {
		// This overlay offers no control panel, so callers get null.
		return null;
	}

    /**
     * @see RdrImageOverlay#propertyChange(PropertyChangeEvent)
     */
	public void propertyChange(PropertyChangeEvent e) {
		// Only zoom_factor is handled, and the new value is cast to Float. Storing it does not
		// rebuild or update any operation in the chain.
		String propname = e.getPropertyName();
		if (propname.equalsIgnoreCase("zoom_factor")) {
			float fvalue = ((Float) e.getNewValue()).floatValue();
			if (fvalue != _scale) {
				_scale = fvalue;
			}
		}
	}



  /**
   * @see RdrImageOverlay#nullify()
   */

	public void nullify() 
	{
		// Removes the listener first so no zoom event arrives after the fields are cleared. The
		// null checks let a repeated call pass without error, but the overlay cannot be used once
		// its graph references are gone.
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
		_intPrimeImage = null;
		_huePrimePB = null;
		_intPrimePB = null;
		_satImage = null;
		_satPB = null;
		_hueImage = null;
		_huePB = null;
		_intImage = null;
		_intPB = null;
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
	/**	 * @see RdrImageOverlay#checkPreferences(ImagePreferenceIdentifier)	 */
	public void checkPreferences(ImagePreferenceIdentifier pid){	}


	/**	 * @see RdrImageOverlay#readPreference(ImagePreferenceElement)	 */
	public void readPreference(ImagePreferenceElement ipe){		
		return;
	}
}
