package jpl.mipl.mars.viewer.ui;

import java.util.List;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

/**
 * Keeps the mission filter name, the filter list, the selected filter and the last non-null
 * selection as observable properties.
 */
public class MissionFilterSelectModel extends PropertyManagerImpl {

	public static final String OPTION_SELECTED_ENTRY = "mission_filter_model_selected";

	public static final String OPTION_PREVIOUS_ENTRY = "mission_filter_model_previous";

	public static final String OPTION_NAME = "mission_filter_model_name";

	public static final String OPTION_FILTER_LIST = "mission_filter_model_filter_list";

	public MissionFilterSelectModel() {
		super();
		// A null name also clears the filter list, so the list is set twice here.
		setFilterName(null);
		setFilters(null);
		setSelectedFilter(null);
	}

	public void setSelectedFilter(String pFilter) {
		setProperty(OPTION_SELECTED_ENTRY, pFilter);
		// The previous entry records only non-null selections, so clearing the selection keeps the
		// last real choice available for restoring.
		if (pFilter != null) {
			setProperty(OPTION_PREVIOUS_ENTRY, pFilter);
		}
	}

	public void resetSelection() {
		setProperty(OPTION_SELECTED_ENTRY, null);
		setProperty(OPTION_PREVIOUS_ENTRY, null);
	}

	public String getSelectedFilter() {
		return getStringProperty(OPTION_SELECTED_ENTRY);
	}

	/**
	 * Whenever a new name is set, initialize the list of filters to null.
	 */
	public void setFilterName(String pName) {
		// Only a null name clears the filters; a non-null name leaves the current list in place.
		if (pName == null) {
			setFilters(null);
		}
		setProperty(OPTION_NAME, pName);
	}

	public String getFilterName() {
		return getStringProperty(OPTION_NAME);
	}

	public void setFilters(List pFilters) {
		// Example: selection cleared earlier with previous "A"; a new list [A, B] selects "A"
		// again, while [B] leaves nothing selected.
		String selected = getSelectedFilter();
		String nextSelected = null;
		if (selected != null) {
			// If there is a current selection, make sure it is a valid entry
			// within the new list. If not, reset the
			// selected entry prior to updating the list of filters.
			boolean resetSelection = false;
			if ((pFilters == null) || (pFilters.isEmpty())) {
				resetSelection = true;
			} else {
				if (!pFilters.contains(selected)) {
					resetSelection = true;
				}
			}

			if (resetSelection) {
				// Clearing here keeps the previous entry, so a later list containing it can
				// restore it.
				setSelectedFilter(null);
			} else {
				nextSelected = selected;
			}

		} else {
			// If there is not a selected filter, then set a filter to be selected
			// if the previous entry still exists in the new list of filters.
			String prevSelected = getStringProperty(OPTION_PREVIOUS_ENTRY);
			if (pFilters != null && pFilters.contains(prevSelected)) {
				nextSelected = prevSelected;
			}
		}

		// The list is stored before the selection is restored, so selection listeners already see
		// the new list.
		setProperty(OPTION_FILTER_LIST, pFilters);

		if (nextSelected != null) {
			setSelectedFilter(nextSelected);
		}
	}

	public List<String> getFilters() {
		return (List<String>) getProperty(OPTION_FILTER_LIST);
	}
}
