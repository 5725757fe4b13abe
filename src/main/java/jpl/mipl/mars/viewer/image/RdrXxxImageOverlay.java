/*
 * Colors a grayscale overlay by building a JAI chain in IHS space and converting it to sRGB.
 * Intensity comes from a source converter built from the source and formatted images, hue from a
 * one-band constant image scaled to the current zoom, and saturation from the formatted image. The
 * three bands are merged under an IHS color model, then converted to sRGB. The instance listens to
 * the model so that zoom changes rescale the hue band. init must store the images and build the
 * converter before createGraph, which reads them; nullify unhooks the listener and releases the
 * chain.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.ImageLayout;
import javax.media.jai.Interpolation;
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
 Overlay that makes a color image from grayscale images, by merging
 intensity, a constant hue and saturation in ihs space.
 */


public class RdrXxxImageOverlay implements RdrImageOverlay {
   private final String __classname = RdrXxxImageOverlay.class.getName();

   protected PropertyManager _model = null;

   protected RenderedOp _finalImage = null;

   protected RenderedOp _formattedImage = null;
   protected RenderedOp  _unformattedImage = null;

   protected RenderedOp _sourceImage = null;

   protected String _type;

   // not used here
   protected JPanel _controlPanel = null;

   /**
    * current display scale
    */
   protected float _scale = 1.0f;

   /**
    * constant hue of the overlay
    */
   protected byte _hueConstant = (byte) 0;

   protected ParameterBlockJAI _constPB;
   protected RenderedOp        _constImage;


   protected ParameterBlockJAI _scalePB;
   protected RenderedOp        _scaleImage;


   /**
    * saturation given to pixels within the threshold range
    */

   protected double _satThresh = 64;


   protected ColorModel _rgbColorModel;
   protected ColorModel _ihsColorModel;

   protected ParameterBlockJAI _ihsPB;
   protected RenderedOp        _ihsImage;

   protected ImageLayout _ihsLayout;
   protected RenderingHints      _ihsLayoutHint;
   protected ParameterBlockJAI _ihsMergePB;
   protected ParameterBlockJAI _rgbPB;

   protected RenderedOp  _ihsMergeImage;
   protected RenderedOp        _rgbImage;

   protected ParameterBlockJAI _intPrimePB;
   protected ParameterBlockJAI _huePrimePB;
   protected ParameterBlockJAI _satPrimePB;

   protected RenderedOp        _intPrimeImage;
   protected RenderedOp        _huePrimeImage;
   protected RenderedOp        _satPrimeImage;

   protected RdrImageContent _sourceContent;

   /**
    * Builds its own source content from the product name and type and uses its non-rotated image
    * as the source. It keeps that content so nullify can release it.
    */
   public RdrXxxImageOverlay (RenderedOp raw, RenderedOp unformed, String productName, PropertyManager model, String type) {
      _sourceContent = RdrImageContentFactory.createProduct(productName, type, model);

      init (raw, unformed, (RenderedOp) _sourceContent.getNonRotatedImage(), model, type);
   }

    /**
     * The caller supplies the source image here, so _sourceContent stays null and nullify skips
     * it.
     */
    public RdrXxxImageOverlay (RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String type) {

       init (formattedImage, unformattedImage, sourceImage, model, type);
    }



 protected void init (RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String type) {


      _formattedImage = formattedImage;

      _unformattedImage = unformattedImage;


      _sourceImage = sourceImage;
      _model = model;
      _type = type;

      // Registration is undone in nullify; a null model fails here.
      _model.addPropertyChangeListener(this);

    // Must come before createGraph, which takes the intensity band from this converter's result.
    _sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);

      createGraph ();
   }


   protected void createGraph () {


       // Both models use 8 bits for each of three components, no alpha, transparency 1 (opaque)
       // and transfer type 0 (byte).
       _rgbColorModel = new ComponentColorModel (ColorSpace.getInstance(ColorSpace.CS_sRGB),
                         new int[] {8,8,8}, false, false, 1, 0);

    _ihsColorModel = new ComponentColorModel (IHSColorSpace.getInstance(),
                         new int[] {8,8,8}, false, false, 1, 0);

     _intPrimeImage = _sourceConverter.getResult();



	  // ###################
   // MAKE CONSTANT
     _constPB = new ParameterBlockJAI ("constant");

   // The "constant" operation takes its size as Float values, copied here from the unformatted
   // image.
   _constPB.setParameter("width", new Float (_unformattedImage.getWidth()));
    _constPB.setParameter("height", new Float(_unformattedImage.getHeight()));

        // One band holding _hueConstant gives every pixel the same hue.
        Byte [] fillBands = new Byte[1];
        fillBands[0] = new Byte(_hueConstant);

       _constPB.setParameter ("bandValues", fillBands);

       _constImage = (RenderedOp) JAI.create("constant", _constPB);

	  // ###################
   // SCALE

   _scalePB = new ParameterBlockJAI ("scale");
   _scalePB.setSource (_constImage, 0);
   // _scale starts at 1.0, so the constant keeps the unformatted image's size until a zoom event
   // arrives.
   _scalePB.setParameter ("xScale", _scale);
   _scalePB.setParameter ("yScale", _scale);
     _scalePB.setParameter ("xTrans", 0.0f);
   _scalePB.setParameter ("yTrans", 0.0f);

   // Nearest-neighbour interpolation copies samples without blending, so the scaled image keeps
   // the exact constant value.
   final Interpolation interp = new InterpolationNearest ();
     _scalePB.setParameter ("interpolation", interp);


   _scaleImage = (RenderedOp) JAI.create ("scale", _scalePB, null);
   _huePrimeImage = _scaleImage;


   // Pixels in the threshold range 1 to 255 would be given this saturation.
   _satThresh = 255;

       _satPrimePB = new ParameterBlockJAI("threshold");
       _satPrimePB.setSource (_formattedImage, 0);
       _satPrimePB.setParameter ("low", new double[] {1});
       _satPrimePB.setParameter ("high", new double[] {255.0});
       _satPrimePB.setParameter ("constants", new double[] {_satThresh});
      _satPrimeImage = (RenderedOp) JAI.create ("threshold", _satPrimePB);

      // saturation is taken from the formatted image itself, not the threshold result
      _satPrimeImage = _formattedImage;


   // Attached as a hint on bandmerge, the IHS layout makes colorconvert treat bands 0, 1 and 2 as
   // intensity, hue and saturation.
   _ihsLayout = new ImageLayout();

       _ihsLayout.setColorModel (_ihsColorModel);

       _ihsLayoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

   _ihsMergePB = new ParameterBlockJAI("bandmerge");

   // Source order fixes band order, so intensity, hue and saturation must stay at indices 0, 1 and
   // 2.
   _ihsMergePB.setSource (_intPrimeImage, 0);
   _ihsMergePB.setSource (_huePrimeImage, 1);

   _ihsMergePB.setSource (_satPrimeImage, 2);

   _ihsMergeImage = (RenderedOp) JAI.create("bandmerge", _ihsMergePB, _ihsLayoutHint);


   // convert back to rgb

   _rgbPB = new ParameterBlockJAI("colorconvert");
   // colorconvert needs a target color model; this sRGB model decides the output.
   _rgbPB.setParameter ("colorModel", _rgbColorModel);
   _rgbPB.setSource (_ihsMergeImage, 0);

   _rgbImage = (RenderedOp) JAI.create ("colorconvert", _rgbPB);


    _finalImage = _rgbImage;
   }






   /**
    * returns the final rgb overlay image.
     */
   public RenderedImage getImage() {
      // Set by createGraph, which both constructors reach through init.
      return  _finalImage;
   }

   /**
    * No control panel is offered for this overlay.
    */
   public JPanel getControl() {
      return null;
   }


   /**
    * No preferences apply to this overlay, so this method and readPreference do nothing.
    */
   public void checkPreferences (final ImagePreferenceIdentifier ipi) {
 }

   public void readPreference (ImagePreferenceElement ipe) {
}

    public void propertyChange(PropertyChangeEvent evt) {
   // Only the "zoom_factor" property matters, matched case-insensitively; its new value must be a
   // Float or the cast throws.
   if (evt.getPropertyName().equalsIgnoreCase("zoom_factor")) {
      float newZoom = ((Float)evt.getNewValue()).floatValue();
      // Equal zooms are skipped so the chain is not re-rendered for nothing; at 2.0 the constant
      // hue image doubles in each dimension.
      if (newZoom != _scale) {
         _scale = newZoom;
         _scalePB.setParameter ("xScale", _scale);
         _scalePB.setParameter ("yScale", _scale);
         // Resetting the parameter block makes the scale node and the nodes after it recompute.
         _scaleImage.setParameterBlock (_scalePB);
      }
   }
}

   /**
    * Removing the listener first keeps later zoom events away from the parameter blocks cleared
    * below. The object cannot be used afterwards.
    */
   public void nullify () {

      // unhook ourselves from the model
      if (_model != null)
         _model.removePropertyChangeListener(this);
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


   // The converter and the source content are released through their own nullify, because this
   // object built them.
   if (_sourceConverter != null) {
      _sourceConverter.nullify ();
      _sourceConverter = null;
   }


   if (_sourceContent != null) {
      _sourceContent.nullify ();
      _sourceContent = null;
   }
}


   /**
    * Assigned in init and read by createGraph as the intensity band.
    */
   RdrOverlaySourceConverter _sourceConverter;
}
