package jpl.mipl.mars.viewer.mesh.antilles.task;

/**
 * Called when user is intending to do some action to the corresponding task. 
 */
public interface TaskActionListener {
	
	/**
	 * User is trying to cancel an active task.
	 * @param id
	 * @param command
	 */
	public void requestCancel(String id, String command);
	
	/**
	 * User is trying to remove a non-active task.
	 * @param id
	 * @param command
	 */
	public void requestRemove(String id, String command);
}
