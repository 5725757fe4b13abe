/*
 * Logs in through a servlet-style login form. It fetches the location to get a session cookie,
 * posts the username and password to the form check path under that location, then fetches the
 * location again. A credential carrying the first session id and the client's cookies is returned
 * only when the exchange looks like a login took place; otherwise the result is null. A second
 * method reports whether a later response replaced the session id a credential holds, which means
 * login must be repeated. Each authenticate call builds its own HTTP client and shuts its
 * connections down afterwards.
 */
package jpl.mipl.mars.viewer.security;

import java.io.IOException;
import java.net.URL;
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
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class FormBasedAuthenticator implements Authenticator {
	static final protected boolean printDebug = false;
	public static final String AUTH_LOCATION = "/j_security_check";
	public static final String AUTH_USERNAME = "j_username";
	public static final String AUTH_PASSWORD = "j_password";
	 
	@Override
	public SessionCredential authenticate(String location, String username, String password) throws CredentialException {
		SessionCredential credential = null;
		
		String sessionId = null;
		try {
			DefaultHttpClient pristineClient = new DefaultHttpClient();
			AbstractHttpClient client = pristineClient;
			URL url = new URL(location);
			// The accessor decides per URL whether to wrap the client. When the wrapper is not a
			// DefaultHttpClient, cookies are read from the unwrapped client instead.
			boolean wrap = SessionUrlApacheAccessor.shouldWrapClient(url);
			if (wrap) {
				client = SessionUrlApacheAccessor.wrapClient(client);
			}
			try{
				HttpGet httpget = null;
				HttpEntity entity = null;
				HttpResponse response = null;
				
				httpget = new HttpGet(location);
			    response = client.execute(httpget);
			    
			    // Only the first Set-Cookie header of the first GET is kept; its JSESSIONID
			    // becomes the credential's session id.
			    Header setCookieInit = response.getFirstHeader("Set-Cookie");
			    entity = response.getEntity();
			    // Each entity is consumed so the connection can serve the next request on the same
			    // client.
			    EntityUtils.consume(entity);
			    
			    String postLocation = location+AUTH_LOCATION;
		    	HttpPost httppost = null;
			    httppost = new HttpPost(postLocation);
			      
		    	List <NameValuePair> nvps = new ArrayList <NameValuePair>();
		    	nvps.add(new BasicNameValuePair(AUTH_USERNAME, username));
		    	nvps.add(new BasicNameValuePair(AUTH_PASSWORD, password));
		    	httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			    
			    response = client.execute(httppost);
			    
				Header location2 = response.getFirstHeader("Location");
	    
			    Header setCookie2 = response.getFirstHeader("Set-Cookie");

			    entity = response.getEntity();
			    EntityUtils.consume(entity);
			    
			    
			    if (printDebug) {
			    	System.out.println("Posting location= "+location2+"; set-cookie= "+setCookie2);	
			    }
			    // The first GET is sent again after the post, and cookies are then taken from the
			    // client's cookie store.
			    response = client.execute(httpget);
			    List<Cookie> cookies = null;
			    if (client instanceof DefaultHttpClient) {
			    	cookies = ((DefaultHttpClient) client).getCookieStore().getCookies();
			    } else {
			    	DefaultHttpClient defaultClient = pristineClient;
			    	cookies = defaultClient.getCookieStore().getCookies();
			    }
			    response.getFirstHeader("JSESSIONIDSSO");
			    entity = response.getEntity();
			    EntityUtils.consume(entity);
			    
			    // Example: the GET sets JSESSIONID=abc and the post answers with a Location
			    // header, so this is true and the session id is abc. If the post has neither
			    // Location nor Set-Cookie, the result is null.
			    boolean hasSetCookie = (setCookieInit != null) && ((location2 != null) || (setCookie2 != null));

			    // Grab the JSESSIONID from the initial Set-Cookie header
			    if (hasSetCookie) {
			    	HeaderElement[] setCookieInitElements = setCookieInit.getElements();
			    	for (int i = 0; i < setCookieInitElements.length; i++) {
			    		HeaderElement setCookieInitElement = setCookieInitElements[i];
			    		String name = setCookieInitElement.getName();
			    		// If several elements are named JSESSIONID, the last one wins.
			    		if (name.equals("JSESSIONID")) {
			    			sessionId = setCookieInitElement.getValue();
			    		} 
			    	}
			    }
			    response.getAllHeaders();
		      
			    entity = response.getEntity();
			    EntityUtils.consume(entity);
			    // A login whose first response set no JSESSIONID gives null rather than an
			    // exception.
			    if (sessionId != null && cookies != null) {
			    	credential = new SessionCredential(username, password, location);
			    	credential.setSessionId(sessionId);
				    credential.setSharedCookies(cookies);
			    }
		
			} finally {
				// Runs on both success and failure so the client's connections are released.
				client.getConnectionManager().shutdown();
			}
		} catch (IOException ioe) {
			// A malformed location is an IOException too, so it also lands here.
			throw new CredentialException("Could not authenticate session due to IO error: "+ioe.getMessage());
		}
		return credential;
	}
	
	@Override
	public boolean isAuthenticationRequired(SessionCredential credential, Object responseObject) throws CredentialException {
		boolean isRequired = false;
		// Anything other than an HttpResponse never calls for login.
		if (!(responseObject instanceof HttpResponse)) {
			return isRequired;
		}
		HttpResponse response = (HttpResponse) responseObject;
		List<Cookie> responseCookies = credential == null ? null : credential.getSharedCookies();
		if (responseCookies != null && !responseCookies.isEmpty()) {
			String priorSession = SessionUrlApacheHelper.getCookieValue("JSESSIONID", responseCookies);
			if (priorSession == null) {				// no prior session, so nothing to re-authenticate
				return isRequired;
			}
			Header[] cookieHeaders = response.getHeaders("Set-Cookie");
			String newSession = SessionUrlApacheHelper.getCookieValue("JSESSIONID", cookieHeaders);
			// Example: the credential holds JSESSIONID abc and the response sets xyz, so this is
			// true. If the response sets abc again or sends no Set-Cookie, it is false.
			if (priorSession != null && newSession != null && !priorSession.equals(newSession)) {
				isRequired = true;
			}
		}
		
		return isRequired;
	}
}
