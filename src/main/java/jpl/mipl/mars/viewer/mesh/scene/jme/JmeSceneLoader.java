package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.scene.Spatial;
import com.jme3.texture.Texture;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;
import jpl.mipl.mars.viewer.mesh.scene.SceneLoader;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.ExternalLoader;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * JME loader class for loading models, textures and creating materials
 *
 */
public class JmeSceneLoader implements SceneLoader {
	
	/**
	 * Created from the asset manager. It stays null until the ref yields a non-null manager.
	 */
	protected ExternalLoader _extLoader = null;
	protected AssetManagerRef assetManagerRef;
		
	// TODO: caching not fully implemented
	protected boolean cachingEnabled = false;
	protected Map<String,ISceneModel> modelCache;
	protected Map<String,ISceneTexture> textureCache;

	/**
	 * Constructor will take in an asset manager ref for loading
	 * resources later.  We do not specifically create one here
	 * to avoid problems with double graphics frameworks hogging
	 * the same canvas (for example when loading AWT + JME3),
	 * the caller should do the work of instantiating an asset
	 * manager for the appropriate graphics context.
	 * 
	 * @param assetManagerRef
	 */
	public JmeSceneLoader(AssetManagerRef assetManagerRef) {
		// The ref may be null or may not hold a manager yet. In that case init leaves the loader
		// unset, and getLoader retries on each call.
		this.assetManagerRef = assetManagerRef;
		init();
	}
	
	protected void init() {
		if (assetManagerRef != null) {
			AssetManager man = assetManagerRef.get();
			if (man != null) {
				_extLoader = new ExternalLoader(man);
			}
		}
	}
	
	/**
	 * Thread-safe internal getter of the loader
	 * return null on trouble
	 * 
	 * @return
	 */
	protected synchronized ExternalLoader getLoader() {
		// Creation is retried here because the manager may appear only after construction.
		// Synchronized so two threads cannot each build a loader.
		if ((_extLoader == null) && (assetManagerRef != null)) {
			AssetManager asset = assetManagerRef.get();
			if (asset != null) {
				_extLoader = new ExternalLoader(asset);
			}
		}
		return _extLoader;
	}
	
	/**
	 * Attempt to load a model.  Caching is the responsibility
	 * of the viewer itself, so this method does not look for
	 * this resource in any cache.
	 * 
	 */
	@Override
	public ISceneModel loadModel(TileLodInfo tile) throws IOException {
		
		String location = tile.getLocation();
		
		// check loader and throw exception if null
		ExternalLoader extLoader = getLoader();
		if (extLoader == null) {
			throw new IOException("Cannot load model.  Underlying asset manager is null.");
		}
		
		ISceneModel modelOut = null;
		Spatial spacial = null;
		
		// Local paths are opened as files. Anything else must parse as a URL, so a malformed
		// location throws MalformedURLException, which is an IOException.
		if (FileResourceUtils.isLocal(location)) {
			File o = new File(location);
			spacial = extLoader.loadModel(o);
		} else {
			URL url = new URL(location);
			spacial = extLoader.loadModel(url);
		} 
		// The tile must be non-null, because the model reads its id.
		modelOut = new JmeSceneModel(tile, spacial);
		
		return modelOut;
	}

	/**
	 * Attempt to load a texture.  Caching is the responsibility
	 * of the viewer itself, so this method does not look for
	 * this resource in any cache. 
	 * 
	 */
	@Override
	public ISceneTexture loadTexture(TextureInfo tile) 
			throws IOException {
		ISceneTexture iTexture = null;
		Texture jme3Texture = null;
		String location = tile.getLocation();
		
		// check loader and throw exception if null
		ExternalLoader extLoader = getLoader();
		if (extLoader == null) {
			throw new IOException("Cannot load model.  Underlying asset manager is null.");
		}
		
		if (FileResourceUtils.isLocal(location)) {
			File o = new File(location);
			jme3Texture = extLoader.loadTexture(o);
		} else {
			URL url = new URL(location);
			jme3Texture = extLoader.loadTexture(url);
		}
		// A null texture gives a null result rather than an exception, so callers must check for
		// it.
		if (jme3Texture != null) {
			iTexture = new JmeSceneTexture(tile, jme3Texture);
		}
		
		return iTexture;
	}
	
	/** location of JME material */
	public static final String MATERIAL_BASE = "Common/MatDefs/Misc/Unshaded.j3md";
	
	/**
	 * Returns null while no asset manager is available. Otherwise each call builds a new unshaded
	 * material, never a shared one.
	 */
	public Material createMaterial() {
		AssetManager man = getAssetManager();
		if (man == null) {
			return null;
		}
		Material mat = new Material(man, MATERIAL_BASE);
		return mat;
	}
	
	/**
	 * Null when the ref is unset or currently holds no manager.
	 */
	public AssetManager getAssetManager() {
		if (assetManagerRef == null) {
			return null;
		}
		AssetManager man = assetManagerRef.get();
		return man;
	}
	
}
