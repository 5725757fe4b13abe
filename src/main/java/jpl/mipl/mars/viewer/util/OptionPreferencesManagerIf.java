/*
 * Operations shared by the main preference manager and its sub-managers.
 */
package jpl.mipl.mars.viewer.util;

public interface OptionPreferencesManagerIf {
	public void load ();
	public void reset ();
	public void setEnabled (boolean enable);
	public boolean isEnabled ();
}
