package jpl.mipl.mars.viewer.api;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.Map;

/**
 * Implementation of the {@code PropertyManager} interface, a collection of
 * properties associating keys with object values.
 * @see PropertyChangeSupport
 */
public class PropertyManagerImpl implements PropertyManager
{
  /**
   * The table of properties.
   */
  protected final Map<String, Object> _optionsMap;


  /**
   * Dispatch property changes to any listeners that may be listening for
   * changes to this class.
   */
  protected PropertyChangeSupport	_changes;


  /**
   * Creates an empty {@code PropertyManagerImpl} object.
   */
  public PropertyManagerImpl()
  {
    // Hashtable rejects null keys and values, so a null value is stored by removing the entry, and
    // a null name throws NullPointerException.
    _optionsMap = new Hashtable<String, Object>();
    _changes = new PropertyChangeSupport(this);
  }


  /**
   * Helper method to check system properties for overrides to settings.
   */
  protected void checkSystemPropertyOverrides()
  {
  }


  /**
   * Registers a listener for all the properties in the manager.
   * @see #removePropertyChangeListener(PropertyChangeListener)
   * @see PropertyChangeSupport#addPropertyChangeListener(java.beans.PropertyChangeListener)
   */
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    _changes.addPropertyChangeListener(listener);
  }
  

  /**
   * Removes a listener for all the properties in the manager.
   * @see #addPropertyChangeListener(java.beans.PropertyChangeListener)
   */
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    _changes.removePropertyChangeListener(listener);
  }


  /**
   * Sets a new value for a property with the specified name.
   * If old and new values are not the same value change listeners
   * are notified of the value change.
   * This method is equivalent to setProperty(name, value, TRIGGER_MODE_DEFAULT).
   * @see #setProperty(String, Object, int)
   * @see PropertyManager#setProperty(String, Object)
   */
  public void setProperty(String name, Object value)
  {
    setProperty(name, value, TRIGGER_MODE_DEFAULT);
  }
  

  /**
   * Sets a new value for a property with the specified name
   * to the specified mode.
   * This method can be quiet or forced.
   * @see #TRIGGER_MODE_DEFAULT
   * @see #TRIGGER_MODE_QUIET
   * @see #TRIGGER_MODE_FORCE
   * @see PropertyManager#setProperty(String, Object, int)
   */
  public void setProperty(String name, Object value, int mode)
  {
    Object 	oldValue;
    boolean	noChange;
    boolean	forceChange;
    boolean	quietChange;
    
    oldValue = _optionsMap.get(name);
    noChange = false;
    // Two nulls, or an equal non-null pair, count as no change. Equality uses equals, so an
    // Integer 1 and a Long 1 count as different.
    if ((oldValue == null) && (value == null))
      noChange = true;
    if ((value != null) && (value.equals(oldValue)))
      noChange = true;
    forceChange = mode == TRIGGER_MODE_FORCE;
    quietChange = mode == TRIGGER_MODE_QUIET;
    
    // An unchanged value returns here unless the mode is forced. A quiet set with no change
    // therefore does nothing at all.
    if ((noChange) && (!forceChange))
      return;

    // The map is written only on a real change, and a null value removes the entry.
    if (!noChange)
      {
      if (value != null)
        _optionsMap.put(name, value);
      else
        _optionsMap.remove(name);
      }
    else
      {
      // prevent triggers from setting off on old==new value condition
      oldValue = null;
      }

    // Quiet mode still updates the map but sends no event. In a forced no-change call oldValue has
    // become null, so PropertyChangeSupport fires even though the value is the same.
    if (!quietChange)
      _changes.firePropertyChange(name, oldValue, value);
  }
  

  /**
   * Returns the value of a property.
   */
  public Object getProperty(String name)
  {
    return _optionsMap.get(name);
  }
  

  /**
   * Determines if the property of the specified name is set to
   * a non-null value.
   */
  public boolean isPropertySet(String name)
  {
    // containsKey is enough to mean "set and non-null" because setProperty never stores null.
    return _optionsMap.containsKey(name);
  }


  /**
   * Return a setting from the options set.
   */
  public boolean getBooleanProperty(String name)
  {
    boolean	result;
    Object	value;

    result = false;
    value = _optionsMap.get(name);		
    // Each typed getter accepts only its exact wrapper type. A stored Integer read with
    // getLongProperty gives 0, and a missing or non-Boolean entry here gives false.
    if ((value != null) && (value instanceof Boolean))
      result = ((Boolean) value).booleanValue();
    
    return result;
  }


  /**
   * Return a setting from the options set.
   * Returns 0 if no entry of this type is set.
   */
  public double getDoubleProperty(String name)
  {
    double result;
    Object	value;

    result = 0;
    value = _optionsMap.get(name);		
    if ((value != null) && (value instanceof Double))
      result = ((Double) value).doubleValue();
    
    return result;
  }


  /**
   * Return a setting from the options set.
   * Returns 0 if no entry of this type is set.
   */
  public int getIntProperty(String name)
  {
    int result;
    Object	value;

    result = 0;
    value = _optionsMap.get(name);		
    if ((value != null) && (value instanceof Integer))
      result = ((Integer) value).intValue();
    
    return result;
  }


  /**
   * Return a setting from the options set.
   * Returns 0 if no entry of this type is set.
   */
  public float getFloatProperty(String name)
  {
    float result;
    Object	value;

    result = 0;
    value = _optionsMap.get(name);		
    if ((value != null) && (value instanceof Float))
      result = ((Float) value).floatValue();
    
    return result;
  }


  /**
   * Return a setting from the options set.
   * This may be a null value if no entry is set.
   */
  public String getStringProperty(String name)
  {
    String 		result;
    Object	value;

    result = null;
    value = _optionsMap.get(name);		
    if ((value != null) && (value instanceof String))
      result = ((String) value);
    
    return result;
  }


  /**
   * Return a setting from the options set.
   * Returns 0 if no entry of this type is set.
   */
  public long getLongProperty(String name)
  {
    long 	result;
    Object	value;

    result = 0;
    value = _optionsMap.get(name);		
    if ((value != null) && (value instanceof Long))
      result = ((Long) value).longValue();
    
    return result;
  }


  /**
   * Sets a new value for a property with the specified name.
   * If old and new values are not the same value change listeners
   * are notified of the value change.
   * @param   name name of the property to set
   * @param   value new value of the property
   */
  public void setProperty(String name, boolean value)
  {
    // Primitive setters wrap the value and delegate, so they always use TRIGGER_MODE_DEFAULT.
    setProperty(name, new Boolean(value));
  }

  
  /**
   * Sets a new value for a property with the specified name.
   * If old and new values are not the same value change listeners
   * are notified of the value change.
   * @param   name name of the property to set
   * @param   value new value of the property
   */
  public void setProperty(String name, int value)
  {
    setProperty(name, new Integer(value));
  }

  
  /**
   * Sets a new value for a property with the specified name.
   * If old and new values are not the same value change listeners
   * are notified of the value change.
   * @param   name name of the property to set
   * @param   value new value of the property
   */
  public void setProperty(String name, float value)
  {
    setProperty(name, new Float(value));
  }


  /**
   * Sets a new value for a property with the specified name.
   * If old and new values are not the same value change listeners
   * are notified of the value change.
   * @param   name name of the property to set
   * @param   value new value of the property
   */
  public void setProperty(String name, double value)
  {
    setProperty(name, new Double(value));
  }


  /**
   * Sets a new value for a property with the specified name.
   * If old and new values are not the same value change listeners
   * are notified of the value change.
   * @param   name name of the property to set
   * @param   value new value of the property
   */
  public void setProperty(String name, long value)
  {
    setProperty(name, new Long(value));
  }


  /**
   * Return an array of property names (Strings).
   * Return an empty array if no properties are set.
   */
  public String[] getPropertyNames()
  {
    String[] 	result;

    result = new String[0];
    // A zero-length array lets toArray allocate a String array of the right size, and an empty map
    // yields an empty array.
    return (String[]) _optionsMap.keySet().toArray(result);
  }


}
