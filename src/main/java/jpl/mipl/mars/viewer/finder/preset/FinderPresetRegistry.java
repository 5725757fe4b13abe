/*
 * Keeps file finder presets keyed by ID, a name-to-ID index, and an ordered array of display names
 * that callers index into. An optional priority list of IDs decides which names come first. Every
 * add and every priority change rebuilds the name array, so index-based lookups follow the latest
 * order. Lookups by index go from index to name to ID to preset. The registry also stores an
 * initial preset ID and a simple-view flag for its users.
 */
package jpl.mipl.mars.viewer.finder.preset;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registry of 'file finder presets'. These are convenience pointers to
 * 'file finders'.
 * 
 *
 */
public class FinderPresetRegistry {
	// maps String id to FileFinderPreset
	protected Map<String, FileFinderPreset> _entries = new Hashtable<String, FileFinderPreset>();
	// priority list of preset IDs
	protected List<String> _priorityList = new ArrayList<String>();
	// ordered names (priorities first, remaining presets following)
	protected String[] _names = new String[0];
	// maps String name to String id
	protected Map<String, String> _nameToIdMap = new Hashtable<String, String>();
	// initial preset
	protected String _initial = null;
	// simple view or advanced view?
	protected boolean _simpleview;

	
	public FinderPresetRegistry() {
	}
	
	public int getSize() {
		return _names.length;
	}
	
    /**
     * Presets without an ID are ignored, and a preset with an existing ID replaces the old one.
     * Both maps are Hashtables, so a null name throws NullPointerException. A later preset with an
     * existing name takes over that name in the name index, and the name is listed only once.
     */
    public void addFileFinderPreset(FileFinderPreset preset) {
    	if (preset == null) {
    		return;
    	}
    	if (preset.getId() == null) {
    		return;
    	}
    	
    	_entries.put(preset.getId(), preset);
    	_nameToIdMap.put(preset.getName(), preset.getId());
    	// rebuild the ordered names list
    	populatePresetNames();
    }
    
    public FileFinderPreset getPresetInfoById(String id) {
    	FileFinderPreset preset = null;

    	if (id != null) {
    		preset = _entries.get(id);
    	}
    	return preset;
    }
    
    public FileFinderPreset getPresetInfoByName(String name) {
    	return getPresetInfoById(getIdForName(name));
    }
    
    protected String getIdForName(String name) {
    	if (name == null) {
    		return null;
    	}
    	return _nameToIdMap.get(name);
    }
    
    /**
     * Out-of-range indexes give null. Otherwise the name at that position is resolved through the
     * name index, so with duplicate names the last added preset with that name is returned.
     */
    public FileFinderPreset getPresetInfo(int index) {
    	if (index < 0 || index >= _names.length) {
    		return null;
    	}
    	
    	return getPresetInfoByName(_names[index]);
    }

    public void setPriorityList(List list) {
    	synchronized(this) {
    		_priorityList= list;
    		populatePresetNames();
    	}
    }
    
    /**
     * presets are ordered by priority first, then the remaining presets follow
     */
    protected synchronized void populatePresetNames() {
    	// Example: presets c, a and b are named C, A and B, and the priority list is [b, x]. Entry
    	// b puts B first; x matches no preset and is skipped. A and C then follow in Hashtable key
    	// order, which is not insertion order. Names already listed are not added twice.
    	List namesList = new ArrayList();
    	
    	Set keys = _entries.keySet();
    	for (Object element : _priorityList) {
    		String keyAsString = element.toString();
    		if (keys.contains(keyAsString)) {
    			FileFinderPreset entry = _entries.get(keyAsString);
    			String name = entry.getName();
    			if (!namesList.contains(name)) {
    				namesList.add(name);
    			}
    		}
    	}
    	for (Object element : keys) {
    		String keyAsString = element.toString();
    		FileFinderPreset entry = _entries.get(keyAsString);
    		String name = entry.getName();
    		if (!namesList.contains(name)) {
    			namesList.add(name);
    		}
    	}
    	
    	_names = (String[])namesList.toArray(_names);
    }
    
    public String[] getPresetNames() {
    	synchronized(this) {
    		return _names;
    	}
    }

    public void setInitialPreset(String id) {
    	_initial = id;
    }
    
    /**
     * @return preset ID or null if none
     */
	public String getInitialPreset() {
		// The ID is checked at read time, so it may be set before its preset is added; an ID with
		// no registered preset gives null.
		if (_initial == null || !_entries.containsKey(_initial)) {
			return null;
		}
		return _initial;
	}

	public void setSimpleView(boolean simple) {
		_simpleview = simple;
	}
	
	public boolean isSimpleView() {
		return _simpleview;
	}
	
	/**
	 * for long debug message
	 * @param stream
	 */
    public void testDump(OutputStream stream) {
    	StringBuffer buffer = new StringBuffer("Dump of File finder preset registry:\n");
    	buffer.append("==================================================\n");
    	String[] names = getPresetNames();
    	for (int index=0; index < names.length; index++) {
    		buffer.append("\n");
    		FileFinderPreset preset = getPresetInfoByName(names[index]);
    		buffer.append("File finder ").append(index).append(" ").append(preset).append("\n");
    	}
    	buffer.append("==================================================\n");
    	try {
    		stream.write(buffer.toString().getBytes());
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }
}
