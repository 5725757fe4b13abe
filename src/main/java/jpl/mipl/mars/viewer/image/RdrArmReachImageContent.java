/*
 * Turns a multi-band arm reachability product into a byte display image and a text readout of each
 * pixel's configuration bits. createGraph appends a chain to the base class output: it widens to
 * int, passes through a multiplexmask step whose sampleFlags follow the configuration selection,
 * and goes through BandMinMaxSubsetter, whose band indices follow the arm selection. It then
 * multiplies by magicNumber and narrows back to byte. prepareControl fills an ArmReachSelectModel
 * with the label's band and configuration names, and propertyChange pushes its selections into the
 * mask and min steps. getDataNodeKeys and getPixelData produce matching rows for the pixel
 * readout, and checkPreferences restores and saves the selections per product key.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.ArmReachSelectModel;
import jpl.mipl.mars.viewer.ui.ArmReachSelectPanel;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;

import org.w3c.dom.Document;

public class RdrArmReachImageContent extends RdrImageContentBase {

	private final String __classname = RdrArmReachImageContent.class.getName();

	protected ArmReachSelectModel _selectModel;   // note that this is a class, not an interface
	
	ArmReachabilityBandNames bandsNameUtil;
	
	protected ParameterBlockJAI _bandSelectPB;
	protected RenderedOp _bandSelectImage;
	
	protected ParameterBlockJAI _bitMaskViaAndPB;
	protected RenderedOp _bitMaskViaAndImage;
	
	protected BandMinMaxSubsetter _minFilterChain;
	protected RenderedOp _minFilterImage;

	/**
	 * Spreads small minimum values over the byte range: a minimum of 1 becomes 85, 2 becomes 170
	 * and 3 becomes 255, the byte maximum. The threshold ranges in RdrArmReachImageOverlay (75 to
	 * 95 and 160 to 190) contain 85 and 170.
	 */
	static double magicNumber = 85.0;
	
	protected ParameterBlockJAI _multiplyToColorPB;
	protected RenderedOp _multiplyToColorImage;
	
	protected ParameterBlockJAI _formatPB;
	protected RenderedOp _formatImage;
	
	ParameterBlockJAI formatIntFirstPB;
	RenderedOp formatIntFirstOp;

	RenderedOp formatAImage;
	
	ParameterBlockJAI absolute2PB;
	RenderedOp absolute2Op;

	ParameterBlockJAI absolute3PB;
	RenderedOp absolute3Op;
	
	ParameterBlockJAI _maskPB;
	RenderedOp _maskImage;

	ParameterBlockJAI _constantPB;
	RenderedOp _constantImage;

	ParameterBlockJAI _cScalePB;
	RenderedOp _cScaleImage;

	
	/**
	 * Keeps the base class's final image from before this chain replaces _finalImage with
	 * _formatImage.
	 */
	RenderedOp _originalFinalImage;

	/**
	 * Holds one name per band of _loadImage and is filled by loadBandNames. getBandCount,
	 * getDataNodeKeys and createControl index into it, so it must be set before they run.
	 */
	protected String[] arm_band_names;
	/**
	 * Configuration names from the label, handed unchanged to the select model.
	 */
	protected String[] cfg_mask_names;

	public static final int CONFIGURATION_ID_MAX = 7;

	/**
	 * Controls both the three key rows in getDataNodeKeys and the three header rows in
	 * getPixelData; the two must stay in step so each key labels the matching data row.
	 */
	static boolean dataNodeIncludesKey = true;

	public RdrArmReachImageContent(String sourceType, String displayType, PropertyManager model) {
		super(sourceType,  displayType, model);
	}

	public RdrArmReachImageContent(RenderedOp image, String imageName, String displayType, PropertyManager model) {
		super(image, imageName, displayType, model);
	}

	/**
	 * Implemented for band subsetting, split, combine, and so on
	 */

	protected void createGraph() {
		// super.createGraph runs first because the chain below starts from the _finalImage it
		// leaves.
		super.createGraph();

		// *** Create a source ("constant") image for readout at the end, unviewable

		Byte[] bandValues = new Byte[1];
		// The constant image has one byte band of value 0, as wide and high as _loadImage, and
		// needs no source.
		bandValues[0] = new Byte("0");

		_constantPB = new ParameterBlockJAI("constant");
		_constantPB.setParameter("width",   new Float(_loadImage.getWidth()));
		_constantPB.setParameter("height",  new Float(_loadImage.getHeight()));
		_constantPB.setParameter("bandValues",  bandValues);
		// No sources are needed
		_constantImage = JAI.create("constant", _constantPB);

		// The constant is scaled by the current _scale; setScale later updates this same parameter
		// block so it keeps matching the zoom.
		_cScalePB = new ParameterBlockJAI("scale");
		_cScalePB.setSource(_constantImage, 0);
		_cScalePB.setParameter("xScale", _scale);
		_cScalePB.setParameter("yScale", _scale);
		_cScaleImage = (RenderedOp) JAI.create("scale", _cScalePB);
		// ***
		
		// *******************************************************************
		// Chain:
		// Mask/eliminate configuration bits first, discarding some bands
		// Get minimum of remaining bands to find cfg under particle
		// Multiply minimum cfg by a value to separate them into ranges
		//   Set up ranges of luminous intensity for each cfg
		// Send out to display
		
		_originalFinalImage = _finalImage;

		ParameterBlockJAI formatAPB = new ParameterBlockJAI("format");
		formatAPB.setSource(_finalImage, 0);
		// 3 is DataBuffer.TYPE_INT, so the mask step works on int samples rather than on the
		// original type.
		formatAPB.setParameter("dataType", 3); // INT
		formatAImage = JAI.create("format", formatAPB);
	
		// Multiplex Mask removes the bits we don't need
		_maskPB = new ParameterBlockJAI("multiplexmask");
		_maskPB.setParameter("shift", (byte) 0x00);
		_maskPB.setParameter("mask", (byte) 0x03);
		_maskPB.setParameter("width", (byte) 2);
		_maskPB.setParameter("count", (byte) 16);
		_maskPB.setParameter("operation", 1);
		// Leading parameter is the sample to move to pixel as configuration bits;
		// the below will leave everything in its original order, without dups
		// so the dead bands are still there
		_maskPB.setParameter("sampleFlags", new boolean[] {});
		_maskPB.setSource(formatAImage, 0);
		// propertyChange later resets this node's parameter block with the configuration flags, so
		// the node itself is kept rather than rebuilt.
		_maskImage = JAI.create("multiplexmask", _maskPB);
		
		// Min filter finds lowest value under particle
		_minFilterChain = new BandMinMaxSubsetter(0, _cScaleImage);
		// The subsetter is built with the scaled constant image and then given the mask output as
		// its source; its band indices are set later from the arm selection in propertyChange.
		_minFilterChain.setSourceImage((RenderedOp) _maskImage);

		// getFinalImage is read only after setSourceImage, so the min step starts from the mask
		// output.
		_minFilterImage = (RenderedOp) _minFilterChain.getFinalImage();


	    _multiplyToColorPB = new ParameterBlockJAI("multiplyconst");
	    // One constant applies to every band: a minimum of 2 becomes 2 * 85 = 170.
	    double constants[] = new double[1];
	    constants[0] = magicNumber; //red
		_multiplyToColorPB.setParameter("constants", constants);
		_multiplyToColorPB.setSource(_minFilterImage, 0);
		_multiplyToColorImage = JAI.create("MultiplyConst", _multiplyToColorPB);

		_formatPB = new ParameterBlockJAI("format");
		_formatPB.setSource(_multiplyToColorImage, 0);
		// 0 is DataBuffer.TYPE_BYTE; narrowing back to bytes gives the display its 8-bit samples.
		_formatPB.setParameter("dataType", 0); // BYTE
		_formatImage = JAI.create("format", _formatPB);

		// The formatted image is the displayed result
		_finalImage = _formatImage;
	}

	/**
	 * Writes the component count, color space type, pixel size and ICC profile to standard output.
	 * The profile step requires the color space to be an ICC_ColorSpace, or the cast throws
	 * ClassCastException.
	 */
	protected void printColorModel(RenderedOp renderedImage, String label) {
		System.out.println(">>Color Model info for "+label);
		ColorModel colorModel = renderedImage.getColorModel();
		if (colorModel != null) {
			System.out.println("Num components = "+colorModel.getNumComponents());
			System.out.println("Color space ID = "+colorModel.getColorSpace().getType());
			System.out.println("Pixel size     = "+colorModel.getPixelSize());
			System.out.println("ColorModel itself = " + colorModel);
			ICC_Profile iccProfile = ((ICC_ColorSpace) renderedImage.getColorModel().getColorSpace()).getProfile();
			System.out.println("ICC Profile itself = " + iccProfile);
		} else {
			System.out.println("ColorModel is NULL");
		}
		System.out.println();
		System.out.println();
	}
	
	/**
	 * Writes the sample model's data type and text form, or a NULL notice, to standard output.
	 */
	protected void printSampleModel(RenderedOp renderedImage, String label) {
		System.out.println(">>Sample Model info for "+label);
		SampleModel sampleModel = renderedImage.getSampleModel();
		if (sampleModel != null) {
			System.out.println("Data Type      = "+sampleModel.getDataType());
			System.out.println("SampleModel itself = " + sampleModel);
		} else {
			System.out.println("SampleModel is NULL");
		}
		System.out.println();
		System.out.println();
	}
	
	/**
	 * Builds a row of eight 2-bit fields from cd, highest field first, followed by cd in hex.
	 * Field ii is marked with '>' only when isParticle is true and idxs[ii] is true; otherwise it
	 * gets a leading space. Example: cd = 0x001B with isParticle false yields fields 0 0 0 0 0 1 2
	 * 3, so the result is a space, ' 0 ' five times, ' 1 ', ' 2 ', ' 3 ', then ' (0x001B)'.
	 */
	protected String convertIntToConfig(int cd, boolean isParticle, boolean[] idxs) {
		String NA = "N/A"; // Not Applicable
		String NK = null;
		String disp = NK; // display value
		
		// Pads to at least four hex digits; both callers mask cd to 16 bits, so no more than four
		// appear.
		String hexString = new String("0x" + String.format("%04x", cd).toUpperCase());

// @todo If not particle, return "N/A"
		
		String result = new String(" ");
		// Loop through the eight 2-bit configuration fields of cd, highest first
		for (int ii=7; ii>=0; ii--) {
			int mask = (0x03 << (2 * ii));
			// The unsigned shift brings field ii down to the range 0 to 3. For cd = 0x001B and ii
			// = 1, (0x1B & 0x0C) >>> 2 = 2.
			int value = (cd & mask) >>> (2 * ii);
				String formatted = padValue(value);
				// Selected configurations are marked with '>'
				if (isParticle && (ii < idxs.length)) {
					if (idxs[ii]) {formatted = ">" + formatted + " ";} 
					else {formatted = " " + formatted + " ";}
				} else {
					formatted = " " + formatted + " ";
				}
			result = result + formatted;
		}
		
		if (result == null || result.length() <= 0) {
			// Fallback to raw bits
			result = hexString;
		} else {
			result = result + " (" + hexString + ")";			
		}
		
		return result;
	}
	
	protected String padValue(int value) {
		return (value + "");
	}


	/**
	 * Creates the selection model and registers this object as its listener so selection changes
	 * reach propertyChange. loadBandNames must run before the two setters because they read
	 * arm_band_names and cfg_mask_names.
	 */
	protected void prepareControl() {
		super.prepareControl();
		_selectModel = new ArmReachSelectModel();
		_selectModel.addPropertyChangeListener(this);
		
		loadBandNames();
		_selectModel.setArmSet(arm_band_names);
		_selectModel.setConfigurationSet(cfg_mask_names);
	}

	/**
	 * Places an ArmReachSelectPanel for the model in the center and a Reset button at the bottom
	 * that calls reset on the model.
	 */
	protected void createControl() {
		_controlPanel = new JPanel();
		_controlPanel.setLayout(new BorderLayout());

		Vector bandNames = new Vector();
		for (int ii=0; ii < arm_band_names.length; ii++) {
			bandNames.add("(" + ((ii + 1) + ") " + arm_band_names[ii]));
		}
		_controlComp = new ArmReachSelectPanel(_selectModel);
		_controlPanel.add(_controlComp, BorderLayout.CENTER);

		JPanel bottoms = new JPanel();
		bottoms.setLayout(new GridLayout(1, 2));
		JButton resetButton = new JButton("Reset");
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_selectModel.reset();
			}
		});
		bottoms.add(resetButton);

		_controlPanel.add(bottoms, BorderLayout.SOUTH);
	}
	
	/**
	 * Gives arm_band_names exactly one entry per band of _loadImage, using label names where the
	 * label has them and a one-based 'Band n' otherwise. With 4 image bands and 2 label names, the
	 * result is the two label names, 'Band 3' and 'Band 4'. Label names beyond the band count are
	 * dropped.
	 */
	protected void loadBandNames() {
		Document labelDoc = this.getLabel();
		ArmReachabilityBandNames table = new ArmReachabilityBandNames(labelDoc, this._model);
		List bandsList = table.getBandsNames();
		List configsList = table.getConfigurationNames();
		
		int bandsCount = bandsList.size();
		int configsCount = configsList.size();
		int imageBandCount = _loadImage.getNumBands();
		
		this.arm_band_names = new String[imageBandCount];
		String bandStr = null;
		for (int x = 0; x < imageBandCount; x++) {
			bandStr = null;
			if (x < bandsCount) {
				bandStr = (String)bandsList.get(x);
			} else {
				bandStr = "Band " + (x + 1);
			}
			this.arm_band_names[x] = bandStr;
		}

		//  configuration names
		this.cfg_mask_names = new String[configsCount];
		for (int i = 0; i < configsCount; i++) {
			cfg_mask_names[i] = (String)configsList.get(i);
		}
	}
	
	/**
	 * This listens for property change events from the control and then does
	 * something with them
	 */
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		
		String eventName = event.getPropertyName();
		
		// Arm flags become a list of band indices for the min step, e.g. {true, false, true} gives
		// {0, 2}.
		if (eventName.equalsIgnoreCase("armReachArmIndices")) {
			boolean[] bb = (boolean[])event.getNewValue();
			int[] ii = convertFlagArrayToIndexArray(bb);
			_minFilterChain.setBandIndices(ii);
		} else if (eventName.equalsIgnoreCase("armReachConfigIndices")) {
			boolean[] bb = (boolean[])event.getNewValue();
			_maskPB.setParameter("sampleFlags", bb);
			// Setting the parameter block again on the existing RenderedOp makes JAI re-evaluate
			// it, so the min, multiply and format steps downstream pick up the new flags.
			_maskImage.setParameterBlock(_maskPB);
		}
	}
	
	/**
	 * Counts the true flags to size the array, then fills it with their positions in ascending
	 * order. Both null and all-false input give an empty array.
	 */
	protected int[] convertFlagArrayToIndexArray(boolean[] flags) {
		int[] result = null;
		if (flags == null) {
			result = new int[0];
		} else {
			int count = 0;
			for (int ii = 0; ii < flags.length; ++ii) {
				if (flags[ii]) {
					count++;
				}
			}
			result = new int[count];
			count = 0;
			for (int ii = 0; ii < flags.length; ++ii) {
				if (flags[ii]) {
					result[count] = ii;
					count++;
				}
			}
		}
		return result;
	}
	
	/**
	 * After super.setScale, the scaled constant image gets the same factor; setParameterBlock
	 * re-evaluates that node.
	 */
	public void setScale(float scale) {
		super.setScale(scale);
		_cScalePB.setParameter("xScale", scale);
		_cScalePB.setParameter("yScale", scale);
		_cScaleImage.setParameterBlock(_cScalePB);
	}

	/**
	 * Stops listening to the select model before dropping it, then clears this class's chain
	 * references and lets the base class release its own.
	 */
	public void nullify() {
		if (_selectModel != null) {
			_selectModel.removePropertyChangeListener(this);
		}
		_selectModel = null;
		_formatImage = null;
		_formatPB = null;
		_multiplyToColorImage = null;
		_multiplyToColorPB = null;
		_bitMaskViaAndImage = null;
		_bitMaskViaAndPB = null;
		_bandSelectImage = null;
		_bandSelectPB = null;
		super.nullify();
	}
	
	
	/**
	 * Returns the padded row labels: optional key rows followed by the
	 * arm band names.
	 */
	protected String[] getDataNodeKeys() {
		// Example: band names 'Arm A' and 'Arm B' with the key on give paddingLen 9 from
		// '*Shoulder'. The keys are then '*Shoulder', '*Elbow' and '*Wrist' padded to 9
		// characters, followed by 'Arm A' and 'Arm B' padded the same way.
		int bandCount = this.getBandCount();
		int arrayPadding = bandCount;

		// Short descriptive column headings
		String[] labelStrings = {"*Shoulder", "*Elbow", "*Wrist"};

		if (dataNodeIncludesKey) {
			arrayPadding = arrayPadding + labelStrings.length;
		}
		String[] keys = new String[arrayPadding];
		
		// Find maximum string length to use for padding
		int paddingLen = 0;
		// Check names of pixel bands
		for (int ii=0; ii<bandCount; ++ii) {
			if (this.arm_band_names[ii].length() > paddingLen) {
				paddingLen = this.arm_band_names[ii].length();
			}
		}
		// If using key, include key names in checks for number of chars
		if (dataNodeIncludesKey) {
			for (int ii=0; ii<labelStrings.length; ii++) {
				if (labelStrings[ii].length() > paddingLen) {
					paddingLen = labelStrings[ii].length();
				}
			}
		}
		// Left-justified format, e.g. '%-9s', so every key has the same width.
		String lengthSpecifier = "%-" + paddingLen + "s";

		int keyRows = 0;
		if (dataNodeIncludesKey) {
			keyRows = labelStrings.length;
			// Create key values
			for (int ii=0; ii<labelStrings.length; ++ii) {
				keys[ii] = String.format(lengthSpecifier, labelStrings[ii]);
			}
		}

		// Add band names after the key rows
		for (int ii=0; ii<bandCount; ++ii) {
			// Band names go after the key rows so their positions line up with the header and band
			// rows from getPixelData.
			keys[ii+keyRows] = String.format(lengthSpecifier,this.arm_band_names[ii]);
		}
		
		return keys;
	}
	
	/**
	 * Reads the samples of _loadImage at (x, y) and returns the three header rows when the key is
	 * on, then one configuration row per band. Each band's low 16 bits go through
	 * convertIntToConfig, marked only for bands set in the arm flags and configurations set in the
	 * configuration flags. armBools needs an entry for every band.
	 */
	public List getPixelData(int x, int y) {
		int bandCount = this.getBandCount();
		int[] samples = new int[bandCount];
		// Only the one-pixel rectangle at (x, y) is computed, and getPixel reads it with the same
		// image coordinates.
		Raster raster = _loadImage.getData(new Rectangle(x, y, 1, 1));
		int[] values = raster.getPixel(x, y, samples);

		boolean[] armBools = this._selectModel.getArmIndices();
		boolean[] configBools = this._selectModel.getConfigurationIndices();
		
		List aList = new ArrayList();
		
		if (dataNodeIncludesKey) {
			// Each header letter sits in a three-character column that lines up with the matching
			// field from convertIntToConfig, highest field first.
			String[] configLetters = {"O", "O", "O", "O", "I", "I", "I", "I"};
			String toAdd = "  " + configLetters[0] + "  " + configLetters[1]
							+ "  " + configLetters[2] + "  "+ configLetters[3]
							+ "  " + configLetters[4] + "  " + configLetters[5]
							+ "  " + configLetters[6] + "  "+ configLetters[7] + ""; 
			aList.add(toAdd);
			String[] upDownLevelLetters = {"U", "U", "D", "D", "U", "U", "D", "D"};
			toAdd = "  " + upDownLevelLetters[0] + "  " + upDownLevelLetters[1]
					+ "  " + upDownLevelLetters[2] + "  "+ upDownLevelLetters[3]
					+ "  " + upDownLevelLetters[4] + "  " + upDownLevelLetters[5]
					+ "  " + upDownLevelLetters[6] + "  "+ upDownLevelLetters[7] + ""; 
			aList.add(toAdd);
			upDownLevelLetters = new String[] {"U", "D", "U", "D", "U", "D", "U", "D"};
			toAdd = "  " + upDownLevelLetters[0] + "  " + upDownLevelLetters[1]
					+ "  " + upDownLevelLetters[2] + "  "+ upDownLevelLetters[3]
					+ "  " + upDownLevelLetters[4] + "  " + upDownLevelLetters[5]
					+ "  " + upDownLevelLetters[6] + "  "+ upDownLevelLetters[7] + ""; 
			
			aList.add(toAdd);
		}
		
		for (int k=0; k<values.length; ++k) {
			int armLastIdx = -1;
			boolean save = armBools[k];
			// Only the low 16 bits, the eight 2-bit fields, are shown.
			int cfgValue = values[k] & 0x0000FFFF;
			String cfg_disp = convertIntToConfig(cfgValue, save, configBools);
			aList.add(cfg_disp);
		}
		
		return aList;
	}

	/**
	 * For each band, builds a row with the raw 16-bit value in decimal and binary and its unmarked
	 * configuration string. Where those images have band k, it also appends the sample from the
	 * multiply step and from the min step.
	 */
	public List getPixelDataDebug(int x, int y) {
		List aList = null;
		
		boolean[] armBools = this._selectModel.getArmIndices();
		boolean[] configBools = this._selectModel.getConfigurationIndices();
		
		int[] samples = new int[this.getBandCount()];
		Raster raster = _multiplyToColorImage.getData(new Rectangle(x, y, 1, 1));
		int[] absValues = raster.getPixel(x, y, samples);
		
		samples = new int[this.getBandCount()];
		raster = _loadImage.getData(new Rectangle(x, y, 1, 1));
		int[] values = raster.getPixel(x, y, samples);
		
		samples = new int[this.getBandCount()];
		raster = _maskImage.getData(new Rectangle(x, y, 1, 1));
		int[] lyrValues = raster.getPixel(x, y, samples);
		
		samples = new int[this.getBandCount()];
		raster = _minFilterImage.getData(new Rectangle(x, y, 1, 1));
		int[] minValues = raster.getPixel(x, y, samples);
		
		aList = new ArrayList();
		for (int k=0; k<values.length; ++k) {
			int binValue = values[k] & 0x0000FFFF;
			String cfg_disp = binValue + " / " + Integer.toBinaryString(binValue) + " / "+ convertIntToConfig(binValue, false, new boolean[0]) + " ";
			if (k < absValues.length) {
				cfg_disp = cfg_disp + " {Abs:" + absValues[k] + "}";
			}
			if (k < minValues.length) {
				cfg_disp = cfg_disp + " [Mask:" + minValues[k] + "]";
			}
			aList.add(cfg_disp);
		}
		
		return aList;
	}


	/**
	 * Number of bands in the input and output
	 */
	public int getBandCount() {
		// After loadBandNames the array length equals the band count of _loadImage, so the image
		// is asked directly only when the array is empty.
		if (this.arm_band_names.length > 0) {
			return this.arm_band_names.length;
		}
		return _loadImage.getNumBands();
	}
	
	/**
	 * Checks for changed preferences
	 * 
	 */
	public void checkPreferences() {
		super.checkPreferences();
		
		// Nothing is restored or saved unless the 'use_preferences' property is on.
		Boolean usePrefs = _model.getBooleanProperty("use_preferences");
		if (usePrefs == false) {
			return;
		}
		
		ImagePreferences prefs = (ImagePreferences) _model.getProperty("image_preferences");
		// Preferences are keyed by product, size, geometry and projection type, so each such
		// combination keeps its own selections.
		ImagePreferenceIdentifier keys = new ImagePreferenceIdentifier(_productType, _sizeType, 
				_geometryType, _projectionType);
		if (prefs.contains(keys)) {
			Map map = prefs.getAll(keys);
			Object value = null;
			
			value = map.get("armReachArmIndices");
			if (value != null) {
				// Stored values are applied before the saving listener below is added, so
				// restoring them does not write them back through that listener.
				this._selectModel.setArmIndices((boolean[])value);
			}
			
			value = map.get("armReachConfigIndices");
			if (value != null) {
				this._selectModel.setConfigurationIndices((boolean[])value);
			}
		}
		
		// set up listener to update preferences as user updates selections
		_selectModel.addPropertyChangeListener( new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				String propName = event.getPropertyName();
				Object propVal = event.getNewValue();
				
				ImagePreferences prefs = (ImagePreferences) _model.getProperty("image_preferences");
				
				ImagePreferenceIdentifier keys = new ImagePreferenceIdentifier(_productType, _sizeType, 
					_geometryType, _projectionType);
				prefs.add(keys, event.getPropertyName(), event.getNewValue());
			}
		});
	}

	

}
