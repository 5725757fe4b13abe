package jpl.mipl.mars.viewer.finder.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the file finder types, in the order they were added.
 *
 */
public class FileFinderRegistry {
	// maps String type id to FileFinderInfo
	protected Map<String, FileFinderInfo> _entries = new LinkedHashMap<String, FileFinderInfo>();

	public FileFinderRegistry() {
	}

	/**
	 * Entries without a name are dropped. A repeated type id replaces the earlier entry but keeps
	 * its place in the order.
	 */
	public void addFileFinderInfo(FileFinderInfo info) {
		if (info == null || info.getName() == null) {
			return;
		}
		_entries.put(info.getName(), info);
	}

	/**
	 * @return the entry of the type id, or null if unknown
	 */
	public FileFinderInfo getFileFinderInfo(String name) {
		if (name == null) {
			return null;
		}
		return _entries.get(name);
	}

	/**
	 * Type ids in the order they were first added, in a new array on each call.
	 */
	public String[] getFileFinderNames() {
		return _entries.keySet().toArray(new String[0]);
	}
}
