/*
 * Keeps tasks keyed by id and relays their events to registered TaskManagerListeners. Every task
 * created here gets the one shared inner listener. A task's percent or state change is then
 * rebroadcast with its id and followed by a recomputed overall total. Adding or removing a task
 * likewise broadcasts and recomputes. Listeners are called synchronously on the calling thread
 * while the listener list is locked.
 */
package jpl.mipl.mars.viewer.mesh.antilles.task;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.mesh.MeshManager;

public class TaskManager {
	
	/**
	 * A Hashtable, so single map operations are synchronized even from the getters that are not.
	 */
	protected Map<String, TaskPercent> map;
	protected TaskInstanceListener sharedListener;
	List<TaskManagerListener> listeners;
	
	public TaskManager() {
		init();
	}
	
	protected void init() {
		map = new Hashtable<String, TaskPercent>();
		sharedListener = new TaskInstanceListener();
		listeners = new ArrayList<TaskManagerListener>();
	}
	
	public String[] getAllIds() {
		// Returns a snapshot array, which removeAll iterates so that removing entries does not
		// disturb the loop.
		String[] ret = new String[0];
		return map.keySet().toArray(ret);
	}
	
	public int getSize() {
		return map.size();
	}

	public int getSizeRunning() {
		int running = 0;
		for (TaskPercent task : map.values()) {
			if (task.isProcessing()) {
				running++;
			}
		}
		return running;
	}

	public synchronized TaskPercent getTask(String taskId) {
		return map.get(taskId);
	}
	
	public synchronized void createNewTask(String taskId) {
		// An id already present is ignored, so no second task or added event is produced.
		if (getTask(taskId) != null) {
			return;
		}
		
		TaskPercent task = new TaskPercent(taskId);
		task.setListener(sharedListener);
		map.put(taskId, task);
		broadcastAdded(taskId);
		
		updateTotals();
	}
	
	public synchronized void removeTask(String taskId) {
		if (getTask(taskId) == null) {
			return;
		}
		map.remove(taskId);
		broadcastRemoved(taskId);
		
		updateTotals();
	}
	
	public synchronized void removeAll() {
		String[] allIds = getAllIds();
		for (String taskId : allIds) {
			removeTask(taskId);
		}
	}
	
	public void requestCancel(String taskId) {
		// Does not touch the map; the id is passed to the MeshManager singleton's disableWedge.
		MeshManager.getInstance().disableWedge(taskId);
	}
	
	protected synchronized void updateTotals() {
		double total = 0;
		int count = 0;
		for (TaskPercent task : map.values()) {
			count++;
			// Averages the percents with negatives clamped to 0: tasks at 0.5, -1 and 1.0 give
			// (0.5 + 0 + 1.0) / 3 = 0.5 with "Loading 3". With no tasks the total is 1.0 with "No
			// tasks", and the count includes tasks that are not processing.
			total += Math.max(0, task.getPercent());
		}
		broadcastTotal(count > 0 ? total/count : 1.0,
				count > 0 ? "Loading " + count : "No tasks");
	}
	
	public void addListener(TaskManagerListener listener) {
		// Duplicates are skipped, so a listener added twice still receives each event once.
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}
	
	public void removeListener(TaskManagerListener listener) {
		synchronized (listeners) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}
	
	protected void broadcastAdded(String taskId) {
		synchronized (listeners) {
			for (TaskManagerListener listener : listeners) {
				listener.taskAdded(taskId);
			}
		}
	}
	
	protected void broadcastRemoved(String taskId) {
		synchronized (listeners) {
			for (TaskManagerListener listener : listeners) {
				listener.taskRemoved(taskId);
			}
		}
	}
	
	protected void broadcastProgressChanged(String taskId, double percent, String message) {
		synchronized (listeners) {
			for (TaskManagerListener listener : listeners) {
				listener.taskProgressUpdated(taskId, percent, message);
			}
		}
	}
	
	protected void broadcastStateChanged(String taskId, int state, String message) {
		synchronized (listeners) {
			for (TaskManagerListener listener : listeners) {
				listener.taskStateChanged(taskId, state, message);
			}
		}
	}
	
	protected void broadcastTotal(double percent, String message) {
		synchronized (listeners) {
			for (TaskManagerListener listener : listeners) {
				listener.tasksUpdated(percent, message);
			}
		}
	}
	
	class TaskInstanceListener implements TaskPercentListener {
		@Override
		public void percentChanged(String taskId, double percent, String message) {
			broadcastProgressChanged(taskId, percent, message);			
			updateTotals();
		}

		@Override
		public void stateChanged(String taskId, int state, String message) {
			broadcastStateChanged(taskId, state, message);
			updateTotals();
		}
	}
}
