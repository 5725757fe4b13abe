/*
 * Holds the shared settings of a stereo image viewer in the inherited property map, under the
 * string keys declared here. The settings are view offsets, panel layout mode, grid overlay flag,
 * mouse and image positions, adjacent-panel orientation and stereo display mode. The typed getters
 * and setters only cast and forward to the inherited getProperty and setProperty, so any component
 * reading the same key sees the same value. The constructor fills in defaults and then applies a
 * system-property override for the stereo mode.
 */
package jpl.mipl.jade.tools.stereo.api;

import java.awt.geom.Point2D;

import jpl.mipl.jade.tools.stereo.util.StereoPositionManager;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

public class StereoState extends PropertyManagerImpl {
	StereoPositionManager prime;
	
	public static final String PROPERTY_RIGHT_OFFSET = "right_offset";
	
	public static final String PROPERTY_SHARED_OFFSET = "shared_offset";
	
	public static final String PROPERTY_PANELS_VIEW_MODE = "stereo_panels_view_mode";
	
	public static final String PROPERTY_GRID_OVERLAY_SELECTED = "grid_overlay_selected";
	
	public static final String PROPERTY_GRID_OVERLAY_ENABLED = "grid_overlay_enabled";
	
	public static final String PROPERTY_STEREO_MOUSE_POSITION = "stereo_mouse_coordinates";
	
	public static final String PROPERTY_STEREO_IMAGE_COORDINATES = "stereo_image_coordinates";
	
	public static final String PROPERTY_ADJACENT_ORIENTATION = "adjacent_orientation";
	/**
	 * Holds an Integer code, not a StereoMode value; see setStereoMode for the accepted codes.
	 */
	public static final String PROPERTY_STEREO_MODE = "stereo_mode";
	
	public enum StereoPanelMode {
		STEREO, ADJACENT
	}
	
	public enum AdjacentOrientation {
		HORIZONTAL, VERTICAL
	}
	
	public enum StereoMode {
		ANAGLYPH, HARDWARE;
	}
	
	public StereoState() {
		this.init();
	}
	
	/**
	 * Defaults are zero offsets, STEREO panels, grid overlay off, fresh position objects and
	 * HORIZONTAL orientation. No stereo-mode entry is made here.
	 */
	protected void init() {
		_optionsMap.put(PROPERTY_RIGHT_OFFSET, new Point2D.Double());
		_optionsMap.put(PROPERTY_SHARED_OFFSET, new Point2D.Double());
		_optionsMap.put(PROPERTY_PANELS_VIEW_MODE, StereoPanelMode.STEREO);
		_optionsMap.put(PROPERTY_GRID_OVERLAY_SELECTED, false);
		_optionsMap.put(PROPERTY_STEREO_MOUSE_POSITION, new StereoPosition());
		_optionsMap.put(PROPERTY_STEREO_IMAGE_COORDINATES, new StereoDispPosition());
		_optionsMap.put(PROPERTY_ADJACENT_ORIENTATION, AdjacentOrientation.HORIZONTAL);
		// Runs after the defaults. It is the only step that can put a stereo mode into the map
		// during construction.
		checkSystemPropertyOverrides();

	}
	
	public AdjacentOrientation getAdjacentOrientation() {
		// The cast throws ClassCastException if a value of another type was stored under this key
		// through the generic setProperty.
		return (AdjacentOrientation) getProperty(PROPERTY_ADJACENT_ORIENTATION);
	}
	
	public void setAdjacentOrientation(AdjacentOrientation orient) {
		setProperty(PROPERTY_ADJACENT_ORIENTATION, orient);
	}
	
	public boolean isGridViewEnabled() {
		return getBooleanProperty(PROPERTY_GRID_OVERLAY_SELECTED);
	}
	
	public void setGridViewEnabled(boolean enable) {
		setProperty(PROPERTY_GRID_OVERLAY_SELECTED, enable);
	}
	
	public Point2D getRightOffset() {
		return (Point2D) getProperty(PROPERTY_RIGHT_OFFSET);
	}
	
	public void setRightOffset(Point2D l) {
		setProperty(PROPERTY_RIGHT_OFFSET, l);
	}
	
	public Point2D getSharedOffset() {
		return (Point2D) getProperty(PROPERTY_SHARED_OFFSET);
	}
	
	public void setSharedOffset(Point2D l) {
		setProperty(PROPERTY_SHARED_OFFSET, l);
	}
	
	public StereoPosition getStereoMousePosition() {
		return (StereoPosition)getProperty(PROPERTY_STEREO_MOUSE_POSITION);
	}
	
	public void setStereoMousePosition(StereoPosition pos) {
		setProperty(PROPERTY_STEREO_MOUSE_POSITION, pos);
	}
	
	public StereoDispPosition getStereoImagePosition() {
		return (StereoDispPosition)getProperty(PROPERTY_STEREO_IMAGE_COORDINATES);
	}
	
	public void setStereoImagePosition(StereoDispPosition pos) {
		setProperty(PROPERTY_STEREO_IMAGE_COORDINATES, pos);
	}
	
 	public StereoPanelMode getDualPanelViewMode() {
		return (StereoPanelMode)getProperty(PROPERTY_PANELS_VIEW_MODE);
	}
	
	/**
	 * Reads the Integer code. The key has an entry only once the system property or setStereoMode
	 * has supplied one.
	 */
	public int getStereoMode() {
		return getIntProperty(PROPERTY_STEREO_MODE);
	}
	
	// 5 = anaglyph, 6 = hardware (GL) stereo
	public void setStereoMode(int mode) {
		// Any other code is dropped without error, and the previous mode is kept.
		if (mode == 5 || mode == 6) {
			setProperty(PROPERTY_STEREO_MODE, new Integer(mode));
		}
		
	}

	public void setDualPanelsViewMode(StereoPanelMode m) {
		setProperty(PROPERTY_PANELS_VIEW_MODE, m);
	}
	
	protected void checkSystemPropertyOverrides() {
		Object stereoModePropObj = null;
		String stereoModePropStr = System.getProperty("miv.stereo.mode");
		// When the property is unset, nothing is stored for the stereo mode.
		if (stereoModePropStr != null) {
			int stereoModePropInt = 5;
			// Case-insensitive "gl" or "hardware" selects 6, and any other text selects 5; for
			// example "anaglyph" gives 5.
			if (stereoModePropStr.equalsIgnoreCase("gl") 
					|| stereoModePropStr.equalsIgnoreCase("hardware"))
				stereoModePropInt = 6;
			_optionsMap.put(PROPERTY_STEREO_MODE, new Integer(stereoModePropInt));
		}
		
		
	}
	
}
