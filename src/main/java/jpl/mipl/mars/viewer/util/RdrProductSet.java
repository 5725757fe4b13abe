package jpl.mipl.mars.viewer.util;

/** This is the interface from which all RDR generated product sets are
 * derived.  Its purpose is to provide an abstraction for the wide range of
 * possible categories of result and visualization the VIEWER application
 * is expected to be required to handle.  Currently there are two such 
 * categories supported -- RdrImageSet and RdrMeshSet which provide 
 * encapsulations of RdrImageNode and RdrMeshNode, respectively.
 *
 * @see jpl.mipl.mars.viewer.util.RdrImageSet
 * @see jpl.mipl.mars.viewer.mesh.RdrMeshSet
 * @see jpl.mipl.mars.viewer.util.RdrImageNode
 */
public interface RdrProductSet {

    /**
     * Gets the unique ID of this set.
     *
     * @return the unique ID of this set.
     */
    public int getId();

    /**
     * Gets the number of nodes contained in this set.
     *
     * @return the number of nodes contained in this set.
     */
    public int getSize();

    /**
     * Has the node at the given index (or all nodes) check the current
     * preferences.
     *
     * @param index the node index.
     */
    public void checkPreferences(int index);

    /**
     * Redeclaring toString does not force implementers to write one, since every class inherits it
     * from Object. RdrProductMatrix relies on getVisualizationType matching the implementing class
     * before it casts.
     */
    public String toString();

    /**
     * Gets a integer single valued constant denoting the current visualization
     * type for this category of RdrProductSet.
     * @return 1 for images, 2 for meshes.
     */
    public int getVisualizationType();

    /**
     * Gets all indices of nodes in this set having the specified type (e.g. INT, MAP,
     * etc).
     * @param viewType the view type.
     * @return the array of indices corresponding to this view type.
     */
    public int[] getIndicesForType(String viewType);

    /**
     * Gets the geometry type.
     * @return the geometric type (raw, nominal, actual)<br>
     */
    public int getGeometryType(int index);

}
