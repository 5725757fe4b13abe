package jpl.mipl.mars.viewer.security;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jpl.mipl.mars.viewer.image.RenderedOpLoader;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * SessionUrlApacheAccessor implements {@link SessionUrlAccessor} using the
 * Apache HttpClient classes to access URL resources via HTTP/HTTPS
 * connections.
 * <p>
 * <p>
 * The following System properties can be set to control the behavior of the
 * class:
 * <ul>
 * <li><b>miv.https.check.disabled</b> - if set to "true", this flag will allow
 * HTTPS connections when the key from the server is not verified.</li>
 * <li><b>miv.sessionurl.debug.enabled</b> - if set to "true", this will print
 * more details for debugging.</li>
 * <li><b>miv.sessionurl.dumpstream.enabled</b> - if set to "true", successful
 * downloads of IMG resources are also handed to
 * {@link RenderedOpLoader#dumpStream}.</li>
 * </ul>
 * 
 */
public class SessionUrlApacheAccessor implements SessionUrlAccessor {

	// headers and session text params
	public static final String default_charset = "UTF-8";
	public static final String RESPONSE_HEADER_COOKIE = "Set-Cookie";
	public static final String REQUEST_HEADER_COOKIE = "Cookie";
	public static final String AUTH_LOCATION = "/j_security_check";
	public static final String AUTH_USERNAME = "j_username";
	public static final String AUTH_PASSWORD = "j_password";
	public static final String HEADER_SESSION_ID = "JSESSIONID";
	public static final String HEADER_SSO_SESSION_ID = "JSESSIONIDSSO";
	public static final String HEADER_LOCATION_ID = "Location";
	/**
	 * Used only when USE_FULL_SESSION_ID is true. That constant is false, so open always sends the
	 * URL-encoded id alone.
	 */
	public static final String COOKIE_SEPARATOR = ":";
	public static final String PROTOCOL_HTTPS = "https";

	// default constants
	public static final boolean DEFAULT_WRAP_HTTP_CLIENT = false;
	public static final boolean DEFAULT_WRAP_HTTPS_CLIENT = false;
	public static final boolean USE_FULL_SESSION_ID = false;

	// --------
	
	protected static void checkSystemProperties() {
		// check for overridden TLS support
		WRAP_HTTP_CLIENT = DEFAULT_WRAP_HTTP_CLIENT;
		// WRAP_HTTP_CLIENT is reset to its default first, so a missing property leaves the
		// default. Boolean.parseBoolean yields true only for "true" in any case; any other value,
		// such as "yes", gives false.
		String trustOverride = System.getProperty("miv.https.check.disabled");
		if (trustOverride != null) {
			WRAP_HTTP_CLIENT = Boolean.parseBoolean(trustOverride);
		}

		// check for debug printing
		String debug = System.getProperty("miv.sessionurl.debug.enabled", "false");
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
		// Reads WRAP_HTTP_CLIENT, so it must run after checkSystemProperties has set that flag.
		if (WRAP_HTTP_CLIENT)
			setHighTrustMode();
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
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, null);
			// ****
			SSLContext.setDefault(sc);

		} catch (NoSuchAlgorithmException e) {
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

	/**
	 * Determines if the https connection should be wrapped based on the specified
	 * url.
	 * 
	 * @param url {@link URL} for the resource.
	 * @return <b>true</b> if the client should allow invalid HTTPS URL connections.
	 */
	protected static boolean shouldWrapClient(URL url) {
		// When WRAP_HTTP_CLIENT is set, every URL is wrapped, http included. Otherwise only https
		// URLs are wrapped, and only when WRAP_HTTPS_CLIENT is true; it starts as false.
		return WRAP_HTTP_CLIENT ? true : (url.getProtocol().equalsIgnoreCase(PROTOCOL_HTTPS) && WRAP_HTTPS_CLIENT);
	}

	/**
	 * These static initializers run in textual order, before the static block below. The block can
	 * therefore overwrite them. Moving the block above these declarations would let the
	 * initializers reset the flags after the properties are read.
	 */
	protected static boolean WRAP_HTTP_CLIENT = DEFAULT_WRAP_HTTP_CLIENT;
	protected static boolean WRAP_HTTPS_CLIENT = DEFAULT_WRAP_HTTPS_CLIENT;
	protected static boolean printDebug = false;
	protected static boolean dumpStream = false;
	protected static HostnameVerifier trustingVerifier = null;

	static {
		// Properties are read before setupEnvironment, which depends on the flag values they set.
		checkSystemProperties();
		setupEnvironment();
	}

	// --------

	Authenticator authenticator = new FormBasedAuthenticator();

	@Override
	public Authenticator getAuthenticator() {
		return authenticator;
	}

	/**
	 * 
	 * @param url            - The url of the resource
	 * @param credential     - The SessionCredential object to be used for
	 *                       authenticated pages
	 * @param charset        - The character set used by Java in cases where data is
	 *                       encoded into a resource
	 * @param allowReauthing - whether or not to reauth when encountering a timed-out
	 *                       session
	 * @return A SessionUrlResult object that gives information about the success of
	 *         the call
	 * @throws IOException If there were problems getting the resource
	 */
	@SuppressWarnings("deprecation")
	@Override
	public SessionUrlResult open(String url, SessionCredential credential, String charset, boolean allowReauthing)
			throws IOException {
		// Builds a new client on every call. Cookies added to its store and any scheme registered
		// on it last for this call only.
		SessionUrlResult result = null;
		// ---------------
		HttpResponse response = null;
		URL aURL = new URL(url);
		// HttpClient reads a socket timeout of 0 as no timeout, so a stalled server blocks this
		// call indefinitely.
		int timeoutConnection = 0;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
		AbstractHttpClient httpClient = new DefaultHttpClient(httpParameters);

		if (shouldWrapClient(aURL)) {
			// wrapClient returns the same client when wrapping fails, so this assignment never
			// leaves httpClient null.
			httpClient = wrapClient(httpClient);
		}

		// ---------------

		try {
			HttpGet httpGet = new HttpGet(url);
			if (printDebug)
				System.out.println("SessionUrlApacheAccessor::open: Opening URL " + httpGet.getURI() + "");

			String lastKnownSessionId = null;
			List<Cookie> cookies = null;
			if (credential != null) {
				lastKnownSessionId = credential.getSessionId();
				cookies = credential.getSharedCookies();

				if (lastKnownSessionId != null) {
					String sessionId = null;
					if (USE_FULL_SESSION_ID) {
						sessionId = HEADER_SESSION_ID + COOKIE_SEPARATOR + lastKnownSessionId;
					} else {
						// An unknown charset name throws UnsupportedEncodingException, an
						// IOException, which propagates out of open.
						sessionId = URLEncoder.encode(lastKnownSessionId, charset);
					}

					httpGet.setHeader(REQUEST_HEADER_COOKIE, HEADER_SESSION_ID + "=" + sessionId);
				}

				// ---------
				if (cookies != null) {
					// The shared cookies go into this call's client store, and the client sends
					// them in addition to the explicit Cookie header above.
					CookieStore cookieStore = httpClient.getCookieStore();
					for (Cookie c : cookies) {
						cookieStore.addCookie(c);
					}
				}

				// ------------------
			}

			response = httpClient.execute(httpGet);
			try {
				// Perform check to see if session expired. Reauth
				// if so.
				if (authenticator.isAuthenticationRequired(credential, response)) {
					// The retry passes allowReauthing=false. A second authentication failure
					// therefore cannot recurse again.
					if (allowReauthing) {
						System.out.println("Session timed-out.  Attempting reauthentication...");
						if (CredentialGetter.reauthFromFileFinder()) {
							SessionCredential reauthedCred = CredentialManager.getManager().getCredential();
							System.out.println("Attemping to access resource again with new session.");
							result = open(url, reauthedCred, charset, false);
						} else {
							// If reauthentication fails, the result is NOT_AUTHENTICATED and the
							// response is not turned into a result. When allowReauthing is false,
							// result stays null and the response is evaluated normally below.
							if (result == null) {
								System.err.println("Could not reauthenticate.");
								result = new SessionUrlResult(SessionUrlResult.NOT_AUTHENTICATED);
							}
						}
					}
				}
			} catch (CredentialException ce) {
				// The exception is logged and swallowed. result stays null, so the original
				// response is still converted below.
				System.err.println("Error occurred while reauthenticating file finder.");
				ce.printStackTrace();
			}

			// either result was reassigned or we need to get it.
			if (result == null) {
				// cookies is null when no credential was given; checkSessionCookies then skips the
				// session comparison.
				result = SessionUrlApacheHelper.createResult(response, cookies);
			}

			if (printDebug && result.getResultCode() != SessionUrlResult.RESOURCE_FOUND) {
				System.err.println("DEBUG:: Session Url could not retrieve '" + url + "' cuz of code "
						+ result.getResultCodeStr());
			}

		} finally {
		}

		// ---------
		if (dumpStream) {
			// Only URLs ending in the exact, case-sensitive text "IMG" with a successful result
			// are dumped.
			if (url.endsWith("IMG") && result.isSuccessful()) {
				RenderedOpLoader.dumpStream(result.getStream(), url, 100);
			}
		}

		// ----------
		return result;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see jpl.mipl.mars.viewer.security.SessionUrlAccessor#open(java.lang.String,
	 * jpl.mipl.mars.viewer.security.SessionCredential, java.lang.String)
	 */
	@Override
	public SessionUrlResult open(String url, SessionCredential credential, String charset) throws IOException {
		// Reauthentication is allowed by default for callers that do not choose.
		return open(url, credential, charset, true);
	}

	// --------------------

	/**
	 * Creates a client sharing the given client's connection manager and params,
	 * whose HTTPS scheme accepts any certificate and any host name.
	 * 
	 * @param httpClient the client to wrap
	 * @return the wrapped client, or the given client if wrapping failed
	 */
	static public AbstractHttpClient wrapClient(AbstractHttpClient httpClient) {

		try {
			X509TrustManager tm = new X509TrustManager() {

				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}

			};

			/*
			 * Host name verifier that skips verification of the host name, used by the
			 * custom SSLContext of the wrapped HttpClient.
			 */
			X509HostnameVerifier verifier = new X509HostnameVerifier() {

				@Override
				public void verify(String host, SSLSocket ssl) throws IOException {
				}

				@Override
				public void verify(String host, X509Certificate cert) throws SSLException {
				}

				@Override
				public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
				}

				@Override
				public boolean verify(String hostname, SSLSession session) {
					/* Allows the verification of any server cert with any Hostname */
					return true;
				}
			};

			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, new TrustManager[] { tm }, null);
			// ****
			SSLSocketFactory ssf = new SSLSocketFactory(ctx);
			ssf.setHostnameVerifier(verifier);
			// The new client shares this connection manager. Registering https here therefore also
			// replaces the https scheme on the client passed in.
			ClientConnectionManager ccm = httpClient.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			sr.register(new Scheme("https", ssf, 443));
			// The new client reuses the caller's params, so settings such as the socket timeout
			// carry over.
			return new DefaultHttpClient(ccm, httpClient.getParams());
		} catch (Exception ex) {
			// Any failure is printed, and the unwrapped client is returned below.
			ex.printStackTrace();
		}

		return httpClient;
	}

	/**
	 * Prints name, value, domain and path of each cookie.
	 * 
	 * @param cookies the cookies to print
	 */
	static protected void dumpCookies(List<Cookie> cookies) {
		System.out.println("Cookie Dump: ");
		// cookies must not be null; there is no guard.
		for (int i = 0; i < cookies.size(); i++) {
			Cookie c = cookies.get(i);
			String str = "Cookie " + i + ": {";
			str += "name=" + c.getName() + "; ";
			str += "value=" + c.getValue() + "; ";
			str += "domain=" + c.getDomain() + "; ";
			str += "path=" + c.getPath() + "; ";
			System.out.println(" > " + str);
		}
		System.out.println("\n");
		System.out.println("\n");
	}

}
