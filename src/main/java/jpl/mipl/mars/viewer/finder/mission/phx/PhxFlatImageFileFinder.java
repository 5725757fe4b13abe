package jpl.mipl.mars.viewer.finder.mission.phx;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * Phoenix image file finder for a single flat directory that holds both
 * the EDRs and their RDRs.
 *
 */
public class PhxFlatImageFileFinder extends PhxImageFileFinder {

	private final String className_ = "PhxFlatImageFileFinder";

	public static final String TYPE_IDENTIFIER = "PHX_FLAT";
	
	//Used to correct slashes on Windows when building filenames
	protected final String slash = File.separator;
	
	public PhxFlatImageFileFinder(String treeRootStr) throws FileFinderException {
		super(treeRootStr);
	}

	/**
	 * Utility method to identify this implementation.
	 *
	 * @return Type of this implemention
	 */
	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}

	/**
	 * Method to get a list of files that represent EDRs only.  Only source,
	 * nominal images in the tree root are returned.
	 */
	public List getEdrs() throws FileFinderException {
		Matcher matcher = null;
		Object obj = null;
		List retval = null;
		retval = new Vector();
		String[] list = _treeRoot.list();
		for (int idx = 0; idx < list.length; idx++) {
			String item = list[idx];
			matcher = _edrPattern.matcher(item);
			if (matcher.matches()) {
				String imageType = extractImageType(item, (short)0);
				if (this.isTypeSource(imageType) && this.isTypeNominal(imageType) == true) {
					// Collapses runs of "/" and of "\" into single separators. For example,
					// "/data/" + "/" + "A.IMG" becomes "/data/A.IMG".
					retval.add((_treeRootStr + slash + item).replaceAll("/++", "/").replaceAll("\\\\+", "\\\\"));
				}
			}
		}
		return retval;
	}

	/**
	 * Method to return a list of RDR files for the specified EDR.
	 */
	public List getRdrsForEdr(String edr) throws FileFinderException {
		// Throws IllegalArgumentException when the instrument cannot be taken from edr. Only RDRs
		// whose thumbnail flag equals the EDR's are kept.
		List retval = new Vector();
		String instrument = extractInstrument(edr, (short)0);
		String imageType = extractImageType(edr, (short)0);
		boolean isThumb = isThumbnailType(imageType);
		boolean isNominal = isTypeNominal(imageType);
		Object obj = null;
		if (instrument == null) {
			throw new IllegalArgumentException("PhxFlatImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '" +
					edr + "'.");
		}
		Pattern pattern = createRdrPattern(edr);
		List allRdrs = grabMatchingRdr(_treeRootStr, pattern);
		Iterator iter = allRdrs.iterator();
		while ( iter.hasNext() ) {
			String rdrStr = (String)(iter.next());
			rdrStr = rdrStr.replaceAll("/++", "/").replaceAll("\\\\+", "\\\\");
			String rdrType = extractImageType(rdrStr, (short)1);
			if (isThumbnailType(rdrType) == isThumb) {
				retval.add(rdrStr);
			}
		}

		//The SOURCE type represents the original Image, so move it to the front of the line
		int listSize = retval.size();
		// Removing at idx and reinserting at 0 shifts the earlier items right by one. The item
		// after nextItem therefore stays at idx + 1, and none is skipped.
		for (int idx = 0; idx < listSize; idx++) {
			String nextItem = (String)retval.get(idx);
			imageType = extractImageType(nextItem, (short)1);
			if (this.isTypeSource(imageType)) {
				retval.remove(idx);
				retval.add(0, nextItem);
			}
		}
		this.sortImageList(retval);
		// The comparison is an exact string match against the normalized RDR paths, so edr is
		// removed only when it is in the same form.
		if (retval.contains(edr)) {
			retval.remove(edr);
		}
		return retval;
	}

	/**
	 * Returns the source product for an image.  A source type image is its
	 * own source product; otherwise the matching source RDR with the same
	 * thumbnail and nominal type is returned, or null if there is none.
	 *
	 * @param path Name of the image to check
	 * @return Path of the source product.  Null otherwise
	 */
	@Override
	public String getSourceProductPath(String path) throws FileFinderException {
		Matcher matcher = null;
		Object obj = null;
		List retval = null;
		String sourceProductPath = null;
		Iterator iter = null;
		Object obj2 = null;
		String imageType = null;
		boolean isTypeSource = false;
		boolean isThumb = false;
		boolean isTypeNominal = false;
		Object obj3 = null;
		Object obj4 = null;
		String item = null;
		int idx = 0;
		int size = 0;
		String filename = extractFilename(path);
		String instrument = extractInstrument(path, (short)1);
		imageType = extractImageType(path, (short)1);
		// Source-type images return the given path unchanged.
		if (isTypeSource(imageType)) {
			return path;
		}
		isThumb = isThumbnailType(imageType);
		isTypeNominal = isTypeNominal(imageType);
		// Candidates are matched by file name only, within the tree root.
		List list = grabMatchingRdr(_treeRootStr, createRdrPattern(filename));
		if (list.size() == 0) {
			sourceProductPath = null;
		}
		else {
			iter = list.iterator();
			boolean foundMatch = false;
			// The first source RDR in list order with the same thumbnail and nominal flags wins.
			while (foundMatch == false && iter.hasNext()) {
				item = (String)iter.next();
				imageType = extractImageType(item, (short)0);
				if (isTypeSource(imageType)) {
					if (isThumb == isThumbnailType(imageType) && isTypeNominal == isTypeNominal(imageType)) {
						sourceProductPath = item;
						foundMatch = true;
					}
				}
			}
		}
		return sourceProductPath;
	}

	@Override
	public EdrResult queryEdrs(EdrQuery query) throws FileFinderException {
		List edrs = this.getEdrs();
		edrs = removeRedundantSlashes(edrs);
		EdrResult result = new EdrResult(query, this, edrs);
		return result;
	}

	@Override
	public RdrResult queryRdrs(RdrQuery query) throws FileFinderException
	{
		//Create the necessary containers for the results
		String edr;
		Iterator iter = query.getEdrGroup().iterator();
		// Each EDR is mapped to its own RDR list, with the EDR itself first.
		WriteableRdrResult result = new RdrResultBase(query);
		while (iter.hasNext()) {
			edr = iter.next().toString();
			List rdrs = getRdrsForEdr(edr);
			//We want the EDR to be in the list first
			rdrs.add(0, edr);
			rdrs = removeRedundantSlashes(rdrs);
			result.addAllRdrs(edr, rdrs, false);
		}
		return result;
	}
}
