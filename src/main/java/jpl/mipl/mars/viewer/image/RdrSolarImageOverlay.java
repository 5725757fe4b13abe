/*
 * Colors a reference image with an IHS merge built as a JAI graph. Intensity comes from the source
 * converter's result. Hue is the formatted image scaled by 0.65 and clamped to [0, 169].
 * Saturation is the unformatted image zoomed by the model's zoom factor, then thresholded so
 * in-range pixels become 175, then cast to byte. The three bands are merged in intensity, hue,
 * saturation order under an IHS color model and converted to 8-bit sRGB, which getImage returns.
 * Later zoom_factor changes reach the scale node through the property listener, and nullify
 * detaches that listener and drops the graph.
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

/**
 * Prototype implementation
 */
public class RdrSolarImageOverlay implements RdrImageOverlay {

  private final String __classname = RdrSolarImageOverlay.class.getName();

  protected PropertyManager _model = null;

  /** full Ihs-Based Hue processed image */
  protected RenderedOp _finalImage = null;
  /** Hue-formatted (from RGB2Hue) image */
  protected RenderedOp _formattedImage = null;
  /** Hue-unformatted (color) image */
  protected RenderedOp _unformattedImage = null;
  /** Original reference image */
  protected RenderedOp _sourceImage = null;

  protected String _type;

  protected JPanel _controlPanel = null;

  protected float _scale = 0.0F;

  protected double _satConstant = 175;
  protected double _hueMinClamp = 0;
  protected double _hueMaxClamp = 169;
  protected double _hueScaleConstant = 0.65;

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

  protected ParameterBlockJAI _threshPB;
  protected ParameterBlockJAI _hueScalePB;
  protected ParameterBlockJAI _scalePB;
  protected RenderedOp _threshImage;
  protected RenderedOp _hueScaleImage;
  protected RenderedOp _scaleImage;

  /** this varies with the type of source product, in this case 'solar' */
  public RdrSolarImageOverlay(RenderedOp formatted, RenderedOp unformatted, String solarProduct, PropertyManager model,
      String type) {
    // This constructor builds its own product through the factory and uses its non-rotated image
    // as the source; only this path sets _sourceContent.
    _sourceContent = RdrImageContentFactory.createProduct(solarProduct, type, model);
    // try to init even if no source loaded
    init(formatted, unformatted, (RenderedOp) _sourceContent.getNonRotatedImage(), model, type);
  }

  public RdrSolarImageOverlay(RenderedOp formatted, RenderedOp unformatted, RenderedOp source, PropertyManager model,
      String type) {
    init(formatted, unformatted, source, model, type);
  }

  protected void init(RenderedOp formatted, RenderedOp unformatted, RenderedOp source, PropertyManager model,
      String type) {

    _formattedImage = formatted;
    _unformattedImage = unformatted;
    _sourceImage = source;
    _model = model;
    _type = type;
    // The zoom factor is read once here and again on every zoom_factor change; _model must be
    // non-null.
    _scale = _model.getFloatProperty("zoom_factor");

    // Registration is what lets later zoom changes reach _scalePB in propertyChange.
    _model.addPropertyChangeListener(this);

    _sourceConverter = new RdrOverlaySourceConverter(_sourceImage, _formattedImage);

    createGraph();
  }

  protected void createGraph() {

    int[] bitsPerBand = { 8, 8, 8 };

    // This color model is used only as the layout hint for bandmerge, so the merged bytes are read
    // as intensity, hue and saturation.
    _ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(), bitsPerBand, false, false,
        Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

    // int
    _intPrimeImage = _sourceConverter.getResult();

    // hue
    _hueScalePB = new ParameterBlockJAI("multiplyConst");
    _hueScalePB.setSource(_formattedImage, 0);
    // Worked example: formatted value 200 becomes 130 and passes the clamp, while 300 becomes 195
    // and is clamped to 169.
    _hueScalePB.setParameter("constants", new double[] { _hueScaleConstant });
    RenderedOp hueScaleImage = JAI.create("multiplyConst", _hueScalePB);

    _huePrimePB = new ParameterBlockJAI("clamp");
    _huePrimePB.setSource(hueScaleImage, 0);
    _huePrimePB.setParameter("low", new double[] { _hueMinClamp });
    _huePrimePB.setParameter("high", new double[] { _hueMaxClamp });

    _huePrimeImage = JAI.create("clamp", _huePrimePB);

    // sat
    _scalePB = new ParameterBlockJAI("scale");
    _scalePB.setSource(_unformattedImage, 0);
    // Both axes use the same factor, so the saturation band is resampled to the current zoom while
    // the other branches are not.
    _scalePB.setParameter("xScale", _scale);
    _scalePB.setParameter("yScale", _scale);
    _scaleImage = JAI.create("scale", _scalePB);

    _threshPB = new ParameterBlockJAI("threshold");
    // explicitly define low value, to avoid catching non-fill 0
    _threshPB.setSource(_scaleImage, 0);
    // Pixels inside [low, high] are replaced by the constant, so 3 becomes 175 while 0 stays 0 and
    // keeps its saturation at zero.
    _threshPB.setParameter("low", new double[] { 0.0000001 });
    _threshPB.setParameter("high", new double[]{255});
    _threshPB.setParameter("constants", new double[] { _satConstant });

    _threshImage = JAI.create("threshold", _threshPB);

    _satPrimePB = new ParameterBlockJAI("format");
    _satPrimePB.setSource(_threshImage, 0);
    // Data type 0 is DataBuffer.TYPE_BYTE, which matches the 8-bit band the IHS model expects.
    _satPrimePB.setParameter("dataType", 0);

    _satPrimeImage = JAI.create("format", _satPrimePB);

    // merge, convert back to rgb
    _ihsLayout = new ImageLayout();
    _ihsLayout.setColorModel(_ihsColorModel);
    _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

    _ihsMergePB = new ParameterBlockJAI("bandmerge");
    // Source indices set the band order, and the order must be intensity, hue, saturation to match
    // the IHS color space.
    _ihsMergePB.setSource(_intPrimeImage, 0);
    _ihsMergePB.setSource(_huePrimeImage, 1);
    _ihsMergePB.setSource(_satPrimeImage, 2);

    _ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

    _rgbPB = new ParameterBlockJAI("colorconvert");
    // The conversion target is opaque 8-bit-per-band sRGB, so the final image has three byte
    // bands.
    _rgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
        new int[] { 8, 8, 8 }, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE));
    _rgbPB.setSource(_ihsMergeImage, 0);

    _rgbImage = JAI.create("colorconvert", _rgbPB);
    _finalImage = _rgbImage;

    return;
  }

  @Override
  public RenderedImage getImage() {
    return _finalImage;
  }

  @Override
  public JPanel getControl() {
    // No controls are offered for this overlay.
    return null;
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    // The new value is cast to Float, so a zoom_factor event carrying another type throws
    // ClassCastException.
    if (event.getPropertyName().equalsIgnoreCase("zoom_factor")) {
      float newValue = ((Float) (event.getNewValue())).floatValue();
      // Identical zoom values are skipped; otherwise resetting the scale node's parameter block
      // re-renders the chain that depends on it.
      if (newValue != _scale) {
        _scale = newValue;
        _scalePB.setParameter("xScale", _scale);
        _scalePB.setParameter("yScale", _scale);
        _scaleImage.setParameterBlock(_scalePB);
      }
    }
  }

  @Override
  public void nullify() {
    // Remove _model listener
    if (_model != null) {
      _model.removePropertyChangeListener(this);
    }
    _model = null;

    // Unroll graph into pieces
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

    // These two are null-checked because the constructor taking a RenderedOp source never creates
    // _sourceContent.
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
    return;
  }

  @Override
  public void readPreference(ImagePreferenceElement pref) {
    return;
  }

}
