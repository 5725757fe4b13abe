/*
 * Wraps a mesh location string and its file finder. It records once, at construction, whether
 * FileResourceUtils classifies the location as local.
 */
package jpl.mipl.mars.viewer.mesh.api;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

public class MeshReference {
	MarsImageFileFinder finder;
	String meshLocation;
	boolean isLocal;

	public MeshReference(MarsImageFileFinder finder, String meshLocation) {
		this.finder = finder;
		this.meshLocation = meshLocation;

    init();
	}

  protected void init() {
    //check if location is local or not
    isLocal = FileResourceUtils.isLocal(meshLocation);
  }

  public boolean isLocal() {
    return isLocal;
  }

  @Override
  public String toString() {
    return meshLocation;
  }

	public String getLocation() {
		return meshLocation;
	}

	public MarsImageFileFinder getFinder() {
		return finder;
	}
} // end MeshReference
