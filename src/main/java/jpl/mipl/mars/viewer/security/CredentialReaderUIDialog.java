package jpl.mipl.mars.viewer.security;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class CredentialReaderUIDialog implements CredentialReader  {
	protected JComponent parent;
	
	public CredentialReaderUIDialog() {
		this(null);
	}
	
	public CredentialReaderUIDialog(JComponent parent) {
		this.parent = parent;
	}
	
	/** 
	 * Shows a JDialog that prompts for credentials.
	 * Will test to see if supplied credentials succeed
	 * @return a credential or null if user aborts or authentication fails
	 */
	protected SessionCredential getUserCredentials(String domain, String initialUsername, String initialPassword) throws CredentialException {
		// Without a supplied username, the dialog is prefilled with the operating-system login
		// name.
		if (initialUsername == null) {
			initialUsername = System.getProperty("user.name");
		}
		LoginDialog dialog = new LoginDialog("Login", initialUsername, "Authenticate for "+domain);
		
		int MAX_ATTEMPTS = 3;
		int attempts = MAX_ATTEMPTS;
		SessionCredential result = null;
		boolean firstTime = true;
		String[] userPass = new String[2];
		// When both initial values are present they are tried silently first, and the dialog
		// appears only if they fail.
		if (initialUsername != null && initialPassword != null) {
			result = testCredentials(domain, initialUsername, initialPassword);
			if (result != null) {
				return result;
			}
		}
		
		// Each pass costs one attempt, so three failed logins end with the aborting message and a
		// null result.
		while (attempts > 0) {
			if (firstTime) {
				int trialResult = dialog.showDialog(null);
				firstTime = false;
				if (trialResult == 0) {		// login confirmed
					userPass[0] = dialog.getUsername();
					userPass[1] = dialog.getPassword();
				} else {
					userPass[0] = null;
					userPass[1] = null;
					// Cancel zeroes attempts. The null check below then breaks out with a null
					// result.
					attempts = 0;
				}
			}
			
			attempts--;
			if (userPass[0] == null || userPass[1] == null) {
				result = null;		// Used for user abort
				break;
			}
			
			/// Test credentials here, see if working
			result = testCredentials(domain, userPass[0], userPass[1]);
			
			if (result == null) {		// Try again, if allowed
				if (attempts > 0) {
					JOptionPane.showMessageDialog(parent, "Authentication failed.  Please check URL and credentials and try again. ");
				} else {
					JOptionPane.showMessageDialog(parent, "Authentication failed.  Aborting... ");
				}
				// Makes the dialog show again on the next pass.
				firstTime = true;
			} else {	// SUCCESS
				break;
			}
		}
		return result;
	}
	
	/**
	 * Tests the given location and credentials.  If the URL is malformed,
	 * an exception occurs, or authentication failed, null is returned
	 * @param location
	 * @param username
	 * @param password
	 * @return the authenticated credential, or null if not authenticated.  If null, caller should retry
	 */
	protected SessionCredential testCredentials(String location, String username, String password) {
		String urlstr = location;
		
		try {
			// Only parses the string, so a malformed location is reported before any network call.
			new URL(urlstr);		// validates the location
		} catch (MalformedURLException murle) {
			JOptionPane.showMessageDialog(parent, "Selected URL is malformed. Enter a valid URL. ");
			return null;
		}
		
		SessionCredential cred = null;
		try {
			cred = SessionUrlUtil.testCredentials(location, username, password);
		} catch (Exception io) {
			cred = null;
		}
		return cred;
	}

	@Override
	public SessionCredential getCredential(String location) throws CredentialException {
		return getCredential(location, null, null);
	}
	
	@Override
	public SessionCredential getCredential(String location, String username, String password) throws CredentialException {
		return getUserCredentials(location, username, password);
	}
}
