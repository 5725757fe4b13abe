package jpl.mipl.mars.viewer.finder.mission.phx;

import jpl.mipl.mars.viewer.finder.MissionSpecFileInfo;
import jpl.mipl.mars.viewer.finder.util.DefaultUiContext;

/**
 *	A simple UiContext for the Phoenix mission that uses the default behaviour.
 */
public class PhxUiContext extends DefaultUiContext {

	/**
	 * All behaviour comes from DefaultUiContext; this only passes the mission file info through.
	 */
	public PhxUiContext(MissionSpecFileInfo fileInfo) {
		super(fileInfo);
	}

}
