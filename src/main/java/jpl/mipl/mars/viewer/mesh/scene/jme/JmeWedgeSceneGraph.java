package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.bounding.BoundingVolume;
import com.jme3.material.Material;
import com.jme3.scene.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The graph for the set of all wedges.  
 *
 */
public class JmeWedgeSceneGraph {

	public final static String GUARDIAN_NODE_NAME = "NotSureWhyIAmCalledTheGuardian";
	
	/** The JME scene graph - should only be ONE with this class instance */
	protected Node rootNode;
	
	protected Map<String,WedgeScene> wedgeLookup;
	protected Node guardianNode; 
	
	protected boolean wireframeModeActive = false; // start off it obviously is NOT enabled
	
	
	/**
	 * The node must be non-null, because init attaches the guardian to it right away.
	 */
	public JmeWedgeSceneGraph(Node node) {
		this.rootNode = node;
		init();
	}
	
	/**
	 * All wedge scenes hang under the guardian rather than the root. This way visibility, bounds
	 * and child count consider only wedges.
	 */
	protected void init() {
		wedgeLookup = new Hashtable<String,WedgeScene>();
		guardianNode = new Node(GUARDIAN_NODE_NAME);
		rootNode.attachChild(guardianNode);
	}
	
	/**
	 * Add wedge scene to scene graph.  It is important to note
	 * that no verification is done to check against duplicate IDs.
	 * So clients of this method should be self checking to avoid
	 * having duplicate wedge IDs in the graph (which will cause
	 * unexpected consequences JME-wise.)
	 * 
	 * @param wedgeScene
	 */
	public void addWedgeScene(WedgeScene wedgeScene) {
		String id = wedgeScene.getId();
		Node scene = wedgeScene.getJmeScene();
		Node guardian = this.getGuardian();
		// The current wireframe state is applied before attaching, so a scene added after a toggle
		// matches the others.
		massageScene(wedgeScene);
		// A duplicate id replaces the lookup entry, but the earlier scene stays attached under the
		// guardian.
		wedgeLookup.put(id, wedgeScene);
		guardian.attachChild(scene);
	}
	
	protected void massageScene(WedgeScene wScene) {
		
		// set wireframe mode if active
		wScene.setWireframeModeEnabled(wireframeModeActive);
		
	}
	
	public void setWedgeSceneVisible(String wedgeSceneId, 
			boolean isVisible) {
		
		WedgeScene wScene = wedgeLookup.get(wedgeSceneId);
		if (wScene == null) {
			return;
		}
		Node scene = wScene.getJmeScene();
		if (scene == null) {
			return;
		}
		Node guardian = this.getGuardian();
		
		// Visibility means being a child of the guardian. Hidden scenes stay in the lookup and
		// keep their models and materials.
		if (isVisible) {
			// add to parent scene again if not already added
			if (!guardian.hasChild(scene)) {
				guardian.attachChild(scene);
			}
		} else {
			// remove from parent scene if exists
			if (guardian.hasChild(scene)) {
				guardian.detachChild(scene);
			}
		}
	}
	
	public boolean isWedgeSceneVisible(String wedgeSceneId) {
		
		WedgeScene wScene = wedgeLookup.get(wedgeSceneId);
		if (wScene == null) {
			return false;
		}
		Node scene = wScene.getJmeScene();
		if (scene == null) {
			return false;
		}
		Node guardian = getGuardian();		
		return guardian.hasChild(scene);
	}
	
	protected Node getGuardian() {
		return guardianNode;
	}
	
	/**
	 * Given a model, find its wedge scene in the graph
	 * and add the model to it.
	 * 
	 * @param model
	 */
	public void addSceneModel(JmeSceneModel model) {
		// Wedge scenes are keyed by mesh id. A model whose mesh has no wedge is dropped without
		// notice.
		String wedgeId = model.getMetadata().getIdentifier().getMeshId();
		WedgeScene scene = wedgeLookup.get(wedgeId);
		if (scene == null) {
			// nothing to do - no wedge
			return;
		}
		scene.addSceneModel(model);
	}
	
	/**
	 * Add a jme material to all wedge scenes in the graph.  This
	 * will be used to apply textures when they come in at later
	 * times (potential race condition).
	 * 
	 * @param textureId
	 * @param textureMaterial
	 */
	public void addSceneMaterial(String textureId, Material textureMaterial) {
		// Only scenes whose texture id equals textureId receive the material. textureId must be
		// non-null.
		List<WedgeScene> scenes = getWedgeScenesWithTextureId(textureId);
		for (WedgeScene scene : scenes) {
			scene.setMaterial(textureMaterial);
		}
	}
	
	protected WedgeScene getWedgeScene(String id) {
		WedgeScene scene = null;
		if (wedgeLookup.containsKey(id)) {
			scene = wedgeLookup.get(id);
		}
		return scene;
	}
	
	protected List<WedgeScene> getWedgeScenesWithTextureId(String textureId) {
		List<WedgeScene> scenes = new ArrayList<WedgeScene>();
		Collection<WedgeScene> colScenes = wedgeLookup.values();
		String wedgeTextureId = null;
		for (WedgeScene scene : colScenes) {
			wedgeTextureId = scene.getTextureId();
			if (textureId.equals(wedgeTextureId)) {
				scenes.add(scene);
			}
		}
		return scenes;
	}
	
	/**
	 * A scene without a JME node is left in the lookup.
	 */
	public void removeWedgeScene(WedgeScene scene) {
		String wedgeId = scene.getId();
		Node jmeScene = scene.getJmeScene();
		if (jmeScene == null) {
			return;
		}
		getGuardian().detachChild(jmeScene);
		wedgeLookup.remove(wedgeId);
	}
	
	public void setWireframeEnabled(boolean enabled) {
		// Unchanged state is a no-op, so repeated calls do not walk every scene.
		if (wireframeModeActive == enabled) {
			return;
		} else {
			wireframeModeActive = enabled;
			Collection<WedgeScene> scenes = wedgeLookup.values();
			for (WedgeScene scene : scenes) {
				scene.setWireframeModeEnabled(wireframeModeActive);
			}
		}
	}
	
	/**
	 * Covers only wedge scenes, not other children of the root.
	 */
	public BoundingVolume getBoundingVolume() {
		BoundingVolume vol = null;
		Node n = getGuardian();
		if (n != null) {
			vol = n.getWorldBound();
		}
		return vol;
	}
	
	/**
	 * Counts the guardian's direct children, which are the visible wedge scenes, not the entries
	 * in the lookup.
	 */
	public int getChildCount() {
		int count = 0;
		Node g = getGuardian();
		if (g == null) {
			return count;
		}
		return g.getQuantity();
	}
}
