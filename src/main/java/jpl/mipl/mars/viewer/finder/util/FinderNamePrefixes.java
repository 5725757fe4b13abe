package jpl.mipl.mars.viewer.finder.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * FinderNamePrefixes
 * FinderNamePrefixes is a helper class for extracting prefixes from a list of FileFinder names.
 * Prefixes are defined in relation to an underscore '_' character in the finder name as follows: If a finder
 * name possesses an underscore, the string up to, but not including the underscore will be considered the 
 * prefix.  If the string has no underscore, the prefix is null.
 *
 */
public class FinderNamePrefixes {

	/**
	 * Only the first underscore counts, e.g. "M20_edr_x" has prefix "M20".
	 */
	protected static final String NAME_SEPARATOR = "_";
	protected static final String ALL_MISSIONS = "All Missions";

	
	String[] prefixes;
	String[] prefixOptions;
	
	String[] finderNames;
	
	/**
	 * Field initializers run before the constructor body, so prefixes are always sorted at
	 * construction.
	 */
	boolean sortPrefixNames = true;
	/**
	 * Applied on each getNamesWithPrefix call, so it may be toggled at any time.
	 */
	boolean sortFinderNames = false;
	
	public FinderNamePrefixes(String[] names) {
		// Copied so later changes to the caller's array do not alter results.
		this.finderNames = Arrays.copyOf(names, names.length);
		this.prefixes = extractPrefixes(names);
		
		// shift options to allow first entry that implies no filtering
		this.prefixOptions = new String[this.prefixes.length + 1];
		this.prefixOptions[0] = ALL_MISSIONS;			// add 'no filter' string
		for (int i = 0; i < this.prefixes.length; i++) {
			this.prefixOptions[i + 1] = this.prefixes[i];
		}
	}
	
	/** Set the sort final finder names mode. **/
	public void setNameSortEnabled(boolean enabled) {
		this.sortFinderNames = enabled;
	}
	
	/** Query the sort final finder names mode state. **/
	public boolean isNameSortEnabled() {
		return this.sortFinderNames;
	}
	
	/** Set the sort prefix names mode. Must be enabled/disabled at construction. **/
	public void setPrefixSortEnabled(boolean enabled) {
		this.sortPrefixNames = enabled;
	}
	
	/** Query the sort prefix names mode state. Will be enabled/disabled at construction. **/
	public boolean isPrefixSortEnabled() {
		return this.sortPrefixNames;
	}
	
	public String[] getPrefixOptions() {
		return Arrays.copyOf(this.prefixOptions, this.prefixOptions.length);
	}
	
	/**
	 * Get the final names corresponding to the given prefix parameter.  The prefix should be one of the values
	 * from getPrefixOptions().  If the prefix does not correspond to a known prefix, the returned array will
	 * be empty.  If the prefix is null or equal to the sentinel 'All Missions' ALL finder names will be
	 * returned. 
	 * 
	 * @param prefix The prefix to use for isolating names.
	 * 
	 * @return The final finder names corresponding to the prefix parameter.
	 */
	public String[] getNamesWithPrefix(String prefix) {
		String[] results = new String[0];
		
		List list = new ArrayList();
		
		for (String path : this.finderNames) {
			if (matchesPrefix(prefix, path)) {
				list.add(path);
			}
		}
		
		if (this.sortFinderNames) {
			Collections.sort(list);
		}
		
		results = (String[])list.toArray(results);
		return results;
	}
	
	/** Get the 'option' (filter string) at the supplied index. **/
	public String get(int i) {
		if (i >= 0 && i < this.prefixOptions.length) {
			return this.prefixOptions[i];
		}
		return null;
	}
	
	/** Get the index of the supplied 'option'.  -1 if not found. **/
	public int getIndex( String option) {
		if (option == null) {
			return -1;
		}
		
		for (int i = 0; i < this.prefixOptions.length; i++) {
			if (this.prefixOptions[i].equals(option)) {
				return i;
			}
		}
		return -1;
	}

	
	protected boolean matchesPrefix(String prefix, String name) {
		if (prefix == null || prefix.equals(ALL_MISSIONS)) {
			return true;
		}

		// The separator is appended so prefix "M2" does not match "M20_x". Names without an
		// underscore only match null or ALL_MISSIONS.
		return name.startsWith(prefix + NAME_SEPARATOR);
	}
	
	
	/*
	 * extract all prefixes from the supplied names, in particular the substring before the '_' character.
	 */
	protected String[] extractPrefixes(String[] names) {
		String[] prefixes = new String[0];
		
		List prefixList = new ArrayList();
		for (String name : names) {
			String prefix = getPrefixFor(name);
			// Names without an underscore add no prefix, and each prefix is kept once.
			if (prefix != null && !prefixList.contains(prefix)) {
				prefixList.add(prefix);
			}
		}
		
		if (this.sortPrefixNames) {
			Collections.sort(prefixList);
		}
		
		prefixes = (String[])prefixList.toArray(prefixes);
		
		return prefixes;
	}

	/**
	 * Get the prefix corresponding to the supplied name. Will return null if no matching prefix can be found.
	 * @param name The finder name to extract the prefix string from.
	 * @return The prefix string. 
	 */
	public String getPrefixFor(String name) {
		if (name == null) {
			return null;
		}
		
		String prefix = null;
		
		int idx = name.indexOf(NAME_SEPARATOR);
		if (idx != -1) {
			prefix = name.substring(0, idx);
		}
		
		return prefix;
	}
}
