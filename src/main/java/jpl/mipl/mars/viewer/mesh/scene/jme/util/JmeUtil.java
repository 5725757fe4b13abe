/*
 * Maps a name to a node name by returning it unchanged.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.util;

public class JmeUtil {

	public static String toNodeName(String name) {
		return name;
	}
}
