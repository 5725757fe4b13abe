/*
 * Gathers fixed values shared across the viewer: display text, classpath resource paths, integer
 * and short codes for enumerated choices, error codes, default configuration file paths and the
 * string keys of named options. Each member is a static final constant, so values built from
 * others, such as the titles from VERSION, are fixed at compile time and are copied into every
 * class that uses them. Codes within one family are distinct, but families use separate ranges and
 * separate conventions for their "none" value, so a value means something only next to its own
 * family's constants.
 */
package jpl.mipl.mars.viewer.api;

/**
 * Defines application global constants.
 */
public interface Constants {
	/* Basic JADE Mars Image Viewer Properties */
	public static final String TITLE = "Mars Image Viewer";
	
	public static final String VERSION = "3.3.4";
	/**
	 * Both this and APP_ABOUT are constant expressions built from VERSION, so changing VERSION
	 * changes them too, but only after every class that uses them is recompiled.
	 */
	public static final String APP_TITLE = "Mars Image Viewer v. " + VERSION;
	public static final String APP_ABOUT = "Mars Image Viewer v. " + VERSION 
	+ "\n\nJADE Development Group\nMultimission Image Processing Lab\nEmail: dev.contact@helpdesk.example\n\n";
	
	public static final String MAIL_RECEIPIENT = "app_support@helpdesk.example";	

	/** Fixed resource locations **/
	public static final String LOGO_LOCATION = "/jpl/mipl/mars/viewer/resources/miv_logo.png";
	/**
	 * Each path starts with a slash; when passed to Class.getResource, a leading slash makes the
	 * lookup start at the classpath root, not at the calling class's package.
	 */
	public static final String LOGO_SMALL_LOCATION = "/jpl/mipl/mars/viewer/resources/miv_logo_sm.png";
	public static final String LOGO_LOADING_LOCATION = "/jpl/mipl/mars/viewer/resources/loading.gif";
	public static final String EE_MIV_LOCATION = "/jpl/mipl/mars/viewer/resources/miv_ee.jpg";
	public static final String EE_JADE_LOCATION = "/jpl/mipl/mars/viewer/resources/jade_ee.jpg";
	public static final String EE_JADIS_LOCATION = "/jpl/mipl/mars/viewer/resources/jadis_ee.jpg";
	public static final String EE_ELEFSEE_LOCATION = "/jpl/mipl/mars/viewer/resources/elefsee_ee.gif";
	public static final String EE_ELEFCEE_LOCATION = "/jpl/mipl/mars/viewer/resources/elefcee_ee.png";
	public static final String EE_SW_LOCATION = "/jpl/mipl/mars/viewer/resources/sw_ee.png";
	public static final String EE_ST_LOCATION = "/jpl/mipl/mars/viewer/resources/st_ee.gif";
	public static final String EE_TRN_LOCATION = "/jpl/mipl/mars/viewer/resources/trn_ee.png";
	public static final String EE_MIPL_LOCATION = "/jpl/mipl/mars/viewer/resources/marsmipl_ee.jpg";
	
	public static final String USER_GUIDE_LOCATION = "/jpl/mipl/mars/viewer/resources/userguide.pdf";
	
	
	/* Default Status Messages */
	public static final String NOT_APPLICABLE = "N/A";
	public static final String NO_FILTER_VALUE = "";
  
    /* Defined constants */
    public static final float ZOOM_FACTOR_NULL = -1f;
	/**
	 * The default of 1.0 lies inside the range MIN to MAX, which is 0.02 to 64, a ratio of 3200
	 * between smallest and largest zoom. ZOOM_FACTOR_NULL, at -1, lies below MIN and so can never
	 * equal a factor inside that range.
	 */
	public static final float ZOOM_FACTOR_DEFAULT = 1.0f;
	public static final float ZOOM_FACTOR_MAX = 64.0f;
	public static final float ZOOM_FACTOR_MIN = 0.02f;
            
	/**
	 * The nine eye types take each value from 0 through 8 once, with NONE as 0.
	 */
	public static final int EYE_TYPE_NONE = 0;
	public static final int EYE_TYPE_LEFT = 1;
	public static final int EYE_TYPE_RIGHT = 2;
	public static final int EYE_TYPE_ANAGLYPH = 3;
	public static final int EYE_TYPE_STEREO = 4;
	public static final int EYE_TYPE_MONO = 5;
	public static final int EYE_TYPE_COLORSTEREO = 6;
	public static final int EYE_TYPE_COLORGLYPH = 7;
	public static final int EYE_TYPE_MIXED = 8;
            
    /**
     * Here NONE is -1 and real types start at 0, so a negative test picks out NONE for geometry
     * and stage types.
     */
    public static final int GEOMETRY_TYPE_NONE = -1;
	public static final int GEOMETRY_TYPE_RAW = 0;
	public static final int GEOMETRY_TYPE_NOMINAL = 1;
    public static final int GEOMETRY_TYPE_ACTUAL = 2;
    
    /**
     * Unlike geometry and stage, NONE here is 2, after the real sizes, so a "less than zero" test
     * does not mean no size for this family.
     */
    public static final int SIZE_TYPE_FULL = 0;
	public static final int SIZE_TYPE_THUMBNAIL = 1;
	public static final int SIZE_TYPE_NONE = 2;
    
    public static final int STAGE_TYPE_NONE = -1;
	public static final int STAGE_TYPE_PRIMARY = 0;
	public static final int STAGE_TYPE_SECONDARY = 1;
	public static final int STAGE_TYPE_SPECIAL = 2;
    
    /**
     * NONE is 0 and the eight projection types run 1 through 8, so a zero test means no
     * projection.
     */
    public static final int PROJECTION_TYPE_NONE = 0;
	public static final int PROJECTION_TYPE_CYLINDRICAL = 1;
	public static final int PROJECTION_TYPE_POLAR = 2;
	public static final int PROJECTION_TYPE_CYLINDRICALPERSPECTIVE = 3;

	public static final int PROJECTION_TYPE_ORTHOGRAPHIC = 4;
	public static final int PROJECTION_TYPE_ORTHORECTIFIED = 5;
	public static final int PROJECTION_TYPE_VERTICAL = 6;
	public static final int PROJECTION_TYPE_PERSPECTIVE = 7;
    public static final int PROJECTION_TYPE_SINUSOIDAL = 8;
    
    /**
     * Product types and zoom modes are declared short, not int, so code storing them in an
     * int-typed field needs no cast, but the reverse does.
     */
    public static final short PRODUCT_TYPE_EDR = 0;
	public static final short PRODUCT_TYPE_RDR = 1;
    
    public static final int VISUALIZATION_TYPE_NONE = 0;
	public static final int VISUALIZATION_TYPE_IMAGE = 1;
	public static final int VISUALIZATION_TYPE_MESH = 2;
	    
	public static final short ZOOM_MODE_MANUAL  = 0;
    public static final short ZOOM_MODE_AREA  = 1;
    public static final short ZOOM_MODE_WIDTH = 2;
    public static final short ZOOM_MODE_HEIGHT = 3;
        
    /**
     * Stands for an unknown image type as a literal string, so comparisons with it must use equals
     * and not a check for null.
     */
    public static final String IMAGE_TYPE_UNKNOWN = "***";
    public static final String MESSAGE_NO_IMAGE_SELECTED = "No image selected.";
    
    
    /**
     * NONE is -1; the real sort modes run 0 through 2.
     */
    public static final int SORT_MODE_NONE = -1;
	public static final int SORT_MODE_NAME = 0;
	public static final int SORT_MODE_MODTIME = 1;    
	public static final int SORT_MODE_SCLK = 2;    
	        
    public static final String REPAINT_MODE_STRING_IMMEDIATE = "immediate";
	public static final String REPAINT_MODE_STRING_CACHE = "cache";
	public static final String REPAINT_MODE_STRING_DEFERRED = "deferred";    
	
	/**
	 * PARAMETER_SOL and OPTION_SOL hold the same text, so a comparison by value cannot tell them
	 * apart.
	 */
	public static final String PARAMETER_SOL = "sol";
	public static final String PARAMETER_FILTER_VERSION = "filterVersions";	
    
    /* Rendering String Conversions */
    public static final String STRING_NULL = "NULL";
    public static final String STRING_EMPTY = "Empty";
    
    /* Indices Constants */
    public static final int ALL_INDICES = -101;
	/**
	 * ALL_INDICES and NULL_INDEX are both negative, so neither can match a real list position, and
	 * they differ from each other so "every index" and "no index" stay apart.
	 */
	public static final int NULL_INDEX = -1;
	/**
	 * Equals Integer.MIN_VALUE; in Java, negating it or taking Math.abs of it returns the same
	 * negative value, so arithmetic on a coordinate must check for this value first.
	 */
	public static final int NULL_COORDINATE = Integer.MIN_VALUE;
	
	public static final String NAMESPACE_SEPARATOR = ",";

    /* Error Codes */
    public static final int OK = 0;

    /**
     * Error codes are all negative, with OK as 0, so a result below zero marks failure. Each code
     * is distinct; any new code must avoid every value used here, including the ones declared out
     * of numeric order further down.
     */
    public static final int IO_ERROR = -3008;
    public static final int MISSING_PARAMETER = -3009;
    public static final int EXCEPTION = -3010;
    
    public static final int DIRECTORY_NOT_FOUND = -3011;
    public static final int DIRECTORY_NOT_ACCESSIBLE = -3012;
    public static final int FILE_NOT_FOUND = -3018;
    public static final int FILE_NOT_ACCESSIBLE = -3019;
    public static final int URL_NOT_FOUND = -3024;
    public static final int URL_NOT_ACCESSIBLE = -3025;
    public static final int NOT_AUTHENTICATED = -3026;
    public static final int INVALID_PARAMETER = -3027;
    
    /**
     * These values come numerically between DIRECTORY_NOT_ACCESSIBLE and FILE_NOT_FOUND, so
     * sorting error codes by value interleaves the two groups.
     */
    public static final int INSTRUMENT_INDETERMINABLE = -3013;
    public static final int EYE_INDETERMINABLE  = -3014;
    public static final int SCLK_INDETERMINABLE = -3015;
    public static final int FIELD_INDETERMINABLE = -3016;
    public static final int UNKNOWN_TYPE = -3017;
    
    /* Stretch types */
    public static final int STRETCH_NONE = 0;
	/**
	 * Stretch types run 0 through 3, with NONE as 0.
	 */
	public static final int STRETCH_EXTREMA = 1;
    public static final int STRETCH_PERCENT = 2;
    public static final int STRETCH_RESET = 3;
    
    /* Preference persistence mode */
    public static final int PREFERENCE_PERSISTANCE_MODE_OFF = 0;
    /**
     * Persistence modes run 0 through 2; OFF is 0.
     */
    public static final int PREFERENCE_PERSISTANCE_MODE_ON = 1;
    public static final int PREFERENCE_PERSISTANCE_MODE_RESET = 2;
    
    /** Property files **/
    public static final String DEFAULT_IMAGE_CONFIG_FILE = "/jpl/mipl/mars/viewer/image/config/image_config.xml";
	/**
	 * Like the resource paths above, each default file path starts at the classpath root with a
	 * slash.
	 */
	public static final String DEFAULT_FINDER_CONFIG_FILE = "/jpl/mipl/mars/viewer/finder/config/filefinder.xml";
	public static final String DEFAULT_PRESET_CONFIG_FILE = "/jpl/mipl/mars/viewer/finder/preset/finderpreset.xml"; 
	public static final String DEFAULT_HELPEXT_CONFIG_FILE = "/jpl/mipl/mars/viewer/xten/help/helpextensions.xml";
	public static final String DEFAULT_IMAGE_DESCR_FILE = "/jpl/mipl/mars/viewer/image/desc/image_descriptions.xml";
	public static final String DEFAULT_PHOENIX_IMAGE_ID_FILE = "/jpl/mipl/mars/viewer/finder/mission/phx/phxgroupids.txt";
            
    /* Default String / Option Values used globally... */
    public static final String PRE = "mars_image_viewer::prop::";
    /**
     * Option names are plain lowercase strings with underscores; each is a distinct key except
     * where its text matches a constant elsewhere in this interface, as with OPTION_SOL.
     */
    public static final String OPTION_VIEW_THUMBNAILS = "view_thumbnails";
	public static final String OPTION_FILTER_INSTRUMENT = "filter_instrument";
    public static final String OPTION_FILTER_EYE = "filter_eye";
    public static final String OPTION_FILTER_FILETYPE = "filter_filetype";
    public static final String OPTION_ZOOM_FACTOR = "zoom_factor";
    public static final String OPTION_ZOOM_MODE = "zoom_mode";
    public static final String OPTION_ROTATION_ANGLE = "rotation_angle";
    public static final String OPTION_SOL = "sol";
    public static final String OPTION_RDR_VIEWS = "rdr_views";
	public static final String OPTION_EDR_GROUP = "edr_group";        
	/**
	 * The default root and default finder type keys have their own text, separate from
	 * OPTION_FILEFINDER_ROOT, so they can hold different values.
	 */
	public static final String OPTION_DEFAULT_ROOT = "default_file_finder_root";
	public static final String OPTION_DEFAULT_FINDER_TYPE = "default_file_finder_type";
	public static final String OPTION_POSITION = "position";
	public static final String OPTION_FILEFINDER_ROOT = "file_finder_root";    
	public static final String OPTION_VIEW_OVERLAYS = "view_overlays";
	public static final String OPTION_USE_PREFERENCES = "use_preferences";    
	public static final String OPTION_STRETCH_TYPE = "stretch_type";   
	public static final String OPTION_PERCENT_STRETCH_MIN = "percent_stretch_min";   
	public static final String OPTION_PERCENT_STRETCH_MAX = "percent_stretch_max";   
	 
	public static final String OPTION_LAST_MODIFICATION_CUTOFF = "last_modiciation_time";
	public static final String OPTION_USE_RECENT_DATA_INDICTATOR = "use_recent_data_indicator";
	
	public static final String OPTION_THUMBNAIL_QUICKVIEW = "use_thumbnail_quickview";
	public static final String OPTION_THUMBNAIL_ORIENTATION = "thumbnail_orientation";
	
	public static final String OPTION_GROUP_EDRS_BY_ID = "group_edrs_by_id";
	
	public static final String OPTION_FILE_FINDER = "file_finder";
	
	public static final String OPTION_STATUS_MESSAGE = "status_message";
	
	public static final String OPTION_ACTIVE_IMAGE_NODE = "active_image_node";
	public static final String OPTION_ACTIVE_IMAGE_DISPLAY = "active_image_display";
	public static final String OPTION_ACTIVE_MESH_NODE = "active_mesh_node";

	/**
	 * The raw line and sample keys are separate from the displayed line and sample keys declared
	 * at the end, so each pair can carry its own value.
	 */
	public static final String OPTION_LINE_NUMBER = "line_number";
	public static final String OPTION_SAMPLE_NUMBER = "sample_number";
	
	public static final String OPTION_IMAGE_PREFERENCES = "image_preferences";
	
	public static final String OPTION_IMAGE_MOUSE_COORDINATES = "image_mouse_coordinates";
	public static final String OPTION_IMAGE_MOUSE_COORDINATE_ADJUST = "image_mouse_coordinates_adjustment";
	
	public static final String OPTION_VIEW_CONTROL_WINDOW = "view_control_window";
	public static final String OPTION_VIEW_DN_WINDOW = "view_dn_window";
	public static final String OPTION_VIEW_ROTATION_WINDOW = "view_rotation_window";
	
	public static final String OPTION_SAVE_DIRECTORY = "save_file_location";
	
	public static final String OPTION_STEREO_ENABLED = "stereo_enabled";
	
	public static final String OPTION_FILE_LIST_POPUPS_ENABLED = "list_popups_enabled";
	
	public static final String OPTION_REFRESH_RDRS_ENABLED = "edr_refresh_rdrs_link";
	
	public static final String OPTION_IMAGE_TYPE_INFO = "image_type_info";
	
	public static final String OPTION_IMAGE_CONFIGURATION = "image_configuration";
	
	public static final String OPTION_FILTER_WILDCARD_EXPR = "wildcard_expression";
	public static final String OPTION_FILTER_WILDCARD_ENABLED = "wildcard_filter_enabled";	
	
	public static final String OPTION_GEOMETRY_SELECT_MODEL = "geometry_select_model";
	public static final String OPTION_MISSION_FILTER_SELECT_MODEL = "mission_filter_select_model";	
	public static final String OPTION_STAGE_SELECT_MODEL = "stage_select_model";
	
	public static final String OPTION_STAGE_CODING_ENABLED = "stage_coding_enabled";
	
	public static final String OPTION_CONTROL_PANEL_ONTOP = "control_panel_ontop";
	public static final String OPTION_DN_PANEL_ONTOP = "dn_panel_ontop";
	
	public static final String OPTION_FILTER_RETAIN_UNDERLAY = "when_filter_ensure_underlay";
	
	public static final String OPTION_IMAGE_DATA_MODEL = "image_data_model";	
	
	public static final String OPTION_EDR_VERSION_FILTERING = "edr_version_filtering_enabled";
	
	public static final String OPTION_EE_ENABLED = "eester_ehg_enabled";
	
	public static final String OPTION_MOUSE_ICON_ID = "overlay_mouse_cursor_id";
	
	public static final String OPTION_EDR_SORT_MODE = "edr_list_sort_mode";
	
	/**
	 * Separate from OPTION_USE_PREFERENCES; the persistence mode is the setting the
	 * PREFERENCE_PERSISTANCE_MODE codes above take as values.
	 */
	public static final String OPTION_PREFERENCES_PERSIST_MODE = "preferences_persist_enable";
	
	public static final String OPTION_RESOURCE_CREDENTIAL = "resource_user_credential";
	
	public static final String OPTION_MISSION_METADATA = "mission_product_metadata";
	
	public static final String OPTION_RDR_VIEW_MAINTAIN_SET_TYPE = "rdrview_maintain_settype";
	public static final String OPTION_RDR_VIEW_MAINTAIN_SET_MODEL = "rdrview_maintain_settype_model";	
	
	public static final String OPTION_IMAGECONTENT_ERROR_SHOWDIALOG = "imgctnt_error_show_dialog";
	
	public static final String OPTION_FILE_FINDER_HISTORY = "file_finder_history_text";
	
	public static final String OPTION_ZOOM_FIT_THUMBMNAILS = "zoom_fit_thumbnails";
	
	public static final String OPTION_HEADLESS = "headless_mode";
	
	public static final String OPTION_VIEW_LOG_WINDOW = "view_log_window";
	
	public static final String OPTION_PRODUCT_TOOLTIP_VERBOSE = "product_tooltip_verbose";	
	
	public static final String OPTION_IMAGE_COORD_DISPLAY_CONVERTER = "image_coordinate_displayer_converter";	
	/**
	 * These keys add a displayed prefix to the line and sample keys above, so a stored displayed
	 * value never overwrites the raw one.
	 */
	public static final String OPTION_LINE_NUMBER_DISPLAYED = "displayed_line_number";
	public static final String OPTION_SAMPLE_NUMBER_DISPLAYED = "displayed_sample_number";	
}
