/*
 * Chooses the credential reader. An installed override wins; otherwise the dialog-based default,
 * built once when the class loads, is used.
 */
package jpl.mipl.mars.viewer.security;

public class CredentialReaderFactory {
	static CredentialReader defaultReader;
	static CredentialReader overrideReader;
	
	static {
		init();
	}
	
	protected static void init() {
		defaultReader = getDefaultReader();
	}
	
	// reader used when no override reader is installed
	protected static CredentialReader getDefaultReader() {
		CredentialReader reader = new CredentialReaderUIDialog();
		return reader;
	}
	
	public static synchronized CredentialReader getCredentialReader() {
		CredentialReader reader = null;
		// Installing null clears the override, so the default reader comes back.
		if (overrideReader != null) {
			reader = overrideReader;
		} else {
			reader = defaultReader;
		}
		return reader;
	}
	
	public static synchronized void installReader(CredentialReader reader) {
		overrideReader = reader;
	}
}
