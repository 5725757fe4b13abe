package jpl.mipl.mars.viewer.ui;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.util.TypeIdToName;

/**
 * 
 * State model for selecting one stage option.
 * <p>
 * 
 * This model is intended to work with stage select controls and
 * implementations that need to filter by stage.
 *
 * <pre>
 * 
 * A "mode" state set and read as an integer value:
 * -1 (all), 0 (primary), 1 (secondary) or 2 (special).
 * 
 * Also maintains another value representing the current default
 * stage selection.
 * 
 * This model assumes the controls using it will be setting
 * and updating the mode values based on user interaction and
 * setting and updating the "available" states when the state
 * of the application changes.
 * 
 * Use setAvailable to set which stages are available.
 * 
 * The present mode will be reset to all if the associated stage is not available.
 * 
 * In addition, the mode will be set to the default mode at that time if the default mode
 * is set and the associated stage is available.
 * 
 * May initialize default selection through java property miv.stage.select.default, case insensitive.
 * 
 */


public class StageSelectModel extends PropertyManagerImpl {

	
	public static final String OPTION_SELECTED_STAGE = "stage_model_selected_stage";
	public static final String OPTION_DEFAULT_STAGE = "stage_model_default_stage";
	public static final String OPTION_ENABLED_ALL = "stage_model_all_enabled";
	public static final String OPTION_ENABLED_PRIMARY = "stage_model_primary_enabled";
	public static final String OPTION_ENABLED_SECONDARY = "stage_model_secondary_enabled";
	public static final String OPTION_ENABLED_SPECIAL = "stage_model_special_enabled";
	

    
    
    /**
     * Construct StageSelectModel and init properties
     */
	public StageSelectModel() {
		init();
	}	

	
    /**
     * Initializes model state.
     * Override as desired. Default initializes and then calls a series of default "set" and "check" methods, including "available" methods
     */
    protected void init() {
        // Mode and default are stored first because setAvailable and checkDefaultStage read both.
        // With every stage unavailable the mode stays -1. A default from the system property takes
        // effect only on a later setAvailable that makes its stage available.
        setMode(-1);
        setDefaultMode(-1);
        checkSystemPropertyOverrides();
        setAvailable(false,false,false);
    }
	

	
    /**
     * Check for system properties that override.
     * Override as desired. Default checks the mode set by "miv.stage.select.default" java property, case insensitive.
     */
    @Override
    protected void checkSystemPropertyOverrides() {
        String defModeName = System.getProperty("miv.stage.select.default");
        if (defModeName != null) {
            // The name is lower-cased before lookup, so the property value is case insensitive.
            // setDefaultMode drops a result outside -1..2, which leaves the default at -1.
            int defMode = TypeIdToName.getStageType(defModeName.toLowerCase());
            setDefaultMode(defMode);
        }       
    }
	
	
	
	// "available" refers to stages made available for selection
	
	
	/**
	 * Default returns {@code true}.
	 * 
	 * @return the enabled flag
	 */
	public boolean isAllEnabled() {
		// All has no availability flag. It is always selectable, and setAvailable falls back to
		// it.
		return true;
	}
	
	/**
	 * Default returns {@code true} if Primary stage features are available
	 * 
	 * @return the enabled flag
	 */
	public boolean isPrimaryEnabled() {
		return getBooleanProperty(OPTION_ENABLED_PRIMARY);
	}
	
	/**
	 * Default returns {@code true} if Secondary stage features are available
	 * 
	 * @return the enabled flag
	 */
	public boolean isSecondaryEnabled() {
		return getBooleanProperty(OPTION_ENABLED_SECONDARY);
	}
	
	/**
	 * Default returns {@code true} if Special stage features are available
	 * 
	 * @return the enabled flag
	 */
	public boolean isSpecialEnabled() {
		return getBooleanProperty(OPTION_ENABLED_SPECIAL);
	}
	
	
    // "selected" refers to stage last set by the user or default.
	
	public boolean isAllSelected() {
		return getMode() == -1;
	}
	
	public boolean isPrimarySelected() {
		return getMode() == 0;
	}
	
	public boolean isSecondarySelected() {
		return getMode() == 1;
	}
	
	public boolean isSpecialSelected() {
		return getMode() == 2;
	}
		
	
	/**
	 * Set the stage select mode. Other values are ignored.
	 * 
	 * @param val value to set mode to, must be -1, 0, 1 or 2
	 */
	public void setMode(int val) {
		// Values outside -1..2 are dropped without error, leaving the current mode unchanged.
		if (val == -1 || val == 0 ||
			val == 2 || val == 1) {
			setProperty(OPTION_SELECTED_STAGE, val);
		}
	}
	
	
	/**
	 * Returns the stage select mode
	 * 
	 * @return the mode
	 */
	public int getMode() {
		return getIntProperty(OPTION_SELECTED_STAGE);
	}

	
	/**
     * Set the default mode. Other values are ignored.
	 * 
	 * @param mode must be -1, 0, 1 or 2
	 */
	public void setDefaultMode(int mode) {
		if (mode == -1 || mode == 0 ||
			mode == 2 || mode == 1) {
			setProperty(OPTION_DEFAULT_STAGE, mode);
		}
	}
	
	
	/**
     * Return the default mode
	 * 
	 * @return the default mode
	 */
	public int getDefaultMode() {
		return getIntProperty(OPTION_DEFAULT_STAGE);
	}
	
	
	/**
     * Responds to data availability changes.
     * 
     * Updates the current mode if it is not available.
     * Updates available flags for controls which use this model to react.
     * Also checks to set the default mode if set and available.
	 * 
	 * @param primaryAvail flag indicating if Primary stage data is available
	 * @param secondaryAvail flag indicating if Secondary stage data is available
	 * @param specialAvail flag indicating if Special stage data is available
	 */
	public void setAvailable(boolean primaryAvail, boolean secondaryAvail, boolean specialAvail) {

		int mode = getMode();
		
		// Only a specific stage can become unavailable, so All is never reset.
		if (mode != -1) {
			boolean reset = false;			
			if (mode == 0 && !primaryAvail) {reset = true;}
			else if (mode == 1 && !secondaryAvail) {reset = true;}
			else if (mode == 2 && !specialAvail) {reset = true;}
			
			if (reset) {
				setMode(-1);
			}
		}
		
		// Flags are published after any reset of the mode and before checkDefaultStage, which
		// reads them back through isPrimaryEnabled and the like.
		setProperty(OPTION_ENABLED_PRIMARY, primaryAvail);
		setProperty(OPTION_ENABLED_SECONDARY, secondaryAvail);
		setProperty(OPTION_ENABLED_SPECIAL, specialAvail);

		// This runs on every call, so an available default stage replaces the user's current
		// choice each time availability is reported. Example: mode 1, default 0,
		// setAvailable(true, false, false) resets the mode to -1, then sets it to 0.
		checkDefaultStage();
	}
	
	
	/**
     * Update the mode based on the current default mode
     * and the availability of the stage associated with it.
	 */
	protected void checkDefaultStage() {
		// A default of -1 never changes the mode. An unavailable default stage leaves the mode as
		// setAvailable left it.
		int def = getDefaultMode();
		if (def != -1) {
			if (def == 0) {
				if (isPrimaryEnabled()) {
					setMode(0);
				}
			}
			
			else if (def == 1) {
				if (isSecondaryEnabled()) {
					setMode(1);
				}
			}
			
			else if (def == 2) {
				if (isSpecialEnabled()) {
					setMode(2);
				}
			}
		}		
		
	}
    
}
