package jpl.mipl.mars.viewer.ui;

/**
 * Tree node user object standing for an entry whose contents are
 * loaded only when the node is expanded.
 *
 */
public class LazyTreeNodeEntry {
	protected String _displayName;
	protected int _index;
	
	/**
	 * @param displayName name shown in the tree
	 * @param index index of the entry to load, -1 if none
	 */
	public LazyTreeNodeEntry(String displayName, int index) {
		_displayName = displayName;
		_index = index;
	}
	
	public int getIndex() {
		return _index;
	}
	
	/**
	 * The tree labels the node with this text, not with the index.
	 */
	public String toString() {
		return _displayName;
	}
}
