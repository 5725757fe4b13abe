/*
 * Indirection that supplies the jME AssetManager used for loading assets.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.asset.AssetManager;

public interface AssetManagerRef {

    public AssetManager get();

}
