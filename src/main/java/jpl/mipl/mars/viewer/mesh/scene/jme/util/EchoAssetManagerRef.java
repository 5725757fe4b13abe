/*
 * Returns the asset manager given to its constructor on every get, so an existing manager can be
 * passed wherever an AssetManagerRef is expected.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.asset.AssetManager;

import jpl.mipl.mars.viewer.mesh.scene.jme.AssetManagerRef;

public class EchoAssetManagerRef implements AssetManagerRef {

	AssetManager assetManager;
	
	public EchoAssetManagerRef(AssetManager assetManager) {
		this.assetManager = assetManager;
	}

	@Override
	public AssetManager get() {
		return assetManager;
	}
	
}
