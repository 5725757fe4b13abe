package jpl.mipl.mars.viewer.finder;

import java.util.List;

/**
 * 
 * UnderlySelector.Java
 * 
 * Selects the product an overlay is drawn on from a list of candidates.
 */

public interface UnderlySelector {

	/**
	 * Selects one of the underlays, may return null
	 */
	public Object select(List<Object> underlays);

	/**
	 * Selects the underlay that suits identity, may return null
	 */
	public Object select(List<Object> underlays, Object identity);

}
