/*
 * Resolves an asset manager by asking the application first. Only when that returns null does it
 * fall back to a desktop manager that is built lazily from jME's default config.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.app.Application;
import com.jme3.asset.AssetManager;

import jpl.mipl.mars.viewer.mesh.scene.jme.AssetManagerRef;

public class AppThenDefaultAssetManagerRef implements AssetManagerRef {

		protected AssetManagerRef appRef;
		protected AssetManagerRef defRef;
		
		public AppThenDefaultAssetManagerRef(Application application) {
			appRef = new AppAssetManagerRef(application);
			defRef = new DefaultDesktopAssetManagerRef();					
		}

		@Override
		public AssetManager get() {
			AssetManager amr = appRef.get();
			// A null application, or one with no manager yet, both lead to the fallback.
			if (amr == null) {
				amr = defRef.get();
			}
			return amr;
		}
}
