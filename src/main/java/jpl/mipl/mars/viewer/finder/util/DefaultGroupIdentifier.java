package jpl.mipl.mars.viewer.finder.util;

/**
 * Default, dummy <code>GroupIdentifier</code> that merely returns null
 * 
 */

public class DefaultGroupIdentifier implements GroupIdentifier {
    public DefaultGroupIdentifier() {
        super();
    }

    /**
     * Never throws; every product gets a null group id.
     */
    public String getGroupId(String productName) throws GroupIdentifierException {
        return null;
    }
}
