package jpl.mipl.io.util;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOMutils creates documents and reads node values and XPath matches
 * from DOM trees such as the label documents of the image plug-ins.
 */
public class DOMutils {

	/**
	 * An XPath object is not thread-safe, so one DOMutils must not be used from several threads at
	 * once.
	 */
	protected XPath _xpath = XPathFactory.newInstance().newXPath();

	/**
	 * @return a new empty Document
	 */
	public Document getNewDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			// The default configuration should always be available, so failure is unchecked here.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @param node the node to read
	 * @return the text of the node's Text and CDATA children; for a node
	 * without children its own value (null for an empty element)
	 */
	public String getNodeValue(Node node) {
		NodeList children = node.getChildNodes();
		// Attributes and text nodes have no children and return their own value. An empty element
		// returns null.
		if (children.getLength() == 0) {
			return node.getNodeValue();
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			short type = child.getNodeType();
			// Only direct text counts. A VICAR array item, whose values sit in subitem children,
			// reads as "".
			if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		return text.toString();
	}

	/**
	 * @param context the node the expression is evaluated from
	 * @param xpath an XPath 1.0 expression
	 * @return the matching nodes, or null if the expression is invalid
	 */
	public NodeList getNodeList(Node context, String xpath) {
		try {
			return (NodeList) _xpath.evaluate(xpath, context, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			// Callers get null for a bad expression and must check for it.
			System.err.println("DOMutils: bad XPath '" + xpath + "': " + e.getMessage());
			return null;
		}
	}

	/**
	 * @param root the node the expression is evaluated from
	 * @param xpath an XPath 1.0 expression
	 * @return the value of the first matching node, or "" if none matches
	 */
	public String getItemValue(Node root, String xpath) {
		NodeList nodes = getNodeList(root, xpath);
		String value = (nodes == null || nodes.getLength() == 0) ? null : getNodeValue(nodes.item(0));
		// No match, a bad expression and an empty element all give "", so callers cannot tell them
		// apart.
		return value == null ? "" : value;
	}
}
