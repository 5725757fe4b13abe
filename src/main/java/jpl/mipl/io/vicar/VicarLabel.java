package jpl.mipl.io.vicar;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A VICAR label: the system items, then the property groups and history
 * tasks in label order, each item with its value or array of values.
 */
public class VicarLabel {

	/** An item: its key, value(s), and whether it was an array and quoted */
	protected static class Item {
		String key;
		List<String> values = new ArrayList<>();
		/**
		 * array stays set for a one-value list, so it is still written as a subitem.
		 */
		boolean array, quoted;
	}

	/** A SYSTEM, PROPERTY or TASK group of items */
	protected static class Group {
		String type, name;
		List<Item> items = new ArrayList<>();

		Group(String type, String name) {
			this.type = type;
			this.name = name;
		}
	}

	/** Groups in label order; the first is SYSTEM */
	protected List<Group> _groups = new ArrayList<>();

	public VicarLabel() {
		// SYSTEM is always group 0. getSystemItem and the EOL check rely on that.
		_groups.add(new Group("SYSTEM", null));
	}

	/**
	 * Adds the items of a label text (the label at the start of the file,
	 * then any EOL label) to this label. PROPERTY= starts a property group,
	 * TASK= a history task. The text ends at the first NUL. The LBLSIZE of
	 * an EOL label is left out.
	 */
	public void parse(String text) {
		// A second call parses an EOL label. Its items before the first PROPERTY= or TASK= join
		// the last group.
		boolean eol = !_groups.get(0).items.isEmpty();
		// Label space is padded out, so a NUL ends the items.
		int n = text.indexOf('\0');
		if (n < 0) {
			n = text.length();
		}
		int i = skipBlanks(text, 0, n);
		while (i < n) {
			int eq = text.indexOf('=', i);
			// Stops at text with no = or with an empty key; the rest is ignored.
			if (eq < 0 || eq >= n || eq == i) {
				break;
			}
			Item item = new Item();
			item.key = text.substring(i, eq).trim();
			i = skipBlanks(text, eq + 1, n);
			if (i < n && text.charAt(i) == '(') {
				item.array = true;
				do {
					// Reads each value of (a, b, c), skipping blanks around the commas.
					i = skipBlanks(text, value(text, skipBlanks(text, i + 1, n), n, item), n);
				} while (i < n && text.charAt(i) == ',');
				// Skips the closing parenthesis. If it is missing, i passes n and the loop ends.
				i++;
			} else {
				i = value(text, i, n, item);
			}
			i = skipBlanks(text, i, n);
			// The group name is the first value, or "" if there is none.
			String first = item.values.isEmpty() ? "" : item.values.get(0);
			if (item.key.equals("PROPERTY") || item.key.equals("TASK")) {
				_groups.add(new Group(item.key, first));
			} else if (!(eol && item.key.equals("LBLSIZE"))) {
				_groups.get(_groups.size() - 1).items.add(item);
			}
		}
	}

	protected static int skipBlanks(String text, int i, int n) {
		while (i < n && Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		return i;
	}

	/** Reads one value at i ('quoted', with '' for a quote, or bare); returns the index after it */
	protected static int value(String text, int i, int n, Item item) {
		StringBuilder v = new StringBuilder();
		if (i < n && text.charAt(i) == '\'') {
			item.quoted = true;
			for (i++; i < n; i++) {
				char c = text.charAt(i);
				if (c == '\'') {
					// A doubled quote is one quote in the value, so 'IT''S' reads as IT'S. An
					// unclosed quote runs to n.
					if (i + 1 < n && text.charAt(i + 1) == '\'') {
						i++;
					} else {
						i++;
						break;
					}
				}
				v.append(c);
			}
		} else {
			// A bare value ends at a blank, a comma or ')'.
			for (; i < n && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != ','
					&& text.charAt(i) != ')'; i++) {
				v.append(text.charAt(i));
			}
		}
		item.values.add(v.toString());
		return i;
	}

	/**
	 * @param key a system item key, such as NL or FORMAT
	 * @return the (first) value of the item, or null if the label has none
	 */
	public String getSystemItem(String key) {
		for (Item item : _groups.get(0).items) {
			if (item.key.equals(key)) {
				// For a duplicated key the first item wins, and for an array its first value.
				return item.values.get(0);
			}
		}
		return null;
	}

	/**
	 * Builds the label as a VICAR_LABEL element of doc (not appended): a
	 * SYSTEM element, then PROPERTY and TASK elements with a name attribute,
	 * each holding item elements with a name attribute, a quoted="true"
	 * attribute for strings, and the value as text or as subitem elements.
	 */
	public Node toXML(Document doc) {
		Element root = doc.createElement("VICAR_LABEL");
		for (Group group : _groups) {
			Element g = doc.createElement(group.type);
			if (group.name != null) {
				g.setAttribute("name", group.name);
			}
			for (Item item : group.items) {
				Element e = doc.createElement("item");
				e.setAttribute("name", item.key);
				if (item.quoted) {
					e.setAttribute("quoted", "true");
				}
				for (String v : item.values) {
					// Arrays get one subitem per value. A scalar carries its single value as text.
					Element sub = item.array ? doc.createElement("subitem") : e;
					sub.appendChild(doc.createTextNode(v));
					if (sub != e) {
						e.appendChild(sub);
					}
				}
				g.appendChild(e);
			}
			root.appendChild(g);
		}
		return root;
	}
}
