/*
 * Lets the system property miv.mesh.jme.custom.renderer choose the renderer for jME's AWT panels
 * context. The constructor reads the property once into forceOpenGlMode. Each later setSettings
 * call copies the given settings, overwrites the renderer name in that copy according to the mode,
 * and then hands the caller's settings argument to actualContext when one exists.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.exten;

import com.jme3.system.AppSettings;
import com.jme3.system.awt.AwtPanelsContext;

public class AwtPanelsContextTheSequel extends AwtPanelsContext{

	public AwtPanelsContextTheSequel(){
		super();
		checkOverrides();
	}	
	
	/**
	 * Matching is exact and case-sensitive. A missing or unrecognized value leaves forceOpenGlMode
	 * at RENDERER_DEFAULT, which is 2, the OpenGL2 mode.
	 */
	protected void checkOverrides(){
		String tmpOride;
		tmpOride = System.getProperty("miv.mesh.jme.custom.renderer");
		if (tmpOride != null){
			if (tmpOride.equals(this.RENDERER_NONE_STR)){
				this.forceOpenGlMode = RENDERER_NONE;
			}
			else if (tmpOride.equals(this.RENDERER_OPENGL1_STR)){
				this.forceOpenGlMode = RENDERER_OPENGL1;
			}
			else if (tmpOride.equals(this.RENDERER_OPENGL2_STR)){
				this.forceOpenGlMode = RENDERER_OPENGL2;
			}
			else if (tmpOride.equals(this.RENDERER_OPENGL_ANY_STR)){
				this.forceOpenGlMode = RENDERER_OPENGL_ANY;
			}			
			
		}		
	}	
	public final static int RENDERER_NONE = 0;
	public final static int RENDERER_OPENGL1 = 1;
	public final static int RENDERER_OPENGL2 = 2;
	public final static int RENDERER_OPENGL_ANY = 3;

	public final static int RENDERER_DEFAULT = 2;
	
	
	public final static String RENDERER_NONE_STR = "none";
	public final static String RENDERER_OPENGL1_STR = "opengl1";
	public final static String RENDERER_OPENGL2_STR = "opengl2";
	public final static String RENDERER_OPENGL_ANY_STR = "openglany";

	
	/**
	 * Set only by checkOverrides during construction, so a property change after the context is
	 * built has no effect.
	 */
	protected int forceOpenGlMode = RENDERER_DEFAULT;
	
	
	@Override
	  public void setSettings(AppSettings settings) {
	       this.settings.copyFrom(settings);
		// RENDERER_NONE matches none of these branches, so the renderer name copied from the
		// argument is kept.
		if (forceOpenGlMode == RENDERER_OPENGL1){
			this.settings.setRenderer("LWJGL-OPENGL1");
		}
		if (forceOpenGlMode == RENDERER_OPENGL2){
			this.settings.setRenderer("LWJGL-OpenGL2");
		}
		if (forceOpenGlMode == RENDERER_OPENGL_ANY){
			this.settings.setRenderer("LWJGL-OpenGL-Any");
		}
			
	        // actualContext is passed the original argument, not this.settings.
	        if (actualContext != null) {
	            actualContext.setSettings(settings);
	        }
	    }	
}
