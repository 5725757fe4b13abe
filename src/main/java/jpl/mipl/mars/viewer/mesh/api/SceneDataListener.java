package jpl.mipl.mars.viewer.mesh.api;

import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;

/**
 * A callback interface that notifies classes that subscene (or model related data) is ready for use.
 */
public interface SceneDataListener {
	/**
	 * Notification that a basic description of the mesh is available (all tile counts,
	 * file locations, LOD info, etc.), absent any model/texture resources.
	 * @param info the non-null MeshInfo instance for the available mesh.
	 */
	public void sceneInfoAvailable(MeshInfo info);
	/**
	 * Notification that a full-scene object (Model) is available (or retrievable), and that 
	 * model is passed in for immediate (and perhaps exclusive) use.
	 * @param model the non-null ISceneModel instance available.
	 */
	public void sceneObjectAvailable(ISceneModel model);
	/**
	 * Notification that a texture resource is available (or retrievable), and that texture is passed in for immediate use.
	 * @param texture the non-null ISceneTexture instance that significantly maps to most/all models in use.
	 */
	public void sceneTextureAvailable(ISceneTexture texture);
}//end SceneDataListener
