/*
 * Forwards cursor settings from a shared property manager to a dual-panel mouse-track overlay. It
 * registers itself as a listener when constructed, matches each change by property name ignoring
 * case, and pushes the manager's current value to the matching tracker setter; unmatched names are
 * ignored.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 *****************************************************************************************
 * Decouple mouse tracker from the model property manager by using this little 
 * helper class 
 * 
 *****************************************************************************************
 */
public class ModelToMouseTrackerSync implements PropertyChangeListener
{
	protected PropertyManager model;
	protected DualPanelMouseTrackOverlay tracker;
	
	// Snarf two resources for interaction
	public ModelToMouseTrackerSync(PropertyManager model_, DualPanelMouseTrackOverlay tracker_)
	{
		model = model_;
		tracker = tracker_;
		init();
	}
	
	protected void init()
	{
		// Registration happens inside the constructor, so a null model fails construction, and
		// events reach the tracker as soon as construction returns.
		model.addPropertyChangeListener(this);
	}
	
	public void propertyChange(PropertyChangeEvent evt) 
	{
		String prop = evt.getPropertyName();
		if (prop.equalsIgnoreCase("cursor_locked"))
		{
			// The value is re-read from the model rather than taken from the event, so the tracker
			// receives whatever the manager holds when the event is handled.
			boolean test = model.getBooleanProperty("cursor_locked");
			tracker.setCursorPlanted(test);
		}
		else if (prop.equalsIgnoreCase("cursor_show_system"))
		{
			boolean test = model.getBooleanProperty("cursor_show_system");
			tracker.setCursorAlwaysVisible(test);
		}
		else if (prop.equalsIgnoreCase("NOT_YET_DEFINED_CURSOR_SCALE"))
		{
			double scale = model.getDoubleProperty("NOT_YET_DEFINED_CURSOR_SCALE");
			tracker.setCursorScale(scale);
		}
		else if (prop.equalsIgnoreCase("NOT_YET_DEFINED_CURSOR_SIZE"))
		{
			int size = model.getIntProperty("NOT_YET_DEFINED_CURSOR_SIZE");
			tracker.setCursorSize(size);
		}
		
	}

}
