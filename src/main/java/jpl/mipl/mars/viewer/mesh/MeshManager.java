/*
 * Gives the viewer one shared entry point for requesting, showing and dropping meshes, which are
 * called wedges here. A file finder is installed through setFileFinder; it supplies the mesh
 * framework, which decides whether an Antilles service is set up and whether the render system is
 * loaded. Wedges are enabled or disabled by reference, and the request manager fetches them. The
 * inner listener then adds the returned metadata, models and textures to the render scene, but
 * only for wedges that are still in the active set. isEnabled stays false until a finder has
 * configured an enabled framework and the render system has loaded without later reporting an
 * error.
 */
package jpl.mipl.mars.viewer.mesh;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.mesh.antilles.AntillesObserver;
import jpl.mipl.mars.viewer.mesh.antilles.AntillesRequestListener;
import jpl.mipl.mars.viewer.mesh.antilles.AntillesRequestManager;
import jpl.mipl.mars.viewer.mesh.antilles.AntillesService;
import jpl.mipl.mars.viewer.mesh.antilles.task.TaskManager;
import jpl.mipl.mars.viewer.mesh.api.DefaultMeshFramework;
import jpl.mipl.mars.viewer.mesh.api.MeshFramework;
import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemErrorHandler;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemEvent;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemFactory;

/**
 * MeshManager is a singleton that provides some high level access to the mesh rendering capabilities
 * provided by the Antilles project.
 */
public class MeshManager
{
    /**
     * Counter for getNextId, starting at 0; the one-element array is also the lock object that
     * guards it.
     */
    private static int[] __uniqueId = new int[1];
    protected MarsImageFileFinder _finder;

    protected RenderSystemFactory _renderSystemFactory;
    protected RenderSystem _renderSystem;
    protected RenderSystemErrorHandler _renderSystemErrHandler;

    protected AntillesService _antillesService;

    protected AntillesRequestManager _requestManager;
    protected AntillesRequestListener _requestListener;
    protected AntillesObserver observer;

    protected boolean _isRenderSystemEnabled;   // did the currently configured render system load?
    protected boolean _isAntillesServiceEnabled; // did the currently configured antilles service configure?

    protected static MeshManager _INSTANCE;
    protected MeshMetadataMap _meshMap;

    /**
     * Wedges that have been requested and are still wanted; the listener callbacks check this set,
     * so results that arrive for a removed wedge are dropped.
     */
    protected Set<MeshReference> _activeWedges;
    /**
     * When true, enableWedge disables every other active wedge, so at most one wedge is shown at a
     * time.
     */
    protected boolean thereCanBeOnlyOne = true;

    /**
     * Lazy creation with a second null check inside the lock, so two threads racing on the first
     * call still build only one instance.
     */
    public static MeshManager getInstance()
    {
        if(_INSTANCE == null)
        {
            synchronized(MeshManager.class)
            {
                if(_INSTANCE == null)
                {
                    _INSTANCE = new MeshManager();
                }
            }
        }

        return _INSTANCE;
    }

    /**
     * Only the request manager and listener exist after construction; the service and render
     * system are set up later, when a finder is installed.
     */
    protected MeshManager()
    {
        init();
    }

    protected void init()
    {
        _meshMap = new MeshMetadataMap();
        _activeWedges = new HashSet<MeshReference>();
        _requestManager = null;
        _renderSystem = null;

        // add our response listener for mesh rendering requests from Antilles
        _requestListener = new RenderSceneAntillesListener();
        _requestManager = new AntillesRequestManager();
        // Registers the listener so that every mesh result from the request manager is routed into
        // the render scene.
        _requestManager.addListener(_requestListener);
    }


    /**
     * Runs only while the factory is null, and the factory is assigned before loading is tried, so
     * a failed load is not retried and _isRenderSystemEnabled stays false.
     */
    protected void initRenderSystem()
    {
        if(_renderSystemFactory == null)
        {
            _renderSystemFactory = new RenderSystemFactory();
            RenderSystem rs = null;
            try
            {
                rs = RenderSystemFactory.getRenderSystem();
            }
            catch(Exception e)
            {
                // Ok. can't load it, for whatever reason
                System.err.println("Unable to load mesh rendering system: " + e.getMessage());
            }

            if(rs != null)
            {
                // Installed only once a system has loaded; its handler clears
                // _isRenderSystemEnabled on any render error.
                _renderSystemErrHandler = new RenderSystemErrHandlerImpl();
                _renderSystem = rs;
                _renderSystem.addErrorHandler(_renderSystemErrHandler);
                _isRenderSystemEnabled = true;
            }
        }
    }


    public void setFileFinder(MarsImageFileFinder finder)
    {
        _finder = finder;
        reactToNewFinder();
    }


    /**
     * Purges first so that requests and scene contents from the old configuration do not mix with
     * the new one.
     */
    protected void reactToNewFinder()
    {
        // clear out the old data.
        purge();

        // see if we've been told how to configure ourselves.
        MeshFramework _meshFramework = null;
        if(_finder == null)
        {
            // use the default config
            _meshFramework = new DefaultMeshFramework();
        }
        else
        {
            // A finder that returns no framework falls back to the default, just as a null finder
            // does.
            _meshFramework = _finder.getMeshFramework();
            if(_meshFramework == null)
            {
                _meshFramework = new DefaultMeshFramework();
            }
        }

        boolean enabled = _meshFramework.isEnabled();
        if(enabled)
        {
            initRenderSystem();
            _antillesService = _meshFramework.getAntillesService();
            // If the render system failed to load, the service is given a null scene loader.
            _antillesService.setSceneLoader(_renderSystem != null ? _renderSystem.getSceneLoader() : null);
        }
        else
        {
            _antillesService = null;
        }
        // This flag follows the framework alone; whether rendering loaded is tracked separately,
        // and isEnabled needs both.
        _isAntillesServiceEnabled = enabled;
        // Passes the service even when it is null, so the request manager always points at the
        // current configuration.
        _requestManager.setAntillesService(_antillesService);
    }


    /**
     * Remove all mesh contents from scene and any particulars about
     * meshes we've requested (but perhaps not heard back about).
     */
    protected void purge()
    {
        // cancel any upcoming work
        if(_requestManager != null)
        {
            // Cancels outstanding requests before the scene is reset, so late callbacks find no
            // active wedge and add nothing.
            _requestManager.cancelAll();
        }

        // clear current scene
        if(_renderSystem != null)
        {
            _renderSystem.reset();
        }
        if(_antillesService != null)
        {
            // Detaches the scene loader from the old service; reactToNewFinder gives the new
            // service its loader again.
            _antillesService.setSceneLoader(null);
        }

        // clear antilles records
        _activeWedges.clear();
    }

	/**
	 * Request the mesh pointed to by the given Mesh Reference.
	 * 
	 * @param wedgeReference Specifies the mesh you want to get displayed
	 */
    public void enableWedge(MeshReference wedgeReference)
    {
		// Example: with active {A, B}, enabling A disables B, sets alreadyThere and sends no new
		// request; with active {A}, enabling C disables A, then adds and requests C.
		boolean alreadyThere = false;

		if (thereCanBeOnlyOne) {
			
			// look at each active wedge to see if it's already there
			List<MeshReference> workList = new ArrayList<MeshReference>(_activeWedges);
			Iterator<MeshReference> activeWedgeIt = workList.iterator();
			while (activeWedgeIt.hasNext()) {
				MeshReference ref = activeWedgeIt.next();
				if (wedgeReference.equals(ref)) {
					alreadyThere = true;
				}
				else {
					disableWedge(ref); // remove other active wedge
				}
			}
		}

		// When single-wedge mode is off, alreadyThere stays false, so requestMesh runs even for a
		// wedge already in the set.
		if (!alreadyThere) {
        _activeWedges.add(wedgeReference);
        _requestManager.requestMesh(wedgeReference);
    }
    }


    public void disableWedge(MeshReference wedgeReference)
    {
		// The wedge leaves the active set before the request is cancelled, so any callback that
		// arrives meanwhile fails isWedgeActive and is ignored.
		_activeWedges.remove(wedgeReference);
        _requestManager.cancelMesh(wedgeReference);
        _renderSystem.getScene().removeWedge(wedgeReference);
    }


    /**
     * Disable all meshes currently displayed
     */
    public void resetWedges()
    {
        // Same clearing as purge, except that the Antilles service keeps its scene loader, so
        // later requests still render.
        if(_activeWedges != null)
        {
            _activeWedges.clear();
        }
        if(_requestManager != null)
        {
            _requestManager.cancelAll();
        }
        if(_renderSystem != null)
        {
            _renderSystem.reset();
        }
    }


    /**
     * A name that matches no active wedge does nothing.
     */
    public void disableWedge(String wedgeName)
    {
        MeshReference ref = getReferenceForId(wedgeName);
        if(ref != null)
        {
            disableWedge(ref);
        }
    }


    /**
     * Finds the active wedge whose string form matches the given name.
     */
    protected MeshReference getReferenceForId(String wedgeName)
    {
        // Scans the active set linearly and stops at the first wedge whose toString equals the
        // name; returns null if none matches.
        MeshReference ref = null;

        Iterator activeWedgeIterator = _activeWedges.iterator();
        while(activeWedgeIterator.hasNext() && ref == null)
        {
            MeshReference cursor = (MeshReference)activeWedgeIterator.next();
            if(cursor.toString().equals(wedgeName))
            {
                ref = cursor;
            }
        }

        return ref;
    }


    protected boolean isWedgeActive(MeshReference wedgeReference)
    {
        return _activeWedges.contains(wedgeReference);
    }


    /**
     * Returns the value held before the increment, so the first call yields 0.
     */
    private static int getNextId()
    {
        int id;
        synchronized(__uniqueId)
        {
            id = __uniqueId[0];
            __uniqueId[0]++;
        }
        return id;
    }


    /**
     * Inner class that receives events from the Antilles request manager
     * and passes them along to the Render System.
     */
    class RenderSceneAntillesListener implements AntillesRequestListener
    {
        public void meshComplete(MeshReference meshRef)
        {
            // Forwards a completion event to the render system; the mesh reference is not passed
            // along.
            RenderSystemEvent evt = new RenderSystemEvent(1);
            _renderSystem.eventOccurred(evt);
        }


        public void meshCancelled(MeshReference meshRef)
        {
            RenderSystemEvent evt = new RenderSystemEvent(3, meshRef);
            _renderSystem.eventOccurred(evt);
        }


        /**
         * Progress is only printed to standard output; nothing in the scene changes.
         */
        public void meshProgress(MeshReference meshRef, double percentComplete, String detailMessage)
        {
            // could update status bar somewhere.
            System.out.println("Progress on " + meshRef.getLocation() + " " + percentComplete + ": " + detailMessage);
        }


        public void meshError(MeshReference meshRef, String error)
        {
            if(_renderSystem != null)
            {
                // Removes any partly added wedge from the scene before the error event carrying
                // the reference is forwarded.
                _renderSystem.getScene().removeWedge(meshRef);
            }
            RenderSystemEvent evt = new RenderSystemEvent(2, meshRef);
            _renderSystem.eventOccurred(evt);
        }


        public void metadataReady(MeshInfo metadata)
        {
            MeshReference meshRef = metadata.getReference();
            // Metadata for a wedge that has been disabled since it was requested is discarded.
            if(isWedgeActive(meshRef))
            {
                if(_renderSystem != null)
                {
                    _renderSystem.getScene().addWedge(metadata);
                }
            }

        }


        public void modelReady(ISceneModel model)
        {
            MeshReference meshRef = model.getMetadata().getReference();
            // Models and textures get the same check, using the reference held in their metadata.
            if(isWedgeActive(meshRef))
            {
                if(_renderSystem != null)
                {
                    _renderSystem.getScene().addSceneModel(model);
                }
            }
        }


        public void textureReady(ISceneTexture texture)
        {
            MeshReference meshRef = texture.getMetadata().getReference();
            if(isWedgeActive(meshRef))
            {
                if(_renderSystem != null)
                {
                    _renderSystem.getScene().addSceneTexture(texture);
                }
            }
        }
    }


    /**
     * If the render system encounters an error, we disable further render
     * system operations.
     */
    class RenderSystemErrHandlerImpl implements RenderSystemErrorHandler
    {
        /**
         * The message and the throwable are ignored; clearing the flag makes isEnabled false, and
         * RdrMeshNode then stops forwarding activation requests.
         */
        public void handleError(String msg, Throwable error)
        {
            _isRenderSystemEnabled = false;
        }
    }


    public TaskManager getTaskManager()
    {
        return _requestManager.getTaskManager();
    }

    /**
     * True only when the framework enabled the service and the render system loaded and has not
     * reported an error since.
     */
    public boolean isEnabled()
    {
        return _isAntillesServiceEnabled && _isRenderSystemEnabled;
    }

}
