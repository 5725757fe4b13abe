/*
 * Converts AWT BufferedImages into jME Images, 2D textures, or an unshaded Material with that
 * texture as its ColorMap, using jME's AWTLoader. Images are flipped vertically unless flipY false
 * is passed. The asset manager is used only to create materials.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.texture.Image;
import com.jme3.texture.Texture2D;
import com.jme3.texture.plugins.AWTLoader;

import java.awt.image.BufferedImage;

public class ImageLoader {
AssetManager assetManager;
	
	public ImageLoader( AssetManager assMan ) {
		this.assetManager = assMan;
	}

    public static final String INITIAL_MATERIAL_PATH = "Common/MatDefs/Misc/Unshaded.j3md";
    public static final boolean DEFAULT_FLIP_Y = true;
	
	public Texture2D loadTexture(BufferedImage bimg) {
		Image img = loadImage(bimg);
		return new Texture2D(img);
	}
	
	public Image loadImage(BufferedImage bimg, boolean flipY) {
		Image result = null;
		// A new loader is made on each call, and no loader state is kept between images.
		AWTLoader loader = new AWTLoader();
		result = loader.load(bimg, flipY);
		return result;		
	}
	
	public Image loadImage(BufferedImage bimg ) {
		return loadImage(bimg, DEFAULT_FLIP_Y );
	}
	
	public Material createMaterial( BufferedImage bimg ) {
		Texture2D txt = loadTexture(bimg);
		// Loads the material definition through the stored asset manager, so that manager must not
		// be null here.
		Material mat = new Material( assetManager, INITIAL_MATERIAL_PATH);
	    mat.setTexture("ColorMap",  txt);
	    
	    return mat;
	}
	
	
	
}
