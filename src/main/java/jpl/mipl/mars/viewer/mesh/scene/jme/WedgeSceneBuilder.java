package jpl.mipl.mars.viewer.mesh.scene.jme;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.TileInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.SceneUtils;

/**
 * WedgeSceneBuilder
 * <ul>
 * <li>Builds scene from an asset, which accepts model info, do not pre-populate
 * <li>Can attach a default material
 * </ul>
 */
public class WedgeSceneBuilder {
	
	protected AssetManagerRef assetManagerRef;
	
	protected boolean assignDefaultMaterial = false;
	
	protected SceneUtils sceneUtils;
	
	public WedgeSceneBuilder(AssetManagerRef assetManagerRef) {
		this.assetManagerRef = assetManagerRef;
		this.sceneUtils = new SceneUtils(this.assetManagerRef);
	}
	
	public void setDefaultMaterialEnabled(boolean assignDefaultMaterial) {
		this.assignDefaultMaterial = assignDefaultMaterial;
	}
	
	public boolean isDefaultMaterialEnabled() {
		return assignDefaultMaterial;
	}
	
	/**
	 * Creates a node for every tile and lod but loads no model data; models arrive later through
	 * addSceneModel.
	 */
	public WedgeScene build(MeshInfo meshInfo) {
		
		String wegdeSceneId = meshInfo.getId();
		
		//build a wedge scene
		WedgeScene wedgeScene = new WedgeScene(wegdeSceneId);
		
		// Plain concatenation, for example "w1" and "/tex.png" give "w1/tex.png". The result is
		// null if either part is null.
		String wedgeTextureId = buildWedgeTextureId(wegdeSceneId,meshInfo.getTextureInfo().getId());
		wedgeScene.setTextureId(wedgeTextureId);
		
		//get all tiles
		for(String meshInfoId : meshInfo.getTileInfoIds()) {
		
			if (meshInfoId==null) continue;
			
			wedgeScene.addTile(meshInfoId); //tile is an id, ids are passed through the chain
			
			//find the tile from the scene by id
			TileScene tileScene = wedgeScene.getTileScene(meshInfoId);
			// Skips the tile when addTile did not register it.
			if (tileScene==null) continue;
			
			TileInfo tileInfo = meshInfo.getTileInfo(meshInfoId);
			String[] lodIds = tileInfo.getLodIds();
			
			for (int i=0; i<lodIds.length;i++) {
				
				//get the actual lod to look up the distance
				String lodId = lodIds[i];
				TileLodInfo lodInfo = tileInfo.getLodInfo(lodId);
				// A lod without info gets no LodScene, so models for that lod are later dropped.
				if (lodInfo==null) continue;
				
				tileScene.addLod(lodId, lodInfo.getLodDistance());
				
			}
			
		}
		
		// Runs after every tile and lod exists so a default material reaches all lod scenes.
		assignDefaultSettings(wedgeScene);
		
		return wedgeScene;
		
	}
	
	protected void assignDefaultSettings(WedgeScene wedgeScene) {
		
		if (assignDefaultMaterial)
			wedgeScene.setMaterial(sceneUtils.createDefaultMaterial());
		
	}
	
	//convenience in case that is how we need to build up the wedge scene's texture
	public String buildWedgeTextureId(String wedgeId, String textureId) {
		
		if (wedgeId== null || textureId==null) return null;
		
		//TODO: need any delimiter if textureId starts with / ?
		return wedgeId + textureId;
		
	}
	
}
