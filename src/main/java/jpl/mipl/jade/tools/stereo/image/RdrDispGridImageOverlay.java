package jpl.mipl.jade.tools.stereo.image;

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
import jpl.mipl.mars.viewer.image.BandCombineUtil;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.RdrImageContentFactory;
import jpl.mipl.mars.viewer.image.RdrImageOverlay;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;

/**
 * Blends the formatted image into the source image in IHS space and returns the result as 8-bit
 * sRGB. The formatted image's intensity, scaled by _intMultConstant, is added to the source image.
 * Its hue is raised by 1 and its saturation is kept.
 */
public class RdrDispGridImageOverlay implements RdrImageOverlay
{
	private final String __classname = RdrDispGridImageOverlay.class.getName();

	/**
	 * The model that communicates viewer-wide information when changed.
	 */
	protected PropertyManager _model = null;

	/**
	 * The final image after all operations are applied.
	 */
	protected RenderedOp _finalImage = null;

	/**
	 * The formatted image wished to be added.
	 */
	protected RenderedOp _formattedImage = null;

	/**
	 * The unformatted image wished to be added.
	 */
	protected RenderedOp _unformattedImage = null;

	/**
	 * The source image that the overlay image applies to.
	 */
	protected RenderedOp _sourceImage = null;

	protected String _type;

	/**
	 * An optional control.
	 */
	protected JPanel _controlPanel = null;

	/**
	 * The current scale of the image.  Defaulted to 0.0 until a zoom event arrives.
	 */
	protected float _scale = 0.0f;


	//////////////////////////////////////
	// The following define the graph. //
	//////////////////////////////////////


	// Convert images to IHS.
	protected ColorModel _ihsColorModel;

	protected ParameterBlockJAI _ihsPB;

	protected RenderedOp _ihsImage;


	// Layout for merging IHS bands (since they wont be in)
	// range 0 to 255 when created in the bandcombine ops
	// below.
	protected ImageLayout _ihsLayout;

	protected RenderingHints _layoutHint;

	protected ParameterBlockJAI _ihsMergePB;


	// Convert merged IHS image back to RGB.
	protected ParameterBlockJAI _rgbPB;

	protected RenderedOp _ihsMergeImage;

	protected RenderedOp _rgbImage;


	// Splits IHS image into its three parts.
	protected ParameterBlockJAI _intPB;

	protected ParameterBlockJAI _huePB;

	protected ParameterBlockJAI _satPB;

	protected RenderedOp _intImage;

	protected RenderedOp _hueImage;

	protected RenderedOp _satImage;


	// Add higher intensity cases together.
	protected ParameterBlockJAI _intPrimePB;

	protected ParameterBlockJAI _huePrimePB;

	protected ParameterBlockJAI _satPrimePB;

	protected RenderedOp _intPrimeImage;

	protected RenderedOp _huePrimeImage;

	protected RenderedOp _satPrimeImage;


	// Scales the overlay intensity by a multiplicative constant.
	protected ParameterBlockJAI _intMultPB;

	protected RenderedOp _intMultImage;

	/**
	 * Read only while createGraph() builds the graph; changing it afterwards does not alter an
	 * existing graph.
	 */
	protected double _intMultConstant = 0.35;


	// Create overlay from this product.
	protected RdrImageContent _sourceContent;


	public RdrDispGridImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String productType, PropertyManager model, String type)
	{
		// This content is created here and owned by this overlay; nullify() releases it. Its
		// non-rotated image must be a RenderedOp or the cast fails.
		_sourceContent = RdrImageContentFactory.createProduct(productType, type, model);
		init(formattedImage, unformattedImage, (RenderedOp)_sourceContent.getNonRotatedImage(), model, type);
	}

	public RdrDispGridImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String type)
	{
		// No source content is created on this path, so nullify() only drops the reference to the
		// given source image.
		init(formattedImage, unformattedImage, sourceImage, model, type);
	}

	protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String type)
	{
		_formattedImage = formattedImage;
		_unformattedImage = unformattedImage;
		_sourceImage = sourceImage;
		_model = model;
		_type = type;

		// Registered before the graph is built; nullify() is what removes it.
		_model.addPropertyChangeListener(this);


		createGraph();
	}

	/**
	 * This is where all the work happens.  Builds the graph that merges the
	 * overlay image with the source image.
	 */
	protected void createGraph()
	{
		// Convert a RGB image to IHS
		_ihsPB = new ParameterBlockJAI("colorconvert");
		_ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(), new int[]{8,8,8}, false, false, ColorModel.OPAQUE, DataBuffer.TYPE_BYTE);
		_ihsPB.setParameter("colorModel", _ihsColorModel);
		_ihsPB.setSource(_formattedImage, 0);
		_ihsImage = JAI.create("colorconvert", _ihsPB);

		// The band count of the IHS image sizes each band-select matrix below.
		int comps = _ihsImage.getNumBands();


		// Split out the image into its different component.
		// First, the intensity component.
		_intPB = new ParameterBlockJAI("bandcombine");
		double[][] intMatrix = BandCombineUtil.createBandSelectMatrix(0, comps);
		_intPB.setParameter("matrix", intMatrix);
		_intPB.setSource(_ihsImage, 0);
		_intImage = JAI.create("bandcombine", _intPB);

		// Scale the intensity by a constant factor.
		_intMultPB = new ParameterBlockJAI("MultiplyConst");
		_intMultPB.setParameter("constants", new double[]{_intMultConstant});
		_intMultPB.setSource(_intImage, 0);
		// With the default constant 0.35, an intensity of 200 becomes 70 before it is added to the
		// source image.
		_intMultImage = JAI.create("MultiplyConst", _intMultPB);

		// Next, the hue component.
		_huePB = new ParameterBlockJAI("bandcombine");
		double[][] hueMatrix = BandCombineUtil.createBandSelectMatrix(1, comps);
		_huePB.setParameter("matrix", hueMatrix);
		_huePB.setSource(_ihsImage, 0);
		_hueImage = JAI.create("bandcombine", _huePB);

		// Then, the saturation component.
		_satPB = new ParameterBlockJAI("bandcombine");
		double[][] satMatrix = BandCombineUtil.createBandSelectMatrix(2, comps);
		_satPB.setParameter("matrix", satMatrix);
		_satPB.setSource(_ihsImage, 0);
		_satImage = JAI.create("bandcombine", _satPB);

		// Add all higher falues of each product and
		//	the formatted image together.
		// Intensity.
			_intPrimePB = new ParameterBlockJAI("add");
			// JAI add clamps to the destination type, so on byte data a source value of 220 plus a
			// scaled intensity of 70 gives 255, not 290.
			_intPrimePB.setSource(_sourceImage, 0);
			_intPrimePB.setSource(_intMultImage, 1);
		// Hue.
			_huePrimePB = new ParameterBlockJAI("addconst");
			_huePrimePB.setSource(_hueImage, 0);
			// Hue is shifted up by one step; addconst clamps, so a hue already at 255 stays at
			// 255.
			_huePrimePB.setParameter("constants", new double[]{1});

		// Do the addition for real.
			_intPrimeImage = JAI.create("add", _intPrimePB);
			_huePrimeImage = JAI.create("addconst", _huePrimePB);
		// Saturation passes through unchanged.
			_satPrimeImage = _satImage;

		// Merge the higher value components back together.
		_ihsLayout = new ImageLayout();
		_ihsLayout.setColorModel(_ihsColorModel);
		_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

		// Source order 0, 1, 2 must stay intensity, hue, saturation, matching the band indices
		// split out of _ihsImage above.
		_ihsMergePB = new ParameterBlockJAI("bandmerge");
		_ihsMergePB.setSource(_intPrimeImage, 0);
		_ihsMergePB.setSource(_huePrimeImage, 1);
		_ihsMergePB.setSource(_satPrimeImage, 2);
		// The layout hint gives the merged bands the IHS color model, so the following
		// colorconvert starts from IHS rather than from whatever color model bandmerge would pick
		// by default.
		_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

		// Convert it back to RGB.
		_rgbPB = new ParameterBlockJAI("colorconvert");
		// Output is three 8-bit sRGB bands with no alpha, the same layout as the IHS model used
		// above.
		_rgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[]{8,8,8}, false, false, ColorModel.OPAQUE, DataBuffer.TYPE_BYTE) );
		_rgbPB.setSource(_ihsMergeImage, 0);
		_rgbImage = JAI.create("colorconvert", _rgbPB);

		// The result!
		_finalImage = _rgbImage;
	}

	// Returns the final image.
	public RenderedImage getImage()
	{
		return _finalImage;
	}

	/**
	 * Returns a control panel for the user.
	 * @return JPanel  May be null.
	 */
	public JPanel getControl()
	{
		return null;
	}


	//
	// Interface: PropertyChangeListener
	//
	////////////////////////////////////////////////////////////////////////
	//
	// Controls any updates of the viewer through the model.
	//
	public void propertyChange(PropertyChangeEvent e)
	{
		// ... Check for "zoom_factor" event...
		if (e.getPropertyName().equalsIgnoreCase("zoom_factor"))
		{
			// The event value must be a non-null Float; the scale is only stored and is not used
			// by the graph.
			float scale = ((Float)e.getNewValue()).floatValue();

			if (scale != _scale)
			{
				_scale = scale;
			}
		}
	}

	/**
	 * Break everything and release references.
	 */
	public void nullify()
	{
		// On a second call both _model and _sourceContent are already null, so their release steps
		// are skipped.
		if (_model != null)
		{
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

		if (_sourceContent != null)
		{
			_sourceContent.nullify();
			_sourceContent = null;
		}
	}

	/**
	 * Used to have an overlay read and check for updates of preferences.  This should
	 * be called by the manager when it is updating properties.
	 */
	public void checkPreferences(ImagePreferenceIdentifier pref)
	{
	}

	public void readPreference(ImagePreferenceElement element)
	{
	}
}
