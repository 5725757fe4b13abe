/*
 * Shows a multi-band tilt product either as a goodness-state map or as one chosen measurement
 * band, and switches between the two at run time. createGraph adds two branches to the parent's
 * JAI chain. One turns band 0 into a stretched byte state image. The other takes a selected band,
 * zeroes it where the piecewise mask rejects it, and formats it to bytes. A pass-through scale
 * node at the end is re-pointed by propertyChange when the select model reports
 * instrument_selected_band, and the event is forwarded to any overlay.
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
import jpl.mipl.mars.viewer.ui.NsytTiltSelectPanel;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;

public class RdrNsytTiltImageContent extends RdrFormatImageContent
{
	/**
	 * Display maximum passed to the parent by every constructor except the last, which forwards
	 * the caller's own max.
	 */
	public static final double DEFAULT_MAX_VALUE = 10.0;
	/**
	 * Edge of the mask's full-pass zone in createGraph; the mask reaches 0 at twice this value.
	 */
	public static final float MAGIC_GODAM_NUMBER_SINCE_NODATA_DEFAULT_IS_SO_HUGE = 10000f;
	public static final float MAGIC_NODATA_DEFAULT_WHEN_REASON_FINALLY_HIT = -1f;
	
    /**
     * State codes stored in band 0. VALUE_ARRAY and STR_ARRAY must keep the same order, because
     * buildMap pairs them by index.
     */
    protected static final int VALUE_NO_DATA             = 0;
    protected static final int VALUE_EXCEEDS_THRESHOLD   = 3;
    protected static final int VALUE_WITHIN_ALL_GOOD    = 5;
    protected static final String STR_NO_DATA             = "No value";
    protected static final String STR_EXCEEDS_THRESHOLD   = "Exceeds threshold";
    protected static final String STR_WITHIN_ALL_GOOD    = "Within all limits";
   
    protected static final int[] VALUE_ARRAY = { 
    		VALUE_NO_DATA,            
    		VALUE_EXCEEDS_THRESHOLD,  
    		VALUE_WITHIN_ALL_GOOD     
                                       };

    

    protected static final String [] STR_ARRAY = {
    		STR_NO_DATA,               
    		STR_EXCEEDS_THRESHOLD,     
    		STR_WITHIN_ALL_GOOD        
    		};



    protected Map<Integer, String> stateLookup;
    protected InstrumentPlacementBandSelectModel _selectModel;
    protected NsytTiltSelectPanel _selectPanel;
    
    protected ParameterBlockJAI _bandSelectStatePB;
    protected RenderedOp _bandSelectStateImage;
    
    ParameterBlockJAI _formatPB2;
    RenderedOp _formatImage2;
    
    protected ParameterBlockJAI _multiplyConstStatePB;
    protected RenderedOp _multiplyConstStateImage;
    
    protected double _stateConstantMultiplier = 255.0/4.0;
    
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

    public RdrNsytTiltImageContent(String product, String size, PropertyManager model)
    {
        super(product, size, model, 0.0, DEFAULT_MAX_VALUE);
        buildMap();
    }
    
	public RdrNsytTiltImageContent(String product, String size, PropertyManager model, double min, double max)
    {
        super(product, size, model, 0.0, DEFAULT_MAX_VALUE);
        buildMap();
    }

    public RdrNsytTiltImageContent(RenderedOp op, String product, String size, PropertyManager model)
    {
    	super(op, product, size, model, 0.0, DEFAULT_MAX_VALUE);
    	buildMap();
    }
    
    public RdrNsytTiltImageContent(RenderedOp op, String product, String size, PropertyManager model, double min, double max)
    {
    	super(op, product, size, model, min, max);
    	buildMap();
    }

    protected void buildMap()
    {
    	stateLookup =  new HashMap<Integer, String>();
    	for (int i=0; i<VALUE_ARRAY.length; i++) {
    		stateLookup.put(VALUE_ARRAY[i], STR_ARRAY[i]);
    	}
    }
    /**
     * Known codes give the label with the code appended, so 3 gives "Exceeds threshold (3)".
     * Unknown codes, or a null map, give just the number, so 7 gives "7". The result is never
     * null.
     */
    protected String convertSampleToString(int sample) {
    	String str = stateLookup == null ? null :  stateLookup.get(sample);
    	String ret = str == null ? sample+"" : str;
    	if (str != null)
    		ret = str + " ("+sample+")";
    	return ret;
    }
   
	
    /**
     * Both new branches read _scaleImage and _finalImage as the parent left them, so
     * super.createGraph must run first. _finalImage is reassigned only at the end, after both
     * branches have taken it as a source.
     */
    protected void createGraph() {
	   super.createGraph();
	   
	   
	   _bandSelectStatePB = new ParameterBlockJAI("bandselect");
	   int[] interests = { 0 };
	   _bandSelectStatePB.setParameter("bandIndices", interests);
	   _bandSelectStatePB.setSource(_scaleImage, 0);
	   _bandSelectStateImage = JAI.create("bandselect", _bandSelectStatePB);
	   
	   ParameterBlockJAI formatPB2 = new ParameterBlockJAI("format");
	   formatPB2.setSource(_bandSelectStateImage, 0);
	   formatPB2.setParameter("dataType", DataBuffer.TYPE_BYTE);
	   _formatImage2 = JAI.create("format", formatPB2);
	   
	   _multiplyConstStatePB = new ParameterBlockJAI("MultiplyConst");
	   // Spreads the state codes over the byte range. Code 5 becomes 253.75, just under 255; code
	   // 3 becomes 152.25 and code 0 stays 0.
	   double [] mults = new double[] {50.75};
	   _multiplyConstStatePB.setParameter("constants", mults);
	   _multiplyConstStatePB.setSource(_formatImage2, 0);
	   _multiplyConstStateImage = JAI.create("MultiplyConst", _multiplyConstStatePB);
	   _stateImage = _multiplyConstStateImage;
	
	   int bandCount = getBandCount();
	   _bandSelectValuePB = new ParameterBlockJAI("bandcombine");
	   // Picks band 0 of bandCount bands. propertyChange loads another band's matrix into both
	   // this value combine and the mask combine below.
	   double [][]select = BandCombineUtil.createBandSelectMatrix(0, bandCount);
	   _bandSelectValuePB.setParameter("matrix", select);
	   _bandSelectValuePB.setSource(_finalImage, 0);
	   _bandSelectValueImage = JAI.create("bandcombine", _bandSelectValuePB);
	   
	   _bandSelectMaskPB = new ParameterBlockJAI("bandcombine");
	   _bandSelectMaskPB.setParameter("matrix", select);
	   _bandSelectMaskPB.setSource(_scaleImage, 0);
	   _bandSelectMaskImage = JAI.create("bandcombine", _bandSelectMaskPB);
	   
	   // Mask is 1 for values in [0, 10000] and falls to 0 outside that range
	   _piecewiseMaskPB = new ParameterBlockJAI("Piecewise");
	   // Between the breakpoints the output is linear. The mask falls from 1 at 10000 to 0 at
	   // 20000, so 15000 gives 0.5. Beyond the outer points JAI holds the end outputs, so strongly
	   // negative inputs and inputs above 20000 both give 0.
	   float[][][] breakPoints = new float[1][2][4];
       // specify break points
       // band 1
       // input
       breakPoints[0][0][0] = -0.00001f;
       breakPoints[0][0][1] = 0.0f;
       breakPoints[0][0][2] = MAGIC_GODAM_NUMBER_SINCE_NODATA_DEFAULT_IS_SO_HUGE;
       breakPoints[0][0][3] = MAGIC_GODAM_NUMBER_SINCE_NODATA_DEFAULT_IS_SO_HUGE *2;
       // output
       breakPoints[0][1][0] = 0.0f;
       breakPoints[0][1][1] = 1.0f;
       breakPoints[0][1][2] = 1.0f;
       breakPoints[0][1][3] = 0.0f;
       
       _piecewiseMaskPB.setParameter("breakPoints", breakPoints);

	   _piecewiseMaskPB.setSource(_bandSelectMaskImage, 0);	   
	   
	   _piecewiseMaskImage = JAI.create("Piecewise", _piecewiseMaskPB);
	   
	   _maskedValuePB = new ParameterBlockJAI("Multiply");
	   _maskedValuePB.setSource(_bandSelectValueImage, 0);
	   _maskedValuePB.setSource(_piecewiseMaskImage, 1);
	   // Value times mask: samples outside the pass zone become 0, and samples on a ramp are
	   // scaled down before the byte format.
	   _maskedValueImage = JAI.create("Multiply", _maskedValuePB);
	   
	   _formatPB3 = new ParameterBlockJAI("format");
	   _formatPB3.setSource(_maskedValueImage, 0);
	   _formatPB3.setParameter("dataType", DataBuffer.TYPE_BYTE);
	   _formatImage3 = JAI.create("format", _formatPB3);
	   _valueImage = _formatImage3;

	   // A scale with default factors that acts as a switch. propertyChange re-sources it to the
	   // state or the value image, so users of _finalImage see the change without the chain being
	   // rebuilt.
	   _bandActivePB = new ParameterBlockJAI("scale");

	   _bandActivePB.setSource(_stateImage, 0);
	   _bandActiveImage = JAI.create("scale", _bandActivePB);

	   _finalImage = _bandActiveImage;
   }
	   
   protected void prepareControl() {
	   super.prepareControl();
	   _selectModel = new InstrumentPlacementBandSelectModel();
	   _selectModel.setBandCount(getBandCount());
	   _selectModel.addPropertyChangeListener(this);
   }
   
	/**
	 * Must follow super.createControl. Its _controlComp is placed under the band selector in a
	 * vertical box, and Reset clears both the range and the band selection.
	 */
	protected void createControl() {
		super.createControl();
		
		_controlPanel = new JPanel();
        _controlPanel.setLayout(new BorderLayout());
        
        JPanel rangePanel = _controlComp;
		
		_selectPanel = new NsytTiltSelectPanel(_selectModel);
		
		JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.add(_selectPanel);
        p.add(rangePanel);
        _controlComp = p;
        _controlPanel.add(_controlComp, BorderLayout.CENTER);
        
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new GridLayout(1,2));
        
        JButton resetButton = new JButton("Reset");
        
        resetButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		_rangeModel.reset();
        		_selectModel.reset();
        	}
        	
        });
        bottomPanel.add(resetButton);
        _controlPanel.add(bottomPanel, BorderLayout.SOUTH);
        
       
	}
	
	/**
	 * The new value must be an Integer. Band 0 routes the switch to the state image. Any other
	 * band first loads its matrix into both the mask and the value combines, then routes to the
	 * value image. Choosing 0 leaves those matrices unchanged.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
    	super.propertyChange(evt);
    	
    	if (evt.getPropertyName().equalsIgnoreCase("instrument_selected_band")) { 
    		int selectedBand = ((Integer)evt.getNewValue()).intValue();
    		if (selectedBand == 0)
    			_bandActivePB.setSource(_stateImage, 0);
    		else {
    			double [][]select = BandCombineUtil.createBandSelectMatrix(selectedBand, getBandCount());
    			_bandSelectMaskPB.setParameter("matrix", select);
    			_bandSelectMaskImage.setParameterBlock(_bandSelectMaskPB);
    			
    			_bandSelectValuePB.setParameter("matrix", select);
    			_bandSelectValueImage.setParameterBlock(_bandSelectValuePB);
    			
    			_bandActivePB.setSource(_valueImage, 0);
    		}    	
    		_bandActiveImage.setParameterBlock(_bandActivePB);    		
    		
    		// DELEGATE TO OVERLAY IF PRESENT
    		if (_overlay != null) {
    			_overlay.propertyChange(evt);
    		}
    	}
    }
	
	public void nullify() {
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
	 

    /**
     * Returns one key per band; for 5 bands the keys are Goodness, Minimum, Maximum, Band 4, Band
     * 5. With fewer than two bands, the keys[1] assignment throws an index error.
     */
    protected String[] getDataNodeKeys() {
    	int bandCount = getBandCount();
    	String[] keys = new String[bandCount];
    	keys[0] = "Goodness";
    	keys[1] = "Minimum";
    	if (bandCount>2) {
    	  keys[2] = "Maximum";
    	}
    	for (int i=3; i<bandCount; i++) {
    		keys[i] = "Band "+(i+1);
    	}
    
    	return keys;
    }
    
 
    /**
     * Band 0 is read from _loadImage, not the display chain. The 1×1 raster keeps image
     * coordinates, so getPixel takes x and y directly. convertSampleToString never returns null,
     * so the first entry is always replaced, and the parent's list must not be empty.
     */
    public List getPixelData(int x, int y) {
		List list = super.getPixelData(x, y);
		Raster raster = _loadImage.getData(new Rectangle(x,y,1,1));
		int [] pixels = new int[getBandCount()];
		raster.getPixel(x, y, pixels);		
		int pixel = pixels[0];
		
		String state = convertSampleToString(pixel);
		if (state != null) {
			list.remove(0);
			list.add(0, state);
		}
		return list;
	}
    
    public int getBandCount() {
    	return _loadImage.getNumBands();
    }
    
    /**
     * Stops when use_preferences is false. Otherwise any saved selected band is applied to the
     * select model. A listener then stores each later select-model change under the current
     * identifiers; every call adds one more such listener.
     */
    public void checkPreferences() {
    	super.checkPreferences();
    	if (!_model.getBooleanProperty("use_preferences")) {
        	return;
        }
    	ImagePreferences iPreferences = (ImagePreferences)_model.getProperty("image_preferences");
 	   	ImagePreferenceIdentifier id = new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType);
 	   		
 	   	if (iPreferences.contains(id)) {
		   	Map values = iPreferences.getAll(id);
		   	Object tmp = null;
		   	Integer value;
		   	tmp = values.get("instrument_selected_band");
		   	if (tmp != null) {
		   		value = (Integer)tmp;
		   		_selectModel.setSelectedBand(value.intValue());
		   	}
		   	
    	}
 	   	_selectModel.addPropertyChangeListener(new PropertyChangeListener() {		
			public void propertyChange(PropertyChangeEvent evt) {
				String name = evt.getPropertyName();
				Object value = evt.getNewValue();
				ImagePreferences iPreferences =  (ImagePreferences)_model.getProperty("image_preferences");					
				ImagePreferenceIdentifier pid = new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType);
				iPreferences.add(pid, evt.getPropertyName(), evt.getNewValue());
			}
		});
    }

}
