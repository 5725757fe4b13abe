/*
 * Read-only view of a finder grouping and its member finder ids.
 */
package jpl.mipl.mars.viewer.finder.config;

public interface VirtualFileFinder {

	public String getId();

	public String getFamily();

	public String getDescription();

	public String[] getFinders();

}
