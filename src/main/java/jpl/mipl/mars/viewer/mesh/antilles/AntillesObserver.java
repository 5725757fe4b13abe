package jpl.mipl.mars.viewer.mesh.antilles;

import java.awt.Image;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;

/**
 * Interface for handling callbacks after request and Antilles data processing
 * are complete or an error occurs. Note that generally the calls to the
 * observer methods will occur on threads other than the main user interface
 * thread (e.g. a separate back-end processing thread). Handle events in a
 * thread-safe way.
 * 
 */
public interface AntillesObserver {

	/**
	 * Indicate that the mesh request associated with mesh identifier has
	 * completed.
	 * 
	 * @param meshId mesh identifier
	 */
	public void meshDone(MeshReference meshId);

	/**
	 * Indicate that the mesh request associated with mesh identifier has
	 * encountered an error.
	 * 
	 * @param meshId mesh identifier
	 */
	public void meshError(MeshReference meshId, String errorMsg);

	/**
	 * Indicate that metadata has become available for given mesh identifier.
	 * 
	 * @param meshId mesh identifier
	 * @param data metadata content
	 */
	public void metadataReady(MeshReference meshId, MeshInfo data);

	/**
	 * Indicate that an error occurred loading given mesh identifier metadata.
	 * 
	 * @param meshId mesh identifier
	 */
	public void metadataError(MeshReference meshId, String errorMsg);

	/**
	 * Indicate that a mesh data has been loaded.
	 * 
	 * @param data mesh data
	 */
	public void dataReady(MeshInfo data);

	/**
	 * Indicate that an error occurred loading given mesh data.
	 * 
	 * @param data mesh data
	 */
	public void dataError(MeshInfo data, String errorMsg);

	/**
	 * Texture results are keyed by a texture identifier string rather than a mesh reference, and
	 * arrive as an AWT Image.
	 */
	public void textureReady(String textureId, Image texture);
	
	/**
	 * Reports a failure loading the texture with the given identifier.
	 */
	public void textureError(String textureId, String errorMsg);
	
	/**
	 * Called once a single tile-lod has loaded, with the scene model built from it.
	 */
	public void tileLodReady(TileLodInfo tli, ISceneModel model);
	
	/**
	 * Reports a failure for one tile-lod. The message describes the cause.
	 */
	public void tileLodError(TileLodInfo tli, String errorMsg);
}
