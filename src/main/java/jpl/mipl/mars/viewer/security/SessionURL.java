/*
 * Binds one URL string to an accessor and its authenticator so callers can log in and open the
 * resource with a session credential. The accessor comes from the factory at construction and the
 * authenticator from that accessor, which keeps the two paired. The usual order is
 * authenticateSession on a base location, then open on a resource URL with the returned
 * credential. The no-argument open instead uses whatever credential the shared manager holds. main
 * runs this sequence and prints the resource's lines.
 */
package jpl.mipl.mars.viewer.security;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class SessionURL {
	public static final String default_charset = "UTF-8";
	
	protected static boolean printDebug = false;
	protected static boolean dumpStream = false;
	protected Authenticator authenticator;
	protected SessionUrlAccessor accessor;
	protected String urlstr;
	
	public SessionURL(String location) {
		this.urlstr = location;
		this.accessor = SessionUrlAccessorFactory.getAccessor();
		this.authenticator = accessor.getAuthenticator();
	}
	
	public SessionUrlResult open() throws IOException {
		// Gives null when no credential has been set in the manager.
		return open(CredentialManager.getManager().getCredential());
	}
	
	public SessionUrlResult open(SessionCredential credential) throws IOException {
		return open(credential, default_charset);
	}
	
	/**
	 * Opens a stream to a server resource using the given credential.  As with URLConnection,
	 * it is possible that the document did not return any content.
	 * @param credential
	 * @param charsetCode
	 * @return
	 * @throws IOException 
	 */
	public SessionUrlResult open(SessionCredential credential, String charsetCode) throws IOException {
		// The result may be unsuccessful, so callers check isSuccessful before reading the stream.
		return accessor.open(urlstr, credential, charsetCode);
	}
	
	public SessionCredential authenticateSession(String username, String password) throws CredentialException {
    	// Gives null when login fails without an IO error; the credential is not stored in the
    	// manager.
    	SessionCredential credential = authenticator.authenticate(urlstr, username, password);
    	return credential;
	}
	
	public static void main(String[] args) {
		// Expects a URL, a user name and a password.
		if (args.length != 3) {
			System.out.println("Need: url user pass");
			System.exit(1);
		}
		
		try {
			// The first argument is only checked for URL syntax; the requests below use the fixed
			// addresses.
			new URL(args[0]);
			String default_base = "http://data-server.example:8080/juneberry/pds/data/surface/";
			String default_dir = "http://data-server.example:8080/juneberry/pds/data/surface//sol/00086/opgs/edr/fcam/?output=json";
			String default_dir_noslash = "http://data-server.example:8080/juneberry/pds/data/surface//sol/00086/opgs/edr/fcam/";
			String default_search_page = "http://data-server.example:8080/cotinga/search/";
			String default_search = "http://data-server.example:8080/cotinga/search?output=json&start=0&limit=10&query=dzEwbi50eXBlOmZzLmRpciBBTkQgdHlwZTpsZWFmIEFORCBuYW1lOjJGMTMwMTY4Kkwq";
			String default_file = "http://data-server.example:8080/juneberry/pds/data/surface/sol/00086/opgs/rdr/fcam/FLA_405121178ILTLT0010072FHAZ01109M1.IMG";
			
			SessionURL session = new SessionURL(default_base);
			// cred is null after a failed login, and open then receives null.
			SessionCredential cred = session.authenticateSession(args[1], args[2]);
			
			SessionURL urlConn = new SessionURL(default_file);
			SessionUrlResult result = urlConn.open(cred);
			if (!result.isSuccessful()) {
				System.err.println("Unsuccessful in retriving resource. Result code: "+result.getResultCode());
			} else {
			
					InputStream stream = result.getStream();


				//dump contents...
				BufferedReader br = new BufferedReader(new InputStreamReader(stream));
				String _curLine = null;
				// Lines are decoded with the platform default charset until the stream ends.
				while((_curLine=br.readLine())!=null) {
					System.out.println(_curLine);
				}
			}
		} catch (Exception e) {
			// Any failure, including a malformed first argument, prints a stack trace and main
			// then returns.
			e.printStackTrace();
		}
	}
}
