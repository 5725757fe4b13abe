/*
 * Presents a multi-band roughness product whose band 0 holds goodness state codes 0 to 5. On top
 * of the superclass graph, createGraph builds two display paths. One stretches the state band to a
 * visible byte range. The other takes a chosen band, masks it with a piecewise mask and formats it
 * to bytes, and an identity scale node at the end switches between the two paths. A band-selection
 * model, created in prepareControl and shown in createControl, sends instrument_selected_band
 * events to propertyChange, which rewires the matrices and the switch; pixel readouts label band 0
 * with its state text, and checkPreferences restores and records the chosen band.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.InstrumentPlacementBandSelectModel;
import jpl.mipl.mars.viewer.ui.NsytRoughnessSelectPanel;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;

public class RdrNsytRoughImageContent extends RdrFormatImageContent {
  private final String __classname = RdrNsytRoughImageContent.class.getName();
  public static final double HP3_DEFAULT_MAX_VALUE = .005d;
  public static final double SEISWTS_DEFAULT_MAX_VALUE = .04d;
  /**
   * Range maximum passed by the constructors that use a fixed range.
   */
  public static final double DEFAULT_MAX_VALUE = HP3_DEFAULT_MAX_VALUE;

  // Goodness band state values.
  protected static final int VALUE_NO_DATA = 0;
  protected static final int VALUE_EXCEEDS_MULTIPLE = 1;
  protected static final int VALUE_BODY_ONLY = 2;
  protected static final int VALUE_FEET_ONLY = 3;
  protected static final int VALUE_SKIRT_ONLY = 4;
  protected static final int VALUE_WITHIN_ALL_GOOD = 5;

  /**
   * Parallel to STR_ARRAY: buildMap pairs the code at each index with the label at the same index.
   */
  protected static final int[] VALUE_ARRAY = {
    VALUE_NO_DATA,
    VALUE_EXCEEDS_MULTIPLE,
    VALUE_BODY_ONLY,
    VALUE_FEET_ONLY,
    VALUE_SKIRT_ONLY,
    VALUE_WITHIN_ALL_GOOD
  };

  protected static final String STR_NO_DATA = "No data";
  protected static final String STR_EXCEEDS_MULTIPLE = "Exceeds multiple";
  protected static final String STR_BODY_ONLY = "Exceeds body";
  protected static final String STR_FEET_ONLY = "Exceeds feet";
  protected static final String STR_SKIRT_ONLY = "Exceeds skirt limit";
  protected static final String STR_WITHIN_ALL_GOOD = "Within all limits";

  protected static final String[] STR_ARRAY = {
    STR_NO_DATA,
    STR_EXCEEDS_MULTIPLE,
    STR_BODY_ONLY,
    STR_FEET_ONLY,
    STR_SKIRT_ONLY,
    STR_WITHIN_ALL_GOOD
  };

   /**
    * Filled by buildMap in every constructor; maps a goodness code to its label.
    */
   protected Map<Integer, String> stateLookup;

  protected InstrumentPlacementBandSelectModel _selectModel;

  protected NsytRoughnessSelectPanel _selectPanel;

  protected ParameterBlockJAI _bandSelectStatePB;
  protected RenderedOp _bandSelectStateImage;
    
  ParameterBlockJAI _formatPB2;
  RenderedOp _formatImage2;

  protected ParameterBlockJAI _multiplyConstStatePB;
  protected RenderedOp _multiplyConstStateImage;
  
  
  protected double _stateConstantMultiplier = 63.75;

  protected RenderedOp _stateImage;

  
  protected ParameterBlockJAI _bandSelectValuePB;
  protected RenderedOp _bandSelectValueImage;

  protected ParameterBlockJAI _clampNoValuePB;
  protected RenderedOp _clampNoValueImage;

  ParameterBlockJAI _bandSelectMaskPB;
  RenderedOp _bandSelectMaskImage;

  ParameterBlockJAI _piecewiseMaskPB;
  RenderedOp _piecewiseMaskImage;

  ParameterBlockJAI _maskedValuePB;
  RenderedOp _maskedValueImage;

  ParameterBlockJAI _formatPB3;
  RenderedOp _formatImage3;

  protected RenderedOp _valueImage;

  protected ParameterBlockJAI _bandActivePB;
  protected RenderedOp _bandActiveImage;

  public RdrNsytRoughImageContent(
    String productType, 
    String subclass,
    PropertyManager model) 
  {
    // The range is fixed at 0 to DEFAULT_MAX_VALUE.
    super(productType, subclass, model, 0d, DEFAULT_MAX_VALUE);
    buildMap();
  }
  
  public RdrNsytRoughImageContent(
    String productType, 
    String subclass,
    PropertyManager model,
    double min, 
    double max) 
  {
    super(productType, subclass, model, 0d, DEFAULT_MAX_VALUE);
    buildMap();
  }
  
  public RdrNsytRoughImageContent(
    RenderedOp inputImage, 
    String productType, 
    String subclass,
    PropertyManager model) 
  {
    super(inputImage, productType, subclass, model, 0d, DEFAULT_MAX_VALUE);
    buildMap();
  }

  public RdrNsytRoughImageContent(
    RenderedOp inputImage, 
    String productType, 
    String subclass,
    PropertyManager model,
    double min, 
    double max) 
  {
    super(inputImage, productType, subclass, model, min, max);
    buildMap();
  }  
    
  protected void buildMap() 
  {
    stateLookup = new HashMap<Integer, String>();

    for (int i = 0; i < VALUE_ARRAY.length; i++) 
      stateLookup.put(VALUE_ARRAY[i], STR_ARRAY[i]);
  }

  /**
  * Read pixel values and replace the first entry with the
  * state description of the first band's sample.
  */
  public List getPixelData(int arrayX, int arrayY) 
  {
    // The superclass list supplies the default readout; only its first entry is replaced.
    List pvs = super.getPixelData(arrayX, arrayY);
    int numBands = getBandCount();
    int sampleData[] = new int[numBands];

    Rectangle rec = new Rectangle(arrayX, arrayY, 1, 1);
    // The one-pixel raster keeps image coordinates, so getPixel below uses the same x and y rather
    // than 0,0.
    Raster r = _loadImage.getData(rec);        
    
    sampleData = r.getPixel(arrayX, arrayY, sampleData);

    // Band 0 holds the goodness state code.
    String index = convertSampleToString(sampleData[0]);
    
    if (index != null) 
    {
      pvs.remove(0);
      pvs.add(0, index);
    }
    
    return pvs;
  }
    
  protected String convertSampleToString(int sample) 
  {
    // Example: 3 gives "Exceeds feet (3)", while a code outside the table, such as 7, falls back
    // to the bare number "7".
    String str = (stateLookup == null) ? null : stateLookup.get(sample);

    if (str == null) 
      str = sample+""; 
    else 
      str += " (" + sample + ")";
    
    return str;
  }
  
  protected void createGraph() 
  {
    // The superclass graph must exist first, because _scaleImage and _finalImage are read below.
    super.createGraph();
        
    _bandSelectStatePB = new ParameterBlockJAI("bandselect");
    int bandSourceValue[] = {0};
    _bandSelectStatePB.setParameter("bandIndices", bandSourceValue);
    _bandSelectStatePB.setSource(_scaleImage, 0);
    // Takes band 0, the goodness codes.
    _bandSelectStateImage = JAI.create("bandselect", _bandSelectStatePB);
    
    _formatPB2 = new ParameterBlockJAI("format");
    _formatPB2.setSource(_bandSelectStateImage, 0);
    _formatPB2.setParameter("dataType", DataBuffer.TYPE_BYTE);
    _formatImage2 = JAI.create("format", _formatPB2);
    
    _multiplyConstStatePB = new ParameterBlockJAI("MultiplyConst");
    // Byte codes multiplied by 50.75 spread states 0 to 5 over 0 to about 254; for example, 2
    // gives 101.5, so neighbouring states differ visibly.
    double stateConstants[] = {50.75};
    _multiplyConstStatePB.setParameter("constants", stateConstants);
    _multiplyConstStatePB.setSource(_formatImage2, 0);
    _multiplyConstStateImage = JAI.create("MultiplyConst", _multiplyConstStatePB);

    _stateImage = _multiplyConstStateImage;
    
    _bandSelectValuePB = new ParameterBlockJAI("bandcombine");    
    // Built for band 0 at first; propertyChange rebuilds it for the selected band.
    double matrix[][] = BandCombineUtil.createBandSelectMatrix(0,getBandCount());
    _bandSelectValuePB.setParameter("matrix",matrix);
    // _finalImage must be read before it is reassigned at the end of this method, or this node
    // would take its own output as input.
    _bandSelectValuePB.setSource(_finalImage, 0);
    _bandSelectValueImage = JAI.create("bandcombine", _bandSelectValuePB);        
    
    _bandSelectMaskPB = new ParameterBlockJAI("bandcombine");    
    _bandSelectMaskPB.setParameter("matrix",matrix);
    // The same matrix applied to _scaleImage makes the mask come from the same band as the value.
    _bandSelectMaskPB.setSource(_scaleImage, 0);
    _bandSelectMaskImage = JAI.create("bandcombine", _bandSelectMaskPB);    
    
    // Mask is 1 where the selected band is zero and 0 where it is 1 or more.
    _piecewiseMaskPB = new ParameterBlockJAI("Piecewise");    
    // Inputs from 0 to 0.9999 map to 1, the ramp up to 1.0 falls to 0, and larger inputs stay at
    // 0; for example, 0.5 gives 1, 0.99995 gives about 0.5, and 3 gives 0.
    float[][][] breakPoints = new float[1][2][3]; // One band, three breakpoints
    breakPoints[0][0][0] = 0f;
    breakPoints[0][0][1] = 0.9999f;
    breakPoints[0][0][2] = 1f;
    breakPoints[0][1][0] = 1f;
    breakPoints[0][1][1] = 1f;
    breakPoints[0][1][2] = 0f;
    _piecewiseMaskPB.setParameter("breakPoints", breakPoints);
    _piecewiseMaskPB.setSource(_bandSelectMaskImage,0);
    _piecewiseMaskImage = JAI.create("Piecewise", _piecewiseMaskPB);
      
    _maskedValuePB = new ParameterBlockJAI("Multiply");    
    _maskedValuePB.setSource(_bandSelectValueImage,0);
    _maskedValuePB.setSource(_piecewiseMaskImage,1);
    // The product keeps the value where the mask is 1 and zeroes it where the mask is 0.
    _maskedValueImage = JAI.create("Multiply", _maskedValuePB);    
    
    // Make sure that the raster is unsigned byte 0->255.
    _formatPB3 = new ParameterBlockJAI("format");
    _formatPB3.setSource(_maskedValueImage, 0);
    _formatPB3.setParameter("dataType", DataBuffer.TYPE_BYTE);
    _formatImage3 = JAI.create("format", _formatPB3);    
    
    _valueImage = _formatImage3;
    
    _bandActivePB = new ParameterBlockJAI("scale");
    _bandActivePB.setSource(_stateImage, 0);
    // With no scale parameters, the JAI defaults of factor 1 and no translation apply, so the node
    // only passes its source through; swapping its source switches the display.
    _bandActiveImage = JAI.create("scale", _bandActivePB);

    _finalImage = _bandActiveImage;
  }

  protected void prepareControl() 
  {
    super.prepareControl();
    _selectModel =  new InstrumentPlacementBandSelectModel();
    _selectModel.setBandCount(getBandCount());
    // This object listens so band choices reach propertyChange.
    _selectModel.addPropertyChangeListener(this);
  }

  protected void createControl() 
  {
    // super.createControl must run first, because its _controlComp is placed under the selection
    // panel below.
    super.createControl();
    _controlPanel = new JPanel();
    _controlPanel.setLayout(new BorderLayout());

    JPanel temp = _controlComp;
    // Band select comp
    _selectPanel = new NsytRoughnessSelectPanel(_selectModel);

    JPanel source = new JPanel();
    source.setLayout(new BoxLayout(source, BoxLayout.Y_AXIS));
    source.add(_selectPanel);
    source.add(temp);
    _controlComp = source;

    _controlPanel.add(_controlComp, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout(1, 2));
    JButton resetButton = new JButton("Reset");
    resetButton.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent ae) 
      {
        // Reset restores both the range model and the band selection.
        _rangeModel.reset();
        _selectModel.reset();
      }
    });
        
    buttonPanel.add(resetButton);
    _controlPanel.add(buttonPanel, BorderLayout.SOUTH);
  }

  public void propertyChange(PropertyChangeEvent evt) 
  {
    // The superclass handles its own properties first.
    super.propertyChange(evt);
    String evtName = evt.getPropertyName();

    if (evtName.equalsIgnoreCase("instrument_selected_band")) {
      int value = ((Integer)evt.getNewValue()).intValue();

      // Band 0 shows the state image; the mask and value matrices keep their last setting.
      if (value == 0)
      {
        // Show the state image.
        _bandActivePB.setSource(_stateImage, 0);        
      } else {
        // A new matrix for the selected band is set on both the mask and value nodes, so both read
        // that band.
        double matrix[][] = BandCombineUtil.createBandSelectMatrix(value,getBandCount());

        _bandSelectMaskPB.setParameter("matrix", matrix);
        _bandSelectMaskImage.setParameterBlock(_bandSelectMaskPB);
        
        _bandSelectValuePB.setParameter("matrix", matrix);
        _bandSelectValueImage.setParameterBlock(_bandSelectValuePB);

        // Show the masked values of the selected band.
        _bandActivePB.setSource(_valueImage, 0);        
      }
      
      // Pushing the block updates the switch node in place.
      _bandActiveImage.setParameterBlock(_bandActivePB);
      
      if (_overlay != null) {
        // The event is forwarded to the overlay, if one is attached.
        _overlay.propertyChange(evt);
      }
    }  
  }
  
  public void nullify()
  {
    // Clears this class's nodes, then lets the superclass release the rest.
    _bandActiveImage = null;
    _bandActivePB = null;

    _valueImage = null;
    
    _formatImage3 = null;
    _formatPB3 = null;
    
    _maskedValueImage = null;
    _maskedValuePB = null;

    _piecewiseMaskImage = null;
    _piecewiseMaskPB = null;
    
    _bandSelectMaskImage = null;
    _bandSelectMaskPB = null;
    
    _bandSelectValueImage = null;
    _bandSelectValuePB = null;
    
    _stateImage = null;
    _multiplyConstStateImage = null;
    _multiplyConstStatePB = null;
    
    _bandSelectStateImage = null;
    _bandSelectStatePB = null;
    
    super.nullify();
  }
      
  protected String[] getDataNodeKeys()
  {
    // Expects at least two bands; bands 0 to 3 get names, and any further band gets its one-based
    // number, so index 4 gives "Band 5".
    int numComps = getBandCount();
    String[] keys = new String[numComps];
    
  	keys[0] = "Goodness";
  	keys[1] = "Body";

  	if (numComps > 2)
  	{
  		keys[2] = "Feet";
  	}
  	
  	if (numComps > 3)
  	{
  		keys[3] = "Skirt";
  	}
  	
  	for (int i = 4; i < numComps; i++)
  	{
  		keys[i] = "Band " + (i+1);
  	}
  	
  	return keys;
  }
  
  /**
  * Get the band count for the source image.
  */
  public int getBandCount() 
  {
    // Counts the bands of _loadImage, so it relies on the superclass having loaded that image.
    return _loadImage.getNumBands();
  }

  /**
	 * Check to see if there are any preferences that need to be run against a file
	 * that is being considered for display to see if some default (or prior user input)
	 * values need to be set.
	 */
	public void checkPreferences() {
		super.checkPreferences();

		// With preferences off, nothing is restored and changes are not recorded.
		if (!_model.getBooleanProperty("use_preferences")) {
			return;
		}

		ImagePreferences list = (ImagePreferences)_model.getProperty("image_preferences");
		// The key is built from the product, size, geometry and projection types; the listener
		// below records under the same key.
		ImagePreferenceIdentifier id = new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType);

		// If this exists, get out all prior user events and set the properties from them.
		if (list.contains(id)) {
			Map map = list.getAll(id);
			Object value = null;
      
      // Selected band
      if ((value = map.get("instrument_selected_band")) != null) {
        // The stored value is expected to be an Integer band index.
        _selectModel.setSelectedBand(((Integer)value).intValue());
      }
		}

		// Record changes of the select model in the preferences structure.
		_selectModel.addPropertyChangeListener(new PropertyChangeListener() {
		  // Each model change is stored under its property name with its new value.
		  public void propertyChange(PropertyChangeEvent event) {
		    String name = event.getPropertyName();
		    Object newValue = event.getNewValue();
        
		    ImagePreferences list = (ImagePreferences)_model.getProperty("image_preferences");
			  list.add(new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType), name, newValue);
			}
		});
	}

}
