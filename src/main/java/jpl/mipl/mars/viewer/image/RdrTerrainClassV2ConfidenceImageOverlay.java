/*
 * Turns a formatted overlay image and its source image into an sRGB picture through a JAI operator
 * chain that is built once and then retuned in place. The formatted image feeds two branches. One
 * multiplies it by maxHue/360 and clamps it to [0, maxHue] to make the hue band. The other
 * thresholds it to 0 or a fixed saturation and casts it to bytes. Intensity comes from an
 * RdrOverlaySourceConverter over the source image, and the three bands are merged under an IHS
 * color model and converted to sRGB, which getImage returns. Preference setters change parameter
 * blocks on the live ops, so they need createGraph to have run first.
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

public class RdrTerrainClassV2ConfidenceImageOverlay implements RdrImageOverlay {

	private final String __classname  = RdrTerrainClassV2ConfidenceImageOverlay.class.getName();

	public static final String PREFERENCE_FILTER_NO_DATA = "filterNoData";
	public static final String PREFERENCE_MAX_HUE = "maxHue";


	protected PropertyManager _model = null;

	protected RenderedOp _finalImage = null;
	protected RenderedOp _formattedImage = null;
	protected RenderedOp _unformattedImage = null;
	protected RenderedOp _sourceImage = null;
	protected String _type;
	protected JPanel _controlPanel = null;
	protected float _scale = 0.0f;

	/**
	 * Lower bound for the saturation threshold. With 0, every pixel from 0 to 255 gets the
	 * saturation constant; with 1, pixels of value 0 keep saturation 0 and so render without hue.
	 */
	protected static final int SATURATION_LOW_THRESH_VALUE_INCLUDE_NODATA = 0;
	protected static final int SATURATION_LOW_THRESH_VALUE_REMOVE_NODATA = 1;
	protected static final int SATURATION_LOW_THRESH_VALUE_DEFAULT = SATURATION_LOW_THRESH_VALUE_INCLUDE_NODATA;
	protected double _satConstant = 175.0; // saturation constant
	protected double _hueMinClamp = 0.0;
	/**
	 * Full hue circle in degrees. setMaxHue rejects values outside [0, 360], and
	 * getHueScaleConstant maps them to a scale of 1.
	 */
	protected static final double HUE_MAXIMUM = 360.0;;
	protected static final double DEFAULT_MAXIMUM_HUE_CLAMP = 120.0;
	protected double _hueMaxClamp = DEFAULT_MAXIMUM_HUE_CLAMP;

	/**
	 * Starts at 120/360 = 0.333..., matching the default clamp; createGraph recomputes it anyway.
	 */
	protected double _hueScaleConstant = getHueScaleConstant(_hueMaxClamp);

	protected ColorModel _ihsColorModel;
	protected ImageLayout _ihsLayout;
	protected RenderingHints _layoutHint;
	protected ParameterBlockJAI _ihsMergePB;
	protected ParameterBlockJAI _rgbPB;

	protected RenderedOp _ihsMergeImage, _rgbImage;

	protected ParameterBlockJAI _intPrimePB;
	protected ParameterBlockJAI _huePrimePB;
	protected ParameterBlockJAI _satPrimePB;

	protected RenderedOp _intPrimeImage, _huePrimeImage, _satPrimeImage;

	protected RdrImageContent _sourceContent;

	RdrOverlaySourceConverter _sourceConverter;

	protected ParameterBlockJAI _threshPB;
	protected ParameterBlockJAI _hueScalePB;
	protected ParameterBlockJAI _scalePB;

	protected RenderedOp _threshImage, _hueScaleImage, _scaleImage;

	/**
	 * Loads the product from the file and uses its unrotated image as the source. The content
	 * object is kept so that nullify can release it.
	 */
	public RdrTerrainClassV2ConfidenceImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String filename, PropertyManager model, String type) {
		_sourceContent = RdrImageContentFactory.createProduct(filename, type, model);
		init(formattedImage, unformattedImage, (RenderedOp)_sourceContent.getNonRotatedImage(), model, type);
	}

	/**
	 * Uses an already-loaded source image; _sourceContent stays null on this path, so nullify
	 * skips it.
	 */
	public RdrTerrainClassV2ConfidenceImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String type) {
		init(formattedImage, unformattedImage, sourceImage, model, type);
	}

	protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String type) {

		_formattedImage = formattedImage;
		_unformattedImage = unformattedImage;
		_sourceImage = sourceImage;
		_model = model;
		_type = type;

		// Read before registering as a listener, so a later zoom event is compared against this
		// value.
		this._scale = (float) _model.getFloatProperty("zoom_factor");

		_model.addPropertyChangeListener(this);

		// get the int prime image from the sourceImage
		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
		// The converter must exist before the graph is built, because createGraph takes the
		// intensity band from its result.
		createGraph();
	}

	/**
	 * Builds every op from the current fields and resets the hue clamp to its default, so a max
	 * hue set earlier is not carried into a rebuilt graph.
	 */
	protected void createGraph() {

		// set defaults
		_hueMaxClamp = DEFAULT_MAXIMUM_HUE_CLAMP;
		_hueScaleConstant = getHueScaleConstant(_hueMaxClamp);

				// get the int prime image from the sourceImage
				_intPrimeImage = _sourceConverter.getResult();

				// scale hue image by the hue scale constant
				_hueScalePB = new ParameterBlockJAI("multiplyConst");
				_hueScalePB.setSource(_formattedImage, 0);
				// With the default factor of 1/3, a value of 180 becomes 60 and 255 becomes 85; a
				// max hue of 360 gives a factor of 1 and leaves values unchanged.
				_hueScalePB.setParameter("constants", new double[] { _hueScaleConstant });

				_hueScaleImage = JAI.create("multiplyConst", _hueScalePB);

				//clamp hue image to 0 to upper bound value.
				_huePrimePB = new ParameterBlockJAI("clamp");
				_huePrimePB.setSource(_hueScaleImage, 0);
				_huePrimePB.setParameter("low", new double[] { _hueMinClamp });
				// The clamp keeps hue within [0, maxHue] even where the scaled value would be
				// larger.
				_huePrimePB.setParameter("high", new double[] { _hueMaxClamp });
				_huePrimeImage = JAI.create("clamp", _huePrimePB);

				// threshold sat image into 2 values - 0 or saturation_const
				_threshPB = new ParameterBlockJAI("threshold");
				_threshPB.setSource(_formattedImage, 0);
				// JAI threshold replaces values inside [low, high] with the constant and leaves
				// all others alone. With low 0, every byte value becomes 175; with low 1
				// (filterNoData), 0 stays 0.
				_threshPB.setParameter("low", new double[] { SATURATION_LOW_THRESH_VALUE_DEFAULT });
				_threshPB.setParameter("high", new double[] { 255.0f });
				_threshPB.setParameter("constants", new double[] { _satConstant });
				_threshImage = JAI.create("threshold", _threshPB);

				// format saturation image as byte
				_satPrimePB = new ParameterBlockJAI("format");
				_satPrimePB.setSource(_threshImage, 0);
				// Threshold keeps its source's data type, so the band is cast to bytes to fit the
				// 8-bit IHS model.
				_satPrimePB.setParameter("dataType", DataBuffer.TYPE_BYTE);
				_satPrimeImage = JAI.create("format", _satPrimePB);

				// Three 8-bit bands with no alpha. The model is passed as a layout hint so that
				// bandmerge tags its output as IHS, which tells colorconvert what it is converting
				// from.
				_ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(), new int[] { 8, 8, 8 }, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
				_ihsLayout = new ImageLayout();
				_ihsLayout.setColorModel(_ihsColorModel);

				_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

				// merge intensity, hue and saturation into an IHS image
				_ihsMergePB = new ParameterBlockJAI("bandmerge");
				// The band order intensity, hue, saturation is the order IHSColorSpace reads.
				_ihsMergePB.setSource(_intPrimeImage, 0);
				_ihsMergePB.setSource(_huePrimeImage, 1);
				_ihsMergePB.setSource(_satPrimeImage, 2);
				_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

				// convert the IHS image to sRGB
				_rgbPB = new ParameterBlockJAI("colorconvert");
				_rgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8 }, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE));
				_rgbPB.setSource(_ihsMergeImage, 0);
				_rgbImage = JAI.create("colorconvert", _rgbPB);

		// getImage returns this end of the chain, and JAI computes its pixels lazily when they are
		// requested.
		_finalImage = _rgbImage;
	}

	protected double getHueScaleConstant(double hueMax) {
		// Out-of-range input gives 1.0, which leaves hue unscaled; for example, 90 gives 0.25 and
		// 360 gives 1.0.
		if ((hueMax < 0) || (hueMax > HUE_MAXIMUM)) { return 1.0; }

		return (hueMax / HUE_MAXIMUM);
	}

	public RenderedImage getImage() {
		return _finalImage;
	}

	public JPanel getControl() {
		// This overlay has no interactive control, so callers get null.
		return null;
	}

	public void propertyChange(PropertyChangeEvent event) {

		String propertyName = event.getPropertyName();
		if( propertyName.equalsIgnoreCase( "zoom_factor" ) ) {
			// For zoom property
			float scale = ((Float)event.getNewValue()).floatValue();
			// Acts only when the zoom has actually changed and both a scale op and its parameter
			// block are set; otherwise the new value is not stored.
			if( (scale != _scale) && (_scalePB != null) && (_scaleImage != null) ) {
				_scale = scale;
				_scalePB.setParameter("xScale", _scale);
				_scalePB.setParameter("yScale", _scale);
				_scaleImage.setParameterBlock(_scalePB);
			}
		}
	}

	/**
	 * Unregisters from the model before dropping it, so no further zoom events arrive. The
	 * converter and any loaded content are released through their own nullify.
	 */
	public void nullify() {
		if (_model != null) {
			_model.removePropertyChangeListener(this);
		}
		_model = null;
		_finalImage = null;

		// help garbage collect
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
		_intPrimeImage = null;
		_intPrimePB = null;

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

	@Override
	public void checkPreferences(ImagePreferenceIdentifier id) {
	}

	@Override
	public void readPreference(ImagePreferenceElement preference) {

		// Only a Boolean is applied; a missing entry or a value of another type leaves the
		// threshold unchanged.
		Object obj = preference.getPreference(PREFERENCE_FILTER_NO_DATA);

		if (obj instanceof Boolean) {
			boolean filterNoData = ((Boolean)obj).booleanValue();
			setFilterNoData(filterNoData);
		}

		obj = preference.getPreference(PREFERENCE_MAX_HUE);

		// The value must be a Double; an Integer or a Float is ignored.
		if (obj instanceof Double) {
			double maxHue = ((Double)obj).doubleValue();
			setMaxHue(maxHue);
		}
	}

	/**
	 * Changes only the threshold's lower bound. Setting the block on the live op makes JAI
	 * recompute the saturation band and everything downstream of it.
	 */
	protected void setFilterNoData(boolean filterNoData) {
		int sat = SATURATION_LOW_THRESH_VALUE_INCLUDE_NODATA;
		if (filterNoData) { sat = SATURATION_LOW_THRESH_VALUE_REMOVE_NODATA; }

		_threshPB.setParameter("low", new double[] { sat });
		_threshImage.setParameterBlock(_threshPB);
	}

	protected void setMaxHue(double maxHue){
		// ignore values outside of 0-360
		if ((maxHue < 0) || (maxHue > HUE_MAXIMUM)) { return; }
		// The clamp and the scale move together: for a max hue of 180, values are multiplied by
		// 0.5 and capped at 180.
		_hueMaxClamp = maxHue;
		_hueScaleConstant = getHueScaleConstant( _hueMaxClamp );

		//      set the HUE clamp
		_huePrimePB.setParameter("high", new double[] { _hueMaxClamp });
		_huePrimeImage.setParameterBlock(_huePrimePB);

		// set the HUE scale constant
		_hueScalePB.setParameter("constants", new double[] { _hueScaleConstant });
		_hueScaleImage.setParameterBlock(_hueScalePB);
	}
}
