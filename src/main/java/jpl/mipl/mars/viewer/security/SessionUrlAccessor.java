/*
 * Contract for opening a URL with a session credential and charset, and for exposing the
 * authenticator paired with the accessor.
 */
package jpl.mipl.mars.viewer.security;

import java.io.IOException;

public interface SessionUrlAccessor {
	public SessionUrlResult open(String urlstr, SessionCredential credential, String charsetCode, boolean requireSuccess) throws IOException;
	public SessionUrlResult open(String urlstr, SessionCredential credential, String charsetCode) throws IOException;
	public Authenticator getAuthenticator();
}
