package jpl.mipl.mars.viewer.finder.w10n;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;

/**
 * URL and network utilities
 * 
 */
public class UrlUtils {
	/**
	 * Used for both the connect and the read timeout.
	 */
	public static final int PROPERTY_W10N_TIMEOUT_MS = 5000; // Default 5 sec (in milliseconds)

	public static URL getHostPortUrl(URL origin_url) {
		URL url = null;

		try {
			if (origin_url.getProtocol() != null && origin_url.getHost() != null) {
				String host_url = null;
				host_url = origin_url.getProtocol() + "://" + origin_url.getHost();
				// getPort is -1 when no port is given, so the default port is not written out.
				if (origin_url.getPort() != -1) {
					host_url += ":" + origin_url.getPort();
				}
				url = new URL(host_url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * Get the host portion (protocol, host, port) of the provided URL, and then
	 * call testUrl method.
	 */
	public static boolean testUrlHostPort(URL url) {
		boolean exists = true;

		try {
			URL host_url = getHostPortUrl(url);
			if (host_url == null) {
				exists = false;
			} else {
				exists = testUrl(host_url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exists = false;
		}
		return exists;
	}

	/**
	 * Test to see if the url exists/opens. Sets redirect following to true.
	 */
	public static boolean testUrl(URL url) {
		return testUrl(url, true);
	}

	/**
	 * Test if URL exists by checking the HTTP response of a HEAD request
	 * rather than just trying to obtain an input stream from a connection (the
	 * later takes much longer).
	 * 
	 * Disconnects afterwards. Redirects are only followed if the
	 * follow_redirect parameter is true.
	 * 
	 */
	public static boolean testUrl(URL url, boolean follow_redirect) {
		boolean exists = false;

		// See if default following of redirects is enabled.
		boolean isFollowingRedirects = HttpURLConnection.getFollowRedirects();
		HttpURLConnection connection = null;

		try {
			connection = (HttpURLConnection) url.openConnection();

			// Disable redirects
			if (!follow_redirect) {
				HttpURLConnection.setFollowRedirects(false);
				connection.setInstanceFollowRedirects(false);
			}

			// Read and connection timeouts are set to 5 seconds
			connection.setReadTimeout(PROPERTY_W10N_TIMEOUT_MS);
			connection.setConnectTimeout(PROPERTY_W10N_TIMEOUT_MS);
			// Only retrieve the headers, then disconnect
			connection.setRequestMethod("HEAD");
			int response_code = connection.getResponseCode();
			// Redirect codes 301 and 302 count as accessible. When redirects are followed, the
			// code seen is that of the final target.
			if (response_code == 200 || response_code == 202 || response_code == 301 || response_code == 302) {
				exists = true;
			} else {
				System.err.println("HTTP response code: " + response_code);
			}
		} catch (MalformedURLException e) {
			// The finally block still disconnects and restores the redirect setting on these early
			// returns.
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}

			// Reset the following of redirects
			HttpURLConnection.setFollowRedirects(isFollowingRedirects);
		}
		return exists;
	}

	/**
	 * Try to open https connection for the given url.
	 */
	public static InputStream openHttpsUrl(URL url) {
		InputStream in = null;
		try {
			// A non-https URL fails the cast and is caught below. Any failure returns null, and a
			// returned stream must be closed by the caller.
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			in = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			if (in != null) {
				try {
					in.close();
				} catch (IOException ie) {
					ie.printStackTrace();
				}
			}
		}
		return in;
	}

	/**
	 * Command-line check whether a URL is accessible; opens it in a browser if
	 * it is.
	 */
	public static void main(String[] args) {
		URL url = null;
		if (args.length == 1) {
			String url_str = args[0];
			try {
				url = new URL(url_str);
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(1);
			}
		} else {
			System.err.println("Missing required URL");
			System.exit(1);
		}

		// The server is checked first, so an unreachable host is reported differently from a
		// missing resource.
		if (testUrlHostPort(url)) {
			if (testUrl(url)) {
				System.out.println("URL " + url + " is accessible");
				openUrl(url);
			} else {
				System.out.println("URL " + url + " was NOT accessible");
			}
		} else {
			System.out.println("Server associated with " + url + " was NOT accessible");
		}
	}

	/**
	 * Open the given URL in a web browser
	 * 
	 * @param url
	 */
	public static void openUrl(URL url) {
		try {
			// Open in JVM web browser
			Desktop desktop = Desktop.getDesktop();
			if (desktop.isSupported(Desktop.Action.BROWSE)) {
				desktop.browse(url.toURI());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Remove all ending slashes from end of string (does not need to be
	 * constrained to a URL). A single "/" is kept.
	 * 
	 * @param str
	 *            string
	 * @return string with no ending slashes
	 */
	public static String removeEndingSlash(String str) {
		// For example, "a//" gives "a" and "//" gives "/". Must not be passed null.
		while (str.endsWith("/") && str.length() > 1) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * Return url's parent. This is just an end-of-string parse up to the last
	 * slash, so don't use for actual file URL, just for directory nodes.
	 */
	public static String getParentUrl(String url) {
		// For example, "a/b/" gives "a/b" and "a/b" gives "a". A string without "/" is returned
		// unchanged.
		int pos = url.lastIndexOf("/");
		if (pos != -1) {
			return url.substring(0, pos);
		} else {
			return url;
		}
	}

}
