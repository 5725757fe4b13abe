/*
 * Saves the rendered frame as a numbered PNG file when the screenshot key is pressed or
 * takeScreenshot is called. Initialization registers the state as a scene processor on the last
 * post view, so postFrame runs once per frame. A request only sets the capture flag, and the next
 * postFrame reads the framebuffer into a buffer sized by reshape and writes it out. The
 * Application must be a MivSimpleApplication, because postFrame casts it to get the camera rig
 * whose viewport it restores.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.exten;

import com.jme3.app.Application;
import com.jme3.app.state.AppStateManager;
import com.jme3.app.state.ScreenshotAppState;
import com.jme3.input.InputManager;
import com.jme3.input.KeyInput;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.Trigger;
import com.jme3.renderer.Camera;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.Renderer;
import com.jme3.renderer.ViewPort;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.system.JmeSystem;
import com.jme3.texture.FrameBuffer;
import com.jme3.util.BufferUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jpl.mipl.mars.viewer.mesh.scene.jme.app.MivSimpleApplication;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.ChaseCameraRig;

public class ScreenshotAppStateTheSequel extends ScreenshotAppState {

	public ScreenshotAppStateTheSequel(){
		this((String)null);
	}
    
	
	/**
	 * fp is joined directly to the file name with no separator, so it needs its own trailing
	 * separator. Null selects the jME storage folder instead.
	 */
	public ScreenshotAppStateTheSequel(String fp){
		super();
		this.filePath = fp;
	}	
	
	// Maps the screenshot key manually before running the original initialization.
	@Override
	public void initialize(AppStateManager stateManager, Application app){

		// Registers T under "ScreenShot" before initializeOriginal registers SysRq under the same
		// name, so both keys request a capture. The base flag is checked so a repeated initialize
		// does not add the mapping again.
		if (!super.isInitialized()){
			app.getInputManager().addMapping("ScreenShot", new Trigger[] { new KeyTrigger(KeyInput.KEY_T) });
		}
		this.initializeOriginal(stateManager, app);
		
	}

	
    /**
     * Named after the base class, so messages appear under the jME screenshot state's logger.
     */
    private static final Logger logger = Logger.getLogger(ScreenshotAppState.class.getName());
    
    private String filePath = null;
    private boolean capture = false;
    private Renderer renderer;
    private RenderManager rm;
    private ByteBuffer outBuf;
    private String appName;
    /**
     * Incremented before the file is named, so the first file ends in 1.
     */
    private int shotIndex = 0;
    private int width, height;
    
    Application app; 

    public void initializeOriginal(AppStateManager stateManager, Application app) {
        // Uses the base flag rather than the overridden isInitialized, so the listener and
        // processor are registered only on the first call. With no post views, get(-1) throws
        // IndexOutOfBoundsException.
        if (!super.isInitialized()){
            InputManager inputManager = app.getInputManager();
            inputManager.addMapping("ScreenShot", new Trigger[]{new KeyTrigger(KeyInput.KEY_SYSRQ)});
            inputManager.addListener(this, new String[]{"ScreenShot"});
            
            ViewPort vp;
            List<ViewPort> viewPorts = app.getRenderManager().getPostViews();
            vp = viewPorts.get(viewPorts.size()-1);
            vp.addProcessor(this);

            // Kept for postFrame, which needs the camera rig.
            this.app = app;
            appName = app.getClass().getSimpleName();        	
        }

		super.initialize(stateManager, app);
    }

    public void onAction(String name, boolean value, float tpf) {
        // Only key presses set the flag; the release event is ignored.
        if (value) {
            capture = true;
        }
    }

    public void takeScreenshot() {
        capture = true;
    }
    
    /**
     * Called by the render manager when the processor is added. It records the renderer and sizes
     * the buffer from the viewport camera.
     */
    public void initialize(RenderManager rm, ViewPort vp) {
        this.renderer = rm.getRenderer();
        this.rm = rm;
        reshape(vp, vp.getCamera().getWidth(), vp.getCamera().getHeight());
    }
    
    @Override
    public boolean isInitialized(){
    	// Reports true only after both the app state and the scene-processor initialization have
    	// run.
    	return (super.isInitialized() && this.renderer !=null);
    }
    
    public void reshape(ViewPort vp, int w, int h) {
        // Four bytes per pixel: an 800 by 600 view needs 1,920,000 bytes. The buffer is
        // reallocated on every reshape, so width and height always match it.
        outBuf = BufferUtils.createByteBuffer(w * h * 4);
        this.width = w;
        this.height = h;
    }

    public void preFrame(float tpf) {
    }

    public void postQueue(RenderQueue rq) {
    }

    public void postFrame(FrameBuffer out) {
        // The flag is cleared first, so one request yields exactly one file even if writing fails.
        if (capture) {
            capture = false;
            
            shotIndex++; 
            
            app.getViewPort();
            ChaseCameraRig cameraRig = ((MivSimpleApplication) app).getCameraRig();
            cameraRig.getChaseCamera();
            Camera actualCamera = cameraRig.getCamera();
            
            // The camera stores its viewport as fractions. With left 0.25, right 0.75 and width
            // 800, x is 200 and w is 400.
            int viewPortX = (int)(actualCamera.getViewPortLeft()*actualCamera.getWidth());
            int viewPortY = (int)(actualCamera.getViewPortBottom()*actualCamera.getHeight());


            int viewPortW = (int)((actualCamera.getViewPortRight()-actualCamera.getViewPortLeft())*actualCamera.getWidth());
            int viewPortH = (int)((actualCamera.getViewPortTop()-actualCamera.getViewPortBottom())*actualCamera.getHeight());
         
            // read the whole frame, then restore the camera's viewport
            renderer.setViewPort(0,0, width, height);
			renderer.readFrameBuffer(out, outBuf);
			renderer.setViewPort(viewPortX,viewPortY, viewPortW, viewPortH);
			
            
    		// With a null filePath, app class Foo and the third shot, the file is Foo3.png in the
    		// jME storage folder.
    		File outFile = null;
			if (filePath == null){
				outFile = new File(JmeSystem.getStorageFolder() + File.separator +
						appName + shotIndex + ".png").getAbsoluteFile();
			}
			else{
				outFile = new File(filePath+ appName + shotIndex + ".png").getAbsoluteFile();
			}
			
            logger.log(Level.FINE, "Saving ScreenShot to: {0}", outFile.getAbsolutePath());
            OutputStream os = null;
			try{
				os = new FileOutputStream(outFile);
				JmeSystem.writeImageFile(os, "png", outBuf, width, height);
			}
            catch (IOException ex){
                logger.log(Level.SEVERE, "Error while saving screenshot", ex);
            }
			finally{
				// Closing runs in finally so the stream is released even when encoding fails.
				try{
					if (os != null)
						os.close();
				}
	            catch (IOException ex){
	                logger.log(Level.SEVERE, "Error while saving screenshot", ex);
	            }
			}
        }
    }
}
