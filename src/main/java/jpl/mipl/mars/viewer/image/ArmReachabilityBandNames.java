/*
 * Works out two ordered lists for an arm reachability image: band names naming the instruments,
 * one per band, and configuration names for the arm poses. Construction does the lookup at once.
 * An MSL product namespace from the file finder fills both lists with built-in names. Otherwise
 * the label's INSTRUMENT_BAND_ID and CONFIGURATION_BIT_ID items are read, and each list that is
 * still empty falls back to its own built-in names. The label is either a document passed in or
 * comes from the image file's metadata, queried with XPath through DOMutils.
 */
package jpl.mipl.mars.viewer.image;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.metadata.IIOMetadata;
import javax.media.jai.RenderedOp;

import jpl.mipl.io.ImageUtils;
import jpl.mipl.io.util.DOMutils;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class to determine the band names of an arm reach image. 
 * 
 * NOTE: CAN BE MERGED WITH ArmPreloadBandNames
 */
public class ArmReachabilityBandNames {
	/**
	 * May be null, in which case the namespace step is skipped.
	 */
	protected PropertyManager _propertyManager = null;
	//parts of the final list of bandnames to be used or default
	protected List<String> _bandNames;
	/**
	 * Filled by the same steps as _bandNames but kept separate from it, and read through
	 * getConfigurationNames and getConfigurationCount.
	 */
	protected List<String> _configNames;
	protected RenderedOp _loadImage;
	protected String _imageFilepath;
	protected Document _labelDocument;
	protected DOMutils _domutils;
	protected static final String CONFIGURATION_BIT_ID_KEY   = "CONFIGURATION_BIT_ID";
	/**
	 * Label key for the band names; the configuration names use CONFIGURATION_BIT_ID above.
	 */
	protected static final String INSTRUMENT_BAND_ID_KEY = "INSTRUMENT_BAND_ID";
	//determines whether to try to infer band names from FileFinder product namespace
	protected boolean _inferFromFileFinderName = true;
	
	/**
	 * Default band order: band 0 is DRILL and band 4 is SCOOP_TIP.
	 */
	protected static String[] msl_band_names = {
		 "DRILL" 
		, "DRT"
		, "MAHLI"
		, "APXS" 
		, "SCOOP_TIP" };
	
	/**
	 * Holds the same eight names as msl_config_names, in reverse order.
	 */
	protected static String[] msl_config_names_reverse = {
		//right hand
		 "ARM_SI_ED_WD" 
		  , "ARM_SI_ED_WU"
		  , "ARM_SI_EU_WD"
		  , "ARM_SI_EU_WU"
		//left hand
			  , "ARM_SO_ED_WD"
			  , "ARM_SO_ED_WU"
			  , "ARM_SO_EU_WD"
			  , "ARM_SO_EU_WU"};
	
	/**
	 * Default configuration order, left arm first: index 0 is ARM_SO_EU_WU and index 7 is
	 * ARM_SI_ED_WD.
	 */
	protected static String[] msl_config_names = {
			//left arm
			 "ARM_SO_EU_WU" 
			  , "ARM_SO_EU_WD"
			  , "ARM_SO_ED_WU"
			  , "ARM_SO_ED_WD"
			//right arm 
			  , "ARM_SI_EU_WU"
			  , "ARM_SI_EU_WD" 
			  , "ARM_SI_ED_WU"
			  , "ARM_SI_ED_WD"};
	
	public ArmReachabilityBandNames(final RenderedOp loadImage
			, final String imageFilepath
			, final PropertyManager propertyManager) {
		_loadImage = loadImage;
		_imageFilepath= imageFilepath;
		_propertyManager = propertyManager;
		// Runs last because determineBandNames reads _propertyManager, _imageFilepath and
		// _loadImage set above.
		initialize();
	}
	
	public ArmReachabilityBandNames(final Document labelDocument, final PropertyManager propertyManager) {
		_labelDocument = labelDocument;
		_propertyManager = propertyManager;
		initialize();
	}

	public ArmReachabilityBandNames(final Document labelDocument) {
		this(labelDocument, null);
	}
	
	protected void initialize() {
		_bandNames = new Vector<String>();
		_configNames = new Vector<String>();
		_domutils = new DOMutils();
		determineBandNames();
	}
	
	public boolean isSet() {
		return !_bandNames.isEmpty();
	}
	
	public int getBandCount() {
		return _bandNames.size();
	}
	
	public List<String> getBandsNames() {
		// Returns the live list, so changes made by the caller alter isSet and getBandCount.
		return _bandNames;
	}

	public List<String> getConfigurationNames() {
		// Also the live list; changes made through it show in getConfigurationCount.
		return _configNames;
	}
	
	public  int getConfigurationCount() {
		return _configNames.size();
	}
	
	
	
	protected void determineBandNames() {
		String _always_label_prop_name = "miv.armreach.always.label";
		// Running with -Dmiv.armreach.always.label=true turns the namespace step off. Any other
		// value, such as "false", leaves it on, since Boolean.parseBoolean returns false for it.
		String only_label_property_value = System.getProperty(_always_label_prop_name);
		if(only_label_property_value != null) {
			_inferFromFileFinderName = !Boolean.parseBoolean(only_label_property_value);
		}
		if(_inferFromFileFinderName && _propertyManager != null) {
			MarsImageFileFinder _fileFinder = null;
			_fileFinder = (MarsImageFileFinder)_propertyManager.getProperty("file_finder");
			String pNamespace = _fileFinder == null ? null : _fileFinder.getProductNamespace();
			if(pNamespace != null) {
				// MSL fills both lists together; any other namespace, or no file finder, leaves
				// both empty.
				if(pNamespace.equalsIgnoreCase("MSL")) {
					for(String nm : msl_band_names) {
						_bandNames.add(nm);
					}
					for(String nm : msl_config_names) {
						_configNames.add(nm);
					}
				}
			}
		}
		// The namespace step fills both lists or neither, so this test holds exactly when that
		// step did not match.
		if(_bandNames.isEmpty() && _configNames.isEmpty()) {
			examineLabel();
			// Each list falls back on its own. For example, a label with band IDs but no
			// configuration item keeps its band names and gets the eight default configuration
			// names.
			if(_bandNames.isEmpty()) {
				//fall back to the default bandnames
				for(String nm : msl_band_names) {
					_bandNames.add(nm);
				} 
			}
			if(_configNames.isEmpty()) {
				//fall back to the default config names
				for(String nm : msl_config_names) {
					_configNames.add(nm);
				} 
			}
		}
	}
	
	protected void examineLabel() {
		// The file is read only when no document was supplied and both path and image were given,
		// so the document-only constructors never touch the disk.
		if(_labelDocument == null && _imageFilepath != null && _loadImage != null) {
			_labelDocument = getLabelAsTree(_imageFilepath);
		}
		if(_labelDocument == null) {
			return;
		}
		//find bandnames in label
		String[] bandNames = getValuesOfPathNew(_labelDocument, INSTRUMENT_BAND_ID_KEY);
		//find config names in label
		String[] configNames = getValuesOfPathNew(_labelDocument, CONFIGURATION_BIT_ID_KEY);
		// getValuesOfPathNew returns an empty array rather than null when nothing matches, so each
		// list takes whatever its own key yields, possibly nothing.
		if(bandNames == null || configNames == null) {
			return;
		}
		for(String nm : bandNames) {
			_bandNames.add(nm);
		}
		for(String nm : configNames) {
			_configNames.add(nm);
		}
	}
	
	protected Document getLabelAsTree(final String imageFilepath) {
		ImageUtils imageUtils = new ImageUtils();
		imageUtils.setFileName(imageFilepath);
		imageUtils.setGetAsRenderedImage(true);
		imageUtils.setFormatToByte(true);
		IIOImage iioImage = null;
		try {
			iioImage = imageUtils.fullRead();
		} catch (IOException e) {
			// An unreadable file is reported on the error stream and yields null, which
			// examineLabel treats as having no label.
			e.printStackTrace();
			return null;
		}
		IIOMetadata metadata = null;
		Document domDocument = null;
		metadata = iioImage.getMetadata();
		// The native-format tree is taken before reset is called on the metadata.
		domDocument = (Document) metadata.getAsTree(metadata.getNativeMetadataFormatName());
		metadata.reset();
		metadata = null;
		iioImage = null;
		imageUtils = null;
		return domDocument;
	}

	protected String[] getValuesOfPathNew(final Node n, final String key) {
		final String[] dummyStringArray = {};
		String[] results = dummyStringArray;
		List<String> resultArray = new ArrayList<String>();
		// Looks first for an item whose key attribute equals the key, then for one whose name
		// attribute does.
		String pathExpr = "//item[@key='" + key + "']";
		NodeList list = _domutils.getNodeList(n, pathExpr);
		if(list == null || list.getLength() == 0) {
			list = _domutils.getNodeList(n, "//item[@name='" + key + "']");
		}
		if (list.getLength() > 0) {
			// Only the first match is used. Each of its child nodes gives one value in document
			// order, so an item with five children yields five names.
			Node p = list.item(0);
			NodeList list2 = p.getChildNodes();
			for (int i = 0; i < list2.getLength(); i++) {
				resultArray.add(_domutils.getNodeValue(list2.item(i)));
			}
		}
		// toArray with the zero-length array allocates a new array sized to the list.
		results = resultArray.toArray(results);
		return results;
	}

}
