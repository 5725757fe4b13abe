package jpl.mipl.mars.viewer.security;

import java.io.InputStream;

/**
 * SessionUrlResult acts as an abstraction to support different mechanisms for
 * handling URL based images based on HTTP, HTTPS, and a combination with
 * sessions.
 * <p>
 * It provides an IO result code (IO Error, Server Error, File Not Found),
 * information about image retrieval, and an input stream, {@link #getStream()},
 * that delivers the bytes from the image retrieval, otherwise it is set to be
 * 'null'.
 * <p>
 * 
 */
public class SessionUrlResult {

	// result codes
	public static final int RESOURCE_FOUND = -200;
	/**
	 * All codes are negative, so none equals an HTTP status number.
	 */
	public static final int RESOURCE_NOT_FOUND = -400;
	public static final int SERVER_ERROR = -500;
	public static final int NOT_AUTHENTICATED = -1000;
	public static final int IO_ERROR = -2000;
	public static final int UNDEFINED = -3000;

	// set default values
	protected InputStream inputStream = null;
	protected int resultCode = UNDEFINED;

	// ---------

	/**
	 * Constructor that simply takes result code set to RESOURCE_FOUND with the
	 * stream.
	 * 
	 * @param streamToImageResult
	 */
	public SessionUrlResult(InputStream streamToImageResult) {
		this(streamToImageResult, RESOURCE_FOUND);
	}

	/**
	 * Constructor that takes only a result code; the stream is null.
	 * 
	 * @param resultCode - one of the result codes of this class
	 */
	public SessionUrlResult(int resultCode) {
		this(null, resultCode);
	}

	/**
	 * Constructor that takes the stream and the result code.
	 * 
	 * @param streamToImageResult
	 * @param resultCode
	 */
	public SessionUrlResult(InputStream streamToImageResult, int resultCode) {
		this.inputStream = streamToImageResult;
		this.resultCode = resultCode;
	}

	/**
	 * @return the retrieved stream, or null
	 */
	public InputStream getStream() {
		return inputStream;
	}

	/**
	 * @return the result code
	 */
	public int getResultCode() {
		return resultCode;
	}

	// -----------------

	/**
	 * Static factory method for creating SessionUrlResult objects
	 * 
	 * @param httpCode
	 * @return a result with the given code and no stream
	 */
	public static SessionUrlResult create(int httpCode) {
		// The argument is stored unchanged as the result code. Pass a code from
		// covertHttpToReturnCode; a raw status such as 404 would read as an unknown result code.
		return new SessionUrlResult(httpCode);
	}

	/**
	 * Converts HttpClient status code to result codes of this class.
	 * 
	 * @param httpCode - http status code
	 * @return the matching result code
	 */
	public static int covertHttpToReturnCode(int httpCode) {

		/*
		 * FIXME: TODO: add more error codes that convert nicely.
		 */

		int result = UNDEFINED;
		// Examples: 204 gives RESOURCE_FOUND, 401 gives NOT_AUTHENTICATED, 403 gives
		// RESOURCE_NOT_FOUND, and 503 gives SERVER_ERROR. 1xx, 3xx and values outside 100-599 stay
		// UNDEFINED.
		if (httpCode >= 200 && httpCode < 300) {
			result = RESOURCE_FOUND;
		} else if (httpCode >= 400 && httpCode < 500) {
			switch (httpCode) {
			case 401:
				result = NOT_AUTHENTICATED;
				break;
			default:
				result = RESOURCE_NOT_FOUND;
			}
		} else if (httpCode >= 500 && httpCode < 600) {
			result = SERVER_ERROR;
		}

		return result;
	}

	// -----------

	/**
	 * Determines if the result code is RESOURCE_FOUND and {@link #getStream()} is
	 * not null. The latter is a sanity check based code failing to set the success
	 * code when it should and there is no data.
	 * 
	 * @return true if the resource was retrieved
	 */
	public boolean isSuccessful() {
		// A RESOURCE_FOUND result with a null stream is not successful.
		return resultCode == RESOURCE_FOUND && inputStream != null;
	}

	/**
	 * Converts the result code into a human readable string.
	 * 
	 * @return the description of the result code
	 */
	public String getResultCodeStr() {
		return covertResultCodeToString(resultCode);
	}

	/**
	 * @param resultCode
	 * @return the description of the given result code
	 */
	public static String covertResultCodeToString(int resultCode) {
		String resultStr = null;
		switch (resultCode) {
		case RESOURCE_FOUND:
			resultStr = "Resource found.";
			break;
		case RESOURCE_NOT_FOUND:
			resultStr = "Resource not found.";
			break;
		case SERVER_ERROR:
			resultStr = "Server error.";
			break;
		case NOT_AUTHENTICATED:
			resultStr = "Not authenticated.";
			break;
		case IO_ERROR:
			resultStr = "IO Error.";
			break;
		case UNDEFINED:
			resultStr = "Undefined.";
			break;
		default:
			// Reached by any value that is not one of the constants above, such as a raw HTTP
			// status.
			resultStr = "Unknown result code.";
		}
		return resultStr;
	}

}
