package jpl.mipl.mars.viewer.security;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Holds the user name, password and login location of a session,
 * with the session id and cookies obtained when authenticating.
 *
 */
public class SessionCredential {
	private String _username;
	private String _password;
	private String _location;
	/**
	 * The session id and cookies are null until set after authentication.
	 */
	private String _sessionId;
	private List<Cookie> _sharedCookies;
	
	public SessionCredential(String username, String password, String location) {
		_username = username;
		_password = password;
		_location = location;
	}
	
	public String getUsername() {
		return _username;
	}
	
	public String getPassword() {
		return _password;
	}
	
	/**
	 * @return the login or domain URL this credential is for
	 */
	public String getLocation() {
		return _location;
	}
	
	public String getSessionId() {
		return _sessionId;
	}
	
	public void setSessionId(String sessionId) {
		_sessionId = sessionId;
	}
	
	/**
	 * Returns the held list itself, or null if none was set.
	 */
	public List<Cookie> getSharedCookies() {
		return _sharedCookies;
	}
	
	public void setSharedCookies(List<Cookie> sharedCookies) {
		_sharedCookies = sharedCookies;
	}
	
	/**
	 * @return true if a user name and password are held
	 */
	public boolean isSet() {
		// The location, session id and cookies are not checked.
		return _username != null && _password != null;
	}
}
