/*
 * Keeps the scene display options (origin axis, camera pivot marker, wireframe, input speed,
 * camera reset on new model) as named entries in the inherited options map. The inherited property
 * helpers read and write those entries. Camera reset and view-all requests are not stored; they go
 * out as named Event objects to the registered listeners. Construction runs init, which creates
 * the listener list and then fills in the defaults. Registration and dispatch all lock that same
 * list.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.ui;

import java.util.List;
import java.util.Vector;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

public class JmeSceneModel extends PropertyManagerImpl {

	
	/**
	 * Created in init before any default is set. Access is also wrapped in synchronized blocks on
	 * the list itself, so add, remove and fire never interleave.
	 */
	List<EventListener> eventListeners;

	
	/**
	 * These bound the input speed scale, and the stored default is SPEED_MED.
	 * ChaseCameraRig.setInputSpeed cubes the value, so 1, 2 and 3 become multipliers of 1, 8 and
	 * 27.
	 */
	public static final int SPEED_MIN = 1;
	public static final int SPEED_MED = 2; 
	public static final int SPEED_MAX = 3;
	
	public JmeSceneModel() {
		init();
	}
	
	protected void init() {
		eventListeners = new Vector<EventListener>();
		// Needs the listener list already made; initState then fills the options map.
		initState();
	}
	
	protected void initState() {
		setDefaults();
		// Runs only after every default has been written, so it works on a fully populated map.
		checkSystemPropertyOverrides();
	}
		
	protected void setDefaults() {
		_optionsMap.put("jme_scene_prop_origin_axis_enabled", Boolean.FALSE);
		_optionsMap.put("jme_scene_prop_camera_pivot_displayed", Boolean.FALSE);
		_optionsMap.put("jme_scene_wireframe_enabled", Boolean.FALSE);
		// Stored as the int 2. setInputSpeed later stores a float, and getInputSpeedRatio reads
		// either through getFloatProperty.
		_optionsMap.put("jme_scene_speed_value", SPEED_MED);
		_optionsMap.put("jme_scene_reset_cam_when_new_model", Boolean.FALSE);
	}
	
	
	public void addEventListener( EventListener listener) {
		synchronized (eventListeners) {
			// Adding a listener twice has no effect, so each listener gets every event exactly
			// once.
			if (!eventListeners.contains(listener))
				eventListeners.add(listener);
		}
	}
	
	public void removeEventListener( EventListener listener ) {
		synchronized (eventListeners) {
			if (eventListeners.contains(listener))
				eventListeners.remove(listener);
		}
	}
	
	protected void fireEvent( Event evt ) {
		synchronized (eventListeners) {
			// Listeners run on the calling thread while the list lock is held. An add or remove
			// from another thread waits until this dispatch finishes.
			for (EventListener listener : eventListeners) {
				listener.onEvent(evt);
			}
		}
	}
	

	public boolean isOriginAxisDisplayEnabled() {
		boolean rv = getBooleanProperty("jme_scene_prop_origin_axis_enabled");
	    return rv;
	}

	
	public void setOriginAxisDisplayEnabled(boolean originAxisDisplayed) {
		setProperty("jme_scene_prop_origin_axis_enabled", originAxisDisplayed);
	}
	
	public boolean isCameraPivotDisplayEnabled() {
	    return getBooleanProperty("jme_scene_prop_camera_pivot_displayed");
	}
		
	public void setCameraPivotDisplayEnabled(boolean cameraPivotDisplayed) {
		setProperty("jme_scene_prop_camera_pivot_displayed", cameraPivotDisplayed);
	}
	
	public boolean isWireFrameModeEnabled() {
	    return getBooleanProperty("jme_scene_wireframe_enabled");
	}
	
	public void setWireFrameModeEnabled(boolean wireFrameModEnabled) {
		setProperty("jme_scene_wireframe_enabled", wireFrameModEnabled);
	}
	

	/**
	 * Stores the value as given, with no clamping to SPEED_MIN..SPEED_MAX.
	 */
	public void setInputSpeed(float _pos) {
		setProperty("jme_scene_speed_value", _pos);
	}
	
	public float getInputSpeedRatio() {
		float sp = getFloatProperty("jme_scene_speed_value");
		return sp;
	}
	
	
	/**
	 * Nothing is stored. Only listeners registered at this moment see the request.
	 */
	public void requestCameraReset() {
		fireEvent(new Event("jme_scene_event_reset_camera"));
	}
	
	public void requestCameraCentroid() {
		fireEvent(new Event("jme_scene_event_camera_view_all"));		
	}
	
	public int getSpeedMinimum() {
		return SPEED_MIN;
	}
	
	public int getSpeedMaximum() {
		return SPEED_MAX;
	}
	
	public int getSpeedMedium() {
		return SPEED_MED;
	}
	

	/**
	 * Default false, as set in setDefaults.
	 */
	public boolean isResetCamWhenNewDataEnabled() {
		boolean rv = getBooleanProperty("jme_scene_reset_cam_when_new_model");
		return rv;
	}
	
	public void setResetCamWhenNewDataEnabled(boolean doReset) {
		setProperty("jme_scene_reset_cam_when_new_model", doReset);
	}
}
