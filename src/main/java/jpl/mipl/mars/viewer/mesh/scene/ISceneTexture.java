package jpl.mipl.mars.viewer.mesh.scene;

import jpl.mipl.mars.viewer.mesh.api.TextureInfo;

/** Handle to a loaded texture. */
public interface ISceneTexture {
    public Object getTexture();

    public String getId();

    /**
     * JmeRenderSystemScene builds a material key from this texture's id and its parent's id.
     */
    public TextureInfo getMetadata();
}
