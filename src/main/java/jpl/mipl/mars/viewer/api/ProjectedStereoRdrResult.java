/*
 * Wraps another RdrResult and regroups its images under generated keys of the form eye letter,
 * dash, projection abbreviation, such as "L-Cyl". Construction runs a fixed pipeline. It walks
 * every key and image of the target and files each image into one list per eye and projection,
 * using the file finder to read the codes. It then pairs the left and right lists of each
 * projection into stereo pairs and stores all lists in a Hashtable by key. Queries such as
 * getRdrsFor, getKeys, getKeyAt and the counts read that map, and a key counts as populated only
 * when its list is non-empty. The stereo flag decides whether the pair lists sit in the map, and a
 * group-id cache shared by all pair checks saves repeated finder lookups.
 */
package jpl.mipl.mars.viewer.api;

import java.util.ArrayList;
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

/*****************************************************************
 * An implementation of the RdrResult interface wrapped around a given target RdrResult, decorating the target's results
 * by removing the Source/Intermediate/Thumbnail distinction, aggregating all results that match a given stereo eye and
 * projection type, and sorting the aggregated lists with the file finder's image comparator.
 *
 * The ProjectedStereoRdrResult also pairs left and right products into stereo pairs. Use <code>getKeyList()</code> to
 * determine which keys have results. Note that when stereo is turned off, the stereo lists are not available.
 *****************************************************************/
public class ProjectedStereoRdrResult implements RdrResult {
    /*****************************************************************
     * Convenience constant for dealing with various types of images
     *****************************************************************/
    public static final int IMAGE_SOURCE = 0;
    /*****************************************************************
     * Convenience constant for dealing with various types of images
     *****************************************************************/
    public static final int IMAGE_PRODUCT = 1;
    /**
     * Keys are an eye letter, this separator and a projection abbreviation, so "L" + "-" + "Cyl"
     * gives "L-Cyl". The key parser relies on this layout, reading the eye from character 0 and
     * the projection from index 2 onward.
     */
    public static final String KEY_PART_SEPARATOR = "-";
    public static final String KEY_PART_LEFT = "L";
    public static final String KEY_PART_RIGHT = "R";
    public static final String KEY_PART_STEREO = "S";
    public static final String KEY_PART_MONO = "M";
    public static final String KEY_PART_ANAGLYPH = "A";
    public static final String KEY_PART_COLORGLYPH = "G";
    public static final String KEY_PART_COLORSTEREO = "C";

    /**
     * Projection abbreviations. The key parser maps them to projection codes 1 (Cyl), 2 (Pol), 3
     * (Cyp), 4 (Ort), 5 (Orr), 6 (Vrt), 7 (Per) and 8 (Sin), the same codes partitionResults
     * passes to extractImages.
     */
    public static final String KEY_PART_CYL = "Cyl";
    public static final String KEY_PART_POL = "Pol";
    public static final String KEY_PART_CYP = "Cyp";
    public static final String KEY_PART_ORT = "Ort";
    public static final String KEY_PART_ORR = "Orr";
    public static final String KEY_PART_VRT = "Vrt";
    public static final String KEY_PART_PER = "Per";
    public static final String KEY_PART_SIN = "Sin";

    /**
     * This array's order, then that of KEY_PART_PROJS, fixes the order of the generated key list
     * and so the index order seen by getKeyAt: all left keys from Cyl to Sin first, then all right
     * keys, and so on.
     */
    protected static final String[] KEY_PART_EYES = {KEY_PART_LEFT, KEY_PART_RIGHT, KEY_PART_STEREO, KEY_PART_MONO,
            KEY_PART_ANAGLYPH, KEY_PART_COLORGLYPH, KEY_PART_COLORSTEREO};
    protected static final String[] KEY_PART_EYES_NOS = {KEY_PART_LEFT, KEY_PART_RIGHT, KEY_PART_MONO,
            KEY_PART_ANAGLYPH, KEY_PART_COLORGLYPH, KEY_PART_COLORSTEREO};
    protected static final String[] KEY_PART_PROJS = {KEY_PART_CYL, KEY_PART_POL, KEY_PART_CYP, KEY_PART_ORT,
            KEY_PART_ORR, KEY_PART_VRT, KEY_PART_PER, KEY_PART_SIN};

    /**
     * Each KEY_* constant equals the key the static block generates for the same eye and
     * projection, so getRdrsFor reaches the same map entry with either form.
     */
    public static final String KEY_LEFT_CYL = KEY_PART_LEFT + KEY_PART_SEPARATOR + KEY_PART_CYL;
    public static final String KEY_RIGHT_CYL = KEY_PART_RIGHT + KEY_PART_SEPARATOR + KEY_PART_CYL;
    public static final String KEY_STEREO_CYL = KEY_PART_STEREO + KEY_PART_SEPARATOR + KEY_PART_CYL;
    public static final String KEY_MONO_CYL = KEY_PART_MONO + KEY_PART_SEPARATOR + KEY_PART_CYL;
    public static final String KEY_ANAGLYPH_CYL = KEY_PART_ANAGLYPH + KEY_PART_SEPARATOR + KEY_PART_CYL;
    public static final String KEY_COLORGLYPH_CYL = KEY_PART_COLORGLYPH + KEY_PART_SEPARATOR + KEY_PART_CYL;
    public static final String KEY_COLORSTEREO_CYL = KEY_PART_COLORSTEREO + KEY_PART_SEPARATOR + KEY_PART_CYL;

    public static final String KEY_LEFT_POL = KEY_PART_LEFT + KEY_PART_SEPARATOR + KEY_PART_POL;
    public static final String KEY_RIGHT_POL = KEY_PART_RIGHT + KEY_PART_SEPARATOR + KEY_PART_POL;
    public static final String KEY_STEREO_POL = KEY_PART_STEREO + KEY_PART_SEPARATOR + KEY_PART_POL;
    public static final String KEY_MONO_POL = KEY_PART_MONO + KEY_PART_SEPARATOR + KEY_PART_POL;
    public static final String KEY_ANAGLYPH_POL = KEY_PART_ANAGLYPH + KEY_PART_SEPARATOR + KEY_PART_POL;
    public static final String KEY_COLORGLYPH_POL = KEY_PART_COLORGLYPH + KEY_PART_SEPARATOR + KEY_PART_POL;
    public static final String KEY_COLORSTEREO_POL = KEY_PART_COLORSTEREO + KEY_PART_SEPARATOR + KEY_PART_POL;

    public static final String KEY_LEFT_CYP = KEY_PART_LEFT + KEY_PART_SEPARATOR + KEY_PART_CYP;
    public static final String KEY_RIGHT_CYP = KEY_PART_RIGHT + KEY_PART_SEPARATOR + KEY_PART_CYP;
    public static final String KEY_STEREO_CYP = KEY_PART_STEREO + KEY_PART_SEPARATOR + KEY_PART_CYP;
    public static final String KEY_MONO_CYP = KEY_PART_MONO + KEY_PART_SEPARATOR + KEY_PART_CYP;
    public static final String KEY_ANAGLYPH_CYP = KEY_PART_ANAGLYPH + KEY_PART_SEPARATOR + KEY_PART_CYP;
    public static final String KEY_COLORGLYPH_CYP = KEY_PART_COLORGLYPH + KEY_PART_SEPARATOR + KEY_PART_CYP;
    public static final String KEY_COLORSTEREO_CYP = KEY_PART_COLORSTEREO + KEY_PART_SEPARATOR + KEY_PART_CYP;

    public static final String KEY_LEFT_ORT = KEY_PART_LEFT + KEY_PART_SEPARATOR + KEY_PART_ORT;
    public static final String KEY_RIGHT_ORT = KEY_PART_RIGHT + KEY_PART_SEPARATOR + KEY_PART_ORT;
    public static final String KEY_STEREO_ORT = KEY_PART_STEREO + KEY_PART_SEPARATOR + KEY_PART_ORT;
    public static final String KEY_MONO_ORT = KEY_PART_MONO + KEY_PART_SEPARATOR + KEY_PART_ORT;
    public static final String KEY_ANAGLYPH_ORT = KEY_PART_ANAGLYPH + KEY_PART_SEPARATOR + KEY_PART_ORT;
    public static final String KEY_COLORGLYPH_ORT = KEY_PART_COLORGLYPH + KEY_PART_SEPARATOR + KEY_PART_ORT;
    public static final String KEY_COLORSTEREO_ORT = KEY_PART_COLORSTEREO + KEY_PART_SEPARATOR + KEY_PART_ORT;

    public static final String KEY_LEFT_ORR = KEY_PART_LEFT + KEY_PART_SEPARATOR + KEY_PART_ORR;
    public static final String KEY_RIGHT_ORR = KEY_PART_RIGHT + KEY_PART_SEPARATOR + KEY_PART_ORR;
    public static final String KEY_STEREO_ORR = KEY_PART_STEREO + KEY_PART_SEPARATOR + KEY_PART_ORR;
    public static final String KEY_MONO_ORR = KEY_PART_MONO + KEY_PART_SEPARATOR + KEY_PART_ORR;
    public static final String KEY_ANAGLYPH_ORR = KEY_PART_ANAGLYPH + KEY_PART_SEPARATOR + KEY_PART_ORR;
    public static final String KEY_COLORGLYPH_ORR = KEY_PART_COLORGLYPH + KEY_PART_SEPARATOR + KEY_PART_ORR;
    public static final String KEY_COLORSTEREO_ORR = KEY_PART_COLORSTEREO + KEY_PART_SEPARATOR + KEY_PART_ORR;

    public static final String KEY_LEFT_VRT = KEY_PART_LEFT + KEY_PART_SEPARATOR + KEY_PART_VRT;
    public static final String KEY_RIGHT_VRT = KEY_PART_RIGHT + KEY_PART_SEPARATOR + KEY_PART_VRT;
    public static final String KEY_STEREO_VRT = KEY_PART_STEREO + KEY_PART_SEPARATOR + KEY_PART_VRT;
    public static final String KEY_MONO_VRT = KEY_PART_MONO + KEY_PART_SEPARATOR + KEY_PART_VRT;
    public static final String KEY_ANAGLYPH_VRT = KEY_PART_ANAGLYPH + KEY_PART_SEPARATOR + KEY_PART_VRT;
    public static final String KEY_COLORGLYPH_VRT = KEY_PART_COLORGLYPH + KEY_PART_SEPARATOR + KEY_PART_VRT;
    public static final String KEY_COLORSTEREO_VRT = KEY_PART_COLORSTEREO + KEY_PART_SEPARATOR + KEY_PART_VRT;

    public static final String KEY_LEFT_PER = KEY_PART_LEFT + KEY_PART_SEPARATOR + KEY_PART_PER;
    public static final String KEY_RIGHT_PER = KEY_PART_RIGHT + KEY_PART_SEPARATOR + KEY_PART_PER;
    public static final String KEY_STEREO_PER = KEY_PART_STEREO + KEY_PART_SEPARATOR + KEY_PART_PER;
    public static final String KEY_MONO_PER = KEY_PART_MONO + KEY_PART_SEPARATOR + KEY_PART_PER;
    public static final String KEY_ANAGLYPH_PER = KEY_PART_ANAGLYPH + KEY_PART_SEPARATOR + KEY_PART_PER;
    public static final String KEY_COLORGLYPH_PER = KEY_PART_COLORGLYPH + KEY_PART_SEPARATOR + KEY_PART_PER;
    public static final String KEY_COLORSTEREO_PER = KEY_PART_COLORSTEREO + KEY_PART_SEPARATOR + KEY_PART_PER;

    public static final String KEY_LEFT_SIN = KEY_PART_LEFT + KEY_PART_SEPARATOR + KEY_PART_SIN;
    public static final String KEY_RIGHT_SIN = KEY_PART_RIGHT + KEY_PART_SEPARATOR + KEY_PART_SIN;
    public static final String KEY_STEREO_SIN = KEY_PART_STEREO + KEY_PART_SEPARATOR + KEY_PART_SIN;
    public static final String KEY_MONO_SIN = KEY_PART_MONO + KEY_PART_SEPARATOR + KEY_PART_SIN;
    public static final String KEY_ANAGLYPH_SIN = KEY_PART_ANAGLYPH + KEY_PART_SEPARATOR + KEY_PART_SIN;
    public static final String KEY_COLORGLYPH_SIN = KEY_PART_COLORGLYPH + KEY_PART_SEPARATOR + KEY_PART_SIN;
    public static final String KEY_COLORSTEREO_SIN = KEY_PART_COLORSTEREO + KEY_PART_SEPARATOR + KEY_PART_SIN;

    /**
     * Master key list in eye-major order, read by getPopulatedKeys and getKeyListAll.
     */
    protected static final List _KEYS_LIST;
    protected static final List _SKEYS_LIST;

    static {
        // Seven eyes times eight projections yields 56 keys, each built in the same
        // eye-separator-projection form as the KEY_* constants.
        List<String> allKeys = new ArrayList<String>();
        List<String> monoAndMapKeys = new ArrayList<String>();

        for (String eye : KEY_PART_EYES) {
            for (String proj : KEY_PART_PROJS) {
                String key = eye + KEY_PART_SEPARATOR + proj;
                allKeys.add(key);
                if (!eye.equals(KEY_PART_STEREO)) {
                    monoAndMapKeys.add(key);
                }
            }
        }

        // Both fields hold the same list object, so the stereo flag does not change which keys are
        // walked. S-* keys drop out of results only because initMap leaves them out of the map.
        _SKEYS_LIST = allKeys;
        _KEYS_LIST = allKeys;
    }

    /**
     * One list per eye and projection, filled during construction. The s* lists hold StereoPair
     * objects built from the matching l* and r* lists, not single images.
     */
    protected List _lCylList;
    protected List _rCylList;
    protected List _sCylList;
    protected List _mCylList;
    protected List _aCylList;
    protected List _gCylList;
    protected List _cCylList;

    protected List _lPerList;
    protected List _rPerList;
    protected List _sPerList;
    protected List _mPerList;
    protected List _aPerList;
    protected List _gPerList;
    protected List _cPerList;

    protected List _lCypList;
    protected List _rCypList;
    protected List _sCypList;
    protected List _mCypList;
    protected List _aCypList;
    protected List _gCypList;
    protected List _cCypList;

    protected List _lPolList;
    protected List _rPolList;
    protected List _sPolList;
    protected List _mPolList;
    protected List _aPolList;
    protected List _gPolList;
    protected List _cPolList;

    protected List _lOrtList;
    protected List _rOrtList;
    protected List _sOrtList;
    protected List _mOrtList;
    protected List _aOrtList;
    protected List _gOrtList;
    protected List _cOrtList;

    protected List _lOrrList;
    protected List _rOrrList;
    protected List _sOrrList;
    protected List _mOrrList;
    protected List _aOrrList;
    protected List _gOrrList;
    protected List _cOrrList;

    protected List _lVrtList;
    protected List _rVrtList;
    protected List _sVrtList;
    protected List _mVrtList;
    protected List _aVrtList;
    protected List _gVrtList;
    protected List _cVrtList;

    protected List _lSinList;
    protected List _rSinList;
    protected List _sSinList;
    protected List _mSinList;
    protected List _aSinList;
    protected List _gSinList;
    protected List _cSinList;

    /**
     * Controls whether S-* keys are put in the map. Pair lists are built whatever its value, so
     * changing it only rebuilds the map.
     */
    protected boolean _stereoEnabled = true;
    /**
     * While false, initMap leaves out every C-* key, so getRdrsFor returns null for them, yet
     * getTotalCount still adds their list sizes.
     */
    protected boolean colorStereoEnabled = false;
    /*****************************************************************
     * The map (by key) of results
     *****************************************************************/
    protected Map _map;
    /*****************************************************************
     * Caches the group ids by file path to save on lookup time when
     * determining whether two images share a common group id.
     *****************************************************************/
    protected Map<String, String> _groupIdMap;

    /*****************************************************************
     * The proxy to the file finder for doing stereo matching.
     *****************************************************************/
    protected MarsImageFileFinder _fileFinder;
    /*****************************************************************
     * The wrapped results
     *****************************************************************/
    protected RdrResult _target;
    /*****************************************************************
     * Sorts all the types by image processing state.
     *****************************************************************/
    protected Comparator _stateComparator;
    /*****************************************************************
     * The key parser
     *****************************************************************/
    protected RdrResultKeyParser _keyParser;

    /**
     * Stereo is on by default.
     */
    public ProjectedStereoRdrResult(RdrResult target) {
        this(target, true);
    }

    /**
     * The target is assigned first because the finder comes from it. The finder, comparator and
     * group-id cache are set before initialize, since extractImages reads _fileFinder and
     * isStereoPair fills _groupIdMap.
     */
    public ProjectedStereoRdrResult(RdrResult target, boolean stereoEnabled) {
        _stereoEnabled = stereoEnabled;
        _target = target;
        _fileFinder = _target.getFileFinder();
        _stateComparator = new ImageProcessStateComparator();
        _groupIdMap = new Hashtable<String, String>();
        initialize();
    }

    /*****************************************************************
     * Runs through all the initialization.
     *****************************************************************/
    protected void initialize() {
        // The order matters. Pairing reads the left and right lists made by partitionResults.
        // initMap stores every list in a Hashtable, which rejects null values, so all lists must
        // exist before it runs.
        createKeyParser();
        partitionResults();
        extractStereoPairs();
        initMap();
    }

    /**
     * Subclasses can override this to supply another parser; getKeyParser returns whatever is
     * stored here.
     */
    protected void createKeyParser() {
        _keyParser = new InternalRdrResultKeyParser();
    }

    /*****************************************************************
     * Collects the atomic lists of the Left/Right/Monoscopic/Anaglyph/
     * ColorGlyph/ColorStereo images as lists, by projection.
     *****************************************************************/
    protected void partitionResults() {
        // Eye codes follow the key parser's mapping: 1 left, 2 right, 5 mono, 3 anaglyph, 7
        // colorglyph, 6 colorstereo. The second argument is the projection code, 1 (Cyl) in this
        // block. No list is extracted for stereo (eye code 4); those lists come from pairing.
        _lCylList = extractImages(1, 1);
        _rCylList = extractImages(2, 1);
        _mCylList = extractImages(5, 1);
        _aCylList = extractImages(3, 1);
        _gCylList = extractImages(7, 1);
        _cCylList = extractImages(6, 1);

        _lPolList = extractImages(1, 2);
        _rPolList = extractImages(2, 2);
        _mPolList = extractImages(5, 2);
        _aPolList = extractImages(3, 2);
        _gPolList = extractImages(7, 2);
        _cPolList = extractImages(6, 2);

        _lCypList = extractImages(1, 3);
        _rCypList = extractImages(2, 3);
        _mCypList = extractImages(5, 3);
        _aCypList = extractImages(3, 3);
        _gCypList = extractImages(7, 3);
        _cCypList = extractImages(6, 3);

        _lOrtList = extractImages(1, 4);
        _rOrtList = extractImages(2, 4);
        _mOrtList = extractImages(5, 4);
        _aOrtList = extractImages(3, 4);
        _gOrtList = extractImages(7, 4);
        _cOrtList = extractImages(6, 4);

        _lOrrList = extractImages(1, 5);
        _rOrrList = extractImages(2, 5);
        _mOrrList = extractImages(5, 5);
        _aOrrList = extractImages(3, 5);
        _gOrrList = extractImages(7, 5);
        _cOrrList = extractImages(6, 5);

        _lVrtList = extractImages(1, 6);
        _rVrtList = extractImages(2, 6);
        _mVrtList = extractImages(5, 6);
        _aVrtList = extractImages(3, 6);
        _gVrtList = extractImages(7, 6);
        _cVrtList = extractImages(6, 6);

        _lPerList = extractImages(1, 7);
        _rPerList = extractImages(2, 7);
        _mPerList = extractImages(5, 7);
        _aPerList = extractImages(3, 7);
        _gPerList = extractImages(7, 7);
        _cPerList = extractImages(6, 7);

        _lSinList = extractImages(1, 8);
        _rSinList = extractImages(2, 8);
        _mSinList = extractImages(5, 8);
        _aSinList = extractImages(3, 8);
        _gSinList = extractImages(7, 8);
        _cSinList = extractImages(6, 8);
    }

    /**
     * Pairing stays within one projection: a left Cyl image is matched only against the right Cyl
     * list.
     */
    protected void extractStereoPairs() {
        _sCylList = extractStereoPairs(_lCylList, _rCylList);

        _sPolList = extractStereoPairs(_lPolList, _rPolList);

        _sCypList = extractStereoPairs(_lCypList, _rCypList);

        _sOrtList = extractStereoPairs(_lOrtList, _rOrtList);

        _sOrrList = extractStereoPairs(_lOrrList, _rOrrList);

        _sVrtList = extractStereoPairs(_lVrtList, _rVrtList);

        _sPerList = extractStereoPairs(_lPerList, _rPerList);

        _sSinList = extractStereoPairs(_lSinList, _rSinList);
    }

    /**
     * Builds a new Hashtable and assigns it to _map only after all entries are in. A key that is
     * never put makes getRdrsFor return null rather than an empty list.
     */
    protected void initMap() {
        Map target = new Hashtable();
        target.put(KEY_LEFT_CYL, _lCylList);
        target.put(KEY_RIGHT_CYL, _rCylList);
        // Stereo pair lists go in only when stereo is on. Leaving them out is what hides the S-*
        // keys from getPopulatedKeys.
        if (_stereoEnabled) {
            target.put(KEY_STEREO_CYL, _sCylList);
        }
        target.put(KEY_MONO_CYL, _mCylList);
        target.put(KEY_ANAGLYPH_CYL, _aCylList);
        target.put(KEY_COLORGLYPH_CYL, _gCylList);
        if (colorStereoEnabled) {
            target.put(KEY_COLORSTEREO_CYL, _cCylList);
        }

        target.put(KEY_LEFT_POL, _lPolList);
        target.put(KEY_RIGHT_POL, _rPolList);
        if (_stereoEnabled) {
            target.put(KEY_STEREO_POL, _sPolList);
        }
        target.put(KEY_MONO_POL, _mPolList);
        target.put(KEY_ANAGLYPH_POL, _aPolList);
        target.put(KEY_COLORGLYPH_POL, _gPolList);
        if (colorStereoEnabled) {
            target.put(KEY_COLORSTEREO_POL, _cPolList);
        }

        target.put(KEY_LEFT_CYP, _lCypList);
        target.put(KEY_RIGHT_CYP, _rCypList);
        if (_stereoEnabled) {
            target.put(KEY_STEREO_CYP, _sCypList);
        }
        target.put(KEY_MONO_CYP, _mCypList);
        target.put(KEY_ANAGLYPH_CYP, _aCypList);
        target.put(KEY_COLORGLYPH_CYP, _gCypList);
        if (colorStereoEnabled) {
            target.put(KEY_COLORSTEREO_CYP, _cCypList);
        }

        target.put(KEY_LEFT_ORT, _lOrtList);
        target.put(KEY_RIGHT_ORT, _rOrtList);
        if (_stereoEnabled) {
            target.put(KEY_STEREO_ORT, _sOrtList);
        }
        target.put(KEY_MONO_ORT, _mOrtList);
        target.put(KEY_ANAGLYPH_ORT, _aOrtList);
        target.put(KEY_COLORGLYPH_ORT, _gOrtList);
        if (colorStereoEnabled) {
            target.put(KEY_COLORSTEREO_ORT, _cOrtList);
        }

        target.put(KEY_LEFT_ORR, _lOrrList);
        target.put(KEY_RIGHT_ORR, _rOrrList);
        if (_stereoEnabled) {
            target.put(KEY_STEREO_ORR, _sOrrList);
        }
        target.put(KEY_MONO_ORR, _mOrrList);
        target.put(KEY_ANAGLYPH_ORR, _aOrrList);
        target.put(KEY_COLORGLYPH_ORR, _gOrrList);
        if (colorStereoEnabled) {
            target.put(KEY_COLORSTEREO_ORR, _cOrrList);
        }

        target.put(KEY_LEFT_VRT, _lVrtList);
        target.put(KEY_RIGHT_VRT, _rVrtList);
        if (_stereoEnabled) {
            target.put(KEY_STEREO_VRT, _sVrtList);
        }
        target.put(KEY_MONO_VRT, _mVrtList);
        target.put(KEY_ANAGLYPH_VRT, _aVrtList);
        target.put(KEY_COLORGLYPH_VRT, _gVrtList);
        if (colorStereoEnabled) {
            target.put(KEY_COLORSTEREO_VRT, _cVrtList);
        }

        target.put(KEY_LEFT_PER, _lPerList);
        target.put(KEY_RIGHT_PER, _rPerList);
        if (_stereoEnabled) {
            target.put(KEY_STEREO_PER, _sPerList);
        }
        target.put(KEY_MONO_PER, _mPerList);
        target.put(KEY_ANAGLYPH_PER, _aPerList);
        target.put(KEY_COLORGLYPH_PER, _gPerList);
        if (colorStereoEnabled) {
            target.put(KEY_COLORSTEREO_PER, _cPerList);
        }

        target.put(KEY_LEFT_SIN, _lSinList);
        target.put(KEY_RIGHT_SIN, _rSinList);
        if (_stereoEnabled) {
            target.put(KEY_STEREO_SIN, _sSinList);
        }
        target.put(KEY_MONO_SIN, _mSinList);
        target.put(KEY_ANAGLYPH_SIN, _aSinList);
        target.put(KEY_COLORGLYPH_SIN, _gSinList);
        if (colorStereoEnabled) {
            target.put(KEY_COLORSTEREO_SIN, _cSinList);
        }

        _map = target;
    }

    /**
     * Walks the left list in order and keeps a pair only when getRightEntryFor finds a match.
     * Unmatched left images are dropped, and the pairs follow the left list's sort order. Right
     * images are not removed once used, so one right image can appear in several pairs. Example:
     * lefts [a, b] where only a matches right x give [(a, x)].
     */
    protected List extractStereoPairs(List leftList, List rightList) {
        List results = new Vector();
        Object leftElement;
        Object rightElement;

        for (Object aLeftList : leftList) {
            leftElement = aLeftList;
            rightElement = getRightEntryFor(leftElement, rightList);
            if (rightElement != null) {
                StereoPair pair = new StereoPair(leftElement, rightElement);
                results.add(pair);
            }
        }

        return results;
    }

    /**
     * Scans every key and image of the wrapped result and keeps entries whose eye and projection
     * codes both match. The contains check drops an image listed under more than one target key,
     * at a cost that grows with the square of the list size.
     */
    protected List extractImages(int eye, int projection) {
        List results = new Vector();
        String rdrKey;
        List rdrs;

        int _eye, _proj;
        Object rdrIndex;
        for (Iterator it = _target.getKeys(); it.hasNext(); ) {
            rdrKey = it.next().toString();

            rdrs = _target.getRdrsFor(rdrKey);
            for (Object rdr2 : rdrs) {
                rdrIndex = rdr2;
                _eye = getEyeOf(rdrIndex);
                _proj = getProjectionOf(rdrIndex);
                if ((eye == _eye) && (projection == _proj) && !results.contains(rdrIndex)) {
                    results.add(rdrIndex);
                }
            }
        }

        // The result is ordered by the finder's image comparator. The pairing step relies on this,
        // since it takes the first matching right image.
        sortList(results);
        Collections.sort(results, _target.getFileFinder().getImageComparator());
        return results;
    }

    /**
     * Each guard returns without sorting, leaving the list in discovery order.
     */
    protected void sortList(List list) {
        if (_target == null) {
            return;
        }
        MarsImageFileFinder finder = _target.getFileFinder();
        if (finder == null) {
            return;
        }
        Comparator comp = finder.getImageComparator();
        if (comp == null) {
            return;
        }
        Collections.sort(list, comp);
    }

    /**
     * Returns the first entry in targetFileList that isStereoPair accepts with leftRdr as the left
     * side. It returns null when no entry matches or when leftRdr has no path, and it skips
     * entries without a path.
     */
    protected Object getRightEntryFor(Object leftRdr, List targetFileList) {
        Object rdr = null;
        String leftFilepath = getFilepathFor(leftRdr);
        if (leftFilepath == null) {
            return rdr;
        }

        // The rdr == null test ends the loop at the first match, so the earliest matching entry in
        // the sorted right list wins.
        for (Iterator it = targetFileList.iterator(); it.hasNext() && rdr == null; ) {

            Object tryRdr = it.next();
            String tryRdrFilepath = getFilepathFor(tryRdr);
            if (tryRdrFilepath == null) {
                continue;
            }
            if (isStereoPair(leftFilepath, tryRdrFilepath)) {
                rdr = tryRdr;
            }
        }

        return rdr;
    }

    /**
     * Image content objects supply their file name. Any other non-null entry is used through
     * toString as a path, and null yields null.
     */
    protected String getFilepathFor(Object rdr) {
        String filepath = null;
        if (rdr instanceof RdrImageContent) {
            filepath = ((RdrImageContent) rdr).getFilename();
        } else if (rdr != null) {
            filepath = rdr.toString();
        }
        return filepath;
    }

    /**
     * The eye code comes from the finder parsing the path with flag 1. extractImages compares it
     * against 1, 2, 5, 3, 7 or 6.
     */
    protected int getEyeOf(Object rdr) {
        int defaultEye = 5;
        int eyeType = defaultEye;
        String filepath = getFilepathFor(rdr);
        eyeType = _fileFinder.extractEyeType(filepath, (short) 1);
        return eyeType;
    }

    /*****************************************************************
     * Returns the projection type of the given result
     *****************************************************************/
    protected int getProjectionOf(Object rdr) {
        // Image content objects report their own projection. Other entries are parsed from their
        // string form by the finder, and extractImages compares the result with codes 1 to 8.
        int defaultProj = 0;
        int projectionType;
        if (rdr instanceof RdrImageContent) {
            projectionType = ((RdrImageContent) rdr).getProjectionType();
        } else {
            projectionType = _fileFinder.extractProjectionType(rdr.toString());
        }
        return projectionType;
    }

    /*****************************************************************
     * Returns the processing state index (0 = source, 1 = product)
     *****************************************************************/
    protected int getProcessStateOf(Object rdr) {
        // Sources map to IMAGE_SOURCE (0) and everything else to IMAGE_PRODUCT (1). For entries
        // that are not image content, the finder extracts the type with flag 0 and judges whether
        // it is a source type.
        int defaultState = IMAGE_PRODUCT;
        int stateOutput = defaultState;
        int state = IMAGE_SOURCE;

        boolean isSource = false;
        if (rdr instanceof RdrImageContent) {
            isSource = ((RdrImageContent) rdr).isSource();
        } else {
            String type = _fileFinder.extractImageType(rdr.toString(), (short) 0);
            isSource = _fileFinder.isTypeSource(type);
        }

        stateOutput = (isSource) ? state : defaultState;
        return stateOutput;
    }

    /**
     * Keeps left and right both as fields and as list elements 0 and 1, so a pair can be read
     * through its accessors or as a two-item list.
     */
    class StereoPair extends ArrayList {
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
     * Iterates a freshly computed list of populated keys, so it reflects the current stereo
     * setting.
     */
    public Iterator getKeys() {
        return getPopulatedKeys().iterator();
    }

    /*****************************************************************
     * Returns the list of keys that contain at least one result.
     *****************************************************************/
    public List getKeyList() {
        return getPopulatedKeys();
    }

    /*****************************************************************
     * Returns the list of keys that contain at least one result.
     *****************************************************************/
    protected List getPopulatedKeys() {
        // Walks the keys in generated order and keeps those with a non-empty list. A key missing
        // from the map, such as a stereo key while stereo is off, gives null and is skipped.
        // Example: with stereo off and only left and right Cyl images, the result is [L-Cyl,
        // R-Cyl].
        List results = new ArrayList();
        List keys = (_stereoEnabled) ? _SKEYS_LIST : _KEYS_LIST;
        String key;
        List values;

        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            Object keyObj = it.next();
            key = keyObj.toString();

            values = getRdrsFor(key);
            if (values == null) {
                continue;
            }
            if (values.isEmpty()) {
                continue;
            }

            results.add(key);
        }

        return results;
    }

    /**
     * Returns the same list object held in the map and in the matching field, or null for a key
     * not in the map, so changing the returned list changes this result.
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
     * Only a real change rebuilds the map. The pair lists were built in the constructor, so
     * turning stereo on does not run the matching again.
     */
    public void setStereoEnabled(boolean b) {
        if (_stereoEnabled != b) {
            _stereoEnabled = b;
            initMap();
        }
    }

    public boolean isStereoEnabled() {
        return _stereoEnabled;
    }

    /**
     * Sums the six per-eye list sizes for all eight projections, then adds pair counts when stereo
     * is on. An image in a stereo pair is counted in its left or right list and again once per
     * pair. Example: 3 left and 3 right Cyl images forming 2 pairs give 6, or 8 with stereo on.
     */
    public int getTotalCount() {
        int total = 0;
        total += (_lCylList.size() + _rCylList.size() + _mCylList.size() + _aCylList.size() + _gCylList.size() + _cCylList.size());
        total += (_lPolList.size() + _rPolList.size() + _mPolList.size() + _aPolList.size() + _gPolList.size() + _cPolList.size());
        total += (_lCypList.size() + _rCypList.size() + _mCypList.size() + _aCypList.size() + _gCypList.size() + _cCypList.size());
        total += (_lOrtList.size() + _rOrtList.size() + _mOrtList.size() + _aOrtList.size() + _gOrtList.size() + _cOrtList.size());
        total += (_lOrrList.size() + _rOrrList.size() + _mOrrList.size() + _aOrrList.size() + _gOrrList.size() + _cOrrList.size());
        total += (_lVrtList.size() + _rVrtList.size() + _mVrtList.size() + _aVrtList.size() + _gVrtList.size() + _cVrtList.size());
        total += (_lPerList.size() + _rPerList.size() + _mPerList.size() + _aPerList.size() + _gPerList.size() + _cPerList.size());
        total += (_lSinList.size() + _rSinList.size() + _mSinList.size() + _aSinList.size() + _gSinList.size() + _cSinList.size());

        if (_stereoEnabled) {
            total += (_sCylList.size() + _sPolList.size() + _sCypList.size() + _sOrtList.size() + _sOrrList.size() + _sVrtList.size() + _sPerList.size() + _sSinList.size());
        }
        return total;
    }

    /*****************************************************************
     * Returns the number of non-empty keys that contain at least one
     * element
     *****************************************************************/
    public int getKeyCount() {
        // Recomputes the populated keys on each call.
        return getPopulatedKeys().size();
    }

    /*****************************************************************
     * Returns the key found at the given index among the non-empty keys,
     * or null if the index is out of range.
     *****************************************************************/
    public String getKeyAt(int index) {
        // The index refers to the order of populated keys, so the same index can name a different
        // key after setStereoEnabled. Example: with keys [L-Cyl, R-Cyl, S-Cyl] populated and
        // stereo on, index 2 gives S-Cyl; with stereo off it gives null.
        List keyList = getPopulatedKeys();
        if (index < 0 || index >= keyList.size()) {
            return null;
        }
        return (String) keyList.get(index);
    }

    /*****************************************************************
     * Determines whether the two paths form a left/right stereo pair:
     * same image type, same instrument or instrument category, same
     * group id and same projection, with a left and a right eye.
     *****************************************************************/
    public boolean isStereoPair(String leftFilepath, String rightFilepath) {
        // Every attribute is parsed from the two paths by the finder, which gets flag 1 for type,
        // instrument and eye.
        int defaultVal = 0;
        String leftType = _fileFinder.extractImageType(leftFilepath, (short) 1);
        String rightType = _fileFinder.extractImageType(rightFilepath, (short) 1);
        String leftInstrument = _fileFinder.extractInstrument(leftFilepath, (short) 1);
        String rightInstrument = _fileFinder.extractInstrument(rightFilepath, (short) 1);
        String leftInstrumentCategory = _fileFinder.extractInstrumentCategory(leftFilepath);
        String rightInstrumentCategory = _fileFinder.extractInstrumentCategory(rightFilepath);
        int leftEye = _fileFinder.extractEyeType(leftFilepath, (short) 1);
        int rightEye = _fileFinder.extractEyeType(rightFilepath, (short) 1);
        int leftProj = _fileFinder.extractProjectionType(leftFilepath);
        int rightProj = _fileFinder.extractProjectionType(rightFilepath);

        // Group ids are cached per path in a Hashtable. It rejects null values, so a null id is
        // not stored and is looked up again on the next check.
        String leftGroupId = _groupIdMap.get(leftFilepath);
        String rightGroupId = _groupIdMap.get(rightFilepath);

        if (leftGroupId == null) {
            leftGroupId = _fileFinder.getGroupId(leftFilepath);
            if (leftGroupId != null) {
                _groupIdMap.put(leftFilepath, leftGroupId);
            }
        }
        if (rightGroupId == null) {
            rightGroupId = _fileFinder.getGroupId(rightFilepath);
            if (rightGroupId != null) {
                _groupIdMap.put(rightFilepath, rightGroupId);
            }
        }

        // The test is directional: the left eye code must be 1 and the right 2, so swapping the
        // arguments gives false. A null left group id fails the match, and a shared instrument
        // category is enough when instrument names differ. Example: two Cyl paths with equal type,
        // instrument and group id and eyes 1 and 2 give true.
        return leftType.equals(rightType) && (leftInstrument.equals(rightInstrument) || leftInstrumentCategory.equals(rightInstrumentCategory)) &&
                (leftGroupId != null && leftGroupId.equals(rightGroupId)) && (leftProj == rightProj) &&
                (leftEye == 1 && rightEye == 2);
    }

    /**
     * Orders entries by processing state, sources (0) before products (1), by subtracting the two
     * state codes.
     */
    class ImageProcessStateComparator implements Comparator {
        public int compare(Object obj1, Object obj2) {
            return getProcessStateOf(obj1) - getProcessStateOf(obj2);
        }

        public boolean equals(Object obj) {
            return compare(this, obj) == 0;
        }
    }

    /**
     * Returns the parser set by createKeyParser during construction.
     */
    public RdrResultKeyParser getKeyParser() {
        return _keyParser;
    }

    /*****************************************************************
     * The parser for analyzing this result's list of keys
     *****************************************************************/
    class InternalRdrResultKeyParser implements RdrResultKeyParser {
        /**
         * Geometry, size and visualization answers are fixed values that ignore the key.
         */
        public int getKeyGeometry(String key) {
            return -1;
        }

        public int getKeySize(String key) {
            return 2;
        }

        /**
         * Reads the projection from index 2, after the eye letter and separator, so "L-Cyl" gives
         * "Cyl" and code 1. A null key, a key of two characters or fewer, or an unknown
         * abbreviation gives 0.
         */
        public int getKeyProjection(String key) {
            String prefix = "";
            if (key != null && key.length() > 2) {
                prefix = key.substring(2);
            }

            if (prefix.equals(KEY_PART_CYL))
                return 1;
            else if (prefix.equals(KEY_PART_PER))
                return 7;
            else if (prefix.equals(KEY_PART_CYP))
                return 3;
            else if (prefix.equals(KEY_PART_POL))
                return 2;
            else if (prefix.equals(KEY_PART_ORT))
                return 4;
            else if (prefix.equals(KEY_PART_ORR))
                return 5;
            else if (prefix.equals(KEY_PART_VRT))
                return 6;
            else if (prefix.equals(KEY_PART_SIN))
                return 8;
            else
                return 0;
        }

        /**
         * Reads the eye from the first character, so "S-Per" gives 4. A null or one-character key,
         * or an unknown letter, falls through to 2, the same code as right.
         */
        public int getKeyEye(String key) {
            String prefix = "";
            if (key != null && key.length() > 1) {
                prefix = key.substring(0, 1);
            }

            if (prefix.equals(KEY_PART_LEFT))
                return 1;
            else if (prefix.equals(KEY_PART_RIGHT))
                return 2;
            else if (prefix.equals(KEY_PART_STEREO))
                return 4;
            else if (prefix.equals(KEY_PART_MONO))
                return 5;
            else if (prefix.equals(KEY_PART_ANAGLYPH))
                return 3;
            else if (prefix.equals(KEY_PART_COLORGLYPH))
                return 7;
            else if (prefix.equals(KEY_PART_COLORSTEREO))
                return 6;
            else
                return 2;
        }

        public int getKeyVisualization(String key) {
            return 1;
        }

        /**
         * Joins the names TypeIdToName gives for the parsed eye and projection codes, using fixed
         * fallback text when a lookup returns null. Example: "M-Ort" looks up eye 5 and projection
         * 4.
         */
        public String getKeyDescription(String key) {
            String description = "";
            int projection = getKeyProjection(key);
            int eye = getKeyEye(key);

            String eyeName = TypeIdToName.getEyeName(eye);
            String projName = TypeIdToName.getProjectionName(projection);

            if (eyeName == null) {
                eyeName = "Unknown Eye";
            }
            if (projName == null) {
                projName = "Unknown Projection";
            }

            description = eyeName + ", " + projName;

            return description;
        }
    }

    /**
     * Returns a new copy, so callers may change it freely. It lists every generated key, including
     * keys with no results and keys absent from the map.
     */
    public List getKeyListAll() {
        List results = new ArrayList();
        List keyList = (_stereoEnabled) ? _SKEYS_LIST : _KEYS_LIST;
        return new ArrayList(keyList);
    }
}
