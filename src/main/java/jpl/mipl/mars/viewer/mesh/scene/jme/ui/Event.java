package jpl.mipl.mars.viewer.mesh.scene.jme.ui;

/**
 * A class that both represents an event and is used as a communication abstraction. For example, 
 * used in combination with a GUI listener, where a control dispatches the event to the controller
 * that knows what to do with it. 
 *
 */
public class Event{

	/**
	 * Listeners match on this id by string equality. userData stays null when the one-argument
	 * constructor is used.
	 */
	String eventId;
	Object userData;
	
	/**
	 * Constructor with an associated string-based text id
	 * 
	 * @param evId The string-based id for the event
	 */
	public Event(String evId){
		this.eventId = evId;		
	}
	
	/**
	 * Constructor with a text id and some type of user data
	 * 
	 * @param evId The string-based id for the event
	 * @param userData User data associated to the event
	 */
	public Event(String evId, Object userData){
		this(evId);
		this.userData = userData;
	}
	
	public String getId(){
		return this.eventId;
	}
	
	public Object getUserData(){
		return this.userData;
	}
}
