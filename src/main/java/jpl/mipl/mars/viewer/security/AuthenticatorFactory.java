/*
 * Supplies the authenticator for new sessions; each call returns a new form-based one.
 */
package jpl.mipl.mars.viewer.security;

public class AuthenticatorFactory {
	
	public static Authenticator getAuthenticator() {
		return new FormBasedAuthenticator();		// Default authenticator
	}

}
