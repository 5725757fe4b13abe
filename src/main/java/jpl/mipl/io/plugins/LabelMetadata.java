package jpl.mipl.io.plugins;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.metadata.IIOMetadata;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Read-only image metadata holding label Documents by format name
 * (VICAR_LABEL, PDS_LABEL); the first is the native format. getAsTree
 * returns a copy of the Document, and only these names are listed.
 */
public class LabelMetadata extends IIOMetadata {

	protected Map<String, Document> _labels;

	/**
	 * @param labels the label Documents by format name, the native one first
	 */
	public LabelMetadata(LinkedHashMap<String, Document> labels) {
		// The first key is the native format and the remaining keys are the extra formats.
		// IIOMetadata requires the class-name array to match the extra names in length, so it is
		// filled with nulls. An empty map throws here.
		super(false, labels.keySet().iterator().next(), null, extraNames(labels),
				labels.size() > 1 ? new String[labels.size() - 1] : null);
		// The map is kept, not copied, so later changes to it show in the metadata.
		_labels = labels;
	}

	protected static String[] extraNames(Map<String, Document> labels) {
		String[] names = labels.keySet().toArray(new String[0]);
		return names.length > 1 ? Arrays.copyOfRange(names, 1, names.length) : null;
	}

	public boolean isReadOnly() {
		return true;
	}

	public Node getAsTree(String formatName) {
		Document label = _labels.get(formatName);
		if (label == null) {
			throw new IllegalArgumentException("Unsupported metadata format: " + formatName);
		}
		// A deep clone, so callers cannot change the stored label.
		return label.cloneNode(true);
	}

	public void mergeTree(String formatName, Node root) {
		throw new IllegalStateException("Label metadata is read-only");
	}

	/** Nothing to reset: the labels are read-only. */
	public void reset() {
	}
}
