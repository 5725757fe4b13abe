/*
 * Locates MER EDR and RDR image files in a layout where each instrument has sibling folders named
 * with a shared prefix, the instrument, and "_edr" or "_rdr". The constructor derives that prefix
 * from the root path and refuses a root it cannot split. queryEdrs collects source EDRs from a
 * fixed set of _edr folders, whatever the query asks for. queryRdrs sends each EDR of the query's
 * group to getRdrsForEdr, which searches the instrument's _rdr folder, and puts the EDR ahead of
 * the results. getSourceProductPath maps a derived product back to a source product.
 */
package jpl.mipl.mars.viewer.finder.mission.mer;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * MerFeiImageFileFinder uses the MER FEI file tree structure to
 * query for a specific image or group of images.  It implements the
 * abstract queryEdrs and queryRdrs from MarsImageFileFinder.  It can
 * handle trees organized with flat EDR/RDR directories for
 * instruments, sharing a common prefix derived from the root given
 * as an argument to the public constructor.
 *
 * MER File tree:
 * Structure is:
 * common directory prefix + instrument --> _edr/_rdr dirs.
 *
 * @see MarsImageFileFinder
 */
public class MerFeiImageFileFinder extends MerImageFileFinder
{
    private final String className_ = "MerFeiImageFileFinder";
    public static final String TYPE_IDENTIFIER = "MER_FEI";
    protected final String slash = File.separator;

    protected String _directoryPrefix = null;

    public MerFeiImageFileFinder(String treeRoot)
            throws FileFinderException
    {
        super(treeRoot);

        // Every folder path built later starts with this prefix, so a root that yields none fails
        // here with code -3016.
        _directoryPrefix = extractDirPrefix(_treeRootStr);
        if (_directoryPrefix == null)
        {
            throw new FileFinderException(
                    "Could not extract a directory prefix given root path.",
                    -3016);
        }
    }

    public String getType()
    {
        return TYPE_IDENTIFIER;
    }

    protected String extractDirPrefix(String dir)
    {
        // Keeps the text through the second-to-last underscore: "/data/mer1_ncam_edr" gives
        // "/data/mer1_". A root with fewer than two underscores gives null.
        int x = dir.lastIndexOf("_");
        if (x < 1)
            return null;
        x = dir.lastIndexOf("_", x - 1);
        if (x == -1)
            return null;
        return dir.substring(0, x + 1);
    }

    protected List getEdrs() throws FileFinderException
    {
        File l = null;   // used to refer to specific directories
        String base;
        String[] names = null;
        String current = null;
        String dir = null;
        String type;

        // all of the directories containing all of the EDRs
        String[] dirs =
                {"pcam", "ncam", "rcam", "fcam", "mi", "ecam", "dimes"};

        List matches = new Vector(); // list of file matches

        for (int x = 0; x < dirs.length; x++)
        {
            dir = dirs[x];
            // Each folder name from the fixed list becomes <prefix><name>_edr; with prefix
            // "/data/mer1_" and "ncam", that is "/data/mer1_ncam_edr" plus the separator.
            base = _directoryPrefix + dir + "_edr" + File.separator;
            l = new File(base).getAbsoluteFile();

            // Folders that do not exist are skipped, so a tree that holds only some instruments
            // still works.
            if (l.exists())
            {
                names = l.list();
                for (int i = 0; i < names.length; i++)
                {
                    current = names[i];
                    // The pattern is applied to the bare file name as listed, and only names whose
                    // type passes isTypeSource are kept.
                    if (_edrPattern.matcher(current).matches())
                    {
                        // check type for source, thumbnail, etc...
                        type = extractImageType(current, (short) 0);
                        if (isTypeSource(type))
                        {
                            // Paths are built from the base string, not from the absolute File, so
                            // they keep whatever form the prefix has.
                            matches.add(base + current);
                        }
                    }
                }
            }
        }

        return matches;
    }

    public List getRdrsForEdr(String filename) throws FileFinderException
    {
        List all = new Vector();
        List result = new Vector();

        String instrument = null;
        String base = null;
        String type = null;
        boolean thumb = false;
        boolean nominal = false;
        String current = null;
        String thisType = null;
        boolean thisThumb = false;
        boolean thisSource = false;

        int size = 0;

        instrument = extractInstrument(filename, (short) 0);
        type = extractImageType(filename, (short) 0);
        thumb = isThumbnailType(type);
        nominal = isTypeNominal(type);

        // No instrument means no folder to search, so this fails with code -3013.
        if (instrument == null)
        {
            throw new FileFinderException(
                    "Could not extract the instrument type from edr path '" +
                            filename + "'.", -3013);
        }

        // The extracted instrument text goes straight into the folder name, so it must match the
        // tree's folder naming.
        base = _directoryPrefix + instrument + "_rdr" + File.separator;
        File b = new File(base).getAbsoluteFile();

        if (!(b.exists()))
        {
            // An ecam EDR with no ecam_rdr folder falls back to the dimes_rdr folder.
            if (instrument.equalsIgnoreCase("ecam"))
            {
                // might be an older dime file
                base = _directoryPrefix + "dimes" + "_rdr" + File.separator;
                b = new File(base).getAbsoluteFile();
            }
        }

        // A missing RDR folder is an error with code -3011, and it ends the whole queryRdrs call,
        // since nothing there catches it.
        if (!(b.exists()))
            throw new FileFinderException(
                    "RDR path base does not exist.  Cannot proceed.\nPath: " +
                            base, -3011);

        // Errors from grabMatchingRdr are not caught here and reach the caller.
        List temp = grabMatchingRdr(base, createRdrPattern(filename));
        if (temp.size() > 0)
            all.addAll(temp);
        temp = null;

        // with rdrs, now have to clean them for type, only want
        // same type of thumbnail, if edr thumb pick thumb; if not, don't
        for (Iterator i = all.iterator(); i.hasNext();)
        {
            // Keeps only products whose thumbnail status equals the EDR's.
            current = (String) i.next();
            thisType = extractImageType(current, (short) 1);
            thisThumb = isThumbnailType(thisType);

            if (thisThumb == thumb)
            {
                result.add(current);
            }
        }
        // put source rdrs at front
        size = result.size();
        // Each source-type product is moved to index 0 as it is met; earlier items shift right by
        // one, so every item is still visited once. [A, S1, B, S2] becomes [S1, A, B, S2] and then
        // [S2, S1, A, B], which leaves the sources at the front in reverse order.
        for (int i = 0; i < size; i++)
        {
            current = (String) result.get(i);
            thisType = extractImageType(current, (short) 1);
            thisSource = isTypeSource(thisType);
            if (thisSource)
            {
                result.remove(i);
                result.add(0, current);
            }
        }
        return result;
    }

    public String getSourceProductPath(String rdrPath)
            throws FileFinderException
    {
        List matches = null;
        String result = null;
        String filename = extractFilename(rdrPath);
        String instrument = extractInstrument(filename, (short) 1);
        String type = extractImageType(filename, (short) 1);
        String other = null;
        String dir = null;
        String temp = null;
        boolean thumb = false;
        boolean nominal = false;
        boolean found = false;

        // A product that is already source type is its own source, so it is returned unchanged
        // without touching the file system.
        boolean isEdr = isTypeSource(type);

        if (isEdr)
            result = rdrPath;
        else
        {
            thumb = isThumbnailType(type);
            nominal = isTypeNominal(type);

            // Nominal products are traced back to the instrument's _edr folder, and all others to
            // its _rdr folder.
            if (nominal)
                dir = _directoryPrefix + instrument + "_edr" + File.separator;
            else
            {
                dir = _directoryPrefix + instrument + "_rdr" + File.separator;
            }

            matches = grabMatchingRdr(dir, createRdrPattern(filename));
            if (matches.size() == 0)
                result = null;
            else
            {
                // Returns the first match, in grabMatchingRdr's order, that is source type and
                // whose thumbnail and nominal flags equal the input's; the result is null if none
                // qualifies.
                for (Iterator i = matches.iterator(); i.hasNext() && !found;)
                {
                    temp = (String) i.next();
                    other = extractImageType(temp, (short) 0);

                    if (isTypeSource(other) && thumb == (isThumbnailType(other)))
                    {
                        if (nominal == isTypeNominal(other))
                        {
                            found = true;
                            result = temp;
                        }
                    }
                }
            }
        }
        return result;
    }

    public EdrResult queryEdrs(EdrQuery query) throws FileFinderException
    {
        // The EDR list does not depend on the query, so every source EDR under the known folders
        // is returned whatever sol was requested.
        List edrs = getEdrs();

        // filter file names using removeRedundant for weird slashes on windows
        // doing things like E:/folder
        edrs = removeRedundantSlashes(edrs);

        EdrResult results = new EdrResult(query, this, edrs);
        return results;
    }

    public RdrResult queryRdrs(RdrQuery query) throws FileFinderException
    {
        String edr;
        List rdrs;
        Iterator edrIter = query.getEdrGroup().iterator();
        WriteableRdrResult rdrResult = new RdrResultBase(query);
        while (edrIter.hasNext())
        {
            // Each EDR's list holds the EDR at index 0 followed by its RDRs; an exception for one
            // EDR aborts the whole call.
            edr = edrIter.next().toString();

            rdrs = getRdrsForEdr(edr);

            // add the edr as rdr in the front (RDR with EDR type)
            rdrs.add(0, edr);

            rdrs = removeRedundantSlashes(rdrs);
            rdrResult.addAllRdrs(edr, rdrs, false);
        }
        return rdrResult;
    }
}
