package jpl.mipl.mars.viewer.mesh.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Container class that describes a mesh tile with / as composed
 * of several levels-of-detail.
 */

public class TileInfo {
  /**
   * Double.MIN_VALUE is the smallest positive double, not a negative number. A real x coordinate
   * of exactly this value reads as undefined.
   */
  public final static double NO_VALUE = Double.MIN_VALUE;

  protected String id;
  protected List<String> lodIds;
  //key LOD ID, value is TileLodInfo
  protected Map<String,TileLodInfo> lodMap;
  double[] centroid;
  protected List<Integer> distanceSet;
  protected Map<Integer,String> distanceToIdMap;

  protected MeshInfo parent;
  MeshWedgeTileLodIdentifier identifier;

  public TileInfo(String id, MeshInfo parent) {
    this.id = id;
    this.parent = parent;

    init();
  }

  protected void init() {
    lodMap = new HashMap<String,TileLodInfo>();
    lodIds = new ArrayList<String>();
    centroid = new double[] { NO_VALUE, NO_VALUE, NO_VALUE };
    distanceSet = new ArrayList<Integer>();
    distanceToIdMap = new HashMap<Integer,String>();
  }

  public String getId() {
    return id;
  }

  /**
   * A repeated LOD id replaces its map entry and stays once in lodIds. Its distance is still added
   * again. LODs sharing a distance keep only the last id for it.
   */
  public void addLodInfo(TileLodInfo info) {
    if (info == null) return;

    String id = info.getId();
    int distance = info.getLodDistance();
    if (id != null) {
      lodMap.put(id, info);
      if (!lodIds.contains(id)) {
        lodIds.add(id);
      }
      
      //add distance to collections
      distanceToIdMap.put(distance, id);
      // The list is sorted descending (largest distance first), which getLodIdForDistance relies
      // on.
      distanceSet.add(distance);   //distanceSet MUST be sorted upon each addition
      Collections.sort(distanceSet, Collections.reverseOrder());
    }
  }
  
  public double[] getCentroid() {
		return centroid;
	}

	/**
	 * Values are copied into the existing array. An input of any length other than 0 or 3 is
	 * ignored.
	 */
	public void setCentroid(double[] centroid) {
		if (centroid == null || centroid.length == 0) {
			this.centroid[0] = NO_VALUE;
			this.centroid[1] = NO_VALUE;
			this.centroid[2] = NO_VALUE;
			return;
		}

		if (centroid.length == 3) {
			this.centroid[0] = centroid[0];
			this.centroid[1] = centroid[1];
			this.centroid[2] = centroid[2];
		}
	}
	
	//check centroid x value only
	public boolean isCentroidDefined() {
		return (centroid[0] == NO_VALUE) ? false: true;
	}

  public int getLodCount() {
    return lodMap.size();
  }

  //assumes distances are sorted
  //"furthest" is a "catch-all";  either is < all values in the array,
  //or is > all of them.
  protected String getLodIdForDistance(int distance) {
  	if (distance < 0) {
 			return null;
 		}
  	
  	//init loop vars.
 		String retId = null;
 		int checkDist = 0;
 		int checkIndex = 0;
 		int indexVal = -1;
 		// Picks the LOD whose distance is the smallest one at or above the given distance; beyond
 		// the largest, it picks the largest. For distances {100, 50, 10}: 70 gives 100, 50 gives
 		// 50, 30 gives 50, 200 gives 100, 5 gives 10. Negative input or no LODs gives null.
 		int sizeVal = distanceSet.size();

  	//find the first distanceSet value that is less than parameter distance
  	for (Iterator<Integer> iter = distanceSet.iterator();iter.hasNext() && indexVal == -1; ) {
  		checkDist = iter.next();
  		if (checkIndex == 0) {
  			if (distance > checkDist) {
  				indexVal = checkIndex;
  			}
  		}
  		else {
  			if (distance > checkDist) {
  				indexVal = (checkIndex-1);
  			}
  		}
  		checkIndex++;
  	}

 		//special case: default (catch-all) is distanceSet's last entry
 		if (indexVal == -1 && sizeVal > 0) { //when collection is empty, don't set
 			indexVal = (sizeVal-1);
  	}

 		//if found proper index, return ID
 		if (indexVal != -1) {
 			Integer lodDist = distanceSet.get(indexVal);
 			retId = distanceToIdMap.get(lodDist);
 		}
 		return retId;
  }
  
  protected String getLodIdForLocation(double[] location) {
  	//check for invalid params
  	if (location == null || location.length != 3) {
  		return null;
  	}
  	
  	//get distance for location
  	double total = 0.0d;
  	double diff;
  	if (!isCentroidDefined()) {
  		return null;
  	}
  	// Euclidean distance truncated to int. An offset of (3,4,0) gives 5, and (1,1,0) gives 1.41,
  	// which becomes 1.
  	for (int i = 0; i < 3; i++) {
  		diff = location[i] - centroid[i];
  		total += (diff*diff);
  	}
  	//convert from sqrt (return val is int)
  	int actDist = (int)Math.sqrt(total);
  	
  	//get LOD ID for location
  	return getLodIdForDistance(actDist);
  }

  public TileLodInfo getLodInfo(String id) {
    if (id == null) return null;
    return lodMap.get(id);
  }

  public String[] getLodIds() {
    String[] retVar = new String[0];
    return lodIds.toArray(retVar);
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
  
  public MeshWedgeTileLodIdentifier getIdentifier() {
  	if (identifier == null) {
  		// Requires a non-null parent. The result is built once and cached.
  		MeshWedgeTileLodIdentifier par = parent.getIdentifier();
  		identifier = new MeshWedgeTileLodIdentifier(par.getMeshId(), par.getWedgeId(), id, null);
  	}
  	return identifier;
  }
  
}
