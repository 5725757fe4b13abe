package jpl.mipl.mars.viewer;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingConstants;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationLoader;
import jpl.mipl.mars.viewer.mesh.MeshManager;
import jpl.mipl.mars.viewer.mesh.RdrMeshNode;
import jpl.mipl.mars.viewer.security.CredentialManager;
import jpl.mipl.mars.viewer.security.SessionCredential;
import jpl.mipl.mars.viewer.ui.GeometrySelectModel;
import jpl.mipl.mars.viewer.ui.ImageDataModel;
import jpl.mipl.mars.viewer.ui.MissionFilterSelectModel;
import jpl.mipl.mars.viewer.ui.RetainResultKeyModel;
import jpl.mipl.mars.viewer.ui.StageSelectModel;
import jpl.mipl.mars.viewer.util.FileResourceMetadataCache;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.ImagePreferences;
import jpl.mipl.mars.viewer.util.LineSampleDisplayConverter;
import jpl.mipl.mars.viewer.util.LineSampleDisplayConverterFactory;
import jpl.mipl.mars.viewer.util.OptionPreferencesManager;
import jpl.mipl.mars.viewer.util.RdrImageNode;
import jpl.mipl.mars.viewer.util.SolUpdateStrategy;

/**
 * MarsImageViewModel - View model.
 *
 * The model containing commonly shared properties of the MarsImageViewer.
 * There is an alternative means for setting the default filefinder root and type
 * should the caller require a base filefinder for this model, but to set the
 * finder after construction time and take advantage of the property listeners,
 * callers should invoke <code>setFileFinder()</code> or <code>setSol()</code>.
 * <p>
 * The de facto standard here is to access the underlying data structures using
 * the getter and setter methods provided but a generic getProperty(String) and
 * setProperty(String, value) API is provided should the need arise to use the
 * parameterless accessibility of the properties instead of the methods provided.
 *
 */
public class MarsImageViewModel extends PropertyManagerImpl
{
    /**
     * Debug display identifier.
     */
    private final String className_ = "MarsImageViewModel";
    /**
     * The listener is attached only after initState. Defaults, persisted options and
     * system-property overrides applied there therefore trigger none of the status or finder
     * handling in PropertyUpdateListener.
     */
    public MarsImageViewModel() 
    {
        this.initState();
        addPropertyChangeListener(new PropertyUpdateListener());
    }
    
    public MarsImageViewModel(MarsImageFileFinder fileFinder)
    {        
        // A null finder is rejected here; use the no-argument constructor when there is no finder
        // yet.
        if(fileFinder == null) {
            throw new IllegalArgumentException(className_ + "::constructor: " 
                    + "fileFinder parameter cannot be null.");
        }
	            
        // The finder is stored before initState, and setDefaults never removes "file_finder", so
        // it survives initialisation. The listener is not attached yet, so no finder-change
        // handling runs for it (default root and type, filter name, sol, mesh service). Call
        // setFileFinder after construction to get that handling.
        this.setProperty("file_finder", fileFinder);
        this.initState();
	          
        addPropertyChangeListener(new PropertyUpdateListener());        
    }
    
    /**
	 * Set up common default values for the property map.
	 */
	protected void setDefaults()
	{	
		// Writes go straight into _optionsMap, so no property-change event is fired for any
		// default.
		_optionsMap.put("view_thumbnails", Boolean.TRUE);
        _optionsMap.put("view_overlays", Boolean.FALSE);		
		_optionsMap.put("filter_instrument", "");
		_optionsMap.put("filter_filetype", "");
        _optionsMap.put("filter_eye", "");
		_optionsMap.put("zoom_factor", new Float(1.0f));
		_optionsMap.put("position", new Point(0,0));
        _optionsMap.put("status_message", "");
        
        // Integer.MIN_VALUE marks "no cursor position yet". The displayed line and sample numbers
        // below start with the same marker.
        _optionsMap.put("line_number", Integer.MIN_VALUE);
        _optionsMap.put("sample_number", Integer.MIN_VALUE);
        
        
        _optionsMap.put("status_message", "");
        
        _optionsMap.put("use_preferences", Boolean.TRUE);
        _optionsMap.put("image_preferences", new ImagePreferences());
        // 2 is the id that checkSystemPropertyOverrides maps from "percent".
        _optionsMap.put("stretch_type", new Integer(2));
        
        _optionsMap.put("percent_stretch_min", new Double(0.5));
        _optionsMap.put("percent_stretch_max", new Double(0.5));
        
        //Assume will update lazily as needed.
        _optionsMap.put("last_modiciation_time", new Long(System.currentTimeMillis()));
        
        _optionsMap.put("use_recent_data_indicator", Boolean.TRUE);
        _optionsMap.put("use_thumbnail_quickview", Boolean.FALSE); //Images are assumed absent
        _optionsMap.put("thumbnail_orientation", new Integer(SwingConstants.HORIZONTAL) );
        
        _optionsMap.put("group_edrs_by_id", Boolean.TRUE);
        
        _optionsMap.put("save_file_location", System.getProperty("user.dir"));
        
        // Stereo is on by default only when the miv.view.mode system property equals "stereo",
        // ignoring case. An unset property reads as "" and gives false.
        _optionsMap.put("stereo_enabled", new Boolean(System.getProperty("miv.view.mode", "").equalsIgnoreCase("stereo")));
        _optionsMap.put("list_popups_enabled", Boolean.TRUE);

        //User input for name-only filtering
        _optionsMap.put("wildcard_filter_enabled", Boolean.FALSE);
        _optionsMap.put("wildcard_expression", "*");    
        
        //Geometry fields select model
        _optionsMap.put("geometry_select_model", new GeometrySelectModel());

        //Special flags model
        _optionsMap.put("mission_filter_select_model", new MissionFilterSelectModel());
        
        _optionsMap.put("stage_select_model", new StageSelectModel());
        
        //Image data renderers
        _optionsMap.put("image_data_model", new  ImageDataModel());
        
        //Set default handling to do version filtering
        _optionsMap.put("edr_version_filtering_enabled", Boolean.TRUE);

        _optionsMap.put("eester_ehg_enabled", Boolean.TRUE);
        
        // 0 sorts by file name; see setEdrSortMode for the other accepted modes.
        _optionsMap.put("edr_list_sort_mode", 0);
        
        //Link RDR viewer product lists to EDR list selections.
        _optionsMap.put("edr_refresh_rdrs_link", Boolean.TRUE);
        
        //Set default handling to do stage coding "normal" visual proc. unless otherwise
        //stated.
        _optionsMap.put("stage_coding_enabled", Boolean.TRUE);
        
        _optionsMap.put("control_panel_ontop", Boolean.FALSE);
        _optionsMap.put("dn_panel_ontop", Boolean.FALSE);
        
        _optionsMap.put("when_filter_ensure_underlay", Boolean.TRUE);
        
        //Preference persistance mode.
        _optionsMap.put("preferences_persist_enable", 1);
        
        _optionsMap.put("image_mouse_coordinates_adjustment", Boolean.TRUE);
        
        _optionsMap.put("rdrview_maintain_settype", Boolean.TRUE);
        _optionsMap.put("rdrview_maintain_settype_model", new RetainResultKeyModel());
        
        _optionsMap.put("imgctnt_error_show_dialog", Boolean.TRUE);
        
        _optionsMap.put("file_finder_history_text", "");

        _optionsMap.put("zoom_mode", (short) 0);
        _optionsMap.put("zoom_fit_thumbnails", Boolean.FALSE);
        
        _optionsMap.put("headless_mode", Boolean.FALSE);
        
        _optionsMap.put("product_tooltip_verbose", Boolean.TRUE);
        
        _optionsMap.put("image_coordinate_displayer_converter", LineSampleDisplayConverterFactory.get());
        _optionsMap.put("displayed_line_number", Integer.MIN_VALUE);
        _optionsMap.put("displayed_sample_number", Integer.MIN_VALUE);
        
        // A new loader is run every time the defaults are applied.
        _optionsMap.put("image_configuration", new ImageConfigurationLoader().getImageConfiguration());
        
        //Unload potentially large, ill defined data.
        _optionsMap.remove("sol");
        // These keys get no default. Removing them lets a repeated initState drop the previous
        // sol, EDR group, root, image node and RDR results. "file_finder" is not in this list, so
        // a finder set before initState is kept.
        _optionsMap.remove("edr_group");
        _optionsMap.remove("file_finder_root");
        _optionsMap.remove("active_image_node");
        _optionsMap.remove("rdr_views");
	}
	
	 
	/**
	 * Initialize common data structure and system properties.
	 */
	protected void initState()
	{	
        //Center initialization via this method.
        this.setDefaults();
        
        // Order matters: persisted values overwrite the defaults, and system properties then
        // overwrite both.
        this.checkPersistedOptions();
        
        this.checkSystemPropertyOverrides();
        // Runs last, so sub-models see the fully resolved options.
        this.buildSubModels();
        
	}

	/**
	 * Empty by default; subclasses override it to add sub-models once all options are resolved.
	 */
	protected void buildSubModels()
	{
	
	}
	
	/**
	 * Optionally load previously persisted values.
	 */
	protected void checkPersistedOptions()
	{
	    new OptionPreferencesManager(this).load();
	}

	/**
	 * Check system properties for preference overrides.
	 */
	@Override
	protected void checkSystemPropertyOverrides()
	{
	    Object testObj = null;
	      
	    //Check for system property overrides.
	    //Group EDRs by id:
	    String groupIdsProperty = System.getProperty("miv.group.ids.enable");
	    if(groupIdsProperty  != null) {
	        // Boolean.parseBoolean gives true only for "true" in any case. Any other value that is
	        // set, including "", turns grouping off.
	        boolean groupIdsEnabled = Boolean.parseBoolean(groupIdsProperty);
	        _optionsMap.put("group_edrs_by_id", new Boolean(
	                groupIdsEnabled));	        
	    }

	    //EE/EHG
	    String eeOptionProperty = System.getProperty("miv.disable.ee");
        if(eeOptionProperty  != null) {
            // Inverted: miv.disable.ee=true turns the option off, and any other value that is set
            // turns it on.
            boolean eeOptionEnabled = ! Boolean.parseBoolean(eeOptionProperty);
            _optionsMap.put("eester_ehg_enabled", new Boolean(
                    eeOptionEnabled));          
        }
        
        //Controlling sort mode...
        String sortModeProperty = System.getProperty("miv.edr.sort.mode");
        if(sortModeProperty != null) {
            // Starts from the current mode, so an unrecognised value leaves the mode as it was.
            int sortMode = getEdrSortMode();
            
            if(sortModeProperty.equalsIgnoreCase("mod") 
                    || sortModeProperty.equalsIgnoreCase("modtime"))
            {
                sortMode = 1;
            } else if (sortModeProperty.equalsIgnoreCase("sclk")) {
                sortMode = 2;                    
            } else if (sortModeProperty.equalsIgnoreCase("name")
                    || sortModeProperty.equalsIgnoreCase("filename"))
            {
                sortMode = 0;                        
            } else if(sortModeProperty.equalsIgnoreCase("none")
                    || sortModeProperty.equalsIgnoreCase("off"))
            {
                // -1 means no sorting.
                sortMode = -1;
            }
            
            // setEdrSortMode accepts exactly -1, 0, 1 and 2, so every value chosen above is
            // stored.
            setEdrSortMode(sortMode);
        }
        
        //Re-linking of RDR lists with EDR file selectors
        String refreshRdrsProperty = System.getProperty("miv.edr.refresh.rdrs");
        if(refreshRdrsProperty != null) {
            boolean refreshRdrsEnabled = Boolean.parseBoolean(refreshRdrsProperty);
            _optionsMap.put("edr_refresh_rdrs_link", new Boolean(
                    refreshRdrsEnabled));        
        }
        
        //Zoom fit to thumbnails
        String zoomFitThumbnails = System.getProperty("miv.zoom.fit.thumbnails");
        if(zoomFitThumbnails != null) {
            boolean zoomFitEnabled = Boolean.parseBoolean(zoomFitThumbnails);
            _optionsMap.put("zoom_fit_thumbnails", new Boolean(
                    zoomFitEnabled));        
        }
        
        //Contrast stretching: none, range, or percent
        String stretchTypeProperty = System.getProperty("miv.stretch.type");
        if(stretchTypeProperty != null) {
            // Unrecognised names keep the current stretch type. Type 3 is accepted by
            // setStretchType but cannot be chosen through this property.
            int stretchTypeId = getStretchType();
            
            if(stretchTypeProperty.equalsIgnoreCase("none")) {
                stretchTypeId = 0;
            } else if (stretchTypeProperty.equalsIgnoreCase("range")) {
                stretchTypeId = 1;                    
            } else if (stretchTypeProperty.equalsIgnoreCase("percent")) {
                stretchTypeId = 2;                                    
            } 
            
            setStretchType(stretchTypeId);
        }
	}
	
	/**
	 * Set whether or not thumbnails via EdrThumbnailPanel should be viewed.
	 * @param enabled True to view, false to hide.
	 */
	public void setViewThumbnails(boolean enabled)
	{
		setProperty("view_thumbnails", enabled);
	}

	/**
	 * @return True if thumbnails are being viewed, false otherwise.
	 */
	public boolean getViewThumbnails()
	{
		return getBooleanProperty("view_thumbnails");
	}

	/**
	 * Set the instrument name filter for the EDRs.
	 * @param name
	 */
	public void setInstrumentNameFilter(String name)
	{
		setProperty("filter_instrument", name);
	}
	
	/**
	 * @return a String representing the instrument name filter, an empty String should
     * be returned if the filter is not being used.
	 */
	public String getInstrumentNameFilter()
	{
		return getStringProperty("filter_instrument");
	}
	
	/**
	 * Set the type of the EDR files to present as per the selection filtering 
	 * policy. 
	 * @param fileType
	 */
	public void setEdrFileTypeFilter(String fileType)
	{
		setProperty("filter_filetype", fileType);
	}
	
	/**
	 * @return a String value representing the EDR file type filter.
	 */
	public String getEdrFileTypeFilter()
	{
		return getStringProperty("filter_filetype");
	}
	
	/**
	 * Set the camera eye for which EDRs should be filtered.
	 * @param eye 
	 */
	public void setCameraEyeFilter(String eye)
	{
		setProperty("filter_eye", eye);
	}
	
	/**
	 * @return string value for the camera eye that is being filtered:  left, 
	 * right, or both.
	 */
	public String getCameraEyeFilter()
	{
		return getStringProperty("filter_eye");
	}
	
	/**
	 * Set the zoom factor used to show assummed single images.
	 * Note: No upper limit is enforced.
	 * @param factor a positive floating point zoom factor
	 */
	public void setZoomFactor(float factor)
	{
		// Zero and negative factors throw; there is no upper bound.
		if(factor <= 0) {
			throw new IllegalArgumentException("MarsImageViewModel::"
					+"setZoomFactor():Zoom factors must be a positive "
					+"float value.  Parameter value was: " + factor);
		}
		
		setProperty("zoom_factor", factor);
	}
	
	/**
	 * @return a floating point zoom factor.
	 */
	public float getZoomFactor()
	{
		return getFloatProperty("zoom_factor");
	}
	
	/**
	 * Set the zoom mode algorithm used to display images in MIV.
	 * @param mode one of 0, 1, 2 or 3.
	 */
	public void setZoomMode(int mode)
	{
	    // Only 0 to 3 are accepted and anything else throws. setEdrSortMode instead ignores bad
	    // values.
	    if(mode != 1
           && mode != 2
           && mode != 3
           && mode != 0)
	    {
	        throw new IllegalArgumentException(className_ + "::"
                    +"setZoomMode():Zoom mode not a legal value: " + mode);
	    }
	    
	    setProperty("zoom_mode", mode);
	}
	
	/**
	 * @return  an zoom mode algorithm choice for displaying images in 
	 * MIV.  Defaults to 0.
	 */
	public int getZoomMode()
	{
	    return getIntProperty("zoom_mode");
	}
	
	/**
	 * Set the rotation angle used to update the viewer's coordinate transform.
	 * @param angle an angle in radians, may be positive or negative.
	 */
	public void setRotationAngle(float angle)
	{
	    //Normalize to the range of +- PI
        float PI = (float)Math.PI;
        // Angles already within [-PI, PI] are stored unchanged. Otherwise Java's % keeps the sign
        // of the dividend, so one more shift by 2*PI may be needed. Examples: 7.0 % 6.2832 =
        // 0.7168, which is kept. 4.0 is unchanged by %, is above PI, and becomes 4.0 - 6.2832 =
        // -2.2832. -4.0 becomes -4.0 + 6.2832 = 2.2832.
        if(Math.abs(angle) > PI) {
            angle = angle % (PI*2.0f); 
            if(angle < -1.0*PI) {
                angle += (PI*2.0f);
            } else if (angle > PI) {
                angle -= (PI*2.0f);
            }   
        }
        setProperty("rotation_angle", angle);
	}
	
	/**
	 * @return  float rotation angle in radians, may be positive or negative.
	 */
	public float getRotationAngle()
	{
	    return getFloatProperty("rotation_angle");
	}

	
	/**
	 * Set the RDR result displayable under the EDR set selected.
	 * @param rdrs 
	 */
	public void setRdrs(RdrResult rdrs)
	{
		setProperty("rdr_views", rdrs);
	}
	
	/**
	 * @return The RDR result displayable under the selected EDR set.
	 */
	public RdrResult getRdrs()
	{
		return (RdrResult)getProperty("rdr_views");
	}
	
	/**
	 * Set the EDR group being viewed.
	 * @param edrGroup
	 */
	public void setSelectedEdrGroup(EdrGroup edrGroup)
	{
		setProperty("edr_group", edrGroup);
	}

	/**
	 * @return The EDR group selected.
	 */
	public EdrGroup getSelectedEdrGroup()
	{
		return (EdrGroup)getProperty("edr_group");
	}
	
	/**
	 * Set the image position.
	 * @param point
	 */
	public void setPosition(Point point)
	{
		setProperty("position", point);
	}
	
	/**
	 * @return The Point position of the image in the viewer.
	 */	
	public Point getPosition()
	{
		return (Point)getProperty("position");
	}
	
	/**
	 * Set the MarsImageFileFinder.
	 * @param fileFinder
	 */
	public void setFileFinder(MarsImageFileFinder fileFinder)
	{
		setProperty("file_finder", fileFinder);
	}
	
	/**
	 * @return The file finder currently in use.
	 */
	public MarsImageFileFinder getFileFinder()
	{
		return (MarsImageFileFinder)getProperty("file_finder");
	}
	
	/**
	 * Set the sol (solar day).
	 * @param sol
	 */
	public void setSol(int sol)
	{
		setProperty("sol", new Integer(sol));
	}
	
	/**
	 * @return the SOL currently in use
	 */
	public int getSol()
	{
		return getIntProperty("sol");
	}
	
	/**
	 * Allows the GUI initial default to be set.
	 * @param fileFinderRoot
	 */
	public void setDefaultRoot(String fileFinderRoot)
	{
	    // Throws for a location that FileResourceUtils cannot find. The listener's file_finder
	    // branch calls this with each new finder's root.
	    if(!FileResourceUtils.resourceExists(fileFinderRoot)) {
	        throw new IllegalArgumentException(className_ + "::setDefaultRoot(): "
	                + "The following location cannot be read or does not exist: "
	                + fileFinderRoot);
	    }
	    
		setProperty("default_file_finder_root", fileFinderRoot);
	}
	
	/**
	 * @return the root of the file system search paths
	 */
	public String getDefaultRoot()
	{
		return getStringProperty("default_file_finder_root");
	}
	
	
	/**
	 * Allows the GUI to set the initial default to be set.
	 * @param fileFinderType
	 */
	public void setDefaultFinderType(String fileFinderType)
	{
		setProperty("default_file_finder_type", fileFinderType);
	}
	
	/**
	 * @return the finder type
	 */
	public String getDefaultFinderType()
	{
		return getStringProperty("default_file_finder_type");
	}

	/**
	 * Set the viewing of overlays (drawing that is about the image, not part of it).  
	 */
	public void setViewOverlays(boolean enabled)
	{
		setProperty("view_overlays", enabled);
	}

	/**
	 * @return  true if overlays are viewable, false otherwise.
	 */
	public boolean getViewOverlays()
	{
		return getBooleanProperty("view_overlays");
	}

	/**
	 * <p>
	 * Sets a status message for display.
	 * </p>
	 * <p>
	 * A  null value input has the same effect as setting the value to the empty string.
	 * </p>
	 * 
	 * @param json
	 */
	public void setStatusMessage(String json)
	{
        // null is stored as "", so this setter never leaves a null status message.
        if(json == null) {
            json = "";
        }
		setProperty("status_message", json);
	}
	
	/**
	 * @return the status message or the empty string if none is present.
	 */
	public String getStatusMessage()
	{
		return getStringProperty("status_message");
	}
	
	
	/**
	 * Set the line number for the image the viewed image.
	 * @param lineNumber
	 */
	public void setLineNumber(int lineNumber)
	{
	    setProperty("line_number", lineNumber);
	}
	
	/**
	 * @return the viewed line number for the image - the position of the cursor.
	 */
	public int getLineNumber()
	{
	    return  getIntProperty("line_number");
	}
	
	/**
	 * Set the sample number for the image the viewed image.
	 * @param sampleNumber
	 */
    public void setSampleNumber(int sampleNumber)
    {
        setProperty("sample_number", sampleNumber);
    }
	   
    /**
     * @return the viewed sample number for the image - position of the cursor.
     */
    public int getSampleNumber()
    {
        return getIntProperty("sample_number");
    }
    
    /**
     * Set the currently acive RDR image node (if any).
     * @param node
     */
    public void setActiveImageNode(RdrImageNode node)
    {
        setProperty("active_image_node", node);
    }
    
    /**
     * @return Current, active node - there may be more than one.
     */
    public RdrImageNode getActiveImageNode()
    {
        return (RdrImageNode)getProperty("active_image_node");
    }
    
    
    /**
     * Set or reset the selected mesh viewer representation of this product.
     * @param node - optional - invalidate by setting to null.
     */
    public void setActiveMeshNode(RdrMeshNode node)
    {
        setProperty("active_mesh_node", node);
    }
    
    public RdrMeshNode getActiveMeshNode()
    {
        return (RdrMeshNode)getProperty("active_mesh_node");
    }
	
    
    public ImagePreferences getPreferenceRegistry()
    {
        return (ImagePreferences)getProperty("image_preferences");
    }
    
    public ImageConfiguration getImageConfiguration()
    {
        return (ImageConfiguration)getProperty("image_configuration");
    }
		
    /**
     * @return the wildcard filtering expression in the filename browser
     */
    public String  getFilterWildcardExpression()
    {
        return getStringProperty("wildcard_expression");
    }
    
    /**
     * Sets the filtering expression for filtering the filename filter input fields.
     */
    public void setFilterWildcardExpression(String expr)
    {
        setProperty("wildcard_expression",  expr);
    }
    
    /**
     * @return true if the wildcard filter expression is enabled, false otherwise.
     */
    public boolean isFilterWildcardEnabled()
    {
        return getBooleanProperty("wildcard_filter_enabled");
    }
    
    /**
     * @param wildcardEnable - enable the wildcard filtering expression if true, disable 
     * otherwise.
     */
    public void setFilterWildcardEnabled(boolean wildcardEnable)
    {
        setProperty("wildcard_filter_enabled",  wildcardEnable);
    }
    
    
    /**
     * Activate / deactivate the preferences handling.
     * @param useEnable
     */
    public void setUsePreferences(boolean useEnable)
    {
        setProperty("use_preferences",  useEnable);
    }
    
    /**
     * @return true to use preferences, false otherwise.
     */
    public boolean getUsePreferences()
    {
        return getBooleanProperty("use_preferences");
    }
    
    /**
     * Enable the EE/EHG option.
     * @param eeEnable true if option should be set enabled (based on 
     * application policy), false otherwise.
     */
    public void setEeEnabled(boolean eeEnable)
    {
        setProperty("eester_ehg_enabled",  eeEnable);
    }
    
    /**
     * @return true if the EE option is enabled, false otherwise.
     */
    public boolean getEeEnabled()
    {
        return getBooleanProperty("eester_ehg_enabled");
    }
    
    /**
     * Set the user defined stretch type.
     * @param stretchType
     */
    public void setStretchType(int stretchType)
    {
        // Only 0 to 3 are accepted and anything else throws.
        if(stretchType !=  0
           && stretchType != 1
           && stretchType != 2
           && stretchType != 3)
        {
           throw new IllegalArgumentException("MarsImageViewModel::setStretchType(): "
                   + "Unrecognized stretchType parameter: " + stretchType
                   + "\n Must be one of STRETCH_NONE, STRETCH_EXTREMA," 
                   + " STRETCH_PERCENT, or STRETCH_RESET as defined in"
                   + " Constants."); 
        }
        
        setProperty("stretch_type",  new Integer(stretchType));
    }
    
    /**
     * @return an integer ID for the image stretch type selected by
     * the user.
     */
    public int getStretchType()
    {
        return getIntProperty("stretch_type");
    }
    
    
    /**
     * Set the minimum percent value for percent stretching.  Note: This is 
     * purely the value to use for stretching not the hardware-level percent.
     */
    public void setPercentStretchMin(double percentMin)
    {
        setProperty("percent_stretch_min", percentMin);
    }
    
    /**
     * Set the maximum percent value for percent stretching.  Note: This is 
     * purely the value to use for stretching not the hardware-level percent.
     */
    public void setPercentStretchMax(double percentMax)
    {
        setProperty("percent_stretch_max", percentMax);
    }
    
    /**
     * @return the minimum percent value for percent stretching.  Again,
     * these are not the hardware-level percents (used to determine 
     * approximate input min and max pixel values).
     * 
     */
    public double getPercentStretchMin()
    {
        return getDoubleProperty("percent_stretch_min");
    }
    
    /**
     * @return the maximum percent value for percent stretching.  Again,
     * these are not the hardware-level percents (used to determine 
     * approximate input min and max pixel values).
     * 
     */
    public double getPercentStretchMax()
    {
        return getDoubleProperty("percent_stretch_max");
    }
    
    
    public void setLastModificationCutoff(long dateVal)
    {
        // The value is milliseconds since the epoch. Zero is allowed and negatives throw. The
        // default is the time setDefaults ran.
        if(dateVal < 0) {
            throw new IllegalArgumentException("MarsImageViewModel::setLastModicationCutoff():: "
                + "Date parameter must be non-negative, \n"
                + "representing the date as the number of milliseconds from the\n"
                + " epoch (00:00:00 GMT, Jan 1, 1970). Recvd: " + dateVal);
        }
        setProperty("last_modiciation_time", dateVal);
    }
    
    public long getLastModificationCutoff() 
    {
        return getLongProperty("last_modiciation_time");
    }
    
    public void enableRecentDataIndicator(boolean enabled)
    {
        setProperty("use_recent_data_indicator", enabled);
    }
    
    public boolean isRecentDataIndicatorEnabled()
    {
        return getBooleanProperty("use_recent_data_indicator");
    }
    
    public void enableEdrThumbnailView(boolean enabled)
    {
        setProperty("use_thumbnail_quickview", enabled);
    }
    
    public boolean isEdrThumbnailViewEnabled() 
    {
        return getBooleanProperty("use_thumbnail_quickview");
    }
    
    public void setEdrThumbnailOrientation(int orientationId)
    {
        // Only SwingConstants.HORIZONTAL or VERTICAL are accepted; the default is HORIZONTAL.
        if(orientationId != SwingConstants.HORIZONTAL
           && orientationId != SwingConstants.VERTICAL)
        {
            throw new IllegalArgumentException("MarsImageViewModel::setEdrThumbnailOrientation()"
                    +": Unrecognized orientationId. "
                    +" Choose one of HORIZONTAL or VERTICAL from SwingConstants.");
        }
        
        setProperty("thumbnail_orientation", orientationId);        
    }
    
    public int getEdrThumbnailOrientation()
    {
        return getIntProperty("thumbnail_orientation");
    }
    
    public void setGroupEdrsByIdEnabled(boolean enabled)
    {
       setProperty("group_edrs_by_id", enabled);
    }

    public boolean isGroupEdrsByIdEnabled() 
    {
       return getBooleanProperty("group_edrs_by_id");
    }
    
    public boolean isFileListPopupsEnabled()
    {
        return getBooleanProperty("list_popups_enabled");
    }

    /**
     * Set or reset the intended stereo mode via this method.
     * @param enabled - true if intending to use stereo mode, false 
     * (optional) otherwise.
     */
    public void setStereoEnabled(boolean enabled)
    {
        setProperty("stereo_enabled", enabled);
    }
    
    /**
     * @return  true if stereo mode is enabled, false (default) otherwise.
     */
    public boolean isStereoEnabled()
    {
        return getBooleanProperty("stereo_enabled");
    }
    
    public void setFileListPopupsEnabled(boolean enabled)
    {
        setProperty("list_popups_enabled", enabled);
    }
    
    /**
     * Should try to find the same set to use upon a 
     * selection event.
     * @return true if new rdr search results should matching
     * based on set type, false if should use 1st set or user
     * selection as normal.
     */
    public boolean isRdrViewMaintainSetEnabled()
    {
        return getBooleanProperty("rdrview_maintain_settype");
    }
    
    /**
     * @param enabled Set to true if new rdr selection lists
     * should retain selection as cached in the model, ensuring 
     * that RDR file lists always contain the same set after
     * the selection has been made.
     */
    public void setRdrViewMaintainSetEnabled(boolean enabled)
    {
        setProperty("rdrview_maintain_settype",  enabled);
    }
    
    
    
    /**
     * @return the current edr group sort mode (by default, 
     * filename)
     */
    public int getEdrSortMode()
    {
        return getIntProperty("edr_list_sort_mode");
    }
    
    /**
     * Sets the current edr group sort mode.  Currently, that is
     * by filename, modification date, SCLK date, or none at all.
     * @param newMode - value from above
     */
    public void setEdrSortMode(int newMode)
    {
        // Values outside -1 to 2 are ignored silently, leaving the mode unchanged and firing no
        // event.
        if(newMode != -1
          && newMode != 0
          && newMode != 2
          && newMode != 1)
        {
            //ignore
            return;
        }
        
        setProperty("edr_list_sort_mode", newMode);
    }

    /**
     * @return the geometry selection model for geometry fields in the search panel.
     */
    public GeometrySelectModel getGeometrySelectModel()
    {
        return (GeometrySelectModel)getProperty("geometry_select_model");
    }

    /**
     * @return The special flag selection model.
     */
    public MissionFilterSelectModel getSpecialFlagSelectModel()
    {
        return (MissionFilterSelectModel)getProperty("mission_filter_select_model");
    }
    
    public StageSelectModel getStageSelectModel()
    {
       return (StageSelectModel)getProperty("stage_select_model");  
    }
    
    /**
     * @param newEnableVal - if true turn on version filtering
     * if false, do not.
     */
    public void setEdrVersionFilteringEnabled(boolean newEnableVal)
    {
        setProperty("edr_version_filtering_enabled", newEnableVal);
    }
    
    /**
     * @return if version filtering is enabled return true,
     * otherwise return false;
     */
    public boolean isEdrVersionFilteringEnabled()
    {
        return getBooleanProperty("edr_version_filtering_enabled");
    }
    
    public void setStageCodingEnabled(boolean enabled)
    {
        setProperty("stage_coding_enabled", enabled);       
    }
    
    public boolean isStageCodingEnabled()
    {
        return getBooleanProperty("stage_coding_enabled");
    }    

    public void setProductTooltipsVerbose(boolean verbose)
    {
        setProperty("product_tooltip_verbose", verbose);  
    }
    
    /**
     * @return true if tooltip mode is verbose, false if only a subet of possible values
     * are to be displayed.
     */
    public boolean isProductTooltipsVerbose()
    {
        return getBooleanProperty("product_tooltip_verbose");
    }

    /**
     * Sets / resets always-on-top mode for MIV.
     * @param enabled - if true turn on control panel endabled, false do not.
     */
    public void setControlPanelOnTopEnabled(boolean enabled)
    {
 
        setProperty("control_panel_ontop", enabled);
    }
    
    /**
     * @return true if alwaysOnTop mode is enabled, false otherwise.
     */
    public boolean isControlPanelOnTopEnabled()
    {
        return getBooleanProperty("control_panel_ontop");
    }
    
    /**
     * @return true if headless mode is enabled, false (default) otherwise.
     */
    public boolean isHeadless()
    {
        return getBooleanProperty("headless_mode");
    }
    
    /**
     * @param headless set headless mode if true, unset if false.
     */
    public void setHeadless(boolean headless)
    {
        setProperty("headless_mode", headless);
    }

    /**
     * Sets / resets always-on-top mode for dn panels. false if otherwise.
     */
    public void setDnPanelOnTopEnabled(boolean newEnableVal)
    {
        setProperty("dn_panel_ontop", newEnableVal);
    }
    
    /**
     * @return true if alwaysOnTop mode is enabled, false otherwise for the DN panels.
     */
    public boolean isDnPanelOnTopEnabled()
    {
        return getBooleanProperty("dn_panel_ontop");
    }


    /**
     * Sets whether filtering retains the underlay.
     * @param newEnableVal - if true set to on, false do not.
     */
    public void setFilterRetainsUnderlayEnabled(boolean newEnableVal)
    {
        setProperty("when_filter_ensure_underlay", newEnableVal);
    }
    
    /**
     * @return true if filtering retains the underlay,
     * otherwise return false;
     */
    public boolean isFilterRetainsUnderlayEnabled()
    {
        return getBooleanProperty("when_filter_ensure_underlay");
    }  


    /**
     * Sets / unsets the preference persistande mode.
     * @param newMode
     */
    public void setPreferencePersistanceMode(int newMode)
    {
       // Values outside 0 to 2 are ignored silently; the default mode is 1.
       if(newMode != 0
          && newMode != 1
          && newMode != 2)
       {
           return;//ignore
       }

       setProperty("preferences_persist_enable", newMode);
    }

    /**
     * @return the current user setting for the preferences persistance mode
     */
    public int getPreferencePersistanceMode()
    {
        return getIntProperty("preferences_persist_enable");
    }
    
    /**
     * Copies the mission filter name from the finder's UI context into the special flag model.
     */
    protected void updateViaMissionUiContext(MarsImageFileFinder newFileFinder)
    {
        MissionSpecUiContext context = null;
        MissionFilterSelectModel filterModel = getSpecialFlagSelectModel();
        
        // A null finder, or a finder with no UI context, clears the filter name by passing null.
        if(newFileFinder != null) {
            context = newFileFinder.getUIContext(); 
        }
        
        if(context != null) {
            filterModel.setFilterName(context.getFilterName());
        } else {
            filterModel.setFilterName(null);
        }
    }
    
    protected void updateMeshService(MarsImageFileFinder finder)
    {
        MeshManager service = MeshManager.getInstance();
        // MeshManager.getInstance() may return null, in which case nothing is updated.
        if(service != null) {
            service.setFileFinder(finder);
        }
    }
    
    /**
     * Resets the list of "potential" mesh wedges.
     */
    protected void updateMeshService()
    {
        MeshManager service = MeshManager.getInstance();
        // Wedges are reset only when the mesh service exists and is enabled. The finder overload
        // above does not check isEnabled.
        if(service != null && service.isEnabled()) {
            service.resetWedges();
        }
    }

    /**
     * Model for locking in or out keys for the rdr sets drop down list
     * of the rdr view panels.
     * @return the retain result key model
     */
    public RetainResultKeyModel getRetainResultModel()
    {
        return (RetainResultKeyModel)getProperty("rdrview_maintain_settype_model");
    }
    
    /**
     * Convenience status notification handler.  Used to report changes in properties
     * of interest.
     */
	class PropertyUpdateListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			String propertyName = evt.getPropertyName();
			
			// Does nothing on purpose. Every other branch calls setStatusMessage, which fires this
			// same event, so reacting to it here would loop.
			if(propertyName.equals("status_message")) {
               //Done! leave as-is;
			} else if(propertyName.equals("view_thumbnails")) {
				boolean state = ((Boolean)evt.getNewValue()).booleanValue();
				MarsImageViewModel.this.setStatusMessage("Thumbnail view " 
						+ (state ? "enabled." : "disabled."));			
			} else if (propertyName.equals("filter_filetype")) {
				String text = evt.getNewValue().toString();
				MarsImageViewModel.this.setStatusMessage("EDR file type filter set to "
						+ text); 
			} else if (propertyName.equals("filter_eye")) {
				String text = evt.getNewValue().toString();
				MarsImageViewModel.this.setStatusMessage("Camera eye filter set to "
						+ text + ".");                  
			} else if (propertyName.equals("zoom_factor")) {
				String text = evt.getNewValue().toString();
				MarsImageViewModel.this.setStatusMessage("Zoom factor set to "
						+ text);
            } else if (propertyName.equals("rotation_angle")) {
                MarsImageViewModel.this.setStatusMessage("Image(s) rotated.");
			} else if (propertyName.equals("file_finder")) {
			    // A null finder is allowed here. Root, type, UI context and sol range all become
			    // null in that case.
			    MarsImageFileFinder finder = (MarsImageFileFinder)evt.getNewValue();
							    
				//When finder changes, want updated root and type fields.
				String newRoot = (finder == null) ? null : finder.getRoot();
                String newType = (finder == null) ? null : finder.getType();
                
                // setDefaultRoot throws IllegalArgumentException when the finder's root cannot be
                // found as a resource. The later steps of this branch (type, filter name, result
                // reset, sol, cache and mesh updates) then do not run.
                MarsImageViewModel.this.setDefaultRoot(newRoot);
                MarsImageViewModel.this.setDefaultFinderType(newType);
                MarsImageViewModel.this.updateViaMissionUiContext(finder);
                
                //Clear results when finder is changed.
	               RdrResult emptyResult = new RdrResultBase(
	                      (MarsImageFileFinder)null);
	                // Setting "rdr_views" re-enters this listener, and its rdr_views branch resets
	                // the mesh wedges. So old results and wedges are gone before the sol, cache
	                // and mesh updates below.
	                MarsImageViewModel.this.setRdrs(emptyResult);

                
                //Finder change implies sol change to or from null, taken from the fileFinder.
                SolRange range = (finder == null) ? null : finder.getSolRange();
                
                //When Finder changes, a Sol change may be required (e.g. for date query).
                SolUpdateStrategy.updateModel(
                        MarsImageViewModel.this, range);
                
                //Finder has changed, so should reset
                //image related caches in MIV.
                FileResourceMetadataCache.getInstance().clear();
                
                // Hands the new finder, possibly null, to the shared mesh service after the
                // metadata cache has been cleared.
                MarsImageViewModel.this.updateMeshService(finder);
			} else if (propertyName.equals("sol")) {
				String text = evt.getNewValue().toString();
				MarsImageViewModel.this.setStatusMessage("SOL (solar day) set to "
						+ text); 				
			} else if (propertyName.equals("view_overlays")) {
				boolean state = ((Boolean)evt.getNewValue()).booleanValue();
				MarsImageViewModel.this.setStatusMessage("Overlay mode " 
						+ (state ? "enabled." : "disabled.")); 
			} else if (propertyName.equals("use_preferences")) {
				boolean state = ((Boolean)evt.getNewValue()).booleanValue();
				MarsImageViewModel.this.setStatusMessage("Preferences persistance " 
						+ (state ? "enabled." : "disabled.")); 
			} else if (propertyName.equals("stereo_enabled")) {
			    boolean state = ((Boolean)evt.getNewValue()).booleanValue();
			    MarsImageViewModel.this.setStatusMessage("Stereo viewing " 
			            + (state ? "enabled." : "disabled."));
			} else if (propertyName.equals("list_popups_enabled")) {
                boolean state = ((Boolean)evt.getNewValue()).booleanValue();
                MarsImageViewModel.this.setStatusMessage("File list entry popups " 
                        + (state ? "enabled." : "disabled."));
            } else if (propertyName.equals("edr_list_sort_mode")) {
                // -1 ("none" or "off") falls to the default case and is reported as a reset rather
                // than as a sort key.
                int newMode = (Integer)evt.getNewValue();
                String modeText = "";
                
                switch(newMode) {
                case 1:
                    modeText = "modification time.";
                    break;
                case 2:
                    modeText = "SCLK";
                    break;
                case 0:
                    modeText = "filename";
                    break;
                default:
                    modeText = null;
                    break;
                }
                
                if(modeText == null) {
                    MarsImageViewModel.this.setStatusMessage("File list sort mode was reset.");
                } else {
                    MarsImageViewModel.this.setStatusMessage("File list sorted by " + modeText);
                }
			} else if (propertyName.equals("active_image_node")) {
			    //Reset mesh property here so that the image component displays and the mesh
			    //component vanishes.
			    RdrImageNode newNode = (RdrImageNode)evt.getNewValue();
			    
			    if(newNode != null) {
			        // Only a non-null node clears the other one. Clearing the mesh node re-enters
			        // this listener with a null value, which the mesh branch ignores, so the two
			        // branches never bounce back and forth.
			        MarsImageViewModel.this.setActiveMeshNode(null);
			    }
			} else if (propertyName.equals("active_mesh_node")) {
			    //Reset image properties here so that the mesh component displays and the image
                //component vanishes.
                RdrMeshNode newNode = (RdrMeshNode)evt.getNewValue();
                
                if(newNode != null) {
                    // Mirrors the image-node branch: a non-null mesh node clears the image node,
                    // and the resulting null image-node event does nothing further.
                    MarsImageViewModel.this.setActiveImageNode(null);
                    // "active_image_display" is cleared along with the node, so the image
                    // component has nothing left to show.
                    MarsImageViewModel.this.setProperty("active_image_display", null);
                }
            } else if (propertyName.equals("resource_user_credential")) {
                SessionCredential cred = (SessionCredential)evt.getNewValue();
                // Credentials set as a model property are forwarded to the shared
                // CredentialManager, making them visible outside this model.
                CredentialManager.getManager().setCredential(cred);
			} else if (propertyName.equals("rdr_views")) {
			    //RDR change resets the mesh wedges.
			    MarsImageViewModel.this.updateMeshService();
			} else if (propertyName.equals("sample_number")) {
                // Only the raw image sample is stored under "sample_number"; the displayed value
                // is derived here on every change. With no converter the displayed number equals
                // the image number, so the Integer.MIN_VALUE default passes through unchanged.
                int sample = (Integer)evt.getNewValue();
                LineSampleDisplayConverter converter = getImageCoordConverter();
                
                if(converter == null) {
                    MarsImageViewModel.this.setProperty("displayed_sample_number", sample);
                } else {
                    sample = converter.getSampleFromImageToDisplay(sample);
                    MarsImageViewModel.this.setProperty("displayed_sample_number", sample);
                }
                
            } else if (propertyName.equals("line_number")) {
                // Same derivation as for the sample: "displayed_line_number" follows
                // "line_number", through the converter when one is present and unchanged
                // otherwise.
                int line = (Integer)evt.getNewValue();
                LineSampleDisplayConverter converter = getImageCoordConverter();
                
                if(converter == null) {
                    MarsImageViewModel.this.setProperty("displayed_line_number", line);
                } else {
                    line = converter.getLineFromImageToDisplay(line);
                    MarsImageViewModel.this.setProperty("displayed_line_number", line);
                }
            }       
		}
	}
	
	/**
	 * May return null; the line and sample handlers then show the image coordinates unconverted.
	 */
	protected LineSampleDisplayConverter getImageCoordConverter()
	{
	    return (LineSampleDisplayConverter)getProperty("image_coordinate_displayer_converter");
	}
  
}
