/*
 * Builds a colored overlay from a formatted image laid over a source image, combined in IHS space.
 * Zero pixels of the formatted image are first set to 1, and the result is converted to intensity,
 * hue and saturation bands. The intensity is capped at 64 and added to the source, which
 * RdrOverlaySourceConverter brings to the overlay's scale; hue is raised by 1 and saturation
 * divided by 3.5, and the three are merged and converted back to 8-bit sRGB. Both constructors end
 * in init, which registers with the property manager, reads the zoom factor and builds the graph
 * once, and getImage returns the graph's end. The class offers no control panel, ignores property
 * events and keeps no preferences.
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

public class RdrReachImageOverlay implements RdrImageOverlay
{
  private final String __classname =
      "jpl.mipl.mars.viewer.image.RdrReachImageOverlay";

  protected PropertyManager _model = null;
  protected RenderedOp _finalImage = null;
  protected RenderedOp _formattedImage = null;
  protected RenderedOp _unformattedImage = null;
  protected RenderedOp _sourceImage = null;
  protected String _type;

  protected JPanel _controlPanel = null;
  protected float _scale = 0f;

  /**
   * Value written into any band of a formatted-image pixel whose value in that band is 0.
   */
  protected int _threshValue = 1;
  protected ParameterBlockJAI _threshPB;
  protected RenderedOp _threshImage;

  protected ColorModel _ihsColorModel;
  protected ParameterBlockJAI _ihsPB;
  protected RenderedOp _ihsImage;

  /**
   * Layout carrying the IHS color model; it is passed as a hint to the band merge so the merged
   * bands are treated as IHS when converted back to RGB.
   */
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

  protected ParameterBlockJAI _divideConstPB;
  protected RenderedOp _divideConstImage;
  /**
   * Saturation divisor; e.g. saturation 140 becomes 40.
   */
  protected double _divisor = 3.5d;

  /*
   * intensity threshold
   */
  protected ParameterBlockJAI _intThreshPB;
  protected RenderedOp _intThreshImage;
  protected ParameterBlockJAI _intAddPB;
  protected RenderedOp _intAddImage;
  /**
   * Cap for the intensity band: values from 64 up to 255 become 64, and lower values pass
   * unchanged.
   */
  protected double _intThreshValue = 64;


  ParameterBlockJAI _addConstPB;
  protected RenderedOp _intPrimeImage;
  protected RenderedOp _huePrimeImage;
  protected RenderedOp _satPrimeImage;

  /**
   * Set only by the constructor that builds content from a source name; nullify releases it when
   * present.
   */
  protected RdrImageContent _sourceContent;
  RdrOverlaySourceConverter _sourceConverter;

  public RdrReachImageOverlay(RenderedOp formattedImage,
      RenderedOp unformattedImage, String sourceName, PropertyManager model,
      String type)
  {
    // Creates content for the named product and overlays onto its non-rotated image; this object
    // then owns that content.
    _sourceContent =
      RdrImageContentFactory.createProduct(
        sourceName, type, model);
    RenderedOp sImage = (RenderedOp) _sourceContent.getNonRotatedImage();
    init(formattedImage, unformattedImage, sImage,
         model, type);
  }

  public RdrReachImageOverlay(RenderedOp formattedImage,
                              RenderedOp unformattedImage,
                              RenderedOp sourceImage,
                              PropertyManager model,
                              String type)
  {
    init(formattedImage, unformattedImage, sourceImage, model,
         type);
  }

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
    _model.addPropertyChangeListener(this);
    // Zoom is read once here; because propertyChange does nothing, later zoom changes do not reach
    // this field.
    _scale = _model.getFloatProperty("zoom_factor");

    // this converts the source image to the scale of the 
    // overlay source
    _sourceConverter =
      new RdrOverlaySourceConverter(_sourceImage,
      _formattedImage);

    // createGraph reads all the fields set above, the converter in particular, so it must come
    // last.
    createGraph();
  }

  public RenderedImage getImage()
  {
    return _finalImage;
  }

  public JPanel getControl()
  {
    return null;
  }

  protected void createGraph()
  {
    /*
     * Threshold filter the formatted image
     */
    _threshPB = new ParameterBlockJAI("threshold");
    // JAI threshold maps values with low <= value <= high to the constant, so only exact zeros
    // change, per band; e.g. a pixel (0,5,0) becomes (1,5,1).
    _threshPB.setSource(_formattedImage, 0);
    _threshPB.setParameter("low", new double[]
                           { 0 });
    _threshPB.setParameter("high", new double[]
                           { 0 });
    _threshPB.setParameter("constants", new double[]
                           { _threshValue, _threshValue, _threshValue });
    _threshImage = JAI.create("threshold", _threshPB);

    /*
     * convert RGB to IHS
     */
    _ihsPB = new ParameterBlockJAI("colorconvert");
    // Three 8-bit byte components with no alpha; the same model is reused later in the merge
    // layout.
    _ihsColorModel =
        new ComponentColorModel(IHSColorSpace.getInstance(),
        new int[]
        { 8, 8, 8 }, false, false, Transparency.OPAQUE,
        DataBuffer.TYPE_BYTE);

    _ihsPB.setParameter("colorModel", _ihsColorModel);
    _ihsPB.setSource(_threshImage, 0);
    _ihsImage = JAI.create("colorconvert", _ihsPB);

    // The IHS image's band count sizes the select matrices for intensity (0), hue (1) and
    // saturation (2).
    int numBands = _ihsImage.getNumBands();

    /*
     * I
     */
    _intPB = new ParameterBlockJAI("bandcombine");
    double matrix[][] = BandCombineUtil.createBandSelectMatrix(0, numBands);
    _intPB.setParameter("matrix", matrix);
    _intPB.setSource(_ihsImage, 0);
    _intImage = JAI.create("bandcombine", _intPB);

    /*
     * set I at or above the threshold to the threshold value
     */
    _intThreshPB = new ParameterBlockJAI("threshold");
    _intThreshPB.setSource(_intImage, 0);
    // E.g. an intensity of 200 becomes 64, while 30 stays 30.
    _intThreshPB.setParameter("constants", new double[]
                              { _intThreshValue });
    _intThreshPB.setParameter("low", new double[]
                              { _intThreshValue });
    _intThreshPB.setParameter("high", new double[]
                              { 255 });
    _intThreshImage = JAI.create("threshold", _intThreshPB);

    /*
     * add the intensity image to the converted source image
     */
    _intAddPB = new ParameterBlockJAI("add");
    // Source 0 is the source image converted to the overlay's scale; JAI add sums per pixel over
    // the overlap of the two inputs' bounds.
    _intAddPB.setSource(_sourceConverter.getResult(), 0);
    _intAddPB.setSource(_intThreshImage, 1);
    _intAddImage = JAI.create("add", _intAddPB);
    _intPrimeImage = _intAddImage;

    /*
     * hue
     */
    _huePB = new ParameterBlockJAI("bandcombine");
    matrix = BandCombineUtil.createBandSelectMatrix(1, numBands);
    _huePB.setParameter("matrix", matrix);
    _huePB.setSource(_ihsImage, 0);
    _hueImage = JAI.create("bandcombine", _huePB);

    /*
     * add a constant to make the same color scheme as the non rover images
     */
    _addConstPB = new ParameterBlockJAI("addconst");
    // Adds 1 to every hue value; e.g. 100 becomes 101.
    _addConstPB.setSource(_hueImage, 0);
    _addConstPB.setParameter("constants", new double[]
                             { 1 });
    _huePrimeImage = JAI.create("addconst", _addConstPB);


    /*
     * saturation
     */
    _satPB = new ParameterBlockJAI("bandcombine");
    matrix = BandCombineUtil.createBandSelectMatrix(2, numBands);
    _satPB.setParameter("matrix", matrix);
    _satPB.setSource(_ihsImage, 0);
    _satImage = JAI.create("bandcombine", _satPB);

    /*
     * divide the saturation image by 3.5 to make the same color scheme as non
     * rover images
     */
    _divideConstPB = new ParameterBlockJAI("dividebyconst");
    _divideConstPB.setSource(_satImage, 0);
    _divideConstPB.setParameter("constants", new double[]
                                { _divisor });
    _divideConstImage = JAI.create("dividebyconst", _divideConstPB);
    _satPrimeImage = _divideConstImage;

    /*
     * convert back to RGB
     */
    _ihsLayout = new ImageLayout();
    _ihsLayout.setColorModel(_ihsColorModel);
    _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

    /*
     * merge IHS
     */
    _ihsMergePB = new ParameterBlockJAI("bandmerge");
    _ihsMergePB.setSource(_intPrimeImage, 0);
    _ihsMergePB.setSource(_huePrimeImage, 1);
    _ihsMergePB.setSource(_satPrimeImage, 2);
    // The layout hint gives the merged image the IHS color model, which the colorconvert below
    // needs in order to read its bands as IHS.
    _ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

    /*
     * back to RGB
     */
    _rgbPB = new ParameterBlockJAI("colorconvert");
    // The target is 8-bit byte sRGB with three components, matching the three IHS bands.
    _rgbPB.setParameter("colorModel", new ComponentColorModel(ColorSpace
        .getInstance(ColorSpace.CS_sRGB), new int[]
        { 8, 8, 8 }, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE));
    _rgbPB.setSource(_ihsMergeImage, 0);
    _rgbImage = JAI.create("colorconvert", _rgbPB);

    _finalImage = _rgbImage;
  }

  /**
   * Does nothing, so the graph is never rebuilt on zoom or other property changes.
   */
  public void propertyChange( PropertyChangeEvent evt)
  {
  }

  public void nullify()
  {
    // Removes the listener before clearing _model, so the manager no longer references this
    // object.
    if (_model != null)
    {
      _model.removePropertyChangeListener(this);
    }
    _model = null;
    /*
     * rgb convert
     */
    _finalImage = null;
    _rgbImage = null;
    _rgbPB = null;

    /*
     * ihs merge
     */
    _ihsMergeImage = null;
    _ihsMergePB = null;

    /*
     * saturation
     */
    _satPrimeImage = null;
    _divideConstImage = null;
    _divideConstPB = null;
    _satImage = null;
    _satPB = null;

    /*
     * hue
     */
    _huePrimeImage = null;
    _addConstPB = null;
    _hueImage = null;
    _huePB = null;


    /*
     * intensity
     */
    _intPrimeImage = null;
    _intAddImage = null;
    _intAddPB = null;
    _intThreshImage = null;
    _intThreshPB = null;
    _intImage = null;
    _intPB = null;

    /*
     * ihs conversion
     */
    _ihsImage = null;
    _ihsPB = null;

    /*
     * threshold
     */
    _threshImage = null;
    _threshPB = null;

    _sourceImage = null;
    _unformattedImage = null;
    _formattedImage  = null;

    // The converter and the source content are nullified as well as dropped; source content exists
    // only when it was built from a name.
    if(_sourceConverter != null)
    {
      _sourceConverter.nullify();
      _sourceConverter = null;
    }

    if(_sourceContent != null)
    {
      _sourceContent.nullify();
      _sourceContent = null;
    }

  }
	/**
	 * Both preference methods are empty, so overlays neither read nor apply preferences.
	 */
	public void checkPreferences(ImagePreferenceIdentifier id) {
	}
	public void readPreference(ImagePreferenceElement element) {
	}
};
