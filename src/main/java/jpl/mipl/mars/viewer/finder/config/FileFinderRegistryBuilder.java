/*
 * Turns an XML stream into a FileFinderRegistry. build(InputStream) parses the document with
 * external entities and DTD loading turned off and closes the stream. build(Document) then walks
 * the root's direct children and turns each file_finder element into a FileFinderInfo through
 * parseFinderNode. Every build call adds to the one registry this builder holds, and a later entry
 * with the same id replaces the earlier one.
 */
package jpl.mipl.mars.viewer.finder.config;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jpl.mipl.io.util.DOMutils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build instances of <code>FileFinderRegistry</code> from xml files such as
 * <pre>
 * &lt;file_finders&gt;
 *   &lt;file_finder id="MER_FLAT"&gt;
 *     &lt;class&gt;jpl.mipl.mars.viewer.finder.mission.mer.MerFlatImageFileFinder&lt;/class&gt;
 *     &lt;description&gt;...&lt;/description&gt;
 *     &lt;root_hint&gt;...&lt;/root_hint&gt;
 *     &lt;local&gt;true&lt;/local&gt;
 *     &lt;secure&gt;false&lt;/secure&gt;
 *   &lt;/file_finder&gt;
 * &lt;/file_finders&gt;
 * </pre>
 * An entry needs an id and a class; local defaults to true, secure to false.
 *
 */
public class FileFinderRegistryBuilder {
	protected DOMutils _domUtils = new DOMutils();
	/**
	 * getRegistry returns this same instance, so it reflects every build call made so far.
	 */
	protected FileFinderRegistry _registry = new FileFinderRegistry();

	public final static String ELEMENT_FINDER = "file_finder";
	public final static String ELEMENT_CLASS = "class";
	public final static String ELEMENT_DESC = "description";
	public final static String ELEMENT_ROOTHINT = "root_hint";
	public final static String ELEMENT_LOCAL = "local";
	public final static String ELEMENT_SECURE = "secure";

	public static final String ATTRIBUTE_ID = "id";

	public static FileFinderRegistryBuilder builder() {
		return new FileFinderRegistryBuilder();
	}

	/**
	 * Instances come from builder().
	 */
	protected FileFinderRegistryBuilder() {
	}

	public FileFinderRegistry getRegistry() {
		return _registry;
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
			// Any parse or setup failure becomes an unchecked exception carrying only the message,
			// and the registry is left unchanged.
			throw new RuntimeException(e.getMessage());
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				System.err.println("Warning: Error occurred while attempting to close file finder config stream.");
			}
		}
		// Reached only after a successful parse; the stream has already been closed by then.
		build(document);
	}

	protected void build(Document document) {
		NodeList nodeList = document.getDocumentElement().getChildNodes();
		int length = nodeList.getLength();
		for (int index = 0; index < length; index++) {
			Node node = nodeList.item(index);
			// Only element children of the root are checked, and the name match ignores case;
			// nested file_finder elements are not searched.
			if (node.getNodeType() == Node.ELEMENT_NODE &&
				node.getNodeName().equalsIgnoreCase(ELEMENT_FINDER)) {
				// parseFinderNode returns null for an invalid entry, and addFileFinderInfo ignores
				// null, so such entries are dropped without notice.
				_registry.addFileFinderInfo(parseFinderNode((Element)node));
			}
		}
	}

	protected FileFinderInfo parseFinderNode(Element node) {
		String id = node.getAttribute(ATTRIBUTE_ID);
		String className = getChildValue(node, ELEMENT_CLASS);

		// DOM getAttribute returns an empty string, not null, when the attribute is absent, hence
		// the isEmpty test.
		if (id.isEmpty() || className == null || className.isEmpty()) {
			return null;
		}
		// A missing local element means true; any present value other than "true" in any case,
		// e.g. "yes", gives false. A missing secure gives false, since parseBoolean(null) is
		// false.
		String local = getChildValue(node, ELEMENT_LOCAL);
		return new FileFinderInfo(id, className,
				getChildValue(node, ELEMENT_DESC),
				getChildValue(node, ELEMENT_ROOTHINT),
				local == null || Boolean.parseBoolean(local),
				Boolean.parseBoolean(getChildValue(node, ELEMENT_SECURE)));
	}

	/**
	 * @return value of the first child element of that name (case-insensitive), or null
	 */
	protected String getChildValue(Element node, String name) {
		NodeList nodelist = node.getChildNodes();
		int length = nodelist.getLength();
		for (int index = 0; index < length; index++) {
			Node node1 = nodelist.item(index);
			if (node1.getNodeType() == Node.ELEMENT_NODE &&
				node1.getNodeName().equalsIgnoreCase(name)) {
				return _domUtils.getNodeValue(node1);
			}
		}
		return null;
	}
}
