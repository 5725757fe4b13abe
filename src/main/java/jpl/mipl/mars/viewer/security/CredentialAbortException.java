package jpl.mipl.mars.viewer.security;

/**
 * Thrown when the user aborts the credential taking process.
 */
public class CredentialAbortException extends CredentialException {
	private static final long serialVersionUID = -4649584452868968263L;

	/**
	 * Extends CredentialException, so a handler for that type also catches a user cancel.
	 */
	public CredentialAbortException(String message) {
		super(message);
	}
}
