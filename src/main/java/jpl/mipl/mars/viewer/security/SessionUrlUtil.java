package jpl.mipl.mars.viewer.security;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Allows us to just test a credential for a url to see if it is valid
 */
public class SessionUrlUtil {

	/**
	 * @param urlStr   the url to authenticate against
	 * @param username
	 * @param password
	 * @return the authenticated credential, or null if the url is malformed or
	 *         authentication failed
	 */
	public static SessionCredential testCredentials(String urlStr, String username, String password) {

		// 0) Create url from string
		URL url = null;
		try {
			// The URL is parsed only to reject malformed strings early with null.
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			return null;
		}

		// 2) Create credential to see if the credential works
		SessionCredential cred = null;
		try {
			SessionURL sURL = new SessionURL(urlStr);
			cred = sURL.authenticateSession(username, password);
		} catch (Exception ce) {
			cred = null;
		}

		return cred;
	}

}
