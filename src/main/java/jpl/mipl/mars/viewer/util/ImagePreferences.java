package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class will hold all image preferences information.  The reasoning 
 * goes back to some of the underlying data structures that we are currently
 * using, where for each product of type MipsBaseBean there are 2 
 * different classes defining that actual type.  Therefore, the best
 * way we can try to distinguish them all is through their product type
 * (hopefully this will work for now).
 * <p>
 * <p><b>IMPORTANT:</b>
 * In the end we are accessing
 * this information based on the file type we generate the image from.
 * In saying this, all kinds of preferences could be entered.  All
 * image display widgets could be added even to a MipsTextBean
 * and from there we could add all kinds of crazy preferences
 * for that particular bean.  In this case, if we're not careful
 * with the design then these preferences (with an identifier of a MipsTextBean
 * type) could be mixed/served up for anything else.<br/>
 * See {@link ImagePreferenceIdentifier} for a better explanation of
 * modifying a lookup mechanism for this information.
 *
 *
 */
public class ImagePreferences
{

    private final String className_ = "ImagePreferences";

    /**
     * DO NOT MAKE THIS SYNCHRONIZED!
     * Hashtables are synchronized for SURE!
     */
    protected final Map<ImagePreferenceIdentifier,ImagePreferenceElement> _table;

    public ImagePreferences()
    {
        _table = new Hashtable<ImagePreferenceIdentifier,ImagePreferenceElement>();
    }


    /**
     * Sets the value for a certain key inside the element of the identifier.
     * @param id
     * @param key
     * @param value
     * @return true if added properly, otherwise false for any reason
     * @see ImagePreferenceIdentifier
     */
    public boolean add(ImagePreferenceIdentifier id, String key, Object value){
        if ((id == null) || (key == null) || (value == null))
        {
            return false;
        }
        else
        {
            Object obj = null;
            ImagePreferenceElement element;
            if (_table.containsKey(id))
            {
                element = _table.get(id);
            }
            else
            {
                element = new ImagePreferenceElement(id);

                
                _table.put(id, element);
                
            }
            element.setPreference(key, value);

            return true;
        }
    }
    

    /**
     * This will add all {@link Object} parameter preferences to the underlying
     * table<br/><br/>
     * Will insert all key/value (string,Object) pairs, associated with the 
     * identifier.
     * 
     * @param id
     * @param pref_keys
     * @param pref_values
     * @return true: If every pair was added <br/>
     * 			false: otherwise
     */
    public boolean addAll(ImagePreferenceIdentifier id, String[] pref_keys,
                        Object[] pref_values){
        
        boolean status = true;
        
        if ((id == null) || (pref_keys == null) || (pref_values == null))
        {
            return false;
        }
        else if  (pref_keys.length != pref_values.length)
        {
        	return false;
        }
        else 
        {
        	// mask to keep status
        	boolean succ;
        	for(int i = 0; i < pref_keys.length; i++){
        		// don't need to do a string check as add will ignore nulls
        		succ = add(id, pref_keys[i], pref_values[i]);
        		status = status && succ;
        	}
        }
        
        return status;
    }


    /**
     * <p>Obtains the preference mapping associated with the ID and
     * returns a value associated with the 'key' (property).
     * @param id
     * @param key
     * @return Value associated with key in the id's preference mapping
     */
    public Object get(ImagePreferenceIdentifier id, String key)
    {
        // initialize value
        Object value = null;
        
        if ((id == null) || (key == null) || key.equals("")){
            // don't worry about value mapping
            return value;
        }
        else
        {
            Object obj = null;
            if (_table.containsKey(id))
            {
                ImagePreferenceElement element = _table.get(id);
                value = element.getPreference(key);
            }
            
            return value;
        }
    }


    /**
     * 
     * @param id
     * @return A Map representing all keys in the <code>id</code> preference
     * mapping; an empty Map if the id has no preferences
     */
    public Map getAll(ImagePreferenceIdentifier id)
    {
        if ((id == null) || id.equals("")){
            // don't worry about value mapping
            return null;
        }
        else
        {
            Hashtable value = new Hashtable();
            Object obj = null;
            if (_table.containsKey(id))
            {
                ImagePreferenceElement element = _table.get(id);
                value = element.getMap();
            }
            
            return value;
        }
    }

    
    
    /**
     * @return {@link Iterator} over a copy of the {@link ImagePreferenceIdentifier} keys
     */
    public Iterator getIdIterator(){
        return (new ArrayList(_table.keySet())).iterator();
    }


    public Iterator propertyIterator(ImagePreferenceIdentifier id)
    {
        Map map = null;
        ImagePreferenceElement elem = _table.get(id);
        if (elem != null)
        {
            map = elem.getMap();
        }

        List list;
        if (map != null)
        {

            list = new ArrayList(map.keySet());
        }
        else
        {
            list = new ArrayList();
        }
        return list.iterator();
    }

    
    /**
     * This will remove _ALL_ preferences obtained for property 
     * mapping for a particular identifier.
     * @param id
     * @return true if remove was successful and false if not successful
     */
    public boolean removeAll(ImagePreferenceIdentifier id){
        ImagePreferenceElement elem = null;
        if (id == null){
            return false;
        }
        else if (_table.containsKey(id)){
            // attempt removal
            elem = _table.remove(id);
        }
        
        // return final status
        return (elem != null); 
    }
    

	public boolean remove(ImagePreferenceIdentifier id, String key)
	{
	    boolean status = false;
	    Object obj = null;
	    
		if ((id == null) || id.equals("") || (key == null) || key.equals("")){
			// nothing to remove
			return false;
		}
		else if (_table.containsKey(id)){
            ImagePreferenceElement elem = _table.get(id);
            if (elem.contains(key)){
            	// attempt removal
	            elem.remove(key);
	            status = true;
            }
		}

		return status;
	}
	
    /**
     *  This will clear the internal Hashtable, but will not replace it.
     */ 
    public void reset(){
        _table.clear();
    }

	
    /**
     * 
     * @param id
     * @return true if the {@link Map} is in this table 
     */
    public boolean contains2(String id){
        if ((id == null) || id.equals("")){
            // don't worry about value mapping
            return false;
        }
        else{
           for (ImagePreferenceIdentifier key : _table.keySet()){
               if (id.equals(key.getProductType())){
                   return true;
               }
           }
           return false;
        }
    }

    /**
     * 
     * @param id
     * @return true if the {@link Map} is in this table 
     */
    public boolean contains(ImagePreferenceIdentifier id){
        if (id == null){
            // don't worry about value mapping
            return false;
        }
        else{
           return _table.containsKey(id); 
        }
    }
    
}
