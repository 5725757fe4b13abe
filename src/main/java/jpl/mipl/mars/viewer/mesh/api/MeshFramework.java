/*
 * Gives access to an AntillesService and reports whether the mesh framework is enabled.
 */
package jpl.mipl.mars.viewer.mesh.api;

import jpl.mipl.mars.viewer.mesh.antilles.AntillesService;

public interface MeshFramework {
	public AntillesService getAntillesService();
	public boolean isEnabled();

}
