/*
 * Builds a display graph for a multi-band arm roughness product on top of the inherited scaled and
 * final images. The graph has two branches. The state branch stretches band 0 into byte levels.
 * The value branch shows one chosen band, with pixels zeroed where the same band of the scaled
 * image is 1 or above. A pass-through "scale" node at the end switches between the branches. The
 * band choice arrives as an "instrument_selected_band" event from the select model made in
 * prepareControl; propertyChange rewires the switch and the band matrices and forwards the event
 * to the overlay, while checkPreferences restores and stores that choice.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.DataBuffer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.ArmRoughnessSelectPanel;
import jpl.mipl.mars.viewer.ui.InstrumentPlacementBandSelectModel;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;

public class RdrArmRoughImageContent extends RdrFormatImageContent {
	private final String __classname = RdrArmRoughImageContent.class.getName();

    public static final double 	DRT_DEFAULT_MAX_VALUE = 0.005;
    public static final double 	DRILL_DEFAULT_MAX_VALUE = 0.04;

	protected InstrumentPlacementBandSelectModel 	_selectModel;
	protected ArmRoughnessSelectPanel 				_selectPanel;

	protected ParameterBlockJAI			_bandSelectStatePB;
	protected RenderedOp				_bandSelectStateImage;
	ParameterBlockJAI 	_formatPB2;
	RenderedOp 			_formatImage2;
	protected ParameterBlockJAI			_multiplyConstStatePB;
	protected RenderedOp				_multiplyConstStateImage;
	/**
	 * Stretches byte state codes over the display range: 4 × 63.75 = 255 and 2 × 63.75 = 127.5;
	 * codes above 4 saturate because the multiply keeps the byte type.
	 */
	protected static double					_stateConstantMultiplier = 63.75;
	protected RenderedOp				_stateImage;

	protected ParameterBlockJAI			_bandSelectValuePB;
	protected RenderedOp				_bandSelectValueImage;

	protected ParameterBlockJAI			_clampNoValuePB;
	protected RenderedOp				_clampNoValueImage;

	ParameterBlockJAI			_bandSelectMaskPB;
	RenderedOp 					_bandSelectMaskImage;
	ParameterBlockJAI			_piecewiseMaskPB;
	RenderedOp 					_piecewiseMaskImage;
	ParameterBlockJAI			_maskedValuePB;
	RenderedOp 					_maskedValueImage;

	ParameterBlockJAI 	_formatPB3;
	RenderedOp 			_formatImage3;
	protected RenderedOp 		_valueImage;

	protected ParameterBlockJAI				_bandActivePB;
	protected RenderedOp					_bandActiveImage;


    /**
     * Uses the fixed range 0 to DRILL_DEFAULT_MAX_VALUE.
     */
    public RdrArmRoughImageContent(String fileName, String type, PropertyManager model) {
        super(fileName, type, model, 0.0,  DRILL_DEFAULT_MAX_VALUE);
    }
    public RdrArmRoughImageContent(String fileName, String type, PropertyManager model, double minVal, double maxVal) {
        super(fileName, type, model, 0.0, DRILL_DEFAULT_MAX_VALUE);
    }
    public RdrArmRoughImageContent(RenderedOp image, String fileName, String type, PropertyManager model) {
        super(image, fileName, type, model, 0.0, DRILL_DEFAULT_MAX_VALUE);
    }
    /**
     * The only constructor that passes the caller's minVal and maxVal to the superclass.
     */
    public RdrArmRoughImageContent(RenderedOp image, String fileName, String type, PropertyManager model, double minVal, double maxVal) {
        super(image, fileName, type, model, minVal, maxVal);
    }

    protected void createGraph() {
    	// The inherited graph must exist first, since both branches read _scaleImage and
    	// _finalImage and this method replaces _finalImage at its end.
    	super.createGraph();
    	// bandselect band 0 for later processing of State
		_bandSelectStatePB = new ParameterBlockJAI("bandselect");
		int[] ibands = {0};
		_bandSelectStatePB.setParameter("bandIndices", ibands);
		_bandSelectStatePB.setSource(_scaleImage, 0);
    	_bandSelectStateImage = JAI.create("bandselect", _bandSelectStatePB);
        // format to byte
    	ParameterBlockJAI formatPB2 = new ParameterBlockJAI("format");
    	formatPB2.setSource(_bandSelectStateImage, 0);
		formatPB2.setParameter("dataType", DataBuffer.TYPE_BYTE);
		_formatImage2 = JAI.create("format", formatPB2);
        // The format step comes first, so values are whole byte codes before they are stretched.
        _multiplyConstStatePB = new ParameterBlockJAI("MultiplyConst");
        double[] const1 = {_stateConstantMultiplier};
        _multiplyConstStatePB.setParameter("constants", const1);
    	_multiplyConstStatePB.setSource(_formatImage2, 0);
    	_multiplyConstStateImage = JAI.create("MultiplyConst", _multiplyConstStatePB);
    	_stateImage = _multiplyConstStateImage;

        // select a band for later processing of value
		_bandSelectValuePB = new ParameterBlockJAI("bandcombine");
	    // Starts on band 0; this reads the superclass's _finalImage before it is replaced below.
	    // The same matrix object feeds the mask selection, so both branches start on the same band
	    // until propertyChange swaps in another.
	    double[][] matrix = (double[][])BandCombineUtil.createBandSelectMatrix(0, getBandCount());
	    _bandSelectValuePB.setParameter("matrix", matrix);
	    _bandSelectValuePB.setSource(_finalImage, 0);
    	_bandSelectValueImage = JAI.create("bandcombine", _bandSelectValuePB);

        // select the same band of the scaled image as a mask
		_bandSelectMaskPB = new ParameterBlockJAI("bandcombine");
	    _bandSelectMaskPB.setParameter("matrix", matrix);
	    _bandSelectMaskPB.setSource(_scaleImage, 0);
    	_bandSelectMaskImage = JAI.create("bandcombine", _bandSelectMaskPB);
    	// adjust
    	_piecewiseMaskPB = new ParameterBlockJAI("Piecewise");
		// Inputs 0 and 0.9999 map to 1 and input 1.0 maps to 0, so 0.5 gives 1 and 0.99995 gives
		// about 0.5 by linear interpolation; values from 1 upward give 0.
		float[][][] breakPoints = new float[1][2][3];
		breakPoints[0][0][0] = (float)0.0;
		breakPoints[0][0][1] = (float)0.9999;
		breakPoints[0][0][2] = (float)1.0;
		breakPoints[0][1][0] = (float)1.0;
		breakPoints[0][1][1] = (float)1.0;
		breakPoints[0][1][2] = (float)0.0;
    	_piecewiseMaskPB.setParameter("breakPoints", breakPoints);
    	_piecewiseMaskPB.setSource(_bandSelectMaskImage, 0);
    	_piecewiseMaskImage = JAI.create("Piecewise", _piecewiseMaskPB);
    	// apply the mask
        _maskedValuePB = new ParameterBlockJAI("Multiply");
    	_maskedValuePB.setSource(_bandSelectValueImage, 0);
    	_maskedValuePB.setSource(_piecewiseMaskImage, 1);
    	_maskedValueImage = JAI.create("Multiply", _maskedValuePB);
        // format to byte
    	_formatPB3 = new ParameterBlockJAI("format");
    	_formatPB3.setSource(_maskedValueImage, 0);
		_formatPB3.setParameter("dataType", DataBuffer.TYPE_BYTE);
		_formatImage3 = JAI.create("format", _formatPB3);
		_valueImage = _formatImage3;

		// select the right state or value image for active display
		_bandActivePB = new ParameterBlockJAI("scale");
    	_bandActivePB.setSource(_stateImage, 0);
    	_bandActiveImage = JAI.create("scale", _bandActivePB);

		_finalImage = _bandActiveImage;

    }
	protected void prepareControl() {
		super.prepareControl();
		// createControl builds the select panel from _selectModel, so the model must exist before
		// the controls are made.
		_selectModel = new InstrumentPlacementBandSelectModel();
		_selectModel.setBandCount(getBandCount());
        // Now register us to receive selecting events from instrument band panel
		_selectModel.addPropertyChangeListener(this);
	}
    protected void createControl() {
		// Wraps the inherited control component in a vertical box, with the band select panel
		// above it, inside a new _controlPanel.
		super.createControl();
    	_controlPanel = new JPanel();
		_controlPanel.setLayout(new BorderLayout());
		JPanel controlComp = _controlComp;
		_selectPanel = new ArmRoughnessSelectPanel(_selectModel);
		JPanel comp = new JPanel();
		comp.setLayout(new BoxLayout(comp, BoxLayout.Y_AXIS));
		comp.add(_selectPanel);
		comp.add(controlComp);
		_controlComp = comp;		
		_controlPanel.add( _controlComp, BorderLayout.CENTER);
        // Add reset button
        JPanel buttonpanel = new JPanel();
  		buttonpanel.setLayout(new GridLayout(1, 2));
        JButton button = new JButton("Reset");
        button.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent event) {
        	   // Reset restores both the inherited range model and the band selection.
        	   _rangeModel.reset();
        	   _selectModel.reset();
           }
        });
        buttonpanel.add(button);
        _controlPanel.add(buttonpanel, BorderLayout.SOUTH);
    }
    public void propertyChange(PropertyChangeEvent event) {
    	super.propertyChange(event);
        // Only this property is handled beyond the superclass, and its new value must be an
        // Integer or the cast throws. Band 0 means the state view. Any other index points both the
        // mask and the value selections at that band and shows the value branch.
        if(event.getPropertyName().equalsIgnoreCase("instrument_selected_band")) {
        	int band = ((Integer)event.getNewValue()).intValue();
    		if (band == 0) {
    	    	_bandActivePB.setSource(_stateImage, 0);
    		} else {
    			// switch the mask to the selected band
    		    double[][] matrix = (double[][])BandCombineUtil.createBandSelectMatrix(band, getBandCount());
    		    _bandSelectMaskPB.setParameter("matrix", matrix);
    		    // setParameterBlock on the existing node makes it re-render with the new matrix
    		    // while the nodes that consume it stay in place.
    		    _bandSelectMaskImage.setParameterBlock(_bandSelectMaskPB);
    		    // also adjust value selection
    		    _bandSelectValuePB.setParameter("matrix", matrix);
    		    _bandSelectValueImage.setParameterBlock(_bandSelectValuePB);
    	    	_bandActivePB.setSource(_valueImage, 0);
    		}
	    	// Runs in both cases, so the active image always follows the latest choice.
	    	_bandActiveImage.setParameterBlock(_bandActivePB);
    		// broadcast the property change
    		if(_overlay != null ) {
    			// The overlay gets the same event, so its hue mode changes together with the base
    			// image.
    			_overlay.propertyChange(event);
    		}
        }
    }
    // release references to parts of graph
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
    	
    	// call super after nullifying added graph nodes
    	super.nullify();
    }
    /**
     * Gives one label per band: index 0 "State", index 1 "Overall", index 2 "Ring" when present,
     * then one-based "Band N". For example, 5 bands give State, Overall, Ring, Band 4, Band 5.
     * Fewer than 2 bands throw, because index 1 is always written.
     */
    protected String[] getDataNodeKeys() {
    	int count = getBandCount();
    	String[] keys = new String[count];
    	keys[0] = "State";
    	keys[1] = "Overall";
    	if (count > 2) {
    		keys[2] = "Ring";
    	}
    	for (int i = 3; i < count; i++) {
    		keys[i] = "Band " + (i + 1);
    	}
    	return keys;
    }
	public int getBandCount() {
		// Read from the loaded image rather than the display graph, whose branches are
		// single-band.
		return _loadImage.getNumBands();
	}
	public void checkPreferences() {
        super.checkPreferences();
        // When preferences are off, the band is neither restored nor saved.
        if (!_model.getBooleanProperty("use_preferences")) {
            return;
        }
		ImagePreferences prefs = (ImagePreferences) _model.getProperty("image_preferences");
		ImagePreferenceIdentifier id =
			new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType);
		// Restores the stored band for this product, size, geometry and projection combination
		// before the saving listener below is attached.
		if (prefs.contains(id)) {
			Map map = prefs.getAll(id);
			@SuppressWarnings("unused") Integer gain = null;
			Integer gain2 = (Integer) map.get("instrument_selected_band");
			if (gain2 != null) {
				_selectModel.setSelectedBand(gain2.intValue());
			}
		}
		// Stores each select-model property change under the same identifier, so the band choice
		// is kept for products of this kind.
		_selectModel.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String name = e.getPropertyName();
				Object value = e.getNewValue();
				ImagePreferences prefs = (ImagePreferences) _model.getProperty("image_preferences");
				prefs.add(
						new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType),
						e.getPropertyName(),
						e.getNewValue());
			}
		});		
	}
}
