package jpl.mipl.mars.viewer.mesh.scene.jme.app;

import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Box;
import com.jme3.system.awt.AwtPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.mesh.scene.RenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemEvent;
import jpl.mipl.mars.viewer.mesh.scene.jme.ui.JmeSceneControlPanel;
import jpl.mipl.mars.viewer.mesh.scene.jme.ui.JmeSceneController;
import jpl.mipl.mars.viewer.mesh.scene.jme.ui.JmeSceneModel;

/**
 * MivApp
 * 
 * <ul>
 * <li>An application for debugging
 * </ul>
 *
 */
public class MivMeshAppV1 extends MivSimpleApplication {
	
	JPanel viewPanel;
	AwtPanel _awtPanel;
	JmeSceneController _controller;
	JmeSceneControlPanel _controlPanel;
	JmeSceneModel _model;
	
	public MivMeshAppV1() {
		init();
	}
	
	protected void init() {
		
		viewPanel = new JPanel();
		viewPanel.setLayout(new BorderLayout());
		
	}

	@Override
	public void setRenderSystem(RenderSystem r) {
		super.setRenderSystem(r);
		
		// The superclass keeps only a JmeRenderSystem, so for any other type no model, controller
		// or panel is built.
		if (renderSystem!=null)
			createControlledWorld();
	}
	
	protected void createControlledWorld() {
		
		//Model, this must be the central model that the rendering uses for scene data
		_model = new JmeSceneModel();
		
		//Controller, this will be the controller that can set the geometry data used
		//by the rendering into the model
		_controller = new JmeSceneController(_model,renderSystem);
		
		_controlPanel = new JmeSceneControlPanel(_model);
		
		// The view panel stays empty until setViewComponent supplies an AwtPanel.
		updateUI();
		
	}
	
	//now we have to type GUI code.
	protected void updateUI() {
		
		// Clearing first lets repeated calls rebuild the layout without duplicating components.
		viewPanel.removeAll();
		viewPanel.setLayout(new BorderLayout());
		
		if (_awtPanel==null) return;
		
		viewPanel.add(_awtPanel, BorderLayout.CENTER);
		
		// The control panel is shown only when the AWT panel is also present.
		if (_controlPanel==null) return;
		
		viewPanel.add(_controlPanel, BorderLayout.EAST);
		
		
	}
	
	@Override
	public void simpleInitApp() {
		
		// The superclass initializes the render scene, so setRenderSystem must be called with a
		// JmeRenderSystem before init.
		super.simpleInitApp();
		
		//set the flycam to dragging
		flyCam.setDragToRotate(true);
		// setupCamera then disables the fly camera and hands control to the chase camera rig.
		setupCamera();
		
		viewPort.setBackgroundColor(ColorRGBA.Gray);		
		ColorRGBA col = new ColorRGBA(0.6f,0.5f,0.4f,1f);
		// This colour replaces the gray set on the previous line.
		viewPort.setBackgroundColor(col);		
		
		// A panel supplied after init is not attached to the viewports here.
		if (_awtPanel!=null) _awtPanel.attachTo(true, viewPort, guiViewPort);
		
	}
		
	//This adds some default JME geometry to the world for testing purposes
	protected void addDefaultGeometry() {
		
		Box b = new Box(Vector3f.ZERO,1,1,1); 
	    Geometry geom = new Geometry("Box", b); 
	     
	    Material mat = new Material(assetManager,
            "Common/MatDefs/Misc/Unshaded.j3md");
	    mat.setTexture("ColorMap", assetManager.loadTexture("Interface/Logo/Monkey.jpg"));
	    geom.setMaterial(mat);	     		
		
		rootNode.attachChild(geom);
		
	}
	
	@Override
	public Component getViewComponent() {
		
		return viewPanel;
	}
	
	@Override
	public void setViewComponent(Component comp) {
		
		if (comp instanceof AwtPanel) {
			_awtPanel = (AwtPanel) comp;
			updateUI();
		}
		
	}
	
	@Override
	public void eventOccurred(RenderSystemEvent e) {
	
		if (e==null) return;
		
		//choices here, either execute the change an inform the UI -OR-
		//inform the UI and then from the UI execute the change (not this direction, don't
		//repeat the UI code)
		
		if (e.getEventType()==1) {
			
			// The camera is re-centred only when the model asks for a reset on new data.
			if (!_model.isResetCamWhenNewDataEnabled()) {
				return;
			}
			
			//if we're in a non-gui thread use SwingUtilities.invokeLater() 
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					_model.requestCameraCentroid();
				}
				
			});

		}
		
		
	}

}
