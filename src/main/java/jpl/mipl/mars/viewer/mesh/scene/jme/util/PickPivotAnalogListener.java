package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.collision.CollisionResults;
import com.jme3.input.InputManager;
import com.jme3.input.controls.ActionListener;
import com.jme3.math.Ray;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Node;

/**
 * Moves the camera pivot by picking: on "setPivotPoint" a ray is cast from
 * the camera through the mouse cursor into the scene and the pivot goes to
 * the closest surface hit; on "resetPivotPoint" the pivot goes back to the
 * origin.  Acts once per key press (the camera follows the pivot, so picking
 * on every frame of a held key would make the pivot wander).
 */
public class PickPivotAnalogListener implements ActionListener {

	public static final String SET_PIVOT = "setPivotPoint";
	public static final String RESET_PIVOT = "resetPivotPoint";

	protected InputManager inputManager;
	protected Camera camera;
	protected Node rootNode;
	protected Node pivot;

	public PickPivotAnalogListener(InputManager inputManager, Camera camera, Node rootNode, Node pivot) {
		this.inputManager = inputManager;
		this.camera = camera;
		this.rootNode = rootNode;
		this.pivot = pivot;
	}

	@Override
	public void onAction(String name, boolean isPressed, float tpf) {
		// Key releases are ignored, so each press acts once.
		if (!isPressed)
			return;
		if (SET_PIVOT.equals(name)) {
			Vector3f hit = pick(inputManager.getCursorPosition());
			// When nothing is hit, the pivot stays where it is.
			if (hit != null)
				pivot.setLocalTranslation(hit);
		} else if (RESET_PIVOT.equals(name)) {
			pivot.setLocalTranslation(Vector3f.ZERO);
		}
	}

	/**
	 * Closest point of the scene under the given screen position.
	 *
	 * @param screenPos screen coordinates (origin lower left)
	 * @return the world coordinates of the hit, or null if nothing is hit
	 */
	public Vector3f pick(Vector2f screenPos) {
		// Depth 0 lies on the near plane and 1 on the far plane. The ray starts at the near point
		// and points toward the far point. subtractLocal changes far in place, which is fine since
		// far is not used again.
		Vector3f near = camera.getWorldCoordinates(screenPos, 0f);
		Vector3f far = camera.getWorldCoordinates(screenPos, 1f);
		Ray ray = new Ray(near, far.subtractLocal(near).normalizeLocal());

		CollisionResults results = new CollisionResults();
		rootNode.collideWith(ray, results);
		if (results.size() == 0)
			return null;
		// The closest hit is the one nearest the camera along the ray.
		return results.getClosestCollision().getContactPoint();
	}
}
