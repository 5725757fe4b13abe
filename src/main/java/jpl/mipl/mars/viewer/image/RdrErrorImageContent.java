package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.DataBuffer;
import java.beans.PropertyChangeEvent;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.ErrorBandSelectModel;
import jpl.mipl.mars.viewer.ui.ErrorBandSelectPanel;

/**
 * Class which extends <code>RdrFormatImageContent</code> for the purpose of handling Error Maps
 * .
 * 
 * @see jpl.mipl.mars.viewer.image.BaseImageContent
 * @see jpl.mipl.mars.viewer.image.RdrFormatImageContent
 * 
 *  
 */
public class RdrErrorImageContent extends RdrFormatImageContent {
	private final String __classname = RdrErrorImageContent.class.getName();

	protected int _bandCount;

	protected ParameterBlockJAI _constantPB;

	protected RenderedOp _constantImage;

	protected ParameterBlockJAI _cScalePB;

	protected RenderedOp _cScaleImage;


	protected RenderedOp _originalFinalImage;
	/**
	 * None of these fields has an initializer. createGraph runs inside the base constructor and
	 * assigns them there, so an added "= null" would wipe them after that constructor returns, and
	 * propertyChange would then fail.
	 */
	protected ParameterBlockJAI _bandSelectValuePB;
	protected RenderedOp _bandSelectValueImage;

	ErrorBandSelectModel _selectModel;

	ErrorBandSelectPanel _selectPanel;

	/**
	 * Creates the shell for <code>RdrErrorImageContent</code>.
	 * 
	 * @param fileName
	 * 
	 * @param type
	 *            product type (Data Node Tag: PRODUCT_TYPE)
	 * 
	 * @param rootModel
	 *            data model
	 */
	public RdrErrorImageContent(String fileName, String type,
			PropertyManager rootModel) {
		// Defaults to a fixed display range of 0 to 0.1, the same range that createHistogram bins.
		this(fileName, type, rootModel, 0, 0.1); // by default we set the range
		// model to a fixed range
	}

	protected RdrErrorImageContent(String fileName, String type,
			PropertyManager rootModel, double fixedMin, double fixedMax) {
		super(fileName, type, rootModel, fixedMin, fixedMax);
		
	}

	/**
	 * Constructor used for getting deep copies of the original image.
	 * 
	 * @param origImage
	 *            original image
	 * 
	 * @param imageName
	 *            name
	 * 
	 * @param type
	 *            type tag (DataNodeTAG: <code>PRODUCT_TYPE</code>)
	 * 
	 * @param rootModel
	 *            root model
	 */
	public RdrErrorImageContent(RenderedOp origImage, String imageName,
			String type, PropertyManager rootModel) {
		this(origImage, imageName, type, rootModel, 0, 0.1); // default
		// range model
	}

	/**
	 * Constructor used for getting deep copies of the original image.
	 * 
	 * @param origImage
	 *            original image
	 * 
	 * @param imageName
	 *            name
	 * 
	 * @param type
	 *            type tag (DataNodeTAG: <code>PRODUCT_TYPE</code>)
	 * 
	 * @param rootModel
	 *            root model
	 */
	public RdrErrorImageContent(RenderedOp origImage, String imageName,
			String type, PropertyManager rootModel, double fixedDisplayMin,
			double fixedDisplayMax) {

		super(origImage, imageName, type, rootModel, fixedDisplayMin,
				fixedDisplayMax);
		
	}

	/**
	 * Create the image content graph. This methods uses the byte transcoded image
	 * (<code>_loadImage</code>) and creates a set of parallel and chained image
	 * operations as necessary for display.
	 * 
	 * <p>
	 * The following method is called from <code>BaseImageContent</code>
	 * constructor and should, when overriding, be called after any variable
	 * declaration initializations.
	 */
	protected void createGraph() {				
		super.createGraph();// the parent graph connects the load image to the final image; it is re-routed below
		
		// Keep the parent's output before _finalImage is overwritten. The band-select stage reads
		// from it.
		_originalFinalImage=_finalImage;

		_bandSelectValuePB = new ParameterBlockJAI("bandcombine");
		// Starts on band 0. propertyChange swaps in a new matrix when the user picks another band.
		double[][] bandSelectValueMatrix = BandCombineUtil
				.createBandSelectMatrix(0, getBandCount());
		_bandSelectValuePB.setParameter("matrix", bandSelectValueMatrix);
		
		_bandSelectValuePB.setSource(_originalFinalImage, 0);
		
		_bandSelectValueImage = JAI.create("bandcombine", _bandSelectValuePB);



		// Converts the band-select result to byte, so _finalImage is always byte.
		ParameterBlockJAI formatPB = new ParameterBlockJAI("format");
		formatPB.setSource(_bandSelectValueImage, 0);
		formatPB.setParameter("dataType", DataBuffer.TYPE_BYTE);
		
		_finalImage = JAI.create("format", formatPB);
	}


	// Added to synchronize slider workings

	public void setScale(float scale) {
		super.setScale(scale);

		if ((_cScalePB != null)
				&& (_cScalePB.getFloatParameter("xScale") != scale)) {
			_cScalePB.setParameter("xScale", scale);
			_cScalePB.setParameter("yScale", scale);
			_cScaleImage.setParameterBlock(_cScalePB);
		}
	}
	
	/**
	 * Data node keys are the band names, so renaming a band changes which data node it maps to.
	 */
	protected String[] getDataNodeKeys() {
		return  getBandNames();
	}

	/**
	 * Retreive the error band names for this image. These are
	 * the names used in the Data Nodes inside the Data Model.
	 * 
	 * @return array of Strings with error band names.
	 */
	protected String[] getBandNames() {
		int count;
		int i;

		String[] names;

		count = getBandCount();
		names = new String[count];
		// One band is named "error". Three bands become "Error 1", "Error 2", "Error 3". A count
		// of 0 gives an empty array.
		if (count == 1)
			names[0] = "error"; // only one band so far
		else {
			for (i = 0; i < count; i++)
				names[i] = "Error " + (i + 1);
		}
		return names;
	}

	/**
	 * Update the band count.
	 *  
	 */
	public int getBandCount() {
		// 0 means not yet read. This needs _loadImage to be set first. An image with no bands is
		// re-read on every call.
		if (_bandCount == 0)
			_bandCount = _loadImage.getNumBands();
		return _bandCount;
	}


	/**
	 * Creates a Histogram. Histogram is used for the LUT graph.
	 * 
	 * @return histogram
	 */
	protected Histogram createHistogram() {
		// 256 bins over 0 to 0.1 gives bins about 0.00039 wide. Error values above 0.1 fall
		// outside the histogram.
		int[] numBins = new int[1];
		numBins[0] = 256;

		double[] lowValue = new double[1];
		lowValue[0] = 0;

		double[] highValue = new double[1];
		highValue[0] = 0.1;

		return new Histogram(numBins, lowValue, highValue);
	}

	// **************** Control Part *************

	/**
	 * Call prior to createControl so models are initialized.
	 *  
	 */
	protected void prepareControl() {
		super.prepareControl();

		_selectModel = new ErrorBandSelectModel();
		// Registering here sends band-index changes from the select panel to propertyChange.
		_selectModel.addPropertyChangeListener(this);

		String[] bandNames = getBandNames();
		_selectModel.setBandSet(bandNames);
	}


	/**
	 * Create the display component for this content output portal.
	 */
	protected void createControl() {
		super.createControl();
		
		_controlPanel = new JPanel();
		_controlPanel.setLayout(new BorderLayout());
		
		// Take the parent's control before replacing it, so it can sit under the band selector in
		// a vertical stack.
		JPanel previous = _controlComp;
		_selectPanel = new ErrorBandSelectPanel(_selectModel);
		
		 
		JPanel temp3 = new JPanel();
		temp3.setLayout(new BoxLayout(temp3, BoxLayout.Y_AXIS)); 
		temp3.add(_selectPanel); 
		temp3.add(previous);
		
		
		_controlComp= temp3;
		_controlPanel.add(_controlComp, BorderLayout.CENTER);

		JPanel temp2 = new JPanel();
		temp2.setLayout(new GridLayout(1, 2));
		JButton resetButton = new JButton("Reset");
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Reset restores both the display range and the band selection.
				_rangeModel.reset();
				_selectModel.reset();
			}
		});
		temp2.add(resetButton);
		
		_controlPanel.add(temp2, BorderLayout.SOUTH);
	}

	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		if (event.getPropertyName().equals("error_select_model_bandIndex")) {
			// The new value must be an Integer band index, otherwise the cast throws.
			int index = ((Integer) event.getNewValue()).intValue();
			double[][] bandSelectValueMatrix = BandCombineUtil
					.createBandSelectMatrix(index, getBandCount());
			_bandSelectValuePB.setParameter("matrix", bandSelectValueMatrix);
			// Setting the new parameter block makes the downstream format node, and so
			// _finalImage, follow the selected band.
			_bandSelectValueImage.setParameterBlock(_bandSelectValuePB);

		}
		// The overlay sees every event, after this class has handled it.
		if( _overlay!=null){
        	 _overlay.propertyChange(event);
         }
		
	}

}
