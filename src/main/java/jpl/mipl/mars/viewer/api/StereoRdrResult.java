/*
 * Wraps another RdrResult and regroups its entries into lists keyed by eye and size, plus lists of
 * left/right pairs. Construction runs the whole pipeline once: every entry of the wrapped result
 * is sorted into lists by eye, size and visualization type, and each list is ordered with the
 * finder's comparator. Each left entry is then matched to the first right entry that qualifies as
 * a stereo pair, and the key-to-list map is built. After that, key queries report only keys whose
 * lists are non-empty, in the fixed order of the key lists. Toggling stereo rebuilds just the map.
 */
package jpl.mipl.mars.viewer.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.util.TypeIdToName;

/**
 * StereoRdrResult partitions a wrapped RdrResult into keys by eye type
 * (left, right, stereo, mono, anaglyph, colorglyph) and size (full, thumbnail).
 */   
public class StereoRdrResult implements RdrResult {
	
	/**
	 * The visualization type every partitioned entry must match; getVizTypeof returns 1 for every
	 * RdrImageContent, so those entries always pass this filter, while plain objects depend on the
	 * finder.
	 */
	final int VIZ_TYPE = 1;
	public final static int IMAGE_SOURCE 	= 0;
	public final static int IMAGE_PRODUCT	= 1;
	
	/**
	 * Eye prefixes are one character because getKeyEye reads only the first character of a key.
	 */
	public final static String KEY_LEFT				= "L";
	public final static String KEY_RIGHT			= "R";
	public final static String KEY_STEREO			= "S";
	public final static String KEY_MONO				= "M";
	public final static String KEY_ANAGLYPH 		= "A";
	public final static String KEY_COLORGLYPH 		= "G";
	public final static String KEY_FULL 			= "Full";
	public final static String KEY_THUMB 			= "Thumb";
	
	/**
	 * Composite keys are the eye prefix, a dash, then the size, e.g. "L-Full"; getKeySize takes
	 * the substring from index 2, which relies on this one-character-plus-dash layout.
	 */
	public final static String KEY_LEFT_FULL 		= KEY_LEFT + "-" + KEY_FULL;
	public final static String KEY_RIGHT_FULL 		= KEY_RIGHT + "-" + KEY_FULL;
	public final static String KEY_STEREO_FULL		= KEY_STEREO + "-" + KEY_FULL;
	public final static String KEY_MONO_FULL		= KEY_MONO + "-" + KEY_FULL;
	public final static String KEY_ANAGLYPH_FULL	= KEY_ANAGLYPH + "-" + KEY_FULL;
	public final static String KEY_COLORGLYPH_FULL	= KEY_COLORGLYPH + "-" + KEY_FULL;
	
	public final static String KEY_LEFT_THUMBNAIL	= KEY_LEFT + "-" + KEY_THUMB;
	public final static String KEY_RIGHT_THUMBNAIL	= KEY_RIGHT + "-" + KEY_THUMB;
	public final static String KEY_STEREO_THUMBNAIL	= KEY_STEREO + "-" + KEY_THUMB;
	public final static String KEY_MONO_THUMBNAIL	= KEY_MONO + "-" + KEY_THUMB;
	public final static String KEY_ANAGLYPH_THUMBNAIL	= KEY_ANAGLYPH + "-" + KEY_THUMB;
	public final static String KEY_COLORGLYPH_THUMBNAIL	= KEY_COLORGLYPH + "-" + KEY_THUMB;

	/**
	 * Key order used when stereo is disabled; it omits both stereo keys, so getPopulatedKeys and
	 * getKeyListAll do not report them then.
	 */
	protected final static List _KEYS_LIST;
	static {
		String[] keys = {
				KEY_LEFT_FULL, KEY_RIGHT_FULL,
				KEY_MONO_FULL,
				KEY_ANAGLYPH_FULL, KEY_COLORGLYPH_FULL,
				KEY_LEFT_THUMBNAIL, KEY_RIGHT_THUMBNAIL,
				KEY_MONO_THUMBNAIL,
				KEY_ANAGLYPH_THUMBNAIL, KEY_COLORGLYPH_THUMBNAIL
				};
		_KEYS_LIST = Arrays.asList(keys);
	}
	
	/**
	 * Same order with the stereo keys after the right keys, used when stereo is enabled; both
	 * lists are fixed-size Arrays.asList views, so getKeyListAll returns a copy instead.
	 */
	protected final static List _SKEYS_LIST = 
		Arrays.asList(new String[] {
				KEY_LEFT_FULL, KEY_RIGHT_FULL, KEY_STEREO_FULL, KEY_MONO_FULL,
				KEY_ANAGLYPH_FULL, KEY_COLORGLYPH_FULL,
				KEY_LEFT_THUMBNAIL, KEY_RIGHT_THUMBNAIL, KEY_STEREO_THUMBNAIL,
				KEY_MONO_THUMBNAIL,
				KEY_ANAGLYPH_THUMBNAIL, KEY_COLORGLYPH_THUMBNAIL
				});
	
	/**
	 * Each list holds the entries for one eye and size, filled once during construction; the map
	 * stores these same list objects.
	 */
	protected List _leftFullList;
	protected List _rightFullList;
	protected List _leftThumbList;
	protected List _rightThumbList;
	protected List _stereoFullList;
	protected List _stereoThumbList;
	protected List _monoFullList;
	protected List _monoThumbList;
	protected List _anagFullList;
	protected List _anagThumbList;
	protected List _clrgFullList;
	protected List _clrgThumbList;
	/**
	 * When false, initMap leaves the stereo keys out of the map, so getRdrsFor returns null for
	 * them.
	 */
	protected boolean _stereoEnabled = true;
	
	protected Map _map;
	/**
	 * Cache from file path to group id, filled by isStereoPair; only non-null ids are stored, so a
	 * path without an id is asked of the finder again on every comparison.
	 */
	protected Map<String, String> _groupIdMap;
	protected MarsImageFileFinder _fileFinder;
	protected RdrResult _target;
	protected Comparator _stateComparator;
	protected RdrResultKeyParser _keyParser;

	// --------------- Constructors/Initializers ---------------
	
	public StereoRdrResult(RdrResult result) {
		this(result, true);
	}
	
	/**
	 * _target and _fileFinder must be set before initialize, since partitioning reads both, and
	 * _groupIdMap must exist before pairing calls isStereoPair.
	 */
	public StereoRdrResult(RdrResult result, boolean stereoEnabled) {
		_stereoEnabled = stereoEnabled;
		_target = result;
		_fileFinder = _target.getFileFinder();
		_stateComparator = new ImageProcessStateComparator();
		_groupIdMap = new Hashtable<String, String>();
		initialize();
	}

	/**
	 * The order is required: pairing needs the partitioned left and right lists, and initMap needs
	 * every list, including the pairs.
	 */
	protected void initialize() {
		createKeyParser();
		partitionResults();
		extractStereoPairs();
		initMap();
	}
	
	protected void createKeyParser() {
		_keyParser = new InternalRdrResultKeyParser();		
	}

	protected void partitionResults() {
		// eye types: 1 left, 2 right, 3 anaglyph, 5 mono, 7 colorglyph; sizes: 0 full, 1 thumbnail
		_leftFullList 	 = extractImages(1, 0, VIZ_TYPE);
		_rightFullList 	 = extractImages(2, 0, VIZ_TYPE);
		_leftThumbList 	 = extractImages(1, 1, VIZ_TYPE);
		_rightThumbList  = extractImages(2, 1, VIZ_TYPE);

		_monoFullList 	 = extractImages(5, 0, VIZ_TYPE);
		_monoThumbList 	 = extractImages(5, 1, VIZ_TYPE);

		_anagFullList 	 = extractImages(3, 0, VIZ_TYPE);
		_anagThumbList 	 = extractImages(3, 1, VIZ_TYPE);
		
		_clrgFullList 	 = extractImages(7, 0, VIZ_TYPE);
		_clrgThumbList 	 = extractImages(7, 1, VIZ_TYPE);
		
	
	}

	protected void extractStereoPairs() {
		// Pairs are built after the left and right lists are sorted, so pair order follows the
		// sorted left list.
		_stereoFullList = extractStereoPairs(_leftFullList, _rightFullList);
		_stereoThumbList = extractStereoPairs(_leftThumbList, _rightThumbList);
	}

	protected void initMap() {
		Map map = new Hashtable();
		map.put(KEY_LEFT_FULL, _leftFullList);
		map.put(KEY_RIGHT_FULL, _rightFullList);
		// The stereo lists are always computed; this flag only decides whether the map exposes
		// them.
		if(_stereoEnabled) {
			map.put(KEY_STEREO_FULL, _stereoFullList);
		}
		map.put(KEY_MONO_FULL, _monoFullList);
		map.put(KEY_ANAGLYPH_FULL, _anagFullList);
		map.put(KEY_COLORGLYPH_FULL, _clrgFullList);
		
		map.put(KEY_LEFT_THUMBNAIL, _leftThumbList);
		map.put(KEY_RIGHT_THUMBNAIL, _rightThumbList);
		if(_stereoEnabled) {
			map.put(KEY_STEREO_THUMBNAIL, _stereoThumbList);
		}
		map.put(KEY_MONO_THUMBNAIL, _monoThumbList);
		map.put(KEY_ANAGLYPH_THUMBNAIL, _anagThumbList);
		map.put(KEY_COLORGLYPH_THUMBNAIL, _clrgThumbList);

		_map = map;
	}

	/**
	 * For each left entry, keeps the first right entry in sorted order that isStereoPair accepts;
	 * left entries without a match are dropped, and a right entry can appear in several pairs
	 * because matched entries stay in the right list.
	 */
	protected List extractStereoPairs(List leftList, List rightList) {
		List result = new Vector();
		for (Object left : leftList) {
			Object right = getRightEntryFor(left, rightList);
			if (right != null) {
				StereoPair pair = new StereoPair(left, right);
				result.add(pair);
			}
		}
		return result;
	}
	
	/**
	 * Scans every key of the wrapped result and every entry under it; an entry listed under
	 * several keys is added once because of the contains check. Example: an entry with eye 2, size
	 * 1 and viz 1 lands only in the right-thumbnail list.
	 */
	protected List extractImages(int type, int size, int vizType) {
		List result = new Vector();
		Object rdr;
		Iterator keys = _target.getKeys();
		while (keys.hasNext()) {
			String key = keys.next().toString();
			List rdrList = _target.getRdrsFor(key);
			Iterator rdrs = rdrList.iterator();
			while (rdrs.hasNext()) {
				rdr = rdrs.next();
				int rdrType = getEyeOf(rdr);
				int rdrSize = getSizeOf(rdr);
				int rdrViz = getVizTypeof(rdr);
				if (type == rdrType && size == rdrSize && vizType == rdrViz) {
					if (!result.contains(rdr)) {
						result.add(rdr);
					}
				}
			}
		}
		sortList(result);
		return result;
	}

	/**
	 * Returns null when the left entry has no path; right entries without a path are skipped, and
	 * the loop stops at the first accepted match.
	 */
	protected Object getRightEntryFor(Object targetObj, List rightList) {
		Object rightEntry = null;
		String targetFilepath = getFilepathFor(targetObj);
		if (targetFilepath == null) {
			return rightEntry;
		}

		Iterator i = rightList.iterator();
		while (i.hasNext() && rightEntry == null) {
			Object rdr = i.next();
			String rightFilepath = getFilepathFor(rdr);
			if (rightFilepath != null) {
				if (isStereoPair(targetFilepath, rightFilepath)) {
					rightEntry = rdr;
				}
			}
		}
		return rightEntry;
	}
	
	// --------------- Image Description Methods ---------------
	protected String getFilepathFor(Object rdrObj) {
		// RdrImageContent gives its file name, any other non-null object is read as its string
		// form, and null yields null.
		String filepath = null;
		if (rdrObj instanceof RdrImageContent) {
			filepath = ((RdrImageContent) rdrObj).getFilename();
		} else {
			if (rdrObj != null) {
				filepath = rdrObj.toString();
			} 
		}
		return filepath;
	}

	/**
	 * The initial 5 is always overwritten by the finder's result using scheme 1.
	 */
	protected int getEyeOf(Object rdrObj) {
		int type = 5;
		String filepath = getFilepathFor(rdrObj);
		type = _fileFinder.extractEyeType(filepath, (short) 1);
		return type;
	}

	/**
	 * Plain objects are classed by the finder's thumbnail check: true gives 1, false gives 0; the
	 * initial 2 is overwritten in both branches.
	 */
	protected int getSizeOf(Object rdrObj) {
		int size = 2;
		if (rdrObj instanceof RdrImageContent) {
			size = ((RdrImageContent) rdrObj).getSizeType();
		} else {
			boolean isThumbnail = _fileFinder.isThumbnail(rdrObj.toString());
			size = isThumbnail ? 1
					: 0;
		}
		return size;
	}

	/**
	 * RdrImageContent always counts as visualization type 1; other objects get the type the finder
	 * extracts from their string form.
	 */
	protected int getVizTypeof(Object rdrObj) {
		int type = 0;
		if (rdrObj instanceof RdrImageContent) {
			type = 1;
		} else {			
			type = _fileFinder.extractVisualizationType(rdrObj.toString());
		}
		return type;
	}
	
	/**
	 * Sources map to IMAGE_SOURCE (0) and everything else to IMAGE_PRODUCT (1); plain objects have
	 * their image type read with scheme 0, unlike the scheme 1 used in isStereoPair.
	 */
	protected int getProcessStateOf(Object rdrObj) {
		int state = IMAGE_PRODUCT;
		if (rdrObj instanceof RdrImageContent) {
			boolean isSource = ((RdrImageContent) rdrObj).isSource();
			return isSource ? IMAGE_SOURCE
					: IMAGE_PRODUCT;
		} else {
			String type = _fileFinder.extractImageType(rdrObj.toString(), (short) 0);

			state = _fileFinder.isTypeSource(type) ? IMAGE_SOURCE
					: IMAGE_PRODUCT;
		}
		return state;
	}

	public Iterator getKeys() {
		return getPopulatedKeys().iterator();
	}

	public List getKeyList() {
		return getPopulatedKeys();
	}
	
	/**
	 * Returns a mutable copy of the full key order for the current stereo setting, including keys
	 * with empty lists.
	 */
	public List getKeyListAll() {
		new ArrayList();
		List list = _stereoEnabled ? _SKEYS_LIST : _KEYS_LIST;
		return new ArrayList(list);
	}

	/**
	 * Walks the keys in fixed order and keeps those whose map list is non-empty; it is recomputed
	 * on every call. Example: with stereo off and only left and right full entries, the result is
	 * ["L-Full", "R-Full"].
	 */
	protected List getPopulatedKeys() {
		List result = new ArrayList();
		Iterator it = _stereoEnabled ? _SKEYS_LIST.iterator() : _KEYS_LIST.iterator();
		while(it.hasNext()) {
			String key = it.next().toString();
			List l = getRdrsFor(key);
			if(l!=null && !l.isEmpty()) {
				result.add(key);
			} 
		}
		return result;
	}
	
	/**
	 * Returns null for keys not in the map, which includes the stereo keys while stereo is
	 * disabled.
	 */
	public List getRdrsFor(String key) {
		return (List) _map.get(key);
	}
	
	public RdrQuery getRequest() {
		return _target.getRequest();
	}
	
	public MarsImageFileFinder getFileFinder() {
		return _fileFinder;
	}
	
	public RdrResult getTarget() {
		return _target;
	}
	
	/**
	 * Only the map is rebuilt; the stereo lists computed at construction are reused.
	 */
	public void setStereoEnabled(boolean setting) {
		if (_stereoEnabled != setting) {
			_stereoEnabled = setting;
			initMap();
		}
	}

	public boolean isStereoEnabled() {
		return _stereoEnabled;
	}

	/**
	 * Adds up the left, right, mono and anaglyph full and thumbnail counts, plus both pair lists
	 * when stereo is enabled.
	 */
	public int getTotalCount() {
		int result = _leftFullList.size() + _rightFullList.size() +
		_leftThumbList.size() + _rightThumbList.size()
		+_monoFullList.size()+_monoThumbList.size()
		+_anagFullList.size()+_anagThumbList.size()
		
		
		;
		if (_stereoEnabled) {
			result += _stereoFullList.size() + _stereoThumbList.size();
		}
		return result;
	}
	
	public int getKeyCount() {
		return getPopulatedKeys().size();
	}
	
	/**
	 * An out-of-range index gives null rather than an exception.
	 */
	public String getKeyAt(int index) {
		String result = null;
		List<String> keys = getPopulatedKeys();
		if (index >= 0 && index < keys.size()) {
			result = (String) keys.get(index);
		}
		return result;
	}
	
	/**
	 * Accepts only when both paths have the same image type, the same instrument or instrument
	 * category, equal non-null group ids, and matching geometry and projection. Group ids come
	 * from the cache first, then from the finder. Swapping the arguments of a real pair gives
	 * false, because the eye checks are ordered.
	 */
	public boolean isStereoPair(String pathA, String pathB) {
		boolean result = false;
		
		short fileScheme = 1;
		String typeA = _fileFinder.extractImageType(pathA, fileScheme);
		String typeB = _fileFinder.extractImageType(pathB, fileScheme);
		String instA = _fileFinder.extractInstrument(pathA, fileScheme);
		String instB = _fileFinder.extractInstrument(pathB, fileScheme);
		String catA = _fileFinder.extractInstrumentCategory(pathA);
		String catB = _fileFinder.extractInstrumentCategory(pathB);
		int eyeA = _fileFinder.extractEyeType(pathA, fileScheme);
		int eyeB = _fileFinder.extractEyeType(pathB, fileScheme);
		
		int geoA = _fileFinder.extractGeometryType(pathA);
		int geoB = _fileFinder.extractGeometryType(pathB);
		
		int projA = _fileFinder.extractProjectionType(pathA);
		int projB = _fileFinder.extractProjectionType(pathB);
		
		String groupIdA = _groupIdMap.get(pathA);
		String groupIdB = _groupIdMap.get(pathB);
		
		if (groupIdA == null) {
			groupIdA = _fileFinder.getGroupId(pathA);
			if (groupIdA != null) {
				_groupIdMap.put(pathA, groupIdA);
			}
		}
		if (groupIdB == null) {
			groupIdB = _fileFinder.getGroupId(pathB);
			if (groupIdB != null) {
				_groupIdMap.put(pathB, groupIdB);
			}
		}

		// pathA must be the left eye (1) and pathB the right eye (2)
		result = ((typeA.equals(typeB)) 
				&& (instA.equals(instB) || catA.equals(catB))
				&& (groupIdA != null && groupIdA.equals(groupIdB))
				&& (eyeA==1) 
				&& (eyeB==2) 
				&& (geoA == geoB)
				&& projA == projB
				);	
		
		return result;
	}

	// --------------- Utility methods ---------------
	protected void sortList(List list) {
		// Without a target, finder or comparator the list keeps its scan order.
		if(_target==null) { return; }
		MarsImageFileFinder finder = _target.getFileFinder();
		if(finder==null) { return; }
		Comparator c = finder.getImageComparator();
		if(c==null) { return; }
		Collections.sort(list, c);
	}

	// --------------- Private Classes ---------------
	
	class StereoPair extends ArrayList {
		/**
		 * Stores left and right as fields and also adds them as elements, so each pair is also a
		 * two-element list [left, right].
		 */
		protected Object _left;
		protected Object _right;

		public StereoPair(Object left, Object right) {
			_left = left;
			_right = right;
			add(_left);
			add(_right);
		}

		public Object getLeft() {
			return _left;
		}

		public Object getRight() {
			return _right;
		}
	}

	/**
	 * Orders entries by process state, so sources (0) sort before products (1).
	 */
	class ImageProcessStateComparator implements Comparator {
		public int compare(Object objA, Object objB) {
			int valA = getProcessStateOf(objA);
			int valB = getProcessStateOf(objB);
			return valA - valB;
		}

		public boolean equals(Object otherObject) {
			return (ImageProcessStateComparator.this.compare(this, otherObject) == 0);
		}
	}

	public RdrResultKeyParser getKeyParser() {
		return _keyParser;
	}
	
	/**
	 * Decodes this class's keys back into the eye and size codes used by partitionResults;
	 * geometry is always -1, projection 0 and visualization 1 for any key.
	 */
	class InternalRdrResultKeyParser implements RdrResultKeyParser {

		public int getKeyGeometry(String key) {
			return -1;
		}

		/**
		 * Example: "R-Thumb" gives the suffix "Thumb" and so 1; an unknown suffix gives 2, and a
		 * key shorter than two characters throws.
		 */
		public int getKeySize(String key) {
			int result = 2;
			String suffix = key.substring(2);
			if(suffix.equals(KEY_FULL)) {
				result = 0;
			} else if(suffix.equals(KEY_THUMB)) {
				result = 1;
			}
			return result;
		}

		public int getKeyProjection(String key) {
			return 0;
		}

		/**
		 * Example: "S-Full" gives 4, a code not used in partitionResults because the stereo lists
		 * come from pairing; an unknown prefix gives 0.
		 */
		public int getKeyEye(String key) {
			int result = 0;
			String prefix = key.substring(0, 1);
			if(prefix.equals(KEY_LEFT)) {
				result = 1;
			} else if(prefix.equals(KEY_RIGHT)) {
				result = 2;
			} else if (prefix.equals(KEY_STEREO)) {
				result = 4;
			} else if (prefix.equals(KEY_MONO)) {
				result = 5;
			} else if (prefix.equals(KEY_ANAGLYPH)) {
				result = 3;
			} else if (prefix.equals(KEY_COLORGLYPH)) {
				result = 7;
		}
		return result;
		}

		public int getKeyVisualization(String key) {
			int result = 1;
			
			return result;
		}

		/**
		 * Example: "L-Full" gives eye 1 and size 0, whose names come from TypeIdToName, with
		 * fallback text for any code it has no name for.
		 */
		public String getKeyDescription(String key) {
			String result = "";
			int size = getKeySize(key);
			int eye = getKeyEye(key);
			
			String eyeName = TypeIdToName.getEyeName(eye);
			String sizeName = TypeIdToName.getSizeName(size);
			if(eyeName==null) { eyeName = "Unknown Eye"; }
			if(sizeName==null) { sizeName = "Unknown Size"; }
			
			result = eyeName + ", " + sizeName;
			
			return result;
		}

	}
	
}
