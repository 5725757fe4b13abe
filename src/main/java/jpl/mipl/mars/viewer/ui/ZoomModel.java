package jpl.mipl.mars.viewer.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.util.FitToScreenSync;

/**
 * Data model that holds selection state behind the ZoomBox UI.
 * Translates the property manager zoom parameters to a text representation,
 * e.g. factor to percentage.
 * 
 */
public class ZoomModel extends PropertyManagerImpl {

	public final static String ZOOM_CURRENT_DISPLAY = "zoom_display";
	public final static String ZOOM_CURRENT_OPTIONS = "zoom_options";
	public final static String FIT_TO_SCREEN_TEXT = "Fit Area";
	public final static String FIT_TO_WIDTH_TEXT = "Fit Width";
	public final static String FIT_TO_HEIGHT_TEXT = "Fit Height";
	public final static String FORMAT = "#.#"; // seems fixed for now
	protected DecimalFormat _formatter;
	public final static String PERCENT_SYMBOL = "%";
	// default zoom values in percent, compared with the zoom when
	// generating the zoom options list
	final static float[] __defaultValues = { 10f, 25f, 33f, 50f, 66f, 75f, 100f, 150f, 200f, 400f, 800f, 1600f };
	final static String[] __defaultStrValues = { "10", "25", "33", "50", "66", "75", "100", "150", "200", "400", "800",
			"1600" };
	List<String> _defaultStringOptions; // all items in the drop down list
	protected Map<Float, String> __defaultMap; // map of values to labels
	// represent a max delta when comparing the current zoom to default
	// zooms to allow for floating point error
	protected final float EPSILON = 0.001f;

	protected PropertyManager appModel; // get and set ZOOM_Factor and Mode from this
	protected ModelListener modelListener; // listen for externally set Zoom properties
	protected FitToScreenSync zoomSync;

	public ZoomModel(PropertyManager appModel) {
		this.appModel = appModel;
		init();
	}

	public void init() {
		_formatter = new DecimalFormat(FORMAT);
		zoomSync = FitToScreenSync.getInstance();
		initDataStructures();
		// The option list is published before the display string, so a listener rebuilding on the
		// display change already has the options.
		String display = translateZoomVal(appModel.getFloatProperty("zoom_factor"));
		setProperty(ZOOM_CURRENT_OPTIONS, getOptions());
		setProperty(ZOOM_CURRENT_DISPLAY, display);
		modelListener = new ModelListener();
		appModel.addPropertyChangeListener(modelListener);
	}

	protected void initDataStructures() {
		_defaultStringOptions = new ArrayList<String>();
		for (int i = 0; i < __defaultValues.length; i++) {
			String option = __defaultStrValues[i];
			String label = option + " " + PERCENT_SYMBOL;
			_defaultStringOptions.add(label);
		}
		_defaultStringOptions.add(FIT_TO_SCREEN_TEXT);
		_defaultStringOptions.add(FIT_TO_WIDTH_TEXT);
		_defaultStringOptions.add(FIT_TO_HEIGHT_TEXT);

		__defaultMap = new Hashtable<Float, String>();
		for (int i = 0; i < __defaultValues.length; i++) {
			float value = __defaultValues[i];
			String text = __defaultStrValues[i];
			__defaultMap.put(value, text);
		}
	}

	/**
	 * Returns a readable version of the current Zoom factor specified in the
	 * Application Manager.
	 * 
	 * @return
	 */
	public String getCurrentString() {
		// zoom_mode 0 is a numeric factor, 1 Fit Area, 2 Fit Width and 3 Fit Height. Any other
		// mode gives null.
		int mode = appModel.getIntProperty("zoom_mode");
		// normal
		if (mode == 0) {
			float factor = appModel.getFloatProperty("zoom_factor");
			String display = translateZoomVal(factor);
			// A factor of 1.5 gives "150 %", and 0.875 gives "87.5 %".
			return display + " " + PERCENT_SYMBOL;
		} else if (mode == 1) {
			return FIT_TO_SCREEN_TEXT;
		} else if (mode == 3) {
			return FIT_TO_HEIGHT_TEXT;
		} else if (mode == 2) {
			return FIT_TO_WIDTH_TEXT;
		}
		return null;
	}

	/**
	 * Converts the current zoom factor into a friendly String
	 * 
	 * @param factor
	 * @return
	 */
	protected String translateZoomVal(float factor) {
		String text = getZoomDefaultValueString(factor);
		if (text == null)
			text = _formatter.format((factor * 100));
		return text;
	}

	protected boolean isZoomDefaultValue(float factor) {
		return getZoomDefaultValueString(factor) != null;
	}

	/**
	 * @param factor
	 * @return null if not found, or the String representing it
	 */
	protected String getZoomDefaultValueString(float factor) {
		// The first default within EPSILON wins. The defaults are at least 0.01 apart, so at most
		// one can match.
		for (int i = 0; i < __defaultValues.length; i++) {
			float defaultVal = __defaultValues[i];
			defaultVal = defaultVal / 100;
			float delta = Math.abs(defaultVal - factor);
			if (delta < EPSILON)
				return __defaultStrValues[i];
		}
		return null;
	}

	/**
	 * Gives list of all options in the dropdown based on the current mode and zoom
	 * factor.
	 * 
	 * @return
	 */
	protected String[] getOptions() {
		// The empty array serves only as the element type for toArray.
		String[] opts = new String[0];
		String[] toDisplay;
		if (appModel.getIntProperty("zoom_mode") == 0) {
			toDisplay = _defaultStringOptions.toArray(opts);
			return toDisplay;
		} else {
			float factor = appModel.getFloatProperty("zoom_factor");
			if (isZoomDefaultValue(factor)) {
				toDisplay = _defaultStringOptions.toArray(opts);
				return toDisplay;
			} else {
				toDisplay = _defaultStringOptions.toArray(opts);
				return toDisplay;
			}
		}
	}

	/**
	 * Handles moment when an item is selected in the UI.
	 * 
	 * @param selectedItem
	 */
	public void setSelectedString(String selectedItem) {
		if (selectedItem == null)
			return;
		String oldString = getCurrentString();
		// A selection equal to the current display string does nothing. This stops the
		// re-selection done by ZoomBox.refresh from setting properties again.
		if (selectedItem.equals(oldString))
			return;

		// Following are the items that are not related to Zooming
		// FIT TO SCREEN
		if (selectedItem.equals(FIT_TO_SCREEN_TEXT)) {
			appModel.setProperty("zoom_mode", 1);
			setProperty(ZOOM_CURRENT_DISPLAY, selectedItem);
		}
		// FIT TO WIDTH
		if (selectedItem.equals(FIT_TO_WIDTH_TEXT)) {
			appModel.setProperty("zoom_mode", 2);
			setProperty(ZOOM_CURRENT_DISPLAY, selectedItem);
		}
		// FIT TO HEIGHT
		if (selectedItem.equals(FIT_TO_HEIGHT_TEXT)) {
			appModel.setProperty("zoom_mode", 3);
			setProperty(ZOOM_CURRENT_DISPLAY, selectedItem);
		} else {
			// Fit Area and Fit Width also reach this branch. They do not parse as numbers, so
			// translateFromString returns -1 and nothing more is set.
			float factor = translateFromString(selectedItem);
			if (factor != -1) {
				appModel.setProperty("zoom_mode", 0);
				// The mode is set before the factor. Each change is seen separately by appModel
				// listeners, and each one recomputes the display string.
				appModel.setProperty("zoom_factor", factor);
				setProperty(ZOOM_CURRENT_DISPLAY, selectedItem);
			}
		}
	}

	/**
	 * Converts a user selected or entered value into a zoom factor. User can type
	 * in things like "88.99" or "88.99%"
	 * 
	 * @param string
	 * @return
	 */
	protected float translateFromString(String string) {
		if (string == null)
			return -1;
		String testString = string;
		int where = testString.indexOf(PERCENT_SYMBOL);
		if (where != -1) {
			// "88.99%" becomes "88.99", which gives a factor of 0.8899. Anything after the percent
			// sign is dropped.
			testString = (testString.substring(0, where)).trim();
		}
		float floatVal = -1;
		try {
			floatVal = Float.parseFloat(testString);
		} catch (NumberFormatException nfe) {
			floatVal = -1;
		}
		// -1 is the failure value, so typing exactly "-1" is treated as unreadable.
		if (floatVal == -1)
			return -1;
		floatVal = floatVal / 100.0f;
		// Accepted zoom runs from 2 % to 6400 %. "1" becomes 0.01 and is rejected, as is any
		// negative value.
		if ((floatVal < 0.02f) || (floatVal > 64.0f))
			return -1;
		return floatVal;
	}

	protected void handleNewZoom(float newValue) {
		// The display is rebuilt from appModel rather than from newValue, so it reflects both the
		// mode and the factor.
		setProperty(ZOOM_CURRENT_DISPLAY, getCurrentString());
	}

	protected void handleNewMode(int newValue) {
		setProperty(ZOOM_CURRENT_DISPLAY, getCurrentString());
	}

	/**
	 * Helper class to listen for external changes to the Zoom factor and mode
	 * 
	 */
	class ModelListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			String property = evt.getPropertyName();
			if (property.equals("zoom_factor")) {
				// The casts assume zoom_factor is published as a Float and zoom_mode as an
				// Integer; any other type throws ClassCastException.
				float newValue = ((Float) evt.getNewValue()).floatValue();
				handleNewZoom(newValue);
			} else if (property.equals("zoom_mode")) {
				int newValue = ((Integer) evt.getNewValue()).intValue();
				handleNewMode(newValue);
			}
		} // end of propertyChange
	}

	public static void main(String[] args) {

	}
}
