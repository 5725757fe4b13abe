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
import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.RdrOverlaySourceConverter;

/**
 * RdrYyyImageOverlay is a RdrImageOverlay which represents an overlay 
 * display of {y}-axis products.  The "color" of the 
 * map points is set by the IHS band "hue" value, and the saturation values
 * come from the product.
 */
public class RdrYyyImageOverlay extends Object implements RdrImageOverlay {

   /**
    * The class Javadoc says points are coloured by IHS hue. Pixels are actually built as intensity
    * from the converted source, a constant hue, and saturation from the formatted product.
    */
   private final String __classname = RdrYyyImageOverlay.class.getName();

   protected PropertyManager _model = null;       // property manager/model
   protected RenderedOp _finalImage = null;       // final result image
   protected RenderedOp _formattedImage = null;   // the formatted/enhanced product
   protected RenderedOp _unformattedImage = null; // the unenhanced product
   protected RenderedOp _sourceImage = null;           // source product
   protected String _type;                        // the product type         
   protected JPanel _controlPanel = null;
   /**
    * This is the zoom the hue band starts at. propertyChange compares against it, so a first zoom
    * event of 1.0 changes nothing.
    */
   protected float  _scale = 1.0f;
   /**
    * This is the single hue value the whole overlay is tinted with. 85 fits in a signed byte, so
    * it reads as 85 both signed and unsigned.
    */
   protected byte _hueConstant = (byte)85;
   /** the result of a constant image creation */
   protected ParameterBlockJAI _constPB;
   protected RenderedOp _constImage;
   /** the result of a rescale operation before re-formatting into bands */
   protected ParameterBlockJAI _scalePB;
   protected RenderedOp _scaleImage;
   /** color models for the various re-colorings */
   protected ColorModel _rgbColorModel;
   protected ColorModel _ihsColorModel;
   /** the result of an RGB to IHS operation, not currently used */
   protected ParameterBlockJAI _ihsPB;
   protected RenderedOp _ihsImage;
   protected ImageLayout _ihsLayout;
   protected RenderingHints _ihsLayoutHint;
   /** the result of merging three bands into a single IHS image */
   protected ParameterBlockJAI _ihsMergePB;
   /** the result of an IHS to RGB operation */
   protected ParameterBlockJAI _rgbPB;
   protected RenderedOp        _ihsMergeImage;
   protected RenderedOp        _rgbImage;
   /** intensity image prime - primary image (for IHS) */
   protected ParameterBlockJAI _intPrimePB;
   /** hue image prime - secondary image (for IHS) */
   protected ParameterBlockJAI _huePrimePB;
   /** saturation image prime */
   protected ParameterBlockJAI _satPrimePB;
   /** intensity image prime - primary image (for IHS) */
   protected RenderedOp        _intPrimeImage;
   /** hue image prime - secondary image (for IHS) */
   protected RenderedOp        _huePrimeImage;
   /** saturation image prime */
   protected RenderedOp        _satPrimeImage;
   /** content holder, holds original product */ 
   protected RdrImageContent   _sourceContent;
   /** converts source images into desired form for overlaying */
   RdrOverlaySourceConverter   _sourceConverter;
   /** the threshold */
   protected double   _satThresh = 64.0;


  /**
   * Creates a new <code>RdrYyyImageOverlay</code> instance.
   *
   * @param formattedImage the newly formatted image, with current
   *        formatting changes (threshold, cm) applied.
   * @param unformattedImage the unformatted source image, with no 
   *        formatting changes applied.
   * @param productId the label/product URL (needed to re-read image)
   * @param manager the PropertyManager / model for communication
   * @param type RDR type information
   */
   public RdrYyyImageOverlay(RenderedOp formattedImage,
                                      RenderedOp unformattedImage,
                                      String productId,
                                      PropertyManager manager, 
                                      String type) {
       // The content must be created before init because init needs its non-rotated image. That
       // image must be a RenderedOp, or the cast throws ClassCastException.
       _sourceContent = RdrImageContentFactory.createProduct(productId, type, manager);
       init(formattedImage, 
       	    unformattedImage, 
       	    (RenderedOp)_sourceContent.getNonRotatedImage(),
       	    manager,
       	    type);
   }//end constructor

  /**
   * Creates a new <code>RdrYyyImageOverlay</code> instance.
   *
   *
   * @param formattedImage the newly formatted image, with current
   *        formatting changes (threshold, cm) applied.
   * @param unformattedImage the unformatted source image, with no 
   *        formatting changes applied.
   * @param sourceImage the source image
   * @param manager the PropertyManager / model for communication
   * @param type RDR type information
   */
   public RdrYyyImageOverlay(RenderedOp formattedImage,
                                      RenderedOp unformattedImage,
                                      RenderedOp sourceImage, 
                                      PropertyManager manager, 
                                      String type) {
       init(formattedImage, unformattedImage, sourceImage, manager, type);
   }//end constructor

   /**
    * Initializes the overlay state and builds the image graph.
   * @param formattedImage the newly formatted image, with current
   *        formatting changes (threshold, cm) applied.
   * @param unformattedImage the unformatted source image, with no 
   *        formatting changes applied.
   * @param sourceImage the source image
   * @param manager the PropertyManager / model for communication
   * @param type RDR type information
    */
   protected void init(RenderedOp formattedImage,
                                      RenderedOp unformattedImage,
                                      RenderedOp sourceImage, 
                                      PropertyManager manager, 
                                      String type) {

		_formattedImage   = formattedImage;
		_unformattedImage = unformattedImage;
		_sourceImage = sourceImage;
		_model = manager;
		_type  = type;
		// listens for zoom to adjust JAI operation
		this._model.addPropertyChangeListener(this); 
		// The converter must exist before createGraph, because createGraph reads its result as the
		// intensity band.
		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage, 
		         _formattedImage
		         );

		createGraph();        
    }//end init(...)


   protected void createGraph() {

        // 8 bit RGB color model
		_rgbColorModel = new ComponentColorModel(
                ColorSpace.getInstance(ColorSpace.CS_sRGB),
                new int[]{8,8,8}, 
                false, false,
                Transparency.OPAQUE,
                DataBuffer.TYPE_BYTE);

        // 8 bit IHS color model
        _ihsColorModel = new ComponentColorModel(
                IHSColorSpace.getInstance(),
                new int[]{8,8,8},
                false, false,
                Transparency.OPAQUE,
                DataBuffer.TYPE_BYTE);

		// intensity band, primary image
		_intPrimeImage = _sourceImage;
        // The intensity band is the converter's result, built from the source and formatted
        // images.
        _intPrimeImage = _sourceConverter.getResult();
         
		// hue band, secondary image
        _constPB = new ParameterBlockJAI("constant");
        // The constant hue image takes the unformatted image's size, so at scale 1.0 it covers the
        // same extent.
        _constPB.setParameter("width", new Float(_unformattedImage.getWidth()));
        _constPB.setParameter("height",new Float(_unformattedImage.getHeight()));
        // The "constant" operation takes one Number per band. One Byte gives a single-band byte
        // image holding the hue constant.
        Byte[] b = new Byte[1]; b[0] = new Byte(_hueConstant);
        _constPB.setParameter("bandValues", b);

	    _constImage = JAI.create("constant", _constPB);
	    // scale 
        _scalePB = new ParameterBlockJAI("scale");
	    _scalePB.setSource(_constImage, 0);
        // Autoboxing turns the float into the Float that the scale operation expects.
        _scalePB.setParameter("xScale", _scale);
        _scalePB.setParameter("yScale", _scale);
        _scalePB.setParameter("xTrans", 0.0f);
        _scalePB.setParameter("yTrans", 0.0f);
        // Nearest neighbour copies the constant byte unchanged, with no blending at tile edges.
        _scalePB.setParameter("interpolation", new InterpolationNearest());
        // This node is kept in a field so propertyChange can change its scale in place.
        _scaleImage = javax.media.jai.JAI.create("scale", _scalePB, null);
	   
	   _huePrimeImage = _scaleImage;

        //  saturation band, secondary image
        _satThresh = 255.0d;
        
		_satPrimePB = new ParameterBlockJAI("threshold");
		_satPrimePB.setSource(_formattedImage,0); 
		_satPrimePB.setParameter("low", new double[]{1.0d});
		_satPrimePB.setParameter("high", new double[]{255.0d});
		_satPrimePB.setParameter("constants", new double[]{_satThresh});
		_satPrimeImage = javax.media.jai.JAI.create("threshold", _satPrimePB);

        // Saturation comes straight from the formatted product, so a zero product value gives zero
        // saturation, which shows as grey.
        _satPrimeImage = _formattedImage;
		
        //  merge three rdr bands into single IHS image
        _ihsLayout     = new ImageLayout();
        // Attaching the IHS colour model to the merged image makes colorconvert read its three
        // bytes as intensity, hue and saturation.
        _ihsLayout.setColorModel(_ihsColorModel);
        _ihsLayoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
		
		_ihsMergePB = new ParameterBlockJAI("bandmerge");
		// Source order sets the band order: 0 is intensity, 1 is hue, 2 is saturation. Reordering
		// the sources swaps the colour channels.
		_ihsMergePB.setSource(_intPrimeImage,0);
		_ihsMergePB.setSource(_huePrimeImage,1);
		// bandmerge joins every band of every source. Each source must be single-band, or the
		// result no longer matches the three-component IHS model.
		_ihsMergePB.setSource(_satPrimeImage,2);
		_ihsMergeImage = (RenderedOp)JAI.create("bandmerge", _ihsMergePB, _ihsLayoutHint);

		//  convert merged image to RGB for display
		_rgbPB = new ParameterBlockJAI("colorconvert");
		// The merged image is converted to 8-bit opaque sRGB for display.
		_rgbPB.setParameter("colorModel", _rgbColorModel);
		_rgbPB.setSource(_ihsMergeImage,0);
		_rgbImage = (RenderedOp)JAI.create("colorconvert", _rgbPB);
		
		_finalImage = _rgbImage;

    }//end createGraph()


    /**
     * getImage returns the final display image.
     * @return RenderedImage
     */
    public RenderedImage getImage() {
        return _finalImage;
    }//end getImage()


    /**
     * getControl returns the control panel; none is provided.
     * @return JPanel, always null
     */
    public JPanel getControl() {
       // No control panel is offered, so callers must accept null.
       return null;
    }//end getControl()


    /**
     * propertyChange handles processing for changes from zoom menu item
     * @param evt PropertyChangeEvent
     */
    public void propertyChange(PropertyChangeEvent evt) {

		float zoom;

		// Only "zoom_factor" is handled, matched case-insensitively. All other properties are
		// ignored.
		if (evt.getPropertyName().equalsIgnoreCase("zoom_factor")) {
			 // The new value must be a Float, or this throws ClassCastException.
			 zoom = ((Float) evt.getNewValue()).floatValue();
		
			 // An unchanged zoom is skipped so the scale node is not reset for nothing.
			 if (zoom != _scale) {

				 _scale = zoom;
				 _scalePB.setParameter("xScale", _scale);
				 _scalePB.setParameter("yScale", _scale);
				// Updating the existing node lets the downstream bandmerge and colorconvert nodes
				// pick up the new scale without rebuilding the graph.
				_scaleImage.setParameterBlock(_scalePB);
			 } ///end if _

		} 
    } //end propertyChange(PropertyChangeEvent)


    /**
     * nullify releases references
     */
    public void nullify() {

        if (_model != null) { 
        		// The listener is removed before _model is cleared. After that no zoom events
        		// reach the fields that are being nulled.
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
		_satPrimePB = null;
		_scaleImage = null;
		_scalePB = null;
		_constImage = null;
		_constPB = null;
		_sourceImage = null;
		_unformattedImage = null;
		_formattedImage = null;
		if (_sourceConverter != null) { _sourceConverter.nullify(); _sourceConverter = null; }
		// _sourceContent is set only by the product-id constructor. It stays null when a source
		// image was passed in directly.
		if (_sourceContent != null) { _sourceContent.nullify(); _sourceContent = null; }
    }//end nullify()


	/**
	 * Image preferences do not affect this overlay. Both methods do nothing.
	 */
	public void checkPreferences(ImagePreferenceIdentifier identifier){}
	public void readPreference(ImagePreferenceElement element){}

    
}//end class RdrYyyImageOverlay
