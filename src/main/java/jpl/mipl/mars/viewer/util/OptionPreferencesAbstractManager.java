/*
 * Mirrors selected properties of a PropertyManager into an OptionPreferences store and can push
 * stored or original values back into the model. The constructor runs init, which builds the
 * store, lets the subclass register preference names and types, caches the model's current values
 * as originals, and then attaches a ModelListener. From then on, while the manager is enabled,
 * each change to a registered model property is written to the store and committed. load copies
 * stored values into the model, and reset puts the cached originals back.
 */
package jpl.mipl.mars.viewer.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.mars.viewer.api.PropertyManager;

public abstract class OptionPreferencesAbstractManager implements OptionPreferencesManagerIf {
	//the object that understands all preferences for this class
	protected OptionPreferences prefs;
	protected PropertyManager model;
	
	protected ModelListener modelListener;
	protected PropertyManager initialValues;
	protected boolean isEnabled;
	
	public OptionPreferencesAbstractManager (PropertyManager model) {
		this.model = model;
		// init runs before any subclass constructor body, so a subclass's registerPreferences
		// override cannot rely on fields that its own constructor assigns.
		init();
	}
	
	protected void init () {
		isEnabled = true;
		buildPreferences();
		registerPreferences();
		// Originals are cached after registration and before the listener is attached, so they
		// capture the model's state before any change is stored.
		cachePreferenceValues();
		registerModelListener();
	}
	
	protected void cachePreferenceValues () {
		if (prefs != null) {
			prefs.cacheOriginalValues(model);
		}
	}
	
	public void load () {
		if (prefs != null) {
			prefs.populatePropertyManager(model);
		}
	}
	
	public void reset () {
		if (prefs != null) {
			prefs.restoreOriginalValues(model);
		}
	}
	
	protected void buildPreferences () {
		prefs = new OptionPreferences(model.getClass());
	}
	
    
    //watch for changes in the model
	protected void registerModelListener() {
    	modelListener = new ModelListener();
    	model.addPropertyChangeListener(modelListener);
    } 
	
	//performs registration of preference names/types
	protected abstract void registerPreferences();


	public void setEnabled(boolean enable) {
		// Returns early when the state is unchanged; either way only the flag is changed here.
		if (enable == isEnabled) return;
		if (enable) {
			isEnabled = true;
		}
		else {
			isEnabled = false;
		}
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}
	
	//switching the persistence mode enables or disables preference updates,
	//and restores the original values when set to drop on exit (mode 2)
	class EnableListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equalsIgnoreCase("preferences_persist_enable")) {
            	int val = ((Integer)e.getNewValue()).intValue();
            	// Mode 1 enables updates. Mode 2 disables them and then restores the originals.
            	// Any other value only disables.
            	boolean enable = val == 1;
            	boolean dropPrefs = val == 2;
            	
            	setEnabled(enable);
            	if (dropPrefs) {
            		reset();
            	}
            }
        }
    }
	
	//changes to known preference properties update the stored preferences, if enabled
	class ModelListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
        	// While disabled, changes are neither stored nor committed.
        	if (!isEnabled) return;
        	
            String prop = e.getPropertyName();
            // -1 marks a property that was never registered, so changes to unrelated model
            // properties are ignored.
            int type = prefs.getPreferenceType(prop);
            
            if (type == -1) return;
            
            //the property is a preference prop, update
            switch (type) {
            	case OptionPreferences.PREF_TYPE_BOOLEAN:
	            {
	            	// Each cast assumes the event carries the boxed type the preference was
	            	// registered with; a null new value throws a NullPointerException when
	            	// unboxed.
	            	boolean boolVal = ((Boolean)e.getNewValue()).booleanValue();
	            	prefs.setPreference(prop, boolVal);
	            }
	            	break;
            	
            	case OptionPreferences.PREF_TYPE_STRING:
	            {
	            	String strVal = (String)e.getNewValue();
	            	prefs.setPreference(prop, strVal);
	            }
	            	break;
	            
            	case OptionPreferences.PREF_TYPE_DOUBLE:
	            {
	            	double doubleVal = ((Double)e.getNewValue()).doubleValue();
	            	prefs.setPreference(prop, doubleVal);
	            }		
	            	break;
	            	 	
            	case OptionPreferences.PREF_TYPE_INT:
	            {
	            	int intVal = ((Integer)e.getNewValue()).intValue();
	            	prefs.setPreference(prop, intVal);    	
	            }
            		break;
           
            }
            
            // The store is committed after every handled change, including a registered type that
            // matches no case.
            prefs.commit();
           
        }
    }
	
	
}
