package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.asset.AssetLocator;
import com.jme3.asset.AssetManager;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.asset.plugins.UrlLocator;
import com.jme3.material.Material;
import com.jme3.math.Vector3f;
import com.jme3.scene.Spatial;
import com.jme3.texture.Texture;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Loads models and textures from outside the asset root by registering a locator for the
 * containing directory only while each load runs.
 */
public class ExternalLoader {
	AssetManager assetManager;
	
	public ExternalLoader( AssetManager assMan ) {
		this.assetManager = assMan;
		init();
	}
	
	protected String defaultMatLocation = "Common/MatDefs/Misc/Unshaded.j3md";
    /**
     * While this is false, init creates no material and loaded models keep their own.
     */
    boolean useDefaultMaterial = false;
    Material defaultMaterial = null;
    
    /**
     * Invoked from ctor once for the instance. 
     */
    protected void init() {
    	if (useDefaultMaterial) {
	        //  TODO if files do not have textures or materials, get default material and apply it.
	    	defaultMaterial = new Material(assetManager, defaultMatLocation );    		
    	}
    	// else this is not initialized
    }
    
    public Spatial loadModel( File modelFile ) throws IOException {
    	// Only the file name is the asset key, and it is found relative to the parent directory.
    	return loadExternalModel( modelFile.getName(), modelFile.getParent(), FileLocator.class );
    }
    
    public Spatial loadModel( URL modelUrl ) throws IOException {
    	URI dirUri = null;
    	Spatial spatial = null;
    	
    	try {
			URI uri = modelUrl.toURI();
			// A trailing slash resolves to the parent directory, otherwise to the containing one.
			// For example, .../a/m.obj gives .../a/ and .../a/b/ gives .../a/.
			if (uri.getPath().endsWith("/")) {
				dirUri = uri.resolve("..");
			}
			else {
				dirUri = uri.resolve(".");
			}
	    	spatial = loadExternalModel( modelUrl.getFile(), dirUri.toString(), UrlLocator.class );
		} catch (URISyntaxException e) {
			// A malformed URL is printed and null is returned instead of throwing.
			e.printStackTrace();
		}    	
    	return spatial;
    }
    

    /**
     * Loads a file based texture, registering a locator for the file's
     * directory only for the duration of the load.
     * 
     * @param textureFile the image file to load
     * @return the loaded texture
     * @throws IOException 
     */
    public Texture loadTexture( File textureFile ) throws IOException {
    	return loadExternalTexture( textureFile.getName(), textureFile.getParent(), FileLocator.class ); 
    }
    
    public Texture loadTexture( URL textureUrl ) throws IOException {
    	URI dirUri = null;
    	Texture texture = null;
    	
    	try {
			URI uri = textureUrl.toURI();
			if (uri.getPath().endsWith("/")) {
				dirUri = uri.resolve("..");
			}
			else {
				dirUri = uri.resolve(".");
			}
	    	texture = loadExternalTexture( textureUrl.getFile(), dirUri.toString(), UrlLocator.class );
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}    	
    	return texture;    	
    }
    
    /**
     * Synchronized so that one load on this instance cannot have its locator added or removed by
     * another.
     */
    protected synchronized Spatial loadExternalModel( String assetName, String assetDir, Class<? extends AssetLocator> locatorClass ) {
    	// Register the locator
    	assetManager.registerLocator(assetDir, locatorClass);
    	// Load the model
    	Spatial model = (Spatial) assetManager.loadModel(assetName);
    	//Recenter the model around the origin
    	model.setLocalTranslation(Vector3f.ZERO);
    	// TODO This is optional; this needs to be restructured.
    	if (defaultMaterial != null)
    		model.setMaterial(defaultMaterial);
    	// Remove the locator used to load the model. If not removed, the assetManager
    	// will search for resources that are not in the directory            
    	assetManager.unregisterLocator(assetDir,locatorClass );
    	
    	return model;    	
    }
    
    protected synchronized Texture loadExternalTexture( String assetName, String assetDir, Class<? extends AssetLocator> locatorClass ) {
    	// Register the locator
    	assetManager.registerLocator(assetDir, locatorClass);
    	// Load the texture
    	Texture texture = (Texture) assetManager.loadTexture(assetName);
    	// Remove the locator used to load the texture. If not removed, the assetManager
    	// will search for resources that are not in the directory            
    	assetManager.unregisterLocator(assetDir,locatorClass );
    	
    	return texture;    	
    }
    
    
}
