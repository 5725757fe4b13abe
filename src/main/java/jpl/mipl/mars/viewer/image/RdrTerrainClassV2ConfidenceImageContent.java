/*
 * Displays multi-band terrain class confidence products. The graph takes the base class's scaled
 * image and feeds one of two images into a byte-format node that serves as the final image. The
 * first is the output of a BandMinMaxSubsetter over all band indices, which is used at start. The
 * second is a single band picked by a bandcombine matrix. The control's select model fires
 * "terrainClassConfidenceIndex" changes, and propertyChange passes them to setSelectedIndex, which
 * swaps the format node's source. Pixel readout reports every band as a normalized confidence
 * string, and preferences can rename the bands.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.TerrainClassConfidenceSelectModel;
import jpl.mipl.mars.viewer.ui.TerrainClassConfidenceSelectPanel;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

/** 
 * Image which handles v2 Terrain Class Confidence products.
 */
public class RdrTerrainClassV2ConfidenceImageContent extends RdrImageContentBase {

  private final String __classname = RdrTerrainClassV2ConfidenceImageContent.class.getName();

  public static final String PREFERENCE_CONFIDENCE_VALUES = "confidenceValues";
  public static final String PREFERENCE_CONFIDENCE_NAMES = "confidenceNames";

  protected static final int DEFAULT_NO_DATA_VALUE = 0;
  protected static final String DEFAULT_NO_DATA_NAME = "None";

  protected static final double MAX_VALUE = 255.00;

  public static final int[] DEFAULT_VALUE_ARRAY = { 0, 1, 2, 3, 4, 5, 6  };
  public static final String[] DEFAULT_NAME_ARRAY = { "none", "sand", "small rocks", "bedrock", "large rocks", "outcrop", "wheel tracks", };
  public static final String BANDN_LABEL = "confidence";

  public static final float CONFIDENCE_MIN = 0.0F;
  public static final float CONFIDENCE_MAX = 255.0F;

  /** DEFAULT_VALUE_ARRAY by default */
  protected int[] valueArray = DEFAULT_VALUE_ARRAY;
  /** DEFAULT_NAME_ARRAY unless overridden via preferences, if found */
  protected String[] nameArray = DEFAULT_NAME_ARRAY;
  /**
   * Maps a class value to its name; it is rebuilt only by updateLookup.
   */
  protected Map<Integer, String> valueToTerrainLookup;

  BandMinMaxSubsetter _maxFilterChain;
  RenderedOp _maxFilterImage;
  RenderedOp _selectedOpImage;

  protected ParameterBlockJAI _bandSelectPB;
  protected RenderedOp _bandSelectImage;
  protected ParameterBlockJAI _lookupPB;
  protected RenderedOp _lookupImage;
  protected ParameterBlockJAI _formatLookupPB;
  protected RenderedOp _formatLookupImage;
  protected RenderedOp _huePrimeImage;

  protected static final byte _saturationValue = (byte) 0x80;
  protected static final double _saturationThresholdValue = 100.0;

  protected ParameterBlockJAI _satScalePB;
  protected RenderedOp _satScaleImage;
  protected ParameterBlockJAI _satThreshPB;
  protected RenderedOp _satThreshImage;
  protected ParameterBlockJAI _satFormatPB;
  protected RenderedOp _satFormatImage;
  protected RenderedOp _satPrimeImage;

  protected static final byte _intensityValue = (byte) 0x80;
  protected ParameterBlockJAI _intConstantPB;
  protected RenderedOp _intConstantImage;
  protected ParameterBlockJAI _intScalePB;
  protected RenderedOp _intScaleImage;
  protected RenderedOp _intPrimeImage;
  protected ComponentColorModel _ihsColorModel;

  protected RenderingHints _layoutHint;
  protected ImageLayout _ihsLayout;
  protected ParameterBlockJAI _ihsMergePB;
  protected RenderedOp _ihsMergeImage;
  protected ParameterBlockJAI _rgbPB;
  protected RenderedOp _rgbImage;

  TerrainClassConfidenceSelectModel _selectModel;
  TerrainClassConfidenceSelectPanel _selectPanel;

  public RdrTerrainClassV2ConfidenceImageContent(String nextFile, String type, PropertyManager model) {
    super(nextFile, type, model);
  }

  public RdrTerrainClassV2ConfidenceImageContent(RenderedOp loadImage, String nextFile, String type,
      PropertyManager model) {
    super(loadImage, nextFile, type, model);
  }

  protected byte getIntensityValue() {
    return _intensityValue;
  }

  protected byte getSaturationValue() {
    return _saturationValue;
  }

  ////////////////////////////
  // Graph Methods
  ////////////////////////////

  protected void createGraph() {
    super.createGraph();

    // With no image loaded the band count is 0, so the matrix and the index list are built for
    // zero bands.
    int bandCount = _loadImage == null ? 0 : _loadImage.getNumBands();

    _bandSelectPB = new ParameterBlockJAI("bandcombine");
    // The band-select node starts on band 0 but feeds nothing until setSelectedIndex picks a
    // specific index.
    double[][] matrix = BandCombineUtil.createBandSelectMatrix(0, bandCount);
    _bandSelectPB.setParameter("matrix", matrix);
    _bandSelectPB.setSource(_scaleImage, 0);
    _bandSelectImage = JAI.create("bandcombine", _bandSelectPB);

    _maxFilterChain = new BandMinMaxSubsetter(1, _bandSelectImage);
    // this sets and resets, inefficient
    _maxFilterChain.setSourceImage(_scaleImage);

    // set all indices by default
    int[] indices = new int[bandCount];
    for (int i = 0; i < bandCount; i++) {
      indices[i] = i;
    }
    _maxFilterChain.setBandIndices(indices);

    _maxFilterImage = _maxFilterChain.getFinalImage();

    // At start the subsetter output, not the single-band image, drives the displayed result.
    _selectedOpImage = _maxFilterImage;
    // on _selectedImage
    _formatLookupPB = new ParameterBlockJAI("format");
    _formatLookupPB.setSource(_selectedOpImage, 0);
    // The format node is the shared downstream point, so switching its source is enough to change
    // the final image.
    _formatLookupPB.setParameter("dataType", DataBuffer.TYPE_BYTE);
    _formatLookupImage = JAI.create("format", _formatLookupPB);

    _finalImage = _formatLookupImage;
  }

  protected static String extraDataValue(int i) {
    String result = null;
    result = i + "";
    return result;
  }

  protected String[] getDataNodeKeys() {
    // This requires a loaded image. Example: with 9 bands and the 7 default names, indices 7 and 8
    // become "confidence8" and "confidence9".
    int bandCount = _loadImage.getNumBands();
    String[] result = new String[bandCount];
    for (int i = 0; i < bandCount; i++) {
      if (nameArray != null && i < nameArray.length) {
        result[i] = nameArray[i];
      } else {
        // confidence1 etc
        String label = BANDN_LABEL + (i + 1);
        result[i] = label;
      }
    }
    return result;
  }

  /**
   * Generate overridable select model
   */
  protected void prepareControl() {
    super.prepareControl();
    _selectModel = new TerrainClassConfidenceSelectModel();
    _selectModel.addPropertyChangeListener(this);
    // The model starts with the default names; readPreference replaces them later if a names
    // preference is found.
    _selectModel.setConfidenceSet(DEFAULT_NAME_ARRAY);
  }

  protected void createControl() {
    super.createControl();
    _controlPanel = new JPanel();
    _controlPanel.setLayout(new BorderLayout());

    JPanel comp = this._controlComp;
    // add standard part
    _selectPanel = new TerrainClassConfidenceSelectPanel(_selectModel);
    JPanel compWrapper = new JPanel();
    compWrapper.setLayout(new BoxLayout(compWrapper, BoxLayout.Y_AXIS));
    compWrapper.add(_selectPanel);
    // _controlComp now points to the wrapper, so the panel center shows only the select panel, not
    // the base component.
    _controlComp = compWrapper;

    _controlPanel.add(_controlComp, BorderLayout.CENTER);

    JPanel buttons = new JPanel();
    buttons.setLayout(new GridLayout(1, 2));

    JButton resetButton = new JButton("Reset");
    buttons.add(resetButton);

    resetButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        _selectModel.reset();
      }
    });
    _controlPanel.add(buttons, BorderLayout.SOUTH);
  }

  protected String normalizeConfidence(float rawValue) {
    // ensure stated range [0.0, 1.0]
    float mapped = rawValue;
    if (mapped < CONFIDENCE_MIN) {
      mapped = CONFIDENCE_MIN;
    }
    if (mapped > CONFIDENCE_MAX) {
      mapped = CONFIDENCE_MAX;
    }
    // Example: 128 gives 0.502, 300 is clamped to 255 and gives 1.000, and -5 gives 0.000. The
    // string uses the default locale's decimal separator.
    float scaled = mapped / (CONFIDENCE_MAX - CONFIDENCE_MIN);
    String result = String.format("%.3f", scaled);
    return result;
  }

  /**
   * Overridden to report the normalized confidence of each band
   */
  public List getPixelData(int x, int y) {
    int bandCount = getBandCount();
    float[] bands = new float[bandCount];
    Raster tile = _loadImage.getData(new Rectangle(x, y, 1, 1));
    // interpret pixels as float
    bands = tile.getPixel(x, y, bands);

    List result = new ArrayList();
    for (int i = 0; i < bands.length; i++) {
      result.add(normalizeConfidence(bands[i]));
    }

    return result;
  }

  public void setScale(float scale) {
    super.setScale(scale);
  }

  public void readPreference(ImagePreferenceElement pref) {
    super.readPreference(pref);
    String[] nextArray;

    Object prefValue = pref.getPreference(PREFERENCE_CONFIDENCE_NAMES);
    // A missing preference fails instanceof, so the current names stay in place.
    if (prefValue instanceof String[]) {
      nextArray = (String[]) prefValue;
      if (nextArray != null) {
        nameArray = nextArray;
        // Exceptions are discarded, so nameArray keeps the new names even when the data node or
        // select model update fails, for example when _selectModel has not been created yet.
        try {
          createDataNode();
          _selectModel.setConfidenceSet(nameArray);
        } catch (Exception e) {
        }
      }
    }
  }

  protected void updateLookup() {
    if ((nameArray != null) && (valueArray != null)) {
      // The map is rebuilt only when there are no more names than values; otherwise the previous
      // lookup is kept.
      if (nameArray.length <= valueArray.length) {
        valueToTerrainLookup = new HashMap();
        // The no-data entry goes in first, so value 0 is then overwritten by the name at the same
        // index. With the defaults that gives 0 to "none", 1 to "sand" and so on up to 6 to "wheel
        // tracks".
        valueToTerrainLookup.put(DEFAULT_NO_DATA_VALUE, DEFAULT_NO_DATA_NAME);

        for (int i = 0; i < valueArray.length; i++) {
          Integer nextValue = valueArray[i];
          String nameValue = nameArray.length > i ? nameArray[i] : null;
          if (nameValue == null) {
            // Example: with only 5 names, values at indices 5 and 6 become "Terrain_6" and
            // "Terrain_7".
            nameValue = "Terrain_" + (i + 1);
          }
          valueToTerrainLookup.put(nextValue, nameValue);
        }
      }
    }

    return;
  }

  public void nullify() {
    // rgb
    _rgbPB = null;
    _rgbImage = null;

    // merge ihs image
    _ihsLayout = null;
    _layoutHint = null;

    _ihsMergePB = null;
    _ihsMergeImage = null;

    // intensity
    _ihsColorModel = null;
    _intPrimeImage = null;

    _intScalePB = null;
    _intScaleImage = null;

    _intConstantPB = null;
    _intConstantImage = null;

    // saturation
    _satPrimeImage = null;

    _satFormatPB = null;
    _satFormatImage = null;

    _satScalePB = null;
    _satScaleImage = null;

    _satThreshPB = null;
    _satThreshImage = null;

    // hue
    _huePrimeImage = null;

    _formatLookupImage = null;
    _formatLookupPB = null;

    _lookupPB = null;
    _lookupImage = null;

    // band select chain
    _bandSelectPB = null;
    _bandSelectImage = null;

    // The base cleanup runs after this class's fields are cleared.
    super.nullify();
  }

  protected void setSelectedIndex(int index) {
    RenderedOp sourceOp;
    // Integer.MAX_VALUE switches back to the subsetter image and leaves the band-select matrix
    // unchanged.
    if (index == Integer.MAX_VALUE) { // sentinel override
      sourceOp = _maxFilterImage;
    } else {
      // Any other index rebuilds the one-band selection matrix and resets the band-select node so
      // that it re-renders with the new band.
      double[][] matrix = BandCombineUtil.createBandSelectMatrix(index, getBandCount());
      _bandSelectPB.setParameter("matrix", matrix);
      _bandSelectImage.setParameterBlock(_bandSelectPB);
      sourceOp = _bandSelectImage;
    }

    _selectedOpImage = sourceOp;
    // for all ops, update source
    _formatLookupPB.setSource(_selectedOpImage, 0);

    // trigger refresh
    _formatLookupImage.setParameterBlock(_formatLookupPB);
  }

  public void propertyChange(PropertyChangeEvent evt) {
    // The base class handles the event first, and only the confidence index property is handled
    // here.
    super.propertyChange(evt);
    String propertyName = evt.getPropertyName();
    if (propertyName.equals("terrainClassConfidenceIndex")) {
      // The new value is unboxed from Integer, so an event without an Integer value throws.
      int index = ((Integer) evt.getNewValue());
      setSelectedIndex(index);
    }
  }
}
