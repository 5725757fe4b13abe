package jpl.mipl.mars.viewer.mesh.util;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.mesh.api.LoadStrategy;
import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshWedgeTileLodIdentifier;
import jpl.mipl.mars.viewer.mesh.api.TileInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;

/**
 * Load strategy requesting, for each tile of a mesh, only its lowest
 * level of detail: the LOD with the largest LOD distance.
 */
public class LowestLodLoadStrategy implements LoadStrategy {

	@Override
	public List<MeshWedgeTileLodIdentifier> getLoadList(MeshInfo info) {
		List<MeshWedgeTileLodIdentifier> loadList = new ArrayList<MeshWedgeTileLodIdentifier>();
		// A null info gives an empty list rather than null.
		if (info == null)
			return loadList;

		for (String tileId : info.getTileInfoIds()) {
			TileInfo tileInfo = info.getTileInfo(tileId);

			TileLodInfo lowest = null;
			for (String lodId : tileInfo.getLodIds()) {
				TileLodInfo lodInfo = tileInfo.getLodInfo(lodId);
				// Strict > keeps the first of equal distances. For distances 10, 40, 40 the first
				// 40 is chosen.
				if (lowest == null || lodInfo.getLodDistance() > lowest.getLodDistance())
					lowest = lodInfo;
			}
			// A tile without LODs adds nothing.
			if (lowest != null)
				loadList.add(lowest.getIdentifier());
		}
		return loadList;
	}
}
