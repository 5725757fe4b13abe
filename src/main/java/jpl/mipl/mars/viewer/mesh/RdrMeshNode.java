/*
 * Wraps one entry of a mesh list as a MeshReference. It forwards activation and deactivation to
 * the shared MeshManager, but only while the manager reports itself enabled.
 */
package jpl.mipl.mars.viewer.mesh;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.mesh.antilles.AntillesService;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;

/**
 * Node in an RdrMeshSet
 */
public class RdrMeshNode
{
    MarsImageFileFinder _finder;
    AntillesService _meshService;
    PropertyManager _model;
    Object _entry;
    String _entryStr;
    MeshReference _wedgeReference;


    public RdrMeshNode(PropertyManager model, MarsImageFileFinder finder, Object entry)
    {
        this._model = model;
        this._finder = finder;
        this._entry = entry;

        init();
    }


    protected void init()
    {
        // Without an explicit finder, falls back to the model's "file_finder" property; it stays
        // null if the model is null too.
        if(_finder == null)
        {
            _finder = _model == null ? null
                      : (MarsImageFileFinder)_model.getProperty("file_finder");
        }
        
        // Entries that are neither a MeshReference nor a String leave _wedgeReference null.
        if (_entry instanceof MeshReference) {
        	
        	_wedgeReference = (MeshReference)_entry;
        }
        else if (_entry instanceof String) {
        	
        	_wedgeReference = new MeshReference(_finder, _entry.toString());
        }
    }


    public MeshReference getReference()
    {
        return _wedgeReference;
    }
    
    
    public String getPath()
    {
        return _wedgeReference.getLocation();        
    }


    /**
     * Does nothing while the manager is disabled, so a request made before the mesh framework is
     * configured is not queued for later.
     */
    public void requestActivation()
    {
        MeshManager renderer = MeshManager.getInstance();
        if(renderer != null && renderer.isEnabled())
        {
            renderer.enableWedge(_wedgeReference);
        }
    }


    public void requestDeactivation()
    {
        MeshManager renderer = MeshManager.getInstance();
        if(renderer != null && renderer.isEnabled())
        {
            renderer.disableWedge(_wedgeReference);
        }
    }
}
