/*
 * Gives the asset manager of the wrapped jME Application, looked up afresh on each get. Returns
 * null when no application was supplied.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.app.Application;
import com.jme3.asset.AssetManager;

import jpl.mipl.mars.viewer.mesh.scene.jme.AssetManagerRef;

public class AppAssetManagerRef implements AssetManagerRef {

	Application application;
	
	public AppAssetManagerRef(Application application) {
		this.application = application;
	}
	
	@Override
	public AssetManager get() {
		AssetManager am = null;		
		if (application != null) {
			am = application.getAssetManager();
		}		
		return am;
	}

}
