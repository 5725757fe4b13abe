/*
 * Operations on the displayed 3D content: adding and removing wedges by mesh reference, attaching
 * loaded models and textures, initializing the scene, and counting its children.
 */
package jpl.mipl.mars.viewer.mesh.scene;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;

public interface RenderSystemScene {
    public void addWedge(MeshInfo info);

    public void addSceneModel(ISceneModel sceneModel);

    public void addSceneTexture(ISceneTexture sceneTexture);

    public void removeWedge(MeshReference meshRef);

    /**
     * Removes all wedges.
     */
    public void removeAllWedges();

    public void initScene();

    public int getChildCount();

}
