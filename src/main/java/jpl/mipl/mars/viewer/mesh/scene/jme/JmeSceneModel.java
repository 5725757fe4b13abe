package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.scene.Spatial;

import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;

/**
 * JME model wrapper class.  This class wraps a JME3 spatial and also
 * includes connections to some metadata def about the jme spacial
 *
 */
public class JmeSceneModel implements ISceneModel {

	protected String id;
	protected Spatial spatial;
	protected TileLodInfo metadata;
	
	/**
	 * The tile must be non-null. Its id is copied once here, and getId returns that copy.
	 */
	public JmeSceneModel(TileLodInfo tile, Spatial spatial) {
		this.metadata = tile;
		this.spatial = spatial;
		id = this.metadata.getId();
		init();
	}
	
	protected void init() {}
	
	/**
	 * The same object as getJmeSpacial, typed as Object for the scene interface.
	 */
	@Override
	public Object getScene() {
		return spatial;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public TileLodInfo getMetadata() {
		return metadata;
	}
	
	/**
	 * Get the underlying JME spatial
	 * 
	 * @return
	 */
	public Spatial getJmeSpacial() {
		return spatial;
	}

}
