/*
 * An abstract SimpleApplication base that keeps a JmeRenderSystem, reports errors to registered
 * handlers and can swap the fly camera for a chase-camera rig. setRenderSystem must be given a
 * JmeRenderSystem before simpleInitApp runs, because initialisation calls initScene on its scene.
 * handleError records the error, notifies every handler and then falls back to SimpleApplication's
 * own handling. Subclasses call setupCamera from their init, once rootNode, cam and input exist.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.app;

import com.jme3.app.SimpleApplication;
import com.jme3.asset.DesktopAssetManager;
import com.jme3.scene.Node;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import jpl.mipl.mars.viewer.mesh.scene.RenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemErrorHandler;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemEvent;
import jpl.mipl.mars.viewer.mesh.scene.jme.JmeRenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.ChaseCameraRig;

/**
 * MivSimpleApplication
 * 
 * <ul>
 * <li>Mesh application built on SimpleApplication
 * </ul>
 *
 */
public abstract class MivSimpleApplication extends SimpleApplication {

	private Node flyCameraPivot;
	private ChaseCameraRig chaseCamRig;

	/**
	 * Set by handleError and never reset.
	 */
	private boolean _errorOccurred = false;
	/**
	 * Guarded by synchronized blocks on the list itself for adding, removing and iterating.
	 */
	protected List<RenderSystemErrorHandler> _errorHandlers = new Vector<>();
	
	//only add items via the setRenderSystem() method
	protected JmeRenderSystem renderSystem;
	
	public abstract Component getViewComponent();
	public abstract void setViewComponent(Component comp);
	
	@Override
	public void handleError(String errMsg, Throwable t) {
		// The flag is set before the handlers run, so a handler that checks didErrorOccur already
		// sees true.
		_errorOccurred = true;
		fireErrorEvent(errMsg, t);
		super.handleError(errMsg, t);
	}
	
	public boolean didErrorOccur() {
		return _errorOccurred;
	}

	protected void setupCamera() {

		//houses the JME sub-view navigation
		flyCameraPivot = new Node();
		rootNode.attachChild(flyCameraPivot);
		
		// The fly camera is turned off so that its input doesn't compete with the chase rig.
		flyCam.setEnabled(false);
		chaseCamRig = new ChaseCameraRig(this, inputManager, keyInput, assetManager, cam, rootNode, flyCameraPivot);

	}
	
	//controls the JME sub-view
	public ChaseCameraRig getCameraRig() {
		return chaseCamRig;
	}
	
	public void clearCache() {
		// Only DesktopAssetManager offers clearCache; other managers are left as they are.
		if (assetManager instanceof DesktopAssetManager) {
			DesktopAssetManager dam = (DesktopAssetManager)assetManager;
			dam.clearCache();
		}
	}
	
	public void addErrorHandler(RenderSystemErrorHandler handler) {
		synchronized(_errorHandlers) {
			// The contains check stops a handler from being registered twice, so it is called once
			// per error.
			if (!_errorHandlers.contains(handler))
				_errorHandlers.add(handler);
		}
	}
	
	public void removeErrorHandler(RenderSystemErrorHandler handler) {
		synchronized(_errorHandlers) {
			if (_errorHandlers.contains(handler))
				_errorHandlers.remove(handler);
		}
	}
	
	protected void fireErrorEvent(String errMsg, Throwable t) {
		synchronized(_errorHandlers) {
			// Handlers run in order of registration while the lock is held, so other threads
			// adding or removing handlers wait.
			for (RenderSystemErrorHandler h : _errorHandlers)
				h.handleError(errMsg,t);
		}
	}
	
	public void setRenderSystem(RenderSystem r) {
		
		// Any other type, including null, is ignored and leaves the previous render system in
		// place.
		if (r instanceof JmeRenderSystem)
			renderSystem = (JmeRenderSystem)r;
		
	}
	
	@Override
	public void simpleInitApp() {
		
		renderSystem.getScene().initScene();

		// For example, MivMeshAppV1 gives
		// "jpl.mipl.mars.viewer.mesh.scene.jme.app.MivMeshAppV1_ROOT_NODE".
		String name = this.getClass().getName()+"_ROOT_NODE";
		rootNode.setName(name);
		
	}
	
	public abstract void eventOccurred(RenderSystemEvent e);
	
}
