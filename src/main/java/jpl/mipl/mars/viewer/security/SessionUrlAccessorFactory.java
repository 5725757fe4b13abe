/*
 * Supplies the session URL accessor; each call returns a new Apache-based accessor.
 */
package jpl.mipl.mars.viewer.security;

public class SessionUrlAccessorFactory {
	
	public static SessionUrlAccessor getAccessor() {
		return new SessionUrlApacheAccessor();
	}
}
