/*
 * Keeps typed option values in the java.util.prefs user node of a class's package and moves them
 * into and out of a PropertyManager. Keys must first be registered with a type. setPreference and
 * populatePropertyManager act only on registered keys of matching type and ignore the rest. If the
 * node cannot be obtained, prefs stays null and every read and write becomes a no-op.
 * cacheOriginalValues and restoreOriginalValues copy registered keys to and from the initialValues
 * snapshot.
 */
package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

public class OptionPreferences {

  /**
   * Null when loading failed, and every method that uses it checks for that first.
   */
  protected Preferences prefs;
  
  protected PropertyManager initialValues;

  /**
   * Only its package matters, so classes in one package share a node.
   */
  protected Class clazz;

  /**
   * A key registered under two types stays in both lists. getPreferenceType checks boolean,
   * string, int and double in that order, so the first match wins.
   */
  protected List<String> booleanPreferences;

  protected List<String> doublePreferences;

  protected List<String> intPreferences;

  protected List<String> stringPreferences;

  public static final int PREF_TYPE_NONE = -1;

  public static final int PREF_TYPE_BOOLEAN = 0;

  public static final int PREF_TYPE_STRING = 1;

  public static final int PREF_TYPE_DOUBLE = 2;

  public static final int PREF_TYPE_INT = 3;
  
  /**
   * Because this is false, commit writes nothing unless it is set true.
   */
  protected boolean commitCallsFlush = false;
  

  public OptionPreferences(Class clazz) {
    this.clazz = clazz;
    init();
  }

  protected void init() {
    booleanPreferences = new ArrayList<String>();
    doublePreferences = new ArrayList<String>();
    intPreferences = new ArrayList<String>();
    stringPreferences = new ArrayList<String>();
    initialValues = new PropertyManagerImpl();

    loadPreferences();
  }

  protected void loadPreferences() {
    String errorMessage = null;
    try {
      prefs = Preferences.userNodeForPackage(clazz);
    } catch (NoClassDefFoundError ncd) {
      errorMessage = ncd.getMessage();
        errorMessage = (errorMessage != null && !errorMessage.isEmpty())
      	  ? errorMessage : "NoClassDefFoundError";
        System.err.println("Warning: Attempted to load session preferences failed"
            + " with following error: " + errorMessage);
        ncd.printStackTrace();
      prefs = null;
    }
    catch (Exception e) {
      errorMessage = e.getMessage();
        errorMessage = (errorMessage != null && !errorMessage.isEmpty())
          ? errorMessage : e.getClass().toString();
        System.err.println("Warning: Attempted to load session preferences failed"
            + " with following error: " + errorMessage);
        e.printStackTrace();
      prefs = null;
    }
    if (prefs == null) {
        System.err.println("Warning: Preferences will be disabled for this session.");
    }
    
  }

  /**
   * Null keys and unknown type codes are ignored, and registering the same key again under the
   * same type adds nothing.
   */
  public void registerPreference(String key, int type) {
    if (key == null) {
      return;
    }
    List<String> prefsList = null;
    switch (type) {
      case PREF_TYPE_BOOLEAN:
        prefsList = booleanPreferences;
        break;
      case PREF_TYPE_DOUBLE:
        prefsList = doublePreferences;
        break;
      case PREF_TYPE_INT:
        prefsList = intPreferences;
        break;
      case PREF_TYPE_STRING:
        prefsList = stringPreferences;
        break;
      default:
        break;
    }
    if (prefsList != null) {
      if (!prefsList.contains(key)) {
        prefsList.add(key);
      }
    }
  }

  /**
   * The value is dropped silently unless the key is registered as boolean.
   */
  public void setPreference(String key, boolean val) {
    if (prefs == null) {
        return;
    }
    if (key == null) {
      return;
    }
    int type = getPreferenceType(key);
    if (type == PREF_TYPE_BOOLEAN) {
      prefs.putBoolean(key, val);
    }
  }

  /**
   * A null value removes the stored key.
   */
  public void setPreference(String key, String val) {
      
    if (prefs == null) {
        return;
    }
    if (key == null) {
      return;
    }
    int type = getPreferenceType(key);
      if (type == PREF_TYPE_STRING) {
        if (val != null) {
          prefs.put(key, val);
        } else {
          prefs.remove(key);
        }
      }
  }

  /**
   * Java picks this overload for an int literal, so setPreference("k", 5) on a double key is
   * dropped; pass 5.0 instead.
   */
  public void setPreference(String key, int val) {
      if (prefs == null) {
        return;
      }
      if (key == null) {
        return;
      }
      int type = getPreferenceType(key);
      if (type == PREF_TYPE_INT) {
        prefs.putInt(key, val);
      }
  }

  public void setPreference(String key, double val) {
      if (prefs == null) {
        return;
      }
      if (key == null) {
        return;
      }
      int type = getPreferenceType(key);
      if (type == PREF_TYPE_DOUBLE) {
        prefs.putDouble(key, val);
      }
  }

  public int getPreferenceType(String key) {
    if (key == null) {
      return PREF_TYPE_NONE;
    }
    int prefType = PREF_TYPE_NONE;
    if (booleanPreferences.contains(key)) {
      prefType = PREF_TYPE_BOOLEAN;
    } else if (stringPreferences.contains(key)) {
      prefType = PREF_TYPE_STRING;
    } else if (intPreferences.contains(key)) {
      prefType = PREF_TYPE_INT;
    } else if (doublePreferences.contains(key)) {
      prefType = PREF_TYPE_DOUBLE;
    }
    return prefType;
  }

  /**
   * sync first pulls in stored changes. Stored keys that are not registered are skipped, and if
   * the keys cannot be read, nothing is loaded.
   */
  public void populatePropertyManager(PropertyManager manager) {
    if (prefs == null) {
        return;
    }
    try {
      prefs.sync();
    } catch (BackingStoreException bse) {
        System.err.println("Error occurred while calling sync() on preferences.");
        bse.printStackTrace();
    }
    String[] keys = null;
    try {
      keys = prefs.keys();
    } catch (BackingStoreException bse) {
        System.err.println("Error occurred while retrieving keys from preferences.");
        bse.printStackTrace();
    }
    if (keys != null) {
      for (String key : keys) {
        updateManagerProperty(manager, key);
      }
    }
  }
  
  /**
   * Copies only registered keys that pm has set.
   */
  public void cacheOriginalValues(PropertyManager pm) {
    if (pm == null) {
      return;
    }
    copyRegPropsBetweenPropManagers(pm, initialValues);
  }
  
  public void restoreOriginalValues(PropertyManager pm) {
    if (pm == null) {
      return;
    }
    copyRegPropsBetweenPropManagers(initialValues, pm);
  }
  
  protected void copyRegPropsBetweenPropManagers(PropertyManager from, PropertyManager to) {
    if ((from == null) || (to == null)) {
      return;
    }
    for (String k : booleanPreferences) {
      if (from.isPropertySet(k)) {
        to.setProperty(k, from.getBooleanProperty(k));
      }
    }
    for (String k : stringPreferences) {
      if (from.isPropertySet(k)) {
        to.setProperty(k, from.getStringProperty(k));
      }
    }
    for (String k : intPreferences) {
      if (from.isPropertySet(k)) {
        to.setProperty(k, from.getIntProperty(k));
      }
    }
    for (String d : doublePreferences) {
      if (from.isPropertySet(d)) {
        to.setProperty(d, from.getDoubleProperty(d));
      }
    }
  }

  /**
   * The manager's current value serves as the default. A missing key, or stored text that does not
   * convert, such as "abc" for an int key, leaves the manager's value unchanged.
   */
  protected void updateManagerProperty(PropertyManager manager, String key) {
    if (prefs == null) {
        return;
    }
    if (key == null) {
      return;
    }
    int type = getPreferenceType(key);
    switch (type) {
      case PREF_TYPE_BOOLEAN:
        boolean bVal = manager.getBooleanProperty(key);
        manager.setProperty(key, prefs.getBoolean(key, bVal));
        break;
      case PREF_TYPE_STRING:
        String sVal = manager.getStringProperty(key);
        manager.setProperty(key, prefs.get(key, sVal));
        break;
      case PREF_TYPE_INT:
        int iVal = manager.getIntProperty(key);
        manager.setProperty(key, prefs.getInt(key, iVal));
        break;
      case PREF_TYPE_DOUBLE:
        double dVal = manager.getDoubleProperty(key);
        manager.setProperty(key, prefs.getDouble(key, dVal));
        break;
      default:
        break;
    }
  }

  /**
   * Flush errors are printed, not rethrown.
   */
  public void commit() {
      if (prefs == null) {
          return;
      }
      // Flushing to the backing store only happens when explicitly enabled
      if (commitCallsFlush) {
          try {
            prefs.flush();
          } catch (Exception e) {
            e.printStackTrace();
          }
      }
  }

}
