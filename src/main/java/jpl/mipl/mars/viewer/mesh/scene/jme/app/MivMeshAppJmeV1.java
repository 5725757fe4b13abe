/*
 * A debugging application whose view component is the canvas of the jME canvas context it runs in.
 * Scene setup, setting the view and event handling are left empty.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.app;

import com.jme3.system.JmeCanvasContext;

import java.awt.Canvas;
import java.awt.Component;

import jpl.mipl.mars.viewer.mesh.scene.RenderSystemEvent;

/**
 * MivApp
 * 
 * <ul>
 * <li>An application for debugging
 * </ul>
 *
 */
public class MivMeshAppJmeV1 extends MivSimpleApplication {

	protected Canvas canvasComp;
	
	@Override
	public void simpleInitApp() {
		
	}

	@Override
	public Component getViewComponent() {
		
		if (canvasComp==null) {
			// The cast only succeeds when the application was created with a canvas context; the
			// canvas is fetched once and then cached.
			JmeCanvasContext context = (JmeCanvasContext) getContext();
			
			if (context==null)
				throw new IllegalArgumentException("JME application was created without a canvas context, poor form!");
			
			// Makes this application the context's system listener, so the canvas drives its init,
			// update and render calls.
			context.setSystemListener(this);
			canvasComp = context.getCanvas();
			
		}
		
		return canvasComp;
	}
	
	@Override
	public void setViewComponent(Component comp) {
		
	}
	
	@Override
	public void eventOccurred(RenderSystemEvent e) {
		
	}
		

}
