/*
 * Runs three kinds of service requests (mesh metadata, tile LOD model data and textures) on
 * background thread pools and reports each outcome to one registered callback. Each request gets a
 * process-wide id from a synchronized counter. Its worker goes to a pool: metadata has its own,
 * while models and textures share the other. Its Future is then recorded under the wedge reference
 * the request belongs to. A finished worker removes its own entry from that map, so cancel only
 * reaches requests still pending for a wedge. The inner CalledBack classes forward worker outcomes
 * to the callback given to setCallback, and drop them when none is set.
 */
package jpl.mipl.mars.viewer.mesh.antilles;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;

public class AntillesServiceAsyncBase implements AntillesServiceAsync {

	/**
	 * Each fixed pool has three threads, so a fourth request of the same kind waits in the pool's
	 * queue until a thread frees.
	 */
	protected static final int Metadata_Service_Poolsize = 3;
	protected static final int Data_Service_Poolsize = 3;
	
	protected ExecutorService metadataServicePool;
	protected ExecutorService dataServicePool;
	/**
	 * Pending requests grouped by wedge; an entry is created on the first add and removed once its
	 * list empties, with every access going through synchronized methods of this object.
	 */
	protected Map<MeshReference, List<FutureWithId>> futures;
	protected AntillesService _service;
	protected AntillesServiceAsyncCallback _callback;
	
	/**
	 * The counter is kept in an array so the array itself can be the lock; being static, ids are
	 * unique across every instance in the process.
	 */
	private static int[] __uniqueId = new int[] { 0 };
	
	public AntillesServiceAsyncBase(AntillesService service) {
		_service = service;
		init();
	}
	
	protected void init() {
		futures = new HashMap<MeshReference, List<FutureWithId>>();
		initServicePools();
	}
	
	protected void initServicePools() {
		metadataServicePool = Executors.newFixedThreadPool(Metadata_Service_Poolsize);
		dataServicePool = Executors.newFixedThreadPool(Data_Service_Poolsize);
	}
	
	/**
	 * Returns the current value and then increments it, so the first call yields 0 and the next
	 * yields 1.
	 */
	private static int getNextId() {
		int id;
		synchronized(__uniqueId) {
			id = __uniqueId[0];
			__uniqueId[0] += 1;
		}
		return id;
	}
	
	/**
	 * Metadata requests use their own pool, so they never wait behind model and texture loads
	 * queued in the data pool.
	 */
	public void requestMetadata(MeshReference wedgeReference) {
		long id = getNextId();
		MetadataWorker worker = new MetadataWorker(wedgeReference, id);
		worker.setInterestedParty(new MetadataCalledBack());
		Future future = metadataServicePool.submit(worker);
		addFutureWithId(wedgeReference, new FutureWithId(future, id));
	}
	
	public void requestLodData(TileLodInfo tileLodInfo) {
		long id = getNextId();
		// The tile LOD's grandparent holds the wedge reference, the same key the worker later
		// removes its entry under.
		MeshReference wedgeReference = tileLodInfo.getParent().getParent().getReference();
		SceneDataWorker worker = new SceneDataWorker(tileLodInfo, id);
		worker.setInterestedParty(new SceneDataWorkerCalledBack());
		Future future = dataServicePool.submit(worker);
		addFutureWithId(wedgeReference, new FutureWithId(future, id));
	}

	public void requestTexture(TextureInfo textureInfo) {
		long id = getNextId();
		// A texture's direct parent holds the wedge reference that keys the tracking map.
		MeshReference wedgeReference = textureInfo.getParent().getReference();
		SceneTextureWorker worker = new SceneTextureWorker(textureInfo, id);
		worker.setInterestedParty(new SceneTextureWorkerCalledBack());
		Future future = dataServicePool.submit(worker);
		addFutureWithId(wedgeReference, new FutureWithId(future, id));
	}
	
	/**
	 * Passing true lets running tasks be interrupted as well as stopping queued ones; an unknown
	 * reference does nothing.
	 */
	public synchronized void cancel(MeshReference wedgeReference) {
		List<FutureWithId> fwids = futures.get(wedgeReference);
		if (fwids != null) {
			for (FutureWithId fwid : fwids) {
				Future f = fwid.future;
				// true means it's OK to interrupt running task
				f.cancel(true);
			}
		}
	}
	
	/**
	 * Calling the synchronized cancel from here re-enters the same monitor, and workers trying to
	 * remove entries block until the loop ends, so the key set is not changed while it is
	 * iterated.
	 */
	public synchronized void cancelAll() {
		Set<MeshReference> wedgeReferences = futures.keySet();
		for (MeshReference wedgeReference : wedgeReferences) {
			cancel(wedgeReference);
		}
	}

	/**
	 * With createIfNotExists false this returns null for a wedge with nothing tracked, so callers
	 * must check for null.
	 */
	protected synchronized List<FutureWithId> getFuturesForRef(MeshReference wedgeReference, boolean createIfNotExists) {
		List<FutureWithId> fwids = futures.get(wedgeReference);
		if ( (fwids == null) && createIfNotExists) {
			fwids = new Vector<FutureWithId>();
			futures.put(wedgeReference, fwids);
		}
		return fwids;
	}
	
	protected synchronized void addFutureWithId(MeshReference wedgeReference, FutureWithId fwid) {
		List<FutureWithId> fwids = getFuturesForRef(wedgeReference, true);
		if (fwids != null) {
			fwids.add(fwid);
		}
	}
	
	/**
	 * Scans for the first entry with this id; since ids are unique there is at most one, and an
	 * unknown id leaves the list unchanged.
	 */
	protected synchronized void removeFutureWithId(MeshReference wedgeReference, long id) {
		List<FutureWithId> fwids = getFuturesForRef(wedgeReference, false);
		if (fwids != null) {
			int foundIndex = -1;
			for(int i=0; i<fwids.size() && foundIndex == -1; i++) {
				FutureWithId fwid = fwids.get(i);
				if (fwid.requestId == id) {
					foundIndex = i;
				}
			}
			if (foundIndex != -1) {
				fwids.remove(foundIndex);
			}
			// No more futures for this mesh reference, so remove from map
			if (fwids.isEmpty()) {
				futures.remove(wedgeReference);
			}
		}
	}
	
	public void setCallback(AntillesServiceAsyncCallback callback) {
		_callback = callback;
	}
	
	public AntillesServiceAsyncCallback getCallback() {
		return _callback;
	}
	/**
	 * Receives the outcome of a texture worker: the loaded texture or the failure message.
	 */
	public interface SceneTextureWorkerCallbackInterface {
		public void returnResult(TextureInfo textureInfo, ISceneTexture result);
		public void reportError(TextureInfo textureInfo, String error);
	}
	
	/*
	 * The callback interface invoked by a callee (interestedParty). The result object
	 * is returned as a parameter.
	 */
	public interface SceneDataWorkerCallbackInterface {
		public void returnResult(TileLodInfo tileLodInfo, ISceneModel result);
		public void reportError(TileLodInfo tileLodInfo, String error);
	}
	
	/* 
	 * The SceneDataWorker is callable, and in the call() method, 
	 * calls the getTileLodData() method on AntillesService.
	 * It invokes the returnResult() method on the interestedParty with
	 * the ISceneModel instance.
	 */
	class SceneDataWorker implements Callable {
		private TileLodInfo tileLodInfo;
		private MeshReference wedgeReference;
		private SceneDataWorkerCallbackInterface interestedParty;
		private long requestId;
		
		public SceneDataWorker(TileLodInfo tileLodInfo, long id) {
			this.tileLodInfo = tileLodInfo;
			requestId = id;
			wedgeReference = this.tileLodInfo.getParent().getParent().getReference();
		}
		
		/**
		 * On success the tracking entry is removed before the listener is told; on failure the
		 * listener is told first. An exception thrown by returnResult also lands in the catch, so
		 * one request can then produce both a ready and an error report.
		 */
		public Object call() {
			try {
				ISceneModel model = _service.getTileLodData(tileLodInfo);
				removeFutureWithId(wedgeReference, requestId);
				interestedParty.returnResult(tileLodInfo, model);
			} catch (Exception e) {
				e.printStackTrace();
				String msg = e.getMessage();
				interestedParty.reportError(tileLodInfo, msg);
				removeFutureWithId(wedgeReference, requestId);
			}
			// The Future's value is never read; results travel only through the interested party.
			return null;
		}
		
		public void setInterestedParty(SceneDataWorkerCallbackInterface cb) {
			interestedParty = cb;
		}
		
		public SceneDataWorkerCallbackInterface getInterestedParty() {
			return interestedParty;
		}
	}
	
	/* 
	 * The SceneTextureWorker is callable, and in the call() method, 
	 * calls the getTexture() method on AntillesService.
	 * It invokes the returnResult() method on the interestedParty with
	 * the result of calling getTexture().
	 */
	class SceneTextureWorker implements Callable {
		private TextureInfo textureInfo;
		private MeshReference wedgeReference;
		private SceneTextureWorkerCallbackInterface interestedParty;
		private long requestId;
		
		public SceneTextureWorker(TextureInfo textureInfo, long id) {
			this.textureInfo = textureInfo;
			requestId = id;
			wedgeReference = this.textureInfo.getParent().getReference();
		}
		
		/**
		 * Follows the same order as the model worker: remove then report on success, report then
		 * remove on failure.
		 */
		public Object call() {
			try {
				ISceneTexture texture = _service.getTexture(textureInfo);
				removeFutureWithId(wedgeReference, requestId);
				interestedParty.returnResult(textureInfo, texture);
			} catch (Exception e) {
				e.printStackTrace();
				String msg = e.getMessage();
				interestedParty.reportError(textureInfo, msg);
				removeFutureWithId(wedgeReference, requestId);
			}
			return null;
		}
		
		public void setInterestedParty(SceneTextureWorkerCallbackInterface cb) {
			interestedParty = cb;
		}
		
		public SceneTextureWorkerCallbackInterface getEmployer() {
			return interestedParty;
		}

	}
	/*
	 * The callback interface invoked by a callee (interestedParty). The result object
	 * is returned as a parameter.
	 */
	public interface MetadataCallbackInterface {
		public void returnResult(MeshReference wedgeReference, MeshInfo result);
		public void reportError(MeshReference wedgeReference, String error);
	}
	
	public class MetadataCalledBack implements MetadataCallbackInterface {
		Object result;
		/**
		 * Reads _callback at the moment the result arrives, so a callback set after the request
		 * was submitted still receives it.
		 */
		public void returnResult(MeshReference wedgeReference, MeshInfo result) {
			if (_callback != null) {
				_callback.metadataReady(wedgeReference, result);
			}
		}

		public void reportError(MeshReference wedgeReference, String error) {
			if (_callback != null) {
				_callback.metadataError(wedgeReference,error);
			}
		}
	}

	public class SceneTextureWorkerCalledBack implements SceneTextureWorkerCallbackInterface {
		Object result;
		public void returnResult(TextureInfo textureInfo, ISceneTexture result) {
			// Fire event
			if (_callback != null) {
				_callback.textureReady(textureInfo, result);
			}
		}

		public void reportError(TextureInfo textureInfo, String error) {
			if (_callback != null) {
				_callback.textureError(textureInfo, error);
			}
		}
	}
	
	public class SceneDataWorkerCalledBack implements SceneDataWorkerCallbackInterface {
		Object result;
		public void returnResult(TileLodInfo tileLodInfo, ISceneModel result) {
			// Fire event
			if (_callback != null) {
				_callback.modelReady(tileLodInfo, result);
			}
		}

		public void reportError(TileLodInfo tileLodInfo, String error) {
			if (_callback != null) {
				_callback.modelError(tileLodInfo,error);
			}
		}
	}
	/*
	 * The MetadataWorker is callable, and in the call() method, 
	 * calls the getMetadata() method on AntillesService.
	 * It invokes the returnResult() method on the interestedParty with
	 * the MeshInfo instance.
	 */
	class MetadataWorker implements Callable {
		private MeshReference wedgeReference;
		private MetadataCallbackInterface interestedParty;
		private long requestId;
		
		public MetadataWorker(MeshReference wedgeReference, long id) {
			this.wedgeReference = wedgeReference;
			requestId = id;
		}
		
		/**
		 * e.getMessage() can be null, so the error reported for a wedge may carry no text.
		 */
		public Object call() {
			try {
				MeshInfo metadata = _service.getMetadata(wedgeReference);
				removeFutureWithId(wedgeReference, requestId);
				interestedParty.returnResult(wedgeReference, metadata);
			} catch (Exception e) {
				e.printStackTrace();
				String msg = e.getMessage();
				interestedParty.reportError(wedgeReference, msg);
				removeFutureWithId(wedgeReference, requestId);
			}
			return null;
		}
		
		public void setInterestedParty(MetadataCallbackInterface cb) {
			interestedParty = cb;
		}
		
		public MetadataCallbackInterface getEmployer() {
			return interestedParty;
		}
	}

	/**
	 * Pairs a Future with its request id so one specific request can be removed among several
	 * pending for the same wedge.
	 */
	class FutureWithId {
		public Future future;
		public long requestId;
		public FutureWithId(Future future, long requestId) {
			this.future = future;
			this.requestId = requestId;
		}
	}

}
