/*
 * Builds a desktop jME asset manager on the first get, from the Desktop.cfg resource found through
 * the current thread's context class loader. Only one attempt is made. If the resource is missing
 * or creation throws, get returns null from then on.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.asset.AssetManager;
import com.jme3.system.JmeSystem;

import java.net.URL;

import jpl.mipl.mars.viewer.mesh.scene.jme.AssetManagerRef;

public class DefaultDesktopAssetManagerRef implements AssetManagerRef {

	AssetManager assetManager = null;
	private boolean attemptedLoad = false;
	
	public static final String CONFIG_LOCATION = "com/jme3/asset/Desktop.cfg";
	
	public DefaultDesktopAssetManagerRef() {
	}

	@Override
	public AssetManager get() {
		if (assetManager == null) {
			loadAssetManager();
		}
		return assetManager;
	}
	
	
	private void loadAssetManager() {
		if (attemptedLoad)
			return;
		if (assetManager == null) {
			synchronized( this) {
				if (assetManager == null) {
					// Set before loading, so a missing resource or a failed creation is never
					// retried.
					attemptedLoad = true;
					ClassLoader cl = Thread.currentThread().getContextClassLoader();
					URL url = cl.getResource(CONFIG_LOCATION);
					if (url != null) {
						try {
							// Any exception leaves assetManager null instead of reaching the
							// caller.
							assetManager = JmeSystem.newAssetManager(url);
						} catch (Exception e) {
							assetManager = null;
						}
					} // end not null
				} // end assetManager still null
			} // end synchronized
		} // end if null
	}
	
}
