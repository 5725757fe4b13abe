package jpl.mipl.mars.viewer.security;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the session credential under a single standard key.
 * Will return null if not previously set.
 *
 */
public class CredentialManager  {
	/**
	 * Using one key means only one credential is held at a time. Setting a new one replaces the
	 * old one, whatever its location.
	 */
	private static final String STANDARD_KEY = "vulcanNervePinch";
	private Map<String, SessionCredential> _credentialLookup;
	static CredentialManager __INSTANCE = null;	
	
	private CredentialManager() {
		_credentialLookup = new HashMap<String, SessionCredential>();
	}
	
	/**
	 * Synchronized lazy creation, so concurrent first calls share one instance.
	 */
	public static synchronized CredentialManager getManager() {
		if (__INSTANCE == null) {
			__INSTANCE = new CredentialManager();
		}
		return __INSTANCE;
	}
	
	/**
	 * sets the session credential
	 * @param credential
	 */
	public synchronized void setCredential(SessionCredential credential) {
		_credentialLookup.put(STANDARD_KEY, credential);
	}
	
	public synchronized SessionCredential getCredential() {
		SessionCredential credential = _credentialLookup.get(STANDARD_KEY);
		return credential;
	}
	
	public synchronized void resetCredential() {
		_credentialLookup.remove(STANDARD_KEY);
	}
	
}
