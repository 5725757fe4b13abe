/*
 * Names the keys of the application's configuration properties, one String constant per setting,
 * each holding the literal key text. The interface declares only constants, so callers can read
 * them statically or pick them up by implementing it. Because each is a compile-time constant,
 * code that uses one gets the literal copied in when compiled, and must be recompiled if a value
 * here changes.
 */
package jpl.mipl.mars.viewer.api;

/**
 * Defines global configuration parameters.
 */
public interface Configuration {
	/**
	 * These key values share a dotted lowercase prefix with most keys below; a key is matched by
	 * its exact text, so renaming a value breaks any stored configuration written under the old
	 * text.
	 */
	public static final String LOOK_AND_FEEL = "miv.ui.lnf";
	public static final String VIEW_MODE = "miv.view.mode";
	public static final String STEREO_MODE = "miv.stereo.mode";
	public static final String STEREO_HARDWARE_FORCE_MODE = "miv.hardware.mode.force";
	public static final String ENABLE_GROUP_ID = "miv.group.ids.enable";
	
	/**
	 * Three parallel keys that differ only in their middle segment, so each labelled category can
	 * be toggled on its own.
	 */
	public static final String IDD_ALWAYS_LABEL = "miv.idd.always.label";
	public static final String ARMREACH_ALWAYS_LABEL = "miv.armreach.always.label";
	public static final String ARMPRELOAD_ALWAYS_LABEL = "miv.armpreload.always.label";
	
	/**
	 * Unlike most keys in this interface, the two repaint keys use a different leading segment, so
	 * a search for keys by the common prefix will not find them.
	 */
	public static final String REPAINT_IMMEDIATE = "jade.repaint.immediate";
	public static final String REPAINT_MODE = "jade.repaint.mode";	
	
	public static final String DISABLE_EE = "miv.disable.ee";
	
	public static final String EDR_SORT_MODE = "miv.edr.sort.mode";
	
	public static final String POPUPMENU_LIGHTWEIGHT = "miv.popupmenu.lightweight";
	
	public static final String EDR_REFRESH_RDRS = "miv.edr.refresh.rdrs";
	
	/**
	 * Two separate keys with different text; setting one does not set the other.
	 */
	public static final String PREFERENCES_MODE_OFF = "miv.prefs.off";
	public static final String PREFERENCES_DISABLED = "miv.disable.prefs";

	public static final String DOCUMENTATION_LOCATION = "miv.documentation.location";
	public static final String DOCUMENTATION_DISABLED = "miv.documentation.disabled";
	
	public static final String HTTPS_CHECK_DISABLED = "miv.https.check.disabled";
	
	public static final String INITIAL_ROOT = "miv.initial.root";
	public static final String INITIAL_TYPE = "miv.initial.type";
	
	public static final String SESSIONURL_DEBUG = "miv.sessionurl.debug.enabled";
	public static final String SESSIONURL_DUMP = "miv.sessionurl.dumpstream.enabled";
	public static final String IMAGELOADER_DUMP = "miv.imageloader.dumpstream.enabled";
	
	public static final String REDIRECT_IO = "miv.io.redirect";
	
	public static final String ZOOM_FIT_THUMBNAILS = "miv.zoom.fit.thumbnails";
	
	public static final String LABEL_WINDOW_RESIZE_ALWAYS = "miv.label.view.resize.always";	
	
	public static final String ZOOM_FIT_SWINGONCE = "miv.zoom.fit.swingonce";	
	
	public static final String IMAGESET_ASYNC_UPDATE_MOUSE = "miv.imageset.async.mouseupdate";	
	
	/**
	 * Most of these keys, like the factory keys below, have no leading application segment at all,
	 * so they share a flatter key space than the rest.
	 */
	public static final String IMAGE_CONFIG_PROPERTY = "miv.image.config";
	public static final String FILE_FINDER_CONFIG_PROPERTY = "file.finder.config";
	public static final String FINDER_PRESET_CONFIG_PROPERTY = "finder.preset.config";
	public static final String FILE_FINDER_DIALOG_OK_ENALBED = "finder.dialog.ok.enabled";
	
	public static final String CONTENT_FACTORY_SHOW_EXCEPTION = "contentfactory.show.exception";
	public static final String OVERLAY_FACTORY_SHOW_EXCEPTION = "overlayfactory.show.exception";
	
	public static final String HELP_EXTENSION_CONFIG_PROPERTY = "help.extension.config";
	
	public static final String LOG_AUTOSHOW_DISABLED = "miv.log.autoshow.disabled";
	
	/**
	 * Names a property whose value is a file location, with the same role as the
	 * DEFAULT_PHOENIX_IMAGE_ID_FILE constant in Constants.
	 */
	public static final String PHOENIX_IMAGE_ID_FILE = "miv.phx.imageid.file";
	
	public static final String STRETCH_TYPE = "miv.stretch.type";
	
	public static final String FILE_FINDER_DIALOG_ADVANCED_DISABLED = "miv.finder.dialog.disabled";
	
	public static final String SAVE_IMAGE_DEFAULT_EXTENSION = "miv.save.default.extension";
	
	public static final String THUMBNAIL_LOADER_DEBUG_ENABLED = "miv.thumbnailloader.debug.enabled";
	
	
	public static final String IMAGE_DESCR_PROPERTY = "miv.image.description.config";
	
	public static final String STAGE_SELECT_DEFAULT = "miv.stage.select.default";
	
	public static final String GEOMETRY_SELECT_DEFAULT = "miv.geometry.select.default";
	
	public static final String SHOW_MODTIME_AS_MILLIS = "miv.modtime.millis";
	
	public static final String MSL_FINDER_FORCE_INCLUDE_MESHES = "miv.msl.force.include.meshes"; 
	
	public static final String TASK_PERCENT_DEBUG_ENABLED = "miv.taskpercent.debug.enabled";
}
