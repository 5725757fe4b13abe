package jpl.mipl.mars.viewer.ui;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

public class TerrainClassConfidenceSelectModel extends PropertyManagerImpl {

	
	public TerrainClassConfidenceSelectModel() {
		setConfidenceSet(null);
	}
	
	public void setConfidenceSet(String[] set) {
		if (set == null) {
			set = new String[0];
		}
		// One extra slot holds the best-confidence entry at index 0. Example: {"a", "b"} is stored
		// as {BEST_CONFIDENCE_ENTRY, "a", "b"}, length 3.
		int len = set.length + 1;
		String tmp[] = new String[len];
		tmp[0] = TerrainClassConfidenceSelectModel.BEST_CONFIDENCE_ENTRY;
		for (int i = 0; i < set.length; i++) {
			tmp[i+1] = set[i];
		}		
		// This index is checked against the old set's length, before the new set is published. The
		// call after publishing checks against the new length. With the default getInitialIndex
		// both calls store BEST_CONFIDENCE.
		setConfidenceIndex(getInitialIndex(tmp.length, false));
		setProperty(PROPERTY_CONFIDENCE_SET, tmp);
		setConfidenceIndex(getDefaultConfidenceIndex());
	}
	
	/**
	 * The returned array will be null if not set and will include any user defined entries AND the 
	 * "highest confidence" entry ("best confidence")
	 * 
	 * @return the confidence set
	 */
	public String[] getConfidenceSet() {
		return (String[]) getProperty(PROPERTY_CONFIDENCE_SET);
	}
	
	protected int getConfidenceSetLength() {
		int size = 0;
		String[] set = getConfidenceSet();
		if (set != null) {
			size = set.length;
		}
		return size;
	}
	
	public void setConfidenceIndex(int index) {
		int size = getConfidenceSetLength();
		// BEST_CONFIDENCE is accepted whatever the size. Any other index below the set length is
		// stored, including negatives such as NONE_CONFIDENCE.
		if (index < size|| index == BEST_CONFIDENCE) {
			setProperty(PROPERTY_CONFIDENCE_INDEX, index);
		}
	}
	
	
	public int getConfidenceIndex() {
		return getIntProperty(PROPERTY_CONFIDENCE_INDEX);
	}
	
	public int getDefaultConfidenceIndex() {
		return getInitialIndex(getConfidenceSetLength(), false);
	}
	
	/**
	 * Returns the index to start with for a set of the given length.
	 * Default returns BEST_CONFIDENCE.
	 * 
	 * @param setLength length of the confidence set
	 * @param hasExplicit unused by default
	 * @return the initial index
	 */
	public int getInitialIndex(int setLength, boolean hasExplicit) {
		return BEST_CONFIDENCE;
	}
	
	public void reset() {
		setConfidenceIndex(getDefaultConfidenceIndex());
	}
	
	
	/**
	 * Property representing the current index into the confidence or
	 * filter value set.
	 */
	public static final String PROPERTY_CONFIDENCE_INDEX = "terrainClassConfidenceIndex";
	
	/**
	 * Property to set the list of items from which the user can select
	 * some confidence or filter value to use. The resulting set will
	 * be the items in the set with the "best confidence" entry
	 * added to the front.
	 */
	public static final String PROPERTY_CONFIDENCE_SET = "terrainClassAvailableConfidences";
	
	public static final int BEST_CONFIDENCE = Integer.MAX_VALUE;
	public static final int NONE_CONFIDENCE = -1;
	
	public static final String BEST_CONFIDENCE_ENTRY = "Highest Confidence";
}
