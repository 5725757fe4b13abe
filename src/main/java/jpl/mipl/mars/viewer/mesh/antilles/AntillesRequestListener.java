package jpl.mipl.mars.viewer.mesh.antilles;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;

/**
 * Listener interface for mesh request events fired by
 * AntillesRequestManager.
 */
public interface AntillesRequestListener {

	/**
	 * Indicate that the mesh request associated with mesh identifier has
	 * completed.
	 * 
	 * @param meshId mesh identifier
	 */
	public void meshComplete(MeshReference meshId);

	/**
	 * Signals that work for the mesh was cancelled rather than completed or failed.
	 */
	public void meshCancelled(MeshReference meshId);

	/**
	 * Indicate that the mesh request associated with mesh identifier has
	 * encountered an error.
	 * 
	 * @param meshId mesh identifier
	 */
	public void meshError(MeshReference meshId, String errorMsg);

	/**
	 * Indicate that the given mesh identifier has progressed. The given value
	 * provides the progress as a percentage from <code>0.0d</code> to
	 * <code>1.0d</code>
	 * 
	 * @param meshId mesh identifier
	 * @param percent amount of mesh processing complete
	 */
	public void meshProgress(MeshReference meshId, double percent, String info);

	/**
	 * Indicate that metadata has become available for given mesh identifier.
	 */
	public void metadataReady(MeshInfo meshInfo);

	/**
	 * @param modelContent model content
	 */
	public void modelReady(ISceneModel modelContent);
	
	/**
	 * Unlike the mesh events, this carries no mesh identifier, so a listener must tell meshes
	 * apart from the texture itself.
	 */
	public void textureReady(ISceneTexture texture);
}
