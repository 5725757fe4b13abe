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
 * RdrIepImageOverlay class builds an overlay in the IHS(Intensity Hue Saturation)
 * color space from the formatted image and the source image, and converts it
 * back to RGB.
 *
 */
public class RdrIepImageOverlay implements RdrImageOverlay {
  private final String __classname = RdrIepImageOverlay.class.getName();
  
  protected PropertyManager _model = null;
  protected RenderedOp _finalImage = null;

  protected RenderedOp _formattedImage = null;
  protected RenderedOp _unformattedImage = null;
  protected RenderedOp _sourceImage = null;
  protected String _type = null;

  protected float _scale = 0;

  
  protected JPanel _controlPanel = null;

  
  // these values are set in method createGraph 
  protected ColorModel _ihsColorModel;
  protected ParameterBlockJAI _ihsPB;
  protected RenderedOp _ihsImage;
  // image layout for IHS
  protected ImageLayout _ihsLayout;
  // IHS rendering layout
  protected RenderingHints _layoutHint;
  protected ParameterBlockJAI _ihsMergePB;
  protected ParameterBlockJAI _rgbPB;
  protected RenderedOp _ihsMergeImage;
  protected RenderedOp _rgbImage;
  
  protected ParameterBlockJAI _huePB;
  protected ParameterBlockJAI _intPB;
  protected ParameterBlockJAI _satPB;
  
  protected RenderedOp _hueImage;
  protected RenderedOp _intImage;
  protected RenderedOp _satImage;
  
  protected RenderedOp _intPrimeImage;
  protected RenderedOp _huePrimeImage;
  protected RenderedOp _satPrimeImage;
  
  protected RdrImageContent _sourceContent;
  RdrOverlaySourceConverter _sourceConverter;

  protected ParameterBlockJAI _satThreshPB;
  protected RenderedOp _satThreshImage;

  
  /**
   * create image overlay from three rendered operator 

   * @param formatted formatted image
   * @param unformatted unformatted image( this is not used for IEP) 
   * @param source source image for automatic image type
   * @param model property model
   * @param type image type
   */
  public RdrIepImageOverlay(RenderedOp formatted, RenderedOp unformatted, RenderedOp source, 
      PropertyManager model, String type) {
      init(formatted, unformatted, source, model, type);
  }
  
  protected void init(RenderedOp formatted, RenderedOp unformatted, RenderedOp source, 
      PropertyManager model,String type) {
    // formatted image
    _formattedImage = formatted;

    // unformatted image
    _unformattedImage = unformatted;

    // source image for automatic image type
    _sourceImage = source;
    
	_model = model;
	_type = type;
	// The model must be non-null; this overlay stays registered with it until nullify.
	_scale = _model.getFloatProperty("zoom_factor");
	_model.addPropertyChangeListener(this);
	_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
	createGraph();
  }
  
  /**
   * Splits the formatted image into IHS bands and keeps its hue. Intensity is replaced with the
   * converter result and saturation with a thresholded intensity, then the result goes back to
   * sRGB.
   */
  protected void createGraph(){
    // set up the initial ParameterBlock for IHS color space
    _ihsPB = new ParameterBlockJAI("colorconvert");
    
      _ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
          new int[] {8,8,8}, false, false, 
          Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

      // The same 8-bit IHS model is reused for the merge layout, so the split and the merge agree
      // on band order and depth.
      _ihsPB.setParameter("colorModel", _ihsColorModel);
      _ihsPB.setSource(_formattedImage, 0);
      _ihsImage = JAI.create("colorconvert", _ihsPB);

      _intPrimeImage = _sourceConverter.getResult();

      // extract hue layer
      int numBands = _ihsImage.getNumBands();
      _huePB = new ParameterBlockJAI("bandcombine");
      // Band 1 is hue in IHS order; the saturation and intensity selections below use 2 and 0.
      double[][] hueMatrix = BandCombineUtil.createBandSelectMatrix(1,numBands);
      _huePB.setParameter("matrix", hueMatrix);
      _huePB.setSource(_ihsImage, 0);
      _hueImage = JAI.create("bandcombine", _huePB);
      // no transform for hue
      _huePrimeImage = _hueImage;

      // extract saturation layer
      _satPB = new ParameterBlockJAI("bandcombine");
      double[][] satMatrix = BandCombineUtil.createBandSelectMatrix(2,numBands);
      _satPB.setParameter("matrix", satMatrix);
      _satPB.setSource(_ihsImage, 0);
      _satImage = JAI.create("bandcombine", _satPB);

      // extract intensity layer
      _intPB = new ParameterBlockJAI("bandcombine");
      double[][] intMatrix = BandCombineUtil.createBandSelectMatrix(0,numBands);
      _intPB.setParameter("matrix", intMatrix);
      _intPB.setSource(_ihsImage, 0);
      _intImage = JAI.create("bandcombine", _intPB);

      // threshold the intensity layer, all of image
      // values from 1 to 255 are set to 128
      _satThreshPB = new ParameterBlockJAI("threshold");
      _satThreshPB.setSource(_intImage, 0); 
      // Values 1 to 255 become 128, so saturation is a flat half everywhere. The exception is
      // where the formatted intensity is exactly 0, which stays 0 and unsaturated.
      _satThreshPB.setParameter("constants", new double[]{128.0});
      _satThreshPB.setParameter("low", new double[]{1.0});
      _satThreshPB.setParameter("high", new double[]{255.0});
      _satThreshImage = JAI.create("threshold", _satThreshPB);
      
	  // thresholded intensity is used as saturation layer
      _satPrimeImage = _satThreshImage;

      // merge to IHS again
      _ihsLayout = new ImageLayout();
      _ihsLayout.setColorModel(_ihsColorModel);
      _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

      _ihsMergePB = new ParameterBlockJAI("bandmerge");
      // Band order I, H, S must match the IHS color model in the layout hint.
      _ihsMergePB.setSource(_intPrimeImage, 0);
      _ihsMergePB.setSource(_huePrimeImage, 1);
      _ihsMergePB.setSource(_satPrimeImage, 2);
      _ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

      // back to RGB color space
      _rgbPB = new ParameterBlockJAI("colorconvert");
      _rgbPB.setParameter("colorModel", new ComponentColorModel(
          ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[]{8,8,8}, false, 
          false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE));
      _rgbPB.setSource(_ihsMergeImage, 0);
      _rgbImage = JAI.create("colorconvert", _rgbPB);

      // this image is final image
      _finalImage = _rgbImage;
  }

  public RenderedImage getImage() {
    return _finalImage;
  }
  
  public JPanel getControl() {
	return null;
  }
  
  public void propertyChange(PropertyChangeEvent event) {
	if(event.getPropertyName().equalsIgnoreCase("zoom_factor")) {
	  float new_scale = ((Float)event.getNewValue()).floatValue();

	  // Only the zoom value is stored; no node in this graph reads it.
	  if(new_scale != _scale) {
		_scale = new_scale;
	  }
	}
  }

  public void nullify() {
    if(_model != null)
      _model.removePropertyChangeListener(this);
    _model = null;

    _finalImage = null;

  _rgbImage = null;
  _rgbPB = null;
  _ihsMergeImage = null;
  _ihsMergePB = null;
  
  _satPrimeImage = null;
  _satThreshImage = null;
  _satThreshPB = null; 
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
  
  
  // The converter is created in init and owned here, so it is released with the overlay.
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
  }
  
}
