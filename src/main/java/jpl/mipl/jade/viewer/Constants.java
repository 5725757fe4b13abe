/*
 * Holds this viewer's version, title and about text, default image and source types, dialog option
 * keys and logo resource paths, built on the inherited viewer constants.
 */
package jpl.mipl.jade.viewer;

public interface Constants extends jpl.mipl.mars.viewer.api.Constants 
	{
	public static final String VERSION = "1.5.8";
	
	/**
	 * The title is built from VERSION, and the about text from this title.
	 */
	public static final String APP_TITLE = "JADE Image Viewer v. " + VERSION;
	
	public static final String APP_ABOUT = APP_TITLE + "\n\n" +
		"Author: Jane Doe,\n" +
		"Multimission Image Processing Lab\n" +
		"Email: jane.doe@mail.example\n";

	// Image/Source type defaults
	public static final String DEFAULT_IMAGE_NAME = "Image";
	public static final String DEFAULT_IMAGE_TYPE = "Image";
	/**
	 * Used as the background type when a background image is given without a type.
	 */
	public static final String DEFAULT_SOURCE_TYPE = "Background";
	
	public static final String OPTION_DIALOG_IMAGE_FILES = "dialog_image_files";
	public static final String OPTION_DIALOG_SOURCE_FILES = "dialog_source_files";
	
	public static final String LOGO_LOCATION =
		"/jpl/mipl/jade/viewer/resources/jiv_logo.png";
	
	public static final String LOGO_SMALL_LOCATION =
		"/jpl/mipl/jade/viewer/resources/jiv_logo_sm.png";
  }
