package jpl.mipl.mars.viewer.util;

import java.util.Hashtable;
import java.util.Map;

/**
 * <p>This class will actually hold a legitimate table of preference 
 * information that will be stored in {@link ImagePreferences} under a 
 * unique {@link ImagePreferenceIdentifier} key.
 */
public class ImagePreferenceElement
{
	ImagePreferenceIdentifier _id;
	
	
	/**
	 * Intentionally implemented using a HashTable, because we want
	 * synchronized behavior.
	 */
	Map<String, Object> _table;

	
	/**
	 * Leaves _id null.
	 */
	public ImagePreferenceElement()
	{
		init();
	}

	public ImagePreferenceElement(String productType)
	{
		this(new ImagePreferenceIdentifier(productType));
		init();
	}

	public ImagePreferenceElement(ImagePreferenceIdentifier id)
	{
		_id = id;
		init();
	}


	protected void init()
	{
		_table = new Hashtable<String, Object>();
	}
	

	public ImagePreferenceIdentifier getId()
	{
		return _id;
	}

	
	/**
	 * A null key is ignored. A null value removes the key, since a Hashtable cannot store null
	 * values.
	 */
	public void setPreference(String key, Object value)
	{
		if (key == null)
			return;
		
		if (value != null)
			_table.put(key, value);
		else
			_table.remove(key);
	}

	public void remove(String key)
	{
		_table.remove(key);
	}
	
	public Object getPreference(String key)
	{
		return _table.get(key);
	}

	public boolean contains(String key)
	{
		return _table.containsKey(key);
	}
	
	/**
	 * Need to do a shallow clone of the internal {@link Map}!
	 * @return shallow copy of the preference table
	 */
	public Hashtable getMap()
	{
		// The cast relies on init always creating a Hashtable. The copy is shallow, so stored
		// values are shared with the caller.
		return(Hashtable)((Hashtable)_table).clone();
	}
}
