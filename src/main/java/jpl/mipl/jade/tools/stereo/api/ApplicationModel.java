/*
 * Keeps the stereo viewer's settings and data in a keyed property store, seeded with defaults and
 * registered as the application-wide property manager. Typed setters check their input before
 * storing it under a fixed key. An inner listener reacts to the model's own change events: it
 * posts status messages, and when a new image triple is set it builds display content and stores
 * it under content_triple, which in turn resets the stereo offsets. A second listener watches the
 * StereoState held under stereo_ui_model, turning the content grid on or off and matching the main
 * frame's stereo mode to the requested one.
 */
package jpl.mipl.jade.tools.stereo.api;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JFrame;

import jpl.mipl.jade.jadis.StereoJFrame;
import jpl.mipl.jade.tools.stereo.util.ContentTripleBuilder;
import jpl.mipl.jade.tools.stereo.util.StereoPositionManager;
import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.ui.ImageDataModel;
import jpl.mipl.mars.viewer.util.ImagePreferences;

/**
 * Implementation of PropertyManager for the stereo viewer.
 * Provides keyed storage for application data and settings in a map, and includes getters and setters
 * for them.
 */

public class ApplicationModel extends PropertyManagerImpl {
    /**
     * Prefix used in the messages of the IllegalArgumentExceptions thrown by the setters below.
     */
    private final String className_ = "ApplicationModel";

    /**
     * Reacts to this model's own property changes; kept as a field so it stays registered for the
     * model's lifetime.
     */
    PropertyUpdateListener _internalPropertyListener;
    /**
     * Kept as a field because it is moved from the old StereoState to the new one whenever
     * stereo_ui_model is replaced.
     */
    StereoPropertyUpdateListener _stereoPropertyListener;
    StereoPositionManager _optimus;

    /**
     * Constructs and initializes Application model. Also registers self as singleton; so that when
     * constructor returns, retrieving singleton accessor returns same reference.
     */
    public ApplicationModel() {
        super();
        // Defaults are seeded before the model is published as the singleton, so any code that
        // fetches the singleton sees a filled store.
        initState();
        ApplicationPropertyManager.set(this);
        _internalPropertyListener = new PropertyUpdateListener();
        this.addPropertyChangeListener(_internalPropertyListener);
        _stereoPropertyListener = new StereoPropertyUpdateListener();
        // initState put the StereoState straight into the map, before any listener existed, so no
        // change event registered the stereo listener; it is attached by hand here.
        StereoState stereoModel = this.getStereoUiModel();
        if (stereoModel != null) {
            stereoModel.addPropertyChangeListener(_stereoPropertyListener);
        }
        // Built last, after the singleton and both listeners are in place, and given this model as
        // its source.
        _optimus = new StereoPositionManager(this);
    }

    /**
     * Writes directly into _optionsMap, so none of these defaults fires a change event or triggers
     * the listeners.
     */
    protected void initState() {
        _optionsMap.put("view_thumbnails", Boolean.TRUE);
        _optionsMap.put("view_overlays_selected", Boolean.FALSE);
        _optionsMap.put("view_overlays_enabled", Boolean.FALSE);
        _optionsMap.put("filter_instrument", "");
        _optionsMap.put("filter_filetype", "");
        _optionsMap.put("filter_eye", "");
        _optionsMap.put("zoom_factor", new Float(1.0f));
        _optionsMap.put("rdr_views", new Vector<>());
        _optionsMap.put("position", new Point(0, 0));
        _optionsMap.put("status_message", "");
        _optionsMap.put("rdr_views", new Vector<>());
        _optionsMap.put("line_number", "");
        _optionsMap.put("sample_number", "");
        _optionsMap.put("status_message", "");
        _optionsMap.put("use_preferences", Boolean.TRUE);
        _optionsMap.put("image_preferences", new ImagePreferences());
        _optionsMap.put("stretch_type", new Integer(0));
        _optionsMap.put("percent_stretch_min", new Double(0.5));
        _optionsMap.put("percent_stretch_max", new Double(0.5));
        _optionsMap.put("last_modiciation_time", new Long(System.currentTimeMillis()));
        _optionsMap.put("use_recent_data_indicator", Boolean.TRUE);
        _optionsMap.put("use_thumbnail_quickview", Boolean.FALSE);
        _optionsMap.put("thumbnail_orientation", new Integer(0));
        _optionsMap.put("group_edrs_by_id", Boolean.TRUE);
        _optionsMap.put("save_file_location", System.getProperty("user.dir"));
        // True only when the sith.view.mode system property equals "stereo", ignoring case; an
        // unset property reads as "" and gives false.
        _optionsMap.put("stereo_enabled", new Boolean(System.getProperty(Configuration.PROP_NAME__VIEW_MODE, "").equalsIgnoreCase("stereo")));
        _optionsMap.put("list_popups_enabled", Boolean.TRUE);
        _optionsMap.put("stereo_ui_model", new StereoState());
        _optionsMap.put("cursor_locked", false);
        _optionsMap.put("cursor_show_system", false);
        _optionsMap.put("image_data_model", new ImageDataModel());
        _optionsMap.put("zoom_mode", (short) 0);
        _optionsMap.put("hardware_stereo_forced", Boolean.FALSE);
        // These keys are removed so they are absent from this model's store.
        _optionsMap.remove("sol");
        _optionsMap.remove("edr_group");
        _optionsMap.remove("file_finder_root");
        _optionsMap.remove("active_image_node");
        // Runs after every default is in place, so a system property can replace the
        // hardware_stereo_forced default of FALSE.
        checkSystemPropertyOverrides();
    }

    /**
     * Acts only when sith.force.hardware is set. Boolean.parseBoolean gives true only for "true"
     * in any case, so any other value stores FALSE, and the warning is printed only when the value
     * is true.
     */
    protected void checkSystemPropertyOverrides() {
        String x = null;
        String hardwarePropStr = System.getProperty(Configuration.PROP_NAME__HARDWARE_FORCED);
        if (hardwarePropStr != null) {
            boolean hardwarePropEnabled = Boolean.parseBoolean(hardwarePropStr);
            if (hardwarePropEnabled) {
                System.out.println(""
                        + "Warning: I see that hardware mode was *forcibly* enabled,"
                        + "\n" + "even if the underlying graphics config says it shouldn't be. "
                        + "\n" + "So while it may be an option, hardware stereo mode "
                        + "\n" + "MAY/MAY-NOT work. (if you switch to hardware and repeated"
                        + "\n" + "'Error' messages, that would indicate hardware does NOT work."
                        + ""
                );
            }
            _optionsMap.put("hardware_stereo_forced", new Boolean(hardwarePropEnabled));
        }
    }

    public void setZoomFactor(float newFactor) {
        // Zero and negative factors are rejected before anything is stored; a factor such as 0.5
        // is stored as given.
        if (newFactor <= 0) {
            throw new IllegalArgumentException(className_ + "::setZoomFactor():" +
                    "Zoom factors must be a positive float value." +
                    "  Parameter value was: " + newFactor);
        }
        setProperty("zoom_factor", newFactor);
    }

    public float getZoomFactor() {
        return getFloatProperty("zoom_factor");
    }

    /**
     * Sets rotation angle in radians.
     *
     * @param newAngle new rotation angle
     */
    public void setRotationAngle(float newAngle) {
        // Folds angles outside [-pi, pi] back into that range. Java's % keeps the sign of the
        // dividend: 7.0 % 2pi gives 0.717, which is kept; 4.0 stays 4.0 and is above pi, so it
        // becomes 4.0 - 2pi = -2.283; -4.0 becomes 2.283. Angles of exactly pi or -pi are left
        // unchanged.
        float piRad = (float) Math.PI;
        if (Math.abs(newAngle) > piRad) {
            float piTwoRad = 2 * piRad;
            newAngle %= piTwoRad;
            if (newAngle < -1.0 * piRad) {
                newAngle = newAngle + piTwoRad;
            } else if (newAngle > piRad) {
                newAngle = newAngle - piTwoRad;
            }
        }
        setProperty("rotation_angle", newAngle);
    }

    /**
     * No rotation_angle default is seeded in initState; the value exists only after
     * setRotationAngle has been called.
     */
    public float getRotationAngle() {
        return getFloatProperty("rotation_angle");
    }

    /**
     * Storing a triple leads the internal listener to call handleNewImageTriple, which builds and
     * stores the matching content_triple.
     */
    public void setImageTriple(ImageTriple newTriple) {
        setProperty("image_triple", newTriple);
    }

    public ImageTriple getImageTriple() {
        return (ImageTriple) getProperty("image_triple");
    }

    public void setPosition(Point newPosition) {
        setProperty("position", newPosition);
    }

    public Point getPosition() {
        return (Point) getProperty("position");
    }

    /**
     * True when the main frame is a StereoJFrame that reports hardware stereo, or when
     * hardware_stereo_forced is set. A missing frame or a plain JFrame fails the instanceof test,
     * so the forced flag alone decides.
     */
    public boolean isHardwareStereoAnOption() {
        boolean hardwareStereoIsAnOption = false;
        JFrame mainFrame = (JFrame) getProperty("application_main_frame");
        if (mainFrame instanceof StereoJFrame) {
            hardwareStereoIsAnOption = ((StereoJFrame) mainFrame).isStereoHardwareAvailable();
        }
        if (getBooleanProperty("hardware_stereo_forced")) {
            hardwareStereoIsAnOption = true;
        }
        return hardwareStereoIsAnOption;
    }

    public void setViewOverlays(boolean value) {
        setProperty("view_overlays_selected", value);
    }

    public boolean getViewOverlays() {
        return getBooleanProperty("view_overlays_selected");
    }

    public void setViewOverlaysEnabled(boolean value) {
        setProperty("view_overlays_enabled", value);
    }

    public boolean getViewOverlaysEnabled() {
        return getBooleanProperty("view_overlays_enabled");
    }

    public void setStatusMessage(String newMessage) {
        // Null is stored as "", so getStatusMessage never returns null after this call.
        if (newMessage == null) {
            newMessage = "";
        }
        setProperty("status_message", newMessage);
    }

    public String getStatusMessage() {
        return getStringProperty("status_message");
    }

    public void setLineNumber(String newNumber) {
        if (newNumber == null) {
            newNumber = "";
        }
        // Accepts "" or any text Integer.parseInt accepts. The text itself is stored, not the
        // parsed number: "42" is stored as "42", while "4.2" throws.
        if (!newNumber.equals("")) {
            try {
                Integer.parseInt(newNumber);
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException(
                        className_ +
                                "::setLineNumber():  Argument must be string of integer format.\nor empty string.  Received: " +
                                newNumber);
            }
        }
        setProperty("line_number", newNumber);
    }

    public String getLineNumber() {
        return getStringProperty("line_number");
    }

    public void setSampleNumber(String newNumber) {
        if (newNumber == null) {
            newNumber = "";
        }
        // Same rule as setLineNumber: "" or integer text, stored as the string that was passed in.
        if (!newNumber.equals("")) {
            try {
                Integer.parseInt(newNumber);
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException(
                        className_ +
                                "::setSampleNumber():  Argument must be string of integer format.\nor empty string.  Received: " +
                                newNumber);
            }
        }
        setProperty("sample_number", newNumber);
    }

    public String getSampleNumber() {
        return getStringProperty("sample_number");
    }

    public ImagePreferences getPreferenceRegistry() {
        return (ImagePreferences) getProperty("image_preferences");
    }

    public void setUsePreferences(boolean newUsePrefs) {
        setProperty("use_preferences", newUsePrefs);
    }

    public boolean getUsePreferences() {
        return getBooleanProperty("use_preferences");
    }

    public void setStretchType(int newStretchType) {
        // Only 0, 1 and 2 are accepted; the message names their meanings as defined in
        // MarsImageViewModel.
        if (newStretchType != 0 &&
                newStretchType != 1 &&
                newStretchType != 2) {
            throw new IllegalArgumentException(
                    className_ +
                            "::setStretchType(): Unrecognized stretchType parameter: " +
                            newStretchType + "\n Must be one of STRETCH_NONE, STRETCH_EXTREMA, or" +
                            " STRETCH_PERCENT as defined in MarsImageViewModel.");
        }
        setProperty("stretch_type", newStretchType);
    }

    public int getStretchType() {
        return getIntProperty("stretch_type");
    }

    /**
     * Neither percent setter checks its range; the value is stored as given.
     */
    public void setPercentStretchMin(double newVal) {
        setProperty("percent_stretch_min", newVal);
    }

    public void setPercentStretchMax(double newVal) {
        setProperty("percent_stretch_max", newVal);
    }

    public double getPercentStretchMin() {
        return getDoubleProperty("percent_stretch_min");
    }

    public double getPercentStretchMax() {
        return getDoubleProperty("percent_stretch_max");
    }

    public void setStereoEnabled(boolean value) {
        setProperty("stereo_enabled", value);
    }

    public boolean isStereoEnabled() {
        return getBooleanProperty("stereo_enabled");
    }

    /**
     * Replacing the model causes the internal listener to move the stereo listener from the old
     * StereoState to the new one.
     */
    public void setStereoUiModel(StereoState stereoModel) {
        setProperty("stereo_ui_model", stereoModel);
    }

    public StereoState getStereoUiModel() {
        return (StereoState) getProperty("stereo_ui_model");
    }

    /**
     * Runs on this model's own property changes and maps each known key to a follow-up action.
     */
    class PropertyUpdateListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent event) {
            String key = event.getPropertyName();
            // Posting a status message is itself a status_message change, so this branch must do
            // nothing or every message would set off another one.
            if (key.equals("status_message")) {
                // stay mute
            } else if (key.equals("zoom_factor")) {
                String zoomFactorStr =
                        (event.getNewValue()).toString();
                setStatusMessage("Zoom factor set to " + zoomFactorStr);
            } else if (key.equals("rotation_angle")) {
                setStatusMessage("Image(s) rotated.");
            } else if (key.equals("view_overlays_selected")) {
                boolean enabled = ((Boolean) event.getNewValue()).booleanValue();
                setStatusMessage("Overlay mode " + (enabled ? "enabled." : "disabled."));
            } else if (key.equals("use_preferences")) {
                boolean enabled = ((Boolean) event.getNewValue()).booleanValue();
                setStatusMessage("Preferences persistance " + (enabled ? "enabled." : "disabled."));
            } else if (key.equals("stereo_enabled")) {
                boolean enabled = ((Boolean) event.getNewValue()).booleanValue();
                setStatusMessage("Stereo viewing " + (enabled ? "enabled." : "disabled."));
            } else if (key.equals("content_triple")) {
                // New content starts unshifted: both the shared and the right-eye offsets are
                // reset to (0, 0).
                StereoState stereoState = getStereoUiModel();
                stereoState.setSharedOffset(new Point());
                stereoState.setRightOffset(new Point());
            } else if (key.equals("image_triple")) {
                handleNewImageTriple();
            } else if (key.equals("stereo_ui_model")) {
                // Moving the listener keeps grid and stereo-mode events tied to whichever
                // StereoState is current; a null old or new value is skipped.
                StereoState oldModel = (StereoState) event.getOldValue();
                if (oldModel != null) {
                    oldModel.removePropertyChangeListener(_stereoPropertyListener);
                }
                StereoState newModel = (StereoState) event.getNewValue();
                if (newModel != null) {
                    newModel.addPropertyChangeListener(_stereoPropertyListener);
                }
            }
        }
    }

    /**
     * Runs on changes to the current StereoState and applies them to the displayed content and the
     * main frame.
     */
    class StereoPropertyUpdateListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent event) {
            String key = event.getPropertyName();
            if (key.equals("grid_overlay_selected")) {
                boolean enabled = ((Boolean) event.getNewValue()).booleanValue();
                // Only wrapped content responds; content built from a virtual-disparity triple is
                // stored unwrapped, so grid toggles leave it alone.
                ContentTriple contentTriple = (ContentTriple) getProperty("content_triple");
                if (contentTriple != null && contentTriple instanceof GridableContentTriple) {
                    ((GridableContentTriple) contentTriple).setGridEnabled(enabled);
                }
            } else if (key.equals("stereo_mode")) {
                refreshStereoMode();
            }
        }

        /**
         * Does nothing when the main frame is not a StereoJFrame or is already in the requested
         * mode, so repeated events with the same mode cost nothing.
         */
        protected void refreshStereoMode() {
            StereoState stereoState = getStereoUiModel();
            int desiredStereoMode = stereoState.getStereoMode();
            JFrame mainFrame = (JFrame) getProperty("application_main_frame");
            if (!(mainFrame instanceof StereoJFrame)) {
                return;
            }
            StereoJFrame stereoFrame = (StereoJFrame) mainFrame;
            if (stereoFrame.getStereoMode() == desiredStereoMode) {
                return;
            }
            // hardware mode (6) unavailable: fall back to mode 5
            if (desiredStereoMode == 6 &&
                    !isStereoHardwareOptionForced() &&
                    !stereoFrame.isStereoHardwareAvailable()) {
                // Writes 5 back into the state instead of the frame; that is reported as another
                // stereo_mode change, and this method then runs again and applies mode 5 to the
                // frame.
                stereoState.setStereoMode(5);
                return;
            }
            stereoFrame.setStereoMode(desiredStereoMode);
        }
    }

    public boolean isStereoHardwareOptionForced() {
        return getBooleanProperty("hardware_stereo_forced");
    }

    /**
     * A null triple counts as non-virtual. With a virtual disparity, grid view is switched off and
     * the built content is stored as is, even if null. Otherwise non-null content is wrapped so
     * the grid can be toggled, and its grid starts on when the UI has grid view on. Null content
     * from a real triple leaves content_triple unchanged.
     */
    protected void handleNewImageTriple() {
        String v = null;
        ImageTriple imgTriple = getImageTriple();
        boolean virtualDisp = false;
        if (imgTriple != null) {
            virtualDisp = imgTriple.isDisparityVirtual();
        }
        ContentTripleBuilder builder = new ContentTripleBuilder(this);
        ContentTriple contentTriple = builder.create(imgTriple);
        // Grid view is forced off before the content is stored, so the UI does not show a grid the
        // unwrapped content cannot draw.
        if (virtualDisp) {
            StereoState uiModel = getStereoUiModel();
            if (uiModel != null && uiModel.isGridViewEnabled()) {
                uiModel.setGridViewEnabled(false);
            }
            setProperty("content_triple", contentTriple);
        } else if (contentTriple != null) {
            GridableContentTriple gridable = new GridableContentTriple(contentTriple, this);
            StereoState ui = getStereoUiModel();
            if (ui != null && ui.isGridViewEnabled()) {
                gridable.setGridEnabled(true);
            }
            setProperty("content_triple", gridable);
        }
    }

    /**
     * Copies the overlay selection onto the StereoState's grid view flag; nothing happens if no
     * StereoState is stored.
     */
    protected void handleOverlayEnabled() {
        boolean enabled = getBooleanProperty("view_overlays_selected");
        StereoState stereoUiModel = getStereoUiModel();
        if (stereoUiModel != null) {
            stereoUiModel.setGridViewEnabled(enabled);
        }
    }
}
