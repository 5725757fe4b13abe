package jpl.mipl.io.plugins;

import javax.imageio.metadata.IIOMetadataNode;

import jpl.mipl.io.util.DOMutils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Copies an IIOMetadataNode tree (the metadata of formats such as PNG,
 * JPEG or TIFF) into a Document: element names, attributes and node
 * values (as text) are kept.
 */
public class IIOMetadataToDOM {

	protected Document _document;

	/**
	 * The tree is copied into a new Document, and the source nodes are left unchanged.
	 */
	public IIOMetadataToDOM(IIOMetadataNode root) {
		_document = new DOMutils().getNewDocument();
		_document.appendChild(copy(root));
	}

	public Document getDocument() {
		return _document;
	}

	protected Element copy(Node node) {
		Element element = _document.createElement(node.getNodeName());
		NamedNodeMap attributes = node.getAttributes();
		// Non-element nodes have no attribute map.
		for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
			Node a = attributes.item(i);
			element.setAttribute(a.getNodeName(), a.getNodeValue());
		}
		// Only node values are copied; user objects held by IIOMetadataNode are lost.
		if (node.getNodeValue() != null) {
			element.appendChild(_document.createTextNode(node.getNodeValue()));
		}
		// Recursion goes as deep as the tree.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			element.appendChild(copy(child));
		}
		return element;
	}
}
