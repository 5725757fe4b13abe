/*
 * Receives the six outcomes of asynchronous requests: a ready and an error notification for each
 * of metadata, model data and textures. The workers call these methods on pool threads, not on the
 * thread that made the request.
 */
package jpl.mipl.mars.viewer.mesh.antilles;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;

public interface AntillesServiceAsyncCallback {
	
	public void metadataReady(MeshReference wedgeReference, MeshInfo metadata);
	
	/**
	 * The message comes from the worker's caught exception and is null when that exception has
	 * none.
	 */
	public void metadataError(MeshReference wedgeReference, String msg);

	public void modelReady(TileLodInfo tileLodInfo, ISceneModel model);
	
	public void modelError(TileLodInfo tileLodInfo, String msg);
	
	public void textureReady(TextureInfo textureInfo, ISceneTexture texture);
	
	public void textureError(TextureInfo textureInfo, String msg);
}
