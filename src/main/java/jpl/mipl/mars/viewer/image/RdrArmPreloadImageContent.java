/*
 * Extends the RDR format image content for arm preload products by appending a band-selection
 * stage to the inherited rendering graph and a band checklist to the inherited controls. Band
 * names come from the product label through loadBandNames and are padded for display by
 * getDataNodeKeys. Checklist changes arrive as "armReachConfigIndices" events, and their boolean
 * flags become band indices for the BandMinMaxSubsetter. createGraph relies on _loadImage, _scale
 * and _finalImage already being set by the superclass, and setScale and propertyChange assume
 * createGraph has run.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.ArmPreloadSelectPanel;
import jpl.mipl.mars.viewer.ui.ArmReachSelectModel;

import org.w3c.dom.Document;

/** The formatted content of an ROVER product derived from a set of RDR labels. 
 */
public class RdrArmPreloadImageContent extends RdrFormatImageContent {

	@SuppressWarnings("unused")
	private final String __classname = RdrArmPreloadImageContent.class.getName();

	protected ParameterBlockJAI _constantPB;
	protected RenderedOp        _constantImage;
	protected ParameterBlockJAI _cScalePB;
	protected RenderedOp        _cScaleImage;
	protected BandMinMaxSubsetter _maxRenderChain;
	protected RenderedOp _maxImage;
	protected int _bandCount = 8;

	ArmReachSelectModel _selectModel;
	ArmPreloadSelectPanel _selectPanel;
	
	/**
	 * cfg_band_names sets the number of bands that will be represented by the checkmarks in the panel.
	 */
	protected String[] cfg_band_names;

	/** Initializes the arm preload image content with the product's source and coded type. */
	public RdrArmPreloadImageContent(String source, 
			String type,
			PropertyManager model) {
		// The default thresholds of 0 and 600 are passed on to the superclass unchanged.
		this(source, type, model, (double) 0, (double) 600);
	}

	protected RdrArmPreloadImageContent(String source, 
			String type,
			PropertyManager model,
			double lowThresh,
			double highThresh) {
		super(source, type, model, lowThresh, highThresh);
	}

	public RdrArmPreloadImageContent(RenderedOp source, 
			String subType,
			String type,
			PropertyManager model) {
		this(source, subType, type, model, (double) 0, (double) 600);
	}

	public RdrArmPreloadImageContent(RenderedOp source, 
			String subType,
			String type,
			PropertyManager model,
			double lowThresh,
			double highThresh) {
		super(source, subType, type, model, lowThresh, highThresh);
	}

	protected void createGraph() {
		super.createGraph();

		//
		// Create a constant zero image
		//
		Byte[] values = {new Byte("0")};
		// The zero image matches _loadImage in width and height, so after scaling it lines up
		// pixel for pixel with the zoomed data image.
		_constantPB = new ParameterBlockJAI("constant");
		_constantPB.setParameter("width", 
				new Float(_loadImage.getWidth()));
		_constantPB.setParameter("height", 
				new Float(_loadImage.getHeight()));
		_constantPB.setParameter("bandValues", values);
		_constantImage = JAI.create("constant", _constantPB);

		_cScalePB = new ParameterBlockJAI("scale");
		_cScalePB.setSource(_constantImage, 0);
		// The scale starts at the current zoom, and setScale keeps it in step afterwards.
		_cScalePB.setParameter("xScale", _scale);
		_cScalePB.setParameter("yScale", _scale);
		_cScaleImage = JAI.create("scale", _cScalePB);
		
		_maxRenderChain = new BandMinMaxSubsetter(1, _cScaleImage);
		// The subsetter reads the superclass's finished image, and the next lines make its output
		// the image this content exposes.
		_maxRenderChain.setSourceImage(_finalImage);

		_maxImage = _maxRenderChain.getFinalImage();
		
		_finalImage = _maxImage;

		return;
	}

	public void setScale(float zoom) {
		super.setScale(zoom);
		// A zoom equal to the current xScale, for example 2.0 when xScale is already 2.0, skips
		// resetting the scale node and so avoids a re-render.
		if ( _cScalePB.getFloatParameter("xScale") != zoom) {
			_cScalePB.setParameter("xScale", zoom);
			_cScalePB.setParameter("yScale", zoom);
			_cScaleImage.setParameterBlock(_cScalePB);
		} 	
	}

	public void nullify() {
		// Subclass nodes are released before super.nullify tears down the inherited graph.
		_finalImage = null;

		_maxRenderChain.nullify();
		_maxRenderChain = null;
		
		_cScaleImage = null;
		_cScalePB = null;
		_constantImage = null;
		_constantPB = null;

		super.nullify();
	}

	/**
	 * Each name is left-justified to the longest name's width. For example, "Fe" and "Mg2" give
	 * the format "%-3s" and the keys "Fe " and "Mg2". This needs cfg_band_names to hold at least
	 * getBandCount entries, which loadBandNames guarantees.
	 */
	protected String[] getDataNodeKeys() {
		String[] key = {};
		int numKeys = this.getBandCount();

		String[] bandKeys = new String[numKeys];
		for (int e=0;e<numKeys;e++) {
			bandKeys[e] = "Band " + e;
		}

		int nKeys = getBandCount();
		String[] formattedKeys = new String[nKeys];
		int maxWidth = 0;
		for(int v=0;v<nKeys;v++) {
			if (cfg_band_names[v].length() > maxWidth) {
				maxWidth = cfg_band_names[v].length();
			}
		}
		//setup the format for padding
		String pad = "%-" + maxWidth + "s";
		for(int v=0;v<nKeys;v++) {
			formattedKeys[v] = String.format(pad, cfg_band_names[v]);
		}

		return formattedKeys;
	}

	protected void prepareControl() {
		super.prepareControl();

		// The listener is registered before the model is configured, so changes the model reports
		// reach propertyChange. loadBandNames must fill cfg_band_names before setConfigurationSet
		// reads it.
		_selectModel = new ArmReachSelectModel();
		_selectModel.addPropertyChangeListener(this);
		loadBandNames();
		_selectModel.setConfigurationSet(cfg_band_names);
	}

	protected void createControl() {
		super.createControl();

		_controlPanel = new JPanel();
		_controlPanel.setLayout(new BorderLayout());

		// The inherited control component is stacked below the checklist in a vertical box, and
		// the box becomes the new _controlComp.
		JPanel dataRender = _controlComp;
		// Create and add the panel
		_selectPanel = new ArmPreloadSelectPanel(_selectModel);

		JPanel layoutPanel = new JPanel();
		layoutPanel.setLayout(new BoxLayout(layoutPanel, BoxLayout.Y_AXIS));
		layoutPanel.add(_selectPanel);
		layoutPanel.add(dataRender);

		_controlComp = layoutPanel;
		
		_controlPanel.add(_controlComp, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1,2));

		JButton reset = new JButton("Reset");
		reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reset restores both the inherited range settings and the band selection.
				_rangeModel.reset();
				_selectModel.reset();
			}
		}
				);
		buttonPanel.add(reset);

		_controlPanel.add(buttonPanel, BorderLayout.SOUTH);
	
		return;
	}
	
	protected void loadBandNames() {
		
		//retrieve bandnames from existing label.
		Document doc = getLabel();
		
		ArmPreloadBandNames bandNames = new ArmPreloadBandNames(
				doc,
				_model);

		List<String> toparse = bandNames.getBandsNames();
		
		int mNums = toparse.size(); 
		// The array is sized by the image's band count, not the label list. Extra label names are
		// dropped, and missing ones get 1-based generic names; for example, 8 bands with 6 label
		// names end with "Band 7" and "Band 8".
		int baseNum = _loadImage.getNumBands();
		
		cfg_band_names = new String[baseNum];
			
		Object pool = null;
		
		/**
		 * Use the label's band names, falling back to generic names for the rest.
		 */
		for (int h = 0; h < baseNum; h++) {
			if (h < mNums) {
				cfg_band_names[h] = toparse.get(h);
			} else {
				cfg_band_names[h] = "Band "+(h+1);
			}
		}
	}
	
	public int getBandCount() {
		return _loadImage.getNumBands();
	}

	protected Histogram createHistogram() {
		// Builds a single-band histogram with 5 bins of width 1 covering values 0 through 4.
		int[] bins = new int[1];
		double[] low = new double[1];
		double[] high = new double[1];
		bins[0] = 5;
		low[0] = (double) 0.0;
		high[0] = (double) 5;

		return new Histogram(bins, low, high);
	}
	
	/**
	 * Returns the positions of true flags in ascending order, so {true, false, true} gives {0, 2},
	 * and null gives an empty array. The first pass counts the true flags so the output array has
	 * the exact size.
	 */
	protected int[] convertFlagArrayToIndexArray (boolean[] source) {
		if (source == null) {
			return new int[0];
		}

		int size = 0;
		for (int flagIndex = 0; flagIndex< source.length ; flagIndex++) {
			if (source[flagIndex] == true) {
				size++;
			}
		}
		
		int[] output = new int[size];
		
		int out = 0;
		for (int flagIndex = 0; flagIndex< source.length ; flagIndex++) {

			if (source[flagIndex] == true) {
				output[out] = flagIndex;
				out++;
			}
		}
		
		return output;
	}
	
	/* 
	 * PropertyListener that is cumulative between this object and the Overlay
	 * @see jpl.mipl.mars.viewer.image.RdrFormatImageContent#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// The superclass handles the event first, so inherited properties keep working.
		super.propertyChange(event);

		String name = event.getPropertyName();

		if (name.equalsIgnoreCase("armReachConfigIndices")) {
			// The cast assumes the select model sends a boolean array, with one flag per band.
			boolean[] newValue = (boolean[]) event.getNewValue();
			int[] indices = convertFlagArrayToIndexArray(newValue);

			_maxRenderChain.setBandIndices(indices);
		}
	}
}
