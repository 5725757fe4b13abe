/*
 * Wraps a result by handing it to the result wrapper of whichever bundled finder matches the
 * result's request. The matching finder is found from the image types in the request's EDR group.
 * When no finder or no wrapper is found, the result comes back unchanged.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.Iterator;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;

/**
 * DispatchableResultWrapper A MissionResultWrapper implementation that is compatible with DispatchableMarsImageFileFinder,
 * may wrap, and dispatch to the result wrappers know to the underlying MarsImageFileFinder implementations bundled into
 * a DispatchableMarsImageFileFinder implementation.
 *
 */
public class DispatchableResultWrapper implements MissionResultWrapper {

	DispatchableMarsImageFileFinder finder;
	
	public DispatchableResultWrapper(DispatchableMarsImageFileFinder aFinder) {
		this.finder = aFinder;
	}

	@Override
	public RdrResult wrapResult(RdrResult result, PropertyManager appContext) {
		MarsImageFileFinder usedFinder = getFileFinder(result);
		if (usedFinder != null) {
			MissionResultWrapper resultWrapper = usedFinder.getResultWrapper();
			if (resultWrapper != null) {
				return resultWrapper.wrapResult(result, appContext);
			}
		}
		return result;
	}
	
	
	/**
	 * Tries each element of the EDR group in iteration order, using its toString as the image
	 * type, and stops at the first one the dispatcher maps to a finder; a null request or group
	 * yields null.
	 */
	protected MarsImageFileFinder getFileFinder(RdrResult result) {
		RdrQuery query = result.getRequest();
		MarsImageFileFinder thisFinder = null;
		if (query != null) {
			EdrGroup edrGroup = query.getEdrGroup();
			if (edrGroup != null) {
				Iterator it = edrGroup.iterator();
				while (it.hasNext() && thisFinder == null) {
					String type = it.next().toString();
					thisFinder = this.finder.getMatchingFileFinder(type);
				}
			}
		}
		
		return thisFinder;
	}

}
