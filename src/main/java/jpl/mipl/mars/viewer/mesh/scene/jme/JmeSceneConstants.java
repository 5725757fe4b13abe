package jpl.mipl.mars.viewer.mesh.scene.jme;

/**
 * Various constants used by JME scene and app classes
 *
 */
public interface JmeSceneConstants {

	/**
	 * Setting this system property to true will force setting up
	 * classes that limit to OpenGL levels 1 and under.
	 */
	public static final String SYSPROP_OPENGL1_FORCED = "miv.mesh.opengl1.force";
	
	/**
	 * JME logging debug system property
	 */
	public static final String SYSPROP_JME_LOGGING_ON = "miv.mesh.jme.logging.debug";
	
	/**
	 * For users who cannot run JME3, they can provide a completely custom
	 * renderer instead.  Note : EXPERIMENTAL as of now.
	 */
	public static final String SYSPROP_JME_CUSTOM_RENDERER = "miv.mesh.jme.custom.renderer";
	
	
	/**
	 * If JME3's render system is OpenGL2 or greater, we use this app implementation
	 */
	public static final String JMECTXT_APP_CLASSNAME = "jpl.mipl.mars.viewer.mesh.scene.jme.app.MivMeshAppJmeV1"; 
		
	
	/** 
	 * If JME3's render system is OpenGL1, we use this app implementation
	 */
	public static final String AWTCTXT_APP_CLASSNAME = "jpl.mipl.mars.viewer.mesh.scene.jme.app.MivMeshAppV1";
	
	/**
	 * The PROP_ keys name scene settings and the EVENT_ keys name one-off actions. Only the string
	 * values link sender and receiver, so changing a value breaks every match on the old text.
	 */
	public final static String PROP_ORIGIN_AXIS_ENABLED = "jme_scene_prop_origin_axis_enabled";
	
	public final static String PROP_CAMERA_PIVOT_DISPLAYED = "jme_scene_prop_camera_pivot_displayed";
	
	public final static String PROP_WIREFRAME_MODE = "jme_scene_wireframe_enabled";
	
	public final static String PROP_SPEED_VALUE = "jme_scene_speed_value";
	
	public final static String PROP_RESET_CAM_NEW_MODEL = "jme_scene_reset_cam_when_new_model";
	
	/**
	 * Events carry no stored value, unlike the PROP_ keys above.
	 */
	public static final String EVENT_RESET_CAMERA = "jme_scene_event_reset_camera";
	
	public static final String EVENT_CAMERA_VIEW_ALL = "jme_scene_event_camera_view_all";
	
}
