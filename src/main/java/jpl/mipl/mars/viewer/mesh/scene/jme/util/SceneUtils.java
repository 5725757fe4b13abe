package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.debug.Arrow;
import com.jme3.scene.debug.WireSphere;

import jpl.mipl.mars.viewer.mesh.scene.jme.AssetManagerRef;

/**
 * Builds the helper geometry and materials of the scene (origin axis,
 * camera pivot marker, default wedge material).  The asset manager is
 * obtained from the reference each time, as it may only be available
 * once the application has started.
 */
public class SceneUtils {

	public static final String MATERIAL_UNSHADED = "Common/MatDefs/Misc/Unshaded.j3md";
	public static final String AXIS_NODE_NAME = "axis";

	protected AssetManagerRef assetManagerRef;

	public SceneUtils(AssetManagerRef assetManagerRef) {
		this.assetManagerRef = assetManagerRef;
	}

	/**
	 * Creates a plain coloured (unshaded) material.
	 */
	public Material createColorMaterial(ColorRGBA color) {
		// Each call makes a new material, so changing one colour does not affect other geometry.
		// The asset manager must be available by the time this is called.
		Material mat = new Material(assetManagerRef.get(), MATERIAL_UNSHADED);
		mat.setColor("Color", color);
		return mat;
	}

	/**
	 * Material given to wedges until their texture arrives.
	 */
	public Material createDefaultMaterial() {
		// Light grey.
		return createColorMaterial(ColorRGBA.LightGray);
	}

	/**
	 * Unit X (red), Y (green) and Z (blue) arrows from the origin.
	 */
	public Node createAxis() {
		Node axis = new Node(AXIS_NODE_NAME);
		axis.attachChild(createArrow("x", Vector3f.UNIT_X, ColorRGBA.Red));
		axis.attachChild(createArrow("y", Vector3f.UNIT_Y, ColorRGBA.Green));
		axis.attachChild(createArrow("z", Vector3f.UNIT_Z, ColorRGBA.Blue));
		return axis;
	}

	protected Geometry createArrow(String name, Vector3f extent, ColorRGBA color) {
		// The arrows are named "axis_x", "axis_y" and "axis_z". Each arrow runs from the origin to
		// extent, so unit vectors give length 1.
		Geometry arrow = new Geometry(AXIS_NODE_NAME + "_" + name, new Arrow(extent));
		arrow.setMaterial(createColorMaterial(color));
		return arrow;
	}

	/**
	 * Unit wire sphere around the local origin, e.g. to mark the camera pivot.
	 */
	public Spatial createWireSphere(ColorRGBA color) {
		// Radius 1. Scale the spatial to change its size on screen.
		Geometry sphere = new Geometry("wire_sphere", new WireSphere(1f));
		sphere.setMaterial(createColorMaterial(color));
		return sphere;
	}
}
