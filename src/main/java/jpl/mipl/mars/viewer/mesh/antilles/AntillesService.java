package jpl.mipl.mars.viewer.mesh.antilles;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;
import jpl.mipl.mars.viewer.mesh.scene.SceneLoader;

/**
 * Low-level service definition for obtaining Antilles data.
 * 
 */
public interface AntillesService {

	/**
	 * Initialize service.
	 * 
	 * @throws AntillesException if error initializing
	 */
	public void initialize() throws AntillesException;

	/**
	 * Shutdown service.
	 * 
	 * @throws AntillesException if error shutting down
	 */
	public void shutdown() throws AntillesException;
	
	/**
	 * Synchronous metadata fetch. Failure is reported by throwing AntillesException, not by
	 * returning null.
	 */
	public MeshInfo getMetadata(MeshReference mesh) throws AntillesException;
	
	/**
	 * Loads the texture described by ti and returns it directly. The async wrapper reports the
	 * result through its callback instead.
	 */
	public ISceneTexture getTexture(TextureInfo ti)	throws AntillesException;

	/**
	 * Acquire mesh model content for a given mesh tile-lod.
	 * 
	 * @param tli tile-lod metadata to acquire data for
	 * @return scene model for the tile-lod
	 * @throws AntillesException if error occurs acquiring data
	 */
	public ISceneModel getTileLodData(TileLodInfo tli)
			throws AntillesException;
	
	/**
	 * Set scene loader to use when setting up models/textures.
	 * 
	 * @param sceneLoader scene loader to use
	 */
	public void setSceneLoader(SceneLoader sceneLoader);
	
	public boolean isEnabled();
}
