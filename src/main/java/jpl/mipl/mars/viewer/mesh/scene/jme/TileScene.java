package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.material.Material;
import com.jme3.scene.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.mesh.scene.jme.util.JmeUtil;

//TODO: 
//ensure modes for models sent to a TileScene, must have same materials etc...
//when creating models consider copying on from tile to make a model

/**
* TileScene
* <ul>
* <li>Represents a tile in an asset and all of it assigned levels of detail (tile-lods)
* <li>Accepts and assigns all lod models to a lod-scene
* <li>Selects the tile-lod it is currently displaying
* <li>Simulates a DistanceLodController, i.e. by moving to different nodes
* <li>Default material is shared by all tile-lods.
* </ul>
* 
*/
public class TileScene {
	
	public final static boolean MATERIAL_IS_SHARED = true;
	
	public final static int LOD_MODE_DISTANCE_CONTROL = 0;
	public final static int LOD_MODE_CLOSET = 1;
	public final static int LOD_MODE_MOST_RECENT = 2;
	
	protected static String PIVOT_SUFFIX = "_pivot";
	protected static String LOD_PARENT_SUFFIX = "_lod_parent";
	
	protected static String MATERIAL_TEXTURE_NAME = "ColorMap";

	/**
	 * Read by createLodParent during init, so only the value set here decides whether a lod parent
	 * node is built.
	 */
	protected int lodMode = LOD_MODE_CLOSET;

	protected String parentId;
	protected String id;
	
	protected Node rootNode;
	protected Node pivotNode;
	protected Node lodParentNode;
	
	protected WedgeScene parentScene;
	
	protected Material material;
	
	/**
	 * Starts at Integer.MAX_VALUE so the first active lod of any distance counts as closer in
	 * closest mode; the value only ever decreases.
	 */
	protected int lowestLodDistance = Integer.MAX_VALUE;
	protected String lastSeenLodId = null;
	
	protected Map<String,LodScene> lodIdToSceneMap;
	protected Map<Integer,String> lodDistToIdMap;
	
	//the datastruct stores information about a lod, and also extra
	//information such as whether it is on the scene graph
	protected Map<String,LodStruct> lodIdToDatastructMap;
	
	protected boolean detachFromParentWhenCleared = true;
	
	protected LodStructComparator comparator;
	
	public TileScene(String id, WedgeScene parentScene) {
		this.id = id;
		this.parentScene = parentScene;
		init();
	}
	
	protected void init() {
		lodIdToSceneMap = new HashMap<String,LodScene>();
		lodDistToIdMap = new HashMap<Integer,String>();
		lodIdToDatastructMap = new HashMap<String,LodStruct>();
		comparator = new LodStructComparator();
		
		String nodeName = JmeUtil.toNodeName(id);
		
		rootNode = new Node(nodeName);
		
		pivotNode = new Node(nodeName+PIVOT_SUFFIX);
		
		createLodParent();
		
		rootNode.attachChild(pivotNode);
		pivotNode.attachChild(lodParentNode);
	}
	
	//always relies on id so must be called at beginning
	protected void createLodParent() {
		// Builds the node at most once, and only when lodMode is not distance control.
		if (lodParentNode==null) {
			String nodeName = JmeUtil.toNodeName(id);
			if (lodMode!= LOD_MODE_DISTANCE_CONTROL) {
				lodParentNode = new Node(nodeName+LOD_PARENT_SUFFIX);
			}
		}
	}
	
	public Node getScene() {
		return rootNode;
	}
	
	public void addLod(String lodId, int lodDistance) {
		
		LodScene lodScene = lodIdToSceneMap.get(lodId);
		// A repeated lod id is ignored, so the first distance given for it is kept.
		if (lodScene!=null) return;
		
		lodScene = new LodScene(lodId, lodDistance, this);
		// The material may still be null here; a later setMaterial call reaches this lod scene
		// through lodIdToSceneMap.
		lodScene.setMaterial(material);
		
		lodIdToSceneMap.put(lodId, lodScene);
		
		LodStruct lodStruct = new LodStruct(lodId, lodDistance);
		// Two lods with the same distance share one key, so the later id replaces the earlier one
		// here while both lod scenes are kept.
		lodDistToIdMap.put(lodDistance, lodId);
		lodIdToDatastructMap.put(lodId, lodStruct);
		
		if (lodMode == LOD_MODE_DISTANCE_CONTROL)
			lodParentNode.attachChild(lodScene.getScene());
		
	}
	
	public void clear() {
		
		for (LodScene lodScene : lodIdToSceneMap.values()) {
			// Each lod scene is cleared before the map drops its reference to it.
			lodScene.clear();
		}
		lodIdToSceneMap.clear();
		
		lodParentNode.detachAllChildren();
		rootNode.detachAllChildren();
		
		if (detachFromParentWhenCleared) {
			// Detaches the root from whatever node holds it, such as the tile parent node of the
			// WedgeScene.
			Node parent = rootNode.getParent();
			if (parent!=null)
				parent.detachChild(rootNode);
			
		}
		
	}
	
	//accepts a model (and all it's metadata) from the WedgeScene
	public void addSceneModel(JmeSceneModel model) {
		
		//find the tile-lod via lod id matching
		String lodId = model.getMetadata().getIdentifier().getLodId();
		
		// Recorded even for an unknown lod id; in most-recent mode a later refresh then finds no
		// struct for it and leaves the display unchanged.
		lastSeenLodId = lodId;
		
		LodScene lodScene = lodIdToSceneMap.get(lodId);
		if (lodScene==null) {
			return;
		}
		
		lodScene.setModel(model);
		
		// Runs after setModel so the lod that just got its model can count as active.
		refreshLodSelector();
		
	}
	
	//called when:
	//* a new tile-lod is added that is closer than the current
	//* a new model's data is added to a tile-lod that is closer than the current
	//* when a closer tile-lod is unloaded
	protected void refreshLodSelector() {
		
		//if we're in distance mode we don't have to do anything
		if (lodMode == LOD_MODE_DISTANCE_CONTROL) return;
		
		LodScene lodScene = null;
		
		if (lodMode == LOD_MODE_CLOSET) {
			
			List<LodStruct> activeScenes = getSortedActiveSceneIds();
			
			LodStruct currentClosest = (activeScenes.isEmpty()) ? null : activeScenes.get(0);
			
			//if we have a new closest to show...
			boolean usingNewClosest = (currentClosest != null && currentClosest.distance < lowestLodDistance);
			
			// Switches only when strictly closer than any lod shown before. For example, with 50
			// shown, a newly active lod at 100 leaves 50 in place.
			if (usingNewClosest) { 
	
				lowestLodDistance = currentClosest.distance;
				
				//now make it visible
				lodScene = lodIdToSceneMap.get(currentClosest.id);
				
			}
			
		}
		
		if (lodMode == LOD_MODE_MOST_RECENT) {
			
			String lodSceneId = lastSeenLodId;
			
			LodStruct lodStruct = lodIdToDatastructMap.get(lodSceneId);
			
			if (lodStruct==null) {
				return;
			}
			
			LodScene lastSeenLod = lodIdToSceneMap.get(lodSceneId);
			
			if (lastSeenLod==null || !lastSeenLod.isActive()) {
				return;
			}
			
			lodScene = lastSeenLod;
			
		}
		
		//and hide all other possible ids but we must add the current one
		//last
		if (lodScene!=null) {
			
			// Detaching first leaves exactly one lod scene under the lod parent.
			lodParentNode.detachAllChildren();
			lodParentNode.attachChild(lodScene.getScene());
			
		}
		
	}
	
	//gets a list of active lod model/scene ids, sorted by distance
	protected List<LodStruct> getSortedActiveSceneIds() {
		
		List<LodStruct> activeScenes = new ArrayList<LodStruct>();
		
		List<LodStruct> sorted = new ArrayList<LodStruct>(lodIdToDatastructMap.values());
		// Ascending by distance: distances 40, 10, 20 sort to 10, 20, 40, so index 0 is the
		// closest.
		Collections.sort(sorted,comparator);
		
		for (LodStruct lodStruct : sorted) {
			LodScene lodScene = lodIdToSceneMap.get(lodStruct.id);
			if (lodScene.isActive()) {
				activeScenes.add(lodStruct);
			}
		}
		
		return activeScenes;
		
	}
	
	//when this changes, pass the change on to the tile-lods.
	//note this may be called before any tiles are added
	public void setMaterial(Material material) {
	
		this.material = material;
		
		for (LodScene lodScene : lodIdToSceneMap.values()) {
			lodScene.setMaterial(material);
		}
		
	}

	//id and distance struct
	class LodStruct {
		
		public String id;
		public int distance;
		
		public LodStruct(String id, int distance) {
			this.id = id;
			this.distance = distance;
		}
		
	}
	
	//Order by distance
	class LodStructComparator implements Comparator<LodStruct> {

		@Override
		public int compare(LodStruct ls1, LodStruct ls2) {
			if (ls1!=null && ls2!=null) {
				// Negative when ls1 is closer, which gives ascending order.
				return (ls1.distance-ls2.distance);
			} else {
				return 0; //leave as is
			}
		}
		
	}
	
}
