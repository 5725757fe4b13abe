/*
 * Recolors the formatted image by converting it to 8-bit IHS, keeping its hue and saturation bands
 * and replacing its intensity with the overlay source converter's result. The three bands are
 * merged under the IHS color model and converted to opaque 8-bit sRGB, which getImage returns. The
 * graph is built once in createGraph, after init has set the images, the model and the converter.
 * The instance listens on the model for zoom_factor, and nullify removes that listener and drops
 * every node.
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
 * Overlay that converts the formatted image to IHS, keeps its hue and saturation
 * bands, replaces the intensity with one derived from the source image, and
 * converts the merged result back to RGB.
 */
public class RdrNormalImageOverlay implements RdrImageOverlay {
  
	private final String __classname = RdrNormalImageOverlay.class.getName();
	protected PropertyManager _model = null;
	protected RenderedOp _finalImage = null;
	/**
	 * Input to the IHS conversion; its hue and saturation survive into the result.
	 */
	protected RenderedOp _formattedImage = null; //THe colorModeled source image.
	protected RenderedOp _unformattedImage = null; //the image where the main image came From before formatting
	
	
	protected RenderedOp _sourceImage = null;
	
	protected String _type = null;
	protected float _scale = 0;
	protected JPanel _controlPanel = null;
	/*
	 * IHS stuff.
	 */
	protected ColorModel _ihsColorModel;
	protected ParameterBlockJAI _ihsPB;
	protected RenderedOp _ihsImage;
	protected ImageLayout _ihsLayout;
	protected RenderingHints _layoutHint;

	protected ParameterBlockJAI _ihsMergePB;
	protected ParameterBlockJAI _rgbPB;
	protected RenderedOp _ihsMergeImage;
	protected RenderedOp _rgbImage;

	protected ParameterBlockJAI _huePB;//hue
	protected ParameterBlockJAI _satPB;//saturation
	
	protected RenderedOp _hueImage;
	protected RenderedOp _satImage;
	
	
	protected RenderedOp _intPrimeImage;
	protected RenderedOp _huePrimeImage;
	protected RenderedOp _satPrimeImage;
	
	protected RdrImageContent _sourceContent;
	/**
	 * Built in init over the source and formatted images; its result is the replacement intensity
	 * band.
	 */
	RdrOverlaySourceConverter _sourceConverter;

	/**
	 * Creates the source product from the id, type and model through the factory and uses its
	 * non-rotated image; only this constructor sets _sourceContent.
	 */
	public RdrNormalImageOverlay(RenderedOp formattedImage,
			RenderedOp unformattedImage, String productId,
			PropertyManager manager, String type) {
		
		_sourceContent = RdrImageContentFactory.createProduct(productId, type,
				manager);
		init(formattedImage, unformattedImage,
				(RenderedOp) _sourceContent.getNonRotatedImage(), manager, type);
	}


	/**
	 * Uses a ready source image, so _sourceContent stays null and nullify skips it.
	 */
	public RdrNormalImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager manager, String type) {
		init(formattedImage,unformattedImage, sourceImage, manager, type);
	}
	
	protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager manager, String type) {
		
		_formattedImage = formattedImage; 
		_unformattedImage = unformattedImage; 
		_sourceImage = sourceImage;
		_model = manager;
		_type = type;
		// Read before the listener is added, so _scale holds the current zoom from the start.
		_scale = _model.getFloatProperty("zoom_factor");
		_model.addPropertyChangeListener(this);
		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);

		createGraph();		
	}

	protected void createGraph() {
		_ihsPB = new ParameterBlockJAI("colorconvert");

		_ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
				new int[] { 8, 8, 8 }, false, false,
				ComponentColorModel.OPAQUE, DataBuffer.TYPE_BYTE);
		_ihsPB.setParameter("colorModel", _ihsColorModel);

		_ihsPB.setSource(_formattedImage, 0);

		// Converts the formatted image into the IHS color space so hue and saturation can be taken
		// out as separate bands.
		_ihsImage = JAI.create("colorconvert", _ihsPB);
		_intPrimeImage = _sourceConverter.getResult();
		
		// Read from the converted image so each selection matrix matches its real band count.
		int numBands = _ihsImage.getNumBands(); 
		// pull out hue component (IHS band 1)
		_huePB = new ParameterBlockJAI("bandcombine");
		double[][] hueMatrix = BandCombineUtil.createBandSelectMatrix(1, numBands);
		_huePB.setParameter("matrix", hueMatrix);
		_huePB.setSource(_ihsImage, 0);
		_hueImage = JAI.create("bandcombine", _huePB);
		
		// The hue passes into the merge unchanged, so it aliases _hueImage.
		_huePrimeImage = _hueImage;
		
		// pull out saturation component (IHS band 2)
		_satPB = new ParameterBlockJAI("bandcombine");
		double[][] satMatrix = BandCombineUtil.createBandSelectMatrix(2, numBands);
		_satPB.setParameter("matrix", satMatrix);
		_satPB.setSource(_ihsImage, 0);
		_satImage = JAI.create("bandcombine", _satPB);
		
		_satPrimeImage = _satImage;


		_ihsLayout = new ImageLayout();
		_ihsLayout.setColorModel(_ihsColorModel);
		// The layout hint tags the merged image with the IHS color model, so the final
		// colorconvert treats bands 0, 1 and 2 as intensity, hue and saturation.
		_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

		_ihsMergePB = new ParameterBlockJAI("bandmerge");

		// Source order sets band meaning: 0 is the new intensity, 1 the original hue and 2 the
		// original saturation.
		_ihsMergePB.setSource(_intPrimeImage, 0);
		_ihsMergePB.setSource(_huePrimeImage, 1);
		_ihsMergePB.setSource(_satPrimeImage, 2);
		
		_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

		_rgbPB = new ParameterBlockJAI("colorconvert");

		_rgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace
				.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8 },
				false, false, ComponentColorModel.OPAQUE,
				DataBuffer.TYPE_BYTE));

		_rgbPB.setSource(_ihsMergeImage, 0);
		// Converts the IHS merge back to opaque 8-bit sRGB for display.
		_rgbImage = JAI.create("colorconvert", _rgbPB);

		_finalImage = _rgbImage;
	}
	public RenderedImage getImage() {
		return _finalImage;
	}
	
	public JPanel getControl() {
		return null;
	}

    /*
     * On zoom change, remember the new scale.
     */
    public void propertyChange(PropertyChangeEvent evt) {
    	if (evt.getPropertyName().equalsIgnoreCase("zoom_factor"))
		{
		// The new value is cast to Float, so an event carrying another type throws
		// ClassCastException.
		float zoom = ((Float) evt.getNewValue()).floatValue();
		if (zoom != _scale){
			// Only the stored zoom changes; this graph has no scale node to re-parameterize.
			_scale = zoom;
		}
		}   	
    }

	/**
	 * Detaches from the model before clearing the nodes, then releases the converter and, when one
	 * was created, the product content.
	 */
	public void nullify() {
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
		_satImage = null;
		_satPB = null;
		
		_huePrimeImage = null;
		_hueImage = null;
		_huePB = null;
		
		_intPrimeImage = null;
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
	
	public void checkPreferences(ImagePreferenceIdentifier id) {
	}
	
	public void readPreference(ImagePreferenceElement pref) {
	}
}
