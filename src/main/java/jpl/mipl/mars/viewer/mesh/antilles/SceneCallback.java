/*
 * Implements the asynchronous service callback and is built with a render system. It receives the
 * ready and error notifications for mesh metadata, tile model data and textures, and each arrives
 * on a worker thread from the service's pools.
 */
package jpl.mipl.mars.viewer.mesh.antilles;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemScene;

public class SceneCallback implements AntillesServiceAsyncCallback {

	RenderSystem _renderSystem;
	RenderSystemScene _scene;

	public SceneCallback(RenderSystem renderSystem) {
	}
	
	// Metadata callback
	public void metadataReady(MeshReference wedgeReference, MeshInfo meshInfo) {
	}
	
	/**
	 * The message may be null when the failing call's exception carried no message.
	 */
	public void metadataError(MeshReference wedgeReference, String msg) {
	}
	
	// Scene model data callback
	public void modelReady(TileLodInfo tileLodInfo, ISceneModel sceneModel) {
	}
	
	/**
	 * A model error arrives before the failed request is dropped from the service's pending
	 * requests, so cancelling its wedge here still reaches that entry.
	 */
	public void modelError(TileLodInfo tileLodInfo, String msg) {
	}

	// Texture data callback
	public void textureReady(TextureInfo textureInfo, ISceneTexture sceneTexture) {
		textureInfo.getId();
	}
	
	public void textureError(TextureInfo textureInfo, String msg) {
	}

}
