/*
 * Checked finder exception that carries a numeric error code with its message, read through
 * getErrno.
 */
package jpl.mipl.mars.viewer.finder;

public class FileFinderException extends Exception {

	private int _errno;
	
	public FileFinderException(String msg, int errno) {
		super(msg);
		_errno = errno;
	}
		
	public final int getErrno() {
		return _errno;
	}
}
