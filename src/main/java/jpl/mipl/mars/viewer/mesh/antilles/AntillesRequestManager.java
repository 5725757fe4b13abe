package jpl.mipl.mars.viewer.mesh.antilles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jpl.mipl.mars.viewer.mesh.antilles.task.TaskManager;
import jpl.mipl.mars.viewer.mesh.antilles.task.TaskPercent;
import jpl.mipl.mars.viewer.mesh.api.LoadStrategy;
import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.MeshWedgeTileLodIdentifier;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;
import jpl.mipl.mars.viewer.mesh.util.LowestLodLoadStrategy;

/**
 * Simplified facade for obtaining Antilles data via an AntillesService.
 * AntillesRequestManager caches data and informs AntillesRequestListeners of
 * events. Async and cancellation functionality is also provided. Multiple
 * listeners can be installed.
 * 
 * Information is propagated through registered AntillesRequestListeners.
 */
public class AntillesRequestManager {

	// callbacks
	protected List<AntillesRequestListener> _listeners;

	// internal helpers
	protected AntillesService _service;
	/**
	 * _dispatcher and _serviceWrapper stay null until setAntillesService receives a non-null
	 * service. requestMesh, cancelMesh and triggerDataRequest use them unchecked.
	 */
	protected TaskManager _taskManager;
	protected AntillesRequestDispatcher _dispatcher;
	protected AntillesServiceAsync _serviceWrapper;
	protected AntillesServiceAsyncCallback _serviceCallback;

	// cache
	protected Map<MeshReference, MeshInfo> _metadataCache;
	protected LoadStrategy _loadStrategy;

	/**
	 * Default # of texture tasks for a mesh.
	 */
	protected final static int DEFAULT_TEXTURE_COUNT = 1;

	/**
	 * Construct.
	 */
	public AntillesRequestManager() {
		init();
	}

	/**
	 * Initialize (constructor).
	 */
	protected void init() {
		// Copy-on-write lets the fire methods iterate without locking while listeners are added or
		// removed on other threads.
		_listeners = new CopyOnWriteArrayList<AntillesRequestListener>();
		// A key mapped to null marks a registered mesh whose metadata has not arrived. containsKey
		// and get tell these cases apart.
		_metadataCache = new HashMap<MeshReference, MeshInfo>();
		_taskManager = new TaskManager();
		_serviceCallback = new ServiceCallbackImpl();
		initLoadStrategy();
	}

	protected void initLoadStrategy() {
		_loadStrategy = new LowestLodLoadStrategy();
	}

	/**
	 * Set the underlying AntillesService. Setting the AntillesService has the
	 * side-effect of cancelling any current work.
	 * 
	 * @param service underlying service
	 */
	public void setAntillesService(AntillesService service) {
		// The old callback is detached before cancelling, so this manager's callback is no longer
		// registered while the old wrapper is cancelled. The metadata cache is not cleared here.
		if (_service != null) {
			_serviceWrapper.setCallback(null);
			_serviceWrapper.cancelAll();
			_dispatcher.cancelRequests();
			_taskManager.removeAll();

			_dispatcher = null;
			_serviceWrapper = null;
		}

		_service = service;

		if (_service != null) {
			_serviceWrapper = new AntillesServiceAsyncBase(_service);
			_serviceWrapper.setCallback(_serviceCallback);
			_dispatcher = new AntillesRequestDispatcher(_serviceWrapper);
		}
	}

	/**
	 * Returns null when no task has been created for the mesh.
	 */
	protected TaskPercent getTaskForMesh(MeshReference meshId) {
		String taskId = getTaskIdForMesh(meshId);
		TaskPercent task = _taskManager.getTask(taskId);
		return task;
	}

	/**
	 * Two references with the same string form share one task.
	 */
	protected String getTaskIdForMesh(MeshReference meshId) {
		return meshId.toString();
	}

	/**
	 * Request data for a mesh.
	 * 
	 * @param meshId mesh identifier
	 */
	public void requestMesh(MeshReference meshId) {
		TaskPercent task = getTaskForMesh(meshId);

		if (task == null) {
			// Registering overwrites any cache entry with null, so a mesh without a task always
			// refetches metadata.
			registerMesh(meshId);
			task = getTaskForMesh(meshId);
		}

		if (task != null) {
			MeshInfo meshInfo = _metadataCache.get(meshId);

			// The task is reset on every request. Cached metadata is replayed synchronously, so
			// the listener events and data requests run on the caller's thread.
			task.reset();
			task.metadataRequested();
			if (meshInfo != null) {
				_serviceCallback.metadataReady(meshId, meshInfo);
			} else {
				_dispatcher.requestMetadata(meshId);
			}
		}

	}

	/**
	 * Cancel all work for a mesh.
	 * 
	 * @param meshId mesh identifier
	 */
	public void cancelMesh(MeshReference meshId) {
		// Only registered meshes are cancelled. The task and cache entry are kept.
		if (_metadataCache.containsKey(meshId)) {
			_serviceWrapper.cancel(meshId);
		}
	}

	// "register"
	protected void registerMesh(MeshReference meshId) {
		_metadataCache.put(meshId, null);
		String taskId = getTaskIdForMesh(meshId);
		_taskManager.createNewTask(taskId);
	}

	// "unregister"
	protected void unregisterMesh(MeshReference meshId) {
		_metadataCache.remove(meshId);
		TaskPercent task = getTaskForMesh(meshId);
		if (task != null) {
			task.cancelled();
			_taskManager.removeTask(task.getId());
		}
	}

	/**
	 * Cancel all work with underlying Antilles service.
	 */
	public void cancelAll() {
		// The keys are copied so the loop does not walk the live map while cancellations run.
		List<MeshReference> toCancelList = new ArrayList<MeshReference>(_metadataCache.keySet());
		for (MeshReference toCancel : toCancelList) {
			cancelMesh(toCancel);
		}
	}

	protected void triggerDataRequest(MeshReference meshId, MeshInfo metadata) {

		final List<MeshWedgeTileLodIdentifier> dataList = 
				_loadStrategy.getLoadList(metadata);
		// For example, if the strategy returns 3 tile-lods, the task is told to expect 3 models
		// and 1 texture.
		int modelCnt = dataList.size();
		int textureCnt = DEFAULT_TEXTURE_COUNT;

		TaskPercent task = getTaskForMesh(meshId);

		// A task that is already done is not asked for data again.
		if (task != null && !task.isDone()) {
			task.dataRequested(modelCnt, textureCnt);
			_dispatcher.requestData(metadata, dataList);
		}
	}

	// ****************** LISTENER MANAGEMENT *********************

	/**
	 * Add an AntillesRequestListener to notify on Antilles events. If the
	 * listener already exists, no action is taken.
	 * 
	 * @param listener listener to add
	 */
	public void addListener(AntillesRequestListener listener) {
		// The lock makes the contains-then-add step atomic, so two threads cannot add the same
		// listener twice.
		synchronized (_listeners) {
			if (!_listeners.contains(listener)) {
				_listeners.add(listener);
			}
		}
	}

	/**
	 * Remove an AntillesRequestListener from being notified on Antilles events.
	 * If the listener doesn't exist, no action is taken.
	 * 
	 * @param listener listener to remove
	 */
	public void removeListener(AntillesRequestListener listener) {
		synchronized (_listeners) {
			if (_listeners.contains(listener)) {
				_listeners.remove(listener);
			}
		}
	}

	/**
	 * Fire all AntillesRequestListeners informing of completed work for given
	 * mesh identifier.
	 * 
	 * @param meshId mesh identifier
	 */
	public void fireDoneEvent(MeshReference meshId) {
		// Unlike the other fire methods, this holds the listener lock during the callbacks. A
		// removeListener call on another thread waits until they return.
		synchronized (_listeners) {
			for (AntillesRequestListener listener : _listeners) {
				listener.meshComplete(meshId);
			}
		}
	}

	/**
	 * Fire all AntillesRequestListeners informing of mesh request error.
	 * 
	 * @param meshId mesh identifier
	 * @param errMsg error message to pass to listeners
	 */
	public void fireErrorEvent(MeshReference meshId, String errMsg) {
		for (AntillesRequestListener listener : _listeners) {
			listener.meshError(meshId, errMsg);
		}
	}
	
	/**
	 * Listeners receive only the MeshInfo. The mesh identifier is dropped.
	 */
	public void fireMetadataEvent(MeshReference meshId, MeshInfo metadata) {
		for (AntillesRequestListener listener : _listeners) {
			listener.metadataReady(metadata);
		}
	}
	
	public void fireModelEvent(TileLodInfo tli, ISceneModel model) {
		
		for (AntillesRequestListener listener : _listeners) {
			listener.modelReady(model);
		}
	}
	
	public void fireTextureEvent(TextureInfo ti, ISceneTexture texture) {
		
		for (AntillesRequestListener listener : _listeners) {
			listener.textureReady(texture);
		}
	}
	
	public void fireProgressEvent(MeshReference meshId, double percent, String message) {
		for (AntillesRequestListener listener : _listeners) {
			listener.meshProgress(meshId, percent, message);
		}
	}

	class ServiceCallbackImpl implements AntillesServiceAsyncCallback {

		public ServiceCallbackImpl() {
			
		}
		
		/**
		 * Order matters: the cache and task are updated first, then listeners see the metadata,
		 * and only then are the data requests sent.
		 */
		public void metadataReady(MeshReference meshId, MeshInfo metadata) {
			_metadataCache.put(meshId, metadata);

			TaskPercent task = getTaskForMesh(meshId);
			if (task != null) {
				task.metadataReceived();
			}

			fireMetadataEvent(meshId, metadata);
			triggerDataRequest(meshId, metadata);
}
		
		/**
		 * An error marks the task and notifies listeners. It does not cancel other outstanding
		 * requests for the mesh.
		 */
		public void metadataError(MeshReference meshId, String message) {
			TaskPercent task = getTaskForMesh(meshId);

				if (task != null) {
					task.errorOccurred(message);
				}

				fireErrorEvent(meshId, message);
		}
		
		public void modelReady(TileLodInfo tli, ISceneModel model) {
				
			// A tile-lod's parent's parent is the MeshInfo that owns it.
			MeshInfo meshInfo = tli.getParent().getParent();
			
			MeshReference meshId = meshInfo.getReference();

			String tileId = tli.getId();
			fireModelEvent(tli, model);
			
			TaskPercent task = getTaskForMesh(meshId);
			if (task != null) {
					// Each model counts toward the task. The done event fires from whichever model
					// or texture callback finishes the task.
					task.modelReceived("Received model");
					if (task.isDone()) {
						fireDoneEvent(meshId);
					}
			}
		}
		
		public void modelError(TileLodInfo tli, String message) {
			MeshInfo meshInfo = tli.getParent().getParent();
			
			MeshReference meshId = meshInfo.getReference();

			TaskPercent task = getTaskForMesh(meshId);
			if (task != null) {
					task.errorOccurred(message);
			}
			fireErrorEvent(meshId, message);
		}
		
		public void textureReady(TextureInfo ti, ISceneTexture texture) {
			
			MeshInfo meshInfo = ti.getParent();
			MeshReference meshId = meshInfo.getReference();
			String id = ti.getId();
			
			fireTextureEvent(ti, texture);
			
			TaskPercent task = getTaskForMesh(meshId);
			if (task != null) {
				task.textureReceived("Received texture");
				if (task.isDone()) {
					fireDoneEvent(meshId);
				}
			}
		}
		
		public void textureError(TextureInfo ti, String message) {
			MeshInfo meshInfo = ti.getParent();
			MeshReference meshId = meshInfo.getReference();
			
			TaskPercent task = getTaskForMesh(meshId);

			if (task != null) {
				task.errorOccurred(message);
			}

			fireErrorEvent(meshId, message);
	}
}
	/**
	 * Return TaskManager for operations.
	 * 
	 * @return TaskManager for operations
	 */
	public TaskManager getTaskManager(){
		return _taskManager;
	}
}
