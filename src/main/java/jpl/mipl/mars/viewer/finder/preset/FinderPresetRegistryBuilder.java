/*
 * Parses an XML preset configuration into one FinderPresetRegistry held by the builder.
 * build(File) opens a stream, and build(InputStream) parses it into a DOM with external entities
 * and DTD loading turned off. build(Document) reads root attributes for the initial preset and the
 * simple-view flag, then walks the root's child elements: each preset element is checked by
 * parsePresetNode and added, and each priority element becomes the registry's priority list.
 * Because the registry rebuilds its name order on every change, the order of presets and priority
 * elements in the file does not change the final order. Calling build again on the same builder
 * adds to the same registry.
 */
package jpl.mipl.mars.viewer.finder.preset;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jpl.mipl.io.util.DOMutils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build instances of <code>FinderPresetRegistry</code> from xml files
 *
 */
public class FinderPresetRegistryBuilder {
	protected DOMutils _domUtils = new DOMutils();
	protected FinderPresetRegistry _registry = new FinderPresetRegistry();

	public final static String ELEMENT_PRESETS = "finder_presets"; // root

	public static final String ATTRIBUTE_IINITIAL = "initial";
	public static final String ATTRIBUTE_SIMPLEVIEW = "simpleview";

	public final static String ELEMENT_PRESET = "finder_preset";
	public final static String ELEMENT_FFTYPE = "type";
	public final static String ELEMENT_FFROOT = "root";
	public final static String ELEMENT_NAME = "name";
	public final static String ELEMENT_DESC = "description";
	public final static String ELEMENT_USERDEF = "user_defined";

	public static final String ATTRIBUTE_ID = "id";
	public final static String ELEMENT_ENTRY = "entry";
	public final static String ELEMENT_PRIORITY = "priority";

	/**
	 * Each builder owns a fresh registry, which is obtained afterwards through getRegistry.
	 */
	public static FinderPresetRegistryBuilder builder() {
		return new FinderPresetRegistryBuilder();
	}
	
	protected FinderPresetRegistryBuilder() {
	}

	public FinderPresetRegistry getRegistry() {
		return _registry;
	}
	
    /**
     * A missing file becomes an IllegalArgumentException carrying only the message.
     */
    public void build(File file) {
    	FileInputStream fis = null;
    	try {
    		fis = new FileInputStream(file);
    	} catch (FileNotFoundException e) {
    		throw new IllegalArgumentException(e.getMessage());
    	}
    	build(fis);
    }

    public void build(InputStream stream) {
    	Document document = null;
		try {
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbfactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = dbfactory.newDocumentBuilder();
			document = docBuilder.parse(stream);
		} catch (Exception e) {
			// Parse and configuration errors are rethrown as a RuntimeException with only the
			// original message; the cause is not kept.
			throw new RuntimeException(e.getMessage());
		}
    	// The stream is closed whether or not reading the document throws; a failure to close only
    	// prints a warning.
    	try {
    		build(document);
    	} finally {
    		try {
    			stream.close();
    		} catch (IOException e) {
    			System.err.println("Warning: Error occurred while attempting to close preset finder config stream.");
    		}
    	}
    }

    protected void build(Document document) {
    	Element rootNode = document.getDocumentElement();

    	// initial preset
    	String initial = getInitialPreset(rootNode);
    	// DOM getAttribute gives an empty string for an absent attribute, so an empty value leaves
    	// the registry's initial preset unset rather than storing it.
    	if (initial != null && !initial.isEmpty()) {
    		_registry.setInitialPreset(initial);
    	}
    	
    	// simple view
    	boolean simpleView = getSimpleView(rootNode);
    	_registry.setSimpleView(simpleView);
    	
    	NodeList nodeList = rootNode.getChildNodes();
    	int length = nodeList.getLength();
    	for (int index = 0; index < length; index++) {
    		Node node = nodeList.item(index);
    		int nodeType = node.getNodeType();
    		if (nodeType == Node.ELEMENT_NODE) {
    			// Preset and priority element names match ignoring case, and other elements and
    			// text nodes are skipped. A later priority element replaces an earlier one.
    			// Invalid presets, for which parsePresetNode returns null, are dropped without
    			// notice.
    			if (node.getNodeName().equalsIgnoreCase(ELEMENT_PRESET)) {
        			FileFinderPreset entry = parsePresetNode((Element)node);
        			if (entry != null) {
        				_registry.addFileFinderPreset(entry);
        			}
        		} else if (node.getNodeName().equalsIgnoreCase(ELEMENT_PRIORITY)) {
        			List list = parsePriorityNode((Element)node);
        			if (list != null) {
        				_registry.setPriorityList(list);
        			}
        		}
    		}
    	}
    }
    
    protected String getInitialPreset(Element root) {
    	return root.getAttribute(ATTRIBUTE_IINITIAL);
    }
    
    /**
     * An absent or empty attribute gives false; otherwise Boolean.parseBoolean makes only a
     * case-insensitive "true" true.
     */
    protected boolean getSimpleView(Element root) {
    	boolean simpleview = false;
    	String value = root.getAttribute(ATTRIBUTE_SIMPLEVIEW);
    	if (value != null && !value.isEmpty()) {
    		simpleview = Boolean.parseBoolean(value);
    	}
    	return simpleview;
    }    
    
    protected FileFinderPreset parsePresetNode(Element node) {
    	if (node == null) {
    		return null;
    	}
    	
    	FileFinderPreset info = null;

    	String id = getPresetId(node);
    	String name = getPresetName(node);
    	String descr = getDescription(node);
    	String finderId = getFileFinderType(node);
    	String fileFinderLocation = getFileFinderRoot(node);
		boolean userDefined = getUserDefined(node);
    	
    	// All five strings, including the description, must be present and non-empty, or the
    	// preset is skipped; user_defined is optional.
    	if (id != null && !id.isEmpty() && 
    		name != null && !name.isEmpty() &&
    		descr != null && !descr.isEmpty() &&
        	finderId != null && !finderId.isEmpty() &&
        	fileFinderLocation != null && !fileFinderLocation.isEmpty()) {
    			info = new FileFinderPreset(id, name, finderId, fileFinderLocation, userDefined);
    			info.setDescription(descr);
    	}
    	return info;
    }

    /**
     * Unlike the other element checks, entry is matched case-sensitively. An entry without an id
     * attribute adds an empty string, which matches no preset and is skipped when the registry
     * orders names.
     */
    protected List parsePriorityNode(Element node) {
    	List list = new ArrayList();

    	NodeList nodelist = node.getChildNodes();
    	int length = nodelist.getLength();
    	for (int index=0; index < length; index++) {
    		Node node1 = nodelist.item(index);
    		int type = node1.getNodeType();

    		if (type == Node.ELEMENT_NODE &&
    			node1.getNodeName().equals(ELEMENT_ENTRY)) {
    			Element entryElement = (Element)node1;
    			String id = entryElement.getAttribute(ATTRIBUTE_ID);
    			if (id != null) {
    				list.add(id);
    			}
    		}
    	}
    	
    	return list;
    }

    protected String getPresetId(Element node) {
    	return node.getAttribute(ATTRIBUTE_ID);
    }
    
    /**
     * Defaults to true when no user_defined child exists. The first such child decides, and any
     * text other than a case-insensitive "true" gives false.
     */
    protected boolean getUserDefined(Element node) {
    	boolean userDefined = true;
    	String value = null;

    	NodeList nodelist = node.getChildNodes();
    	int length = nodelist.getLength();
    	// The value == null test stops the scan at the first matching child that yields a value;
    	// the other child-text getters below work the same way.
    	for (int index=0; value == null && index < length; index++) {
    		Node node1 = nodelist.item(index);
    		int type = node1.getNodeType();

    		if (type == Node.ELEMENT_NODE &&
    			node1.getNodeName().equalsIgnoreCase(ELEMENT_USERDEF)) {
    			value = getNodeValue(node1);
    		}
    	}
    	
    	if (value != null) {
    		userDefined = Boolean.parseBoolean(value);
    	}
    	
    	return userDefined;
    }

    /**
     * Returns null when there is no description child, which makes parsePresetNode reject the
     * preset.
     */
    protected String getDescription(Element node) {
    	String value = null;

    	NodeList nodelist = node.getChildNodes();
    	int length = nodelist.getLength();
    	for (int index=0; value == null && index < length; index++) {
    		Node node1 = nodelist.item(index);
    		int type = node1.getNodeType();

    		if (type == Node.ELEMENT_NODE &&
    			node1.getNodeName().equalsIgnoreCase(ELEMENT_DESC)) {
    			value = getNodeValue(node1);
    		}
    	}
    	
    	return value;
    }

    protected String getFileFinderType(Element node) {
    	String value = null;

    	NodeList nodelist = node.getChildNodes();
    	int length = nodelist.getLength();
    	for (int index=0; value == null && index < length; index++) {
    		Node node1 = nodelist.item(index);
    		int type = node1.getNodeType();

    		if (type == Node.ELEMENT_NODE &&
    			node1.getNodeName().equalsIgnoreCase(ELEMENT_FFTYPE)) {
    			value = getNodeValue(node1);
    		}
    	}
    	
    	return value;
    }
    
    protected String getPresetName(Element node) {
    	String value = null;

    	NodeList nodelist = node.getChildNodes();
    	int length = nodelist.getLength();
    	for (int index=0; value == null && index < length; index++) {
    		Node node1 = nodelist.item(index);
    		int type = node1.getNodeType();

    		if (type == Node.ELEMENT_NODE &&
    			node1.getNodeName().equalsIgnoreCase(ELEMENT_NAME)) {
    			value = getNodeValue(node1);
    		}
    	}
    	
    	return value;
    }

    /**
     * The root location is returned as the child's text, with no path checks here.
     */
    protected String getFileFinderRoot(Element node) {
    	String value = null;

    	NodeList nodelist = node.getChildNodes();
    	int length = nodelist.getLength();
    	for (int index=0; value == null && index < length; index++) {
    		Node node1 = nodelist.item(index);
    		int type = node1.getNodeType();

    		if (type == Node.ELEMENT_NODE &&
    			node1.getNodeName().equalsIgnoreCase(ELEMENT_FFROOT)) {
    			value = getNodeValue(node1);
    		}
    	}
    	
    	return value;
    }
    
    
    /**
     * Text extraction is handed to DOMutils, so how child text is read depends on that helper.
     */
    public String getNodeValue(Node node) { 
    	return _domUtils.getNodeValue(node);
    }
    
	/**
	 * Parses a fixed local file and prints the resulting registry, for manual checks.
	 */
	public static void main(String[] args) {
		File file = new File("C:\\temp\\miv_091806\\marsviewer\\src\\jpl\\mipl\\mars\\viewer\\finder\\presets\\finderpresets.xml");
		System.out.print("Creating new builder...");
		FinderPresetRegistryBuilder builder = FinderPresetRegistryBuilder.builder();
		System.out.println("done.");
		System.out.print("Parsing file " + file.getAbsolutePath() + "...");
		builder.build(file);
		System.out.println("done.");
		
		builder.dump();
	}

	/**
	 * Writes the registry's listing to standard output.
	 */
	public void dump() {
		_registry.testDump(System.out);
	}

}
