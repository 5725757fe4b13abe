package jpl.mipl.mars.viewer.image.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jpl.mipl.io.util.DOMutils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Collect information from the image configuration XML source and report on it.
 */
public class ImageConfigurationBuilder
{
	/////////////////////////////////////////////////
	//
	// CONSTANTS
	//
	/////////////////////////////////////////////////

	// XML Element names
	public static final String ELEMENT_IMAGE_CONFIG = "image_configuration";
	public static final String ELEMENT_TITLE = "title";
	public static final String ELEMENT_VERSION = "version";
	public static final String ELEMENT_IMAGE_TYPES = "image_types";
	public static final String ELEMENT_IMAGE_TYPE = "image_type";
	public static final String ATTR_ID = "id";
	public static final String ELEMENT_NAME = "name";
	public static final String ELEMENT_DESCRIPTION = "description";
	public static final String ELEMENT_BAND = "band";
	public static final String ELEMENT_NO_DATA_VALUE = "no_data_value";
	public static final String ELEMENT_OVERLAYABLE = "overlayable";
	public static final String ELEMENT_IMPLEMENTATION = "implementation";
	public static final String ELEMENT_IMAGE_CONTENT = "image_content";
	public static final String ELEMENT_IMAGE_OVERLAY = "image_overlay";
	public static final String ELEMENT_IMPL = "impl";
	public static final String ELEMENT_PROPERTIES = "properties";
	public static final String ELEMENT_PROPERTY = "property";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_VALUE = "value";
	public static final String ELEMENT_PRODUCT_CONTEXT = "product_context";
	public static final String ELEMENT_PRODUCT_TYPE = "product_type";
	public static final String ATTR_TYPE_ID = "typeId";
	public static final String ELEMENT_ALIAS = "alias";
	public static final String ATTR_THUMBNAIL = "thumbnail";  // deprecated
	public static final String ATTR_LINEARIZED = "linearized";
	public static final String ATTR_GEOMETRY = "geometry";
	public static final String ATTR_SIZE = "size";
	public static final String ATTR_STAGE = "stage";
	public static final String ATTR_DESCRIPTION = "description";
	
	public static final String ELEMENT_MISSIONS = "missions";
	public static final String ELEMENT_MISSION = "mission";
	public static final String ATTR_NAMESPACE = "namespace";
	public static final String ATTR_PROD_CTXT_ID = "productContextId";


//////////////////////////////////////////////

//
// DEPRECATED ITEMS
//
/////////////////////////////////////////////

public static final String DEPRECATED_ELEMENT_IMAGETYPES = "image_types";


	/////////////////////////////////////////////////
	//
	// STATIC METHODS
	//
	/////////////////////////////////////////////////

	public static ImageConfigurationBuilder builder()
	{
		return new ImageConfigurationBuilder();
	}
	
	/**
	 * Returns the ImageConfiguration built from the supplied stream.
	 * 	 
	 * @param  config  The config stream to load.
	 */
	public static ImageConfiguration getImageInfo(InputStream config)
	{
		// A fresh builder per call keeps results from different streams apart.
		ImageConfigurationBuilder ici = new ImageConfigurationBuilder();
		ici.build(config);
		return ici.getImageInfo();
	}
	
	/////////////////////////////////////////////////
	//
	// MEMBERS
	//
	/////////////////////////////////////////////////

	protected DOMutils _domUtils;
	protected ImageConfiguration _imageConfiguration;

	/////////////////////////////////////////////////
	//
	// OBJECT METHODS
	//
	/////////////////////////////////////////////////

	/**
	 * Default constructor
	 */
	protected ImageConfigurationBuilder()
	{
		_domUtils = new DOMutils();
		// The configuration object exists before any build, so getImageInfo never returns null. A
		// second build writes into this same object.
		_imageConfiguration = new ImageConfiguration();
	}

	/**
	 * Return the gathered information about the image configuration
	 */
	public ImageConfiguration getImageInfo()
	{
		return _imageConfiguration;
	}

	/**
	 * Loads the XML and populates the internal
	 * data structure with image information.
	 */
	public void build(File configFile)
	{
		InputStream resourceIs = null;
		
		// First try to load the InputStream from the File supplied
		// as the argument.
		try
		{
			// A missing or unreadable file surfaces as IllegalArgumentException carrying the
			// original message.
			resourceIs = new FileInputStream(configFile);
		}
		catch(FileNotFoundException fnfx)
		{
			throw new IllegalArgumentException(fnfx.getMessage());
		}
		
		// Delegate to the stream-based build.
		build(resourceIs);
	}
	
	/**
	 * Loads the XML and populates the internal
	 * data structure with image information.
	 */
	public void build(InputStream configIs)
	{
		Document imageDoc = null;
		Element root = null;
		Element elem = null;
		Node node = null;
		NodeList list = null;
		ImageTypeLookup imageLookup = null;
		String title = null;

		/*
		 * Image configuration file structure:
		 * 
		 * <image_configuration>
		 * 	<title>TITLE</title>
		 *  <version></version>
		 * 	<image_types>
		 * 		<image_type id="">
		 * 			<name></name>
		 * 			<description></description>
		 * 			<band></band>
		 * 			<no_data_value></no_data_value>
		 * 			<overlayable></overlayable>
		 * 			<implementation></implementation>
		 * 		</image_type>
		 * 	</image_types>
		 * 	<product_context id=""></product_context>
		 * 	<missions>
		 * 		<mission namespace="" productContextId=""/>
		 * 	</missions>
		 * </image_configuration>
		 */
		List<ProductContext> mprodCtxts = new ArrayList<ProductContext>();
		// Product contexts and mission entries are collected during the walk and applied only
		// after it, so a missions element may come before the product_context it names.
		List<MissionEntry> missions = new ArrayList<MissionEntry>();
		try
		{
			// setFeature throws if the parser lacks a feature. That failure, like any parse error,
			// is rethrown below as a RuntimeException carrying only the message.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			imageDoc = db.parse(configIs);
		}
		catch(Exception x)
		{
			throw new RuntimeException(x.getMessage());
		}

		// Locate root element
		root = imageDoc.getDocumentElement();
		checkDocument(root);
		list = root.getChildNodes();

		// Iterate through root's children
		for(int i = 0, j = list.getLength() ; i < j; i++)
		{
			node = list.item(i);
			// Whitespace text and comments between elements are skipped. Only element children are
			// matched, and their names ignore case.
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				elem = (Element)node;
				// A repeated title or version element overwrites the value from the earlier one.
				if(elem.getNodeName().equalsIgnoreCase(ELEMENT_TITLE))
				{
					title = elem.getTextContent();
					if(title != null)
					{
						_imageConfiguration.setTitle(title);
					}
				}
				else if(elem.getNodeName().equalsIgnoreCase(ELEMENT_VERSION))
				{
					String version = elem.getTextContent();
					if(version != null)
					{
						_imageConfiguration.setVersion(version);
					}
				}
				else if(elem.getNodeName().equalsIgnoreCase(ELEMENT_IMAGE_TYPES))
				{
					imageLookup = buildImageTypeLookup(elem);
					_imageConfiguration.setImageLookup(imageLookup);
				}
				else if(elem.getNodeName().equalsIgnoreCase(ELEMENT_PRODUCT_CONTEXT))
				{
					mprodCtxts.add(buildMissionProductContext(elem));
				}
				else if(elem.getNodeName().equalsIgnoreCase(ELEMENT_MISSIONS))
				{
					NodeList mnl = root.getElementsByTagName(ELEMENT_MISSION);
					for (int ntr = 0; ntr < mnl.getLength(); ntr++) {
						Element mnelem = (Element) mnl.item(ntr);
						MissionEntry mentry = buildMissionEntry(mnelem);
						if (mentry != null)
							missions.add(mentry);
					}
				}
				else
				{
					// Any other element at the top level aborts the whole build.
					throw new RuntimeException("Unrecognized element name: " + elem.getNodeName());
				}
			}
		}

		// Now we can add the product contexts to the image configuration.
		for (Iterator<ProductContext> iter = mprodCtxts.iterator(); iter.hasNext();)
		{
			// Contexts must all be registered before any mission is bound to one of them in the
			// next loop.
			_imageConfiguration.addProductContext(iter.next());
		}

		// Now add the mission bindings to their respective product contexts.
		for (Iterator<MissionEntry> iter = missions.iterator(); iter.hasNext();)
		{
			MissionEntry mentry = iter.next();
			String ns = mentry.getNamespace();
			String mpcid = mentry.getProductTypesId();
			try
			{
				// A binding that fails is printed and skipped, and the remaining bindings are
				// still applied.
				_imageConfiguration.setMissionNamespace(ns, mpcid);
			}
			catch (ImageTypeLookupException itle)
			{
				itle.printStackTrace();
			}
		}

	}
	
	/**
	 * Verifies that the XML being processed is valid for current specification.
	 * 
	 * @param  root      Element to check for appropriateness 
	 * @throws RuntimeException  if Element is incorrect
	 */
	protected void checkDocument(Element root) throws RuntimeException
	{
		if(root == null)
		{
			throw new RuntimeException("Image configuration file is missing document element");
		}
		else
		{
			// The root name is matched case-sensitively, unlike the child names matched in build.
			String nodeName = root.getNodeName();
			
			if(nodeName == null || nodeName.equals(""))
			{
				throw new RuntimeException("Image configuration file contains document element with no name.");
			}
			else if(nodeName.equals(ELEMENT_IMAGE_CONFIG))
			{
				return;
			}
			else if(nodeName.equals(DEPRECATED_ELEMENT_IMAGETYPES))
			{
				// The old root name equals ELEMENT_IMAGE_TYPES, so a file in the older format gets
				// this message instead of the unrecognized one.
				throw new RuntimeException("The current image configuration file is based on a " +
						                   "deprecated specification. \n" +
						                   "Expected document element: " + ELEMENT_IMAGE_CONFIG + "\n" +
						                   "Discovered document element: " + nodeName);
			}
			else
			{
				throw new RuntimeException("Image configuration file contains unrecognized document element: " + nodeName);
			}
		}
	}
	
	/**
	 * Locates and assigns value for ELEMENT_NAME.
	 */
	protected String getImageTypeName(Element typeElem)
	{
		String name = null;
		String nodeName = null;
		Node node = null;
		NodeList list = typeElem.getChildNodes();
		
		// The loop stops at the first name child, so later ones are ignored.
		for(int i = 0, j = list.getLength() ; i < j && name == null; i++)
		{
			node = list.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				nodeName = node.getNodeName();
				if(nodeName.equalsIgnoreCase(ELEMENT_NAME))
				{
					name = _domUtils.getNodeValue(node);
				}
			}
		}
		
		return name;
	}
	
	/**
	 * Builds a collection of ImageTypeEntry objects from the
	 * current collection of image types. 
	 * 
	 * @param typesElem  Node from which to find image_type child elements.
	 */
	protected ImageTypeLookup buildImageTypeLookup(Element typesElem)
	{
		ImageTypeLookup lookup = new ImageTypeLookup();
		// Finds image_type elements at any depth below typesElem, in document order.
		NodeList list = typesElem.getElementsByTagName(ELEMENT_IMAGE_TYPE);
		Element element = null;
		ImageTypeEntry entry = null;
		
		for(int i = 0, j = list.getLength(); i < j; i++)
		{
			element = (Element)list.item(i);
			entry = buildImageTypeEntry(element);
			
			// Types without an id are left out of the lookup.
			if(entry != null)
			{
				lookup.addImage(entry);
			}
		}
		return lookup;
	}
	
	/**
	 * Builds an ImageTypeEntry from an image_type element.
	 * 
	 */
	protected ImageTypeEntry buildImageTypeEntry(Element imageTypeElement)
	{
		ImageTypeEntry entry = null;
		// getAttribute yields an empty string when the attribute is absent. The emptiness test is
		// what rejects a missing id and makes this method return null.
		String id = imageTypeElement.getAttribute(ATTR_ID);
		
		if(id != null & !id.equals(""))
		{
			entry = new ImageTypeEntry(id);
			NodeList list = imageTypeElement.getChildNodes();
			int listSize = list.getLength();
			
			for(int i = 0; i < listSize; i++)
			{
				Node node = list.item(i);
				if(node instanceof Element)
				{
					Element elementNode = (Element)node;
					
					// Child names here are matched case-sensitively, and unknown children are
					// ignored.
					if(elementNode.getNodeName().equals(ELEMENT_NAME))
					{
						entry.setName(elementNode.getTextContent());
					}
					else if(elementNode.getNodeName().equals(ELEMENT_DESCRIPTION))
					{
						String desc = elementNode.getTextContent();
						// Runs of whitespace, line breaks included, collapse to one space: "Left\n
						// camera" becomes "Left camera".
						entry.setDescription(desc.replaceAll("\\s+", " "));
					}
					else if(elementNode.getNodeName().equals(ELEMENT_BAND))
					{
						String value = elementNode.getTextContent();
						// -1 marks a missing or invalid band count
						int result = -1;
						
						try
						{
							// parseInt does not trim, so " 3 " is rejected like "0" or "abc",
							// leaving the constructor's band count of 0.
							result = Integer.parseInt(value);
							if(result < 1)
							{
								result = -1;
							}
						}
						catch(NumberFormatException nfx)
						{
							result = -1;
						}
						
						if(result != -1)
						{
							entry.setBands(result);
						}
					}
					else if(elementNode.getNodeName().equals(ELEMENT_NO_DATA_VALUE))
					{
						String value = elementNode.getTextContent();
						double result = Double.NaN;
						
						try
						{
							// parseDouble trims surrounding whitespace. A literal "NaN" parses but
							// is then dropped, since NaN marks an unset value.
							result = Double.parseDouble(value);
						}
						catch(NumberFormatException nfx)
						{
							result = Double.NaN;
						}
						
						if(!Double.isNaN(result))
						{
							entry.setNoDataDnValue(result);
						}
					}
					else if(elementNode.getNodeName().equals(ELEMENT_OVERLAYABLE))
					{
						// Only "true", in any case, gives true. Any other text, an empty element
						// included, gives false.
						boolean overlayStatus = Boolean.parseBoolean(elementNode.getTextContent());
						entry.setOverlayable(overlayStatus);
					}
					else if(elementNode.getNodeName().equals(ELEMENT_IMPLEMENTATION))
					{
						parseImplementation(entry, elementNode);
					}
				}
			}
		}
		return entry;
	}
	
	/**
	 * Builds a MissionEntry from a mission element.
	 * 
	 * @param mnelem  the mission element
	 * @return the entry, or null if either attribute is missing or empty
	 */
	protected MissionEntry buildMissionEntry(Element mnelem){
		MissionEntry mentry = null;
		String nspace = mnelem.getAttribute(ATTR_NAMESPACE);
		String mprodid = mnelem.getAttribute(ATTR_PROD_CTXT_ID);
		//TODO Attributes are expected, do we need to be more strict?
		if (nspace != null && mprodid != null 
				&& !nspace.equals("") && !mprodid.equals("")) {
			mentry = new MissionEntry(nspace, mprodid);
		}
		return mentry;
	}
	
	protected void parseImplementation(ImageTypeEntry entry, Element element)
	{
		if(entry == null || element == null)
		{
			return;
		}
		
		NodeList list = element.getChildNodes();
		int listSize = list.getLength();
		
		for(int i = 0; i < listSize; i++)
		{
			Node node = list.item(i);
			if(node instanceof Element)
			{
				Element elementNode = (Element)node;
				if(elementNode.getNodeName().equals(ELEMENT_IMAGE_CONTENT))
				{
					// A repeated image_content element replaces the class name and lays its
					// properties over the earlier ones.
					String classname = getImplClassname(elementNode);
					entry.setContentClassname(classname);
					Properties props = getProperties(elementNode);
					
					if(props != null)
					{
						for(Iterator iter = props.keySet().iterator(); iter.hasNext(); )
						{
							Object key = iter.next();
							String name = key.toString();
							String value = props.getProperty(name);
							entry.setContentProperty(name, value);
						}
					}
				}
				else if(elementNode.getNodeName().equals(ELEMENT_IMAGE_OVERLAY))
				{
					String classname = getImplClassname(elementNode);
					entry.setOverlayClassname(classname);
					Properties props = getProperties(elementNode);
					
					if(props != null)
					{
						for(Iterator iter = props.keySet().iterator(); iter.hasNext(); )
						{
							Object key = iter.next();
							String name = key.toString();
							String value = props.getProperty(name);
							entry.setOverlayProperty(name, value);
						}
					}
				}
			}
		}
	}

	/*
	 * Build ProductContext instances from mission xml.
	 */
	protected ProductContext buildMissionProductContext(Element entryElem)
	{
		ProductContext mprodCtxt = null;
		//Attribute
		String MprodCtxId = entryElem.getAttribute(ATTR_ID);

		if (MprodCtxId != null) {
			mprodCtxt = new ProductContext(MprodCtxId);
			//Find the product type nodes.
			NodeList l1 = entryElem.getElementsByTagName(ELEMENT_PRODUCT_TYPE);
			
			for(int i = 0, j = l1.getLength(); i < j; i++){
				Element pte = (Element)l1.item(i);
				String typeid = pte.getAttribute(ATTR_TYPE_ID);
				// Product types without a typeId add no entries.
				if(typeid != null && !typeid.equals("")){
					NodeList l2 = pte.getElementsByTagName(ELEMENT_ALIAS);
					
					for(int k = 0, l = l2.getLength(); k < l; k++) {
						Element ale = (Element) l2.item(k);
						String maltve = null;
						// Alias text is passed on as is, without trimming.
						maltve = ale.getTextContent();
						int gteto = getSizeFromAttribute(ale);
						int gfroa = getGeometryFromAttribute(ale);
						int stage = getStageFromAttribute(ale);
						String desc = null;
						desc = getDescriptionFromAttribute(ale);
						// Each alias yields its own entry, all sharing the product type's typeId.
						mprodCtxt.addEntry(maltve, typeid, gfroa, gteto, stage, desc);
					}
				}
			}
		}
		return mprodCtxt;
	}

	/**
	 * Old thumbnail size attribute so will still return true boolean too.  
	 * size attribute will only accept string data and takes precedence.
	 * @param ale
	 * @return int representing full-size or thumbnail
	 * 0 for full size, 1 for thumbnail, 2 when unspecified. 
	 */
	protected int getSizeFromAttribute(Element ale){
		int aleval = 2;
		
		String th = ale.getAttribute(ATTR_THUMBNAIL);
		String s = ale.getAttribute(ATTR_SIZE);
		// An absent attribute reads as an empty string, so the length test detects presence. A
		// size with an unknown value gives 2 without consulting thumbnail: size="small"
		// thumbnail="true" yields 2.
		if((s != null) && (s.length() > 0)) {
			// If it is there it needs to be one of these values.
			if(s.equalsIgnoreCase("full") || s.equalsIgnoreCase("fullsize")) {
				aleval = 0;
			} else if (s.equalsIgnoreCase("thumb") || s.equalsIgnoreCase("thumbnail")) {
				aleval = 1;
			} 
		} else if((th != null) && (!th.equals(""))) {
			// Any thumbnail value other than "true", in any case, means full size: thumbnail="yes"
			// yields 0.
			aleval = Boolean.parseBoolean(th) ? 1 : 0;
		}
		return aleval;
	}
	
	/**
	 * Linearized attribute is boolean so it will still return true, false, same as 
	 * geometry with added "raw", "nominal", "actual"
	 * @param ale
	 * @return -1 for any geometry, 0 for raw, 1 for nominal/linear, 2 for actual
	 */
	protected int getGeometryFromAttribute(Element ale){
		int geo = -1;
		
		String l = ale.getAttribute(ATTR_LINEARIZED);
		String g = ale.getAttribute(ATTR_GEOMETRY);
		
		// An unknown geometry gives -1 without consulting linearized: geometry="ortho"
		// linearized="true" yields -1.
		if((g != null) && (g.length() > 0)) {
			if(g.equalsIgnoreCase("raw")) {
				geo = 0;
			} else if (g.equalsIgnoreCase("nominal")) {
				geo = 1;
			} else if(g.equalsIgnoreCase("actual")) {
				geo = 2;
			} else if(g.equalsIgnoreCase("linear")) {
				// "linear" maps to the same value as "nominal".
				geo = 1;
			} 
		} else if((l != null) && (l.length() > 0)) {
			// Linearized only applies when geometry is not set.
			geo = Boolean.parseBoolean(l) ? 1 : 0;
		}
		return geo;
	}
	
	/**
	 * @return -1 for any stage, 0 for primary, 1 for secondary, 2 for special
	 */
	protected int getStageFromAttribute(Element ale){
		int stage = -1;
		
		String s = ale.getAttribute(ATTR_STAGE);
		// A missing stage and an unknown stage both give -1, meaning any stage.
		if((s != null) && (s.length() > 0)) {
			// If it is there it needs to be one of these values.
			if(s.equalsIgnoreCase("primary")) {
				stage = 0;
			} else if (s.equalsIgnoreCase("secondary")) {
				stage = 1;
			} else if (s.equalsIgnoreCase("special")) {
				stage = 2;
			} 
		}
		return stage;
	}

	
	protected String getDescriptionFromAttribute(Element ale) {
		String descrip = null;
		String d = ale.getAttribute(ATTR_DESCRIPTION);
		// An absent or empty attribute yields null, never an empty string.
		if (d != null && !d.isEmpty())
			descrip = d;
		return descrip;
	}

	/**
	 * Locates and assigns value for ELEMENT_DESCRIPTION.
	 */
	protected String getImageTypeDesc(Element typeElem)
	{
		String desc = null;
		String nodeName = null;
		Node node = null;
		NodeList list = typeElem.getChildNodes();
		
		// The loop stops at the first description child, so later ones are ignored.
		for(int i = 0, j = list.getLength() ; i < j && desc == null; i++)
		{
			node = list.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				nodeName = node.getNodeName();
				if(nodeName.equalsIgnoreCase(ELEMENT_DESCRIPTION))
				{
					desc = _domUtils.getNodeValue(node);
				}
			}
		}
		return desc;
	}
	
	protected String getImplClassname(Element imageContentElement)
	{
		String classname = null;
		Node node = null;
		NodeList list = imageContentElement.getChildNodes();
		
		// The first impl child wins. Returns null when there is none, and the text is not trimmed.
		for(int i = 0, j = list.getLength() ; i < j && classname == null; i++)
		{
			node = list.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				if(node.getNodeName().equalsIgnoreCase(ELEMENT_IMPL))
				{
					classname = node.getTextContent();
				}
			}
		}
		return classname;
	}
	
	protected Properties getProperties(Element contentElement)
	{
		Properties props = new Properties();
		// properties elements are found at any depth. A repeated property name keeps the last
		// value in document order.
		NodeList list = contentElement.getElementsByTagName(ELEMENT_PROPERTIES);
		
		for(int i = 0; i < list.getLength(); i++)
		{
			Element node = (Element)list.item(i);
			NodeList propList = node.getElementsByTagName(ELEMENT_PROPERTY);
			
			for(int k = 0; k < propList.getLength(); k++)
			{
				Element elem = (Element)propList.item(k);
				String propName = elem.getAttribute(ATTR_NAME);
				String propValue = elem.getAttribute(ATTR_VALUE);
				if(propName != null && propValue != null)
				{
					props.setProperty(propName, propValue);
				}
			}
		}
		return props;
	}
	
	/**
	 * Sends a dump of the current state to an internally defined <code>PrintStream</code>.
	 * For debugging purposes.
	 */
	public void dump()
	{
		// An IOException from the dump is printed, not thrown.
		try { _imageConfiguration.testDump(System.out); } catch(IOException iox){ iox.printStackTrace(); }
	}

	/**
	 * For test purposes only.
	 */
	public static void main(String[] args)
	{
		String fileName = "/home/user1/dev/marsview/imagetypes.xml";
		fileName = "C:\\temp\\miv_091806\\marsviewer\\src\\jpl\\mipl\\mars\\viewer\\image\\config\\image_config.xml";
		File confFile = new File(fileName);
		ImageConfigurationBuilder ici = ImageConfigurationBuilder.builder();
		ici.build(confFile);
		ici.dump();
	}
}
