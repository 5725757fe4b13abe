/*
 * Describes one level of detail of a tile: its id, the distance TileInfo uses to choose among
 * LODs, and a location that is set after construction.
 */
package jpl.mipl.mars.viewer.mesh.api;

/**
 * Container class that describes a particular model/LOD for a mesh tile.
 */

public class TileLodInfo {
  String lodId;
  int lodDistance;
  String location;
  TileInfo parent;

  MeshWedgeTileLodIdentifier identifier;

  public TileLodInfo(String lodId, int lodDistance, TileInfo parent) {
    this.lodId = lodId;
    this.lodDistance = lodDistance;
    this.parent = parent;
  }

  public String getId() {
    return lodId;
  }

  public int getLodDistance() {
    return lodDistance;
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public TileInfo getParent() {
    return parent;
  }

  public MeshReference getReference() {
    //both parent and its parent must be non-null
    if (parent != null && parent.getParent() != null) {
      return parent.getParent().getReference();
    }

    return null;
  }

  /**
   * Built on first call from the parent tile's identifier plus this LOD id, then cached. A
   * non-null parent is needed here.
   */
  public MeshWedgeTileLodIdentifier getIdentifier() {
  	if (identifier == null) {
  		MeshWedgeTileLodIdentifier par = parent.getIdentifier();
  		identifier = new MeshWedgeTileLodIdentifier(par.getMeshId(), par.getWedgeId(), par.getTileId(), lodId);
  	}
  	return identifier;
  } 
  
}//end TileLodInfo
