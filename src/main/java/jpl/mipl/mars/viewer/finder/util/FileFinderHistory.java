/*
 * Keeps a bounded, ordered list of recently used finder type and root pairs, oldest first, and
 * converts it to and from a text form with one type!root pair per line. Each addition drops the
 * oldest entries beyond twelve and moves a repeated pair to the end. Each addition or clear
 * notifies registered listeners while the list lock is held. The recent-roots and recent-types
 * queries read the same list and return distinct values in reverse order of first appearance.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FileFinderHistory {

	public static final String lineSep = "!";
	
	public static final int maxHistory = 12;
	
	protected List<Entry> entryList;
	
	protected List<FileFinderHistoryChangeListener> listeners;
	
	private static FileFinderHistory instance;

	
	
	public FileFinderHistory() {
		super();
		this.init();
	}
	
	public synchronized void addFileFinderHistoryChangeListener(FileFinderHistoryChangeListener listener) {
		if (!this.listeners.contains(listener)) {
			// New listeners go to the front, so the most recently added listener is notified
			// first.
			this.listeners.add(0, listener);
		}
	}
	
	public synchronized void removeFileFinderHistoryChangeListener(FileFinderHistoryChangeListener listener) {
		if (this.listeners.contains(listener)) {
			this.listeners.remove(listener);
		}
	}
	
	protected synchronized void emitChangeEvent() {
		for (FileFinderHistoryChangeListener listener : listeners) {
			listener.historyChanged();
		}
	}

	protected void init() {
		this.entryList = new ArrayList<Entry>();
		// Listeners are held in a Vector; addEntry and clear call emitChangeEvent while holding
		// the entryList lock, so each listener runs inside that lock.
		listeners = new Vector<FileFinderHistoryChangeListener>();
	}
	
	public static FileFinderHistory parse(String text) {
		FileFinderHistory history = new FileFinderHistory();
		// Lines with no separator are skipped, and any text after a second separator is dropped.
		// Entries go through addEntry, so the twelve-entry limit and duplicate removal apply while
		// parsing.
		String[] entries = text.split("\n");
		for (String entry : entries) {
			String[] parts = entry.split(lineSep);
			if (parts.length < 2) {
				continue;
			}
			history.addEntry(parts[0], parts[1]);
		}
		
		return history;
	}

	public static String encode(FileFinderHistory history) {
		int size = history.getSize();
		if (size == 0) {
			return "";
		}
		StringBuffer buf = new StringBuffer();
		
		// getType and getRoot lock the same list again, which Java allows because the lock is
		// reentrant; holding it here keeps the entries steady for the whole loop.
		synchronized(history.entryList) {
			for (int i = 0; i < size; i++) {
				String type = history.getType(i);
				String root = history.getRoot(i);
				buf.append((type + lineSep + root)).append("\n");
			}
		}

		return buf.toString();
	}

	public void addEntry(String type, String root) {
		if (type == null || root == null) {
			return;
		}
		Entry entry = new Entry(type, root);
		synchronized(this.entryList) {
			// make room first
			while( this.entryList.size() >= maxHistory ) {
				this.entryList.remove(0);
			}
			// remove entry if one exists
			while(this.entryList.contains(entry)) {
				this.entryList.remove(entry);
			}
			// append entry
			this.entryList.add(entry);
			this.emitChangeEvent();
		}

	}
	
	public int getSize() {
		synchronized(this.entryList) {
			return this.entryList.size();	
		}
	}
	
	public String getRoot(int index) {
		synchronized(this.entryList) {
			if (index < 0 || index >= this.entryList.size()) {
				return null;
			}
			return this.entryList.get(index).root;
		}
	}

	public String getType(int index) {
		synchronized(this.entryList) {
			if (index < 0 || index >= this.entryList.size()) {
				return null;
			}
			return this.entryList.get(index).type;
		}
	}
	
	public void clear() {
		synchronized(this.entryList) {
			this.entryList.clear();
			this.emitChangeEvent();

		}
	}
	
	public List<String> getRecentRoots() {
		List<String> roots = new ArrayList<String>();
		
		synchronized(this.entryList) {
			for(Entry entry : this.entryList) {
				String root = entry.root;
				if (!roots.contains(root)) {
					// Iterating oldest to newest and inserting at the front reverses the order. A
					// root already taken from an earlier entry is not moved when it appears again,
					// so entries A:r1, B:r2, C:r1 give r2, r1.
					roots.add(0, root);
				}
			}
		}
		return roots;
	}
	
	public List<String> getRecentRoots(String type) {
		List<String> roots = new ArrayList<String>();
		List<String> other = new ArrayList<String>();
		
		synchronized(this.entryList) {
			for(Entry entry : this.entryList) {
				if (entry.type.equals(type)) {
					String root = entry.root;
					if (!roots.contains(root)) {
						roots.add(0, root);
					}				
				}
				else {
					String root = entry.root;
					if (!roots.contains(root)) {
						other.add(0, root);
					}
				}
			}
		}
		List<String> rv = new ArrayList<String>();
		
		for (String r : roots) {
			rv.add(r);
		}
		
		for (String r : other) {
			rv.add(r);
		}
		
		return rv;
	}

	protected List<String> getRecentTypes() {
		List<String> roots = new ArrayList<String>();
		
		synchronized(this.entryList) {
			for(Entry entry : this.entryList) {
				String type = entry.type;
				if (!roots.contains(type)) {
					roots.add(0, type);
				}
			}
		}
		return roots;
	}

	
	
	class Entry {
		final String root;
		final String type;
		
		public Entry(String aType, String aRoot) {
			this.type = aType;
			this.root = aRoot;
		}

		@Override
		public boolean equals(Object aOther) {
			if (!(aOther instanceof Entry)) {
				return false;
			}
			Entry other = (Entry)aOther;
			if (this.type == null || !this.type.equals(other.type)) {
				return false;
			}
			if (this.root == null || !this.root.equals(other.root)) {
				return false;
			}
			return true;
		}
	}
	
}
