/*
 * Turns the superclass's display image into a three-band color composite for reachability
 * products, where the user picks which band feeds each channel. createGraph wraps the superclass's
 * _finalImage in three bandcombine ops, one per output channel, starting on bands 0, 1 and 2. It
 * band-merges them and replaces _finalImage with the merge, while a zoom-scaled single-band zero
 * image stands in for any channel set to -1. prepareControl creates the TriBandSelectModel and
 * loads band names from the label, and createControl uses both, so prepareControl must run first.
 * Band changes from the model arrive in propertyChange, which edits the live ops in place, and
 * checkPreferences restores and records the three choices per product identifier.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.jade.controls.TriBandSelectModel;
import jpl.mipl.jade.controls.TriBandSelectView;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;

import org.w3c.dom.Document;

/**
 * Class to hold image data and related components. It overrides RdrImageContentBase for 
 * the reachability images
 */
public class RdrReachImageContent extends RdrImageContentBase
{
  private final String __classname = "jpl.mipl.mars.viewer.image.RdrReachImageContent";

  /*
   * band select
   */
  protected TriBandSelectModel _selectModel;
  /**
   * Parameter block and result of a single-band image filled with byte 0 and sized to the loaded
   * image; it is the fill for any channel set to -1.
   */
  protected ParameterBlockJAI _constPB;
  protected RenderedOp _constImage;
  protected ParameterBlockJAI _cScalePB;
  protected RenderedOp _cScaleImage;
  /**
   * Zoom factor applied to the zero image; it is kept equal to the value last given to setScale so
   * the fill follows the current zoom.
   */
  protected float _constScale;

  /*
   * RGB bands
   */
  protected ParameterBlockJAI _rBandSelectPB;
  protected ParameterBlockJAI _gBandSelectPB;
  protected ParameterBlockJAI _bBandSelectPB;
  protected RenderedOp _rBandSelectImage;
  protected RenderedOp _gBandSelectImage;
  protected RenderedOp _bBandSelectImage;
  /**
   * Image currently feeding each merge channel: either that channel's bandcombine op, or
   * _cScaleImage when the channel is set to -1.
   */
  protected RenderedOp _redBandImage;
  protected RenderedOp _greenBandImage;
  protected RenderedOp _blueBandImage;

  /*
   * merge the three red, green, and blue images
   */
  protected ParameterBlockJAI _bandMergePB;
  /**
   * Three-band merge of the red, green and blue inputs; after createGraph it is also _finalImage,
   * so edits to its parameter block change the image held there.
   */
  protected RenderedOp _bandMergeImage;

  /*
   * band names
   */
  protected String[] idd_band_names;

  protected static String[] OLDidd_band_names = { "MI_ELBOW_UP_WRIST_UP",
      "MI_ELBOW_UP_WRIST_DOWN", "MI_ELBOW_DOWN_WRIST_UP",
      "MI_ELBOW_DOWN_WRIST_DOWN", "RAT_ELBOW_UP_WRIST_UP",
      "RAT_ELBOW_UP_WRIST_DOWN", "RAT_ELBOW_DOWN_WRIST_UP",
      "RAT_ELBOW_DOWN_WRIST_DOWN", "MB_ELBOW_UP_WRIST_UP",
      "MB_ELBOW_UP_WRIST_DOWN", "MB_ELBOW_DOWN_WRIST_UP",
      "MB_ELBOW_DOWN_WRIST_DOWN", "APXS_ELBOW_UP_WRIST_UP",
      "APXS_ELBOW_UP_WRIST_DOWN", "APXS_ELBOW_DOWN_WRIST_UP",
      "APXS_ELBOW_DOWN_WRIST_DOWN"            };

  public RdrReachImageContent(String filename, String type,
      PropertyManager pm)
  {
    super(filename, type, pm);
  }

  public RdrReachImageContent(RenderedOp iimage, String filename, String type,
      PropertyManager pm)
  {
    super(iimage, filename, type, pm);
  }

  /**
   * creates the graph for the rgb bands
   */
  protected void createGraph()
  {
    // The superclass graph must run first, because it provides _loadImage for the constant's size
    // and band count and the _finalImage that the three band selects read from.
    super.createGraph();
    /*
     * create the values that are used to fill in the non-selected bands
     */
    _constPB = new ParameterBlockJAI("constant");
    // The constant op takes width and height as Float; using the loaded image's size gives the
    // fill the same extent as the unscaled source.
    _constPB.setParameter("width", new Float(_loadImage.getWidth()));
    _constPB.setParameter("height", new Float(_loadImage.getHeight()));
    Byte[] bval = new Byte[1];
    bval[0] = new Byte((byte) 0);
    _constPB.setParameter("bandValues", bval);
    _constImage = JAI.create("constant", _constPB);

    /*
     * create a scaled image by 'zoom' factor
     */
    _constScale = _scale;
    // Nearest-neighbour scaling with no translation, so the zero fill's size follows the zoom
    // factor without blending the constant value.
    _cScalePB = new ParameterBlockJAI("scale");
    _cScalePB.setSource(_constImage, 0);
    _cScalePB.setParameter("xScale", _constScale);
    _cScalePB.setParameter("yScale", _constScale);
    _cScalePB.setParameter("xTrans", 0.0f);
    _cScalePB.setParameter("yTrans", 0.0f);
    _cScalePB.setParameter("interpolation", new InterpolationNearest());
    _cScaleImage = JAI.create("scale", _cScalePB, null);

    double matrix[][] = null;

    // The loaded image's band count sizes every select matrix here; loadBandNames builds
    // idd_band_names with the same count, and propertyChange later uses that length.
    int numBands = _loadImage.getNumBands();

    /**
     * Display _finalImage, which is the result of the superclass graph
     * (see super.createGraph())
     * to a renderedimage to pass on to viewer.
     * Use the red bandcombine parameter block to select red and red only
     */
    _rBandSelectPB = new ParameterBlockJAI("bandcombine");
    // Matrix from BandCombineUtil for band index 0 out of numBands; the green and blue selects
    // below differ only in using index 1 and 2.
    matrix = BandCombineUtil.createBandSelectMatrix(0, numBands);
    _rBandSelectPB.setParameter("matrix", matrix);
    _rBandSelectPB.setSource(_finalImage, 0);
    _rBandSelectImage = JAI.create("bandcombine", _rBandSelectPB);
    _redBandImage = _rBandSelectImage;

    /*
     * green
     */
    _gBandSelectPB = new ParameterBlockJAI("bandcombine");
    matrix = BandCombineUtil.createBandSelectMatrix(1, numBands);
    _gBandSelectPB.setParameter("matrix", matrix);
    _gBandSelectPB.setSource(_finalImage, 0);
    _gBandSelectImage = JAI.create("bandcombine", _gBandSelectPB);
    _greenBandImage = _gBandSelectImage;

    /*
     * blue
     */
    _bBandSelectPB = new ParameterBlockJAI("bandcombine");
    matrix = BandCombineUtil.createBandSelectMatrix(2, numBands);
    _bBandSelectPB.setParameter("matrix", matrix);
    _bBandSelectPB.setSource(_finalImage, 0);
    _bBandSelectImage = JAI.create("bandcombine", _bBandSelectPB);
    _blueBandImage = _bBandSelectImage;

    /*
     * Create a merged image from the selected bands
     */
    _bandMergePB = new ParameterBlockJAI("bandmerge");
    // Source positions 0, 1 and 2 fix the output order red, green, blue; propertyChange replaces
    // sources at these same positions.
    _bandMergePB.setSource(_redBandImage, 0);
    _bandMergePB.setSource(_greenBandImage, 1);
    _bandMergePB.setSource(_blueBandImage, 2);
    _bandMergeImage = JAI.create("bandmerge", _bandMergePB);

    /*
     * now _finalImage can be set back to the merged image
     */
    _finalImage = _bandMergeImage;
  }

  /**
   * load band names into idd_band_names array
   */
  protected void prepareControl()
  {
    super.prepareControl();
    // The model is created and this object registered before the names load, so band changes from
    // the view reach propertyChange.
    _selectModel = new TriBandSelectModel();
    _selectModel.addPropertyChangeListener(this);
    // Fills idd_band_names, which createControl, getDataNodeKeys and getBandCount all read, so
    // those need this to have run first.
    loadBandNames();
  }

  protected void createControl()
  {
    _controlPanel = new JPanel();
    _controlPanel.setLayout(new BorderLayout());

    /*
     * get all of the band names
     */
    Vector bands = new Vector();
    // Each entry shows its one-based position before the name; e.g. index 2 with no label name is
    // listed as "(3) Band 3".
    for (int i = 0; i < idd_band_names.length; i++)
    {
      bands.add("(" + (i + 1) + ") " + idd_band_names[i]);
    }

    _controlComp = new TriBandSelectView(_selectModel, bands);
    _controlPanel.add(_controlComp, BorderLayout.CENTER);
    JPanel cPanel = new JPanel();
    cPanel.setLayout(new java.awt.GridLayout(1, 2));
    /*
     * add Reset Button Listener
     */
    JButton b = new JButton("Reset");
    // The button only calls reset on the shared select model; any band changes that reset produces
    // arrive through propertyChange like user picks.
    b.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Reset the Combo boxes and slider
        _selectModel.reset();
      }
    });

    cPanel.add(b);

    _controlPanel.add(cPanel, BorderLayout.SOUTH);
  }


  /**
   * Load the band names from the PDS label
   * right now this is done from Reachability label
   */
  protected void loadBandNames()
  {
    // Names come from the product label through ReachabilityBandNames, which also receives the
    // property manager.
    Document labelDoc = getLabel();
    List bNameList = new ReachabilityBandNames(labelDoc, _model).getNames();
    int listSize = bNameList.size();
    /**
     * set idd_band_names[] to <= bands in the file
     */
    int numBands = _loadImage.getNumBands();
    // The array length follows the image, not the label: extra label names are dropped and missing
    // ones generated, e.g. 5 bands with 3 label names gives those 3, then "Band 4" and "Band 5".
    idd_band_names = new String[numBands];
    String str = null;
    for (int i = 0; i < numBands; i++)
    {
      if (i < listSize)
      {
        str = (String) bNameList.get(i);
      }
      else
      {
        str = "Band " + (i + 1);
      }
      idd_band_names[i] = str;
    }
  }

  public void propertyChange(PropertyChangeEvent pce)
  {
    // The superclass sees every event first; only redBand, greenBand and blueBand, matched in any
    // case, are handled below.
    super.propertyChange(pce);
    String property = pce.getPropertyName();
    if (property.equalsIgnoreCase("redBand"))
    {
      // The new value must be an Integer: 0 or more selects that band, -1 switches the channel to
      // the zero fill, and any other negative value keeps the current input but still re-sets the
      // merge source.
      Integer band = (Integer) pce.getNewValue();
      int bandInt = band.intValue();

      if ( bandInt >= 0)
      {
        // The matrix is built against idd_band_names.length, which equals the loaded image's band
        // count; e.g. a value of 3 rebuilds the red op to take band index 3.
        double matrix[][] =
            BandCombineUtil.createBandSelectMatrix(bandInt,
                idd_band_names.length);
        _rBandSelectPB.setParameter("matrix", matrix);
        // Setting a new parameter block on the existing RenderedOp updates it in place, so the
        // merge that reads it keeps its link.
        _rBandSelectImage.setParameterBlock(_rBandSelectPB);
        _redBandImage = _rBandSelectImage;
      }
      else if (bandInt == -1)
      {
        _redBandImage = _cScaleImage;
      }
      // The merge is re-sourced every time because the channel may be switching between its
      // bandcombine op and the zero fill.
      _bandMergePB.setSource(_redBandImage, 0);
      _bandMergeImage.setParameterBlock(_bandMergePB);
    }
    else if (property.equalsIgnoreCase("greenBand"))
    {
      Integer band = (Integer) pce.getNewValue();
      int bandInt = band.intValue();

      // Same steps as red, for merge source 1.
      if (bandInt >= 0)
      {
        double matrix[][] =
            BandCombineUtil.createBandSelectMatrix(bandInt,
                idd_band_names.length);
        _gBandSelectPB.setParameter("matrix", matrix);
        _gBandSelectImage.setParameterBlock(_gBandSelectPB);
        _greenBandImage = _gBandSelectImage;
      }
      else if (bandInt == -1)
      {
        _greenBandImage = _cScaleImage;
      }
      _bandMergePB.setSource(_greenBandImage, 1);
      _bandMergeImage.setParameterBlock(_bandMergePB);
    }
    else if (property.equalsIgnoreCase("blueBand"))
    {
      Integer band = (Integer) pce.getNewValue();
      int bandInt = band.intValue();

      // Same steps as red, for merge source 2.
      if (bandInt >= 0)
      {
        double matrix[][] =
            BandCombineUtil.createBandSelectMatrix(bandInt,
                idd_band_names.length);
        _bBandSelectPB.setParameter("matrix", matrix);
        _bBandSelectImage.setParameterBlock(_bBandSelectPB);
        _blueBandImage = _bBandSelectImage;
      }
      else if (bandInt == -1)
      {
        _blueBandImage = _cScaleImage;
      }
      _bandMergePB.setSource(_blueBandImage, 2);
      _bandMergeImage.setParameterBlock(_bandMergePB);
    }
  }

  public void setScale(float s)
  {
    super.setScale(s);
    _constScale = s;
    // Keeps the zero fill at the same zoom as the superclass image; without this, a channel set to
    // -1 would stay at the old scale.
    _cScalePB.setParameter("xScale", _constScale);
    _cScalePB.setParameter("yScale", _constScale);
    _cScaleImage.setParameterBlock(_cScalePB);
  }

  public void nullify()
  {
    /*
     * band select and constants
     */
    if (_selectModel != null)
    {
      // Deregisters this first so a late model event cannot reach the ops being cleared below.
      _selectModel.removePropertyChangeListener(this);
    }
    _selectModel = null;
    /*
     * band merge
     */
    _bandMergeImage = null;
    _bandMergePB = null;
    _redBandImage = null;
    _greenBandImage = null;
    _blueBandImage = null;
    _rBandSelectImage = null;
    _gBandSelectImage = null;
    _bBandSelectImage = null;
    _rBandSelectPB = null;
    _gBandSelectPB = null;
    _bBandSelectPB = null;
    /*
     * zoom
     */
    _cScaleImage = null;
    _cScalePB = null;
    _constImage = null;
    _constPB = null;

    // Superclass cleanup runs last, after this class has dropped its ops built on the superclass
    // graph.
    super.nullify();
  }

  protected String[] getDataNodeKeys()
  {
    // The length comes from idd_band_names, so loadBandNames must have run; keys are the band
    // names in band order.
    int bands = getBandCount();
    String[] keys = new String[bands];
    for (int i = 0; i < bands; i++)
    {
      keys[i] = idd_band_names[i];
    }
    return keys;
  }

  public int getBandCount()
  {
    return idd_band_names.length;
  }

  public void checkPreferences()
  {
    super.checkPreferences();
    // Returns early when preferences are off, so in that case no saved bands are applied and later
    // changes are not recorded.
    Boolean prefs = (Boolean) _model.getBooleanProperty("use_preferences");
    if (prefs.booleanValue() == false)
    {
      return;
    }
    ImagePreferences preferences =
        (ImagePreferences) _model.getProperty("image_preferences");

    // The key is built from the product, size, geometry and projection types, so each combination
    // keeps its own band choices.
    ImagePreferenceIdentifier id =
        new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType,
        _projectionType);
    if (preferences.contains(id))
    {
      Map prefMap = preferences.getAll(id);
      /*
       * red band
       */
      Object oList = null;
      // Stored values use the model's property names, so what the listener below saves under
      // redBand is read back here for channel 0; each setBand call can reach propertyChange and
      // update the graph.
      Integer object = (Integer) prefMap.get("redBand");
      if (object != null)
      {
        _selectModel.setBand(0, object);
      }
      /*
       * green band
       */
      object = (Integer) prefMap.get("greenBand");
      if (object != null)
      {
        _selectModel.setBand(1, object);
      }
      /*
       * blue band
       */
      object = (Integer) prefMap.get("blueBand");
      if (object != null)
      {
        _selectModel.setBand(2, object);
      }
    }
    /*
     * add a listener to update the preferences automatically
     */
    _selectModel.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        String pname = pce.getPropertyName();
        Object value = pce.getNewValue();
        ImagePreferences preferences =
            (ImagePreferences) _model.getProperty("image_preferences");
        ImagePreferenceIdentifier id =
            new ImagePreferenceIdentifier(_productType, _sizeType,
            _geometryType, _projectionType);
        preferences.add(id, pce.getPropertyName(), pce.getNewValue());
      }

    });
  }
}
