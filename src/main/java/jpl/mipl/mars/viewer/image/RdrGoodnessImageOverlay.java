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

/**
 * Goodness overlay: the source converter result is the intensity band, the formatted image scaled
 * and clamped is hue, and the unformatted image zoomed and thresholded is saturation. The three
 * are merged as IHS and converted to sRGB.
 */
public class RdrGoodnessImageOverlay implements RdrImageOverlay {
  private final String __classname = RdrGoodnessImageOverlay.class.getName();
  
  // preferences
  static public final String PREFERENCE_FILTER_NO_DATA = "filterNoData";
  static public final String PREFERENCE_MAX_HUE = "maxHue";
  
  
  /**
   * Low bound for the saturation threshold. With 0, every pixel from 0 to 255 becomes
   * _satConstant. With 1, zero pixels stay 0 and show as unsaturated no-data.
   */
  protected static final int SATURATION_LOW_THRESH_VALUE_INCLUDE_NODATA = 0;
  protected static final int SATURATION_LOW_THRESH_VALUE_REMOVE_NODATA = 1;
  protected static final int SATURATION_LOW_THRESH_VALUE_DEFAULT = SATURATION_LOW_THRESH_VALUE_INCLUDE_NODATA;
  // maximum value of hue in IHS
  protected static final double HUE_MAXIMUM = 360;
  // default value of clamp for hue in IHS 
  protected static final double DEFAULT_MAXIMUM_HUE_CLAMP = 120;
  
  
  protected PropertyManager _model = null;
  protected RenderedOp _finalImage = null;

  protected RenderedOp _formattedImage = null;
  protected RenderedOp _unformattedImage = null;
  protected RenderedOp _sourceImage = null;
  protected String _type = null;

  protected JPanel _controlPanel = null;
  
  protected float _scale = 0;

  
  // threshold constant for saturation
  protected double _satConstant = 175;
  // saturation low threshold filters out saturation map values to black when
  // set to 1 that is perfect black is excluded, when set to 0, perfect black is
  // included
  // assumes storage is 8bit unsigned
  
  
  // clamp settings for Hue band
  protected double _hueMinClamp = 0;    // default inst var
  protected double _hueMaxClamp =  DEFAULT_MAXIMUM_HUE_CLAMP;  // default inst vars
  /**
   * Relies on _hueMaxClamp being set first, which declaration order guarantees. With the default
   * of 120 this is 120/360 = 0.333.
   */
  protected double _hueScaleConstant = getHueScaleConstant(_hueMaxClamp);  // default inst var
  
  
  // color model for IHS color space
  protected ColorModel _ihsColorModel;
  // image layout for IHS
  protected ImageLayout _ihsLayout;
  // IHS rendering layout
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
  

  // threshold
  protected ParameterBlockJAI _threshPB;
  // rescale hue to 0 to 1
  protected ParameterBlockJAI _hueScalePB;
  // scale for zoom
  protected ParameterBlockJAI _scalePB;
  
  protected RenderedOp _threshImage;
  // rescale hue to 0 to 1
  protected RenderedOp _hueScaleImage;
  // scale for zoom
  protected RenderedOp _scaleImage;
  
	

  /**
   * create goodness map from image operators and a source file
   * 
   * @param formatted
   *          formatted image(hue map for goodness)
   * @param unformatted
   *          unformatted image(saturation map for goodness)
   * @param filename
   *          file of the source image content
   * @param model
   *          property model
   * @param type
   *          image type
   */
  public RdrGoodnessImageOverlay(RenderedOp formatted, RenderedOp unformatted, String filename, PropertyManager model, 
	String type) {
    // This overlay owns the content created here and releases it in nullify. The other constructor
    // leaves it null.
    _sourceContent = RdrImageContentFactory.createProduct(filename, type, model);
    // The cast assumes the factory product returns a RenderedOp for its non-rotated image.
    init(formatted, unformatted, (RenderedOp)_sourceContent.getNonRotatedImage(), model, type);
  }
  
  /**
   * create image overlay from three rendered operator
   * 
   * @param formatted
   *          formatted image(hue map for goodness)
   * @param unformatted
   *          unformatted image(saturation map for goodness)
   * @param source
   *          source image for automatic image type(intensity map for goodness)
   * @param model
   *          property model
   * @param type
   *          image type
   */
  public RdrGoodnessImageOverlay(RenderedOp formatted, RenderedOp unformatted, RenderedOp source,
      PropertyManager model, String type) {
    init(formatted, unformatted, source, model, type);
  }
  
  protected void init(RenderedOp formatted, RenderedOp unformatted, RenderedOp source,PropertyManager model, 
      String type) {
      // formatted (goodness)
      _formattedImage = formatted;
      // saturation map for goodness image
      _unformattedImage = unformatted;
      // source image for automatic image type(intensity map for goodness)
      _sourceImage = source;
      _model = model;
      _type = type;
      // The model must be non-null. The starting zoom is read before the graph is built so the
      // saturation scale step starts at the current view zoom.
      _scale = _model.getFloatProperty("zoom_factor");
      // Removed again in nullify. Without that call the model keeps a reference to this overlay.
      _model.addPropertyChangeListener(this);
      _sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
      // Must follow converter creation, because the graph reads the converter result as its
      // intensity band.
      createGraph();
  }
  
  
  protected void createGraph(){
      
	  // use default clamp values
	  _hueMaxClamp = DEFAULT_MAXIMUM_HUE_CLAMP; // default inst vars
	  _hueScaleConstant = getHueScaleConstant(_hueMaxClamp); // default inst var

      // use default saturation values
      double lowThresholdFeatureValue = 0;
      double highThresholdFeatureValue = 255;

      // color model for IHS color space
      _ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
          new int[]{8,8,8}, false, false, 
          Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

      // assign layers for IHS color space
      // I layer image
      _intPrimeImage = _sourceConverter.getResult();
      
      // hue layer image
      _hueScalePB = new ParameterBlockJAI("multiplyConst");
      _hueScalePB.setSource(_formattedImage, 0);
      // Example: a formatted value of 360 times 0.333 gives 120, the clamp top, so inputs 0 to 360
      // map onto hue 0 to 120.
      _hueScalePB.setParameter("constants", new double[]{_hueScaleConstant});
      _hueScaleImage = JAI.create("multiplyConst", _hueScalePB);

      _huePrimePB = new ParameterBlockJAI("clamp");
      _huePrimePB.setSource(_hueScaleImage, 0);
      _huePrimePB.setParameter("low", new double[]{_hueMinClamp});
      _huePrimePB.setParameter("high", new double[]{_hueMaxClamp});
      // Scaled values below 0 or above _hueMaxClamp are pinned to those bounds.
      _huePrimeImage = JAI.create("clamp", _huePrimePB);
      
      // saturation layer image
      
      // zoom factor
      _scalePB = new ParameterBlockJAI("scale");
      // Only the saturation band is zoomed here; the intensity and hue bands use their images as
      // given.
      _scalePB.setSource(_unformattedImage, 0);
      _scalePB.setParameter("xScale", _scale);
      _scalePB.setParameter("yScale", _scale);
      _scaleImage = JAI.create("scale", _scalePB);

      // threshold and fill out all of image
      _threshPB = new ParameterBlockJAI("threshold"); 

      _threshPB.setSource(_scaleImage, 0); 
      _threshPB.setParameter("low", new double[]{lowThresholdFeatureValue});
      _threshPB.setParameter("high", new double[]{highThresholdFeatureValue});
      _threshPB.setParameter("constants", new double[]{_satConstant});
      // JAI threshold replaces every pixel within low to high inclusive with the constant. The
      // saturation map is therefore a flat 175 except for values outside the range.
      _threshImage = JAI.create("threshold", _threshPB); 

      // change to 8bit
      _satPrimePB = new ParameterBlockJAI("format");
      _satPrimePB.setSource(_threshImage, 0);
      _satPrimePB.setParameter("dataType", DataBuffer.TYPE_BYTE);
      // The IHS color model used for the merge is 8 bits per band, so saturation is cast to byte.
      _satPrimeImage = JAI.create("format", _satPrimePB);

      // merge IHS color space
      _ihsLayout = new ImageLayout();
      _ihsLayout.setColorModel(_ihsColorModel);
      _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

      _ihsMergePB = new ParameterBlockJAI("bandmerge");
      // Source order 0, 1, 2 gives bands I, H, S in the order the IHS color space reads them.
      // Swapping them changes the colors.
      _ihsMergePB.setSource(_intPrimeImage, 0);
      _ihsMergePB.setSource(_huePrimeImage, 1);
      _ihsMergePB.setSource(_satPrimeImage, 2);
      // The layout hint tags the merged bands with the IHS color model so colorconvert knows the
      // source space.
      _ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

      // back to RGB color space
      _rgbPB = new ParameterBlockJAI("colorconvert");
      _rgbPB.setParameter("colorModel", new ComponentColorModel(
          ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[]{8,8,8}, false, 
          false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE));
      _rgbPB.setSource(_ihsMergeImage, 0);
      _rgbImage = JAI.create("colorconvert", _rgbPB);

      // set final image
      _finalImage = _rgbImage;
  }

  
  /**
   * Maps a hue clamp in degrees to a multiplier, for example 90 gives 0.25. Inputs outside 0 to
   * 360 give 1, leaving pixel values unscaled.
   */
  protected double getHueScaleConstant(double value){
    // protect for out of range input for clamp value
    if (value < 0 || (value > HUE_MAXIMUM) ){
      return 1;
    } else {
      return ( value/ (double)HUE_MAXIMUM );
    }    
  }
  
  
  

  public RenderedImage getImage() {
    return _finalImage;
  }
  
  public JPanel getControl() {
	return null;
  }
  
  public void propertyChange(PropertyChangeEvent event) {
	if(event.getPropertyName().equalsIgnoreCase("zoom_factor")) {
	  // Throws if the new value is not a Float.
	  float new_scale = ((Float)event.getNewValue()).floatValue();

	  // Only the scale node is updated. Resetting its parameter block lets the existing chain pick
	  // up the new zoom without rebuilding the graph.
	  if(new_scale != _scale) {
		_scale = new_scale;

		// rescale images with new zoom value
		_scalePB.setParameter("xScale", _scale);
		_scalePB.setParameter("yScale", _scale);
		_scaleImage.setParameterBlock(_scalePB);
	  }
	}
  }

  public void nullify() {
    // The listener is removed before the model reference is dropped. After this, all graph fields
    // are null.
    if(_model != null)
      _model.removePropertyChangeListener(this);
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
  _intPrimeImage = null;
  _intPrimePB = null;

  _sourceImage = null;
  _unformattedImage = null;
  _formattedImage = null;

  // The converter and content are owned by this overlay, so they are released with it.
  if(_sourceConverter != null){
	_sourceConverter.nullify();
	_sourceConverter = null;
  }
  
  if (_sourceContent != null) {
    _sourceContent.nullify();
    _sourceContent = null;
  }
}

public void checkPreferences(ImagePreferenceIdentifier imageID) {
  }

  public void readPreference(ImagePreferenceElement imageElement){
    // Only a Boolean is applied; a missing entry or another type leaves the threshold unchanged.
    Object obj = imageElement.getPreference(PREFERENCE_FILTER_NO_DATA);
    if (obj instanceof Boolean) {
      setFilterNoData(((Boolean)obj).booleanValue());
    }
    
    obj = imageElement.getPreference(PREFERENCE_MAX_HUE);
    // Only a Double is applied; an Integer or String value is ignored.
    if (obj instanceof Double) {
      setMaxHue(((Double)obj).doubleValue());
    }
  }
  
  /**
   * Changes only the low bound. True keeps zero pixels at 0; false turns them into _satConstant
   * along with the rest. Needs the graph from createGraph.
   */
  protected void setFilterNoData(boolean value){
    int lowThresholdValue =  SATURATION_LOW_THRESH_VALUE_INCLUDE_NODATA;
    if(value){
      // set to exclude zero black levels
      lowThresholdValue = SATURATION_LOW_THRESH_VALUE_REMOVE_NODATA;
    }
    _threshPB.setParameter("low", new double[]{lowThresholdValue});
    _threshImage.setParameterBlock(_threshPB);
  }
  
  /**
   * Values outside 0 to 360 are ignored and the previous clamp is kept. The clamp top and the
   * scale constant are updated together so that the largest input still lands exactly on the clamp
   * top.
   */
  protected void setMaxHue(double value){
    // protect from out of bounds
    if (value < 0 || (value > HUE_MAXIMUM) ){
      // don't do anything, keep last valid value
    } else {
      _hueMaxClamp = value;
      _hueScaleConstant = getHueScaleConstant(_hueMaxClamp);
      
      // reset values for clamp and multiplyConst
      _huePrimePB.setParameter("high", new double[]{_hueMaxClamp});
      _huePrimeImage.setParameterBlock(_huePrimePB);

      _hueScalePB.setParameter("constants", new double[]{_hueScaleConstant});
      _hueScaleImage.setParameterBlock(_hueScalePB);

    }
  }
  
  
}
