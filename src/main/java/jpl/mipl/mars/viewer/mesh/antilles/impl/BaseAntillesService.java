/*
 * Holds one SceneLoader, set through setSceneLoader, and forwards texture and tile-LOD requests to
 * it, while initialize and shutdown do nothing. Callers must set the loader before asking for
 * data, because both load methods throw AntillesException when it is null rather than returning an
 * empty result.
 */
package jpl.mipl.mars.viewer.mesh.antilles.impl;

import jpl.mipl.mars.viewer.mesh.antilles.AntillesException;
import jpl.mipl.mars.viewer.mesh.antilles.AntillesService;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;
import jpl.mipl.mars.viewer.mesh.scene.SceneLoader;

/**
 * Base class for implementing Antilles mesh services.
 */
public abstract class BaseAntillesService implements AntillesService {

    protected SceneLoader sceneLoader = null;

    @Override
    public void initialize() throws AntillesException {
    }

    @Override
    public void shutdown() throws AntillesException {
    }

    @Override
    public void setSceneLoader(SceneLoader sceneLoader) {
        this.sceneLoader = sceneLoader;

    }

    protected boolean hasSceneLoader() {
        return (this.sceneLoader != null);
    }


    @Override
    public ISceneTexture getTexture(TextureInfo textureInfo) throws AntillesException {
        // A null loader is reported as an error, so a null return here can only come from the
        // loader itself.
        if (sceneLoader == null)
            throw new AntillesException("Antilles service has null scene loader set");
        ISceneTexture texture = null;
        try {
            texture = sceneLoader.loadTexture(textureInfo);
        }
        catch (Exception e) {
            // The new exception carries only the loader's message text; the original exception is
            // not attached as its cause.
            throw new AntillesException("Could not load texture: " + e.getMessage());
        }
        return texture;
    }

    @Override
    public ISceneModel getTileLodData(TileLodInfo tileLodInfo) throws AntillesException {
        if (sceneLoader == null)
            throw new AntillesException("Antilles service has no scene loader set");
        ISceneModel model = null;
        try {
            model = sceneLoader.loadModel(tileLodInfo);
        }
        catch (Exception e) {
            // Same wrapping as for textures: only the message of the loader's failure survives.
            throw new AntillesException("Could not load model: " + e.getMessage());
        }
        return model;
    }


}
