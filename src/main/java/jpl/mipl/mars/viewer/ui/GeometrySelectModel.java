package jpl.mipl.mars.viewer.ui;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.util.TypeIdToName;

/**
 * Holds the geometry filter mode, the default geometry mode and per-type availability as
 * properties. Listeners are notified through PropertyManagerImpl.
 */
public class GeometrySelectModel extends PropertyManagerImpl
{
	public static final String OPTION_SELECTED_GEOMETRY = "geo_model_selected_geometry";
	public static final String OPTION_DEFAULT_GEOMETRY  = "geo_model_default_geometry";
	
	public static final String OPTION_ENABLED_ALL       = "geo_model_all_enabled";
	public static final String OPTION_ENABLED_RAW       = "geo_model_raw_enabled";
	public static final String OPTION_ENABLED_NOMINAL   = "geo_model_nominal_enabled";
	public static final String OPTION_ENABLED_ACTUAL    = "geo_model_actual_enabled";
	
	
	//------------------------------------------------------------------------------------
	// ctors, init methods
	//------------------------------------------------------------------------------------
	
	public GeometrySelectModel()
	{
		init();
	}

	/**
	 * Purpose: Sets the initial state of this model object.
	 * 
	 */
	protected void init()
	{
		// Both modes are set before setAvailable, which reads getMode. The system override runs
		// last, so a default taken from it is only staged on the next setAvailable call.
		setMode(-1);
		
		setDefaultMode(-1);
		
		setAvailable(false, false, false);
		
		checkSystemPropertyOverrides();
	}
	
	@Override
	protected void checkSystemPropertyOverrides()
	{
		String defaultGeom = System.getProperty("miv.geometry.select.default");
		if (defaultGeom != null)
		{
			// The name is lowercased before lookup. A result outside -1..2 is ignored by
			// setDefaultMode, which keeps -1.
			setDefaultMode( TypeIdToName.getGeometryType(defaultGeom.toLowerCase()) );
		}
	}
	

	//------------------------------------------------------------------------------------
	// is___Enabled() methods
	//------------------------------------------------------------------------------------
	
	public boolean isAllEnabled()
	{
		// special...
		return true;
	}
	
	public boolean isRawEnabled()
	{
		return getBooleanProperty(OPTION_ENABLED_RAW);
	}
	
	public boolean isNominalEnabled()
	{
		return getBooleanProperty(OPTION_ENABLED_NOMINAL);
	}
	
	public boolean isActualEnabled()
	{
		return getBooleanProperty(OPTION_ENABLED_ACTUAL);
	}
	
	
	//------------------------------------------------------------------------------------
	// is___Selected() methods
	//------------------------------------------------------------------------------------
	
	public boolean isAllSelected()
	{
		return getMode() == -1;
	}
	
	public boolean isRawSelected()
	{
		return getMode() == 0;
	}
	
	public boolean isNominalSelected()
	{
		return getMode() == 1;
	}
	
	public boolean isActualSelected()
	{
		return getMode() == 2;
	}
	

	//------------------------------------------------------------------------------------
	// mode methods
	//------------------------------------------------------------------------------------
	
	/**
	 * 
	 * @param mode -1 (all) | 0 (raw) | 1 (nominal) | 2 (actual); other values are ignored
	 */
	public void setMode(int mode)
	{
		// An out-of-range value is dropped silently and no property change is fired.
		if (mode != -1 &&
				mode != 0 &&
				mode != 2 &&
				mode != 1)
		{
			return;
		}
		
		setProperty(OPTION_SELECTED_GEOMETRY, mode);
	}
	
	
	public int getMode()
	{
		return getIntProperty(OPTION_SELECTED_GEOMETRY);
	}
	
	
	/**
	 * 
	 * @param mode -1 (none) | 0 (raw) | 1 (nominal) | 2 (actual); other values are ignored
	 */
	public void setDefaultMode(int mode)
	{
		if (mode != -1 &&
				mode != 0 &&
				mode != 2 &&
				mode != 1)
		{
			return;
		}
		
		setProperty(OPTION_DEFAULT_GEOMETRY, mode);
	}


	public int getDefaultMode()
	{
		return getIntProperty(OPTION_DEFAULT_GEOMETRY);
	}
	

	//------------------------------------------------------------------------------------
	// available___() methods
	//------------------------------------------------------------------------------------


	/**
	 *  
	 * @param rawAvail
	 * @param nominalAvail
	 * @param actualAvail
	 */
	public void setAvailable(boolean rawAvail, boolean nominalAvail, boolean actualAvail)
	{
		// check mode, adjust if it's invalid...
		int currMode = getMode();
		
		// -1 (all) never conflicts with availability, so it is never reset here.
		if (currMode != -1)
		{
			boolean resetMode = false;
			
			// the following 3 tests check for conflicts, whereby a change to the
			// "enabled" state of a mode conflicts with that mode's currently
			// selected state
			if (currMode == 0 && rawAvail == false)
				resetMode = true;
			else if (currMode == 1 && nominalAvail == false)
				resetMode = true;
			else if (currMode == 2 && actualAvail == false)
				resetMode = true;
			
			// The mode is reset before the enabled flags change, so listeners see the selection
			// move to "all" before its box is disabled.
			if (resetMode)
			{
				setMode(-1);
			}
		}
		
		// ...after selection _may_ have been adjusted, now can reset "enabled" states:
		setProperty(OPTION_ENABLED_RAW, rawAvail);
		setProperty(OPTION_ENABLED_NOMINAL, nominalAvail);
		setProperty(OPTION_ENABLED_ACTUAL, actualAvail);
		
		// Runs after the flags are stored because staging reads them through isRawEnabled and
		// related methods. It can replace the user's current choice. For example, with default 1
		// and setAvailable(true, true, false), the mode becomes 1 even if raw (0) was selected.
		checkDefaultGeometryStage();
	}
	
	
	/**
	 * If the default is -1 or its geometry is unavailable, the current mode is left as it is.
	 */
	protected void checkDefaultGeometryStage()
	{
		int mode = getDefaultMode();
		
		if (mode != -1)
		{
			// three cases (same pattern) if we can stage as default, do so
			if (mode == 0)
			{
				if (isRawEnabled())
				{
					setMode(mode);
				}
			}
			else if (mode == 1)
			{
				if (isNominalEnabled())
				{
					setMode(mode);
				}
			}
			else if (mode == 2)
			{
				if (isActualEnabled())
				{
					setMode(mode);
				}
			}
		}
	}

}
