/*
 * Holds a mesh's description: its reference location, one texture, and tiles keyed by id, with
 * their insertion order kept in a separate list. Its identifier uses the id as both mesh id and
 * wedge id, with no tile or LOD. TileInfo and TileLodInfo extend this identifier with their own
 * tile and LOD ids.
 */
package jpl.mipl.mars.viewer.mesh.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeshInfo
{
  protected String id;
	protected List<String> tileIds;
	protected Map<String,TileInfo> tileMap;
	protected TextureInfo textureInfo;
  MeshReference wedgeRef;
  protected MeshWedgeTileLodIdentifier identifer;

	public MeshInfo(MeshReference wedgeRef, String id) {
		this.wedgeRef = wedgeRef;
    this.id = id;
    this.identifer = new MeshWedgeTileLodIdentifier(id, id, null, null);

    tileMap = new HashMap<String, TileInfo>();
    tileIds = new ArrayList<String>();

  }

  public String getId() {
    return id;
  }

  public MeshReference getReference() {
    return wedgeRef;
  }

  /**
   * Tiles with a null id are dropped. Adding the same id twice replaces the map entry, but the id
   * then appears twice in getTileInfoIds.
   */
  public void addTileInfo(TileInfo info) {
    if (info == null) return;

    String id = info.getId();
    if (id != null) {
      tileMap.put(id, info);
      tileIds.add(id);
    }
  }

	public void setTextureInfo(TextureInfo textureInfo) {
		this.textureInfo = textureInfo;
	}

	public TextureInfo getTextureInfo() {
		return textureInfo;
	}

  public TileInfo getTileInfo(String id) {
    if (id == null) return null;
    return tileMap.get(id);
  }

  public String[] getTileInfoIds() {
    String[] retVar = new String[0];
    return tileIds.toArray(retVar);
  }
  
  public MeshWedgeTileLodIdentifier getIdentifier() {
  	//should never be NULL in this case
  	if (identifer == null) {
  		identifer = new MeshWedgeTileLodIdentifier(id, id, null, null);
  	}
  	return identifer;
  }

}
