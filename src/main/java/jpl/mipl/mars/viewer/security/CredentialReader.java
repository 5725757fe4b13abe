package jpl.mipl.mars.viewer.security;

/**
 * Source of credentials, such as a login dialog. CredentialGetter treats a null result as a
 * failure and a thrown CredentialAbortException as a user cancel.
 */
public interface CredentialReader {
	/** 
	 * retrieves a session credential from presumably a human or remote source
	 * @param location
	 * @return null if credential could not be retrieved, or cancelled by user for example
	 * @throws CredentialException if problem reading or retrieving credential
	 */
	public SessionCredential getCredential(String location) throws CredentialException;
	
	/** 
	 * retrieves a session credential from presumably a human or remote source
	 * @param location
	 * @param username
	 * @param password
	 * @return null if credential could not be retrieved, or cancelled by user for example
	 * @throws CredentialException if problem reading or retrieving credential
	 */
	public SessionCredential getCredential(String location, String username, String password) throws CredentialException;
}
