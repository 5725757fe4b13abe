/*
 * Builds a color overlay image with a JAI graph that sets intensity from the formatted image plus
 * a converted source image. Hue comes from the zoomed unformatted data, rescaled into a
 * user-chosen range, and saturation is a constant wherever that zoomed value lies between 1e-6 and
 * 1e6. The three bands are merged as IHS and converted to sRGB. init wires the graph once; after
 * that only parameter blocks change, with the zoom listener replacing the scale node's factors and
 * the range-model listener replacing the rescale node's constants. getControl lazily builds a
 * Swing panel over the same range model, checkPreferences loads and saves that range, and nullify
 * detaches listeners and drops the graph references.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.DataRangeController;
import jpl.mipl.mars.viewer.ui.DataRangeModel;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;
import jpl.mipl.mars.viewer.util.RdrOverlaySourceConverter;

/**
 * Each instance owns one JAI graph: the RenderedOp fields are its nodes, and the ParameterBlockJAI
 * fields are the blocks that are edited later and set back on those nodes.
 */
public class RdrRangeImageOverlay implements RdrImageOverlay {
	
	private final String __classname = RdrRangeImageOverlay.class.getName();
	
	protected PropertyManager _model = null;
	protected RenderedOp _finalImage = null;
	protected RenderedOp _formattedImage = null;
	protected RenderedOp _unformattedImage = null;
	protected RenderedOp _sourceImage = null;
	protected String _type;
	protected JPanel _controlPanel = null;
	/**
	 * Current zoom, replaced from the model's zoom_factor in init and compared against new zoom
	 * values so that an equal value changes nothing.
	 */
	protected float _scale = 0;
	/**
	 * Value written into the saturation band for each sample that the threshold step matches,
	 * before the byte cast.
	 */
	protected double _satConstant = 64.0f;
	/**
	 * Multiplier applied to the clamped byte hue band just before the IHS merge.
	 */
	protected double _hueScaleFactor = 0.6557377049180328;
	protected ColorModel _ihsColorModel;
	protected ImageLayout _ihsLayout;
	protected RenderingHints _layoutHint;
	protected ParameterBlockJAI _ihsMergePB, _rgbPB;
	protected RenderedOp _ihsMergeImage, _rgbImage;
	protected ParameterBlockJAI _intPrimePB, _huePrimePB, _satPrimePB;
	protected RenderedOp _intPrimeImage, _huePrimeImage, _satPrimeImage;
	protected RdrImageContent _sourceContent;
	RdrOverlaySourceConverter _sourceConverter;
	protected ParameterBlockJAI _thresholdPB;
	protected RenderedOp _thresholdImage;
	protected ParameterBlockJAI  _formatPB;
	protected RenderedOp _formatImage;
	protected ParameterBlockJAI  _format2PB;
	protected RenderedOp _format2Image;
	protected ParameterBlockJAI  _rescalePB;
	protected ParameterBlockJAI _scalePB;
	protected ParameterBlockJAI _clampHuePB;
	protected ParameterBlockJAI _scaleHuePB;
	protected RenderedOp _rescaleImage;
	protected RenderedOp _clampHueImage;
	protected RenderedOp _scaleHueImage;
	protected RenderedOp _scaleImage;
	protected DataRangeModel _rangeModel;
	/**
	 * Appended to range property names to form preference keys, so dataRangeMin is stored as
	 * dataRangeMin_overlay.
	 */
	protected final String PREFERENCE_SUFFIX = "_overlay";
	/**
	 * Set by createControl so that getControl builds the panel only once.
	 */
	protected boolean _controlBuilt = false;
	
	public RdrRangeImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String productName, PropertyManager model, String type) {
		// Loads the named product and uses its non-rotated image as the overlay source; the cast
		// requires that image to be a RenderedOp.
		_sourceContent = RdrImageContentFactory.createProduct(productName, type, model);
		init(formattedImage, unformattedImage, (RenderedOp)_sourceContent.getNonRotatedImage(), model, type);
	}
	
	public RdrRangeImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String type) {
		init(formattedImage, unformattedImage, sourceImage, model, type);
	}
	
	protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String type) {
		_formattedImage = formattedImage;
		_unformattedImage = unformattedImage;
		_sourceImage = sourceImage;
		_model = model;
		_type = type;
		// Read before createGraph, which passes it to the scale node; the listener registered next
		// keeps it current afterwards.
		_scale = _model.getFloatProperty("zoom_factor");
		_model.addPropertyChangeListener(this);
		// Must exist before createGraph, because the intensity node reads the converter's result.
		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
		createGraph();
		// Runs after createGraph because its listener edits _rescalePB and _rescaleImage.
		prepareControl();
	}
	
	protected void prepareControl() {
		// Starting range is 0 to 30 in the units of the unformatted data.
		_rangeModel = new DataRangeModel(0.0, 30.0);
		_rangeModel.addPropertyChangeListener(new PropertyChangeListener () {

			@Override
			public void propertyChange(PropertyChangeEvent e) {
				double rangeMin = _rangeModel.getDataRangeMin();
				double rangeMax = _rangeModel.getDataRangeMax();
				double range = rangeMax-rangeMin;
				double offset = -1.0 * rangeMin;
				double maxSourceRange = 1.0;
				double sourceValue = 0.0;
				// The data type comes from the rescale node's input, the zoomed unformatted image.
				RenderedImage image = _rescaleImage.getSourceImage(0);
				// Integer data counts both ends of the range, so one is added: 0..30 gives 31 and
				// a scale of 256/31, about 8.26, while float data keeps 30 and a scale of about
				// 8.53.
				switch(image.getSampleModel().getDataType()) {
				case DataBuffer.TYPE_FLOAT: // falls through
				case DataBuffer.TYPE_DOUBLE:
					if (range == 0.0)
						range = 0.00001; // guarantee 256/range is known
					break;
				default:
					range++;
					if (range == 0.0)
						range = 0.00001; // guarantee 256/range is known
					break;
				}
				double scale = 256.0/range;
				// Rescale computes value*scale + offset*scale, mapping rangeMin to 0; for float
				// data 10..20 gives scale 25.6 and offset -256, so 15 becomes 128 and 20 becomes
				// 256.
				double [] offsets = {offset * scale};
				double [] scales = {scale};
				_rescalePB.setParameter("offsets",offsets);
				_rescalePB.setParameter("constants",scales);
				// Replaces the node's parameters so the nodes below it render with the new
				// constants.
				_rescaleImage.setParameterBlock(_rescalePB);
			}	
		});
		// Called right after the listener is registered, so any event it fires reaches the rescale
		// update and replaces the identity constants set in createGraph.
		_rangeModel.trigger();
	}
	
	protected void createControl() {
		DataRangeController rangeController = new DataRangeController(_rangeModel);
		// Fired again once the controller has been attached to the model.
		_rangeModel.trigger();
		_controlPanel = new JPanel(new BorderLayout());
		_controlPanel.add(rangeController, BorderLayout.CENTER);
		
		JPanel resetPanel = new JPanel();
		resetPanel.setLayout(new GridLayout(1,2));
		JButton reset = new JButton("Reset");
		reset.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Restores the range through the model, so any change it fires reaches the rescale
				// listener.
				_rangeModel.reset();
			}
			
		});
		resetPanel.add(reset); // TODO add Auto range
		_controlPanel.add(resetPanel, BorderLayout.SOUTH);
		_controlBuilt = true;
	}

	protected void createGraph() {
		// Color model of the merged IHS image.
        _ihsColorModel = new ComponentColorModel(
            IHSColorSpace.getInstance(),
            new int[] {8, 8, 8}, false, false,
            Transparency.OPAQUE,
            DataBuffer.TYPE_BYTE);
        
        // Create an operator to get an intensity band for the IHS merge operator.
        _intPrimePB = new ParameterBlockJAI("add");   
        // Intensity is the pixelwise sum of the converter's result and the formatted image.
        _intPrimePB.setSource(_sourceConverter.getResult(), 0);
        _intPrimePB.setSource(_formattedImage, 1);
        _intPrimeImage = JAI.create("add", _intPrimePB);
        
        _scalePB = new ParameterBlockJAI("scale");
        // Zooms the raw data by the current factor so that hue and saturation follow the zoom.
        _scalePB.setSource(_unformattedImage, 0);
        _scalePB.setParameter("xScale", _scale);
        _scalePB.setParameter("yScale", _scale);
        _scaleImage = JAI.create("scale", _scalePB);
    
        _rescalePB = new ParameterBlockJAI("rescale");
        _rescalePB.setSource(_scaleImage, 0);
        // Identity placeholders that the range listener in prepareControl replaces.
        _rescalePB.setParameter("constants", new double[] {1.0});
        _rescalePB.setParameter("offsets", new double[] {0.0});
        _rescaleImage = JAI.create("rescale", _rescalePB);

        // Create an operator to cast the rescaled image to BYTE.
        _formatPB = new ParameterBlockJAI("format");
        _formatPB.setSource(_rescaleImage, 0);
        // Casts the rescaled hue values to bytes for the 8-bit IHS layout.
        _formatPB.setParameter("dataType", DataBuffer.TYPE_BYTE);
        _formatImage = JAI.create("format", _formatPB);
        
        // Create an operator to clamp the hue band.
        _clampHuePB = new ParameterBlockJAI("clamp");
        _clampHuePB.setSource(_formatImage, 0);
        _clampHueImage = JAI.create("clamp", _clampHuePB);

        // Create an operator to scale the hue band.
        _scaleHuePB = new ParameterBlockJAI("multiplyConst");
        _scaleHuePB.setSource(_clampHueImage, 0);
        _scaleHuePB.setParameter("constants", new double[] {_hueScaleFactor});
        _huePrimeImage = JAI.create("multiplyConst", _scaleHuePB);

        // Create an operator for the saturation band: values between the low
        // and high limits are replaced by _satConstant.
        //TODO Find relation between the maxInt value in proof pro and _satConstant, which is now 64.0f
        _thresholdPB = new ParameterBlockJAI("threshold");
        // Saturation reads the zoomed data before rescaling, so it does not change with the chosen
        // range; samples in [1e-6, 1e6] become _satConstant and all others pass through unchanged.
        _thresholdPB.setSource(_scaleImage, 0);
        _thresholdPB.setParameter("low", new double[] {1.0e-06});
        _thresholdPB.setParameter("high", new double[] {1.0e+06});
        _thresholdPB.setParameter("constants", new double[] {_satConstant});
        _thresholdImage = JAI.create("threshold", _thresholdPB);

        // Create an operator to cast the saturation band to BYTE.
        _format2PB = new ParameterBlockJAI("format");
        _format2PB.setSource(_thresholdImage, 0);
        _format2PB.setParameter("dataType", DataBuffer.TYPE_BYTE);
        _format2Image = JAI.create("format", _format2PB);
        // _satPrimePB stays null because the saturation node is just this second cast.
        _satPrimeImage = _format2Image;
        
        // Build a Layout hint to use when creating the IHS merge image.
        _ihsLayout = new ImageLayout();
        _ihsLayout.setColorModel(_ihsColorModel);
        _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

        // Create an operator to merge the intensity, hue and saturation bands
        // into one image with the IHS image layout.
        _ihsMergePB = new ParameterBlockJAI("bandmerge");
        _ihsMergePB.setSource(_intPrimeImage, 0);
        _ihsMergePB.setSource(_huePrimeImage, 1);
        _ihsMergePB.setSource(_satPrimeImage, 2);
        // The band order of intensity, hue, saturation follows the IHS color space, and the layout
        // hint tags the merged bytes with _ihsColorModel so colorconvert reads them as IHS.
        _ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

        // Create an operator to convert from IHS down to RGB.
        _rgbPB = new ParameterBlockJAI("colorconvert");
        _rgbPB.setParameter("colorModel", new ComponentColorModel(
            ColorSpace.getInstance(ColorSpace.CS_sRGB),
            new int[] {8, 8, 8}, false, false,
            Transparency.OPAQUE, DataBuffer.TYPE_BYTE));
        _rgbPB.setSource(_ihsMergeImage, 0);
        // Converts to 8-bit sRGB, and this node becomes the image handed out by getImage.
        _rgbImage = JAI.create("colorconvert", _rgbPB);
		
		_finalImage = _rgbImage;
	}
	
	@Override
	public RenderedImage getImage() {
		// Returns the sRGB node, which is null after nullify.
		return _finalImage;
	}

	@Override
	public JPanel getControl() {
		if (!_controlBuilt)
			createControl();
		return _controlPanel;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// Matches zoom_factor case-insensitively; the cast assumes the event carries a Float.
		if (e.getPropertyName().equalsIgnoreCase("zoom_factor")) {
			float newScale = ((Float)e.getNewValue()).floatValue();
			if (newScale != _scale) { // Don't queue unnecessary requests
				_scale = newScale;
				_scalePB.setParameter("xScale", _scale);
				_scalePB.setParameter("yScale", _scale);
				// Both the rescale chain for hue and the threshold node for saturation read this
				// scale node, so both follow the new zoom.
				_scaleImage.setParameterBlock(_scalePB);
			}
		}
	}

	@Override
	public void nullify() {
		if (_model != null)
			_model.removePropertyChangeListener(this);
		// Also drops the rescale listener and any preference listeners added by checkPreferences.
		_rangeModel.removeAllPropertyChangeListeners();
		_model = null;
		_finalImage = null;
		_rgbImage = null; _rgbPB = null;
		_ihsMergeImage = null; _ihsMergePB = null;
		_satPrimeImage = null; _satPrimePB = null;
		_formatPB = null; _formatImage = null; 
		_format2PB = null; _format2Image = null;
		_thresholdImage = null; _thresholdPB = null;
		_huePrimeImage = null; _huePrimePB = null;
		_rescaleImage = null; _rescalePB = null;
		_scaleImage = null; _scalePB = null;
		_intPrimeImage = null; _intPrimePB = null;
		_sourceImage = null;
		_unformattedImage = null;
		_formattedImage = null;
		// The converter and the loaded content are released only when present; the content exists
		// only when the product-name constructor was used.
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
	public void checkPreferences(final ImagePreferenceIdentifier prefId) {
		// After nullify, _model is null, so nothing is loaded or saved.
		if (_model == null)
			return;
		
		final boolean p = _model.getBooleanProperty("use_preferences");
		if (!p) { // preference system disabled
			return;
		}
		ImagePreferences preferences = (ImagePreferences)_model.getProperty("image_preferences");
		if (preferences.contains(prefId)) { // is there a preference element available?
			Map prefs = preferences.getAll(prefId);
			Object val = null;
			val = prefs.get("dataRangeMin" + PREFERENCE_SUFFIX);
			if (val != null) {
				// Stored values must be Doubles; min is applied before max, each separately.
				_rangeModel.setDataRangeMin(((Double)val).doubleValue());
			}
			val = prefs.get("dataRangeMax" + PREFERENCE_SUFFIX);
			if (val != null) {
				_rangeModel.setDataRangeMax(((Double)val).doubleValue());
			}
		}
		// Registered whether or not stored values existed, and only after loading them, so the
		// loaded values do not reach this listener; each call adds one more listener.
		_rangeModel.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent e) {
				String propertyName = e.getPropertyName();
				Object value = e.getNewValue();
				ImagePreferences preferences = (ImagePreferences)_model.getProperty("image_preferences");
				// Saves each range change under its event name plus the suffix, so events named
				// dataRangeMin and dataRangeMax land on the keys read above.
				preferences.add(prefId, propertyName + PREFERENCE_SUFFIX, value);
			}
		});
	}

	@Override
	public void readPreference(ImagePreferenceElement bundle) {
		// not used
	}

	protected ImagePreferenceIdentifier createPreferenceId() {
		return null;
	}

}
