package jpl.mipl.mars.viewer.finder.util;

/**
 * GroupIdentifierException An exception thrown by concrete implementations of GroupIdentifier.
 * 
 */
public class GroupIdentifierException extends Exception {
	/** Construct a GroupIdentifierException with the specified detail message. **/
	public GroupIdentifierException(String aMessage) {
		// Checked, since it extends Exception, so every caller of GroupIdentifier.getGroupId must
		// catch or declare it.
		super(aMessage);
	}

    /** Construct a GroupIdentifierException with the specified detail message and cause. **/
    public GroupIdentifierException(String aMessage, Throwable aThrowable) {
        super(aMessage, aThrowable);
    }

    /** Construct a GroupIdentifierException with the specified cause. **/
    public GroupIdentifierException(Throwable aThrowable) {
        super(aThrowable);
    }
}
