/*
 * Implements result wrapping as a pass-through: wrapResult returns the given RDR result itself and
 * never reads the property manager.
 */
package jpl.mipl.mars.viewer.finder.util;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;

public class DefaultResultWrapper implements MissionResultWrapper {
    public DefaultResultWrapper() {
        super();
    }

    public RdrResult wrapResult(RdrResult baseResult, PropertyManager pm) {
        return baseResult;
    }
}
