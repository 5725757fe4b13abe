/*
 * Image content for a single-band position product whose one data-node key is a configurable axis
 * name, "position" by default. The short constructors delegate to the ones that take a name. Those
 * store the name and then rebuild the data node, and readPreference can replace the name from a
 * bandLabel preference and rebuild again.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

public class RdrXyzSingleAxisImageContent extends RdrContourStretchImageContent {
	private final String __classname = RdrXyzSingleAxisImageContent.class.getName();
	

    /**
     * Axis name used when a constructor is not given one.
     */
    static protected final String DEFAULT_AXIS_NAME = "position";

	///////////////////////////////////////////////////////////////////////////
	//instance data
	///////////////////////////////////////////////////////////////////////////
	protected String _axisName;
	
	public RdrXyzSingleAxisImageContent(String file, String type, PropertyManager model){
        this(file, type, model, DEFAULT_AXIS_NAME);
	}
	
    public RdrXyzSingleAxisImageContent(RenderedOp image, String fileName, String type, PropertyManager model){
        this(image, fileName, type, model, DEFAULT_AXIS_NAME);
	}
	
	/**
	 * createDataNode is called only after _axisName is set, because getDataNodeKeys returns that
	 * name as the single key.
	 */
	public RdrXyzSingleAxisImageContent(String file, String type, PropertyManager model,
											 String axisName){

		super(file, type, model);
		_axisName = axisName;
        createDataNode();
	}
	
	public RdrXyzSingleAxisImageContent(RenderedOp image, String fileName, String type, 
											 PropertyManager model, String axisName){
		super(image, fileName, type, model);
		_axisName = axisName;
        createDataNode();
	}
    
    /**
     * Returns one key, so the data node exposes exactly one value, named after the current axis.
     */
    protected String[] getDataNodeKeys(){
        return new String[] {_axisName};
    }

	public static final String PREFERENCE_BAND_LABEL = "bandLabel";
	/**
	 * Set the preferences for this ImageContent to the given preferences object
	 */
	public void readPreference(ImagePreferenceElement ipe) {
		super.readPreference(ipe);
		
		/** string axis name */		
		String key = PREFERENCE_BAND_LABEL;
		// Only a String value replaces the axis name. A missing entry or any other type leaves the
		// current name and data node as they are.
		Object value = ipe.getPreference(key);
		if (value instanceof String) {
			_axisName = (String)value;
			createDataNode();
		}	
		
	}
	

}
