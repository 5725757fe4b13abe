package jpl.mipl.mars.viewer.mesh.antilles.task;

/**
 * Called from TaskManager when events occur.
 */
public interface TaskManagerListener {

	/**
	 * Called when task is added to the manager.
	 * @param taskId
	 */
	public void taskAdded(String taskId);
	
	/**
	 * Called when a task is removed from the manager.
	 * @param taskId
	 */
	public void taskRemoved(String taskId);
	
	/**
	 * Called when task's percentage changes.
	 * @param taskId
	 * @param percent
	 * @param message
	 */
	public void taskProgressUpdated(String taskId, double percent, String message);
	
	/**
	 * Called when task's state changes.
	 * @param taskId
	 * @param state
	 * @param message
	 */
	public void taskStateChanged(String taskId, int state, String message);
	
	/**
	 * Called when overall totals has been updated.
	 * Called whenever any of the other events occur.
	 * @param percent
	 * @param message
	 */
	public void tasksUpdated(double percent, String message);
}
