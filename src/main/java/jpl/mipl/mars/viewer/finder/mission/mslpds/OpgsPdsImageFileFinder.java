package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.mission.msl.MslImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.EyeSizeResultWrapper;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * Super class for other Mission implementations.
 */
public abstract class OpgsPdsImageFileFinder extends MslImageFileFinder {
    /**
     * A tag name for this class, for logging purposes.
     */
    private final String className_ = "MslPdsImageFileFinder";
    /**
     * TDS EDR image file name regular expression.
     */
    protected Pattern _edrPattern = null;

    /**
     * Geometry group map.
     */
    protected Map _geoemtryGroupMap;

    /**
     * Built once in the constructor and handed out by getUIContext and getResultWrapper.
     */
    protected MissionSpecUiContext _uiContext;
    protected MissionResultWrapper _resultWrapper;
    protected ThumbnailSelector _thumbnailSelector;

    /**
     * Constructor
     *
     * @param rootLocation Directory for this finder to search.
     */
    public OpgsPdsImageFileFinder(String rootLocation) throws FileFinderException {
        super(rootLocation);
        // The comparator reads getProductNamespace() once when it is built, so the namespace is
        // assigned before it.
        _productNamespace = "MSL";

        _comparator = new OpgsPdsImageComparator(this);
        _edrPattern = Pattern.compile(getEdrRegex());
        _groupIdentifier = new OpgsPdsGroupIdentifier(this);
        _instrumentInfo = new OpgsPdsSpecInstrumentInfo();
        // Runs after the comparator and group identifier exist.
        initGeometryGroupMap();
        _uiContext = new OpgsPdsUiContext(this);
        _resultWrapper = new EyeSizeResultWrapper();
        _thumbnailSelector = new RemoteThumbnailSelector();
    }

    protected String getEdrExtensionRegex() {
        // Built on first call and reused. Upper-case or all-lower-case extensions match, but mixed
        // case such as "Img" does not.
        if (instanceEdrExtensionRegex == null) {
            instanceEdrExtensionRegex = "((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg)|(PNG)|(png))";
        }

        return instanceEdrExtensionRegex;
    }

    /**
     * Get a list of matching Mission Reduced Data Records files for the EDR file that matches.
     * The associated RDRs should be found in the specified directory.
     *
     * @param directory String directory to group members should reside
     * @param pattern   String reg-ex to match existing filenames against
     * @return List of URIs (RDR filenames) that match the specified regex in string form
     * @throws FileFinderException if directory is bad to search
     */
    protected List grabMatchingRdrs(String directory, String pattern) throws FileFinderException {
        Pattern rdrPattern = createRdrPattern(pattern);
        return grabMatchingRdr(directory, rdrPattern);
    }

    /**
     * Get a list of matching Reduced Data Records files for the PdsProduct that matches.
     * The associated RDRs can be found in the root directory or a descendent thereof.
     *
     * @param location The absolute pathname of the associated PdsProduct
     * @param pattern  A regex thats a prefix for all RDR file-names.
     * @return List of RDR file paths matching the pattern
     * @throws FileFinderException if directory is bad to search
     */
    protected List grabMatchingRdr(String location, Pattern pattern) throws FileFinderException {
        List matchingFiles = new Vector();
        File fileRoot = new File(location).getAbsoluteFile();
        pattern.matcher("");

        String searchPattern = pattern.pattern();

        // Make sure the file is accessible
        if (!fileRoot.canRead()) {
            // Error code -3011 marks an unreadable or missing search directory.
            throw new FileFinderException("Directory '" + location + "' does not exist or is not readable.",
                    -3011);
        }
        List<String> rdrUniques = _directorySearcher.searchRegex(fileRoot, searchPattern);
        for (String rdr : rdrUniques) {
            // The directory searcher returns names relative to location, so they are joined here
            // and repeated separators are collapsed.
            String rdrLocation = location + File.separator + rdr;            
            String cleanedLocation = removeRedundantSlashes(rdrLocation);
            matchingFiles.add(cleanedLocation);
        }

        List sortedMatchingFiles = getBestRdrs(matchingFiles);
        return sortedMatchingFiles;
    }

    /**
     * This method uses the base class functionality to grab the best matching RDR given the
     * RDR's produced for a particular product, but tries to consider the possibility of multiple
     * macros ("_aabb_") found in some instances.
     * The "match" for this method is the full set of characters (includes macros in
     * group checks, if any found).
     *
     * @param rdrs list of files found to be associated with one case of an EDR
     * @return list of rdr files to use
     */
    protected List getBestRdrs(List rdrs) {


        // Each key is the version-pattern text of a file name. All versions of one product share a
        // key.
        Map rdrMap = new Hashtable();
        List result = null;
        List rdrGroup = null;

        // Loop through all the possible RDRs
        for (int i = 0; i < rdrs.size(); i++) {

            String rdr = rdrs.get(i).toString();

            // create a pattern of the rdr
            Pattern pattern = createRdrVersionPattern(extractFilename(rdr));
            String rdrPatternText = pattern.pattern();

            // group the RDRs by their version pattern

            rdrGroup = null;
            if (rdrMap.containsKey(rdrPatternText)) {
                rdrGroup = (List) rdrMap.get(rdrPatternText);
            } else {
                rdrGroup = new ArrayList();
                rdrMap.put(rdrPatternText, rdrGroup);

            }
            // The same path is kept only once per group.
            if (!rdrGroup.contains(rdr)) {
                rdrGroup.add(rdr);
            }


        }


        // All the RDRs have been grouped by macro, now in each unique group, select the "best" entry returned

        result = new ArrayList();

        for (Iterator iter = rdrMap.keySet().iterator(); iter.hasNext(); ) {
            String key = (String) iter.next();
            rdrGroup = (List) rdrMap.get(key);
            int sz = rdrGroup.size();
            if (sz > 1) {
                // Sorted ascending, so the last element is the one the comparator ranks latest.
                // That one is kept, and a single-member group is used as is.
                Collections.sort(rdrGroup, _comparator);
            }

            result.add(rdrGroup.get(sz - 1));
        }

        // Hashtable key order is unspecified, so the chosen files are sorted again to give a
        // stable display order. Empty input gives an empty list.
        Collections.sort(result, _comparator);
        return result;

    }

    public String getEdrThumbnail(String thumb, List explorerList) {
        // Local thumbnails use the inherited lookup, and remote ones go through the thumbnail
        // selector.
        if (FileResourceUtils.isLocal(thumb)) {
            return super.getEdrThumbnail(thumb, explorerList);
        }
        return _thumbnailSelector.getEdrThumbnail(this, thumb, explorerList);
    }

    /**
     * TODO: as is, no implementation for different groups of images, if such exist
     *
     * @param explorerList list of images to sort in place
     */
    protected void sortImageList(List explorerList) {

        Collections.sort(explorerList, _comparator);
        return;
    }

    public MissionSpecUiContext getUIContext() {
        return _uiContext;
    }

    public MissionResultWrapper getResultWrapper() {
        return _resultWrapper;
    }

    /**
     * A new empty array each call, so no projection types are offered.
     */
    public int[] getProjectionTypes() {
        return new int[0];
    }

}
