package jpl.mipl.mars.viewer.finder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistry;
import jpl.mipl.mars.viewer.finder.preset.FileFinderPreset;
import jpl.mipl.mars.viewer.finder.preset.FinderPresetRegistry;
import jpl.mipl.mars.viewer.finder.util.FinderNamePrefixes;
import jpl.mipl.mars.viewer.finder.util.HistoryModelSync;

/**
 * NOTE TO ANY IMPROVERS : use this model data structure to maintain any data required by the File Finder Dialogs!
 */
public class FileFinderSelectionModel extends PropertyManagerImpl {


	/** The mission (or type) prefix for the selected type */
	public static final String FINDER_MISSION = "finder_mission", 
	/** The type for selection */
	FINDER_TYPE = "finder_type", 
	/** The given root */
	FINDER_ROOT = "finder_root", 
	/** The selected preset */
	FINDER_PRESET = "finder_preset",
	/** The list of missions as prefixes */
	FINDER_MISSIONS = "finder_missions",
	/** The current set of available types */
	FINDER_TYPES = "finder_types", 
	/** The current set of roots, MRU */
	FINDER_ROOTS = "finder_roots", 
	/** The derived presets */
	FINDER_PRESETS = "finder_presets",
	/** The initial finder type to bootstrap */
	FINDER_INITIAL_TYPE = "finder_initial_type",
	/** The initial finder root to bootstrap */
	FINDER_INITIAL_ROOT = "finder_initial_root";


	/**
	 * Property key that disables the simple (preset) view and selects the advanced dialog.
	 */
	public static final String FORCE_SIMPLEVIEW_DISABLED = "do_things_harder_way";
	/**
	 * This uses the same key string as FORCE_SIMPLEVIEW_DISABLED, so both constants address one
	 * property.
	 */
	public static final String ADVANCED_DIALOG_ENABLED = "do_things_harder_way";
	public static final String SHOW_PRESET_PANEL = "show_preset_panel"; 
	public static final String SHOW_FINDER_PANEL = "show_finder_panel";
	public static final String SHOW_ADVANCED_BUTTON = "show_advanced_button";
	public static final String SHOW_APPLY_PRESET_BUTTON = "show_apply_preset_button";

	FileFinderRegistry finderRegistry;
	FinderPresetRegistry presetRegistry;
	FinderNamePrefixes finderNamePrefixes;
	HistoryModelSync finderHistorySync;
	ModelSync modelListener;
	protected List<String> finderTypes;    // current type names for mission (cached)
	protected List<String> finderRoots;    // list of current MRU roots
	protected List<String> finderPresets;  // current presets (cached)
	protected List<String> finderPrefixes; // valid missions
	protected String activePreset;
	protected String activeType;
	protected String activeRoot;
	protected String initialFinderType;
	protected String initialFinderRoot;

	/**
	 * Constructor with no initial values
	 * @param finderReg
	 * @param presetReg
	 */
	public FileFinderSelectionModel(FileFinderRegistry finderReg,
			FinderPresetRegistry presetReg) {
		this(finderReg, presetReg, null, null);
	}

	/**
	 * Constructor with type and root values
	 * @param finderReg
	 * @param presetReg
	 * @param type
	 * @param root
	 */
	public FileFinderSelectionModel(FileFinderRegistry finderReg,
			FinderPresetRegistry presetReg, String type, String root) {
		this.finderRegistry = finderReg;
		this.presetRegistry = presetReg;
		initialFinderType = type;
		initialFinderRoot = root;
		init();
	}

	/**
	 * Set the initial values, in decreasing order of precedence.
	 * The preset will be be used to select the mission (if specified), and the type if applicable.  Other fields
	 * will be supplied based on type and/or mission selections.    
	 * @param preset
	 * @param mission 
	 * @param type
	 * @param root
	 */
	public void setInitialValues(String preset, String mission, String type, String root) {
		// Each setter notifies ModelSync. A preset then sets its mission, type and root, and a
		// mission then replaces the type list and keeps the current type only if it belongs to
		// that mission. Later arguments therefore override what earlier ones derived.
		if (preset != null) {
			/*
			 * Setting the preset also sets the mission, type and root from it.
			 */
			setPreset(preset);
		}
		if (mission != null) {
			setMission(mission);
		}
		if (type != null) {
			setType(type);
		}
		if (root != null) {
			/*
			 * This is set last so that it isn't overridden by other setting of types/missions.
			 */
			setRoot(root);
		}
	}

	/**
	 * Initializes data and displays.
	 */
	protected void init() {
		// checkProperties must come before determineDisplay, which reads the flag it sets.
		// extractData must come before processData, which reads the lists. The listener is added
		// last, so the initial values set in processData do not trigger preset or mission
		// handling.
		checkProperties();
		extractData();
		processData();
		determineDisplay();
		modelListener = new ModelSync();
		this.addPropertyChangeListener(modelListener);
	}

	/**
	 * Checks for any altered properties that should impact the dialog type.
	 */
	protected void checkProperties() {
		// Only "true" (in any case) enables the advanced dialog. Any other present value sets it
		// false, and an absent property leaves it untouched.
		String disableStr = System.getProperty("miv.finder.dialog.disabled");
		if (disableStr != null) {
			boolean disable = Boolean.parseBoolean(disableStr);
			setProperty(ADVANCED_DIALOG_ENABLED, disable);
		}
	}

	/**
	 * Determines what should be displayed by the dialog..
	 */
	protected void determineDisplay() {
		// whether the "standard" mode should be disabled and advanced selected
		boolean nosimple = this.getBooleanProperty(ADVANCED_DIALOG_ENABLED);
		boolean showpresets = false, // default to standard display
				showfinder = false, 
				showadvanced = false, 
				usesimple = false, selectable = false;
		// Simple view needs all three conditions: advanced not forced, at least one preset, and
		// the registry's simple-view flag. The finder panel shows exactly when simple view is off
		// and the advanced button exactly when it is on. The apply-preset button is always hidden.
		boolean earlierpresetexists = presetRegistry.getSize() > 0;
		boolean defaultdefined = presetRegistry.isSimpleView();
		usesimple = !nosimple && earlierpresetexists && defaultdefined;
		showpresets = earlierpresetexists;
		showadvanced = usesimple;
		selectable = false; // not implemented
		showfinder = !usesimple;
		setProperty(SHOW_PRESET_PANEL, showpresets);
		setProperty(SHOW_FINDER_PANEL,  showfinder);
		setProperty(SHOW_ADVANCED_BUTTON, showadvanced);
		setProperty(SHOW_APPLY_PRESET_BUTTON, selectable);
	}

	/**
	 * Extracts data from the registries
	 */
	protected void extractData() {
		String[] typenames = finderRegistry.getFileFinderNames();
		finderTypes = new ArrayList<String>(Arrays.asList(typenames));
		// convert types to prefixes (missions)
		finderNamePrefixes = new FinderNamePrefixes(typenames);
		String[] prefixes = finderNamePrefixes.getPrefixOptions();
		finderPrefixes = new ArrayList<String>(Arrays.asList(prefixes));
		finderHistorySync = HistoryModelSync.getInstance();
		// The history list is used here without copying, unlike the other lists.
		List<String> roots = finderHistorySync.getHistory().getRecentRoots();
		finderRoots = roots;
		String[] presetnames = presetRegistry.getPresetNames();
		finderPresets = new ArrayList<String>(Arrays.asList(presetnames));
	}

	/**
	 * Processes the collected data into model values.
	 */
	protected void processData() {
		// Precedence runs as follows: explicit type and root first, where both are required and
		// one alone is ignored. Next comes the registry's initial preset, then the first type with
		// the most recent root, and finally user.dir.
		String typeName = null, rootName = null, mission = null, presetName = null;
		// initial preset from the registry, if any
		presetName = presetRegistry.getInitialPreset();		
		// type defaults currently to first in list, no fiddles or history for now
		typeName = getNextSelection(null, finderTypes);
		// root defaults to MRU first entry
		rootName = getNextSelection(null, finderRoots);
		// As a last ditch effort only, use the system user directory
		if (rootName == null) {
			rootName = System.getProperty("user.dir");
		}
		if (initialFinderRoot != null && initialFinderType != null) {
			/*
			 * if defined, these will be used over anything else
			 */
			presetName = null;
			typeName = initialFinderType;
			rootName = initialFinderRoot;
			mission = finderNamePrefixes.getPrefixFor(typeName);
		}
		else if (presetName != null) {
			/*
			 * get preset arguments
			 */
			FileFinderPreset info = presetRegistry.getPresetInfoById(presetName);
			typeName = info.getFinderType();
			rootName = info.getFinderLocation();
			mission = finderNamePrefixes.getPrefixFor(typeName);
		}
		// Without a mission, the full type list across every mission is kept.
		if (mission != null) {
			/*
			 * If a mission is defined, update the type list
			 */
			String[] typelist = finderNamePrefixes.getNamesWithPrefix(mission);
			finderTypes = new ArrayList<String>(Arrays.asList(typelist));
		}
		// The lists are set before the selections that refer to them.
		setProperty(FINDER_PRESETS, finderPresets);
		setProperty(FINDER_MISSIONS, finderPrefixes);
		setProperty(FINDER_TYPES, finderTypes);
		setProperty(FINDER_ROOTS, finderRoots);
		setProperty(FINDER_PRESET, presetName);
		setProperty(FINDER_MISSION, mission);
		setProperty(FINDER_TYPE, typeName);
		setProperty(FINDER_ROOT, rootName);
	}

	/**
	 * Get the file finder registry managed by this model.
	 * @return
	 */
	public FileFinderRegistry getFinderRegistry() {
		return finderRegistry;
	}

	/**
	 * Get the preset registry managed by this model.
	 * @return
	 */
	public FinderPresetRegistry getPresetRegistry() {
		return presetRegistry;
	}

	public FinderNamePrefixes getPrefixes() {
		return this.finderNamePrefixes;
	}

	/**
	 * Determine whether the model should display presets.
	 * @return
	 */
	public boolean isPresetsDisplayed() {
		return getBooleanProperty(SHOW_PRESET_PANEL);
	}

	/**
	 * Determine whether the model should display the finder panel.
	 * @return
	 */
	public boolean isFinderDisplayed() {
		return getBooleanProperty(SHOW_FINDER_PANEL);
	}

	public boolean isAdvancedDialog() {
		return getBooleanProperty(ADVANCED_DIALOG_ENABLED);
	}

	public boolean isSelectPresetDisplayed() {
		return getBooleanProperty(SHOW_APPLY_PRESET_BUTTON);
	}

	public boolean isShowAdvancedDisplayed() {
		return getBooleanProperty(SHOW_ADVANCED_BUTTON);
	}

	// sole setter
	public void setFinderDisplayed(boolean show) {
		setProperty(SHOW_FINDER_PANEL, show);
	}

	/**
	 * Set the current type.
	 * @param type
	 */
	public void setType(String type) {
		setProperty(FINDER_TYPE, type);
	}

	/**
	 * Set the current root.
	 * @param root
	 */
	public void setRoot(String root) {
		setProperty(FINDER_ROOT, root);
	}

	/**
	 * Set the current preset (may or may not be custom, depending on use and other settings).
	 * @param preset
	 */
	public void setPreset(String preset) {
		setProperty(FINDER_PRESET, preset);
	}

	/**
	 * Set the current mission (prefix).
	 * @param mission
	 */
	public void setMission(String mission) {
		setProperty(FINDER_MISSION, mission);
	}


	/**
	 * Get the current type.
	 * @return
	 */
	public String getType() {
		return getStringProperty(FINDER_TYPE);
	}

	/**
	 * Get the current root.
	 * @return
	 */
	public String getRoot() {
		return getStringProperty(FINDER_ROOT);
	}


	/**
	 * Get the current preset.
	 * @return
	 */
	public String getPreset() {
		return getStringProperty(FINDER_PRESET);
	}

	/**
	 * Get the current mission (prefix)
	 * @return
	 */
	public String getMission() {
		return getStringProperty(FINDER_MISSION);
	}

	/**
	 * Get the list of current types.
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<String> getTypes() {
		return (List<String>) getProperty(FINDER_TYPES);
	}

	/**
	 * Get the current list of MRU roots.
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<String> getRoots() {
		return (List<String>) getProperty(FINDER_ROOTS);
	}

	/**
	 * Get the current presets.
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<String> getPresets() {
		return (List<String>) getProperty(FINDER_PRESETS);
	}

	/**
	 * Get the current missions (prefix)
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<String> getMissions() {
		return (List<String>) getProperty(FINDER_MISSIONS);
	}


	/**
	 * Determines the value that should be selected by the default selection mechanism, given
	 * the current or desired (preferred) "next selection", and the available options, in the form
	 * of a list.  The mechanism is to return the current next selection if valid (the list contains
	 * it), or else to return the first available option, if any, or otherwise null if the list is null
	 * or empty.
	 * @param nextSelection
	 * @param options
	 * @return
	 */
	protected String getNextSelection(String nextSelection,  List<String> options) {
		String retStr = null;
		if ((options != null) && (!options.isEmpty())) {
			if (nextSelection != null && options.contains(nextSelection)) {
				retStr = nextSelection;
			} else {
				retStr = options.get(0);
			}
		}
		return retStr;
	}

	/**
	 * Responds to changes in model data.
	 */
	class ModelSync implements PropertyChangeListener {

		/**
		 * Property names match case-insensitively, and all other properties are ignored.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			String newname = evt.getPropertyName();
			if (newname.equalsIgnoreCase(FINDER_PRESET)) {
				handleNewPreset(FileFinderSelectionModel.this.getStringProperty(FINDER_PRESET));
			}
			if (newname.equalsIgnoreCase(FINDER_MISSION)) {
				handleNewMission(FileFinderSelectionModel.this.getStringProperty(FINDER_MISSION));
			}
		}

		/**
		 * Sets the preset selection and all derived information from the new preset.
		 * @param presetId
		 */
		protected void handleNewPreset(String presetId) {
			// A cleared preset leaves mission, type and root as they are.
			if (presetId == null) return;
			FileFinderPreset info = presetRegistry.getPresetInfoById(presetId);
			String itype = info.getFinderType();
			String irootstr = info.getFinderLocation();
			String mission = finderNamePrefixes.getPrefixFor(itype);
			// The mission is set first because it triggers handleNewMission, which picks a type.
			// Setting the preset's type afterward keeps that pick from replacing it.
			setMission(mission);
			setType(itype);
			setRoot(irootstr);
		}

		/**
		 * Sets the current mission (prefix) selection and all derived information from the new prefix.
		 * @param mission
		 */
		protected void handleNewMission(String mission) {
			String[] namesWithPrefix = finderNamePrefixes.getNamesWithPrefix(mission);
			List<String> nameList = new ArrayList<String>(Arrays.asList(namesWithPrefix));
			String currentType = getType();
			String nextType = getNextSelection(currentType, nameList);
			// The list is published before the type, so listeners see a type that is in the
			// current list.
			setProperty(FINDER_TYPES, nameList);
			setProperty(FINDER_TYPE, nextType);
		}
	}

	public static void main(String[] argv) {
	}
}
