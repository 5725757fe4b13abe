package jpl.mipl.mars.viewer.mesh.scene.jme.ui;

/**
 * An event listener interface
 */
public interface EventListener {
	
	/**
	 * When supporting listening objects are notified of an event
	 * 
	 * @param event Event that is a communication abstraction, represents what happened
	 */
	public void onEvent(Event event);

}
