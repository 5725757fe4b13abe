package jpl.mipl.mars.viewer.mesh.antilles.task;

/**
 * Interface for classes that need to be notified of subscene processing 
 * percentage, current state and messages.
 * 
 * @see TaskPercent#setListener(TaskPercentListener)
 */
public interface TaskPercentListener {
	/**
	 * Notifies of a change in processing state (1, 2, etc.),
	 * and passes an optional message associated with the change.
	 * This method is intended to be called from a developer 
	 * standpoint (vs. for end-users).
	 * 
	 * @param subsceneId  the ID for the processing task (subscene ID)
	 * @param state one of the {@link TaskPercent} state codes
	 * @param message optional (passing null in here is allowed)
	*/
	public void stateChanged(String subsceneId, int state, String message);
	
	/**
	 * Notifies of a change in to processing percentage, and passes a message
	 * describing the processing state change.  This method's state callback
	 * will be tailored for end-user output (vs. for developer standpoint).
	 * 
	 * @param subsceneId  the ID for the processing task (subscene ID)
	 * @param percent the processing percentage, for predefined values see {@link TaskPercent}
	 * @param message the message describing the change
	 */
	public void percentChanged(String subsceneId, double percent, String message);
	
}//end TaskPercentListener
