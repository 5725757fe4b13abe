/*
 * Locates MER EDR and RDR image files in a tree laid out as root, then one folder per instrument,
 * then one folder per sol named "sol" plus digits. queryEdrs checks the requested sol against
 * _solRange, then getEdrsForSol scans that sol's folder under every instrument named by
 * MerArchiveSpecInstrumentInfo. queryRdrs hands each EDR of the query's group to getRdrsForEdr,
 * which searches the EDR's own instrument and sol folder, and puts the EDR ahead of its RDRs.
 * getSourceProductPath goes the other way, from an RDR path to a matching product in the same
 * folder, with extractSol reading the sol from the parent folder name.
 */
package jpl.mipl.mars.viewer.finder.mission.mer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * MerArchiveVolumeImageFileFinder uses the MER Archive Volume file
 * tree structure to query for a specific image or group of images.
 * It implements the abstract queryEdrs and queryRdrs from
 * MarsImageFileFinder.
 *
 * MER File tree:
 * Structure is:
 * instrument dir --> solNNN dir --> EDRs and RDRs.
 *
 * @see MarsImageFileFinder
 */
public class MerArchiveVolumeImageFileFinder extends MerImageFileFinder
{
    private final String className_ = "MerArchiveVolumeImageFileFinder";
    public static final String TYPE_IDENTIFIER = "MER_ARCHIVE_VOLUME";
    protected String[] _sols = null;
    protected final String slash = File.separator;

    public MerArchiveVolumeImageFileFinder(String treeRoot)
            throws FileFinderException
    {
        super(treeRoot);
        // Instrument names from this object become folder names in getEdrsForSol, which therefore
        // visits descam, hazcam, mi, navcam and pancam, in that order.
        _instrumentInfo = new MerArchiveSpecInstrumentInfo();
    }

    public String getType()
    {
        return TYPE_IDENTIFIER;
    }

    public String[] getInstrumentTypes()
    {
        return _instrumentInfo.getInstrumentCategories();
    }

    public List getEdrsForSol(String sol) throws FileFinderException
    {
        List matches = new Vector(); // list of file matches

        String base = _treeRoot.getAbsolutePath() + slash;
        // EDR base is the final part of the path up to a specific EDR
        String base_edr;

        String[] names = _instrumentInfo.getInstrumentNames();

        for (int i = 0; i < names.length; i++)
        {
            // Instruments without a readable folder, or without a readable folder for this sol,
            // are skipped rather than reported; with sol "123" and instrument navcam, the folder
            // checked is <root>/navcam/sol123.
            base_edr = base + names[i] + slash;
            File b = new File(base_edr);
            if (!(b.canRead() && b.isDirectory()))
                continue;
            b = new File(b, "sol" + sol);
            if (!(b.canRead() && b.isDirectory()))
                continue;

            java.io.File[] files = b.listFiles();

            for (int p = 0; p < files.length; p++)
            {
                if (files[p].canRead() && !files[p].isDirectory())
                {
                    String temp = files[p].getName();
                    String full = files[p].getAbsolutePath();
                    // The pattern is applied to the upper-cased file name, while the stored path
                    // keeps its original case.
                    if (_edrPattern.matcher(temp.toUpperCase()).matches())
                    {
                        String type = extractImageType(full, (short) 0);
                        // Files that match the EDR name pattern must also have a source image
                        // type; all others are left out of the EDR list.
                        if (isTypeSource(type))
                            matches.add(full);
                    }
                }
            }
        }
        // An empty list comes back when no instrument has a folder for this sol, or when no file
        // in those folders qualifies.
        return matches;
    }

    public List getRdrsForEdr(String filename, String sol)
            throws FileFinderException
    {
        List all = new Vector();
        List result = new Vector();

        String instrument = extractInstrument(filename, (short) 0);
        String type = extractImageType(filename, (short) 0);
        boolean thumb = isThumbnailType(type);
        boolean nominal = isTypeNominal(type);
        String base = null;

        // Without an instrument the folder cannot be built, so this fails with code -3013 instead
        // of searching.
        if (instrument == null)
        {
            throw new FileFinderException(
                    "Could not extract the instrument type from edr path '" +
                            filename + "'.", -3013);
        }

        // RDRs sit beside their EDR in the same instrument and sol folder, so the instrument
        // extracted from the name must equal the folder name.
        base = _treeRoot.getAbsolutePath() + slash + instrument + slash + "sol" +
                sol + slash;
        File b = new File(base);
        // A missing folder yields an empty Vector, not an error, so queryRdrs can still prepend
        // the EDR to it.
        if (!(b.canRead() && b.isDirectory()))
            return all;

        Pattern p = createRdrPattern(filename);
        List matches = null;

        try
        {
            matches = grabMatchingRdr(base, p);
        }
        catch (FileFinderException e)
        {
            matches = new Vector();
        }

        if (matches.size() > 0)
            all.addAll(matches);

        // with rdrs, now have to clean them for type, only want
        // same type of thumbnail, if edr thumb pick thumb; if not, don't
        String currentPath;
        String currentImageType;
        boolean currentImageThumb; // thumb? flag
        // Keeps only products whose thumbnail status equals the EDR's: a thumbnail EDR gets
        // thumbnail RDRs, and a full-size EDR gets full-size ones.
        for (Iterator i = all.iterator(); i.hasNext();)
        {
            currentPath = (String) i.next();
            currentImageType = extractImageType(currentPath, (short) 1);
            currentImageThumb = isThumbnailType(currentImageType);

            if (currentImageThumb == thumb)
            {
                result.add(currentPath);
            }
        }

        return result;
    }

    /**
     * Extract the SOL value from the given path.
     */
    public String extractSol(String path, short type)
    {
        // The sol is read from the parent folder name, and the type argument is not used. "sol123"
        // gives "123" and "sol1234" gives "1234". "sol12345" is too long, "solabc" fails parsing,
        // and "sol-12" parses to -12 and fails the range check, so all three give null.
        java.io.File f, result = null;
        String solLoc, sol;
        int num;
        f = new java.io.File(path);
        f = f.getAbsoluteFile();
        result = f.getParentFile();

        if (result == null)
            return null;

        solLoc = result.getName();

        if (solLoc != null && (solLoc.length() == 6 || solLoc.length() == 7) &&
                solLoc.startsWith("sol"))
        {
            sol = solLoc.substring(3);
            num = -1;
            try
            {
                num = Integer.parseInt(sol);
            }
            catch (NumberFormatException nfe)
            {
                return null;
            }
            if (num < 0 || num > 9999)
                return null;
            return sol;
        }
        return null;
    }

    public String getSourceProductPath(String rdrPath) throws FileFinderException
    {
        String result = null;
        String filename = extractFilename(rdrPath);
        String instrument = extractInstrument(rdrPath, (short) 1);
        String type = extractImageType(rdrPath, (short) 1);
        // If extractSol returns null, the folder path ends in "solnull", the folder check fails
        // and the method returns null.
        String sol = extractSol(rdrPath, (short) 1);
        boolean nominal = isTypeNominal(type);
        boolean thumb = isThumbnailType(type);
        List matches = new ArrayList();

        Pattern p = createRdrPattern(filename);
        String base = _treeRoot.getAbsolutePath() + slash + instrument + slash +
                "sol" + sol + slash;
        File b = new File(base);
        // When the folder is missing, matches stays the empty list, so the search loop below never
        // runs.
        if (!(b.canRead() && b.isDirectory()))
            ;
        else
        {
            try
            {
                matches = grabMatchingRdr(base, p);
            }
            catch (FileFinderException fe)
            {
                matches = new ArrayList();
            }

        }

        String temp = null;
        int index = 0;
        int size = matches.size();
        boolean notFound = true;

        // Returns the first match, in grabMatchingRdr's order, whose nominal and thumbnail flags
        // both equal the input's; with no such match the result stays null.
        while (index < size && notFound)
        {
            temp = (String) matches.get(index);
            temp = extractImageType(temp, (short) 0);
            if (isTypeNominal(temp) == nominal &&
                    isThumbnailType(temp) == thumb)
            {
                notFound = false;
                result = (String) (matches.get(index));
            }
            index++;
        }
        return result;
    }

    protected void initSolRange()
    {
        // The query methods check each requested sol against this range, built from 1 to 9999,
        // before any folder is read.
        _solRange = new SolRange(1, 9999, 1, false);
    }

    public EdrResult queryEdrs(EdrQuery query) throws FileFinderException
    {
        int sol = query.getSol();
        List edrs = null;
        // check sol value
        if (_solRange.isRangeDefined() && !_solRange.contains(sol))
        {
            // An out-of-range sol fails with code -3027 before the file system is touched.
            throw new FileFinderException(
                    "Invalid sol parameter in request: " + sol, -3027);
        }
        // The integer sol goes through formatSol before it is appended to "sol" to form folder
        // names.
        edrs = getEdrsForSol(formatSol(sol));
        // filter file names using removeRedundant for weird slashes on windows
        // doing things like E:/folder
        edrs = removeRedundantSlashes(edrs);
        EdrResult results = new EdrResult(query, this, edrs);
        return results;
    }

    public RdrResult queryRdrs(RdrQuery query) throws FileFinderException
    {
        int sol = query.getSol();
        String sol_str;
        // check sol value
        if (_solRange.isRangeDefined() && !_solRange.contains(sol))
        {
            throw new FileFinderException(
                    "Invalid sol parameter in request: " + sol, -3027);
        }
        sol_str = formatSol(sol);
        // Each EDR of the query's group gets its own list: the EDR first, followed by the RDRs
        // from getRdrsForEdr, all passed through removeRedundantSlashes.
        Iterator edrIter = query.getEdrGroup().iterator();
        String edrPath;
        List rdrs;
        WriteableRdrResult rdrResult = new RdrResultBase(query);
        while (edrIter.hasNext())
        {
            edrPath = edrIter.next().toString();

            rdrs = getRdrsForEdr(edrPath, sol_str);
            // getRdrsForEdr returns a new Vector on every path that does not throw, so inserting
            // at the front is allowed and touches no other list.
            rdrs.add(0, edrPath);

            rdrs = removeRedundantSlashes(rdrs);
            rdrResult.addAllRdrs(edrPath, rdrs, false);
        }
        return rdrResult;
    }
}
