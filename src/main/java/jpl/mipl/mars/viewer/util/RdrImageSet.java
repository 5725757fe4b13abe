/*
 * Wraps the image nodes built from one loaded PDS object and passes display settings on to them.
 * The constructor wraps each element of the given list in an RdrImageNode. It then calls
 * assignSources, which asks RdrImageSourceAssigner for a map from overlay id to source node and
 * offers every pair to every node. Most per-node operations take either one index or ALL_INDICES,
 * resolve it through getNodeList, and forward the call to each selected node with ALL_INDICES.
 * nullify and nullifyDifference empty the set, after which getSize is 0 and isNullified is true;
 * requestImageNode loads a node's contents in a SwingWorker and then notifies an observer.
 */
package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.ui.SwingWorker;

/** This class encapsulates a set of image nodes resulting from 
 * the loading of a single PDS object.  It is an implementation of RdrProductSet
 * which contains common methods having to do with the ID of the set and 
 * its getVisualization method.
 *
 * @see jpl.mipl.mars.viewer.util.RdrProductSet
 */
public class RdrImageSet implements RdrProductSet {

    /**
     * Sentinel index meaning every node; it is negative and differs from NULL_INDEX, so it cannot
     * clash with a real index or with the no-source marker.
     */
    public static final int ALL_INDICES = -101;
    /**
     * Shared by all sets; getNextId pre-increments it, so the first set gets id 1.
     */
    private static int UNIQUE_ID = 0;
    protected static final int NULL_INDEX = -1;

    protected int _id;
    
    /**
     * Counter bumped by each requestImageNode call and mixed into the request id it returns.
     */
    protected int _requestId;
    
    /**
     * Length of _imageNodes; nullify and nullifyDifference reset the two together, and every index
     * check uses this count.
     */
    protected int _nodeCount;
    protected RdrImageNode[] _imageNodes;

    protected PropertyManager _model = null;
    protected MarsImageFileFinder _fileFinder = null;

    protected boolean _sourcesAssigned;
    protected int _rawSourceIndex; // -1 if none
    protected int _nominalLinearSourceIndex; // -1 if none
    protected int _actualLinearSourceIndex; // -1 if none
    protected int _noneGeoSourceIndex; // -1 if none

    /**
     * Overlay id to source node, as built by the source assigner; read by
     * getSourceNodeForOverlayId.
     */
    protected Map<String, RdrImageNode> _sourceMap;
    protected boolean _nullified;
    
    protected RdrImageSourceAssigner _sourceAssigner;
    
    /**
     * Constructor.
     * @param appModel the PropertyManager instance.
     * @param nodeList a <code>List</code> containing RdrImage and RdrNode objects.
     * @see jpl.mipl.mars.viewer.api.PropertyManager
     * @see jpl.mipl.mars.viewer.api.RdrImage
     * @see jpl.mipl.mars.viewer.api.RdrNode
     */
    public RdrImageSet(PropertyManager appModel, List nodeList) {
	_model = appModel;
	// The file finder comes from the "file_finder" property and must be a MarsImageFileFinder, or
	// the cast throws ClassCastException.
	_fileFinder = (MarsImageFileFinder) _model.getProperty("file_finder");
	_nodeCount = nodeList.size();
	_imageNodes = new RdrImageNode[_nodeCount];
	_sourcesAssigned = false;
	_rawSourceIndex = NULL_INDEX;
	_nominalLinearSourceIndex = NULL_INDEX;
	_actualLinearSourceIndex = NULL_INDEX;
	_noneGeoSourceIndex = NULL_INDEX;
	_nullified = false;
	_requestId = 0;

	_id = getNextId();

	// Both must exist before init runs, because init ends in assignSources, which uses the
	// assigner and replaces _sourceMap with its result.
	_sourceMap = new HashMap<String, RdrImageNode>();
	_sourceAssigner = new RdrImageSourceAssigner();
	init(nodeList);
    }

    /**
     * Initializer.  Creates a list of RdrImageNode objects suitable for
     * encapsulation by RdrImageSet, then assigns the overlay source images.
     * @param nodeList a <code>List</code> containing RdrImage and RdrNode objects.
     */
    protected void init(List nodeList) {
	// Each list element is wrapped one-to-one, so node i of the set comes from element i of the
	// list.
	for (int i = 0; i < _nodeCount; i++) {
	    Object rdrObject = nodeList.get(i);
	    _imageNodes[i] = new RdrImageNode(_model, rdrObject);
	}
	boolean viewOverlays = _model.getBooleanProperty("view_overlays");
	if (viewOverlays) {
	}

	assignSources();
    }

    public void assignSources() {
	// createMap gives one source node per resolved overlay id. Every pair is then offered to every
	// node, so k ids and n nodes mean k times n calls.
	_sourceMap = _sourceAssigner.createMap(_imageNodes, _fileFinder);
	if (_sourceMap != null) {
	    Set<String> keys = _sourceMap.keySet();
	    for (String overlayId : keys) {
		RdrImageNode sourceNode = _sourceMap.get(overlayId);
		for (int i=0; i<_nodeCount; i++) {
		    _imageNodes[i].setSourceImageByOverlayId(sourceNode, overlayId);
		}
	    }
	}
	// Marked done even when the map is null, so the lazy callers below do not retry.
	_sourcesAssigned = true;
    }

    protected boolean indexOutOfBounds(int index) {
	if (index < 0 || index >= _nodeCount) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Resolves the index argument shared by the forwarding methods. ALL_INDICES yields every node
     * in order, an in-range index yields that one node, and anything else yields an empty list, so
     * those methods then do nothing.
     */
    protected List getNodeList(int index) {
	List nodeList = new ArrayList();

	if (index == ALL_INDICES) {
	    for (int i = 0; i < _nodeCount; i++) {
		nodeList.add(_imageNodes[i]);
	    }
	} else if (!indexOutOfBounds(index)) {
	    nodeList.add(_imageNodes[index]);
	}
	return nodeList;
    }

    /**
     * Gets the unique ID of this set.
     *
     * @return the unique ID of this set.
     */
    public int getId() {
	return _id;
    }

    /**
     * Returns null for any index outside 0 to _nodeCount-1, including ALL_INDICES, so the getters
     * below fall back to their defaults.
     */
    protected RdrImageNode getNodeAt(int index) {
	RdrImageNode node = null;
	if (indexOutOfBounds(index)) {
	    node = null;
	} else {
	    node = _imageNodes[index];
	}
	return node;
    }

    public RdrImageNode getNode(int index) {
	return getNodeAt(index);
    }

    /**
     * Gets the number of RdrImageNode objects contained in this set.
     *
     * @return the number of RdrImageNode objects contained in this set.
     */
    public int getSize() {
	return _nodeCount;
    }

    /**
     * Matches geometry type 0, 1, 2 or -1 to its stored index field; any other type, or a type
     * whose field is NULL_INDEX, gives null.
     */
    public RdrImageNode getSourceNodeForGeometryOld(int geometryType) {
	if (!_sourcesAssigned) {
	    assignSources();
	}
	if ((geometryType == 0) && (_rawSourceIndex != NULL_INDEX)) {
	    return _imageNodes[_rawSourceIndex];
	}
	if ((geometryType == 1) && (_nominalLinearSourceIndex != NULL_INDEX)) {
	    return _imageNodes[_nominalLinearSourceIndex];
	}
	if ((geometryType == 2) && (_actualLinearSourceIndex != NULL_INDEX)) {
	    return _imageNodes[_actualLinearSourceIndex];
	}
	if ((geometryType == -1) && (_noneGeoSourceIndex != NULL_INDEX)) {
	    return _imageNodes[_noneGeoSourceIndex];
	}
	return null;
    }

    public RdrImageNode getSourceNodeForOverlayId(String overlayId) {
	// A null id returns null without triggering source assignment; an id the assigner could not
	// resolve also gets null from the map lookup.
	if (overlayId == null) {
	    return null;
	}
	if (!_sourcesAssigned) {
	    assignSources();
	}
	return _sourceMap.get(overlayId);
    }

    /**
     * Has the node at the given index (or all nodes, for ALL_INDICES)
     * check the current preferences.
     *
     * @param index the node index, or ALL_INDICES.
     */
    public void checkPreferences(int index) {
	// Each selected node is told to check preferences for all of its own parts.
	List nodeList = getNodeList(index);
	RdrImageNode node = null;
	Iterator iter = nodeList.iterator();
	while (iter.hasNext()) {
	    node = (RdrImageNode) iter.next();
	    if (node != null) {
		node.checkPreferences(ALL_INDICES);
	    }
	}
    }

    /**
     * Applies one value to the node at index or to all nodes; each node then applies it across
     * everything it holds via ALL_INDICES, and the setters below follow the same pattern.
     */
    public void setScale(int index, float scale) {
	List nodeList = getNodeList(index);
	RdrImageNode node = null;
	Iterator iter = nodeList.iterator();
	while (iter.hasNext()) {
	    node = (RdrImageNode) iter.next();
	    if (node != null) {
		node.setScale(ALL_INDICES, scale);
	    }
	}
    }

    public void setTranslation(int index, float x, float y) {
	List nodeList = getNodeList(index);
	RdrImageNode node = null;
	Iterator iter = nodeList.iterator();
	while (iter.hasNext()) {
	    node = (RdrImageNode) iter.next();
	    if (node != null) {
		node.setTranslation(ALL_INDICES, x,y);
	    }
	}
    }

    public void setXTranslation(int index, float x) {
	List nodeList = getNodeList(index);
	RdrImageNode node = null;
	Iterator iter = nodeList.iterator();
	while (iter.hasNext()) {
	    node = (RdrImageNode) iter.next();
	    if (node != null) {
		node.setXTranslation(ALL_INDICES, x);
	    }
	}
    }

    public void setYTranslation(int index, float y) {
	List nodeList = getNodeList(index);
	RdrImageNode node = null;
	Iterator iter = nodeList.iterator();
	while (iter.hasNext()) {
	    node = (RdrImageNode) iter.next();
	    if (node != null) {
		node.setYTranslation(ALL_INDICES, y);
	    }
	}
    }

    public void setRotationAngle(int index, float rotationAngle) {
	List nodeList = getNodeList(index);
	RdrImageNode node = null;
	Iterator iter = nodeList.iterator();
	while (iter.hasNext()) {
	    node = (RdrImageNode) iter.next();
	    if (node != null) {
		node.setRotationAngle(ALL_INDICES, rotationAngle);
	    }
	}
    }

    /**
     * With no node at index the fallback is 2; getGeometryType and getProjectionType fall back to
     * -1 and 0, and getType and isAllSource to null and false.
     */
    public int getSizeType(int index) {
	RdrImageNode node = getNodeAt(index);
	if (node == null) {
	    return 2;
	}
	return node.getSizeType();
    }

    public String getType(int index) {
	RdrImageNode node = getNodeAt(index);
	if (node == null) {
	    return null;
	}
	return node.getType();
    }

    public int getGeometryType(int index) {
	RdrImageNode node = getNodeAt(index);
	if (node == null) {
	    return -1;
	}
	return node.getGeometryType();
    }

    public int getProjectionType(int index) {
	RdrImageNode node = getNodeAt(index);
	if (node == null) {
	    return 0;
	}
	return node.getProjectionType();
    }

    public boolean isAllSource(int index) {
	RdrImageNode node = getNodeAt(index);
	if (node == null) {
	    return false;
	}
	return node.isAllSources();
    }


    /**
     * Releases the selected nodes but leaves the set's array and count unchanged.
     */
    public void nullify(int index) {
	List nodeList = getNodeList(index);
	RdrImageNode node = null;
	Iterator iter = nodeList.iterator();
	while (iter.hasNext()) {
	    node = (RdrImageNode) iter.next();
	    if (node != null) {
		node.nullify();
	    }
	}
    }

    public void nullify() {
	// Must run before _nodeCount is zeroed, because getNodeList iterates up to _nodeCount; with a
	// count of 0, no node would be released.
	nullify(ALL_INDICES);
	_nodeCount = 0;
	_imageNodes = new RdrImageNode[_nodeCount];
	_model = null;
	_fileFinder = null;
	_nullified = true;
	_sourceMap.clear();
    }

    /**
     * Union of every node's contents; the HashSet drops items shared between nodes.
     */
    public Set getAllContents() {
	Set allContents = new HashSet();
	List nodeList = getNodeList(ALL_INDICES);
	RdrImageNode node = null;
	Iterator iter = nodeList.iterator();
	while (iter.hasNext()) {
	    node = (RdrImageNode) iter.next();
	    if (node != null) {
		Set contents = node.getAllContents();
		allContents.addAll(contents);
	    }
	}
	return allContents;
    }

    public void nullifyDifference(RdrImageSet productSet) {
	Set<Object> contentsSet = null;
	// A null set counts as having no contents, so each node is compared against an empty
	// collection.
	if (productSet == null) {
	    contentsSet = new HashSet<Object>();
	} else {
	    contentsSet = productSet.getAllContents();
	}
	nullifyDifference(contentsSet);
    }

    /**
     * Every node gets the same collection, then the set is emptied as in nullify; afterwards every
     * index check sees a count of 0.
     */
    public void nullifyDifference(Collection coll) {
	RdrImageNode node = null;
	for (int i = 0; i < _nodeCount; i++) {
	    node = getNodeAt(i);
	    if (node != null) {
		node.nullifyDifference(coll);
	    }
	}
	_nodeCount = 0;
	_imageNodes = new RdrImageNode[_nodeCount];	
	_model = null;
	_fileFinder = null;
	_nullified = true;
    }

    public boolean isNullified() {
	return _nullified;
    }

    /**
     * Collects indices in ascending order, and nodes with a null type never match. For node types
     * INT, MAP, INT and viewType INT, the result is {0, 2}.
     */
    public int[] getIndicesForType(String viewType) {
	List indices = new ArrayList();
	String nodeType = null;
	for (int i = 0; i < _nodeCount; i++) {
	    nodeType = _imageNodes[i].getType();
	    if (nodeType != null && nodeType.equals(viewType)) {
		indices.add(new Integer(i));
	    }
	}
	return listToIntArray(indices);
    }

    /**
     * Same scan by geometry type: for node types 0, 2, 0 and geometryType 0, the result is {0, 2}.
     */
    public int[] getIndicesForGeometry(int geometryType) {
	List indices = new ArrayList();
	for (int i = 0; i < _nodeCount; i++) {
	    if (geometryType == _imageNodes[i].getGeometryType()) {
		indices.add(new Integer(i));
	    }
	}
	return listToIntArray(indices);
    }

    /**
     * Every element must be an Integer, or the cast throws ClassCastException; an empty list gives
     * an empty array.
     */
    protected int[] listToIntArray(List theList) {
	int[] array = new int[theList.size()];
	for (int i = 0; i < array.length; i++) {
	    array[i] = ((Integer) theList.get(i)).intValue();
	}
	return array;
    }

    public void enableOverlayMode(int index, boolean overlayMode) {
	// Sources are ensured only when switching overlays on; switching off never triggers
	// assignment.
	if (overlayMode) {
	    if (!_sourcesAssigned) {
	    	assignSources();
	    }
	}
	List nodeList = getNodeList(index);
	RdrImageNode node = null;
	Iterator iter = nodeList.iterator();
	while (iter.hasNext()) {
	    node = (RdrImageNode) iter.next();
	    if (node != null) {
		node.enableOverlayMode(ALL_INDICES, overlayMode);
	    }
	}
    }

    public void updateCoordinate(int index, int displayWidth, int displayHeight, int zoomLevel, 
				 int sample, int line, String zoomType) {
	List nodeList = getNodeList(index);
	RdrImageNode node = null;
	Iterator iter = nodeList.iterator();
	while (iter.hasNext()) {
	    node = (RdrImageNode) iter.next();
	    if (node != null) {
		node.updateCoordinate(ALL_INDICES, displayWidth, displayHeight, zoomLevel,
				      sample, line, zoomType);
	    }
	}
    }

    public void setStretchType(int index, int stretchType) {
	List nodeList = getNodeList(index);
	RdrImageNode node = null;
	Iterator iter = nodeList.iterator();
	while (iter.hasNext()) {
	    node = (RdrImageNode) iter.next();
	    if (node != null) {
		node.setStretchType(ALL_INDICES, stretchType);
	    }
	}	
    }

    /**
     * Synchronized so two callers cannot read the same counter value. The id is the counter before
     * its increment times 31, plus the set id: for set 3, the first call returns 0*31+3 = 3 and
     * the second 1*31+3 = 34. The loaded contents are not handed to the observer; finished passes
     * only the request id, set id and node index.
     */
    public synchronized int requestImageNode(final int index, final ImageContentObserver observer) {
	final int setId = _id;
	final int requestId = _requestId++ * 31 + setId;
	final int imageSetId = _id;
	final int imageNodeIndex = index;
	SwingWorker workerThread = new SwingWorker() {
		public Object construct() {
		    RdrImageNode node = getNodeAt(index);
		    Object contents = node.getAllImageContents();
		    return contents;
		}
		public void finished() {
		    observer.imageReady(requestId, imageSetId, imageNodeIndex);
		}
	    };
	// Returns right after starting the worker, so the caller holds the request id before the image
	// is ready.
	workerThread.start();
	
	return requestId;
    }

    public void imageReady(int requestId, int setId, int imageNodeIndex) {
    }

    public String toString() {
	// After the default object text, each node adds a line of the form index >>> node text.
	StringBuffer sb = new StringBuffer(super.toString());
	for (int i = 0; i < _nodeCount; i++) {
	    sb.append("\n"+i+" >>> "+_imageNodes[i].toString());
	}
	return sb.toString();
    }

    /**
     * Returns the visualization type of this RdrProductSet, which fixes its
     * location in the RdrProductMatrix collection.  The visualization type
     * is used in the getXXXSet methods of RdrProductMatrix to extract either
     * an RdrImageSet or an RdrMeshSet.
     *
     * @return integer used for the selection and extraction of an RdrProductSet
     *      from an RdrProductMatrix.
     * @see jpl.mipl.mars.viewer.util.RdrProductMatrix
     */
    public int getVisualizationType() {
	// RdrProductMatrix checks for 1 before casting a product set to RdrImageSet.
	return 1;
    }

    /**
     * Synchronized so concurrent constructors each get a distinct id.
     */
    private static synchronized int getNextId() {
	return ++UNIQUE_ID;
    }

}
