/*
 * Holds the on/off settings that decide which image attributes are matched when a new image group
 * replaces the current one, plus a master enable flag. Each typed getter and setter reads or
 * writes one boolean entry in the inherited property store, keyed by the string constants. The
 * menu identifies incoming change events by those same keys.
 */
package jpl.mipl.mars.viewer.ui;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

/**
 * Model to capture and store the set of attributes to be used when trying to retain a specific image subset 
 * in the display area when a new set of per-eye/geometry/projection/type are to be displayed. 
 *
 */
public class RetainResultKeyModel extends PropertyManagerImpl{
	
	/**
	 * Key for the master flag that isEnabled reads and setEnabled writes.
	 */
	public static final String OPTION_ENABLED_ALL = "retain_result_key_model_all_enabled";
	public static final String OPTION_ENABLED_NONE = "retain_result_key_model_none_enabled";
	public static final String OPTION_ENABLED_EYE = "retain_result_key_model_eye_enabled";
	public static final String OPTION_ENABLED_SIZE = "retain_result_key_model_size_enabled";
	public static final String OPTION_ENABLED_GEOMETRY = "retain_result_key_model_geo_enabled";
	public static final String OPTION_ENABLED_PROJECTION = "retain_result_key_model_proj_enabled";
	public static final String OPTION_ENABLED_VIZTYPE = "retain_result_key_model_viz_enabled";
	
	public static final String OPTION_SELECTED_ALL = "retain_result_key_model_all_selected";
	public static final String OPTION_SELECTED_NONE = "retain_result_key_model_none_selected";
	/**
	 * The menu's model listener compares event property names against these keys, so changing a
	 * key's text also changes what the menu reacts to.
	 */
	public static final String OPTION_SELECTED_EYE = "retain_result_key_model_eye_selected";
	public static final String OPTION_SELECTED_SIZE = "retain_result_key_model_size_selected";
	public static final String OPTION_SELECTED_GEOMETRY = "retain_result_key_model_geo_selected";
	public static final String OPTION_SELECTED_PROJECTION = "retain_result_key_model_proj_selected";
	public static final String OPTION_SELECTED_VIZTYPE = "retain_result_key_model_viztype_selected";
		
	
	/**
	 * Each getter passes its key to the inherited getBooleanProperty. The result for a key that
	 * was never set depends on that base class.
	 */
	public boolean isEyeSelected(){
		return getBooleanProperty(OPTION_SELECTED_EYE);
	}

	public boolean isSizeSelected(){
		return getBooleanProperty(OPTION_SELECTED_SIZE);
	}

	public boolean isGeometrySelected(){
		return getBooleanProperty(OPTION_SELECTED_GEOMETRY);
	}

	public boolean isProjectionSelected(){
		return getBooleanProperty(OPTION_SELECTED_PROJECTION);
	}

	public boolean isVizTypeSelected(){
		return getBooleanProperty(OPTION_SELECTED_VIZTYPE);
	}

	/**
	 * The master switch, stored under OPTION_ENABLED_ALL rather than a SELECTED key.
	 */
	public boolean isEnabled(){
		return getBooleanProperty(OPTION_ENABLED_ALL);
	}

	/**
	 * Each setter stores the boolean under its key through the inherited setProperty.
	 */
	public void setEyeSelected(boolean selected){
		setProperty(OPTION_SELECTED_EYE,selected);
	}

	public void setSizeSelected(boolean selected){
		setProperty(OPTION_SELECTED_SIZE,selected);
	}

	public void setGeometrySelected(boolean selected){
		setProperty(OPTION_SELECTED_GEOMETRY,selected);
	}

	public void setProjectionSelected(boolean selected){
		setProperty(OPTION_SELECTED_PROJECTION,selected);
	}

	public void setVizTypeSelected(boolean selected){
		setProperty(OPTION_SELECTED_VIZTYPE,selected);
	}

	public void setEnabled(boolean enabled){
		setProperty(OPTION_ENABLED_ALL,enabled);
	}


}
