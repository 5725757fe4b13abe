/*
 * Combines several sub-finders into one finder. Each per-product question goes to the first
 * sub-finder whose name format accepts the product, and list-valued answers are merged across all
 * sub-finders. The constructor gets the sub-finder list from the subclass hook and derives the
 * shared namespace and sol range from it. It then builds the dispatching UI context, result
 * wrapper, instrument info and comparator, each of which is handed this object. EDR queries go to
 * every sub-finder and their results are concatenated, while RDR queries are split per source
 * product. When no sub-finder matches a name, lookups return null, false, 0 or -1 instead of
 * throwing.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;

public abstract class AbstractDispatchableImageFileFinder extends AbstractMarsImageFileFinder implements
        DispatchableMarsImageFileFinder {
    /**
     * Sub-finders in priority order; the order decides which finder wins in getMatchingFileFinder
     * and which one formats a sol first in formatSol.
     */
    protected List<MarsImageFileFinder> finderList;

    protected MissionResultWrapper resultWrapper;

    protected DispatchableUiContext uiContext;

    /**
     * Upper bound, exclusive, on the length of the slash-joined label text that may replace the
     * sol range name when sub-finder names disagree.
     */
    public static final int MAX_SOL_NAME_LEN = 20;

    /**
     * Name and label given to the merged sol range when sub-finder sol range names do not all
     * match.
     */
    public static final String SOL_LABELS_MIXED = "Mixed";

    public AbstractDispatchableImageFileFinder(String localImageRepository) throws FileFinderException {
        super(localImageRepository);
        // Must come before the next two calls, which both iterate finderList:
        // createProductNamespace would throw NullPointerException on a null list, and initSolRange
        // would return early and leave _solRange unassigned.
        finderList = createFinderList(localImageRepository);
        _productNamespace = createProductNamespace();
        initSolRange();

        uiContext = new DispatchableUiContext(this);
        resultWrapper = new DispatchableResultWrapper(this);
        _instrumentInfo = new DispatchableMissionSpecInstrumentInfo(this);
        _comparator = new DispatchableImageComparator(this);
    }

    /**
     * Called from this constructor while the subclass constructor body has not yet run, so
     * subclass instance fields are still at their defaults when the implementation executes.
     */
    protected abstract List<MarsImageFileFinder> createFinderList(String localImageRepository)
            throws FileFinderException;

    /**
     * Collects the distinct non-null namespaces of all sub-finders. It returns null when there are
     * none, the value itself when there is one, and a comma-joined list otherwise. Because a
     * HashSet is used, equal strings collapse but the joined order is unspecified, so "a" and "b"
     * may give "a,b" or "b,a".
     */
    protected String createProductNamespace() {
        Set namespaces = new HashSet();

        Iterator it = finderList.iterator();
        while (it.hasNext()) {
            MarsImageFileFinder finder = (MarsImageFileFinder) it.next();
            String namespace = finder.getProductNamespace();
            if (namespace != null) {
                namespaces.add(namespace);
            }
        }

        String result = null;
        if (namespaces.isEmpty()) {
            result = null;
        } else if (namespaces.size() == 1) {
            result = (String) namespaces.iterator().next();
        } else {
            StringBuffer buf = new StringBuffer();
            it = namespaces.iterator();
            buf.append(it.next());
            while (it.hasNext()) {
                buf.append(",");
                buf.append(it.next());
            }
            result = buf.toString();
        }
        return result;
    }

    public boolean isThumbnail(String productName) {
        boolean result = false;
        // Like the other single-product methods, this routes through getMatchingFileFinder and
        // keeps its default (false here) when no sub-finder recognizes the name.
        MarsImageFileFinder finder = getMatchingFileFinder(productName);
        if (finder != null)
            result = finder.isThumbnail(productName);
        return result;
    }

    public boolean isNominal(String productName) {
        boolean result = false;
        MarsImageFileFinder finder = getMatchingFileFinder(productName);
        if (finder != null)
            result = finder.isNominal(productName);
        return result;
    }

    /**
     * Returns false for every type without asking any sub-finder; isTypeNominal below does the
     * same.
     */
    public boolean isThumbnailType(String type) {
        return false;
    }

    public String[] getInstrumentTypes() {
        // Answered by the DispatchableMissionSpecInstrumentInfo created in the constructor, not by
        // walking finderList here.
        return _instrumentInfo.getInstrumentCategories();
    }

    /**
     * Union of every sub-finder's RDR types in first-seen order, kept free of duplicates by
     * List.contains; for example ["A","B"] and ["B","C"] give ["A","B","C"].
     */
    public String[] getRdrTypes() {
        String[] finalArray = new String[0];
        List result = new ArrayList();

        Iterator it = finderList.iterator();
        while (it.hasNext()) {
            MarsImageFileFinder mif = (MarsImageFileFinder) it.next();
            String[] subset = mif.getRdrTypes();

            for (int i = 0; i < subset.length; i++) {
                if (!result.contains(subset[i])) {
                    result.add(subset[i]);
                }
            }
        }
        return (String[]) result.toArray(finalArray);
    }

    /**
     * Same first-seen, duplicate-free union as getRdrTypes, applied to camera eye types.
     */
    public String[] getCameraEyeTypes() {
        String[] finalArray = new String[0];
        List result = new ArrayList();

        Iterator it = finderList.iterator();
        while (it.hasNext()) {
            MarsImageFileFinder mif = (MarsImageFileFinder) it.next();
            String[] subset = mif.getCameraEyeTypes();

            for (int i = 0; i < subset.length; i++) {
                if (!result.contains(subset[i])) {
                    result.add(subset[i]);
                }
            }
        }
        return (String[]) result.toArray(finalArray);
    }

    public String extractImageType(String productName, short role) {
        String type = null;
        MarsImageFileFinder finder = getMatchingFileFinder(productName);
        if (finder != null)
            type = finder.extractImageType(productName, role);
        return type;
    }

    public int extractEyeType(String productName, short role) {
        // Stays 0 when no sub-finder matches the product name.
        int eyeType = 0;
        MarsImageFileFinder finder = getMatchingFileFinder(productName);
        if (finder != null)
            eyeType = finder.extractEyeType(productName, role);
        return eyeType;
    }

    public boolean isTypeNominal(String type) {
        return false;
    }

    /**
     * True as soon as any sub-finder claims the type, and the loop stops at that first match; an
     * empty finder list gives false.
     */
    public boolean isTypeSource(String type) {
        boolean result = false;
        Iterator it = finderList.iterator();
        while (it.hasNext() && !result) {
            MarsImageFileFinder finder = (MarsImageFileFinder) it.next();
            if (finder.isTypeSource(type)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns the first sub-finder, in finderList order, whose isProductNameFormatted accepts the
     * name, or null if none does. If two sub-finders accept the same format, the earlier one
     * always handles the product.
     */
    public MarsImageFileFinder getMatchingFileFinder(String productName) {
        MarsImageFileFinder result = null;
        Iterator it = finderList.iterator();
        while (it.hasNext() && result == null) {
            MarsImageFileFinder subfinder = (MarsImageFileFinder) it.next();
            if (subfinder.isProductNameFormatted(productName)) {
                result = subfinder;
            }
        }
        return result;
    }

    /**
     * Fills a new array in list order, so callers may change the array without touching
     * finderList.
     */
    public MarsImageFileFinder[] getFileFinders() {
        MarsImageFileFinder[] finders = new MarsImageFileFinder[finderList.size()];
        int i = 0;
        Iterator it = finderList.iterator();
        while (it.hasNext()) {
            finders[i] = (MarsImageFileFinder) it.next();
            i++;
        }
        return finders;
    }

    /**
     * Each instrument id is turned into a string with toString, and only ids that the product's
     * own sub-finder recognizes are forwarded, so ids in other finders' formats are dropped. If no
     * finder matches, the ids are still walked but none are kept and null is returned.
     */
    public String getEdrThumbnail(String productName, List instrIds) {
        String result = null;
        MarsImageFileFinder finder = getMatchingFileFinder(productName);
        List productNames = new ArrayList();
        for (Iterator it = instrIds.iterator(); it.hasNext();) {
            Object id = it.next();
            String name = id.toString();
            if (finder != null && finder.isProductNameFormatted(name)) {
                productNames.add(name);
            }
        }

        if (finder != null)
            result = finder.getEdrThumbnail(productName, productNames);
        return result;
    }

    public boolean isStereoPair(String leftProductName, String rightProductName) {
        boolean result = false;
        MarsImageFileFinder leftFinder = getMatchingFileFinder(leftProductName);
        MarsImageFileFinder rightFinder = getMatchingFileFinder(rightProductName);
        // Both names must resolve to the same sub-finder instance (reference equality), so names
        // from different finders, or names no finder recognizes, never form a stereo pair.
        if (rightFinder == leftFinder && leftFinder != null) {
            result = leftFinder.isStereoPair(leftProductName, rightProductName);
        }

        return result;
    }

    public String getGroupId(String productName) {
        String result = null;
        MarsImageFileFinder finder = getMatchingFileFinder(productName);
        if (finder != null)
            result = finder.getGroupId(productName);
        return result;
    }

    /**
     * Gives the same answer as getMatchingFileFinder(productName) != null, and stops at the first
     * accepting sub-finder.
     */
    public boolean isProductNameFormatted(String productName) {
        boolean result = false;
        Iterator it = finderList.iterator();
        while (it.hasNext() && !result) {
            MarsImageFileFinder finder = (MarsImageFileFinder) it.next();
            if (finder.isProductNameFormatted(productName)) {
                result = true;
            }
        }
        return result;
    }

    public String extractSclk(String productName) {
        String result = null;
        MarsImageFileFinder finder = getMatchingFileFinder(productName);
        if (finder != null)
            result = finder.extractSclk(productName);
        return result;
    }

    public String extractInstrumentId(String productName) {
        String result = null;
        MarsImageFileFinder finder = getMatchingFileFinder(productName);
        if (finder != null)
            result = finder.extractInstrumentId(productName);
        return result;
    }

    public int extractGeometryType(String productName) {
        // -1 is returned when no sub-finder matches; extractProjectionType uses the same default.
        int result = -1;
        MarsImageFileFinder finder = getMatchingFileFinder(productName);
        if (finder != null)
            result = finder.extractGeometryType(productName);
        return result;
    }

    public int extractProjectionType(String productName) {
        int result = -1;
        MarsImageFileFinder finder = getMatchingFileFinder(productName);
        if (finder != null)
            result = finder.extractProjectionType(productName);
        return result;
    }

    public String extractVersion(String productName, short role) {
        String result = null;
        MarsImageFileFinder finder = getMatchingFileFinder(productName);
        if (finder != null)
            result = finder.extractVersion(productName, role);
        return result;
    }

    public int extractSizeType(String productName) {
        // 0 is returned when no sub-finder matches.
        int result = 0;
        MarsImageFileFinder finder = getMatchingFileFinder(productName);
        if (finder != null)
            result = finder.extractSizeType(productName);
        return result;
    }

    public MissionSpecUiContext getUIContext() {
        return uiContext;
    }

    public MissionResultWrapper getResultWrapper() {
        return resultWrapper;
    }

    public MissionSpecInstrumentInfo getInstrumentInfo() {
        return _instrumentInfo;
    }

    /**
     * Returns null for an unrecognized name; a FileFinderException thrown by the matching
     * sub-finder passes straight to the caller.
     */
    public String getSourceProductPath(String productName) throws FileFinderException {
        String result = null;
        MarsImageFileFinder finder = getMatchingFileFinder(productName);
        if (finder != null)
            result = finder.getSourceProductPath(productName);
        return result;
    }

    /**
     * Sends the same query to every sub-finder and appends each one's filtered file list in finder
     * order. In the inner catch, errors with an errno other than -3027 are dropped silently. A
     * -3027 error is also skipped silently when the query sol is -1 and the finder's sol range
     * does not use the unknown part. Otherwise the -3027 error is rethrown to the outer catch,
     * which prints a warning and moves on to the next finder.
     */
    public EdrResult queryEdrs(EdrQuery query) throws FileFinderException {
        List result = new ArrayList();
        Iterator it = finderList.iterator();
        while (it.hasNext()) {
            EdrResult subResult = null;
            MarsImageFileFinder finder = (MarsImageFileFinder) it.next();
            try {
                try {
                    subResult = getFilteredEdrResult(finder.queryEdrs(query));
                    result.addAll(subResult.getFiles());
                } catch (FileFinderException ffe) {
                    // errno -3027: group query failed
                    if (-3027 == ffe.getErrno()) {
                        boolean gracefulUnknownHandling = false;
                        SolRange sr = finder.getSolRange();
                        if (sr != null) {
                            gracefulUnknownHandling = sr.isUnknownUsed();
                        }

                        if ((query.getSol() == -1) && !gracefulUnknownHandling) {
                            // Moves to the next sub-finder and prints no warning.
                            continue;
                        } else {
                            // This rethrow only reaches the outer catch just below and does not
                            // leave the method.
                            throw ffe;
                        }
                    }
                }
            } catch (FileFinderException ffe) {
                // The failing sub-finder adds nothing, and the remaining sub-finders are still
                // queried.
                System.err.println("Warning: " + ffe.getMessage());
            }
        }
        // The merged result names this dispatcher as its finder, not any sub-finder.
        return new EdrResult(query, this, result);
    }

    /**
     * Subclass hook applied to each sub-finder's EDR result before its files are merged; the
     * default returns the result unchanged, and getFilteredRdrResult does the same for RDR
     * results.
     */
    protected EdrResult getFilteredEdrResult(EdrResult inResult) {
        return inResult;
    }

    protected RdrResult getFilteredRdrResult(RdrResult inResult) {
        return inResult;
    }

    /**
     * Handles each source in the query's EDR group separately. For each source it builds a
     * one-source group owned by this dispatcher, copies the parameters and sol, asks the matching
     * sub-finder, and filters that result. Sources with no matching finder, or with no RDRs, are
     * left out of the result. Unlike queryEdrs, a sub-finder's FileFinderException passes to the
     * caller and ends the loop.
     */
    public RdrResult queryRdrs(RdrQuery query) throws FileFinderException {
        Iterator it = (query.getEdrGroup()).iterator();

        WriteableRdrResult result = new RdrResultBase(query);
        while (it.hasNext()) {
            String source = it.next().toString();
            MarsImageFileFinder finder = getMatchingFileFinder(source);
            if (finder != null) {
                List singleSource = new ArrayList();
                singleSource.add(source);
                EdrGroup edrGroup = new EdrGroup(this, singleSource);

                RdrQuery identRdrQuery = new RdrQuery(edrGroup);
                identRdrQuery.setParameters(query.getParameters());
                identRdrQuery.setSol(query.getSol());
                RdrResult rdrResult = finder.queryRdrs(identRdrQuery);
                rdrResult = getFilteredRdrResult(rdrResult);
                List rdrList = new ArrayList();
                // Flattens the RDRs of every key in the sub-result, so RDRs the sub-finder filed
                // under other keys all end up under the original source.
                Iterator it2 = rdrResult.getKeys();
                while (it2.hasNext()) {
                    String key = it2.next().toString();
                    List subrdrs = rdrResult.getRdrsFor(key);
                    rdrList.addAll(subrdrs);
                }

                if (!rdrList.isEmpty()) {
                    result.addAllRdrs(source, rdrList, false);
                }
            }
        }
        return result;
    }

    /**
     * Merges the sub-finder sol ranges: start is the smallest start, end the largest end, initial
     * the smallest initial, and the unknown flag is set if any sub-finder uses it. For example,
     * ranges 0–100 and 50–300 give 0–300. An empty finder list leaves start at Integer.MAX_VALUE
     * and end at Integer.MIN_VALUE.
     */
    protected void initSolRange() {
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        int initial = start;
        boolean unknownPartUsed = false;
        String rangeName = null;
        String rangeLabel = null;
        List rangeNames = new ArrayList();
        String rangeDescr = null;
        List rangeDescrs = new ArrayList();
        List rangeLabels = new ArrayList();

        if (finderList == null)
            return;

        Iterator it = finderList.iterator();
        while (it.hasNext()) {
            MarsImageFileFinder mif = (MarsImageFileFinder) it.next();
            SolRange sr = mif.getSolRange();
            if (sr.getStart() < start) {
                start = sr.getStart();
            }
            if (sr.getEnd() > end) {
                end = sr.getEnd();
            }
            if (sr.isUnknownUsed())
                unknownPartUsed = true;
            if (sr.getInitial() < initial) {
                initial = sr.getInitial();
            }

            String mifName = sr.getName();
            if (mifName != null) {
                rangeNames.add(mifName);
            }
            String mifDescr = sr.getDescription();
            if (mifDescr != null) {
                rangeDescrs.add(mifDescr);
            }
            String label = sr.getLabel();
            if (label != null) {
                rangeLabels.add(label);
            }
        }

        // Names are compared case-insensitively against the first collected name; a single name
        // counts as agreement.
        if (!rangeNames.isEmpty()) {
            boolean consensus = true;
            String seed = (String) rangeNames.get(0);
            for (int i = 1; i < rangeNames.size(); i++) {
                if (!seed.equalsIgnoreCase((String) rangeNames.get(i))) {
                    consensus = false;
                }
            }

            if (consensus) {
                // they all have the same name
                rangeName = (String) rangeNames.get(0);
                // Takes the first collected label and description, which may come from a different
                // sub-finder than the name because null values are skipped list by list; at least
                // one label and one description must have been collected.
                rangeLabel = (String) rangeLabels.get(0);
                rangeDescr = (String) rangeDescrs.get(0);
            } else {
                // When the names disagree, the name and label become SOL_LABELS_MIXED and the
                // description lists the distinct labels joined by commas. The name is replaced by
                // the slash-joined labels only if that text is shorter than MAX_SOL_NAME_LEN (20)
                // characters.
                rangeName = SOL_LABELS_MIXED;
                rangeLabel = SOL_LABELS_MIXED;
                Set labelSet = new HashSet(rangeLabels);
                String asComma = IOUtils.join(labelSet, ",");
                String asSlash = IOUtils.join(labelSet, "/");

                rangeDescr = "This field has mixed meaning across finders. May be: " + asComma;
                if (asSlash.length() < MAX_SOL_NAME_LEN)
                    rangeName = asSlash;
            }
        }

        _solRange = new SolRange(start, end, initial, unknownPartUsed, rangeName, rangeLabel, rangeDescr);
    }

    /**
     * Integer.MIN_VALUE gives "N/A" and -1 gives "UNK". Any other sol outside the merged range
     * also gives "UNK": with range 0–300, sol 500 is "UNK". A sol inside the range is formatted by
     * the first sub-finder, in list order, that returns a non-null string, and null is returned if
     * every sub-finder returns null.
     */
    public String formatSol(int sol) {
        String result = "N/A";
        if (sol == Integer.MIN_VALUE) {
            result = "N/A";
        } else if (sol == -1) {
            result = "UNK";
        } else {
            if (sol >= _solRange.startSol && sol <= _solRange.getEnd()) {
                result = null;
                Iterator it = finderList.iterator();
                while (it.hasNext() && result == null) {
                    MarsImageFileFinder mif = (MarsImageFileFinder) it.next();
                    result = mif.formatSol(sol);
                }
            } else {
                result = "UNK";
            }
        }
        return result;
    }

    public String extractInstrument(String productName, short role) {
        String result = null;
        MarsImageFileFinder finder = getMatchingFileFinder(productName);
        if (finder != null)
            result = finder.extractInstrument(productName, role);
        return result;
    }

    public String extractInstrumentCategory(String productName) {
        String result = null;
        MarsImageFileFinder finder = getMatchingFileFinder(productName);
        if (finder != null)
            result = finder.extractInstrumentCategory(productName);
        return result;
    }

    /**
     * True only if every sub-finder is local, and also true for an empty list; the loop stops at
     * the first non-local one.
     */
    public boolean isLocal() {
        boolean result = true;
        Iterator it = finderList.iterator();
        while (it.hasNext() && result) {
            MarsImageFileFinder mif = (MarsImageFileFinder) it.next();
            if (!mif.isLocal())
                result = false;
        }
        return result;
    }

    /**
     * A TreeSet gives distinct values in ascending order, so [3,1] and [1,2] become [1,2,3]; the
     * getSizeTypes, getGeometryTypes and getEyeTypes methods below merge the same way.
     */
    public int[] getProjectionTypes() {
        Set result = new TreeSet();
        Iterator it = finderList.iterator();
        while (it.hasNext()) {
            MarsImageFileFinder mif = (MarsImageFileFinder) it.next();
            int[] geom = mif.getProjectionTypes();
            for (int i = 0; i < geom.length; i++) {
                result.add(geom[i]);
            }
        }
        Integer[] values = (Integer[]) result.toArray(new Integer[0]);
        int[] returnVals = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            returnVals[i] = values[i].intValue();
        }
        return returnVals;
    }

    /**
     * Ascending, duplicate-free union of the size types of all sub-finders.
     */
    public int[] getSizeTypes() {
        Set result = new TreeSet();
        Iterator it = finderList.iterator();
        while (it.hasNext()) {
            MarsImageFileFinder mif = (MarsImageFileFinder) it.next();
            int[] geom = mif.getSizeTypes();
            for (int i = 0; i < geom.length; i++) {
                result.add(geom[i]);
            }
        }
        Integer[] values = (Integer[]) result.toArray(new Integer[0]);
        int[] returnVals = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            returnVals[i] = values[i].intValue();
        }
        return returnVals;
    }

    /**
     * Ascending, duplicate-free union of the geometry types of all sub-finders.
     */
    public int[] getGeometryTypes() {
        Set result = new TreeSet();
        Iterator it = finderList.iterator();
        while (it.hasNext()) {
            MarsImageFileFinder mif = (MarsImageFileFinder) it.next();
            int[] geom = mif.getGeometryTypes();
            for (int i = 0; i < geom.length; i++) {
                result.add(geom[i]);
            }
        }
        Integer[] values = (Integer[]) result.toArray(new Integer[0]);
        int[] returnVals = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            returnVals[i] = values[i].intValue();
        }
        return returnVals;
    }

    /**
     * Ascending, duplicate-free union of the integer eye types of all sub-finders.
     */
    public int[] getEyeTypes() {
        Set result = new TreeSet();
        Iterator it = finderList.iterator();
        while (it.hasNext()) {
            MarsImageFileFinder mif = (MarsImageFileFinder) it.next();
            int[] geom = mif.getEyeTypes();
            for (int i = 0; i < geom.length; i++) {
                result.add(geom[i]);
            }
        }
        Integer[] values = (Integer[]) result.toArray(new Integer[0]);
        int[] returnVals = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            returnVals[i] = values[i].intValue();
        }
        return returnVals;
    }

}
