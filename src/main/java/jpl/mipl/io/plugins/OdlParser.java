package jpl.mipl.io.plugins;

import jpl.mipl.io.util.DOMutils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Parses the text of a PDS3 (ODL) label into a PDS_LABEL Document:
 * each KEY = VALUE statement becomes an item element with a key attribute,
 * quoted="true" for a "string" value and the value as text (units kept,
 * as in "12 &lt;BYTES&gt;") or, for a sequence or set, as subitem elements;
 * OBJECT and GROUP blocks become OBJECT and GROUP elements with a name
 * attribute; comments become COMMENT elements. Parsing stops at END.
 */
public class OdlParser {

	protected String _text;
	protected int _pos;
	protected Document _doc;
	/** Set when the value read contained a "string" */
	protected boolean _quoted;

	protected OdlParser(String text) {
		_text = text;
		_doc = new DOMutils().getNewDocument();
	}

	public static Document parse(String text) {
		return new OdlParser(text).parse();
	}

	protected Document parse() {
		Element root = _doc.createElement("PDS_LABEL");
		_doc.appendChild(root);
		Element current = root;
		// Stops at an END token or at the end of the text, whichever comes first.
		for (String t; (t = next()) != null && !t.equals("END"); ) {
			if (t.startsWith("/*")) {
				Element comment = _doc.createElement("COMMENT");
				comment.appendChild(_doc.createTextNode(t));
				current.appendChild(comment);
				continue;
			}
			// One token of lookahead: without "=", the position is restored so that token starts
			// the next statement.
			int mark = _pos;
			boolean assigned = "=".equals(next());
			if (!assigned) {
				_pos = mark;
			}
			if (t.equals("OBJECT") || t.equals("GROUP")) {
				Element group = _doc.createElement(t);
				// OBJECT or GROUP without "=" gets the name "".
				group.setAttribute("name", assigned ? scalar(next()) : "");
				current.appendChild(group);
				current = group;
			} else if (t.equals("END_OBJECT") || t.equals("END_GROUP")) {
				if (assigned) {
					// The name after END_OBJECT is consumed but not checked against the open
					// block.
					next();
				}
				// An unmatched END_OBJECT or END_GROUP at top level is ignored.
				if (current != root) {
					current = (Element) current.getParentNode();
				}
			} else if (assigned) {
				Element item = _doc.createElement("item");
				item.setAttribute("key", t);
				// Reset per item, because scalar() sets it for any string in the value, including
				// one inside a sequence.
				_quoted = false;
				String v = next();
				// A word without "=" that is not a block keyword is dropped.
				if ("(".equals(v) || "{".equals(v)) {
					for (String e; (e = element()) != null; ) {
						Element sub = _doc.createElement("subitem");
						sub.appendChild(_doc.createTextNode(e));
						item.appendChild(sub);
					}
				} else {
					item.appendChild(_doc.createTextNode(scalar(v)));
				}
				if (_quoted) {
					item.setAttribute("quoted", "true");
				}
				current.appendChild(item);
			}
		}
		return _doc;
	}

	/** @return the next element of a sequence or set, or null at its end */
	protected String element() {
		String t = next();
		// A comma before an element is skipped, so "(1, 2)" and "(1 2)" give the same elements.
		if (",".equals(t)) {
			t = next();
		}
		if (t == null || t.equals(")") || t.equals("}")) {
			return null;
		}
		if (t.equals("(") || t.equals("{")) {
			// A nested sequence becomes a single text, e.g. "((1,2),(3,4))" gives the subitems
			// "(1, 2)" and "(3, 4)".
			StringBuilder s = new StringBuilder("(");
			for (String e; (e = element()) != null; ) {
				s.append(s.length() > 1 ? ", " : "").append(e);
			}
			return s.append(")").toString();
		}
		return scalar(t);
	}

	/** @return the value of token t, unquoted, with the units that follow it */
	protected String scalar(String t) {
		if (t == null) {
			return "";
		}
		if (t.startsWith("\"")) {
			_quoted = true;
			// Strips the quotes; an unterminated string keeps the rest of the text. Apostrophe
			// literals keep their apostrophes.
			t = t.substring(1, t.length() - (t.length() > 1 && t.endsWith("\"") ? 1 : 0));
		}
		// Units are looked ahead, so "12 <BYTES>" gives "12 <BYTES>"; any other token is restored.
		int mark = _pos;
		String units = next();
		if (units != null && units.startsWith("<")) {
			return t + " " + units;
		}
		_pos = mark;
		return t;
	}

	/** @return the next token (word, "string", 'literal', &lt;units&gt;, comment or sign), null at the end */
	protected String next() {
		int n = _text.length();
		while (_pos < n && Character.isWhitespace(_text.charAt(_pos))) {
			_pos++;
		}
		if (_pos >= n) {
			return null;
		}
		int start = _pos;
		char c = _text.charAt(_pos);
		// The comment token keeps its delimiters; an unterminated comment runs to the end of the
		// text.
		if (_text.startsWith("/*", _pos)) {
			int end = _text.indexOf("*/", _pos + 2);
			_pos = end < 0 ? n : end + 2;
		} else if (c == '"' || c == '\'' || c == '<') {
			// Quoted and bracketed tokens keep their delimiters and may span lines.
			int end = _text.indexOf(c == '<' ? '>' : c, _pos + 1);
			_pos = end < 0 ? n : end + 1;
		} else if ("=(){},".indexOf(c) >= 0) {
			_pos++;
		} else {
			// A word ends at whitespace, punctuation, a double quote, '<' or a comment start, so
			// "^IMAGE" and "-5" are single words.
			while (_pos < n && !Character.isWhitespace(c = _text.charAt(_pos)) && "=(){},\"<".indexOf(c) < 0
					&& !_text.startsWith("/*", _pos)) {
				_pos++;
			}
		}
		return _text.substring(start, _pos);
	}
}
