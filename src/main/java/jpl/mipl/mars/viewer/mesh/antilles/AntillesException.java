package jpl.mipl.mars.viewer.mesh.antilles;

/**
 * Exception associated with loading data via Antilles.
 * 
 */
public class AntillesException extends Exception {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Holds optional detailed log text kept apart from the message. It stays null until
	 * setErrorLog is called.
	 */
	private String errorLogString = null;

	/**
	 * Construct with a given message.
	 * 
	 * @param message message describing issue
	 */
	public AntillesException(String message){
		super(message);
	}
	
	/**
	 * Set error log information.
	 * 
	 * @param log error log
	 */
	public void setErrorLog(String log){
		this.errorLogString = log;
	}
	
	/**
	 * Get error log information.
	 * 
	 * @return error log, or null if none was set
	 */
	public String getErrorLog(){
		return this.errorLogString;
	}
}
