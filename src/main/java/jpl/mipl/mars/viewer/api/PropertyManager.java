package jpl.mipl.mars.viewer.api;

import java.beans.PropertyChangeListener;

/**
 * The {@code PropertyManager} interface defines a collection of a properties,
 * associating keys with object values.
 * @see PropertyChangeSupport
 */
public interface PropertyManager
{
  /**
   * Default mode flag for calling property trigger listeners,
   * listeners are notified only when the value changes.
   */
  public static final int TRIGGER_MODE_DEFAULT = 0;


  /**
   * Suppress property trigger listeners.
   * Set new value, but do not report it to listeners.
   */
  public static final int TRIGGER_MODE_QUIET = 1;


  /**
   * Force property trigger listeners even when there are no value changes.
   * Set new value, and report it to listeners.
   */
  public static final int TRIGGER_MODE_FORCE = 2;


  /**
   * Sets a new value for a property with the specified name.
   * If old and new values are not the same value change listeners
   * are notified of the value change.
   * This method is equivalent to setProperty(name, value, TRIGGER_MODE_DEFAULT).
   * @see #setProperty(String, Object, int)
   * @param	name name of the property to set
   * @param	value new value of the property
   */
  public void setProperty(String name, Object value);


  /**
   * Sets a new value for a property with the specified name
   * to the specified mode.
   * This method can be quiet or forced.
   * @param name the name of the property to set
   * @param value the new value of the property
   * @param mode		quiet or forced (TRIGGER_MODE_XXX constants)
   */
  public void setProperty(String name, Object value, int mode);


  /**
   * Returns the value of a property.
   * @param name	name of the property
   * @return	the value of the property or {@code null} if not set or
   * set to {@code null}
   */
  public Object getProperty(String name);


  /**
   * Determines if the property of the specified name is set to
   * a non-null value.
   * @param name name of the property
   * @return		{@code true} if the property is set and not {@code null}, {@code false} otherwise
   */
  public boolean isPropertySet(String name);

	
  /**
   * Adds a property change listener.
   * If the listener is {@code null}, this is a no-op.
   *
   * @param listener a new listener to be added
   */
  public void addPropertyChangeListener(PropertyChangeListener listener);


  /**
   * Removes the listener.
   * This removes a PropertyChangeListener from the listener list.
   * This method should be used to remove PropertyChangeListeners
   * that were registered for all bound properties of this class.
   * If the listener is {@code null}, this is a no-op.
   *
   * @param listener	the PropertyChangeListener to be removed
   */
  public void removePropertyChangeListener(PropertyChangeListener listener);


  /**
   * Return a setting from the options set.
   */
  public boolean getBooleanProperty(String name);


  /**
   * Return a setting from the options set.
   * Returns 0 if no entry of this type is set.
   */
  public double getDoubleProperty(String name);


  /**
   * Return a setting from the options set.
   * Returns 0 if no entry of this type is set.
   */
  public int getIntProperty(String name);


  /**
   * Return a setting from the options set.
   * Returns 0 if no entry of this type is set.
   */
  public float getFloatProperty(String name);


  /**
   * Return a setting from the options set.
   * This may be a null value if no entry is set.
   */
  public String getStringProperty(String name);


  /**
   * Return a setting from the options set.
   * Returns 0 if no entry of this type is set.
   */
  public long getLongProperty(String name);


  /**
   * Sets a new value for a property with the specified name.
   * If old and new values are not the same value change listeners
   * are notified of the value change.
   * @param name	name of the property to set
   * @param value new value of the property
   */
  public void setProperty(String name, boolean value);


  /**
   * Sets a new value for a property with the specified name.
   * If old and new values are not the same value change listeners
   * are notified of the value change.
   * @param name	name of the property to set
   * @param value new value of the property
   */
  public void setProperty(String name, int value);


  /**
   * Sets a new value for a property with the specified name.
   * If old and new values are not the same value change listeners
   * are notified of the value change.
   * @param name	name of the property to set
   * @param value new value of the property
   */
  public void setProperty(String name, float value);


  /**
   * Sets a new value for a property with the specified name.
   * If old and new values are not the same value change listeners
   * are notified of the value change.
   * @param name	name of the property to set
   * @param value new value of the property
   */
  public void setProperty(String name, double value);


  /**
   * Sets a new value for a property with the specified name.
   * If old and new values are not the same value change listeners
   * are notified of the value change.
   * @param name	name of the property to set
   * @param value new value of the property
   */
  public void setProperty(String name, long value);


  /**
   * Return an array of property names (Strings).
   * Return an empty array if no properties are set.
   */
  public String[] getPropertyNames();


}
