package jpl.mipl.mars.viewer.mesh.scene.jme.util;

import com.jme3.material.Material;
import com.jme3.texture.Image;

/**
 * Callers must handle a null result; the image argument is not read.
 */
public class MaterialBuilder {

	public MaterialBuilder() {
	}
	
	// Not implemented yet; always returns null.
	public Material build(Image wfmaterial) {
		Material result = null;
		// TODO complete the set of properties.
		return result;
	}
	
}
