package jpl.mipl.mars.viewer.mesh.api;

import java.util.List;

/**
 * An interface for allow a strategy for retrieving/managing requesting
 * of mesh data.  Implementing classes provides the list of identifiers for
 * subscene data that should be preemptively/automatically fetched.
 */
public interface LoadStrategy {
    /**
     * Returns a list of mesh wedge tile LOD identifiers that represent the data that adhere
     * to the policies for automatic requesting the strategy enforces. For example, one
     * implementation can enforce a certain polygon limit;  another implementation could
     * enforce preemptively requesting all LOD's under a visually specified field of view (FOV).
     * May return empty list (but not null)
     * 
     * @param info the entire mesh information broken into wedges, tiles and LOD's
     * 
     * @return the list of subscene data identifiers that should be retrieved
     */
	public List<MeshWedgeTileLodIdentifier> getLoadList(MeshInfo info); 
}
