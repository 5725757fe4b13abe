/*
 * Every TaskManagerListener method does nothing here, so a subclass overrides only the callbacks
 * it needs, as the panel's inner listener does with progress and state.
 */
package jpl.mipl.mars.viewer.mesh.antilles.task;

public class TaskManagerAdapter implements TaskManagerListener {

	@Override
	public void taskAdded(String taskId) {
		//empty
	}

	@Override
	public void taskRemoved(String taskId) {
		//empty
	}

	@Override
	public void taskProgressUpdated(String taskId, double percent, String message) {
		//empty
	}

	@Override
	public void taskStateChanged(String taskId, int state, String message) {
		//empty
	}
	@Override
	public void tasksUpdated(double percent, String message) {
		//empty
	}

}
