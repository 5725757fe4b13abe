/*
 * Builds a jME node chain of root, pivot and tile-parent, and hangs the root node of each added
 * TileScene under the tile-parent. Incoming models are routed by their tile id to the matching
 * TileScene, so addTile must be called for a tile before its models arrive. The material and the
 * wireframe flag are kept here and pushed down to every tile, and clear tears the tiles and the
 * node chain down again.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.material.Material;
import com.jme3.scene.Node;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import jpl.mipl.mars.viewer.mesh.scene.jme.util.JmeUtil;

/**
 * WedgeScene
 * <ul>
 * <li>Represents a wedge in an asset and all of it's assigned levels of detail (wedge-tile)
 * <li>Accepts and assigns all wedge-tile models to a tile-scene
 *</ul>
 */
public class WedgeScene {

	/**
	 * Turned into node names through JmeUtil.toNodeName and returned by getId.
	 */
	String id;
	
	protected Node rootNode;
	protected Node pivotNode;
	protected Node tileParentNode;
	
	protected String textureId;
	protected Material material;
	
	protected static String TILE_PARENT_SUFFIX = "_tile_parent";
	protected static String PIVOT_SUFFIX = "_pivot";
	
	//all possible tile-lods
	protected Map<String,TileScene> tileIdMap;
	
	//all possible lods mapped to their distance
	protected TreeMap<Integer,String> lodDistMap;

	/**
	 * Kept apart from the material so that setMaterial can apply it to a material that arrives
	 * later.
	 */
	protected boolean wireFrameEnabled = false;
	
	public WedgeScene(String id) {
		this.id = id;
		init();
	}
	
	protected void init() {
		
		tileIdMap = new HashMap<String,TileScene>();
		
		String nodeName = JmeUtil.toNodeName(id);
		rootNode = new Node(nodeName); 
		pivotNode = new Node(nodeName+PIVOT_SUFFIX);
		tileParentNode = new Node(nodeName+TILE_PARENT_SUFFIX);		
		rootNode.attachChild(pivotNode);
		pivotNode.attachChild(tileParentNode);
		
	}
	
	public void setTextureId(String textureId) {
		this.textureId = textureId; 
	}
	
	public String getTextureId() {
		return textureId;
	}
	
	public TileScene getTileScene(String tileSceneId) {
		TileScene tileScene = tileIdMap.get(tileSceneId);
		return tileScene;
	}
	
	/**
	 * Null and already-known ids are ignored, so the first TileScene for an id stays and keeps its
	 * lods and models.
	 */
	public void addTile(String tileSceneId) {
		
		if (tileSceneId==null) return;
		
		TileScene tileScene = tileIdMap.get(tileSceneId);
		if (tileScene!=null) return;
		
		tileScene = new TileScene(tileSceneId, this);
		tileIdMap.put(tileSceneId, tileScene);
		
		Node node = tileScene.getScene();
		tileParentNode.attachChild(node);
		
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Returns the same root node as getJmeScene, but typed as Object.
	 */
	public Object getScene() {
		return rootNode;
	}
	
	public Node getJmeScene() {
		return rootNode;
	}
	
	/**
	 * A model whose tile id has no TileScene is dropped without notice.
	 */
	public void addSceneModel(JmeSceneModel sceneModel) {
		
		String tileId = sceneModel.getMetadata().getIdentifier().getTileId();
		
		TileScene tileScene = tileIdMap.get(tileId);
		if (tileScene==null) return;
		
		tileScene.addSceneModel(sceneModel);
		
	}
	
	//when this changes, pass the change on to the tiles
	//note this may be called before any tiles are added
	public void setMaterial(Material material) {
	
		this.material = material;
		
		// The flag is written into the material's own render state, so every geometry sharing this
		// material instance follows it; a null material is still stored and passed to the tiles.
		if (material!=null)
			this.material.getAdditionalRenderState().setWireframe(wireFrameEnabled);
		
		for (TileScene tileScene : tileIdMap.values()) {
			tileScene.setMaterial(material);
		}
		
	}
	
	public void setWireframeModeEnabled(boolean wireFrameEnabled) {
		// Nothing happens when the value is unchanged.
		if (wireFrameEnabled==this.wireFrameEnabled) return;
		this.wireFrameEnabled = wireFrameEnabled;
		if (material!=null)
			material.getAdditionalRenderState().setWireframe(
				this.wireFrameEnabled);
	}
	
	public void clear() {
	
		// Each tile clears its lods and, by default, detaches its own root from the tile-parent.
		for (TileScene tileScene : tileIdMap.values()) {
			tileScene.clear();
		}
		
		material = null;
		
		tileParentNode.detachAllChildren();
		pivotNode.detachAllChildren();
		// Detaching the pivot empties the chain, but the root node itself stays attached to
		// whatever parent holds it.
		rootNode.detachAllChildren();
		
	}
	
}
