/*
 * Turns a list of mesh entries into RdrMeshNode objects, one per entry in list order, that share
 * the property manager and its file finder. Each set gets a distinct id from a static counter.
 */
package jpl.mipl.mars.viewer.mesh;

import java.util.List;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.util.RdrProductSet;

public class RdrMeshSet implements RdrProductSet
{
    PropertyManager _model;
    MarsImageFileFinder _fileFinder;
    int _nodeCount;
    RdrMeshNode[] _meshNodes;
    /**
     * Pre-incremented by getNextId, so the first set gets 0x4000, which is 16384, and the next
     * gets 16385.
     */
    private static int UNIQUE_ID = 0x3FFF;

    int _requestId;
    int _id;


    public RdrMeshSet(PropertyManager propertyManager, List meshList)
    {
        _model = propertyManager;
        // The property manager must be non-null here, unlike in RdrMeshNode, which accepts a null
        // model.
        _fileFinder = (MarsImageFileFinder)_model.getProperty("file_finder");
        // The list size is fixed here; later changes to the list do not add or remove nodes.
        _nodeCount = meshList.size();
        _meshNodes = new RdrMeshNode[_nodeCount];
        _requestId = 0;
        _id = getNextId();
        init(meshList);
    }

    protected void init(List meshList)
    {
        for(int i = 0; i < _nodeCount; i++)
        {
            Object val = meshList.get(i);
            RdrMeshNode meshNode = new RdrMeshNode(_model, _fileFinder, val);
            _meshNodes[i] = meshNode;
        }
    }


    public int getSize()
    {
        return _nodeCount;
    }


    public int getGeometryType(int index)
    {
        return -1;
    }


    public int getVisualizationType()
    {
        return 2;        
    }


    public int getId()
    {
        return _id;
    }


    public int[] getIndicesForType(String geometryType)
    {
        // Returns an empty array for every geometry type.
        int[] indices = {
        };
        return indices;
    }


    public int requestMeshNode(int index, Object prefs)
    {
        return _requestId;
    }


    public RdrMeshNode getNode(int idx)
    {
        // Out-of-range indices, including negative ones, yield null rather than an exception.
        if(idx >= 0 && idx < _meshNodes.length)
        {
            return _meshNodes[idx];
        }
        return null;
    }


    public void checkPreferences(int preferenceType)
    {
        // nothing to do
    }


    /**
     * Synchronized on the class, so sets built at the same time on different threads still get
     * distinct ids.
     */
    private synchronized static int getNextId()
    {
        return ++UNIQUE_ID;
    }
}
