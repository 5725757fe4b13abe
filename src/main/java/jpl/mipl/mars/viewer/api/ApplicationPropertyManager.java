package jpl.mipl.mars.viewer.api;

/**
 * Manages application PropertyManager/Configuration
 */
public class ApplicationPropertyManager {
	/** The global instance **/
	protected static PropertyManager _theOne ;
	
	/** Whether or not the manager was set... **/
	protected static boolean _calledOnce = false;
	
	/**
	 * Public accessor which returns the one instance
	 * @return PropertyManager
	 */
	public synchronized static PropertyManager get() { 
		// Returns null until set has been given a non-null manager.
		return _theOne ; 
	}
	
	/**
	 * Static mutator
	 * NOTE: This does nothing if given null or if given a previously specified manager!
	 **/
	public synchronized static void set(PropertyManager mgr) {
		// Write-once: the first non-null manager is kept for the life of the class. Later calls,
		// including ones with null, change nothing, so the manager cannot be replaced or reset.
		if(!_calledOnce && mgr != null) {
			_calledOnce = true;
			_theOne = mgr ;
		}
	}
}
