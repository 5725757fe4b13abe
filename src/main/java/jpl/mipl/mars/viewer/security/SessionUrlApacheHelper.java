package jpl.mipl.mars.viewer.security;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.cookie.Cookie;

/**
 * <p>
 * (INTERNAL INTERFACE) SessionUrlApacheHelper implements common helper
 * methods for building {@link SessionUrlResult} objects from HttpClient
 * responses.
 * </p>
 * 
 * 
 */
public class SessionUrlApacheHelper {

	/**
	 * Helper method to create a SessionUrlResult object based on content from the
	 * HttpClient call.
	 * 
	 * @param response   - The HttpClient HttpResponse object
	 * @param reqCookies - The original cookies passed in with the client request
	 * @return A SessionUrlResult object that represents a possible successful
	 *         retrieval
	 */
	public static SessionUrlResult createResult(HttpResponse response, List<Cookie> reqCookies) {
		SessionUrlResult result = null;
		// The checks run in this order and the first non-null result wins. A non-2xx status or a
		// changed session never reaches the stream step.
		result = checkResponseCode(response); // Check status code returned from
												// server
		if (result != null)
			return result;
		result = checkSessionCookies(response, reqCookies); // Sees if our
															// session has
															// timed-out
		if (result != null)
			return result;

		return createStreamResult(response);
	}

	/**
	 * Creates a result holding the response content stream.
	 * 
	 * @param response the HttpClient response
	 * @return a RESOURCE_FOUND result with the stream, or an error result
	 */
	protected static SessionUrlResult createStreamResult(HttpResponse response) {
		SessionUrlResult result = null;
		// Our stream parsing went fine
		try {
			InputStream in = response.getEntity().getContent();
			if (in != null)
				result = new SessionUrlResult(in, SessionUrlResult.RESOURCE_FOUND);

		} catch (IOException ioe) {
			// A read failure maps to IO_ERROR, and a null stream maps to RESOURCE_NOT_FOUND below.
			result = new SessionUrlResult(SessionUrlResult.IO_ERROR);
		}

		// a problem occurred
		if (result == null) {
			result = new SessionUrlResult(SessionUrlResult.RESOURCE_NOT_FOUND);
		}

		return result;
	}

	/**
	 * Maps the HTTP status of the response to a result code.
	 * 
	 * @param response the HttpClient response
	 * @return an error result, or null if the status means the resource was found
	 */
	protected static SessionUrlResult checkResponseCode(HttpResponse response) {
		SessionUrlResult result = null;

		StatusLine status = response.getStatusLine();
		// With no status line, result stays null and the response is treated as found.
		if (status != null) {
			// For example, 404 gives RESOURCE_NOT_FOUND, and 302 gives UNDEFINED. Both are error
			// results, so redirects are not followed into a stream.
			int code = SessionUrlResult.covertHttpToReturnCode(status.getStatusCode());
			if (code != SessionUrlResult.RESOURCE_FOUND) {
				result = SessionUrlResult.create(code);
			}
		}
		return result;
	}

	/**
	 * @param response   the HttpClient response
	 * @param reqCookies the cookies sent with the request
	 * @return a NOT_AUTHENTICATED result if the session changed, otherwise null
	 */
	protected static SessionUrlResult checkSessionCookies(HttpResponse response, List<Cookie> reqCookies) {
		SessionUrlResult result = null;
		// check for expired session by comparing request session
		// and response session values
		if (reqCookies != null && !reqCookies.isEmpty()) {
			// The comparison happens only when the request cookies hold a non-empty JSESSIONID.
			String reqSessionId = getCookieValue(SessionUrlApacheAccessor.HEADER_SESSION_ID, reqCookies);
			if (reqSessionId == null) { // Not passing a session id means you're not requesting a protected resource.
				return result;
			}
			String resSessionVal = getCookieValue(SessionUrlApacheAccessor.HEADER_SESSION_ID,
					response.getHeaders(SessionUrlApacheAccessor.RESPONSE_HEADER_COOKIE));
			// A response without a JSESSIONID Set-Cookie passes. For example, request "abc" with
			// response "xyz" gives NOT_AUTHENTICATED, while request "abc" with no response id
			// gives null.
			boolean reauthRequired = (reqSessionId != null && resSessionVal != null && !reqSessionId.equals(resSessionVal));
			if (reauthRequired) {
				result = SessionUrlResult.create(SessionUrlResult.NOT_AUTHENTICATED);
			}
		}
		return result;
	}

	// ----------

	protected static String getCookieValue(String name, List<Cookie> cookies) {
		String sessionVal = null;

		int sz = cookies == null ? 0 : cookies.size();
		// Names match case-insensitively. Empty or null values are skipped, so a later cookie with
		// the same name and a value can still match.
		for (int i = 0; i < sz && sessionVal == null; i++) {
			Cookie c = cookies.get(i);
			String cName = c.getName();
			String cVal = c.getValue();

			if (cName.equalsIgnoreCase(name)) {
				if (cVal != null && !cVal.isEmpty()) {
					sessionVal = cVal;
				}
			}

		}

		return sessionVal;
	}

	// ----------

	protected static String getCookieValue(String name, Header[] headers) {
		String sessionVal = null;

		int sz = headers == null ? 0 : headers.length;
		for (int i = 0; i < sz && sessionVal == null; i++) {
			HeaderElement[] elements = headers[i].getElements();
			// Unlike the list version, the first element with a matching name wins even when its
			// value is null or empty.
			for (int j = 0; j < elements.length && sessionVal == null; j++) {
				HeaderElement c = elements[j];
				if (c.getName().equalsIgnoreCase(name)) {
					sessionVal = c.getValue();
				}
			}
		}

		return sessionVal;
	}

}
