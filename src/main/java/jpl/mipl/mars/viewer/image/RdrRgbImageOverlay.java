/*
 * Colors a formatted image by a second source using JAI nodes. The formatted image is converted to
 * IHS and split into three single-band images. They are merged back with the intensity band taken
 * from an RdrOverlaySourceConverter result, hue raised by one, and saturation zeroed where the
 * original intensity is zero. The merged image is converted back to 8-bit RGB, and getImage
 * returns it. Both constructors end in init, which stores the inputs, registers for model property
 * changes and then builds the graph, and nullify undoes the registration and drops the node
 * references.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;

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

public class RdrRgbImageOverlay implements RdrImageOverlay {

    private final String __classname = RdrRgbImageOverlay.class.getName();
    
    protected PropertyManager _model = null;
    
    protected RenderedOp _finalImage = null; // RGB image representing the hybrid image
    protected RenderedOp _formattedImage = null; // rgb image
    protected RenderedOp _unformattedImage = null; // rgb image

    protected RenderedOp _sourceImage = null; // grayscale source image
    protected String _type; // type of product: edr, rdr, cdr, etc
    
    protected JPanel _controlPanel = null;
    protected float _scale = 1.0f;
    protected double _satConstant = 175.0;
    
    protected double _satFactor = 1.0;
    
    /**
     * Intensity value treated as no data; with PW_DELTA it sets the first step of the mask built
     * in createGraph, so the mask rises from 0 at intensity 0 to 1 at intensity 0.00001.
     */
    protected static double NO_DATA_VALUE = 0;
    protected static double PW_DELTA = 1e-5; 
    
    protected ColorModel _ihsColorModel;
   
    protected ParameterBlockJAI _ihsPB;
    protected RenderedOp _ihsImage;

    protected ImageLayout _ihsLayout;
    protected RenderingHints _layoutHint;
    
    protected ParameterBlockJAI _ihsMergePB;
    protected ParameterBlockJAI _rgbPB;
    protected RenderedOp _ihsMergeImage;
    protected RenderedOp _rgbImage;
   
    protected ParameterBlockJAI _intPB;
    protected ParameterBlockJAI _huePB;
    protected ParameterBlockJAI _satPB;
    protected RenderedOp _intImage;
    protected RenderedOp _hueImage;
    protected RenderedOp _satImage;

    protected ParameterBlockJAI _intPrimePB;
    protected ParameterBlockJAI _huePrimePB;
    protected ParameterBlockJAI _satPrimePB;
    protected RenderedOp _intPrimeImage;
    protected RenderedOp _huePrimeImage;
    protected RenderedOp _satPrimeImage;
    
    protected ParameterBlockJAI _hueInvertPB;
    protected RenderedOp _hueInvertImage;

    protected ParameterBlockJAI _threshPB;
    protected ParameterBlockJAI _scalePB;
    protected RenderedOp _threshImage;
    protected RenderedOp _scaleImage;
    
    protected RdrImageContent _sourceContent;
    
    RdrOverlaySourceConverter _sourceConverter;
    
    // constructor 
    public RdrRgbImageOverlay(RenderedOp formattedImage,
                              RenderedOp unformattedImage,
                              String sourceImagePath,
                              PropertyManager model,
                              String type) {
        
        // The factory builds the product content, which is kept in _sourceContent so that nullify
        // can release it; its non-rotated image must be a RenderedOp or the cast below throws
        // ClassCastException.
        _sourceContent = RdrImageContentFactory.createProduct(sourceImagePath, type, model);
        
        RenderedOp ro = (RenderedOp)_sourceContent.getNonRotatedImage();
        
        init( formattedImage,
              unformattedImage,
              ro,
              model,
              type );
        
    }

    /**
     * Takes the source image directly, so _sourceContent stays null and nullify skips it.
     */
    public RdrRgbImageOverlay(RenderedOp formattedImage,
            					  RenderedOp unformattedImage,
            					  RenderedOp saturationImage,
            					  PropertyManager model,
            					  String type) {

       init( formattedImage,
             unformattedImage,
             saturationImage,
             model,
             type );
    }

    /**
     * Shared setup for both constructors; every input is stored before createGraph runs, because
     * the graph reads these fields.
     */
    protected void init( RenderedOp formattedImage,
    					         RenderedOp unformattedImage,
    					         RenderedOp satImage,
    					         PropertyManager model,
    					         String type ) {

       _formattedImage = formattedImage;
       _unformattedImage = unformattedImage;
       _sourceImage = satImage;
       _model = model;
       _type = type;
       
       // A null model throws NullPointerException here, before any part of the graph exists.
       _model.addPropertyChangeListener(this);
       
       // Must be created before createGraph, which takes the intensity band from this converter's
       // result.
       _sourceConverter = new RdrOverlaySourceConverter( _sourceImage,
    		   															   _formattedImage );
       
       createGraph();
    	
    }
    
    protected void createGraph(){
        _ihsPB = new ParameterBlockJAI("colorconvert");
        // Three 8-bit byte bands with no alpha, so each IHS component of the converted image fits
        // the 0..255 range.
        _ihsColorModel = new ComponentColorModel( IHSColorSpace.getInstance(),
                                                  new int[] { 8, 8, 8 },
                                                  false,
                                                  false,
                                                  Transparency.OPAQUE,
                                                  DataBuffer.TYPE_BYTE);

        _ihsPB.setParameter("colorModel", _ihsColorModel);
        _ihsPB.setSource(_formattedImage, 0);

        _ihsImage = JAI.create("colorconvert", _ihsPB);

        // The band count is passed to the helper so that each selection matrix matches the width
        // of the IHS image.
        int nbands = _ihsImage.getNumBands();

        // Band 0 of the IHS image is used as the intensity band; it feeds the no-data mask below.
        _intPB = new ParameterBlockJAI("bandcombine");

        double[][] intBandMatrix =
          BandCombineUtil.createBandSelectMatrix(0, nbands);

        _intPB.setParameter("matrix", intBandMatrix);

        _intPB.setSource(_ihsImage, 0);
        _intImage = JAI.create("bandcombine", _intPB);
        
        
        // Band 1 of the IHS image is used as the hue band.
        _huePB = new ParameterBlockJAI("bandcombine");
        double[][] hueBandMatrix =
          BandCombineUtil.createBandSelectMatrix(1, nbands);
        _huePB.setParameter("matrix", hueBandMatrix);

        _huePB.setSource(_ihsImage, 0);

        _hueImage = JAI.create("bandcombine", _huePB);

        // Band 2 of the IHS image is used as the saturation band; it is later multiplied by the
        // no-data mask.
        _satPB = new ParameterBlockJAI("bandcombine");

        double[][] satBandMatrix =
           BandCombineUtil.createBandSelectMatrix(2, nbands);
        
        _satPB.setParameter("matrix", satBandMatrix);

        _satPB.setSource(_ihsImage, 0);
        
        _satImage = JAI.create("bandcombine", _satPB);
        _scalePB = new ParameterBlockJAI("scale");
        _scalePB.setSource( _intImage, 0 );
        _scalePB.setParameter("xScale", _scale);
        _scalePB.setParameter("yScale", _scale);
        _scaleImage = JAI.create("scale", _scalePB);
        _threshPB = new ParameterBlockJAI("threshold");
        _threshPB.setSource( _scaleImage, 0 );
        _threshPB.setParameter( "low", new double[]{0.0000001} );
        _threshPB.setParameter( "high", new double[]{255.0} );
        _threshPB.setParameter( "constants", new double[]{_satConstant} );
        _threshImage =  JAI.create("threshold", _threshPB);
        
        // mask: 0 where the intensity is the no-data value, 1 elsewhere
        ParameterBlockJAI piecewiseMaskPB = new ParameterBlockJAI( "Piecewise" );
        // The table is indexed [band][x or y][point], with x at 0, 0.00001 and 255 and y at 0, 1
        // and 1; for example, intensity 0 maps to 0 and intensity 5 maps to 1.
        float[][][] piecewiseBreakPoints = new float[1][2][3];
        piecewiseBreakPoints[0][0][0] = (float)NO_DATA_VALUE;
        piecewiseBreakPoints[0][0][1] = (float)(NO_DATA_VALUE + PW_DELTA);
        piecewiseBreakPoints[0][0][2] = 255f;
        piecewiseBreakPoints[0][1][0] = 0.0f;
        piecewiseBreakPoints[0][1][1] = 1.0f;
        piecewiseBreakPoints[0][1][2] = 1.0f;
        piecewiseMaskPB.setParameter( "breakPoints", piecewiseBreakPoints );
        piecewiseMaskPB.setSource( _intImage, 0 );
        
        RenderedOp piecewiseMaskImage = JAI.create( "Piecewise", piecewiseMaskPB );
        
        // Multiplying saturation by the mask keeps it where intensity is nonzero and sets it to 0
        // where intensity is 0, which leaves those pixels without color; for example, saturation
        // 120 stays 120 at intensity 80 but becomes 0 at intensity 0.
        RenderedOp multSat = _satImage;
        
        ParameterBlockJAI pbMask = new ParameterBlockJAI( "Multiply" );
        pbMask.setSource( multSat, 0 );
        pbMask.setSource( piecewiseMaskImage, 1 );
        
        _satPrimeImage =  JAI.create( "Multiply", pbMask );
        
        // The output's intensity comes from the converter result instead of band 0, while hue and
        // saturation still come from the formatted image.
        _intPrimeImage = _sourceConverter.getResult();
        
         // Adds 1 to every hue value; for example, hue 40 becomes 41.
         _huePrimePB = new ParameterBlockJAI("addconst");
         _huePrimePB.setSource(_hueImage, 0);
         _huePrimePB.setParameter("constants",  new double[]{1.0} );
         _huePrimeImage = JAI.create("addconst", _huePrimePB);
         
         // The following code segment sets up the new image

         _ihsLayout = new ImageLayout();
         // The layout hint tags the merged image with the IHS color model, so the colorconvert
         // step below treats its three bands as IHS.
         _ihsLayout.setColorModel(_ihsColorModel);
         _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

         // The source order sets the band order to intensity, hue and saturation, which matches
         // the IHS color model in the layout.
         _ihsMergePB = new ParameterBlockJAI("bandmerge");
         _ihsMergePB.setSource(_intPrimeImage, 0);
         _ihsMergePB.setSource(_huePrimeImage, 1);
         _ihsMergePB.setSource(_satPrimeImage, 2);

         _ihsMergeImage =
         JAI.create("bandmerge", _ihsMergePB, _layoutHint);
                  
         _rgbPB = new ParameterBlockJAI("colorconvert");
         // Converts back to an opaque model with three 8-bit byte bands.
         _rgbPB.setParameter("colorModel",
                new ComponentColorModel(ColorSpace.getInstance(1000),
                                        new int[] { 8, 8, 8 },
                                        false,
                                        false,
                                        Transparency.OPAQUE,
                                        DataBuffer.TYPE_BYTE));

         _rgbPB.setSource(_ihsMergeImage, 0);

         _rgbImage = JAI.create("colorconvert", _rgbPB);
         
         _finalImage =  _rgbImage;
    }
    
 
   
   
    // this method is a required method in any class implementing the RdrImageOverlay interface
    public RenderedImage getImage() {
    	return _finalImage;
    }
    
    // this method is a required method in any class implementing the RdrImageOverlay interface
    public javax.swing.JPanel getControl() {

    	// This overlay has no control panel, so callers get null.
    	return null;
    	
    }
    
    
    /**
     * Only "zoom_factor" events are handled, matched without regard to case, and their new value
     * must be a Float or the cast throws ClassCastException.
     */
    public void propertyChange (java.beans.PropertyChangeEvent evt) {
    	
    	if ( evt.getPropertyName().equalsIgnoreCase( "zoom_factor" )){
    		
    		
    		float val = ((Float)evt.getNewValue()).floatValue();
    		
    		if ( val != _scale ){
    		
    			_scale = val;
            }
    		
    	}
    
    }
    
    /**
     * Unregisters while _model is still set, then drops the references; the converter and the
     * content are nullified before being cleared, and the null checks make a second call do
     * nothing.
     */
    public void nullify() {
        
        if ( _model != null )
            _model.removePropertyChangeListener( this );
        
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
        
        if ( _sourceConverter != null ) {
            _sourceConverter.nullify();
            _sourceConverter = null;
        }
        
        if ( _sourceContent != null ) {
            _sourceContent.nullify();
            _sourceContent = null;
        }
    }

    /**
     * This overlay reads no preferences, so both preference hooks do nothing.
     */
    public void checkPreferences(ImagePreferenceIdentifier imagePreferenceIdentifier) {
        ;
    }
    
    public void readPreference(ImagePreferenceElement imagePreferenceElement) {
        ;
    }
}
