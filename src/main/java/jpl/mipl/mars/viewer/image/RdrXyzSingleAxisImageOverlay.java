/*
 * Builds a JAI chain that colors a single-axis overlay by merging three planes as IHS and
 * converting them to sRGB. Intensity comes from RdrOverlaySourceConverter, hue is a constant plane
 * scaled by the zoom factor and formatted to bytes, and saturation is the formatted image itself.
 * init reads the current zoom_factor, registers for property changes, and builds the converter
 * before the graph. Later hue changes through setContourHue or readPreference, and zoom_factor
 * events, update the constant and scale operations in place. nullify unregisters the listener and
 * drops references.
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
import jpl.mipl.mars.viewer.util.ImagePreferences;
import jpl.mipl.mars.viewer.util.RdrOverlaySourceConverter;

public class RdrXyzSingleAxisImageOverlay implements RdrImageOverlay {

	private final String __classname = RdrXyzSingleAxisImageOverlay.class.getName();

    protected PropertyManager _model = null;
    protected RenderedOp _finalImage = null;
    protected RenderedOp _formattedImage = null;
    protected RenderedOp _unformattedImage = null;
    protected RenderedOp _sourceImage = null;
    protected String _type;
    protected JPanel _controlPanel = null;
    /**
     * Current zoom factor. It is read from the model in init, and propertyChange keeps it in step
     * with the scale operation.
     */
    protected float _scale = 0.0f;
    
    /**
     * Saturation and hue tuning constants, which the graph built by createGraph does not read.
     */
    protected double _satConstant = 145.0;
    protected double _hueScaleFactor = 0.6557377049180328;
	/**
	 * Preference key read by readPreference. Its Integer value is routed through setContourHue.
	 */
	public static final String PREFERNCE_CONTOUR_HUE = "contourHue";
	protected byte DEFAULT_HUE = 2;
    protected byte _contourHueValue = DEFAULT_HUE;

    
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
    RdrOverlaySourceConverter _sourceConverter;
	
	protected ParameterBlockJAI _absolutePB;
	protected ParameterBlockJAI _thresholdPB;
	protected ParameterBlockJAI _format2PB;
    protected RenderedOp _absoluteImage;
    protected RenderedOp _thresholdImage;
    protected RenderedOp _format2Image;
    
	protected ParameterBlockJAI _scalePB;
	protected RenderedOp _scaleImage;
    
	protected ParameterBlockJAI _ihsPB;
    protected RenderedOp _ihsImage;

    protected ParameterBlockJAI _intPB;
    protected RenderedOp _intImage;

    protected ParameterBlockJAI _huePB;
    protected RenderedOp _hueImage;
    
    protected ParameterBlockJAI _satPB;
    protected RenderedOp _satImage;

    protected ParameterBlockJAI _constantPB;
    protected ParameterBlockJAI _cScalePB;

    protected RenderedOp _constantImage;
    protected RenderedOp _cScaleImage;
    
    protected ParameterBlockJAI _formatPB;
    protected RenderedOp _formatImage;

    protected ParameterBlockJAI _threshPB;
    protected RenderedOp _threshImage;

    public RdrXyzSingleAxisImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String filename, PropertyManager model, String type) {
        _sourceContent = RdrImageContentFactory.createProduct(filename, type, model);
        init(formattedImage, unformattedImage, (RenderedOp)_sourceContent.getNonRotatedImage(), model, type);
    }
    public RdrXyzSingleAxisImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, 
            RenderedOp sourceImage, PropertyManager model, String type) {
        init(formattedImage, unformattedImage, sourceImage, model, type);
    }
    protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, 
            RenderedOp sourceImage, PropertyManager model, String type){
        _formattedImage = formattedImage;
        _unformattedImage = unformattedImage;
        _sourceImage = sourceImage;
        _model = model;
        _type = type;
        // The zoom factor is read before the graph is built because createGraph scales the
        // constant hue plane by it.
        _scale = _model.getFloatProperty("zoom_factor");
        _model.addPropertyChangeListener(this);
        _sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
        createGraph();
        createControl();
    }
    /**
     * Empty hook that init calls after the graph exists.
     */
    protected void createControl() {	}
    protected void createGraph() {
		_ihsPB = new ParameterBlockJAI("colorconvert");
		// The IHS color model is applied through the layout hint below, so bandmerge output is
		// read as intensity, hue and saturation.
		_ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(), new int[] {8, 8, 8}, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

        /**
         * The intensity comes from the source converter, the saturation
         * from the formatted image.
         */
        _intPrimeImage = _sourceConverter.getResult();
        
        _satPrimeImage = _formattedImage;
        
        /**
         * The hue is a constant plane, scaled with the zoom factor and
         * formatted to bytes.
         */
        Integer[] constantPlane = new Integer[1];
        // The initial hue plane uses DEFAULT_HUE. A later setContourHue call replaces this value
        // in the constant block.
        constantPlane[0] = new Integer(DEFAULT_HUE);
        
        _constantPB = new ParameterBlockJAI("constant");
        // The constant plane takes the unformatted image's width and height, and the scale step
        // then resizes it with the zoom. For example, a 1024x1024 image at zoom 0.5 gives a
        // 512x512 hue plane.
        _constantPB.setParameter("width", new Float(_unformattedImage.getWidth()));
        _constantPB.setParameter("height", new Float(_unformattedImage.getHeight()));
        _constantPB.setParameter("bandValues",constantPlane);
        
        _constantImage = JAI.create("constant", _constantPB);
        
        _cScalePB = new ParameterBlockJAI("scale");
        _cScalePB.setSource(_constantImage, 0);
        // Uses the same factor for both axes. propertyChange rewrites these two parameters when
        // the zoom changes.
        _cScalePB.setParameter("xScale", _scale);
        _cScalePB.setParameter("yScale", _scale);
        _cScaleImage = JAI.create("scale", _cScalePB);
        
        _formatPB = new ParameterBlockJAI("format");
        _formatPB.setSource(_cScaleImage, 0);
        // Converts to bytes so all three merged bands share the 8-bit layout the IHS model
        // expects.
        _formatPB.setParameter("dataType", DataBuffer.TYPE_BYTE);
        _formatImage = JAI.create("format", _formatPB);
        
       _huePrimeImage = _formatImage;
        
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
        new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] {8, 8, 8}, false, false, 
        Transparency.OPAQUE, DataBuffer.TYPE_BYTE));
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
		return null;
	}
    
    
    
	public void setContourHue(int hueColor) {
		// Values outside 0 to 360 are ignored. For anything else, the constant block gets the new
		// value and is pushed back into _constantImage, so the change flows through the scale,
		// format, merge and RGB steps.
		if (hueColor < 0 || hueColor > 360)
			return;
        
		/**
         * Set the band values to a constant value for the value of the passed
         * value.
		 */
		byte value = (byte) hueColor;
		Integer[] constantPlane = new Integer[1];
		constantPlane[0] = new Integer(hueColor);
		_constantPB.setParameter("bandValues", constantPlane);
		_constantImage.setParameterBlock(_constantPB);
    }
    
    /**
     * @see RdrImageOverlay#propertyChange(PropertyChangeEvent)
     */

	public void propertyChange(PropertyChangeEvent e) {
		String propname = e.getPropertyName();
		// Acts only on a zoom_factor event whose Float value differs from the stored one. It
		// writes the new factor into both axes of the scale block and hands the block back to
		// _cScaleImage, so the hue plane is resized to match the zoomed images.
		if (propname.equalsIgnoreCase("zoom_factor")) {
			float fvalue = ((Float) e.getNewValue()).floatValue();
			if (fvalue != _scale) {
				_scale = fvalue;
				_cScalePB.setParameter("xScale", _scale);
				_cScalePB.setParameter("yScale", _scale);
				_cScaleImage.setParameterBlock(_cScalePB);
			}
		}
	}
    
    
    
    /**
     * @see RdrImageOverlay#nullify()
     */
    
	public void nullify() 
    {
        // Removes the listener first so no zoom event reaches cleared fields. It then drops
        // references and releases the converter and any factory-made content, and the null checks
        // let a repeated call pass.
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
        _huePrimePB = null;
        _format2Image = null;
		_format2PB = null;
		_thresholdImage = null;
		_thresholdPB = null;
		_absoluteImage = null;
		_absolutePB = null;
		_scaleImage = null;
		_scalePB = null;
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
	/**	 * @see RdrImageOverlay#checkPreferences(ImagePreferenceIdentifier)	 */
	public void checkPreferences(ImagePreferenceIdentifier pid){	
			// Returns early when there is no model or when use_preferences is false. Otherwise it
			// fetches the session preferences but applies none of them.
			if (_model == null)
				return;

			if (!_model.getBooleanProperty("use_preferences"))
				return;

			ImagePreferences _sessionPreferences = (ImagePreferences)(_model.getProperty("image_preferences"));
		

		return;		
	
	}


	/**	 * @see RdrImageOverlay#readPreference(ImagePreferenceElement)	 */
	public void readPreference(ImagePreferenceElement ipe){		
		/** integer contourHue */		
		String key = PREFERNCE_CONTOUR_HUE;
		// Only an Integer contourHue is applied, through setContourHue and its 0 to 360 check.
		// Other types and missing entries are ignored.
		Object value = ipe.getPreference(key);
		if (value instanceof Integer)
			setContourHue(((Integer)value).intValue());
		return;
	}
	


}
