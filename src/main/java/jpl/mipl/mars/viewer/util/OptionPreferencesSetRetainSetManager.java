package jpl.mipl.mars.viewer.util;

import jpl.mipl.mars.viewer.ui.RetainResultKeyModel;

public class OptionPreferencesSetRetainSetManager  extends OptionPreferencesAbstractManager {
	protected RetainResultKeyModel appModel;
	
	/**
	 * Preferences are registered inside super(model), before appModel is assigned.
	 */
	public OptionPreferencesSetRetainSetManager (RetainResultKeyModel model) {
		super(model);
		this.appModel = model;
	}
	
	/**
	 * All six are boolean and must be properties known to the RetainResultKeyModel.
	 */
	protected void registerPreferences() {
		//ADD new preferences here
		//You must have a key (known) property in the model for each preference to register
				
		int type = OptionPreferences.PREF_TYPE_BOOLEAN;
		prefs.registerPreference("retain_result_key_model_eye_selected", type);
		prefs.registerPreference("retain_result_key_model_geo_selected", type);
		prefs.registerPreference("retain_result_key_model_proj_selected", type);
		prefs.registerPreference("retain_result_key_model_size_selected", type);
		prefs.registerPreference("retain_result_key_model_viztype_selected", type);
		prefs.registerPreference("retain_result_key_model_all_enabled", type);
		
	}
}
