package jpl.mipl.mars.viewer.finder;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrResult;

/**
 * 
 * MissionResultWrapper.Java
 * 
 * Wraps the RDR result of a query in a mission specific view.
 */

public interface MissionResultWrapper {

	/**
	 * Returns a mission specific wrapping of result, using the given property manager.
	 */
	public RdrResult wrapResult(RdrResult result, PropertyManager model);

}
