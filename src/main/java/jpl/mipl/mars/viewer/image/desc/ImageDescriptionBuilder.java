package jpl.mipl.mars.viewer.image.desc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jpl.mipl.io.util.DOMutils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Construct an {@link ImageDescriptions} object from an XML config
 * data stream.
 *  
 */
public class ImageDescriptionBuilder {
	public static final String ELEMENT_IMAGE_DESCRS = "image_descriptions";
	public static final String ELEMENT_TITLE = "title";
	public static final String ELEMENT_VERSION = "version";
	public static final String ELEMENT_IMAGE_DESCR = "image_description";
	public static final String ATTR_ID = "id";
	public static final String ELEMENT_NAME = "name";
	public static final String ELEMENT_GENERAL = "general";
	public static final String ELEMENT_VIS_STANDARD = "visualization_standard";
	public static final String ELEMENT_VIS_OVERLAY = "visualization_overlay";
	public static final String ELEMENT_CTL_STANDARD = "controls_standard";
	public static final String ELEMENT_CTL_OVERLAY = "controls_overlay";
	public static final String ELEMENT_DFT_SETTINGS = "default_settings";
	
	protected DOMutils _domUtils;
	protected ImageDescriptions _imageDescriptions;


	/** 
	 * Factory method 
	 * 
	 * @return an instance of ImageDescriptionBuilder
	 */
	static public ImageDescriptionBuilder builder() {
		return new ImageDescriptionBuilder();
	}
	
	/**
	 * Convenience method.
	 * 
	 * Generate {@link ImageDescriptions} object by streaming config data 
	 * from an inputStream
	 * 
	 * @param inputStream config stream
	 * @return ImageDescriptions object
	 * @throws RuntimeException if something fails.
	 */
	static public ImageDescriptions getImageInfo(InputStream inputStream) {
		ImageDescriptionBuilder builder = new ImageDescriptionBuilder();
		builder.build(inputStream );
		return builder.getImageDescriptions();
	}

	
	/**
	 * Do not allow instance constructors.  Use the builder() factory method instead.
	 */
	protected ImageDescriptionBuilder() {
		// Each builder owns one ImageDescriptions, so a second build call adds to it and replaces
		// entries with the same id.
		_domUtils = new DOMutils();
		_imageDescriptions = new ImageDescriptions();
	}

	
	/**
	 * Retrieve the ImageDescriptions object that has been built by
	 * this Builder
	 * 
	 * @return the populated ImageDescriptions object.
	 */
	public ImageDescriptions getImageDescriptions() {
		return _imageDescriptions; 
	}

	
	/**
	 * Populate the ImageDescriptions object references by the official
	 * image information config file.
	 * 
	 * @param file an instance of the image description config
	 */
	public void build(File file) {
		FileInputStream inputStream;
		
		try {
			inputStream = new FileInputStream(file);
		} catch(FileNotFoundException e) {
			// Turned into an unchecked exception so the file and stream variants both throw only
			// runtime exceptions.
			throw new IllegalArgumentException(e.getMessage());
		}
		
		build(inputStream);
	}

	
	/**
	 * Populate the ImageDescriptions object from the given inputStream
	 * 
	 * @param inputStream An XML stream in the miv image descriptions format
	 */
	public void build(InputStream inputStream) {
		Document doc = null;
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(inputStream);
		} catch(Exception e) {
			// Any parser or I/O failure surfaces as a RuntimeException carrying only the message,
			// so doc is never null below.
			throw new RuntimeException(e.getMessage());
		}
		Element docElement = doc.getDocumentElement();
		
		// Runs before any child is read. The base version accepts every root element, so
		// subclasses override it to reject documents.
		checkDocument(docElement);
		
		// top level element should be <image_descriptions>
		NodeList nodes = docElement.getChildNodes();
		for(int cnt = 0, s = nodes.getLength(); cnt < s; cnt++) {
			Node node = nodes.item(cnt);
		
			if(node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element)node;
			
			// Top-level names match case-insensitively, while child elements of an entry are
			// matched case-sensitively in buildDescriptionEntry.
			if(e.getNodeName().equalsIgnoreCase(ELEMENT_TITLE)) {
				String title = e.getTextContent();
				if(title != null) {
					// A later <title> overwrites an earlier one; the same holds for <version>.
					_imageDescriptions.setTitle(title);
				}
			} else if(e.getNodeName().equalsIgnoreCase(ELEMENT_VERSION)) {
				String v = e.getTextContent();
				if(v != null) {
					_imageDescriptions.setVersion(v);
				}
			} else if(e.getNodeName().equalsIgnoreCase(ELEMENT_IMAGE_DESCR)) {
				ImageDescriptionEntry infoEntry = buildDescriptionEntry(e);
				if(infoEntry != null) {
					_imageDescriptions.addImageDescription(infoEntry);
				}
			} else {
				// Any other top-level element aborts the whole build, but entries added before it
				// stay in _imageDescriptions.
				throw new RuntimeException("Unrecognized element name: " + e.getNodeName());
			}
		}
	}

	/**
	 * Check the document root.
	 * 
	 * @param docElement the document root element
	 * @throws RuntimeException if the contents fail check.
	 */
	protected void checkDocument(Element docElement)  throws RuntimeException {
	}
	
	/**
	 * Take the given element containing a set of image descriptions,
	 * and generate an ImageDescriptionEntry object that can be added
	 * to the ImageDescriptions object.
	 * 
	 * @param ele the element containing the image description data definition.
	 * @return ImageDescriptionEntry that describes the contents of the input element
	 */
	protected ImageDescriptionEntry buildDescriptionEntry(Element ele) {
		// Stays null when the id attribute is absent or empty. An absent attribute reads as an
		// empty string, so such elements are dropped by the caller.
		ImageDescriptionEntry description = null;
		
		// entry ID is an attribute of of the <image_description> element.
		String id = ele.getAttribute(ATTR_ID);
		
		if(id != null & ! id.equals("")) {
			description = new ImageDescriptionEntry(id);
		} else {
			// TODO: is there a way to catch this earlier via schema
			// validation
			return description;
		}
		
		NodeList nodes = ele.getChildNodes();
		
		int size = nodes.getLength();
		// Unknown child elements are ignored here, unlike at the top level. A repeated child
		// overwrites the earlier value.
		for(int cnt = 0; cnt < size; cnt++) {
			Node node = nodes.item(cnt);
			if(node instanceof Element) {
				Element e = (Element) node;
				
				if(e.getNodeName().equals(ELEMENT_NAME)) {
					// An empty <name/> sets the name to an empty string, because setName only
					// falls back to the id on null.
					description.setName(e.getTextContent());
				}
				else if(e.getNodeName().equals(ELEMENT_GENERAL)) {
					description.setDescription(e.getTextContent());
				}
				else if(e.getNodeName().equals(ELEMENT_VIS_STANDARD)) {
					description.setVsualizationStandard(e.getTextContent());
				}
				else if(e.getNodeName().equals(ELEMENT_VIS_OVERLAY)) {
					description.setVsualizationOverlay(e.getTextContent());
				}
				else if(e.getNodeName().equals(ELEMENT_CTL_STANDARD)) {
					description.setControlsStandard(e.getTextContent());
				}
				else if(e.getNodeName().equals(ELEMENT_CTL_OVERLAY)) {
					description.setControlsOverlay(e.getTextContent());
				}
				else if(e.getNodeName().equals(ELEMENT_DFT_SETTINGS)) {
					description.setDefaultSettings(e.getTextContent());
				}
				
			}
		}
		
		return description;
	}
	
	/**
	 * Take the given element and process as a properties object.
	 * 
	 * Example of a correct element:
	 * 
	 * <properties> <property name="localimage" value="http://images.example/sample/0490/ncam/SAMPLE.IMG"/>
	 * <property name="localimage_auth" value="auth.inc"/>
	 * </properties>
	 * 
	 * @param mainElement top level element describing properties
	 * @return a populated properties object, or an empty object
	 */
	protected Properties getProperties(Element mainElement) {
		Properties properties = new Properties();
		String name;
		String value;
		
		// mainElement should contain one or more <properties> child
		// elements.
		NodeList nlProperties = mainElement.getElementsByTagName("properties");
		for(int psCounter = 0;psCounter < nlProperties.getLength();psCounter++) {
			Element elProperties = (Element) nlProperties.item(psCounter);
			
			// each properties element should contain one or more <property>
			// elements with a name and value attribute.
			NodeList nlProperty = elProperties.getElementsByTagName("property");
			for(int pCounter = 0;pCounter < nlProperty.getLength();pCounter++) {
				Element elProperty = (Element) nlProperty.item(pCounter);
				name = elProperty.getAttribute("name");
				value = elProperty.getAttribute("value");
				
				// A missing attribute reads as an empty string, so it is stored as an empty name
				// or value.
				if(name != null && value != null) {
					properties.setProperty(name, value);
				}
			}
		}
		
		return properties;
	}
	
	
	public void dump() {
		try {
			// An IOException is printed rather than passed to the caller.
			_imageDescriptions.testDump(System.out);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public static void main(String[] args) {
		// local testing
		String mime = "/home/user/dev/marsview/imagetypes.xml";
		File file =  new File("C:\\temp\\miv_091806\\marsviewer\\src\\jpl\\mipl\\mars\\viewer\\image\\config\\image_descriptions.xml");
		
		ImageDescriptionBuilder builder = ImageDescriptionBuilder.builder();
		builder.build(file);
		builder.dump();
	}

}
