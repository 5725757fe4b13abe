package jpl.mipl.mars.viewer.finder.util;

import java.util.HashSet;
import java.util.Set;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;

/**
 * DispatchableUiContext
 * An implementation of the MissionSpecUiContext interface that is compatible with the DispatchableMarsImageFileFinder.
 * This implementation aggregates the contained MarsImageFileFinder implementations to resolve the MissionSpecUiContext 
 * results.
 *
 */
public class DispatchableUiContext implements MissionSpecUiContext {
	protected static final String DEFAULT_FILTER_NAME = "Combined";
	protected String filterName;
	
	DispatchableMarsImageFileFinder info;
	
	public DispatchableUiContext(DispatchableMarsImageFileFinder aInfo) {
		this.info = aInfo;
		init();
	}
	
	/**
	 * Member filter names are collected as a set, so duplicates count once and null names are
	 * ignored.
	 */
	protected void init() {
		Set filterNames = new HashSet();
		MarsImageFileFinder[] finders = info.getFileFinders();
		for (MarsImageFileFinder finder : finders) {
			// Each member must supply a non-null UI context, since it is dereferenced directly.
			String fName = finder.getUIContext().getFilterName();
			if (fName != null) {
				filterNames.add(fName);
			}
		}
		// The filter names of the members are the same. In this case, we adopt the member filter names.
		if (filterNames.size()==1) {
			this.filterName = (String)filterNames.iterator().next();
		}
		// If all members' filter names are not same, we use the combined filter name.
		else {
			// Also reached when no member has a filter name, because the set is then empty.
			this.filterName = DEFAULT_FILTER_NAME;
		}
	}

	/*
	 * MissionSpecUiContext impl
	 */
	@Override
	public String getTypeShortDisplay(String imageType) {
		// The imageType must map to a member finder, as the matched finder is used without a null
		// check.
		MarsImageFileFinder theFinder = info.getMatchingFileFinder(imageType);
		return theFinder.getUIContext().getTypeShortDisplay(imageType);
	}

	@Override
	public String getTypeLongDisplay(String imageType) {
		return null;// TODO: implement?
	}

	@Override
	public String getFilterName() {
		return filterName;
	}

	@Override
	public String getFilterEntry(String imageType) {
		MarsImageFileFinder theFinder = info.getMatchingFileFinder(imageType);
		return theFinder.getUIContext().getFilterEntry(imageType);
	}

	@Override
	public String getSupplementalDescription(String imageType) {
		MarsImageFileFinder theFinder = info.getMatchingFileFinder(imageType);
		return theFinder.getUIContext().getSupplementalDescription(imageType);
	}

}
