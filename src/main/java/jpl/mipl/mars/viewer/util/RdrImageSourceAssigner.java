package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.UnderlySelector;

/**
 * Chooses, for each overlay id, the node that serves as its overlay source.
 */
public class RdrImageSourceAssigner {

    /**
     * Surrogate lookup is on by default.
     */
    protected boolean findSurrogateSources = true;

    public void setSurrogateSourcesEnabled(boolean findSurrogates) {
	findSurrogateSources = findSurrogates;
    }

    public boolean isSurrogateSourcesEnabled() {
	return findSurrogateSources;
    }

    /**
     * Never returns null. The map is empty when no selector is available or nothing is selected.
     */
    public Map<String, RdrImageNode> createMap(RdrImageNode[] imageNodes, MarsImageFileFinder fileFinder) {
	Map<String, RdrImageNode> sourceMap = new HashMap<String, RdrImageNode>();
	// Phase 1 -- build constraint list for each overlay ID
	int index;
	RdrImageNode node;
	int numSegments = imageNodes.length;
	Map<String, List<Integer>> overlayImageNodeIndexMap = new Hashtable<String, List<Integer>>();
	Set<String> orderedOverlayIds = new TreeSet<String>();
	Map<String, Integer> filepathImageNodeIndexMap = new Hashtable<String, Integer>();

	// do it backwards... such that the image segements will be in order...  
	// this depends on the reading order of the nodes in the RdrImageSet list...
	for (int i = numSegments-1; i >= 0; i--) {
	    node = imageNodes[i];
	    String overlayId = node.getOverlayId();
	    if (overlayId == null) {
		continue;
	    }
	    // Ids of every node are collected here, sorted and without duplicates, including nodes
	    // that are not all-sources. Ids left unmapped by phase 2 become surrogate candidates.
	    orderedOverlayIds.add(overlayId);
	    if (node.isAllSources()) {
		if (overlayId != null) {
		    List<Integer> nodeIndices = overlayImageNodeIndexMap.get(overlayId);
		    if (nodeIndices == null) {
			nodeIndices = new ArrayList<Integer>();
			overlayImageNodeIndexMap.put(overlayId, nodeIndices);
		    }
		    // Walking backwards and inserting at the front keeps the indices ascending. Visiting
		    // 7, 5, 2 yields [2, 5, 7].
		    nodeIndices.add(0, i);
		    String filepath = node.getFilepath(0);
		    // Because the walk runs backwards, a path shared by several nodes maps to the highest
		    // index holding it.
		    if (!filepathImageNodeIndexMap.containsKey(filepath)) {
			filepathImageNodeIndexMap.put(filepath, i);
		    }			
		}
	    }
	}

	// Phase 2 -- adjuster search for all-image-node per overlay ID
	UnderlySelector underlySelector = fileFinder.getUnderlySelector();
	// Without a selector, phases 2 and 3 are skipped and the map stays empty.
	if (underlySelector != null) {
	    // there is an adjuster...
	    Set<String> overlayIds = overlayImageNodeIndexMap.keySet();
	    for (String overlayId : overlayIds) {
		List<Integer> nodeIndices = overlayImageNodeIndexMap.get(overlayId);
		List<String> filepathSet = new ArrayList<String>();
		for (Integer nodeIndex : nodeIndices) {
		    // again... raw image source is assumed...
		    // this can get fancier later...
		    filepathSet.add(imageNodes[nodeIndex.intValue()].getFilepath(0));
		}
		Object selectedPath = underlySelector.select((List) filepathSet);
		if (selectedPath != null) {
		    // filepathSet is parallel to nodeIndices, so indexOf maps the chosen path back to its
		    // node. For duplicate paths the first match wins.
		    Integer index2 = nodeIndices.get(filepathSet.indexOf(selectedPath));
		    node = imageNodes[index2.intValue()];
		    sourceMap.put(overlayId, node);
		}
	    }

	    // Phase 3 -- locate surrogate for unresolved overlay IDs
	    if (findSurrogateSources) {
		// now find a surrogate source for whichever overlay ID are still unmapped
		List<String> unresolvedOverlayIds = new ArrayList<String>();
		Iterator<String> iter = orderedOverlayIds.iterator();
		while (iter.hasNext()) {
		    String overlayId = iter.next();
		    if (!sourceMap.containsKey(overlayId)) {
			unresolvedOverlayIds.add(overlayId);
		    }
		}
		if (!unresolvedOverlayIds.isEmpty()) {
		    // ... at least one surrrogate required
		
		    // 1. Set up Adjuster to perform selection across full image segment pool
		    // 2. then for any unfound one, map the null to this non-null surrogate
		
		    // KLUGE ALERT
		
		    // later on... expand procedure to search nearby segments
		    // first create a segment name list from unique hash set/map of filepaths
		
		    Comparator stringComparator = fileFinder.getImageComparator();
		    List<String> fullFilepathList = new ArrayList<String>(filepathImageNodeIndexMap.keySet());
		    // The pool is sorted with the finder's comparator before selection.
		    Collections.sort(fullFilepathList, stringComparator);
		    Map<String, String> overlayIdFirstPathMap = new HashMap<String, String>();

		    Iterator<String> uoiIter = unresolvedOverlayIds.iterator();
		    while (uoiIter.hasNext()) {
			String overlayId = uoiIter.next();
			// find its first filepath... yikes
			String bestPath = null;
			index = 0;
			// bestPath comes from the lowest-index node carrying this overlay id.
			while (index<numSegments && bestPath==null) {
			    node = imageNodes[index];
			    if (overlayId.equals(node.getOverlayId())) {
				bestPath = node.getFilepath(0);  // KLUGE ALERT
			    }
			    index++;
			}
			if (bestPath != null) {
			    // now locate the corresponding mapped non-null image segment
			    Object selectedPath = underlySelector.select((List) fullFilepathList, bestPath);
			    if (selectedPath != null) {
				// Surrogates are drawn only from all-sources nodes, since only those were put in
				// filepathImageNodeIndexMap.
				Integer index2 = filepathImageNodeIndexMap.get(selectedPath);
				if (index2 != null) {
				    RdrImageNode selImageNode = imageNodes[index2.intValue()];
				    sourceMap.put(overlayId, selImageNode);
				}
			    }
			}
		    }
		}
	    }
	}
	return sourceMap;
    }


}
