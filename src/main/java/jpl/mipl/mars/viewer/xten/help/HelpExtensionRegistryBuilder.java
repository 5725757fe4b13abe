/*
 * Reads help extension definitions from XML into a HelpExtensionRegistry. A file or stream is
 * parsed into a DOM document, and each help_extension child of the root is turned into a
 * HelpExtension from its title, location, description and submenu child elements. Accepted entries
 * are added to the one registry this builder owns, and repeated build calls add to that same
 * registry, which getRegistry() returns. Element names are matched without regard to case.
 */
package jpl.mipl.mars.viewer.xten.help;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jpl.mipl.io.util.DOMutils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HelpExtensionRegistryBuilder {
	protected DOMutils _domUtils = new DOMutils();

	protected HelpExtensionRegistry _registry;

	// Element names
	public static final String ELEMENT_EXTENS = "help_extensions";

	public static final String ELEMENT_EXTEN = "help_extension";

	public static final String ELEMENT_TITLE = "title";

	public static final String ELEMENT_LOCATION = "location";

	public static final String ELEMENT_SUBMENU = "submenu";

	public static final String ELEMENT_DESC = "description";

	/**
	 * The constructor is protected, so instances come from this factory, each with a new empty
	 * registry.
	 */
	public static HelpExtensionRegistryBuilder builder() {
		return new HelpExtensionRegistryBuilder();
	}

	protected HelpExtensionRegistryBuilder() {
		_registry = new HelpExtensionRegistry();
	}

	public HelpExtensionRegistry getRegistry() {
		return _registry;
	}

	public void build(File file) {
		InputStream inStream = null;

		try {
			inStream = new FileInputStream(file);
		} catch (FileNotFoundException fnfe) {
			// Only the message of the missing-file error is kept.
			throw new IllegalArgumentException(fnfe.getMessage());
		}

		build(inStream);
	}

	public void build(InputStream inStream) {
		Document doc = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			factory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Any parser setup or parse failure surfaces as a RuntimeException carrying only the
			// original message.
			doc = builder.parse(inStream);
		} catch (Exception e) {
			// Catch all kinds of exceptions/errors and wrap as one
			throw new RuntimeException(e.getMessage());
		}

		try {
			// The stream is closed once the document has been walked, even if walking throws; a
			// close failure only prints a warning.
			build(doc);
		} finally {
			try {
				inStream.close();
			} catch (IOException e) {
				System.err
						.println("Warning: Error occurred while attempting to close help extension config stream.");
			}
		}
	}

	protected void build(Document doc) {
		Element root = doc.getDocumentElement();
		NodeList nodes = root.getChildNodes();
		// Only direct children of the root are examined, and the root's own name is not checked.
		final int N = nodes.getLength();
		Node node = null;

		for (int i = 0; i < N; i++) {
			node = nodes.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase(ELEMENT_EXTEN)) {
					HelpExtension helpExt = parseHelpExtension((Element) node);

					// Incomplete entries come back null and are skipped; the registry also drops
					// any entry whose submenu:title pair it already holds.
					if (helpExt != null) {
						_registry.addHelpExtension(helpExt);
					}
				}
			}
		}
	}

	protected HelpExtension parseHelpExtension(Element element) {
		HelpExtension helpExt = null;

		if (element == null) {
			return helpExt;
		}

		String title = getTitle(element);
		String location = getLocation(element);
		String desc = getDescription(element);
		String submenu = getSubmenu(element);

		// All four values are required, so every entry built here has a submenu and none lands in
		// the top menu; for example, a help_extension without a submenu element is discarded.
		if (title == null || title.isEmpty() || location == null
				|| location.isEmpty() || desc == null || desc.isEmpty()
				|| submenu == null || submenu.isEmpty()) {
			return helpExt;
		}

		helpExt = new HelpExtension(title, location, desc, submenu);

		return helpExt;
	}

	protected String getDescription(Element element) {
		String value = null;
		NodeList nodes = element.getChildNodes();
		int N = nodes.getLength();

		// Stops at the first matching child element whose value is not null; later duplicates of
		// the element are ignored.
		for (int i = 0; i < N && value == null; i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase(ELEMENT_DESC)) {
					value = getNodeValue(node);
				}
			}
		}

		return value;
	}

	protected String getTitle(Element element) {
		String value = null;
		NodeList nodes = element.getChildNodes();
		int N = nodes.getLength();

		for (int i = 0; i < N && value == null; i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase(ELEMENT_TITLE)) {
					value = getNodeValue(node);
				}
			}
		}

		return value;
	}

	protected String getSubmenu(Element element) {
		String value = null;
		NodeList nodes = element.getChildNodes();
		int N = nodes.getLength();

		// Same first-match search as the other getters, so only the first submenu element counts.
		for (int i = 0; i < N && value == null; i++) {
			Node node = nodes.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase(ELEMENT_SUBMENU)) {
					value = getNodeValue(node);
				}
			}
		}

		return value;
	}

	protected String getLocation(Element element) {
		String value = null;
		NodeList nodes = element.getChildNodes();
		int N = nodes.getLength();

		for (int i = 0; i < N && value == null; i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase(ELEMENT_LOCATION)) {
					value = getNodeValue(node);
				}
			}
		}

		return value;
	}

	public String getNodeValue(Node node) {
		// Text extraction is delegated to the shared DOMutils instance.
		return _domUtils.getNodeValue(node);
	}

	public void dump() {
		// The dump writes only a header banner to standard output, not the entries.
		_registry.testDump(System.out);
	}

	public static void main(String[] args) {
		// Manual check: parses a fixed local file and dumps the result.
		File file = new File(
				"C:\\temp\\miv_091806\\marsviewer\\src\\jpl\\mipl\\mars\\viewer\\extensions\\helpexten.xml");

		System.out.print("Creating new builder...");
		HelpExtensionRegistryBuilder bldr = HelpExtensionRegistryBuilder
				.builder();
		System.out.println("done.");

		System.out.print("Parsing file " + file.getAbsolutePath() + "...");
		bldr.build(file);
		System.out.println("done.");

		bldr.dump();
	}

}
