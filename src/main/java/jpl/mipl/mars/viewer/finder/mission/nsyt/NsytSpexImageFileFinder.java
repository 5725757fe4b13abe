package jpl.mipl.mars.viewer.finder.mission.nsyt;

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
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * A class for finding NSYT SPEX image products in a local MIPL directory tree. EDRs are looked up per sol and
 * instrument directory, RDRs are looked up per EDR in the matching RDR instrument directory.
 *
 *
 */

public class NsytSpexImageFileFinder extends NsytImageFileFinder {

	/**
	 * Only a label for log messages; it plays no part in the search.
	 */
	private final String className_ = "NsytSpexImageFileFinder"; // For logging


	/** Constant identifying type of mission */
	public static final String TYPE_IDENTIFIER = "NSYT_SPEX";


	/** System specific file separator. */
	protected final String slash;
	/**  Path prefix for the EDR files. */
	protected final String path_prefix_edr;
	/** Path prefix to the RDR files. This has the instrument name appended to it. */
	protected final String path_prefix_rdr;


	/**
	 * Set to <code>true</code> if a missing directory constitutes an error on the part of the query.
	 */
	protected boolean _missingDirectoryIsError;


	/**
	 */
	public NsytSpexImageFileFinder(String rootDir) throws FileFinderException
	{
		super(rootDir);
		// Uses the platform separator, so a local tree reads as root, sol, mipl, edr or rdr, then
		// the instrument directory.
		slash = File.separator;
		path_prefix_edr = slash + "mipl" + slash + "edr" + slash;
		path_prefix_rdr = slash + "mipl" + slash + "rdr" + slash;
		// By default a missing sol directory just yields an empty result; set to true to throw
		// error -3011 instead.
		_missingDirectoryIsError = false;

	}

	/**
	 * Returns an identifier for the type of mission this class searches.
	 *
	 */
	@Override
	public String getType()
	{
		// Same value as TYPE_IDENTIFIER.
		return "NSYT_SPEX";
	}

	/**
	 * Returns a list of EDRs for a particular sol. This will not return RDRs.
	 */
	public List getEdrsForSol(String sol, boolean versionSort) throws FileFinderException
	{

		String fileName;
		File dir;
		String dirPath;
		Object objAddr[];
		String instNames[];
		List<String> edrList;
		int i, j;
		String edrDir = null;

		objAddr = null;
		objAddr = null;
		objAddr = null;
		objAddr = null;
		objAddr = null;

		edrList = new Vector<String>();
		//	Creating directory to search

		// Append the SOL to the root.
		edrDir = _treeRootStr + sol + path_prefix_edr;

		//	Checking that the directory exists
		if ((new File(edrDir).getAbsoluteFile().exists() == false) && (_missingDirectoryIsError)) {
			// Only the sol's EDR directory is checked here. Missing instrument directories below
			// it are always skipped, even when the flag is set.
			throw new FileFinderException("Path base '" + edrDir + " does not exist.  Cannot proceed.",
					-3011);
		}

		//      Adding the esoteric path elements keep tacking on to the edrDir variable which now contains the directory
		// for the subframe

		//      Pass through each instrument directory below the EDR directory.
		instNames = this.getInstrumentTypes();
		for (i = 0; i < instNames.length; i++) {
			dirPath = edrDir + instNames[i] + File.separator;
			dir = new File(dirPath).getAbsoluteFile();
			if (!dir.exists()) {
				continue;
			}

			objAddr = dir.list();
			for (j = 0; j < objAddr.length; j++) {
				fileName = (String) objAddr[j];
				// A file is kept only if its name matches the EDR pattern and its image type is a
				// source type. Entries are stored as full paths, directory plus name.
				if (_edrPattern.matcher(fileName).matches()) {

					if (isTypeSource(extractImageType(fileName, (short) 0))) {
						edrList.add(dirPath + fileName);
					}
				}
			}
		}

		// Filter redundant versions...
		if (versionSort) {
			// When versionSort is false, every version of a product stays in the list.
			edrList = getBestRdrs(edrList);
		}


		return edrList;
	}

	/**
	 * Returns the RDRs of the given EDR found in the sol's RDR directory, keeping only those whose thumbnail status
	 * matches the EDR's.
	 *
	 * @throws FileFinderException
	 */
	public List getRdrsForEdr(String edrFile, String solStr) throws FileFinderException
	{
		List<String> rdrFiles;
		List<String> rdrList, filteredList;
		String type, filename, dirPath;
		File rdrDir;
		Pattern rdrPattern;
		int i;
		String instId;
		boolean edrIsThumb;
		Vector<String> srcList;
		Object objAddr[];

		objAddr = null;
		rdrList = new Vector<String>();
		rdrFiles = new Vector<String>();
		srcList = new Vector<String>();
		filteredList = new Vector<String>();
		objAddr = null;
		objAddr = null;
		objAddr = null;
		objAddr = null;

		// Get the instrument id.
		instId = extractInstrument(edrFile, (short) 0);
		type = extractImageType(edrFile, (short) 0);
		// The EDR's thumbnail status decides which RDRs survive the filter at the end.
		edrIsThumb = isThumbnailType(type);


		// Build the directory structure and check that it exists
		if (instId == null) {
			// Checked before building the path, since a null id would otherwise be concatenated as
			// the text "null" into the directory name.
			String msg = "Could not extract the instrument type from edr path '" + edrFile + "'.";
			throw new FileFinderException(msg, -3013);
		}
		// The sol comes from the caller, not from the EDR path.
		dirPath = _treeRootStr + solStr + path_prefix_rdr + instId + slash;

		rdrDir = new File(dirPath).getAbsoluteFile();


		if ((!rdrDir.exists()) && (_missingDirectoryIsError)) {
			throw new FileFinderException("Path base '" + dirPath + " does not exist.  Cannot proceed.",
					-3011);
		}

		// Build the regular expression for the rdr files
		rdrPattern = createRdrPattern(edrFile);

		// Search the directory for all matching rdr files.
		dirPath = dirPath + "";
		rdrDir = new File(dirPath);
		// A missing or unreadable directory gives an empty result when _missingDirectoryIsError is
		// false.
		if (rdrDir.canRead()) {
			rdrFiles = grabMatchingRdr(dirPath, rdrPattern);	// For
			// instances
			// where
			// there is
			// only one.
			if (rdrFiles.size() > 0) {
				srcList.addAll(rdrFiles);
			}
		}


		// Extract type from rdr file name
		// Filter based on based on type... if edr is a thumbnail type, then our list of rdrs MUST also be a THUMBNAIL
		// type...
		for (i = 0; i < srcList.size(); i++) {
			rdrList = srcList;	// Base list (do nothing)
			filename = rdrList.get(i);
			// RDR names are parsed with type 1, while the EDR above used type 0.
			type = extractImageType(filename, (short) 1);
			// Thumbnail EDRs keep only thumbnail RDRs, and full-size EDRs keep only full-size
			// RDRs.
			if (isThumbnailType(type) == edrIsThumb) {
				filteredList.add(filename);
			}
		}

		// The EDR itself is not in this list; queryRdrs inserts it.
		return filteredList;
	}

	/**
	 * Returns the sol in the given path. If the given path is an RDR or overlay image, we'll look at the source
	 * product's path.
	 */
	public String extractSol(String filenameOrPath, short type)
	{
		String sol = null;
		int i;
		boolean parentsExist;
		File path;
		String img_type;

		parentsExist = true;
		// Made absolute so that a relative name still has a parent chain to walk.
		path = new File(filenameOrPath).getAbsoluteFile();
		img_type = this.extractImageType(filenameOrPath, type);

		// Type 0 walks four levels. For root/sol/mipl/edr/inst/file the parents are inst, edr,
		// mipl and then sol. This branch is tested first, so the source-type branch below only
		// runs for non-zero types.
		if (type == 0) {
			// Check four levels for the sol
			for (i = 0; (parentsExist) && (i < 4); i++) {
				path = path.getParentFile();
				if (path == null) {	// Then we've hit the root, get out.
					parentsExist = false;
				}
			}

			if (parentsExist) {
				sol = path.getName();
			}
		}
		else if (isTypeSource(img_type)) {
			// Any non-zero type whose image type is a source type walks six levels, even if the
			// type is not 1.
			for (i = 0; (parentsExist) && (i < 6); i++) {
				path = path.getParentFile();
				if (path == null) {	// Then we've hit the root, get out.
					parentsExist = false;
				}
			}

			if (parentsExist) {
				sol = path.getName();
			}
		}
		else if (type == 1) {
			for (i = 0; (parentsExist) && (i < 6); i++) {
				path = path.getParentFile();
				if (path == null) {	// Then we've hit the root, get out.
					parentsExist = false;
				}
			}

			if (parentsExist) {
				sol = path.getName();
			}

		}
		else {
			// Thrown only for a type other than 0 or 1 whose image type is not a source type.
			throw new IllegalArgumentException(
			"NsytSpexImageFileFinder::extractSol(): Unrecognized type parameter: " + type);
		}

		// A path too shallow to reach the sol level gives null rather than a partial name.
		if (parentsExist == false) {	// Then we could not find the proper sol directory. Return null to indicate we
			// could not extract a
			// sol directory.
			sol = null;
		}

		return sol;
	}


	/**
	 * Returns the source product path fo the given overlay or RDR filename/path. It is assumed that the file is an
	 * overlay or RDR (no error checking). The source is searched for by name pattern in the EDR directory for nominal
	 * types, otherwise in the linear RDR directory. Returns null if nothing matches. If a source product path is
	 * passed in, it is returned as is.
	 */
	@Override
	public String getSourceProductPath(String overlayFilename) throws FileFinderException
	{
		List<String> rdrList;
		String tmpStr;
		Object objAddr[];
		String solStr, assocProdFilename, overlayType, ext;
		String rootDir, instrument;
		StringBuffer pathbuff;

		objAddr = null;
		objAddr = null;
		objAddr = null;
		objAddr = null;
		rdrList = null;
		objAddr = null;
		tmpStr = null;

		rootDir = null;
		instrument = null;
		assocProdFilename = null;
		ext = null;
		pathbuff = new StringBuffer();
		solStr = null;

		// Are we dealing with a source product? If so the first filename is the one...
		assocProdFilename = this.extractFilename(overlayFilename);
		instrument = extractInstrument(overlayFilename, (short) 1);
		overlayType = extractImageType(overlayFilename, (short) 1);
		// Source products return unchanged before any sol lookup, so they never raise -3016.
		if (isTypeSource(overlayType)) { // Then we've already found the source product
			return overlayFilename;
		}

		solStr = extractSol(overlayFilename, (short) 1);

		// A null or empty sol throws -3016 instead of returning null.
		if ((solStr != null) && (!solStr.equals(""))) {
			boolean nominal;
			nominal = isTypeNominal(overlayType);

			// The source could be either nominal or thumbnail. Need to filter the name angain.
			pathbuff.append(_treeRootStr).append(solStr).append(slash);
			if (nominal) {
				pathbuff.append(path_prefix_edr).append(instrument).append(slash);
			}
			else {
				pathbuff.append(path_prefix_rdr).append(instrument).append(slash).append("linear").append(slash);
			}
			// The pattern is built from the overlay's own file name, so the source is found by
			// name rather than by a stored link.
			rdrList = grabMatchingRdr(pathbuff.toString(), createRdrPattern(assocProdFilename));
			if (rdrList.size() == 0) {
				// An empty search gives null, not an empty string.
				rdrList = null;
			}
		}
		else {
			throw new FileFinderException("Could not detemine the SOL for the given filename: " + overlayFilename,
					-3016);
		}

		tmpStr = null;
		if (rdrList != null) {
			// With several matches, the first one in the returned order wins.
			tmpStr = (String) rdrList.get(0);
		}
		return tmpStr;
	}


	@Override
	protected void initSolRange()
	{
		// Sols 1 to 9999 in steps of 1, so sol 0 is rejected here, unlike in the w10n finder.
		_solRange = new SolRange(1, 9999, 1, false);
	}

	@Override
	public EdrResult queryEdrs(EdrQuery q) throws FileFinderException {
		int sol;
		Object param;
		String s;

		sol = q.getSol();
		// An out-of-range sol fails with -3027 before any directory is touched.
		if ( _solRange.isRangeDefined() && ! _solRange.contains(sol) ) {

			// Invalid sol selection...
			throw new FileFinderException("Invalid sol parameter in request: " + sol,
					-3027);
		}
		else {

			// Convert to string
			s = this.formatSol(sol);
		}

		// Check for a parameter filter
		boolean filtVers = true;
		param = q.getParameter("filterVersions");
		if ( param != null ) {
			// The default is true. Any value that is not "true" (ignoring case) turns version
			// filtering off.
			filtVers = Boolean.parseBoolean(param.toString());
		}

		List edrList = getEdrsForSol(s, filtVers);
		EdrResult eq = new EdrResult(q, this, removeRedundantSlashes(edrList));

		return eq;
	}

	@Override
	public RdrResult queryRdrs(RdrQuery q) throws FileFinderException {

		int sol;
		String s;

		sol = q.getSol();
		if ( _solRange.isRangeDefined() && ! _solRange.contains(sol) ) {

			// Invalid sol selection...
			throw new FileFinderException("Invalid sol parameter in request: " + sol,
					-3027);
		}
		else {

			// Convert to string
			s = this.formatSol(sol);
		}

		// Process all RDRs associated with each EDR
		Iterator eii = q.getEdrGroup().iterator();
		WriteableRdrResult rr = new RdrResultBase(q);
		List rdrList;
		String edr;
		while (eii.hasNext()) {
			edr = eii.next().toString();
			// Every EDR in the group is searched under the query's sol.
			rdrList = getRdrsForEdr(edr, s);

			// Insert the source EDR at location 0 of list
			rdrList.add(0, edr);
			rr.addAllRdrs(edr, removeRedundantSlashes(rdrList), false);
		}

		return rr;
	}
}
