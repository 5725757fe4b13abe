/*
 * Mutable VirtualFileFinder whose id and family are fixed at construction, while the description
 * and finder ids are set afterward.
 */
package jpl.mipl.mars.viewer.finder.config;

import java.util.ArrayList;
import java.util.List;

public class VirtualFileFinderImpl implements VirtualFileFinder {

	protected String _id;
	protected String _family;
	protected String _description;
	protected List<String> _finderList;

	public VirtualFileFinderImpl(String id, String family) {
		_id = id;
		_family = family;

		// Creates the finder list; addFinderId and getFinders would fail on a null list without
		// it.
		init();
	}

	protected void init() {
		_finderList = new ArrayList<String>();
	}

	public String getId() { return _id; }
	public String getFamily() { return _family; }
	public String getDescription() { return _description; }

	public String[] getFinders() {
		String[] buffer = new String[0];

		return (String[]) _finderList.toArray(buffer);
	}

	public void setDescription(String descr) {
		_description = descr;
	}

	/**
	 * Keeps insertion order and drops duplicates, so adding "a", "b", "a" yields {"a", "b"}.
	 */
	public void addFinderId(String id) {
		if(!_finderList.contains(id)) {
			_finderList.add(id);
		}
	}
	
	
}
