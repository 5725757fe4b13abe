/*
 * Groups the RDRs of one result into product sets, one per result key that has at least one RDR,
 * and makes each an image set or a mesh set according to the key parser. Callers reach sets by
 * index through getProductSet, getImageSet or getMeshSet. The setters send a display value to one
 * image set or, with RdrImageSet.ALL_INDICES, to every image set. Mesh sets are skipped by the
 * content, setter and release methods, and nullify or nullifyDifference leaves the matrix with no
 * sets.
 */
package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultKeyParser;
import jpl.mipl.mars.viewer.mesh.RdrMeshSet;

public class RdrProductMatrix {

    /**
     * Id counter kept apart from the one in RdrImageSet, so a matrix and a set may carry the same
     * id.
     */
    private static int UNIQUE_ID = 0;
    protected RdrProductSet[] _productSets;
    protected RdrResult _result;
    protected PropertyManager _appModel;
    protected int _setCount;
    protected boolean _isNullified = false;
    protected final int _id;

    protected RdrResultKeyParser _resultKeyParser;

    public RdrProductMatrix(PropertyManager appModel, RdrResult rdrResult) {
	_appModel = appModel;
	_result = rdrResult;
	_id = getNextId();
	init();
    }
    
    protected void init() {
	List subSetKeys = new ArrayList();
	RdrResultKeyParser keyParser = null;

	if (_result != null) {
	    Iterator allKeys = _result.getKeys();
	    Object nextKey;
	    while (allKeys.hasNext()) {
		nextKey = allKeys.next();
		String keyString = nextKey.toString();
		List rdrList = _result.getRdrsFor(keyString);
		int rdrCount = rdrList.size();
		// Keys whose RDR list is empty are skipped, so slot i matches the i-th non-empty key in
		// iteration order.
		if (rdrCount > 0) {
		    subSetKeys.add(keyString);
		}
	    }
	    keyParser = (RdrResultKeyParser) _result.getKeyParser();
	}
	// A null result leaves the matrix with zero sets.
	_setCount = subSetKeys.size();
	_productSets = new RdrProductSet[_setCount];
	for (int i = 0; i < _setCount; i++) {
	    String setName = subSetKeys.get(i).toString();
	    populateProductSet(i, setName);
	}
    }

    protected void populateProductSet(int index, String keyString) {
	List rdrList = _result.getRdrsFor(keyString);
	RdrResultKeyParser keyParser = (RdrResultKeyParser) _result.getKeyParser();
	// A missing parser and visualization 0 both mean image, and 2 gives a mesh set. Any other
	// value leaves the slot null, which the getters treat as no set.
	int visualization = 1; // default: image
	if (keyParser != null) {
	    visualization = keyParser.getKeyVisualization(keyString);
	}
	if (visualization == 0) {
	    visualization = 1;
	}
	RdrProductSet nextProduct = null;
	if (visualization == 1) {
	    nextProduct = new RdrImageSet(_appModel, rdrList);
	} else if (visualization == 2) {
	    nextProduct = new RdrMeshSet(_appModel, rdrList);
	}
	_productSets[index] = nextProduct;	
    }

    public int getSize() {
	return _setCount;
    }

    public RdrResult getResult() {
	return _result;
    }

    public RdrImageSet getImageSet(int index) {
	RdrImageSet imageSet = null;
	// Null when the index is out of range, the slot is null, or the set is a mesh.
	RdrProductSet productSet = getProductSet(index);
	if (productSet != null && 
	    productSet.getVisualizationType()==1) {
	    imageSet = (RdrImageSet) productSet;
	}
	return imageSet;
    }

    public RdrMeshSet getMeshSet(int index) {
	RdrMeshSet meshSet = null;
	RdrProductSet productSet = getProductSet(index);
	if (productSet != null && 
	    productSet.getVisualizationType()==2) {
	    meshSet = (RdrMeshSet) productSet;
	}
	return meshSet;
    }

    public RdrProductSet getProductSet(int index) {
	RdrProductSet productSet = null;
	// Both bounds are evaluated, but the array is read only when both hold.
	boolean inBounds = ((index >= 0) & (index < _setCount));
	if (inBounds) {
	    productSet = _productSets[index];
	}
	return productSet;
    }

    public int getVisualizationType(int index) {
	// 0 means no set at this index, as against 1 for images and 2 for meshes.
	int typeStyle = 0;
	RdrProductSet productSet = null;
	boolean inBounds = ((index >= 0) & (index < _setCount));
	if (inBounds) {
	    productSet = _productSets[index];
	}
	if (productSet != null) {
	    typeStyle = productSet.getVisualizationType();
	}
	return typeStyle;
    }


    /**
     * Only image sets contribute; mesh contents are left out.
     */
    public Set getAllContents() {
	Set allContents = new HashSet();
	RdrProductSet productSet = null;
	RdrImageSet imageSet = null;
	Set setContents = null;
	for (int i = 0; i < _setCount; i++) {
	    productSet = _productSets[i];
	    if (productSet != null &&
		productSet.getVisualizationType()==1) {
		imageSet = (RdrImageSet) productSet;
		setContents = imageSet.getAllContents();
		allContents.addAll(setContents);
	    }
	}
	return allContents;
    }

    public void nullify() {
	// Passing null makes the comparison run against an empty set.
	RdrProductMatrix nullMatrix = null;
	nullifyDifference(nullMatrix);
    }

    public void nullifyDifference(RdrProductMatrix productMatrix) {
	Set<Object> theSet = null;
	if (productMatrix == null) {
	    theSet = new HashSet<Object>();
	} else {
	    theSet = productMatrix.getAllContents();
	}
	nullifyDifference(theSet);
    }

    /**
     * Each image set receives the same collection; mesh sets get no call and are dropped when the
     * array is replaced with an empty one.
     */
    public void nullifyDifference(Collection coll) {
	RdrImageSet imageSet = null;
	for (int i = 0; i < _setCount; i++) {
	    imageSet = getImageSet(i);
	    if (imageSet != null) {
		imageSet.nullifyDifference(coll);
	    }
	}
	_setCount = 0;
	_isNullified = true;
	_appModel = null;
	_productSets = new RdrImageSet[_setCount];
    }

    public int getId() {
	return _id;
    }

    /**
     * ALL_INDICES selects every image set, an in-range index selects that set if it is an image
     * set, and anything else gives an empty list.
     */
    protected List<RdrImageSet> getImageSetList(int index) {
	List<RdrImageSet> imageSets = new ArrayList<RdrImageSet>();
	if (index == RdrImageSet.ALL_INDICES) {
	    for (int i = 0; i < _setCount; i++) {
		if (_productSets[i].getVisualizationType() == 1) {
		    imageSets.add((RdrImageSet) _productSets[i]);
		}
	    }
	} else if (!indexOutOfBounds(index) && 
		   (_productSets[index].getVisualizationType() == 1)) {
	    imageSets.add((RdrImageSet) _productSets[index]);
	}
	return imageSets;
    }

    protected boolean indexOutOfBounds(int index) {
	if (index < 0 || index >= _setCount) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Each chosen image set applies the angle to all of its nodes via ALL_INDICES; the setters
     * below follow the same pattern.
     */
    public void setRotationAngle(int index, float rotationAngle) {
	List<RdrImageSet> imageSets = getImageSetList(index);
	for (RdrImageSet imageSet : imageSets) {
	    if (imageSet != null) {
		imageSet.setRotationAngle(RdrImageSet.ALL_INDICES, rotationAngle);
	    }
	}
    }

    public void setScale(int index, float scale) {
	List<RdrImageSet> imageSets = getImageSetList(index);
	for (RdrImageSet imageSet : imageSets) {
	    if (imageSet != null) {
		imageSet.setScale(RdrImageSet.ALL_INDICES, scale);
	    }
	}
    }

    public void setStretchType(int index, int stretchType) {
	List<RdrImageSet> imageSets = getImageSetList(index);
	for (RdrImageSet imageSet : imageSets) {
	    if (imageSet != null) {
		imageSet.setStretchType(RdrImageSet.ALL_INDICES, stretchType);
	    }
	}
    }

    public void setTranslation(int index, float x, float y) {
	List<RdrImageSet> imageSets = getImageSetList(index);
	for (RdrImageSet imageSet : imageSets) {
	    if (imageSet != null) {
		imageSet.setTranslation(RdrImageSet.ALL_INDICES, x, y);
	    }
	}
    }

    public void setXTranslation(int index, float x) {
	List<RdrImageSet> imageSets = getImageSetList(index);
	for (RdrImageSet imageSet : imageSets) {
	    if (imageSet != null) {
		imageSet.setXTranslation(RdrImageSet.ALL_INDICES, x);
	    }
	}
    }

    public void setYTranslation(int index, float y) {
	List<RdrImageSet> imageSets = getImageSetList(index);
	for (RdrImageSet imageSet : imageSets) {
	    if (imageSet != null) {
		imageSet.setYTranslation(RdrImageSet.ALL_INDICES, y);
	    }
	}
    }

    /**
     * Switching on makes each image set assign its overlay sources first, if it has not done so
     * already.
     */
    public void enableOverlayMode(int index, boolean overlaySwitch) {
	List<RdrImageSet> imageSets = getImageSetList(index);
	for (RdrImageSet imageSet : imageSets) {
	    if (imageSet != null) {
		imageSet.enableOverlayMode(RdrImageSet.ALL_INDICES, overlaySwitch);
	    }
	}
    }

    private static synchronized int getNextId() {
	return ++UNIQUE_ID;
    }

}
