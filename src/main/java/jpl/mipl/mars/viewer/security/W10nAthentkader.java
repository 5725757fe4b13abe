package jpl.mipl.mars.viewer.security;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class W10nAthentkader {

	public static final String HEADER_NAME = "Cookie";

	// headers and session text params
	public static final String default_charset = "UTF-8";
	public static final String RESPONSE_HEADER_COOKIE = "Set-Cookie";
	public static final String REQUEST_HEADER_COOKIE = "Cookie";
	public static final String AUTH_LOCATION = "/j_security_check";
	public static final String AUTH_USERNAME = "j_username";
	public static final String AUTH_PASSWORD = "j_password";
	public static final String HEADER_SESSION_ID = "JSESSIONID";
	public static final String HEADER_LOCATION_ID = "Location";
	public static final String PROTOCOL_HTTPS = "https";

	// default constants
	public static final boolean DEFAULT_WRAP_HTTP_CLIENT = false;
	public static final boolean USE_FULL_SESSION_ID = false;

	protected static boolean WRAP_HTTP_CLIENT = DEFAULT_WRAP_HTTP_CLIENT;

	/**
	 * The method that actually performs the authentication. If the call is successful, the updated
	 * SessionCredential will have it's session id set.
	 *
	 * @param loginForm -
	 *            The url where the form is located
	 * @param credential -
	 *            The object containing authentication information. When calling this method,
	 *            the credential should have the username and password set
	 * @return true if the call was successful, false if unsuccessful
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public boolean authenticate(String loginForm, SessionCredential credential) throws Exception {
		String sessionId = null;
		AbstractHttpClient httpClient = null;
		HttpResponse response = null;

		// Client
		httpClient = new DefaultHttpClient();
		if(WRAP_HTTP_CLIENT)
			httpClient = SessionUrlApacheAccessor.wrapClient(httpClient);

		HttpEntity entity = null;

		String init = loginForm;
		String loginUrl = loginForm + AUTH_LOCATION;


		try {
			// -----------
			// Initial page
			init = loginForm;
			System.out.println("====> init: " + init);
			response = httpClient.execute(new HttpGet(init));
			// Get first cookie if any to pass in after login
			Header cookie = response.getFirstHeader(RESPONSE_HEADER_COOKIE);
			entity = response.getEntity();
			System.out.println("entity:\n" + EntityUtils.toString(entity));

			// ----
			// Auth code

			loginUrl = loginForm + AUTH_LOCATION;
			System.out.println("====> auth: " + loginUrl);
			HttpPost authPost = new HttpPost(loginUrl);

			// Set the parameters of the form to submit
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(AUTH_USERNAME, credential.getUsername()));
			nameValuePairs.add(new BasicNameValuePair(AUTH_PASSWORD, credential.getPassword()));
			authPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, default_charset));

			// Post the form
			response = httpClient.execute(authPost);
			entity = response.getEntity();

			// Check to see if login was successful
			Header location = response.getFirstHeader(HEADER_LOCATION_ID);
			if (location != null && cookie != null) { // Successful auth
				HeaderElement[] elements = cookie.getElements();
				for (int i = 0; i < elements.length; i++) {
					HeaderElement el = elements[i];
					if (el.getName().equals(HEADER_SESSION_ID)) {
						System.out.println("Session header:" + el.getName());

						if (USE_FULL_SESSION_ID) {
							sessionId = el.toString();
						} else {
							sessionId = el.getValue();

						}
					}
				}
			}

			// -----------

			Header[] rhs = response.getAllHeaders();
			System.out.println("Login form get: " + response.getStatusLine());

			// consume response to free up connection
			EntityUtils.consume(entity);

		} finally {
			// Shuts down ALL the connections
			httpClient.getConnectionManager().shutdown();
		}

		// -------------
		// DEBUG OUT
		System.out.println("DEBUG:: SessionURLUtil::authenticateSessionHttpClient: ses id = "
				+ (sessionId != null ? "<received>" : null));

		if (sessionId != null) {
			credential.setSessionId(sessionId);
			return true;
		}
		credential.setSessionId(null);
		return false;

	}

}
