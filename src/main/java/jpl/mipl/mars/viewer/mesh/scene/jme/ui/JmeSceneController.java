/*
 * Applies JmeSceneModel changes to the running jME scene. Construction registers a property
 * listener and an event listener on the model. Property changes set pivot visibility, axis
 * visibility, wireframe mode and camera input speed directly on the notifying thread. Camera reset
 * and view-all events are wrapped in Callables and queued onto the application's thread through
 * runInApp.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.ui;

import com.jme3.bounding.BoundingVolume;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.Callable;

import jpl.mipl.mars.viewer.mesh.scene.RenderSystemScene;
import jpl.mipl.mars.viewer.mesh.scene.jme.JmeRenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.jme.JmeRenderSystemScene;
import jpl.mipl.mars.viewer.mesh.scene.jme.app.MivSimpleApplication;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.ChaseCameraRig;

/**
 * A controller for the scene that listens for changes in the {@link JmeSceneModel}
 * and updates the scene state appropriately.
 */
public class JmeSceneController{

	protected JmeSceneModel model;
	protected JmeRenderSystem renderSystem;
	protected JmeRenderSystemScene renderScene;	
	protected MivSimpleApplication app;	
	
	protected EventListenerImpl eventListener;
	protected PropertyChangeListenerImpl propListener;


	
	/**
	 * The render system must already hold its application, since init reads it once and keeps it.
	 */
	public JmeSceneController(JmeSceneModel defModel, JmeRenderSystem renderSys){
		this.model = defModel;
		this.renderSystem = renderSys;
		init();
	}
	
	protected void init(){
		app = renderSystem.getApplication();		
		initListeners();		
	}
	
	/**
	 * Caches the first scene that is a JmeRenderSystemScene. It stays null until one is available,
	 * and a scene replaced later is not picked up.
	 */
	protected JmeRenderSystemScene getScene(){
		if ((renderScene == null) && (renderSystem.getScene() instanceof JmeRenderSystemScene)){
			renderScene = (JmeRenderSystemScene)renderSystem.getScene();
		}
		return renderScene;
	}
	
	
	
	protected void initListeners(){
		
		eventListener = new EventListenerImpl();
		propListener = new PropertyChangeListenerImpl();
		
		// add listeners to model		
		model.addEventListener(eventListener);
		model.addPropertyChangeListener(propListener);
			
	}

	/**
	 * Handles camera pivot resets (to the origin).
	 */
	protected void resetCamera(){
		
		final ChaseCameraRig camRig = app.getCameraRig();
		// No camera rig means nothing is queued.
		if (camRig == null) return;
		
		runInApp( new Callable(){
			public Object call() throws Exception{
				camRig.setPivotToOrigin();
				return null;
			}
		});
		
	}
	
	/**
	 * Handle camera pivot view alls - where all objects within the current scene are viewable
	 */
	protected void viewCameraAll(){
		
		// get the mivscene if possible
		JmeRenderSystemScene mivScene = getScene();
		if (mivScene == null) return;
		
		final ChaseCameraRig camRig = app.getCameraRig();
		if (camRig == null) return;
		
		// Final copy so the anonymous Callable can capture it.
		final JmeRenderSystemScene scene = mivScene;
		runInApp( new Callable(){
			public Object call() throws Exception{
				BoundingVolume bv = scene.getBoundingVolume();
				// Checked on the jME thread when the task runs, since the scene may have no
				// geometry yet.
				if (bv == null) return null;
				camRig.viewVolume(bv);
				return null;
			}
		});		
		
	}
	
	/**
	 * Handles model property changes
	 *
	 */
	class PropertyChangeListenerImpl implements PropertyChangeListener{

		@Override
		public void propertyChange(PropertyChangeEvent pce) {
			String inProp = pce.getPropertyName();
			
			if (inProp.equals("jme_scene_prop_camera_pivot_displayed")){
				boolean showCam = (Boolean)pce.getNewValue();
				ChaseCameraRig camRig = app.getCameraRig();
				if (camRig != null) camRig.setPivotVisible(showCam);
			}
			else if (inProp.equals("jme_scene_prop_origin_axis_enabled")){
				boolean showAxis = (Boolean)pce.getNewValue();
				// Checks the render system's scene on every change instead of using the cached
				// getScene value.
				RenderSystemScene rsScene = renderSystem.getScene();
				if (rsScene instanceof JmeRenderSystemScene){
					JmeRenderSystemScene mivScene = (JmeRenderSystemScene)rsScene;
					mivScene.setAxisVisible(showAxis);
				}
			}	
			else if (inProp.equals("jme_scene_wireframe_enabled")){
				boolean wireFrame = (Boolean)pce.getNewValue();
				JmeRenderSystemScene rsScene = getScene();
				if (rsScene != null){
					rsScene.setWireframeModeEnabled(wireFrame);
				}
				
			}
			else if (inProp.equals("jme_scene_speed_value")){
				// The model must send a Float for this property, or the cast fails.
				float speed = (Float)pce.getNewValue();
				ChaseCameraRig camRig = app.getCameraRig();
				
				if (camRig != null) camRig.setInputSpeed(speed);
			}
		}
		
	}

	/**
	 * Handles gui events
	 *
	 */
	class EventListenerImpl implements EventListener{

		@Override
		public void onEvent(Event event) {
			String evID = event.getId();
			
			if (evID.equals("jme_scene_event_reset_camera")){
				resetCamera();
			}
			else if (evID.equals("jme_scene_event_camera_view_all")){
				viewCameraAll();
			}
		}
	}	
	
	/**
	 * Convenience method for queueing things to be run on jme thread
	 * 
	 * @param toEnque Callable task to queue on jme
	 */
	protected void runInApp(Callable toEnque){
		// With a null app the task is dropped. The Future returned by enqueue is discarded, so
		// task results and exceptions are not seen here.
		if (app != null){
			app.enqueue(toEnque);			
		}
	}
	
}
