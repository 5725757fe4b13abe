package jpl.mipl.mars.viewer.finder.util;

/**
 * GroupIdentifier An interface that objects that can compute and serialize a group identity string from a known not null
 * source or class of sources.
 * 
 * Implementations may modify the available sources as needed by changing the state of its owner.  This facility is for
 * unqiueness, and there are no guarantees that a returned string will be the ideal short identifier.  Do not depend on
 * parsing the returned string.
 * 
 */
public interface GroupIdentifier {
	
	/** Compute the group identifier for the supplied name.  Do not parse this result! **/
	public String getGroupId( String aName) throws GroupIdentifierException;

}
