/*
 * Drives a jME ChaseCamera that orbits a pivot node, rebuilds the camera frustum with a fixed
 * aspect and near plane, and binds keys that move the pivot relative to the camera. Construction
 * calls initCamera, initListeners, registerInput and setupScene in that order. The pick listener
 * must exist before registerInput binds it, and the chase camera must exist before setInputSpeed
 * adjusts it. The pivot marker, a white wire sphere, is attached and detached through callables
 * queued on the application, so scene graph changes run on jME's update thread.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.app.Application;
import com.jme3.asset.AssetManager;
import com.jme3.bounding.BoundingVolume;
import com.jme3.input.ChaseCamera;
import com.jme3.input.InputManager;
import com.jme3.input.KeyInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.AnalogListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.Trigger;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Node;

import java.util.concurrent.Callable;

public class ChaseCameraRig {

	// NOTE: The camera pivot is anchored by a node.
	Node pivot;
	InputManager inputManager;
	Node rootNode;
	AssetManager assMan;
	KeyInput keyInput;
    Camera camera;           // the camera displayed on the scene node
    ChaseCamera chaseCamera;
	PickPivotAnalogListener pickList;
	
	Application jmeApplication;
	
	/**
	 * Records the requested visibility at once. The real attach or detach happens later, when the
	 * queued callable runs.
	 */
	protected boolean pivotIsVisible; // start out false
	
	
	// used for camera pivot display
	protected Node pivotMarker;
	protected SceneUtils sceneUtils;
	
	protected Callable<Object> addCall;
	protected Callable<Object> removeCall;

	// DEBUG: used for debugging the camera frustum stuff.
	protected boolean _printCameraStuff = false;

	
	public ChaseCameraRig(Application jmeApplication, InputManager inputManager, KeyInput keyInput, AssetManager assMan, Camera camera, Node rootNode, Node pivot) {
		this.jmeApplication = jmeApplication;
		this.pivot = pivot;
		this.inputManager = inputManager;
		this.camera = camera;
		this.rootNode = rootNode;
		this.assMan = assMan;
		this.keyInput = keyInput;
		// Every field used by init is assigned above, so init must stay last.
		init();
	}
	
	
	protected void init() {
		initCamera();
		initListeners();
		// Adds pickList as a listener, so it must follow initListeners.
		registerInput();  
		setupScene();
	}
	
	public void setPivotVisible( boolean cameraPivotDisplayed ) {
		// Queues work only on a real change, so repeated calls with the same value add no
		// duplicate attach or detach.
		if (cameraPivotDisplayed != pivotIsVisible) {
			pivotIsVisible = cameraPivotDisplayed; 
			Callable<Object> cb = pivotIsVisible? addCall: removeCall;
			jmeApplication.enqueue(cb);
		}
	}
	
	public void setPivotToOrigin() {
		pivot.setLocalTranslation(Vector3f.ZERO);	
	}
	
	public boolean isPivotVisible() {
		boolean rv = pivotIsVisible;
		return rv;
	}
    
	protected void initCamera() {
		// Targets the pivot node, so any later pivot move carries the camera orbit with it.
		chaseCamera = new ChaseCamera(camera, pivot, inputManager);
		cacheInitialState();

		
		if (_printCameraStuff) {
			// ====== DEBUG AREA CAMERA_FRUSTUM =============
			System.out.println("DEBUG::ChaseCameraRig: Near "+ camera.getFrustumNear() + " Far: "+camera.getFrustumFar());;
			System.out.println("DEBUG::ChaseCameraRig: Left "+ camera.getFrustumLeft() + " Right: "+camera.getFrustumRight());;
			System.out.println("DEBUG::ChaseCameraRig: Top  "+ camera.getFrustumTop() + " Bottom: "+camera.getFrustumBottom());;
		} // end debug _printCameraStuff
		
		float near = camera.getFrustumNear();
		float far = camera.getFrustumFar();
		float left = camera.getFrustumLeft();
		float right = camera.getFrustumRight();
		float top = camera.getFrustumTop();
		float bottom = camera.getFrustumBottom();
		// Fixed at 4/3 whatever the viewport's shape.
		float aspect = 4f / 3f;
		// Gets the vertical field of view in degrees. top/near is the tangent of the half angle,
		// atan gives that angle in radians, doubling gives the full angle, and dividing by
		// DEG_TO_RAD converts to degrees. Example: top equal to near gives atan(1) = pi/4, doubled
		// to pi/2, which is 90 degrees.
		float fovZ = FastMath.atan(top / near) * 2.0f / FastMath.DEG_TO_RAD;
		if (_printCameraStuff)
			System.out.println("DEBUG::ChaseCameraRig: Calculated fovY: " + fovZ);
		// Keeps the computed field of view and the far plane, but sets the near plane to 0.10, the
		// same as the minimum chase distance below.
		camera.setFrustumPerspective(fovZ, aspect, 0.10f, far);
		if (_printCameraStuff) {
			System.out.println("DEBUG::ChaseCameraRig: Near "+ camera.getFrustumNear() + " Far: "+camera.getFrustumFar());;
			System.out.println("DEBUG::ChaseCameraRig: Left "+ camera.getFrustumLeft() + " Right: "+camera.getFrustumRight());;
			System.out.println("DEBUG::ChaseCameraRig: Top  "+ camera.getFrustumTop() + " Bottom: "+camera.getFrustumBottom());;		
		}
		
		// Reverses the vertical orbit direction relative to mouse movement.
		chaseCamera.setInvertVerticalAxis(true);
		float minZoom = 0.1f;
		float maxZoom = 80.0f;
		// Chase distance is held between 0.1 and 80 units from the pivot.
		chaseCamera.setMinDistance(minZoom);
		chaseCamera.setMaxDistance(maxZoom);
		float sensTrack = 1.0f;
		chaseCamera.setZoomSensitivity(sensTrack);
		
		
		
	}
	
	protected void cacheInitialState() {
		
	}
	
	protected void setupScene() {
		
		// Passes the rig's asset manager to SceneUtils through the AssetManagerRef interface.
		EchoAssetManagerRef refLibWrapper = new EchoAssetManagerRef(assMan);
		sceneUtils = new SceneUtils(refLibWrapper);
			
		// Forces the hidden state, so the marker starts detached whatever happened before.
		pivotIsVisible = false;
		pivotMarker = new Node();
		pivotMarker.attachChild(sceneUtils.createWireSphere(ColorRGBA.White));
	    
	    // Both callables capture pivot and pivotMarker, and they run only when the application
	    // processes its queue.
	    addCall = new Callable<Object>() {
	    	  @Override
	    	  public Object call() throws Exception {
	    	    pivot.attachChild(pivotMarker);
	    	    return null;
	    	  }
	    };
	    removeCall = new Callable<Object>() {
	    	  @Override
	    	  public Object call() throws Exception {
	    	    pivot.detachChild(pivotMarker);
	    	    return null;
	    	  }
	    };

		// False right after the reset above, so nothing is queued during construction.
		if (pivotIsVisible)
			jmeApplication.enqueue(addCall);
	}
	
	protected void initListeners() {
	
		// Shares the camera, root node and pivot with this rig. registerInput later binds it to
		// the F and O keys.
		pickList = new PickPivotAnalogListener(inputManager, camera, rootNode, pivot);

	}
	
	
    //TODO add vector of different directions/rotations
    public void registerInput()
    {
        // One instance serves every movement mapping below.
        CameraPivotInputListener listener = new CameraPivotInputListener();

        // Set up analog keys needed for camera control.
    	inputManager.addMapping("moveForward", new KeyTrigger(KeyInput.KEY_UP),  new KeyTrigger(KeyInput.KEY_W));
        // Each horizontal move takes an arrow key or its WASD equivalent, while vertical moves use
        // Q and Z.
        inputManager.addMapping("moveBackward", new KeyTrigger(KeyInput.KEY_DOWN), new KeyTrigger(KeyInput.KEY_S));
        inputManager.addMapping("moveRight", new KeyTrigger(KeyInput.KEY_RIGHT), new KeyTrigger(KeyInput.KEY_D));
        inputManager.addMapping("moveLeft", new KeyTrigger(KeyInput.KEY_LEFT), new KeyTrigger(KeyInput.KEY_A));
        inputManager.addMapping("moveUp", new KeyTrigger(KeyInput.KEY_Q));
        inputManager.addMapping("moveDown", new KeyTrigger(KeyInput.KEY_Z));
		inputManager.addMapping("displayPosition", new KeyTrigger(KeyInput.KEY_P));  //open the position of the camera

        //TODO
        //  zoomIn, zoomOut
        //  center camera to origin (or selected model)
        
        inputManager.addListener(listener, new String[]{
             "moveForward", "moveBackward", "moveRight", "moveLeft", "moveDown", "moveUp", "resetCamera" 
        });
        inputManager.addListener(listener, new String[]{
            	"displayPosition"
        });
       
		// Both pick mappings go to pickList instead of the movement listener.
		inputManager.addMapping("setPivotPoint", new KeyTrigger(KeyInput.KEY_F));
		inputManager.addMapping("resetPivotPoint", new KeyTrigger(KeyInput.KEY_O));
		inputManager.addListener(pickList, new String[]{"setPivotPoint","resetPivotPoint"});
		
    }


    // non static version
	class CameraPivotInputListener implements AnalogListener, ActionListener {
	
		/* 
		 * This an additive update of the camera pivot's position within the virtual world. 
		 */
	    public void onAnalog(String name, float value, float tpf)
	    {
	        // All six movement mappings share this prefix. value and tpf are not used, so each
	        // callback moves the pivot by one fixed step.
	        if (name.startsWith("move"))
	        {
	            float _user_speed = translateSpeedMultiplier ;
	            // With the default multiplier of 1 the step is 0.05. After setInputSpeed(2) the
	            // multiplier is 16, giving a step of 0.8.
	            float moveStep = 0.05f * _user_speed ;

	            Vector3f moveVector = null ;
	            float _xt = 0.0f;
	            float _yt = 0.0f;
	            float _zt = 0.0f;

	            // the Direction and Left vectors are updated (rotated) by the
	            // ChaseCamera's target feature.
	            Vector3f campos = camera.getDirection() ;
	            Vector3f camright = camera.getLeft() ;
	            campos.normalize() ;
	            
	            // Turns camera-local offsets into world offsets. Local X is camera left, Y is
	            // camera up and Z is the view direction.
	            Quaternion rotate = camera.getRotation();

	            if (name.equals("moveForward"))
	            {
	                moveVector = new Vector3f(_xt, _yt, moveStep) ;
	            }

	            if (name.equals("moveBackward"))
	            {
	                moveVector = new Vector3f(_xt, _yt, -moveStep) ;
	            }

	            if (name.equals("moveRight"))
	            {
	                // Negative local X is the camera's right side, because positive X is its left.
	                moveVector = new Vector3f(-moveStep, _yt, _zt) ;
	            }

	            if (name.equals("moveLeft"))
	            {
	                moveVector = new Vector3f(moveStep, _yt, _zt) ;
	            }

	            if (name.equals("moveUp"))
	            {
	                moveVector = new Vector3f(_xt, moveStep, _zt) ;
	            }

	            if (name.equals("moveDown"))
	            {
	                moveVector = new Vector3f(_xt, -moveStep, _zt) ;
	            }
                        
	            
	            if (moveVector != null) {
		            // translate based on the camera's rotation.
		            Vector3f xlate = rotate.mult(moveVector);          
		            // Adds to the pivot's current translation, and the chase camera follows the
		            // pivot.
		            pivot.move(xlate) ;
	            }
	            
	        }
	    }

	    /**
	     * Required by ActionListener.
	     */
	    public void onAction(String name, boolean isPressed, float tpf) {
	    }
	}
	
    public void viewVolume( BoundingVolume volume) {
    	// A null volume or null center leaves the pivot where it is. Otherwise the pivot jumps to
    	// the center and the chase distance stays unchanged.
    	if ((volume == null) || (volume.getCenter() == null))
    		return;
		pivot.setLocalTranslation(volume.getCenter());
    }
	
	public ChaseCamera getChaseCamera() {
		return chaseCamera;
	}
	
	public Camera getCamera() {
		return camera;
	}
	
	/**
	 * Stays 1.0 until setInputSpeed is called. It is read on every movement callback.
	 */
	protected float translateSpeedMultiplier = 1.0f;
	
	final float translateSpeedPrime = 2.0f;
	final float zoomSpeedPrime = 1.0f;
	final float rotateSpeedPrime = 2.0f;
	
	/**
	 * NOTE: this is a y = x^3 style response curve applied to the
	 * translate, zoom and rotate speeds.
	 * @param pos  speed value
	 */
	public void setInputSpeed(float pos) {
		// Cubic response. Example: pos 2 gives 8, so translate is 16, zoom is 8 and rotate is 16.
		// pos 1 gives 2, 1, 2, and pos 3 gives 54, 27, 54.
		float _pos = pos * pos * pos;
		translateSpeedMultiplier = _pos * translateSpeedPrime;
    	chaseCamera.setZoomSensitivity(_pos * zoomSpeedPrime);
    	chaseCamera.setRotationSensitivity(_pos * rotateSpeedPrime); 		
	}
}
