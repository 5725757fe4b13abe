package jpl.mipl.mars.viewer.security;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * general helper class to read and manage credentials
 */
public class CredentialGetter {
	public static final boolean DEFAULT_REUSE = true;
	public static final boolean REAUTH_REUSE = false;
	
	public static boolean create(String urlstr, String username, String password) throws CredentialException {
		return create(urlstr, username, password, DEFAULT_REUSE);
	}
	
	public static boolean create(String urlstr, String username, String password, boolean reuse) throws CredentialException {
		return create(urlstr, username, password, reuse, CredentialReaderFactory.getCredentialReader());
	}
	
	/**
	 * Most method with full complement of input params
	 * @param urlstr
	 * @param username
	 * @param password
	 * @param reuse if manager has credential that was already set for this root, then use that. If match not found and prompt is possible, then prompt
	 * @param reader if provided, use this reader for the credential
	 * @return false if user explicitly aborts credential taking process; true in all other cases (authentication may or may not be successful)
	 * @throws CredentialException - if something else breaks
	 */
	public static boolean create(String urlstr, String username, String password, boolean reuse, CredentialReader reader) throws CredentialException  {
		boolean result = true;
		if (urlstr == null) {
			throw new CredentialException("Credential domain cannot be null");
		}
		if (reuse) {
			SessionCredential cred = null;
			CredentialManager manager = CredentialManager.getManager();
			cred = manager.getCredential();
			if (cred != null && cred.isSet()) {
				String credLoc = cred.getLocation();
				if (credLoc != null && credLoc.equals(urlstr)) {
					return result;
				}
			}
		}
		
		if (reader == null) {
			reader = CredentialReaderFactory.getCredentialReader();
		}
		SessionCredential credential = null;
		try {
			credential = reader == null ? null : reader.getCredential(urlstr, username, password);
		} catch (CredentialAbortException ca) {
			System.out.println("Athentication step aborted.");
			credential = null;
			result = false;
			return result;
		}
		if (credential == null) {
			throw new CredentialException("Could not authenticate user for "+urlstr);
		}
		if (credential.getUsername() == null) {
			System.out.println("Athentication step aborted.");
			result = false;
		} else {
			CredentialManager manager = CredentialManager.getManager();
			manager.setCredential(credential);
		}
		
		return result;
	}
	
	public static boolean create(String urlstr) throws CredentialException {
		return create(urlstr, null, null);
	}
	
	/**
	 * Tries to read file finder, get root, if remote, do a reauth with current
	 * user/pass and session id
	 * @return false if user explicitly aborts credential taking process; true in all other cases (authentication may or may not be successful)
	 * @throws CredentialException if any other type of error (not cancelling by user) occurs
	 */
	public static boolean reauthFromFileFinder() throws CredentialException {
		boolean result = true;
		PropertyManager propertyManager = ApplicationPropertyManager.get();
		if (propertyManager == null) {
			throw new CredentialException("No application property property manager was set.  Cannot create a credential without knowing about the current file finder");
		}
		MarsImageFileFinder currentFinder = (MarsImageFileFinder) propertyManager.getProperty("file_finder");
		if (currentFinder == null) {
			throw new CredentialException("No finder finder set.  Cannot create a credential without an existing file finder");
		}
		
		if (currentFinder.isLocal()) {
			return result;		// No need for credentials
		}
		String root = currentFinder.getRoot();
		String curUsername = getCurrentUsername();
		String curPassword = getCurrentPassword();
		
		return create(root, curUsername, curPassword, false);
	}
	
	protected static SessionCredential getCurrentCredential() {
		SessionCredential curCredential = null;
		CredentialManager manager = CredentialManager.getManager();
		curCredential = manager.getCredential();
		return curCredential;
	}
	
	protected static String getCurrentUsername() {
		String username = null;
		SessionCredential curCredential = getCurrentCredential();
		if (curCredential != null) {
			username = curCredential.getUsername();
		}
		return username;
	}
	
	protected static String getCurrentPassword() {
		String password = null;
		SessionCredential curCredential = getCurrentCredential();
		if (curCredential != null) {
			password = curCredential.getPassword();
		}
		return password;
	}
}
