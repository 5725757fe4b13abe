package jpl.mipl.mars.viewer.xten.help;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups help extensions by submenu and keeps only the first extension for each submenu/title
 * pair.
 */
public class HelpExtensionRegistry {
	/**
	 * Map<String,HelpExtension> where the key is:<br>
	 * 
	 * submenuname:title, ex: "PlanetaryDataAtlas:Find by Label" or
	 * ":Capabilities"<br>
	 * Used for quickly determining if a particular submenu/title combination
	 * exists. If true, then this HelpExtension should be ignored during parsing
	 * of Help Extensions.
	 * 
	 */
	protected Map<String, HelpExtension> _uniqueCheckMap;

	/**
	 * Map<String,List<HelpExtension>> where the key is the submenu name, or
	 * TOP_MENU_KEY for the top menu.
	 * 
	 */
	protected Map<String, List<HelpExtension>> _entries;

	/**
	 * List of submenu names only
	 * 
	 */
	protected List _subMenuNameList;

	protected String[] _submenuNames;

	protected Map<String, String> _nameToIdMap;

	protected String _initial;

	/**
	 * This is the special key in the _entries map which is associated with the
	 * top menu.
	 * 
	 */
	protected static final String TOP_MENU_KEY = "";

	public HelpExtensionRegistry() {
		init();
	}

	protected void init() {
		this._uniqueCheckMap = new Hashtable<String, HelpExtension>();
		this._entries = new Hashtable<String, List<HelpExtension>>();
		this._subMenuNameList = new ArrayList();

		// Add the list for the top menu
		ArrayList topList = new ArrayList();
		// The top list exists before any add, so addHelpExtension never creates it and the top key
		// never enters _subMenuNameList. That is why getSubmenus excludes the top menu.
		_entries.put(TOP_MENU_KEY, topList);
	}

	/**
	 * Each extension is counted once because addHelpExtension rejects repeated submenu/title
	 * pairs.
	 */
	public int getSize() {
		// NOTE: entries list does not have duplicates
		int count = 0;
		Set keySet = _entries.keySet();

		for (Iterator i = keySet.iterator(); i.hasNext();) {
			String key = (String) i.next();
			List list = (List) _entries.get(key);

			if (list != null)
				count += list.size();
		}

		return count;
	}

	/**
	 * Returns all top-level Help Extensions or empty array.
	 * 
	 */
	public HelpExtension[] getExtensionsForTop() {
		return getExtensionsForSubmenu(TOP_MENU_KEY);
	}

	/**
	 * Submenu names only, excluding the top menu. Does not return null.
	 * 
	 */
	public String[] getSubmenus() {
		String[] array = new String[0];
		return (String[]) _subMenuNameList.toArray(array);
	}

	/**
	 * Returns Help Extensions for a submenu, or an empty array if this submenu
	 * did not exist. The empty string denotes the top menu.
	 * 
	 */
	public HelpExtension[] getExtensionsForSubmenu(String submenu) {
		HelpExtension[] array = new HelpExtension[0];
		List list = (List) this._entries.get(submenu);
		if (list != null) {
			array = (HelpExtension[]) list.toArray(array);
		}
		return array;
	}

	/**
	 * Returns null when title is null; a null submenu means the top menu. Example:
	 * ("PlanetaryDataAtlas", "Find by Label") gives "PlanetaryDataAtlas:Find by Label", and (null,
	 * "Capabilities") gives ":Capabilities". Colons are not escaped, so ("a:b", "c") and ("a",
	 * "b:c") share the key "a:b:c".
	 */
	protected static String formJointKey(String submenu, String title) {
		String key = null;

		if (title == null) {
			return key;
		}

		if (submenu == null) {
			submenu = TOP_MENU_KEY;
		}

		key = submenu + ":" + title;

		return key;
	}

	public void addHelpExtension(HelpExtension ext) {
		if (ext == null) {
			return;
		}

		String title = ext.getTitle();
		if (title == null) {
			return;
		}
		String submenu = ext.getSubmenu();

		if (submenu == null) {
			submenu = TOP_MENU_KEY;
		}

		String jointKey = formJointKey(submenu, title);

		// The first extension for a key wins; later ones with the same submenu and title are
		// silently dropped.
		if (_uniqueCheckMap.containsKey(jointKey)) {
			return;
		} else {
			_uniqueCheckMap.put(jointKey, ext);
		}

		// Checked and unique (per submenu) so we can proceed
		List list = _entries.get(submenu);
		// New submenu names are recorded in first-seen order, and that order becomes the submenu
		// order in the menu.
		if (list == null) {
			list = new ArrayList();
			_entries.put(submenu, list);

			if (!_subMenuNameList.contains(submenu)) {
				_subMenuNameList.add(submenu);
			}
		}

		if (!list.contains(ext))
			list.add(ext);
	}

	/**
	 * Returns null when title is null or the pair was never registered.
	 */
	public HelpExtension getExtension(String submenu, String title) {
		HelpExtension value = null;
		String key = formJointKey(submenu, title);

		if (key != null)
			value = _uniqueCheckMap.get(key);

		return value;
	}

	public void testDump(OutputStream stream) {
		StringBuffer buf = new StringBuffer("Dump of help extension registry:\n");

		buf.append("==================================================\n");
		buf.append("==================================================\n");

		try {
			stream.write(buf.toString().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
