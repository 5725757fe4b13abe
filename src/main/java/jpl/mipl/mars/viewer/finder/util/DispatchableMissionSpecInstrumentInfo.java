/*
 * Merges the instrument metadata of every finder bundled in a DispatchableMarsImageFileFinder into
 * one MissionSpecInstrumentInfo. The constructor reads each finder's info once and merges the name
 * and category lists without duplicates. Later lookups by category or image type ask each saved
 * info in finder order and take the first non-null answer. Finders added to the dispatcher after
 * construction are not seen unless initialize runs again.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

/**
 * DispatchableMissionSpecInstrumentInfo An implementation of the MissionSpecInstrumentInfo interface that acts as an 
 * umbrella collection of MissionSpecInstrumentInfo implementations from individual MarsImageFileFinder implementations
 * combined and exposed via the DispatchableMarsImageFileFinder.
 *
 * This implementation can be used by any application that uses the DispatchableMarsImageFileFinder as it's primary interface.
 * TODO: consider if this should be merged back into the base DispatchableMarsImageFileFinder interface
 * 
 */
public class DispatchableMissionSpecInstrumentInfo implements MissionSpecInstrumentInfo {

	DispatchableMarsImageFileFinder finder;
	
	/**
	 * Holds one info per finder, in the order getFileFinders returned them; that order decides
	 * which finder answers first in the lookup methods.
	 */
	MissionSpecInstrumentInfo[] finderInfos;
	String[] instrumentNames;
	String[] instrumentCategories;
	
	public DispatchableMissionSpecInstrumentInfo(DispatchableMarsImageFileFinder aFinder) {
		this.finder = aFinder;
		this.initialize();
	}
	
	protected void initialize() {
		// These zero-length arrays are the result if no finder contributes, and they also act as
		// the type hint for toArray below, which allocates a String array of the right size.
		this.instrumentNames = new String[0];
		this.instrumentCategories = new String[0];
		
		// use lists so we can deal with possible duplicates
		List names = new ArrayList();
		List categories = new ArrayList();
		
		MarsImageFileFinder[] finders = this.finder.getFileFinders();
		this.finderInfos = new MissionSpecInstrumentInfo[finders.length];
		
		// build arrays as an aggregate of other known sets
		for (int i = 0; i < finders.length; i++) {
			MissionSpecInstrumentInfo finderInfo = finders[i].getInstrumentInfo();
			this.finderInfos[i] = finderInfo;
			
			// Merged lists keep first-seen order: if finder A names X and Y and finder B names Y
			// and Z, the names become X, Y, Z.
			String[] iNames = finderInfo.getInstrumentNames();
			for (String name : iNames) {
				if (!names.contains(name)) {
					names.add(name);
				}
			}
			
			String[] iCategories = finderInfo.getInstrumentCategories();
			for (String category : iCategories) {
				if (!categories.contains(category)) {
					categories.add(category);
				}
			}
		}
		
		this.instrumentNames = (String[])names.toArray(this.instrumentNames);
		this.instrumentCategories = (String[])categories.toArray(this.instrumentCategories);
	}
		
	/*
	 * MissionSpecInstrumentInfo impl
	 */
	@Override
	public String[] getInstrumentNames() {
		// Returns the internal array itself, so a caller that writes into it changes what later
		// callers see.
		return this.instrumentNames;
	}

	@Override
	public String[] getInstrumentCategories() {
		return this.instrumentCategories;
	}

	@Override
	public String getInstrumentName(String instrumentCategory) {
		String name = null;
		
		// The loop stops as soon as name is set, so the earliest finder that knows the category
		// wins even if later finders would answer differently.
		for (int i = 0; i < this.finderInfos.length && name == null; i++) {
			MissionSpecInstrumentInfo finderInfo = this.finderInfos[i];
			if (finderInfo != null) {
				String iName = finderInfo.getInstrumentName(instrumentCategory);
				if (iName != null) {
					name = iName;
				}
			}
		}
		return name;
	}

	@Override
	public String getInstrumentCategory(String imageType) {
		String category = null;
		
		for (int i = 0; i < this.finderInfos.length && category == null; i++) {
			MissionSpecInstrumentInfo finderInfo = this.finderInfos[i];
			if (finderInfo != null) {
				String iCategory = finderInfo.getInstrumentCategory(imageType);
				if (iCategory != null) {
					category = iCategory;
				}
			}
		}
		return category;
	}

	@Override
	public boolean isCategoryStereo(String instrumentCategory) {
		boolean isStereo = false;
		
		// True if any finder reports the category as stereo; false when none does or no finders
		// exist.
		for (int i = 0; i < this.finderInfos.length && !isStereo; i++) {
			MissionSpecInstrumentInfo finderInfo = this.finderInfos[i];
			if (finderInfo != null) {
				boolean iStereo = finderInfo.isCategoryStereo(instrumentCategory);
				if (iStereo) {
					isStereo = iStereo;
				}
			}
		}
		
		return isStereo;
	}

	@Override
	public String getCategoryReadableName(String instrumentCategory) {
		String categoryName = null;
		for (int i = 0; i < this.finderInfos.length && categoryName == null; i++) {
			MissionSpecInstrumentInfo finderInfo = this.finderInfos[i];
			if (finderInfo != null) {
				String iCatName = finderInfo.getCategoryReadableName(instrumentCategory);
				if (iCatName != null) {
					categoryName = iCatName;
				}
			}
		}
		
		return categoryName;
	}
}
