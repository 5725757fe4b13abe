/*
 * Describes one texture by id and location. It resolves its MeshReference through the owning
 * MeshInfo, and yields null when no parent is set.
 */
package jpl.mipl.mars.viewer.mesh.api;

public class TextureInfo
{
  protected String id;
  protected String location;
  protected MeshInfo parent;

  public TextureInfo(String id, String location, MeshInfo parent) {
    this.id = id;
    this.location = location;
    this.parent = parent;
  }

  public String getId() {
    return id;
  }

  public String getLocation() {
    return location;
  }

  public MeshInfo getParent() {
    return parent;
  }

  public MeshReference getReference() {
    if (parent != null) {
      return parent.getReference();
    }

    return null;
  }
}//end TextureInfo
