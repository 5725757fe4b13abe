package jpl.mipl.mars.viewer.finder.util;

import jpl.mipl.mars.viewer.api.MeshStereoRdrResult;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;

/**
 * EyeSizeMeshResultWrapper
 * A MissionResultWrapper implementation able to wrap a RdrResult as a MeshStereoRdrResult.  Can be used
 * by the DispatchableResultWrapper or independently.
 * 
 *
 */
public class EyeSizeMeshResultWrapper implements MissionResultWrapper {
	@Override
	public RdrResult wrapResult(RdrResult result, PropertyManager context) {
		// A null context means stereo is off; otherwise the "stereo_enabled" property decides. A
		// new wrapper is always returned.
		boolean stereoEnabled = (context == null) ? false : context.getBooleanProperty("stereo_enabled");
			
		return new MeshStereoRdrResult(result, stereoEnabled);
	}
}
