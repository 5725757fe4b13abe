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
 * ReachabilityBandNames determines band names for reachability products.
 */
public class ReachabilityBandNames {
	
	protected PropertyManager _propertyManager;
	protected List<String> _bandNames;
	protected RenderedOp _loadImage;
	protected String _imageFilepath;
	protected Document _labelDocument;
	protected DOMutils _domutils;
	protected static final String CONFIGURATION_BAND_ID_KEY = "CONFIGURATION_BAND_ID";
	protected static final String INSTRUMENT_BAND_ID_KEY = "INSTRUMENT_BAND_ID";
	/**
	 * try to infer band names from the file finder type<br>
	 * if that yields no names, attempt by looking at the label.
	 */
    protected boolean _inferFromFileFinderName=true; 
    /**
     * Names are appended in array order, so entry i becomes list position i. Reordering this array
     * renames the bands.
     */
    protected static String[] mer_idd_band_names = {
    	"MI_ELBOW_UP_WRIST_UP",
		"MI_ELBOW_UP_WRIST_DOWN",
		"MI_ELBOW_DOWN_WRIST_UP",		
		"MI_ELBOW_DOWN_WRIST_DOWN",
		"RAT_ELBOW_UP_WRIST_UP",
		"RAT_ELBOW_UP_WRIST_DOWN",
		"RAT_ELBOW_DOWN_WRIST_UP",
		"RAT_ELBOW_DOWN_WRIST_DOWN",
		"MB_ELBOW_UP_WRIST_UP",
		"MB_ELBOW_UP_WRIST_DOWN",
		"MB_ELBOW_DOWN_WRIST_UP",
		"MB_ELBOW_DOWN_WRIST_DOWN",
		"APXS_ELBOW_UP_WRIST_UP",
		"APXS_ELBOW_UP_WRIST_DOWN",
		"APXS_ELBOW_DOWN_WRIST_UP",
		"APXS_ELBOW_DOWN_WRIST_DOWN"
    };
    protected static String[] phx_idd_band_names = {
			"SCOOP_ELBOW_UP",
			"SCOOP_ELBOW_DOWN",
			"SCOOP_BTM_ELBOW_UP",
			"SCOOP_BTM_ELBOW_DOWN",
			"BLADE_ELBOW_UP",
			"BLADE_ELBOW_DOWN",
			"ISAD1_ELBOW_UP",
			"ISAD1_ELBOW_DOWN",
			"ISAD2_ELBOW_UP",
			"ISAD2_ELBOW_DOWN",
			"TECP_ELBOW_UP",
			"TECP_ELBOW_DOWN"
	};
	public ReachabilityBandNames(RenderedOp loadImage, String imageFilepath, 
			PropertyManager pmgr) {
		_loadImage = loadImage;
		_imageFilepath = imageFilepath;
		_propertyManager = pmgr;
		initialize();
	}
	public ReachabilityBandNames(Document document, PropertyManager pmgr) {
		_labelDocument = document;
		_propertyManager = pmgr;
		initialize();
	}
	public ReachabilityBandNames(Document document) {
		this(document, null);
	}

	protected void initialize() {
		_bandNames = new Vector<String>();
		_domutils = new DOMutils();
		determineBandNames();
	}
	/**
	 * do we have band names?
	 * @return true if band names were read
	 */
	public boolean isSet() {
		return !_bandNames.isEmpty();
	}
	/**
	 * get band count
	 * @return 0 if not band names were determined
	 */
	public int getBandCount() {
		return _bandNames.size();
	}
	/**
	 * get band names
	 * @return List of band names
	 */
	public List<String> getNames() {
		// This is the live list, not a copy. A caller's changes show up in isSet and getBandCount.
		return _bandNames;
	}
	protected void determineBandNames() {
		// Setting this property to "true" (any case) turns off inference, so the label is always
		// used. Any other value turns inference back on.
		String icon_always = System.getProperty("miv.idd.always.label");
		if ( icon_always != null ) {
			_inferFromFileFinderName = !Boolean.parseBoolean(icon_always);
		}
		// With no property manager, as in the document-only constructor, inference is skipped and
		// only the label is used.
		if ( _inferFromFileFinderName && _propertyManager != null ) {
			//  1st determine if file finder is set
			Object result = null;
			// The "file_finder" property must be a MarsImageFileFinder or absent, or this throws
			// ClassCastException.
			MarsImageFileFinder finder = (MarsImageFileFinder) 
			_propertyManager.getProperty("file_finder");
			String dataType = ( finder == null ) ? null : finder.getType();
			if ( dataType != null ) {
				//  2nd if file finder is set, does it have a type
				if ( dataType.startsWith("MER") ) {
					for (String bn : mer_idd_band_names ) {
						_bandNames.add(bn);
					}
				} else if ( dataType.startsWith("PHX")) {
					for (String bn : phx_idd_band_names ) {
						_bandNames.add(bn);
					}
				}
			}
		}
		// The label is consulted only when inference produced no names.
		if ( _bandNames.isEmpty() ) {
			//  look at label
			examineLabel();
		}
	}
	/**
	 * determine titles by checking PDS label
	 */
	protected void examineLabel() {
		// The label is read from disk only when there is no document and both a file path and a
		// load image were given.
		if ( _labelDocument == null && _imageFilepath !=null && _loadImage!= null ) {
			_labelDocument = this.getLabelAsTree(_imageFilepath);
		}
		if ( _labelDocument == null ) { return;}
		String[] iids = this.getValuesOfPathNew(_labelDocument, INSTRUMENT_BAND_ID_KEY);
		String[] cids = this.getValuesOfPathNew(_labelDocument, CONFIGURATION_BAND_ID_KEY);
		String[] titles = createFromPairs(iids,cids);

		// createFromPairs never returns null. It returns an empty array when both key lists are
		// empty.
		if ( titles == null || titles.length == 0) {
			return; // must have content. Bailout.
		}
		for (String string : titles) {
			_bandNames.add(string);
		}
	}
	protected Document getLabelAsTree(String filename) {
		ImageUtils reader = new ImageUtils();
		reader.setFileName(filename);
		reader.setFormatToByte(true); // always byte
		// IIOImage format read in, not a RenderedImage
		IIOImage loadimg=null;
		try {
			// On a read failure the error is printed and null is returned, so examineLabel adds no
			// names.
			loadimg = reader.fullRead();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} //end try
		IIOMetadata meta =loadimg.getMetadata();
		// The reader's native metadata tree must be a Document, or this cast throws
		// ClassCastException.
		Document  labelDoc = (Document) meta.getAsTree(meta.getNativeMetadataFormatName());
		meta.reset();
		reader = null;
		meta =null;
		return labelDoc;
	}
	/**
	 * extracts from an xml document based on a key
	 * @param document the document holding nodes like the following:
	 * <pre>
	 *  <item key="INSTRUMENT_BAND_ID">
	 *    <item key="0">MI_LEFT</item>
	 *    <item key="1">MI_RIGHT</item>
	 *    <item key="2">MI_GRI</item>
	 *    <item key="3">MI_GRY</item>
	 *    <item key="4">MI_IHY</item>
	 *    <item key="5">MI_ILY</item>
	 *  </item>
	 * </pre> 
	 * the string INSTRUMENT_BAND_ID would be the key parameter of the example
	 * @param key object to find, really a name for the item
	 * @return array of values (that is the contained text of each item under the desired element.
	 * Using the example above, the returned array would be:<br>
	 * <pre>ret={MI_LEFT, MI_RIGHT, MI_GRI, MI_GRY, MI_IHY, MI_ILY}</pre>
	 */	
	protected String[] getValuesOfPathNew(Node document, String key) {
		String[] ret = new String[] {};
		List list = new ArrayList();
				
		
		// A "key" attribute match is tried first. Only when nothing is found is a "name" attribute
		// tried.
		String PATH_TEMPLATE = "//item[@key='%s']";
		String path = String.format(PATH_TEMPLATE, key);
		NodeList nodelist = _domutils.getNodeList(document, path);
		if( nodelist== null || nodelist.getLength() == 0 ) {
			// try alternative
			PATH_TEMPLATE = "//item[@name='%s']";
			path = String.format(PATH_TEMPLATE, key);
			nodelist = _domutils.getNodeList(document, path);
		}
		if ( nodelist == null || nodelist.getLength() <= 0 ) {
			return ret; // exit, not found
		}
		// Only the first matching element is used. Later duplicates are ignored.
		Node foundnode = nodelist.item(0);
		NodeList children = foundnode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Children whose value comes back null are skipped, so the result can be shorter than
			// the child count.
			String val = _domutils.getNodeValue(children.item(i));
			if ( val != null ) {
				list.add(val);
			}
		}
		return (String[]) list.toArray(ret);
	}
	protected String[] createFromPairs(String[] first, String[] second) {
		String[] ret = { };
		if ( first == null || second == null ) {
			return ret;
		}
		// 1st find longest length (to allow default naming)
		int max = Math.max(first.length, second.length);
		int smax = Math.min(first.length, second.length);
		ret = new String[max];
		for (int i = 0; i < smax; i++) {
			if ( first[i] != null && second[i] != null ) { 
				ret[i] = first[i] + "_" + second[i];
			} else { // use default
				// A null in either list at position i gives the default name "Band i+1" instead.
				ret[i] = "Band " + (i+1);
			}
		}
		for (int i = smax; i < max; i++) {
			ret[i] = "Band " + (i+1);
		}
		return ret;
	}

}
