/*
 * Opens an HTTP or HTTPS URL with the JDK's HttpURLConnection, sends the credential's session id
 * as a JSESSIONID cookie, and returns the response body as a RESOURCE_FOUND result. The static
 * block reads the debug and dump system properties once when the class loads. When
 * trustingVerifier is set, open applies it to HTTPS connections. getAuthenticator supplies an
 * authenticator that never asks for reauthentication.
 */
package jpl.mipl.mars.viewer.security;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SessionUrlJavaCoreAccessor implements SessionUrlAccessor {

	// headers and session text params
	public static final String default_charset = "UTF-8";
	public static final String REQUEST_HEADER_COOKIE = "Cookie";
	public static final String HEADER_SESSION_ID = "JSESSIONID";
	public static final String HEADER_SSO_SESSION_ID = "JSESSIONIDSSO";
	public static final String HEADER_LOCATION_ID = "Location";
	public static final String COOKIE_SEPARATOR = ":";
	public static final String PROTOCOL_HTTPS = "https";

	// default constants
	public static final boolean USE_FULL_SESSION_ID = false;

	// ---------
	
	protected static void checkSystemProperties() {
		// check for debug printing
		String debug = System.getProperty("miv.sessionurl.debug.enabled", "false");
		// The property defaults to "false", so debug is never null here; parseBoolean gives true
		// only for "true" in any letter case, so "TRUE" gives true and "yes" gives false.
		if (debug != null) {
			printDebug = Boolean.parseBoolean(debug);
		}

		// check for dumping the input stream to a file.
		String dump = System.getProperty("miv.sessionurl.dumpstream.enabled", "false");
		if (dump != null) {
			dumpStream = Boolean.parseBoolean(dump);
		}

	}

	// -----------

	/**
	 * Sets the default environment based on the check system properties.
	 */
	protected static void setupEnvironment() {
	}

	/**
	 * Override the SSL trust manager admin to allow for any TLS certificate to be
	 * trusted.
	 */
	protected static void setHighTrustMode() {
		// create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
			}

			public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
			}
		}

		};

		// install the all-trusting trust manager
		try {
			// Passing null key managers and a null random source to init keeps the defaults for
			// both, so only certificate trust is replaced.
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, null);
			// ****
			SSLContext.setDefault(sc);

		} catch (NoSuchAlgorithmException e) {
			// Both failure paths return before trustingVerifier is assigned, so it stays null and
			// open leaves the connection's hostname verifier alone.
			System.err.println("Error occurred while retrieving TLS SSL context: " + e.getMessage());
			return;
		} catch (KeyManagementException e) {
			System.err.println("Error occurred while overriding SSL trust manager: " + e.getMessage());
			return;
		}

		// install verifier
		trustingVerifier = new HostnameVerifier() {

			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		};

		return;
	}

	static {
		// Properties are read before setupEnvironment runs, so the environment setup sees the
		// flags they set.
		checkSystemProperties();
		setupEnvironment();
	}

	// --------

	Authenticator authenticator;

	public SessionUrlJavaCoreAccessor(Authenticator authenticator) {
		this.authenticator = authenticator;
	}

	protected static boolean printDebug = false;
	protected static boolean dumpStream = false;
	protected static HostnameVerifier trustingVerifier = null;

	// --------

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * jpl.mipl.mars.viewer.security.SessionUrlAccessor#open(java.lang.String,
	 * jpl.mipl.mars.viewer.security.SessionCredential, java.lang.String)
	 */
	@Override
	public SessionUrlResult open(String url, SessionCredential credential, String charset) throws IOException {
		return open(url, credential, charset, true);
	}

	// --------

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * jpl.mipl.mars.viewer.security.SessionUrlAccessor#open(java.lang.String,
	 * jpl.mipl.mars.viewer.security.SessionCredential, java.lang.String, boolean)
	 */
	@Override
	public SessionUrlResult open(String url, SessionCredential credential, String charset, boolean allowReauthing)
			throws IOException {
		SessionUrlResult result = null;

		// The URL must use http or https; for other schemes, such as file:, openConnection returns
		// a connection that is not an HttpURLConnection and the cast throws ClassCastException.
		URL aURL = new URL(url);
		URLConnection con = aURL.openConnection();
		HttpURLConnection httpCon = (HttpURLConnection) con;
		// HttpsURLConnection extends HttpURLConnection, so only HTTPS connections get the
		// verifier, and only once one has been installed.
		if (trustingVerifier != null && httpCon instanceof HttpsURLConnection)
			((HttpsURLConnection) httpCon).setHostnameVerifier(trustingVerifier);

		httpCon.setDoInput(true);

		// ----

		if (credential != null) {
			String lastKnownSessionId = credential.getSessionId();

			if (lastKnownSessionId != null) {
				String sessionId = null;
				// USE_FULL_SESSION_ID is a false constant, so the URL-encoded branch is the one
				// taken.
				if (USE_FULL_SESSION_ID) {
					sessionId = HEADER_SESSION_ID + COOKIE_SEPARATOR + lastKnownSessionId;
				} else {
					// With UTF-8, an id "a b" becomes "a+b"; an unknown charset name throws
					// UnsupportedEncodingException, which is an IOException.
					sessionId = URLEncoder.encode(lastKnownSessionId, charset);
				}

				httpCon.setRequestProperty(REQUEST_HEADER_COOKIE, HEADER_SESSION_ID + "=" + sessionId);
			}

		}

		// ---------------
		InputStream in = null;

		in = httpCon.getInputStream();

		// getInputStream throws an IOException for failed requests, such as a 404 status, so
		// execution only gets here with a readable body.
		result = new SessionUrlResult(in);

		return result;
	}

	// ----

	/*
	 * (non-Javadoc)
	 * 
	 * @see jpl.mipl.mars.viewer.security.SessionUrlAccessor#getAuthenticator()
	 */
	@Override
	public Authenticator getAuthenticator() {
		// A new instance is created on every call.
		return new MyFakeAuth();
	}
	
	class MyFakeAuth implements Authenticator {

		@Override
		public SessionCredential authenticate(String loginUrl, String username, String password)
				throws CredentialException {
			// The credential is built from the arguments alone, without any request to loginUrl.
			return new SessionCredential(username, password, loginUrl);
		}

		@Override
		public boolean isAuthenticationRequired(SessionCredential credential, Object genericResult)
				throws CredentialException {
			// Returning false means callers using this authenticator never start reauthentication.
			return false;
		}
		
	}

}
