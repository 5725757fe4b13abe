package jpl.mipl.mars.viewer.api;

import java.util.List;

/**
 * Adds writing to RdrResult: entries are grouped under string keys, and uniqueness per key is
 * enforced only when the caller asks for it.
 */
public interface WriteableRdrResult extends RdrResult {
	
	/**
	 * Adds the given RDR entry with the specified key.
	 * @param key
	 * @param rdr
	 * @param enforceUnique flag indicating if the implementation should enforce 
	 * unique entries by key (not necessarily inserting the given object)
	 */
	public void addRdr(String key, Object rdr, boolean enforceUnique);

	/**
	 * Adds the given RDR objects with the specified key.  
	 * 
	 * @param key
	 * @param rdrs
	 * @param enforceUnique flag indicating if the implementation should enforce 
	 * unique entries by key (not necessarily inserting the given object)
	 */
	public void addAllRdrs(String key, List rdrs, boolean enforceUnique);

}
