/*
 * Pairs a loaded JME texture with its TextureInfo metadata, taking the id from that metadata once
 * at construction; getScene, getJmeTexture and getTexture all return the same texture object.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.texture.Texture;

import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;

/**
 * Texture wrapper for loaded JME textures and their metadata
 *
 */
public class JmeSceneTexture implements ISceneTexture {

	protected String id;
	protected Texture texture;
	protected TextureInfo metadata;
	
	/**
	 * The tile must not be null, because its id is read here.
	 */
	public JmeSceneTexture(TextureInfo tile, Texture jme3Texture) {
		this.metadata = tile;
		this.texture = jme3Texture;
		this.id = tile.getId();
		init();
	}
	
	/**
	 * Empty hook that runs last in the constructor, so an override already sees every field set.
	 */
	protected void init() {}

	public Object getScene() {
		return texture;
	}
	
	public Texture getJmeTexture() {
		return texture;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public TextureInfo getMetadata() {
		return metadata;
	}

	@Override
	public Texture getTexture() {
		return texture;
	}

}
