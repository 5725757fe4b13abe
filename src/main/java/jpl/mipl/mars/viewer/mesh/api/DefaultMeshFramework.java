/*
 * Disabled MeshFramework: isEnabled reports false and getAntillesService returns null.
 */
package jpl.mipl.mars.viewer.mesh.api;

import jpl.mipl.mars.viewer.mesh.antilles.AntillesService;

public class DefaultMeshFramework implements MeshFramework {

	@Override
	public AntillesService getAntillesService() {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

}
