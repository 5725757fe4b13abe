package jpl.mipl.mars.viewer.finder.util;

import jpl.mipl.mars.viewer.api.ProjectedStereoRdrResult;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;

/**
 * EyeProjectionResultWrapper
 * A MissionResultWrapper implementation able to wrap a RdrResult as a ProjectedStereoRdrResult.  Can be used
 * by the DispatchableResultWrapper or independently.
 * 
 *
 */
public class EyeProjectionResultWrapper implements MissionResultWrapper {
	@Override
	public RdrResult wrapResult(RdrResult result, PropertyManager context) {
		// A null context means stereo is off; otherwise the "stereo_enabled" property decides. A
		// new wrapper is always returned.
		boolean stereoEnabled = (context == null) ? false : context.getBooleanProperty("stereo_enabled");
			
		return new ProjectedStereoRdrResult(result, stereoEnabled);
	}
}
