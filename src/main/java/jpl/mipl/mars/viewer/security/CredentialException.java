/*
 * Checked exception for credential reading, login and authentication failures.
 */
package jpl.mipl.mars.viewer.security;

public class CredentialException extends Exception {
	private static final long serialVersionUID = -4649584452868968263L;

	public CredentialException(String message) {
		super(message);
	}
}
