package jpl.mipl.mars.viewer.mesh.scene;

import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;

/**
 * Handle to a model returned by SceneLoader.loadModel, carrying its id and tile metadata.
 */
public interface ISceneModel {

    /** Returns handle to actual model object. This object could be anything, it's up to the client
     * of this interface to know what to cast it to. It's up to the implementers of this interface
     * to have additional methods for working with this object.
     */
    public Object getScene();

    public String getId();

    public TileLodInfo getMetadata();
}
