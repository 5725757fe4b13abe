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
 * Colors the tilt image through IHS: intensity comes from the source converter, hue from the
 * formatted image, and saturation from band 0 of the unformatted image. The result is converted to
 * sRGB.
 */
public class RdrNsytTiltImageOverlay implements RdrImageOverlay 
{
	private final String __classname = RdrNsytTiltImageOverlay.class.getName();

	protected PropertyManager _model = null;
	protected RenderedOp _finalImage = null;
	protected RenderedOp _formattedImage = null;
	protected RenderedOp _unformattedImage = null;
	protected RenderedOp _sourceImage = null;
	protected String _type = null;
	
	// Constants for the specified domain.
    protected double _satConstant = 175.0;

    // Clamping values for the hue.
    protected double _hueMinClamp = 0;
    /**
     * For a byte hue input, 255 × 0.28 = 71.4, which stays below this clamp.
     */
    protected double _hueMaxClamp = 169;

    // Band constants for the "scale" operator
    protected double _hueScaleConstant = 0.28;
	
    protected JPanel _controlPanel = null;
    
	protected ParameterBlockJAI _constPB;
	protected RenderedOp _constImage;


	protected ParameterBlockJAI _scaleUnformattedPB;
	protected RenderedOp _scaleUnformattedImage;
	protected ParameterBlockJAI _bandSelectUnformattedPB;
	protected RenderedOp _bandSelectUnformattedImage;
	
	RdrOverlaySourceConverter _sourceConverter;
	
	// IHS to RGB conversion operators
    protected ColorModel _ihsColorModel;
    protected ImageLayout _ihsLayout;
    protected RenderingHints _layoutHint;

	
    
	protected ParameterBlockJAI _ihsMergePB;
    protected ParameterBlockJAI _rgbPB;
    protected RenderedOp _ihsMergeImage;
    protected RenderedOp _rgbImage;

     // Primes
    protected ParameterBlockJAI _intPrimePB;
	protected ParameterBlockJAI _huePrimePB;
	protected ParameterBlockJAI _satPrimePB;
    protected RenderedOp _intPrimeImage;
	protected RenderedOp _huePrimeImage;
    protected RenderedOp _satPrimeImage;

    protected RdrImageContent _sourceContent;
	protected ParameterBlockJAI _threshPB;
	protected ParameterBlockJAI _hueScalePB;
	protected RenderedOp _threshImage;
	protected RenderedOp _hueScaleImage;
	  ParameterBlockJAI _hueInvertPB;
	RenderedOp _hueInvertImage;
	

    /**
     * Builds its own source content through the factory and owns it, so nullify releases it. The
     * other constructor leaves _sourceContent null.
     */
    public RdrNsytTiltImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String product, PropertyManager model, String type) 
    {
    	_sourceContent = RdrImageContentFactory.createProduct(product, type, model);
    	init(formattedImage, unformattedImage, (RenderedOp) _sourceContent.getNonRotatedImage(), model, type);
    } 
    
	public RdrNsytTiltImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage,  PropertyManager model, String type) 
    {   	
    	init(formattedImage, unformattedImage, sourceImage, model, type);
    }
    
    /**
     * The converter must exist before createGraph, because createGraph reads its result as the
     * intensity band.
     */
    protected void init(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage,  PropertyManager model, String type) 
    {   	
    	_formattedImage = formattedImage;
    	_unformattedImage = unformattedImage;
    	_sourceImage = sourceImage;
    	_model = model;
		_type = type;
    	_model.addPropertyChangeListener(this);
		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);
    	createGraph();
    } 

    protected void createGraph()
    {
    	// Create prototypical IHS ColorModel, 
        //   IHSColorSpace doesn't have to be modified since it
        //   assigns hue, saturation, and intensity to bands.
        _ihsColorModel = new ComponentColorModel(
                             IHSColorSpace.getInstance(),
                             new int[]{8, 8, 8},
                             false,
                             false,
                             ComponentColorModel.OPAQUE,
                             DataBuffer.TYPE_BYTE);

        
        
        _intPrimeImage =_sourceConverter.getResult();
        
        //
        //  Inverted hue, used when a band is selected
        //
     
        _hueInvertPB = new ParameterBlockJAI("invert");
    	_hueInvertPB.setSource(_formattedImage,0);
    	
    	_hueInvertImage = JAI.create("invert", _hueInvertPB);
    	
    	// Scale up hue by factor
        ParameterBlockJAI PB2 = new ParameterBlockJAI("multiplyConst");
        PB2.setSource(_formattedImage, 0);
        PB2.setParameter("constants", new double[] {_hueScaleConstant});
        // Kept so propertyChange can swap the hue source between the formatted and inverted
        // images.
        _hueScalePB = PB2;
        RenderedOp opMultiplyFormatImage = JAI.create("multiplyConst",PB2);
        _hueScaleImage = opMultiplyFormatImage;
        
        //  Clamp hue to the configured range
        
        //  create parameter block for "clamp"
        ParameterBlockJAI PBHuePrime = new ParameterBlockJAI("clamp");
        PBHuePrime.setSource(opMultiplyFormatImage, 0);
        PBHuePrime.setParameter("low",new double[]{_hueMinClamp});
        PBHuePrime.setParameter("high",new double[]{_hueMaxClamp});

        _huePrimePB = PBHuePrime;
        
        //  create image for "clamp"
        _huePrimeImage = JAI.create("clamp",PBHuePrime);
        
        
        // Extract Band 1 
        
        //  construct matrix to select Band 1 from unformatted image
        double[][] bandSelectMatrix  = BandCombineUtil.createBandSelectMatrix(0, _unformattedImage.getNumBands());        
        
        _bandSelectUnformattedPB = new ParameterBlockJAI("bandcombine");
        _bandSelectUnformattedPB.setParameter("matrix", bandSelectMatrix);
        _bandSelectUnformattedPB.setSource(_unformattedImage, 0);      
        _bandSelectUnformattedImage =  JAI.create("bandcombine", _bandSelectUnformattedPB);
        
        // Starts at 1.0 and is rescaled on zoom_factor, so the saturation band keeps the displayed
        // size. Translation defaults to zero.
        ParameterBlockJAI PBScaleUnformatted = new ParameterBlockJAI("scale");
        PBScaleUnformatted.setSource(_bandSelectUnformattedImage, 0);
           
           /*
            *  params of "scale", see {@link ScaleDescriptor}
            *    xScale : the horizontal scale factor for pixel positions
            *    yScale : the vertical scale factor for pixel positions
            *    xTrans : the horizontal translate to apply to pixel positions
            *    yTrans : the vertical translate to apply to pixel positions
            *    interpolation : type of interpolation: InterpolationNearest, InterpolationBilinear or InterpolationBicubic
            */
        PBScaleUnformatted.setParameter("xScale", 1.0f);
        PBScaleUnformatted.setParameter("yScale", 1.0f);
        _scaleUnformattedPB = PBScaleUnformatted;
        
        //  create "scale" image operator
        _scaleUnformattedImage = JAI.create("scale",PBScaleUnformatted);
        
        //  Set unformatted values in (0, 255] to the saturation constant
        //     format below converts the result to byte

        //  create parameter block for threshold operator
        ParameterBlockJAI PBNormalizeClamp = new ParameterBlockJAI("threshold");
        PBNormalizeClamp.setSource(_scaleUnformattedImage, 0);
        // Values in [0.000001, 255] become the saturation constant and 0 stays 0, so no-data
        // pixels get no saturation. Values above 255 pass through and the byte format clamps them
        // to 255.
        PBNormalizeClamp.setParameter("low", new double[]{0.000001});
        PBNormalizeClamp.setParameter("high",new double[]{255.0});
        PBNormalizeClamp.setParameter("constants",new double[]{_satConstant});

        _threshPB = PBNormalizeClamp;
        
        //  threshold unformatted image
        _threshImage = JAI.create("threshold",PBNormalizeClamp);


        //  format thresholded unformatted from float to byte
        //  Create parameter block for "format"
        ParameterBlockJAI PBFormatNorm = new ParameterBlockJAI("format");

        PBFormatNorm.setSource(_threshImage, 0);
        
        //  set datatype to byte
        PBFormatNorm.setParameter("dataType",DataBuffer.TYPE_BYTE);
        
        /*
         *  Create the image operator for "format",
         *  cast from float to byte
         */
        _satPrimePB = PBFormatNorm;
        _satPrimeImage = JAI.create("format",PBFormatNorm);

        
        //  Convert IHS to RGB image
        //
        
        //  Create layout suitable for conversion to RGB
        _ihsLayout = new ImageLayout();
        _ihsLayout.setColorModel(_ihsColorModel);
  
        //  Create RenderingHints with image layout
        _layoutHint =
            new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
        
        //  Create parameter block for "bandmerge" (merge 3 bands)
        ParameterBlockJAI PBMergeIHS = new ParameterBlockJAI("bandmerge");
  
        //    make sure the primes come in the right order, I - H - S
        PBMergeIHS.setSource(_intPrimeImage, 0);
        PBMergeIHS.setSource(_huePrimeImage, 1);
        PBMergeIHS.setSource(_satPrimeImage, 2);
  
        _ihsMergePB = PBMergeIHS;
        //  Create   "bandMerge" image operator
        
        _ihsMergeImage = JAI.create("bandmerge",PBMergeIHS,_layoutHint);
        
        //  RGB image with correct ColorModel
        ParameterBlockJAI PBColorConvert = new ParameterBlockJAI("colorconvert");
  
        
        //  Create a prototypical RGB ColorModel.
        ColorModel RGBColorModel =
            new ComponentColorModel(
                ColorSpace.getInstance(ColorSpace.CS_sRGB),
                new int[]{8, 8, 8},
                false,
                false,
                ComponentColorModel.OPAQUE,
                DataBuffer.TYPE_BYTE);
  
         
        PBColorConvert.setParameter("colorModel",RGBColorModel);
  
        PBColorConvert.setSource(_ihsMergeImage, 0);    
        
      
        
        _rgbPB = PBColorConvert;
            
        _rgbImage = JAI.create("colorconvert",PBColorConvert);
        
        
        
        //  Set final image
        _finalImage = _rgbImage;

    }

    public RenderedImage getImage() {
    	return _finalImage; 
    }
    
    /**
     * The overlay has no controls of its own.
     */
    public JPanel getControl() {
    	return null;
    }
    
    public void checkPreferences(ImagePreferenceIdentifier pid) {
    	// not saving any preferences for overlay
    }
    
    public void readPreference(ImagePreferenceElement element) {
    	// not saving any preferences for overlay
    }
    

    /**
     * A selected band uses the inverted hue, so its color scale runs the other way from band 0.
     * zoom_factor must carry a Float.
     */
    public void propertyChange(PropertyChangeEvent evt) {
    	String name = evt.getPropertyName();
    	
    	if (name.equalsIgnoreCase("instrument_selected_band")) {
    		int sb = ((Integer)evt.getNewValue()).intValue();
    		if (sb == 0) {
    			// hue band
    			_hueScalePB.setSource(_formattedImage, 0);
    			_hueScaleImage.setParameterBlock(_hueScalePB);
    		}
    		else {
    			_hueScalePB.setSource(_hueInvertImage, 0);
    			_hueScaleImage.setParameterBlock(_hueScalePB);
    		}
    	}
    	else if (name.equalsIgnoreCase("zoom_factor")) {
			float picfact = ((Float)evt.getNewValue()).floatValue();
			if (_scaleUnformattedImage != null) {
				_scaleUnformattedPB.setParameter("xScale", picfact);
				_scaleUnformattedPB.setParameter("yScale", picfact);
				_scaleUnformattedImage.setParameterBlock(_scaleUnformattedPB);
			}
			
		}
    }
    
    /**
     * The model listener is removed first, so no events reach the graph while it is being cleared.
     */
    public void nullify()
	{
  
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
        
        _hueScalePB = null;
        _hueScaleImage = null;

        _hueInvertPB = null;
    	_hueInvertImage = null;
        
        _scaleUnformattedImage = null;
        _scaleUnformattedPB = null;
        
        _intPrimeImage = null;
        
        _sourceConverter.nullify();
        _sourceImage = null;
        _unformattedImage = null;
        _formattedImage = null;
        
   	
    
    	if (_sourceConverter != null) {
    		_sourceConverter.nullify();
    		_sourceConverter = null;
    	}
    	
    	// Present only when the product constructor built the source content.
    	if (_sourceContent != null) {
    		_sourceContent.nullify();
    		_sourceContent = null;
    	}
	
	}

}
