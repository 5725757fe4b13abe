package jpl.mipl.mars.viewer.image.desc;

/**
 * Defines descriptive information about a particular image type. 
 * 
 */
public class ImageDescriptionEntry {
	// some static fields used to bitwise or when requesting more than
	// one field.
	public static final int FIELD_GENERAL_DESCRIPTION = 1 << 1;
	/**
	 * The flags start at 1 << 1, so the value 1 matches none of them. General description plus
	 * default settings gives 2 | 64 = 66.
	 */
	public static final int FIELD_VISUALIZATION_STANDARD = 1 << 2;
	public static final int FIELD_VISUALIZATION_OVERLAY = 1 << 3;
	public static final int FIELD_CONTROLS_STANDARD = 1 << 4;
	public static final int FIELD_CONTROLS_OVERLAY = 1 << 5;
	public static final int FIELD_DEFAULT_SETTINGS = 1 << 6;
	
	protected String _id;
	protected String _name;
	/**
	 * These fields stay null until set, so getters return null for elements missing from the
	 * config.
	 */
	protected String _general_description;
	protected String _visualization_standard;
	protected String _visualization_overlay;
	protected String _controls_standard;
	protected String _controls_overlay;
	protected String _default_settings;

	
	/**
	 * Explicit constructor
	 * 
	 * @param id identifier for this image description
	 */
	public ImageDescriptionEntry(String id) {
		_id = id;
		// The name falls back to the id until setName gives it a non-null value.
		_name = id;
	}

	/**
	 * Retrieve the identifier for this image entry.
	 * 
	 * @return this object's ID
	 */
	public String getId() {
		return _id;
	}
	
	/**
	 * Retrieve the description string for this image entry.
	 * 
	 * @return this object's description
	 */
	public String getDescription() {
		return _general_description; 
	}
	
	/**
	 * Set a general description string for this image entry.
	 * 
	 * @param description the description to attach to this entry
	 */
	public void setDescription(String description) {
		_general_description = description;
	}
	
	/**
	 * Set the name string for this image entry.
	 * 
	 * @param name the name to attach to this entry
	 */
	public void setName(String name) {
		// Passing null restores the id fallback. An empty string is kept as given.
		if(name == null) {
			name = _id;
		}
		_name = name;  
	}
	
	/**
	 * Retrieve the name (short description) string for this image entry.
	 * 
	 * @return this object's name
	 */
	public String getName() {
		return _name;
	}
	
	/**
	 * Set visualization standard describing this image type.
	 * 
	 * 
	 * @param settings window size, colormap, etc.
	 */
	public void setVsualizationStandard(String settings) {
		_visualization_standard = settings;
	}
	

	/**
	 * Retrieve visualization standard describing this image type.
	 * 
	 * @return this object's standard
	 */
	public String getVsualizationStandard() {
		return _visualization_standard;
	}

	/**
	 * Set visualization overlay describing this image type.
	 * 
	 * 
	 * @param settings window size, colormap, etc.
	 */
	public void setVsualizationOverlay(String settings) {
		_visualization_overlay = settings;
	}

	/**
	 * Retrieve visualization overlay describing this image type.
	 * 
	 * @return this object's visualization overlay
	 */
	public String getVsualizationOverlay() {
		return _visualization_overlay;
	}
	
	/**
	 * Set controls standard describing this image type.
	 * 
	 * 
	 * @param settings window size, colormap, etc.
	 */
	public void setControlsStandard(String settings) {
		_controls_standard = settings;
	}

	/**
	 * Retrieve controls standard describing this image type.
	 * 
	 * @return this object's controls standard
	 */
	public String getControlsStandard() {
		return _controls_standard;
	}

	/**
	 * Set controls overlay describing this image type.
	 * 
	 * 
	 * @param settings window size, colormap, etc.
	 */
	public void setControlsOverlay(String settings) {
		_controls_overlay = settings;
	}
	
	
	/**
	 * Retrieve controls overlay describing this image type.
	 * 
	 * @return this object's controls overlay
	 */
	public String getControlsOverlay() {
		return _controls_overlay;
	}
	
	/**
	 * Set default controls describing this image type.
	 * 
	 * 
	 * @param settings window size, colormap, etc.
	 */
	public void setDefaultSettings(String settings) {
		_default_settings = settings;
	}
	
	
	/**
	 * Retrieve default controls describing this image type.
	 * 
	 * @return this object's default settings
	 */
	public String getDefaultSettings() {
		return _default_settings;
	}
	
	/**
	 * General description and default settings are not printed. Each other present field goes on
	 * its own line.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("ImageDescriptionEntry[");
		buffer.append("id=").append(_id);
		
		if(_name != null) {
			buffer.append(",name=").append(_name);  
		}
		
		if(_visualization_standard != null) {
			buffer.append("\nVisStandard=").append(_visualization_standard);
		}
		
		if(_visualization_overlay != null) {
			buffer.append("\nVisOverlay=").append(_visualization_overlay);
		}
		
		if(_controls_standard != null) {
			buffer.append("\nControlsStandard=").append(_controls_standard);
		}
		
		if(_controls_overlay != null) {
			buffer.append("\nControlsOverlay=").append(_controls_overlay);
		}
		
		buffer.append("]");
		return buffer.toString();
	}
}
