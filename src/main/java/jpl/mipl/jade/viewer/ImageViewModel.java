package jpl.mipl.jade.viewer;

import jpl.mipl.mars.viewer.MarsImageViewModel;

/**
 * The model is the interface between the GUI 
 * and user preferences.
 */
public class ImageViewModel extends MarsImageViewModel
{
  protected void setDefaults()
	{
		// The parent defaults run first so that the group_edrs_by_id value below overrides them.
		super.setDefaults();
		
		// Put something here to override defaults from super class
		_optionsMap.put("group_edrs_by_id", Boolean.FALSE);
	}

}
