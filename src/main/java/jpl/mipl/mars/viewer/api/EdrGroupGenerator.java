package jpl.mipl.mars.viewer.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.util.ImageFilter;

/**
 * Allows caller accepting EDR results to form groups (EdrGroup instances).
 * Based on config, forms groups based on set of related imaging events (frames).
 * Matching instances must all share the same SCLK coordinate and matching 
 * Instrument and Eye (see MarsImageFinder for details).  NOTE: It's assumed that
 * if an individual file doesn't have a sclk, eye or instrument then it won't match
 * any other!
 */
public class EdrGroupGenerator {
	
	/** Original result from which to form groups **/
	protected EdrResult _edrResult;
	
	/** File finder associated with EdrResult **/
	protected MarsImageFileFinder _fileFinder;
				
	/** Image filters applied when forming groups **/
	protected final Map<String, ImageFilter> _filters;
	
	/** Whether to group by ID as opposed to just by related filters **/
	protected boolean _groupResultsById = true ;
		
	/** Map holding cached group ids for images (UID = image path) */
	protected final Map<String, String> _groupCacheMap;
	
	/**
	 * A null result is allowed. getGroups then returns an empty array, and the finder stays null.
	 */
	public EdrGroupGenerator(EdrResult edrResult) {
		_edrResult = edrResult;
		_fileFinder = (_edrResult == null) ? null : _edrResult.getFileFinder();
		
		// Hashtable rejects null keys and values, which is why setFilter screens out nulls.
		_filters = new Hashtable<String, ImageFilter>();
		_groupCacheMap = new Hashtable<String, String>();
	}

	public void setFilter(String name, ImageFilter filter) {
		// A null name is ignored. A null filter removes the entry of that name.
		if(name == null) { return ; // Quietly ignore
		}else if(filter==null) { _filters.remove(name);
		}else { _filters.put(name, filter); }
	}

	public ImageFilter getFilter(String name) {
		ImageFilter filter = null;
		if(name != null && _filters.containsKey(name)) {
			filter = _filters.get(name);
		}
		
		return filter ;
	}
	
	
	
	protected ImageFilter[] getFilters() {
		// Order follows Hashtable iteration and is not defined. Callers must not rely on filter
		// order.
		ImageFilter[] filters = new ImageFilter[_filters.size()] ;
		Iterator iterator = _filters.values().iterator() ;
		int index = 0 ;
		while(iterator.hasNext()) {
			filters[index] = (ImageFilter)iterator.next();
			index ++ ;
		}
		
		return filters ;
	}
	
	protected String[] getFilterNames() {
		String[] keys = new String[_filters.size()] ;
		Iterator names = _filters.keySet().iterator();
		int index = 0 ;
		while(names.hasNext()) {
			keys[index] = (String)names.next();
			index ++ ;
		}
		
		return keys ;
	}
	
	
	
	public EdrGroup[] getGroups() {
		// Apply configured filters, then form groups from what remains
		EdrGroup[] groups = new EdrGroup[0];
		// After nullify, or with a null result, this returns an empty array instead of throwing.
		if(_edrResult != null) {
			groups = formGroups(getFilteredImages());
		}

		return groups ;
	}

	
	public boolean isGroupByIdEnabled() { return _groupResultsById ; }
	public void setGroupByIdEnabled(boolean enabled ) { _groupResultsById = enabled ; }
	
	
	/** 
	 * Apply filters to file list, return filtered list for final grouping
	 * @return List
	 */
	protected List getFilteredImages() {
		
		// Start with all available files...
		List filteredEdrs = new ArrayList(_edrResult.getFiles());
		
		// If no filters, return full set of files...
		ImageFilter[] filters = getFilters();
		
		// A file survives only if every filter accepts it, so the order of filters does not change
		// the result.
		for(int index=0; index<filters.length; index++) {
			ImageFilter nextFilter = filters[index];
					
			// Walk over the list in reverse so removals keep indices valid
			for(int fileIndex = filteredEdrs.size()-1; fileIndex>=0; fileIndex--) {
				String path = filteredEdrs.get(fileIndex).toString();

				if( ! nextFilter.accept(_fileFinder, path)) {
					filteredEdrs.remove(fileIndex);							
				}
			}
		}
		
		return filteredEdrs ; 		
	}
	
	
	/**
	 * Given a filtered set of images that should comprise group(s), form actual EdrGroup structures
	 * @param files
	 * @return EdrGroup[]
	 */
	protected EdrGroup[] formGroups(List files) {
		EdrGroup[] edrs = new EdrGroup[0];

		// Requires a non-null finder. Its comparator orders the files within each group.
		Comparator comparator = _fileFinder.getImageComparator();

		Map sortedByIdMap = new Hashtable();
		List groupList = new ArrayList();

		boolean groupById = _groupResultsById;

		for(Object object : files) {
			String path = object.toString();
			String groupId;
			
			if( groupById ) {
				// Group IDs are cached per path across calls and live until nullify. Changes in
				// how the finder assigns IDs are not seen for paths already cached.
				if((groupId = _groupCacheMap.get(path)) == null) {
					groupId = _fileFinder.getGroupId(path);
					// A file with no ID becomes a group of its own, keyed by its path.
					if(groupId == null) { groupId = path ; }
					_groupCacheMap.put(path, groupId);
				}
			}else { groupId = path; }
			
			if( ! sortedByIdMap.containsKey(groupId)) {
				sortedByIdMap.put(groupId, new ArrayList());
			}
			/* Add to list if not there already */
			List groupItems = (List) sortedByIdMap.get(groupId) ;

			// Repeated paths are kept once per group. Input [a, a, b] sharing one ID gives the
			// group [a, b].
			if(groupItems.contains(path)) { // Only happens with a dupe group+filename key...             					
			}else { groupItems.add(path); }
		}

		/* Now walk thru group(s) found to date. */
		for(Object object : sortedByIdMap.keySet()){
			
			/* Sort list of items in group */
			List imageList = (List) sortedByIdMap.get(object.toString());
			// Sorted in place. The list becomes the group's backing list.
			Collections.sort(imageList, comparator);
			
			groupList.add(new EdrGroup(_fileFinder, imageList));
		}
		
		/* Copy all defined groups into the result array */
		edrs = new EdrGroup[groupList.size()];
		for(int index=0; index<edrs.length; index++) {
			edrs[index] = (EdrGroup)groupList.get(index) ;
		}

		return edrs ;
	}
	
	
	
	/**
	 * Clears the cached IDs and filters. After this, getGroups returns an empty array.
	 */
	public void nullify() {
		_groupCacheMap.clear();
		_filters.clear();
		
		_edrResult = null ;
		_fileFinder = null ;
	}
}
