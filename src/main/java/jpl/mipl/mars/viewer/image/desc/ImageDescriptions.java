package jpl.mipl.mars.viewer.image.desc;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * An object describing different image types, their attributes and settings.
 * This info is loaded from the config file image_descriptions.xml.
 *  
 */
public class ImageDescriptions {
	public static final String SEPARATOR = ":";
	public static final String LIST_SEPARATOR = ",";
	
	protected String title;
	protected String version;
	
	/**
	 * Hashtable rejects null keys and values, so an entry with a null id throws on put.
	 */
	protected Map<String, ImageDescriptionEntry> _lookup;
	
	protected List<String> _sortedKeys;

		
	public ImageDescriptions() {
		init();
	}

	
	protected void init() {
		_lookup = new Hashtable<String, ImageDescriptionEntry>();
		_sortedKeys = new ArrayList<String>();

	}
	
	public void addImageDescription(ImageDescriptionEntry entry) {
		String id = entry.getId();
		_lookup.put(id, entry);
		// A repeated id replaces the entry in _lookup but keeps its first position in the id
		// order.
		if(! _sortedKeys.contains(id)) {
			_sortedKeys.add(id);
		}
	}

	/**
	 * Retrieve the image description entry described by the given id.
	 * 
	 * @param id the image ID
	 * @return the matching entry, or null if none
	 */
	public ImageDescriptionEntry getImageDescription(final String id) {
		ImageDescriptionEntry entry = null;
		
		entry = (ImageDescriptionEntry)_lookup.get(id);		
		
		return entry;
	}
	
	/**
	 * Retrieve the image IDs that have entries in this object.
	 * 
	 * @return array of image IDs in the order they were added
	 */
	public String[] getIds() {
		String dummy[] = {};
		// The zero-length array makes toArray allocate a new array, so callers cannot alter
		// _sortedKeys through it.
		return (String[]) _sortedKeys.toArray(dummy);
	}
	
	
	public void setTitle(String t) {
		title = t;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setVersion(String v) {
		version = v;
	}
	
	public String getVersion() {
		return version;
	} 

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getClass().getSimpleName()).append("[\n");
		buffer.append("Title= ").append(title).append(";");
		buffer.append("Version=").append(version);
		buffer.append("\nEntries: {");
		
		String[] ids = this.getIds();
		for(int i = 0; i < ids.length; i++) {
			ImageDescriptionEntry entry = this.getImageDescription(ids[i]);
			String entryStr = entry.toString();
			buffer.append("\n").append(entryStr);
		}
		buffer.append("\n}");
		return buffer.toString();
	}
	
	
	public void testDump(OutputStream ostream) throws IOException {
		// getBytes uses the platform default charset.
		ostream.write(this.toString().getBytes());
	}		
}
