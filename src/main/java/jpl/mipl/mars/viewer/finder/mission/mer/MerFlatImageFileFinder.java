package jpl.mipl.mars.viewer.finder.mission.mer;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * MerFlatImageFileFinder uses the MER Flat file tree structure
 * to query for a specific image or group of images.  It implements
 * the abstract queryEdrs and queryRdrs from MarsImageFileFinder.
 * It can handle a flat tree organization.
 *
 * MER File tree:
 * Structure is:
 * a single flat directory --> EDRs and RDRs
 *
 * @see MarsImageFileFinder
 */
public class MerFlatImageFileFinder extends MerImageFileFinder
{
    private final String className_ = "MerFlatImageFileFinder";
    public static final String TYPE_IDENTIFIER = "MER_FLAT";

    //   this is the slash used for the current os
    protected final String slash = File.separator;

    public MerFlatImageFileFinder(String rootPath) throws FileFinderException
    {
        super(rootPath);
    }

    public String getType()
    {
        return TYPE_IDENTIFIER;
    }

    /**
     * Only products that are both source and nominal count as EDRs here. Names are matched as
     * listed, without case folding.
     */
    public List getEdrs() throws FileFinderException
    {
        String type;

        List matches = new Vector(); // list of file matches

        String[] names = _treeRoot.list();

        for (int p = 0; p < names.length; p++)
        {
            String temp = names[p];
            if (_edrPattern.matcher(temp).matches())
            {
                type = extractImageType(temp, (short) 0);
                if (isTypeSource(type) && isTypeNominal(type))
                {
                    // Collapses runs of forward slashes and runs of backslashes, e.g.
                    // "root//X.IMG" becomes "root/X.IMG", so the same file always yields the same
                    // string.
                    matches.add((_treeRootStr + slash + temp).replaceAll("/++",
                            "/").replaceAll("\\\\+", "\\\\"));
                }
            }
        }
        return matches;
    }

    /**
     * Returns RDRs from the single root directory with the same thumbnail flag as the EDR, with
     * sources first and the EDR path itself left out.
     */
    public List getRdrsForEdr(String filename) throws FileFinderException
    {
        String instrument = null;
        List result = new Vector();

        instrument = extractInstrument(filename, (short) 0);

        String type = extractImageType(filename, (short) 0);

        boolean thumb = isThumbnailType(type);
        boolean nominal = isTypeNominal(type);
        String temp = null;
        String path = null;

        if (instrument == null)
        {
            // Throws an unchecked IllegalArgumentException rather than FileFinderException, so
            // callers catching only the checked type will not handle it.
            throw new IllegalArgumentException(
                    "MerFlatImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '" +
                            filename + "'.");
        }

        Pattern p = createRdrPattern(filename);
        List matches = null;
        matches = grabMatchingRdr(_treeRootStr, p);

        for (Iterator i = matches.iterator(); i.hasNext();)
        {

            // get current path, sub slashes, and then check for thumb
            path = (String) i.next();
            // The EDR removal below compares strings exactly, so it finds the EDR only when the
            // given filename has the same collapsed form.
            path = path.replaceAll("/++", "/");
            path = path.replaceAll("\\\\+", "\\\\");

            type = extractImageType(path, (short) 1);

            if (thumb == (isThumbnailType(type)))
            {
                result.add(path);
            }
        }

        // put source rdrs at front
        int size = result.size();
        boolean reorder = false;
        // Same move-to-front as in the FEI finder: later indices are unaffected, and sources end
        // up in reverse of their found order.
        for (int index = 0; index < size; index++)
        {
            temp = (String) result.get(index);
            type = extractImageType(temp, (short) 1);
            reorder = isTypeSource(type);
            if (reorder)
            {
                result.remove(index);
                result.add(0, temp);
            }
        }

        // remove matching edrs since it isn't necessary
        // getRdrs has quality which might return an rdr
        // with same file name as edr
        if (result.contains(filename))
            result.remove(filename);
        return result;
    }

    /**
     * Returns the input when it is already a source product. Otherwise it returns the first source
     * in the root with the same thumbnail and nominal flags, or null.
     */
    public String getSourceProductPath(String rdrPath)
            throws FileFinderException
    {
        String result = null;
        String filename = extractFilename(rdrPath);
        // The return value is discarded.
        extractInstrument(rdrPath, (short) 1);
        String type = extractImageType(rdrPath, (short) 1);
        String temp = null;
        boolean thumb = false;
        boolean nominal = false;
        boolean found = false;
        Pattern p = null;

        boolean isEdr = isTypeSource(type);

        if (isEdr)
        {
            result = rdrPath;
        }
        else
        {
            thumb = isThumbnailType(type);
            nominal = isTypeNominal(type);

            p = createRdrPattern(filename);
            List matches = null;
            matches = grabMatchingRdr(_treeRootStr, p);

            if (matches.size() == 0)
                result = null;
            else
            {
                for (Iterator i = matches.iterator(); i.hasNext() && !found;)
                {
                    temp = (String) i.next();
                    type = extractImageType(temp, (short) 0);

                    if (isTypeSource(type) && thumb == (isThumbnailType(type)))
                    {
                        if (nominal == isTypeNominal(type))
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
        List edrs = getEdrs();
        // filter file names using removeRedundant for weird slashes on windows
        // doing things like E:/folder
        edrs = removeRedundantSlashes(edrs);
        EdrResult results = new EdrResult(query, this, edrs);
        return results;
    }

    public RdrResult queryRdrs(RdrQuery query) throws FileFinderException
    {
        Iterator edrIter = query.getEdrGroup().iterator();
        String edrPath;
        List rdrs;
        WriteableRdrResult rdrResult;
        rdrResult = new RdrResultBase(query);
        while (edrIter.hasNext())
        {
            edrPath = edrIter.next().toString();
            rdrs = getRdrsForEdr(edrPath);
            // add the edr as rdr in the front (RDR with EDR type)
            rdrs.add(0, edrPath);
            rdrs = removeRedundantSlashes(rdrs);
            rdrResult.addAllRdrs(edrPath, rdrs, false);
        }
        return rdrResult;
    }
}
