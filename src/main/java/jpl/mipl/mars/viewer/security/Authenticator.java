package jpl.mipl.mars.viewer.security;

/**
 * Contract for turning a location, username and password into a SessionCredential, and for telling
 * from a later response whether that credential has to be renewed.
 */
public interface Authenticator {
	/**
	 * Takes url, username, and password and gives a SessionCredential. A sessionCredential
	 * may or may not be null.  If it is null, authentication was not
	 * successful.  If not null, authentication was successful (assuming a previous 
	 * test of the resource).
	 * @param location
	 * @param username
	 * @param password
	 * @return
	 * @throws CredentialException if any other authentication level problems occur
	 */
	public SessionCredential authenticate(String location, String username, String password) throws CredentialException;
	
	/**
	 * Used to indicate if authentication has been lost or is required (through session expiration, etc)
	 * @param credential the credential object (may be null)
	 * @param responseObject the response object that was returned from the HTTP transaction
	 * @return true if authentication is required, false otherwise
	 * @throws CredentialException
	 */
	public boolean isAuthenticationRequired(SessionCredential credential, Object responseObject) throws CredentialException;
}
