package jpl.mipl.jade.tools.stereo.api;

/**
 * The Constants interface represents constants that are used throughout
 * the application.
 *
 * @see Constants
 *
 */
public interface Constants
    extends jpl.mipl.mars.viewer.api.Constants
{
    /** Viewer title. */
    public static final String TITLE = "SITH Viewer";

    /** Viewer longer title. */
    public static final String LONG_TITLE =
        "Stereo Imaging Tactical Helper (SITH)";

    /** Viewer version string. */
    public static final String VERSION = "1.0.8";

    /** Viewer application title. */
    public static final String APP_TITLE = TITLE + " v. " + VERSION;

    /** Viewer longer application title. */
    public static final String LONG_APP_TITLE = LONG_TITLE + " v. " + VERSION;

    /** Viewer about string. */
    public static final String APP_ABOUT = LONG_APP_TITLE + "\n\n" +
    	"JADE Development Group\n" + "Multimission Image Processing Lab\n" +
	"Email: viewer.contact@mail.example\n\n";

    /** Location of the main Viewer logo image. */
    public static final String LOGO_LOCATION =
    	"/jpl/mipl/jade/tools/stereo/resources/sith_logo.png";

    /** Location of the small Viewer logo image. */
    public static final String LOGO_SMALL_LOCATION =
    	"/jpl/mipl/jade/tools/stereo/resources/sith_logo_sm.png";

    /** Location of the Viewer logo image used for Easter Eggs. */
    public static final String LOGO_EE_LOCATION =
    	"/jpl/mipl/jade/tools/stereo/resources/sith_logo_ee.png";

    /** Defines the "Not Applicable" text. */
    public static final String NOT_APPLICABLE = "N/A";

    /** Defines the value used when no filter is set. */
    public static final String NO_FILTER_VALUE = "";

    /** Defines the "Zoom Minimum" amount. */
    public static final float MIN_ZOOM_FACTOR = 0.02f;

    /** Defines the "Zoom Maximum" amount. */
    public static final float MAX_ZOOM_FACTOR = 64.0f;

    /** Defines the key for the "Left Eye" identification. */
    public static final String EYE_STRING_LEFT = "L";

    /** Defines the key for the "Right Eye" identification. */
    public static final String EYE_STRING_RIGHT = "R";

    /** Defines the key for the "Anaglyph" identification. */
    public static final String EYE_STRING_ANAGLYPH = "A";

    /** Defines the key for the "Mono-Left Eye" identification. */
    public static final String EYE_STRING_MONO = "M";

    /** Defines the key for the "NONE" identification. */
    public static final String EYE_STRING_NONE = "N";

    /** Defines the constant value for an EDR image. */
    public static final short PRODUCT_TYPE_EDR = 0;

    /** Defines the constant value for an RDR image. */
    public static final short PRODUCT_TYPE_RDR = 1;

    /** Defines the string key for the type of image that is not defined. */
    public static final String IMAGE_TYPE_UNKNOWN = "***";

    /**
     * Panel view mode value for the stereo layout. Callers compare it as an int, so it must stay
     * different from PANELS_VIEW_MODE_ADJACENT.
     */
    public static final int PANELS_VIEW_MODE_STEREO = 0;

    /**
     * Panel view mode value for the adjacent layout. It must stay different from
     * PANELS_VIEW_MODE_STEREO.
     */
    public static final int PANELS_VIEW_MODE_ADJACENT = 1;
	
	/** Defines the string key for the parameter Sol value. */
    public static final String PARAMETER_SOL = "sol";
    
    /** Defines the string key for the parameter Image Select Filters Version. */
    public static final String PARAMETER_FILTER_VERSION = "filterVersions";
    
    /** Defines the "null" string for non-defined values */
    public static final String STRING_NULL = "NULL";

    /** Defines the "empty" string for non-defined values */
    public static final String STRING_EMPTY = "Empty";

    /** Defines the constant value for "All Indices" used in functions. */
    public static final int ALL_INDICES = -101;

    /** Defines the constant value for an Invalid or NULL index. */
    public static final int NULL_INDEX = -1;

    /** Defines the constant value for the NULL, unspecified coordinate. */
    public static final int NULL_COORDINATE = Integer.MIN_VALUE;

    /**
     * Defines the constant value for a Successful result,
     * ie. No error occurred.
     */
    public static final int OK = 0;

    /** Defines the constant value for an IO Error. */
    public static final int IO_ERROR = -3008;

    /**
     * Defines the constant value for a file that did not contain a
     * required parameter, such as "Sol".
     */
    public static final int MISSING_PARAMETER = -3009;

    /**
     * Defines the constant value for any other exception that has occurred.
     */
    public static final int EXCEPTION = -3010;

    /** Defines the constant value for a Directory that is not located. */
    public static final int DIRECTORY_NOT_FOUND = -3011;

    /** Defines the constant value for a Directory that is not accessible. */
    public static final int DIRECTORY_NOT_ACCESSIBLE = -3012;

    /** Defines the constant value for a file that is not located. */
    public static final int FILE_NOT_FOUND = -3018;

    /** Defines the constant value for a file that is not accessible. */
    public static final int FILE_NOT_ACCESSIBLE = -3019;

    /** Defines the constant value for an Indeterminate Instrument. */
    public static final int INSTRUMENT_INDETERMINABLE = -3013;

    /** Defines the constant value for an Indeterminate Eye. */
    public static final int EYE_INDETERMINABLE = -3014;

    /** Defines the constant value for an Indeterminate SCLK. */
    public static final int SCLK_INDETERMINABLE = -3015;

    /** Defines the constant value for an Indeterminate Filter. */
    public static final int FIELD_INDETERMINABLE = -3016;

    /** Defines the constant value for an Unknown File Type. */
    public static final int UNKNOWN_TYPE = -3017;
    
    /** Defines the Stretch type when no stretching is defined. */
    public static final int STRETCH_NONE = 0;

    /** Defines the Stretch type when using the minimum and maximum. */
    public static final int STRETCH_EXTREMA = 1;

    /** Defines the Stretch type when using a percent stretch. */
    public static final int STRETCH_PERCENT = 2;

    /**
     * Defines the coordinate used as the Line (vertical) disparity
     * when no additional disparity information is available.
     */
    public static final float DEFAULT_LINE_DISPARITY = 0.0f;

    /**
     * Defines the coordinate used as the Sample (horizontal) disparity
     * when no additional disparity information is available.
     */
    public static final float DEFAULT_SAMPLE_DISPARITY = 0.0f;

    /**
     * Defines the disparity used when no additional
     * disparity information is available.
     */
    public static final float DEFAULT_DISPARITY = 0.0f;

    /**
     * Defines the system property used to specify the Image Configuration
     * file to load on initialization. Either a URL or a system file location.
     */
    public static final String IMAGE_CONFIG_PROPERTY = "sith.image.config";

    /**
     * Defines the default Image Config file to use.
     * The default config file is packaged with the application.
     */
    public static final String DEFAULT_CONFIG_FILE =
	"/jpl/mipl/mars/viewer/image/config/image_config.xml";

    /** the const fot the preference key for stereo viewer */
    static final String PRE = "mars_stereo_viewer::prop::";  // key prefix

    /** Defines the key used for storing the zoom factor. */
    public static final String OPTION_ZOOM_FACTOR = "zoom_factor";

    /** Defines the key used for storing the rotation angle. */
    public static final String OPTION_ROTATION_ANGLE = "rotation_angle";

    /** Defines the key used for storing the position. */
    public static final String OPTION_POSITION = "position";

    /** Defines the key used for storing the selected view overlays. */
    public static final String OPTION_VIEW_OVERLAYS = "view_overlays_selected";

    /** Defines the key used for storing whether view overlays are enabled. */
    public static final String OPTION_VIEW_OVERLAYS_ENABLED = "view_overlays_enabled";

    /** Defines the key used for storing whether preferences are used. */
    public static final String OPTION_USE_PREFERENCES = "use_preferences";

    /** Defines the key used for storing the default stretch type. */
   public static final String OPTION_STRETCH_TYPE = "stretch_type";

   /** Defines the key used for storing the default percent stretch min value. */
   public static final String OPTION_PERCENT_STRETCH_MIN = "percent_stretch_min";

  /** Defines the key used for storing the default percent stretch max value. */
  public static final String OPTION_PERCENT_STRETCH_MAX = "percent_stretch_max";

    /** Defines the name for the status message property used to store/recall it. */
    public static final String OPTION_STATUS_MESSAGE = "status_message";

    /** Defines the name for the line (vertical) property used to store/recall it. */
    public static final String OPTION_LINE_NUMBER = "line_number";

    /** Defines the name for the sample (horizontal) property used to store/recall it. */
    public static final String OPTION_SAMPLE_NUMBER = "sample_number";

    /**
     * Defines the key used for storing the image preferences. Like every OPTION_ key, it must
     * differ from all the others, or two values would share one entry.
     */
    public static final String OPTION_IMAGE_PREFERENCES = "image_preferences";

    /**
     * Defines the key used for storing the image mouse coordinates. Values stored under the old
     * string are no longer found if this text changes.
     */
    public static final String OPTION_IMAGE_MOUSE_COORDINATES =
			      "image_mouse_coordinates";

    /**
     * Defines the key used for storing the view control window setting.
     */
    public static final String OPTION_VIEW_CONTROL_WINDOW = "view_control_window";

    /**
     * Defines the key used for storing the view_dn_window setting.
     */
    public static final String OPTION_VIEW_DN_WINDOW = "view_dn_window";

    /**
     * Defines the key used for storing the view rotation window setting.
     */
    public static final String OPTION_VIEW_ROTATION_WINDOW =
    					"view_rotation_window";

    /** Defines the key for saving default open and/or save directories. */
    public static final String OPTION_SAVE_DIRECTORY = "save_file_location";

    /**
     * Defines the key used for storing whether stereo display is enabled.
     */
    public static final String OPTION_STEREO_ENABLED = "stereo_enabled";

    /** Defines the key used for disabling the popups file list. */
    public static final String OPTION_FILE_LIST_POPUPS_ENABLED =
    				"list_popups_enabled";

    /**
     * Defines the key under which the current content triple is stored or recalled.
     */
    public static final String OPTION_CONTENT_TRIPLE = "content_triple";

    /**
     * Defines the key under which the stereo UI model is stored or recalled.
     */
    public static final String OPTION_STEREO_UI_MODEL = "stereo_ui_model";

    /**
     * Defines the key under which the current image triple of file names is stored or recalled.
     */
    public static final String OPTION_IMAGE_TRIPLE = "image_triple";

    /**
     * Defines the key used for storing whether the cursor is locked.
     */
    public static final String OPTION_CURSOR_LOCKED = "cursor_locked";

	/**
	 * Defines the key used for storing the cursor_show_system setting.
	 */
	public static final String OPTION_CURSOR_SHOW_SYSTEM =
				     		"cursor_show_system";

    /**
     * Defines the key used for storing the point which indicates the
     * the current left image mouse coordinate.
     */
    public static final String OPTION_LEFT_MOUSE_COORDINATE =
    				"left_mouse_coordinate";

    /**
     * Defines the key used for storing the point which indicates the
     * the current right image mouse coordinate.
     */
    public static final String OPTION_RIGHT_MOUSE_COORDINATE =
				"right_mouse_coordinate";

 	/**
 	 * Defines the key under which the application main frame is stored or recalled.
 	 */
 	public static final String OPTION_APPLICATION_FRAME = "application_main_frame";

    /**
     * Defines the key under which the application image panel is stored or recalled.
     */
    public static final String OPTION_IMAGE_PANEL = "application_image_panel";

    /**
     * Defines the key under which the image data model is stored or recalled.
     */
    public static final String OPTION_IMAGE_DATA_MODEL = "image_data_model";

    /**
     * Defines the key used for storing whether hardware stereo is forced.
     */
    public static final String OPTION_IS_HARDWARE_FORCED = "hardware_stereo_forced";
}
