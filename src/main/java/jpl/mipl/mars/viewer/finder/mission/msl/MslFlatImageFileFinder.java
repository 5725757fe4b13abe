package jpl.mipl.mars.viewer.finder.mission.msl;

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
 * Locates all EDRs, and related RDRs, for the MSL mission. Returns the list of EDRs in response to
 * the {@link #getEdrs() getEdrs()} method, and returns the list of RDRs in response to the
 * {@link #getRdrsForEdr(String) getRdrsForEdr(String)} method. Input to this FileFinder should be
 * a directory containing all MSL images.
 * @category finder
 */
public class MslFlatImageFileFinder extends MslImageFileFinder
{
	/**
	 * Holds the path separator of the running platform; getEdrs joins the tree root and each entry
	 * name with it.
	 */
	private final String className_ = "MslFlatImageFileFinder";

	public static final String TYPE_IDENTIFIER = "MSL_FLAT";
	protected final String slash = File.separator;

	public MslFlatImageFileFinder(String treeRootStr) throws FileFinderException
	{
		super(treeRootStr);
	}

	/**
	 * Returns a string identifying this FileFinder.
	 * 
	 * @return A String identifying this FileFinder.
	 */
	@Override
	public String getType()
	{
		return TYPE_IDENTIFIER;
	}

	/**
	 * Lists only the direct entries of the tree root, without descending into subdirectories. An
	 * entry is kept only if it matches the EDR pattern, its image type is a source type and it is
	 * nominal.
	 */
	public List getEdrs() throws FileFinderException
	{
		String edrPathname;
		String imageType;
		boolean isNominal;

		List list = new Vector();

		String[] list_of_files = _treeRoot.list();
		for (int i = 0; i < list_of_files.length; ++i)
		{
			edrPathname = list_of_files[i];
			// image filespecs must match general pattern
			if (!getEdrPattern().matcher(edrPathname).matches())
				continue;
			// Runs of forward slashes collapse to one, and runs of backslashes collapse to one
			// backslash, so "root//x" becomes "root/x".
			imageType = extractImageType(edrPathname, (short) 0);
			isNominal = isNominal(edrPathname);
			if (isTypeSource(imageType) && isNominal)
				list.add((_treeRootStr + slash + edrPathname).replaceAll("/++", "/").replaceAll(
						"\\\\+", "\\\\"));

		}
		/* ASSERT: list contains pathnames to only the source EDRs. */
		return list;

	}

	/**
	 * Returns the RDRs whose file names match a pattern built from the given EDR name. An RDR is
	 * kept only when its thumbnail status equals the EDR's. Throws IllegalArgumentException when
	 * no instrument can be extracted from the name.
	 */
	public List getRdrsForEdr(String edrPathname) throws FileFinderException
	{
		String instrument = null;
		boolean isThumbnail;

		List list = new Vector();

		instrument = extractInstrument(edrPathname, (short) 0);
		extractImageType(edrPathname, (short) 0);
		isThumbnail = isThumbnail(edrPathname);
		isNominal(edrPathname);

		if (instrument == null)
			throw new IllegalArgumentException(
					"MslFlatImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '"
							+ edrPathname + "'.");
		/*
		 * The edr pathname, which is actually a filename here, is used to create a regular
		 * expression with which to query for RDRs.
		 */
		Pattern pattern = createRdrPattern(edrPathname);

		List filteredList = grabMatchingRdr(this._treeRootStr, pattern);

		Iterator it = filteredList.iterator();
		while (it.hasNext())
		{
			// Paths are normalized here so they compare equal to the slash-normalized EDR path
			// removed below.
			String item = ((String) it.next()).replaceAll("/++", "/").replaceAll("\\\\+", "\\\\");
			extractImageType(item, (short) 1);
			boolean isRdrThumbnail = isThumbnail(item);

			if (isRdrThumbnail == isThumbnail)
				list.add(item);
		}
		/* Put the source RDRs at the head of the list. */
		int count = list.size();
		for (int i = 0; i < count; ++i)
		{
			String rdrPathname = (String) list.get(i);
			String rdrImageType = extractImageType(rdrPathname, (short) 1);
			if (isTypeSource(rdrImageType))
			{
				list.remove(i);
				list.add(0, rdrPathname);
			}

		}
		sortImageList(list);
		// The EDR itself may match its own pattern; it is dropped so that queryRdrs can insert it
		// once at the head.
		if (list.contains(edrPathname))
			list.remove(edrPathname);
		return list;

	}

	/**
	 * A source-type image is its own source. Otherwise the first matching RDR that is a source
	 * type and agrees in thumbnail and nominal status is returned, or null if there is none.
	 */
	@Override
	public String getSourceProductPath(String imagePathname) throws FileFinderException
	{
		String isolatedFileName = null;
		String datatype = null;
		String sourcePathname = null;

		isolatedFileName = extractFilename(imagePathname);
		extractInstrument(imagePathname, (short) 1);
		datatype = extractImageType(imagePathname, (short) 1);

		if (isTypeSource(datatype))
			return imagePathname;

		boolean isThumbnail = isThumbnail(isolatedFileName);
		boolean isNominal = isNominal(isolatedFileName);
		Pattern rdrSearchRegExp = createRdrPattern(isolatedFileName);
		List filteredList = grabMatchingRdr(_treeRootStr, rdrSearchRegExp);

		if (filteredList.size() == 0)
			sourcePathname = null;
		else
		{
			Iterator it = filteredList.iterator();
			boolean foundSource = false;
			while (!foundSource && it.hasNext())
			{
				String item = (String) it.next();
				String rdrImageType = extractImageType(item, (short) 0);
				if (!isTypeSource(rdrImageType))
					continue;
				/* Don't want to match NOM with MAG or hires with thumbnails. */
				boolean isRdrThumbnail = isThumbnail(item);
				boolean isRdrNominal = isNominal(item);
				if (isThumbnail == isRdrThumbnail && isNominal == isRdrNominal)
				{
					sourcePathname = item;
					foundSource = true;

				}

			}

		}

		return sourcePathname;
	}

	/**
	 * The EDR list is normalized again before being wrapped in the result.
	 */
	@Override
	public EdrResult queryEdrs(EdrQuery query) throws FileFinderException
	{
		List edrs = getEdrs();
		edrs = removeRedundantSlashes(edrs);
		EdrResult result = new EdrResult(query, this, edrs);
		return result;

	}

	@Override
	public RdrResult queryRdrs(RdrQuery query) throws FileFinderException
	{
		Iterator it = query.getEdrGroup().iterator();
		WriteableRdrResult result = new RdrResultBase(query);
		while (it.hasNext())
		{
			// getRdrsForEdr leaves the EDR out of its list, so it is added here exactly once.
			String edrIdentifier = it.next().toString();
			List rdrNamesForEdrIdentifier = getRdrsForEdr(edrIdentifier);

			// Put the source at the top.
			rdrNamesForEdrIdentifier.add(0, edrIdentifier);
			rdrNamesForEdrIdentifier = removeRedundantSlashes(rdrNamesForEdrIdentifier);
			result.addAllRdrs(edrIdentifier, rdrNamesForEdrIdentifier, false);

		}
		return result;

	}

}
