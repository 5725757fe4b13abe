/*
 * Builds a JAI chain that turns two views of one product into an RGB overlay by treating them as
 * the bands of an IHS image. Intensity comes from a converter fed the source and formatted images.
 * Hue comes from the inverted, scaled and clamped formatted image. Saturation comes from the
 * zoom-scaled unformatted image, reduced to either zero or a fixed level. The three bands are
 * merged under an IHS color model and converted to sRGB; init registers with the property manager
 * so zoom changes retune the scale node in place, and nullify detaches it and releases the graph.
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

public class RdrNormalSingleImageOverlay implements RdrImageOverlay {
  private final String __classname = RdrNormalSingleImageOverlay.class.getName();  
  protected PropertyManager _model = null;
  
  protected RenderedOp _finalImage = null;
	protected RenderedOp _formattedImage = null;
	protected RenderedOp _unformattedImage = null;
	protected RenderedOp _sourceImage = null;
	
	protected String _type = null;
	/**
	 * Zoom factor applied to the unformatted image; stays 0 until init reads the manager's
	 * zoom_factor.
	 */
	protected float _scale = 0;
	protected JPanel _controlPanel = null;
	
	protected ColorModel _ihsColorModel;
	protected ParameterBlockJAI _ihsPB;
	protected RenderedOp _ihsImage;
	protected ImageLayout _ihsLayout;
	protected RenderingHints _layoutHint;
	protected ParameterBlockJAI _ihsMergePB;
	protected ParameterBlockJAI _rgbPB;
	protected RenderedOp _ihsMergeImage;
	protected RenderedOp _rgbImage;
	protected ParameterBlockJAI _huePB;
	protected ParameterBlockJAI _satPB;
	protected RenderedOp _hueImage;
	protected RenderedOp _satImage;
	protected ParameterBlockJAI _hueInvertPB;
	protected RenderedOp _hueInvertImage;
	protected ParameterBlockJAI _scalePB;
	protected RenderedOp _scaleImage;
	protected ParameterBlockJAI _absolutePB;
	protected RenderedOp _absoluteImage;
	protected ParameterBlockJAI _threshPB;
	protected RenderedOp _threshImage;
	
	protected ParameterBlockJAI _hueScalePB;
  protected ParameterBlockJAI _huePrimePB;
  
  // Size of one-half of the true range of the color map.
  protected double _satConstant = 125;
  
  // Min clamp value for the true hue value.
  protected double _hueMinClamp = 0;
  
  // Max clamp value for the true hue value.
  protected double _hueMaxClamp = 169; 
  
  // Scaling value for the hue image.
  protected double _hueScaleConstant = 0.65;
  
  protected ParameterBlockJAI _satPrimePB;
	
  protected RenderedOp _intPrimeImage;
  protected RenderedOp _huePrimeImage;
  protected RenderedOp _satPrimeImage;
  
  /**
   * Set only by the product-type constructor; it is null when a source image is passed in
   * directly, which nullify checks.
   */
  protected RdrImageContent _sourceContent;
  
  RdrOverlaySourceConverter _sourceConverter;

  public RdrNormalSingleImageOverlay(RenderedOp formattedImage,
																RenderedOp unformattedImage,
																String productType,
																PropertyManager model,
																String type) {
		// The factory builds the product content from the type strings and model, and its
		// non-rotated image becomes the source handed to init.
		_sourceContent = RdrImageContentFactory.createProduct(productType, type, model);
		init(formattedImage, unformattedImage,(RenderedOp)_sourceContent.getNonRotatedImage(), 
				  model, type);
	}
					
  public RdrNormalSingleImageOverlay(RenderedOp formattedImage,
																RenderedOp unformattedImage,
																RenderedOp sourceImage, 
																PropertyManager model,
																String type) {
    init(formattedImage, unformattedImage, sourceImage, model, type);
  }
	
  /**
   * Both constructors share this. The fields and the zoom must be set before createGraph, since
   * the scale node reads _scale and the intensity band comes from _sourceConverter.
   */
  protected void init(RenderedOp formattedImage,
                      RenderedOp unformattedImage,
                      RenderedOp sourceImage, 
                      PropertyManager model,
                      String type) 
	{
	  _formattedImage = formattedImage;
		_unformattedImage = unformattedImage;
		_sourceImage = sourceImage;
    _model = model;
	  _type = type;
		
		// Listen for zoom factor changes.
		_scale = _model.getFloatProperty("zoom_factor");
    // Registers this overlay so propertyChange receives zoom updates; nullify removes it again.
    _model.addPropertyChangeListener(this);		
    
    _sourceConverter =
      new RdrOverlaySourceConverter(_sourceImage, _formattedImage);		
    
		createGraph();
	}
	
  protected void createGraph()
  {
    // Three opaque 8-bit byte components in IHS space; attached to the band merge so colorconvert
    // treats its input as IHS rather than RGB.
    _ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(), 
                                             new int[] {8, 8, 8},
                                             false,
                                             false,
                                             ComponentColorModel.OPAQUE,
                                             DataBuffer.TYPE_BYTE);
    
    // The intensity value is used raw with no transformation, since it's already
    //  in the correct range for IHS color space.      
    // Intensity Value
    _intPrimeImage = _sourceConverter.getResult(); 
    
    // The hue value needs to be inverted since it's contents are going to be use as an index
    // into the color map.  
    // Hue Value
    // Invert
		_hueInvertPB = new ParameterBlockJAI("invert");
		_hueInvertPB.setSource(_formattedImage, 0);
		// For byte data JAI inverts as 255 minus the value, so 0 becomes 255 and 200 becomes 55.
		_hueInvertImage = JAI.create("invert",_hueInvertPB);
    // Overwritten below by the clamped result; only the later assignment feeds the merge.
    _huePrimeImage = _hueInvertImage;
    
    // Multiply by a fraction first so that we can utilize more of the color map.
    _hueScalePB = new ParameterBlockJAI("multiplyConst");
    _hueScalePB.setSource(_hueInvertImage, 0);
    // Example: an inverted value of 255 becomes 165.75, and 100 becomes 65.
    _hueScalePB.setParameter("constants", new double[] { _hueScaleConstant });
    RenderedOp hueScaleImage = JAI.create("multiplyConst", _hueScalePB);
    
    // Next, clamp the value of the hue on the max and min side so that the majority of the image
    // has high contrast.
    _huePrimePB = new ParameterBlockJAI("clamp");
    _huePrimePB.setSource(hueScaleImage, 0);
    _huePrimePB.setParameter("low", new double[] { _hueMinClamp } );
    _huePrimePB.setParameter("high", new double[] { _hueMaxClamp });
    // Results outside the clamp bounds are pinned to them before becoming band 1 of the merge.
    _huePrimeImage = JAI.create("clamp", _huePrimePB);
    
		// Saturation Value
    // Scale
		_scalePB = new ParameterBlockJAI("scale");
		_scalePB.setSource(_unformattedImage, 0);
		// The zoom factor scales the raw image on both axes; propertyChange later replaces these
		// two parameters.
		_scalePB.setParameter("xScale", _scale);
		_scalePB.setParameter("yScale", _scale);		
		_scaleImage = JAI.create("scale", _scalePB);
    
    // Absolute
    _absolutePB = new ParameterBlockJAI("absolute");
    _absolutePB.setSource(_scaleImage, 0);
    // Absolute value makes negative raw samples count the same as positive ones in the threshold.
    _absoluteImage = JAI.create("absolute", _absolutePB);
    
    // Threshold
		_threshPB = new ParameterBlockJAI("threshold");
		_threshPB.setSource(_absoluteImage, 0);
		_threshPB.setParameter("low", new double[]{0.0000001});
		_threshPB.setParameter("high", new double[]{255.0});
		_threshPB.setParameter("constants", new double[]{_satConstant});		
		// Any magnitude from 1e-7 to 255 becomes _satConstant, and zero stays 0; for example, -3
		// goes to 3 and then to 125, so saturation marks only where raw data is nonzero.
		_threshImage = JAI.create("threshold", _threshPB);
        
		// Ensure data type is just a byte.
		_satPrimePB = new ParameterBlockJAI("format");
		_satPrimePB.setSource(_threshImage, 0);
		_satPrimePB.setParameter("dataType",DataBuffer.TYPE_BYTE);
		// Byte output matches the other two 8-bit bands of the merge.
		_satPrimeImage = JAI.create("format", _satPrimePB);
		    			
		_ihsLayout = new ImageLayout();
		_ihsLayout.setColorModel(_ihsColorModel);
		_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);			
         
		_ihsMergePB = new ParameterBlockJAI("bandmerge");
		_ihsMergePB.setSource(_intPrimeImage, 0);
		_ihsMergePB.setSource(_huePrimeImage, 1);
		_ihsMergePB.setSource(_satPrimeImage, 2);
		
		// The layout hint stamps the merged bands with the IHS color model, in the order intensity
		// 0, hue 1, saturation 2.
		_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);		
		
		_rgbPB = new ParameterBlockJAI("colorconvert");
		_rgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
					                                                 new int[] {8, 8, 8},
					                                                 false,
					                                                 false,
					                                                 ComponentColorModel.OPAQUE,
					                                                 DataBuffer.TYPE_BYTE));
		
		_rgbPB.setSource(_ihsMergeImage, 0);
		// colorconvert reads the IHS color model of its source and outputs three sRGB byte bands.
		_rgbImage = JAI.create("colorconvert",_rgbPB);
		
		_finalImage = _rgbImage;
  }
	
	public RenderedImage	getImage()
  {
		return _finalImage;
	}

  public JPanel getControl()
  {
    // No control panel is offered for this overlay.
    return null;
  }

  /**
   * Only zoom_factor is acted on, in any letter case; an unchanged value is ignored so the chain
   * is not re-rendered needlessly.
   */
  public void propertyChange(PropertyChangeEvent evt)
  {
    String propName = evt.getPropertyName();
    if (propName.equalsIgnoreCase("zoom_factor"))
		{
		  // Expects the event's new value to be a Float.
		  float newScale = ((Float)evt.getNewValue()).floatValue();
			if (newScale != _scale)
      {	
        _scale = newScale;
        _scalePB.setParameter("xScale", _scale);
        _scalePB.setParameter("yScale", _scale);
        // Updating the existing node keeps the absolute, threshold and later nodes wired to it, so
        // they see the new size without being rebuilt.
        _scaleImage.setParameterBlock(_scalePB);
      }
		}
  }

  public void nullify()
  {
		// Skipped once the model is gone, and the converter and content checks below are also
		// null-guarded, so a second call does nothing.
		if (_model != null)
      _model.removePropertyChangeListener(this);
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

    // The converter and the source content each get their own nullify before their references are
    // dropped.
    if (_sourceConverter != null)
    {
      _sourceConverter.nullify();
      _sourceConverter = null;
    }
    
    if (_sourceContent != null)
    {
      _sourceContent.nullify();
      _sourceContent = null;
    }
  }
	
	/**
	 * Nothing to check preferences against at this time.
	 */
	public void checkPreferences(ImagePreferenceIdentifier id)
	{
	}

	/**
	 * Nothing to read preferences against at this time.
	 */
  public void readPreference(ImagePreferenceElement element)
	{
	}  
}
