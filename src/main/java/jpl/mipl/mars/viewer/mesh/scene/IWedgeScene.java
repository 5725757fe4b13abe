package jpl.mipl.mars.viewer.mesh.scene;

/**
 * Scene for one wedge; tiles are added to it by id.
 */
public interface IWedgeScene {

    /** Adds the given tile to this WedgeScene. */
    public void addTile(String tileId);

    public String getId();

    /** Returns the underlying scene object. */
    public Object getScene();

}
