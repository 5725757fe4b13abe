package jpl.mipl.mars.viewer.mesh.scene;

import java.io.IOException;

import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;

/** Creates an interface for different implementations who setup a 3D scene.
 *
 * This implementation is given references to objects (model, texture image) and is told
 * to load them. A handle to the loaded data is returned.
 */
public interface SceneLoader {
    /** Loads the model in memory and returns a handle to this model. */
    public ISceneModel loadModel(TileLodInfo model) throws IOException;

    /** Loads the texture in memory and returns a handle to this texture. */
    public ISceneTexture loadTexture(TextureInfo texture) throws IOException;
}
