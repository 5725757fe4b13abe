/*
 * Identifies a mesh, wedge, tile or LOD by four string parts and by a unified string that joins
 * them with tab delimiters. toUnified builds that string and fromUnified splits it back. Equality
 * and hash code depend only on the unified string, so identifiers with the same parts match as map
 * keys.
 */
package jpl.mipl.mars.viewer.mesh.api;

/**
 * A class used to track/identify the scene object (model, etc.) in 
 * a unified manner.
 */

public class MeshWedgeTileLodIdentifier {
	
	public String meshId;
	public String wedgeId;
	public String tileId;
	public String lodId;
	public String unifiedId;
	
	public final static String delimiter = "\t";
	public final static String delimiterRegex = "\\t";
	
	public MeshWedgeTileLodIdentifier(String meshId, String wedgeId, String tileId, String lodId) {
		this.meshId = meshId;
		this.wedgeId = wedgeId;
		this.tileId = tileId;
		this.lodId = lodId;
		this.unifiedId = MeshWedgeTileLodIdentifier.toUnified(meshId, wedgeId, tileId, lodId);
	}

	public String getMeshId() {
		return meshId;
	}
	public String getWedgeId() {
		return wedgeId;
	}
	public String getTileId() {
		return tileId;
	}
	public String getLodId() {
		return lodId;
	}
	
	public String getUnifiedId() {
		return unifiedId;
	}
	
  public static String toUnified(String meshId, String wedgeId, String tileId, String lodId) {
  	//special case: no meshId is error, return null
  	String retValue = null;
  	// A null meshId gives a null unified id. Identifiers built this way are all equal to each
  	// other and hash to 0.
  	if (meshId == null) {
  		return retValue;
  	}
  	
  	//process w/ "graceful" degradation
    if (wedgeId != null) {
    	// Absent parts become empty fields, so the string always has four tab-separated fields:
    	// (m, w, null, null) gives m\tw\t\t. Once a part is null, every later part is dropped as
    	// well: (m, null, t, l) gives m\t\t\t.
    	if (tileId != null) {
    		if (lodId != null) {
    			retValue = (meshId+MeshWedgeTileLodIdentifier.delimiter+wedgeId+MeshWedgeTileLodIdentifier.delimiter+
    					tileId+MeshWedgeTileLodIdentifier.delimiter+lodId);
    		}
    		else {
    			retValue = (meshId+MeshWedgeTileLodIdentifier.delimiter+wedgeId+MeshWedgeTileLodIdentifier.delimiter+
    					tileId+MeshWedgeTileLodIdentifier.delimiter);
    		}
    	}
    	else {
    		retValue = (meshId+MeshWedgeTileLodIdentifier.delimiter+wedgeId+MeshWedgeTileLodIdentifier.delimiter+
    				MeshWedgeTileLodIdentifier.delimiter);    		
    	}
    }
    else {
  		retValue = (meshId+MeshWedgeTileLodIdentifier.delimiter+MeshWedgeTileLodIdentifier.delimiter+
  				MeshWedgeTileLodIdentifier.delimiter);     	
    }
    
    return retValue;
  }
  
  public static MeshWedgeTileLodIdentifier fromUnified(String unifiedId) {
  	MeshWedgeTileLodIdentifier retVar = null;
  	
  	// The limit of -1 keeps trailing empty fields, so any string made by toUnified splits into
  	// four parts. Empty parts come back as empty strings, not null, so the rebuilt identifier has
  	// the same unified id but different getter results. Any other field count returns null.
  	String[] ids = unifiedId.split(MeshWedgeTileLodIdentifier.delimiterRegex, -1);
		if (ids != null && ids.length == 4) {
			retVar = new MeshWedgeTileLodIdentifier(ids[0], ids[1], ids[2], ids[3]);
		}
  	
  	return retVar;
  }
  
  @Override
	public boolean equals(Object obj) { 
  	if (!(obj instanceof MeshWedgeTileLodIdentifier)) {
  		return false;
  	}
  	
  	MeshWedgeTileLodIdentifier idObj = (MeshWedgeTileLodIdentifier)obj;
  	if (!stringsAreEqual(this.getUnifiedId(), idObj.getUnifiedId())) {
  		return false;
  	}
  	
  	return true; 
	}
  
  protected boolean stringsAreEqual(String str1, String str2) {
  	//special null checks
  	if (str1 == null && str2 == null) {
  		return true;
  	}
  	if (str1 == null || str2 == null) {
  		return false;
  	}
  	
  	//else, use string equals
  	if (str1.equals(str2)) {
  		return true;
  	}
  	
  	return false;
  }

  @Override
  public int hashCode() {
  	int retCode = 0;
  	String id = this.getUnifiedId();
  	if (id != null) {
  		retCode = 37*id.hashCode();
  	}
  	
  	return retCode;
  }
	

}//end MeshWedgeTileLodIdentifier
