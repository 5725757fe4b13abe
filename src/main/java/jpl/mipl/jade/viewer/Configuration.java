/*
 * Adds an image configuration property key to the inherited viewer configuration interface.
 */
package jpl.mipl.jade.viewer;

public interface Configuration extends jpl.mipl.mars.viewer.api.Configuration 
{
	public static final String IMAGE_CONFIG_PROPERTY = "jade.image.config";
}
