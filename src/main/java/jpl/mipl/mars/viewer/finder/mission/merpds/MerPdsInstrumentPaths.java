package jpl.mipl.mars.viewer.finder.mission.merpds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * MerPdsInstrumentPaths supplies the paths to traverse for locating PDS/MER image files.
 * The paths are built from the known instrument codes combined with the mission prefix and suffix.
 * <p>
 */
public class MerPdsInstrumentPaths
{

    public static final String NAME_SEPARATOR = "_";
    public static final String CODE_ECAM = "do";
    public static final String CODE_HCAM = "ho";
    public static final String CODE_MCRO = "mo";
    public static final String CODE_NCAM = "no";
    public static final String CODE_PCAM = "po";
    public static final String NAME_SPIRIT = "spirit";
    public static final String NAME_OPPORTUNITY = "opportunity";
    public static final String PREFIX_SPIRIT = "mer2";
    public static final String PREFIX_OPPORTUNITY = "mer1";
    public static final String NAME_SUFFIX = "0xxx";

    /**
     * The order here is the order of the instrument paths within each prefix.
     */
    public static final String [] instruments = {CODE_ECAM, CODE_HCAM, CODE_MCRO,
                                                 CODE_NCAM, CODE_PCAM
        };

    protected String extractMissionName;

    // extractPrefix() attemps to derive prefix from mission name -may return null
    protected String prefixName;

    // suffix of the instrument directory names, from extractSuffix()
    protected String suffixName;

    // path string cache populated at creation from instrument list and the prefix
    // and suffix values extraction
    protected List<String> cachedPaths;

    // location of the tree root of our PDS repository
    protected String rootLocation;

    // list of potential prefixes for the -multiple potential- image sets
    // MER uses mer1 (opportunity) or mer2 (spirit)
    List<String> prefixList;

    // list of potential suffixes of the instrument directory names
    List<String> suffixList;


    protected static final String REMOTE_SEP = "/";
    protected static final String LOCAL_SEP = File.separator;

    // Set to the local separator when the root location exists locally.
    protected String filepathSep = REMOTE_SEP;


    public MerPdsInstrumentPaths (String location) throws IllegalArgumentException {

        rootLocation = location; //also may be remote locator
        initialize();
    }

    protected void initialize () {
        // prove the type
        filepathSep = REMOTE_SEP;
        // A root that exists on the local file system uses the platform separator. Anything else,
        // such as a URL, or a check that throws, uses a forward slash. extractMissionName splits
        // on this choice.
        try {
            File locationFile = new File(rootLocation);
            boolean isLocal = locationFile.exists();
            if (isLocal) {
                filepathSep = LOCAL_SEP;
            }
        }
        catch (Exception ex) {
            // assume remote
            filepathSep = REMOTE_SEP;
        }

        prefixName = extractPrefix();
        suffixName = extractSuffix();

        prefixList = new ArrayList<String>();
        suffixList = new ArrayList<String>();

        // if can exract prefix, then adhere to extracted, else, try all prefixes
        if (prefixName != null) {
            prefixList.add(prefixName);
        }
        else {
            prefixList.add(PREFIX_SPIRIT);
            prefixList.add(PREFIX_OPPORTUNITY);
        }

        // same deal with suffixes
        if (suffixName != null) {
            suffixList.add(suffixName);
        }
        else {
            suffixList.add(NAME_SEPARATOR+NAME_SUFFIX);
        }

        initializeCache();
    } //initialize

    /**
     * The cache is populated with a combination of prefixes, suffixes, and
     * instrument names, such that a potential traversable data path would
     * be the end result, when the results of the prefix and suffix are combined
     * with the instrument name.
     */
    protected void initializeCache() {
        // The prefix varies slowest and the instrument fastest, e.g. mer2do_0xxx, mer2ho_0xxx and
        // so on to mer1po_0xxx.
        cachedPaths = new ArrayList<String>();
        for (String prefix : prefixList) {
            for (String suffix : suffixList) {
                for (String instrument: instruments) {
                    String path = prefix + instrument + suffix;
                    cachedPaths.add(path);

                }
            }
        }
    } //initializeCache

    /**
     * Returns contents of instrument paths cache
     * @return String[] instrument paths
     */
    public String [] getInstrumentPaths() {
        String [] paths = new String[0];
        // toArray with a zero-length array returns a new array, so callers cannot change the cache
        // through the result.
        paths = cachedPaths.toArray(paths);
        return paths;
    }

    /**
     * Converts the mission name found at the end of the root location
     * to its prefix; null if there is none.
     */
    protected String extractPrefix() {
        String extractedPrefix = null;
        String name = extractMissionName();
        if (name != null) {
            if (NAME_SPIRIT.equalsIgnoreCase(name)) {
                extractedPrefix = PREFIX_SPIRIT;
            }
            else if (NAME_OPPORTUNITY.equalsIgnoreCase(name)) {
                extractedPrefix = PREFIX_OPPORTUNITY;
            }
        }
        return extractedPrefix;
    } //extractPrefix

    /**
     * Expect the actual rover name to be at end of the filepath...
     */
    protected String extractMissionName() {
        String missionName = null;

        String localeStr = rootLocation;
        int seqLength = localeStr.length();

        // if ends with separator, cut it off
        if (seqLength > 2 && localeStr.endsWith(filepathSep)) {
            localeStr = localeStr.substring(0, seqLength-1);
        }

        // cut off all remaining trailing separators
        seqLength = localeStr.length();
        // Trailing separators are stripped while more than two characters remain, so /pds/spirit//
        // becomes /pds/spirit and the tail spirit is matched ignoring case.
        while (seqLength > 2 && localeStr.endsWith(filepathSep)) {
            localeStr = localeStr.substring(0, seqLength-1);
            seqLength = localeStr.length();
        }

        int indx = localeStr.lastIndexOf(filepathSep);

        // A root without a separator, or with a last element other than the two rover names,
        // yields null.
        if (indx != -1 && indx != (localeStr.length()-1)) {
            // the last path element must be a rover name
            String tail = localeStr.substring(indx+1);
            if (tail != null && !tail.isEmpty()) {
                if (tail.equalsIgnoreCase("opportunity") || tail.equalsIgnoreCase("spirit")) {
                    missionName = tail;
                }
            }
        }
        return missionName;
    } //extractMissionName

    protected String getPrefix () {
        return prefixName;
    }

    protected String getSuffix () {
        return suffixName;
    }

    /**
     * Used to extract a possible suffix into the filepaths.
     */
    protected String extractSuffix() {
        return NAME_SEPARATOR + NAME_SUFFIX;
    }

    public static void main (String [] args) {
        String arg;
        // Exits with status 1 for a wrong argument count or an empty path list.
        if (args.length != 1) {
            System.err.println("Expected argument of a root location URL for PDS repo");
            System.exit(1);
        }
        arg = args[0];

        MerPdsInstrumentPaths paths = new MerPdsInstrumentPaths(arg);
        String[] names = paths.getInstrumentPaths();
        if (names == null || names.length == 0) {
            System.err.println("No path list was returned.  Bummer.");
            System.exit(1);
        }

        for (String value: names) {
            System.out.println("Path entry: "+ value);
        }
    } //main
}
