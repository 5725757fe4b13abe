package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import jpl.mipl.mars.viewer.mesh.scene.RenderSystemFactory;
import jpl.mipl.mars.viewer.mesh.scene.SceneLoader;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.JmeUtil;

/**
 * Pivot scene of loaded lod model....is really a tile jme class.
 * This is a "Scene" (not a scene model) because it represents the
 *  Node of 3d data that has been loaded into memory at runtime
 * 	for rendering (pivot + lod type data with model).
 *
 */
public class LodScene {
	
	/** constant suffix for pivot nodes */
	protected static String PIVOT_SUFFIX = "_pivot";
	
	/** constant suffix for model parents */
	protected static String MODEL_PARENT_SUFFIX = "_model_parent";
		
	/** parent tile scene this lod scene is associated to */
	protected TileScene parent;
	
	/** LOD level id info (cannot be null re: designs in MIV mesh) */
	protected String id;
	
	/** projected LOD level distance */
	protected int distance;

	/** root spatial node for drawin lod */
	protected Node rootNode;
	
	/** pivot node used for moving out of origin by pivot */
	protected Node pivotNode;
	
	/** model parent node - the single model of this scene is
	 *  attached here, so it can be swapped out by detaching
	 *  all children of this node.
	 */
	protected Node modelParent;
	
	/** wedge material to 'paint' */
	protected Material material;
	
	/** model spatial *ONLY* one can exist 
	 *  (we need to kill references to it later?)
	 *  (might not be so easy since just one parent) */
	protected Spatial modelSpatial;
	
	/** this shouldn't be necessary (just for debug)
	 *  since we are overwriting anyhow */
	protected boolean detachFromParentWhenCleared = true;
		
	/**
	 * The identifier must be non-null, because it names all three nodes.
	 */
	public LodScene(String identifier, int distance, TileScene parent) {
		this.id = identifier;
		this.distance = distance;
		this.parent = parent;
		init();
	}
	
	/**
	 * The chain is root, then pivot, then modelParent, then model. The pivot offset therefore
	 * moves the model, and swapping the model only touches modelParent.
	 */
	protected void init() {
		
		String nodeSceneName = JmeUtil.toNodeName(id);
	
		rootNode = new Node(nodeSceneName);
		pivotNode = new Node(nodeSceneName + PIVOT_SUFFIX);
		modelParent = new Node (nodeSceneName + MODEL_PARENT_SUFFIX);
		rootNode.attachChild(pivotNode);
		pivotNode.attachChild(modelParent);
		
		initDebug();
	}
	
	// TODO : better handling of this method
	protected void initDebug() {
		// A blue placeholder material is made only when the global loader is a JME loader with a
		// manager. Otherwise material stays null, and models keep their own until setMaterial.
		SceneLoader sceneLoader = RenderSystemFactory.getSceneLoader();
		if (sceneLoader instanceof JmeSceneLoader) {
			JmeSceneLoader jmeLoader = (JmeSceneLoader)sceneLoader;
			AssetManager man = jmeLoader.getAssetManager();
			if (man != null) {
				Material mat = new Material(man, 
						JmeSceneLoader.MATERIAL_BASE);
				mat.setColor("Color", ColorRGBA.Blue);
				this.material = mat;
			}
		}
	}
	
	protected Node getModelParent() {
		return modelParent;
	}
	
	/**
	 * Returns scene of lod.  This is always the root scene
	 * 
	 * @return scene
	 */
	public Node getScene() {
		return rootNode;
	}

	/**
	 * Set backing model for the lod scene.  This should set the
	 * material of the scene to the model as well.
	 * 
	 * @param model
	 */
	public void setModel(JmeSceneModel model) {
		
		// allow ONLY ONE model to exist at any one time
		modelParent.detachAllChildren();
		
		// Earlier models were detached above, so exactly one model is attached, and modelSpatial
		// now points at it.
		modelSpatial = model.getJmeSpacial();
		modelParent.attachChild(modelSpatial);
		// A material set earlier, including the placeholder, is applied to every new model.
		if (material != null) {
			modelSpatial.setMaterial(material);
		}
	}
	
	/**
	 * Clear data references from this scene (since this is a memory intensive program).
	 * 
	 */
	public void clear() {
		
		// The material is stripped before detaching, so the spatial no longer refers to it.
		if (modelSpatial != null) {
			modelSpatial.setMaterial(null);
		}
		// by default always detach all children
		modelParent.detachAllChildren();
		// After this the root no longer reaches modelParent, and the scene draws nothing.
		pivotNode.detachAllChildren();
		rootNode.detachAllChildren();
		rootNode.detachAllChildren();
		// modelSpatial is not reset, so clear does not change isActive.
		material = null;
	}

	/**
	 * The material is stored even when no model exists yet, so the next setModel applies it. A
	 * null value is passed straight to the model.
	 */
	public void setMaterial(Material material) {
		this.material = material;
		if (modelSpatial != null) {
			modelSpatial.setMaterial(this.material);
		}
	}
	
	/**
	 * True once any model has been set.
	 */
	public boolean isActive() {
		return (modelSpatial != null);
	}

}
