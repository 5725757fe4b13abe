/*
 * Manages the image viewer model's own preferences and forwards load, reset and setEnabled to
 * plug-in sub-managers. The super constructor first builds, registers, caches and listens. The
 * sub-manager list is then built, and the enabled state is settled from the model's persistence
 * mode and the miv.prefs.off system property. A persistence-mode change event resets this manager
 * and every sub-manager when the mode is 2, then enables all of them only for mode 1.
 */
package jpl.mipl.mars.viewer.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.MarsImageViewModel;
import jpl.mipl.mars.viewer.ui.RetainResultKeyModel;

/**
 * This is a generic preference manager that can contain a number of 
 * options part of a MIPL-Mars viewer-ish application. 
 * 
 * It may contain sub-managers for additional plug ins and or more complex
 * preferences. 
 * @see OptionPreferencesAbstractManager
 *
 */
public class OptionPreferencesManager extends OptionPreferencesAbstractManager {
	MarsImageViewModel appModel;
	protected OptionPreferencesManager.EnableListener enableListener;
	
	//optional 'plug ins'
	protected List<OptionPreferencesManagerIf> subManagers;
		
	public OptionPreferencesManager (MarsImageViewModel model) {
		// super runs init, and with it registerPreferences, before appModel and subManagers are
		// assigned, so registerPreferences here only touches prefs.
		super(model);
		this.appModel = model;
		initSubManagers();
		setupEnabledState();
	}
	
	protected void initSubManagers () {
		subManagers = new ArrayList<OptionPreferencesManagerIf>();
		OptionPreferencesManagerIf subManager = null;
		
		// A sub-manager is added only when the model holds a value under this key; a value of
		// another type throws ClassCastException.
		RetainResultKeyModel setModel = (RetainResultKeyModel)model.getProperty("rdrview_maintain_settype_model");
        if (setModel != null) {
        	subManager = new OptionPreferencesSetRetainSetManager(setModel);
        	subManagers.add(subManager);
        }
	}
	
	protected void setupEnabledState () {
		// Only mode 1 counts as persisting preferences.
		boolean enablePref = appModel.getPreferencePersistanceMode() == 1 ? true : false;
		boolean enablePrefs = true;
		String logIgnore = System.getProperty("miv.prefs.off");

        // Persistence is switched off only when miv.prefs.off parses as true, ignoring case; any
        // other value, such as "yes", leaves it on.
        if (logIgnore != null) 
           enablePrefs = (Boolean.parseBoolean(logIgnore))? false : true;
        
		// Only downgrades mode 1 to 0. Mode 2 is left as it is, and it already yields a disabled
		// manager below.
		if (enablePrefs == false && enablePref == true) 
			appModel.setPreferencePersistanceMode(0);
		
		//isEnabled is final enablement predicate
		isEnabled = appModel.getPreferencePersistanceMode() == 1 ? true: false; 
		
        // isEnabled is assigned directly rather than through setEnabled, so sub-managers keep the
        // enabled state their own init gave them until the first mode change event.
        enableListener = new OptionPreferencesManager.EnableListener();
        appModel.addPropertyChangeListener(enableListener);
	}
	
	public void load () {

		// The base preferences are loaded first, then each sub-manager in the order it was added;
		// reset follows the same order.
		super.load();
		
		//optional sub components
		if (subManagers != null) {
			for (OptionPreferencesManagerIf subManager : subManagers) {
				subManager.load();
			}
		}
	}
	
	public void reset () {	
		super.reset();
		
		//optional sub components
		if (subManagers != null) {
			for (OptionPreferencesManagerIf subManager : subManagers) {
				subManager.reset();
			}
		}	
	}
	
	protected void registerPreferences() {
		//ADD new preferences here
		//You must have a key (known) property in the model for each preference to register
		int type = OptionPreferences.PREF_TYPE_BOOLEAN;
		// Each name's registered type must match the boxed type of its model events, because
		// ModelListener casts by that type; for example, stretch_type events must carry an
		// Integer.
		prefs.registerPreference("view_thumbnails", type);
        prefs.registerPreference("use_preferences", type);
        prefs.registerPreference("use_recent_data_indicator", type);
        prefs.registerPreference("use_thumbnail_quickview", type);
        prefs.registerPreference("group_edrs_by_id", type);
        prefs.registerPreference("stereo_enabled", type); 
        prefs.registerPreference("list_popups_enabled", type);  
        prefs.registerPreference("wildcard_filter_enabled", type);      
        prefs.registerPreference("edr_version_filtering_enabled", type);
        prefs.registerPreference("eester_ehg_enabled", type);
        prefs.registerPreference("edr_refresh_rdrs_link", type);
        prefs.registerPreference("stage_coding_enabled", type);
        prefs.registerPreference("control_panel_ontop", type);
        prefs.registerPreference("dn_panel_ontop", type);
        prefs.registerPreference("when_filter_ensure_underlay", type);
        prefs.registerPreference("image_mouse_coordinates_adjustment", type);
        prefs.registerPreference("rdrview_maintain_settype", type);
        prefs.registerPreference("imgctnt_error_show_dialog", type);
        prefs.registerPreference("zoom_fit_thumbnails", type);
        prefs.registerPreference("product_tooltip_verbose", type);
        
        type = OptionPreferences.PREF_TYPE_STRING;
        prefs.registerPreference("wildcard_expression", type);
        prefs.registerPreference("default_file_finder_root", type);
        prefs.registerPreference("default_file_finder_type", type);
        prefs.registerPreference("file_finder_history_text", type);
        
        type = OptionPreferences.PREF_TYPE_INT;
        prefs.registerPreference("stretch_type", type);
        prefs.registerPreference("thumbnail_orientation", type);
        prefs.registerPreference("edr_list_sort_mode", type);
        prefs.registerPreference("overlay_mouse_cursor_id", type);
     
        type = OptionPreferences.PREF_TYPE_DOUBLE;
        prefs.registerPreference("percent_stretch_min", type);
        prefs.registerPreference("percent_stretch_max", type);
     
		
	}
	
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		
		//optional sub components
		for (OptionPreferencesManagerIf subManager : subManagers) {
			subManager.setEnabled(enable);
		}
		
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}
	
	//switching the persistence mode resets to the original values when set to drop on exit (mode 2),
	//then enables or disables preference updates
	class EnableListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {   	
            String prop = e.getPropertyName();
            if (prop.equalsIgnoreCase("preferences_persist_enable")) {
            	int val = ((Integer)e.getNewValue()).intValue();
            	boolean enable = val == 1;
            	boolean dropPrefs = val == 2;
            	 
            	if (dropPrefs) {
					reset();
				}
                // For mode 2, originals are restored in this manager and its sub-managers before
                // all of them are disabled, since only mode 1 enables.
                setEnabled(enable);
            } else return;       
        }
    }

}
