/*
 * Forwards a TaskManager's progress and state events to one TaskPanel, but only when the event's
 * id matches the panel's id. That id is read once at construction, and add, remove and total
 * events are ignored.
 */
package jpl.mipl.mars.viewer.mesh.antilles.task;

public class TaskPanelManagerListener implements TaskManagerListener {

	TaskPanel target;
	String targetId;
	
	public TaskPanelManagerListener(TaskPanel target) {
		this.target = target;
		this.targetId = target.getTaskId();
	}
	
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
		// Calling equals on the stored id means a null event id never matches.
		if (targetId.equals(taskId)) {
			target.update(percent, message);
		}
	}

	@Override
	public void taskStateChanged(String taskId, int state, String message) {
		if (targetId.equals(taskId)) {
			target.setState(state, message);
		}
	}

	@Override
	public void tasksUpdated(double percent, String message) {
		//empty
	}
}
