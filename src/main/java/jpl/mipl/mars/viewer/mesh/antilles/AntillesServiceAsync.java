package jpl.mipl.mars.viewer.mesh.antilles;

import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;

/**
 * Interface for asynchronous request manager. Allow async requests and
 * cancellation. Implementations may not actually behave asynchronously.
 * 
 */
public interface AntillesServiceAsync {

	/**
	 * Asynchronously request mesh identifier metadata.
	 * 
	 * @param meshId mesh identifier
	 */
	public void requestMetadata(MeshReference meshId);

	/**
	 * Requests one tile-lod's model. The result or error is delivered through the callback set
	 * with setCallback.
	 */
	public void requestLodData(TileLodInfo tli);
	
	/**
	 * Requests a mesh texture. Completion is reported through the same callback.
	 */
	public void requestTexture(TextureInfo tli);

	/**
	 * Cancel processing, if any, for a given mesh identifier.
	 * 
	 * @param meshId mesh identifier
	 */
	public void cancel(MeshReference meshId);

	/**
	 * Cancel all work, if any.
	 */
	public void cancelAll();

	/**
	 * Set a callback for data processing.
	 * 
	 * @param callback callback
	 */
	public void setCallback(AntillesServiceAsyncCallback callback);

	/**
	 * Return callback.
	 * 
	 * @return callback
	 */
	public AntillesServiceAsyncCallback getCallback();
}
