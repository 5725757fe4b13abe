package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.io.File;
import java.text.DecimalFormat;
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
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * File finder for MSL MMM V2 with a local file system.
 * 
 */
public class MmmV2PdsLocalImageFileFinder extends MmmV2PdsImageFileFinder {

    private final String className_ = "MslMmmV2PdsLocalImageFileFinder"; 
	/**
	 * Set to true to make a missing or non-directory sol folder throw; otherwise it is reported on
	 * stderr and skipped.
	 */
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslmmm.pdslocal.failonerror";
	public static final String TYPE_IDENTIFIER = "MSL_MALIN_PDS_LOCAL";
	protected final String slash = File.separator;
	protected final String path_prefix_rdr = slash + "DATA" + slash + "RDR" + slash + "SURFACE";
	protected boolean _missingDirectoryIsError = false;
    protected DecimalFormat _pdsSolFormatter;
	protected MmmV2PdsLocalInstrumentPaths _instrumentPaths;

	/**
	 * Constructor.
	 * 
	 * @param treeRoot The root of the image file tree.
	 */
	public MmmV2PdsLocalImageFileFinder (String treeRoot) throws FileFinderException {

		super (treeRoot);

		// Runs after the super constructor, so code run by that constructor sees the default
		// false.
		checkOverrides ();

		// Instrument folders are scanned once here; folders created later are not searched.
		_instrumentPaths = new MmmV2PdsLocalInstrumentPaths(treeRoot);

		// This class overrides getEdrThumbnail without using the selector, so it is cleared.
		_thumbnailSelector = null;

	} // End constructor.


	/**
	 * Checks system property overrides, if any, and updates the local
	 * settings.
	 */
	protected void checkOverrides () {

		// See if an exception should be thrown when a required directory
		// is not found.
		String booleanStr = System.getProperty (PROPERTY_FAIL_ON_ERROR);

		// An unset or empty property keeps the default. Any value other than "true", in any letter
		// case, sets false.
		if (booleanStr != null && !booleanStr.equals("")) {
			_missingDirectoryIsError = (Boolean.parseBoolean(booleanStr));
		}

	} // End checkOverrides().


	/**
	 * Returns the type of this file finder.
	 * 
	 * @return A String indicating the implementation-specific type.
	 */
	public String getType() {

		return TYPE_IDENTIFIER;

	} // End getType().


	/**
	 * Returns a list of EDRs associated with the requested sol.
	 *
	 * @param sol A String representation of the requested sol.
	 * @param filterVersions If the method should return only the best of
	 * each EDR version group.
	 * @return A List of Strings, one per product path.
	 */
	public List getEdrsForSol (String sol, boolean filterVersions)
							throws FileFinderException {

		File solFolder = null;
		List edrs = new Vector();
		List<String> rawProductEntries = null;
		String[] searchPaths = _instrumentPaths.getSearchPaths();

		for (int i=0; i<searchPaths.length; i++) {

			String instrumentFolder = searchPaths [i];

			// Example: root/MSLMST_0001//DATA/RDR/SURFACE/0601/. path_prefix_rdr already starts
			// with a separator, so stored paths go through removeRedundantSlashes.
			String solFolderPath = _treeRootStr + slash + instrumentFolder + slash + path_prefix_rdr + slash + sol + slash;
			solFolder = new File (solFolderPath);
	
			// One missing instrument folder skips only that instrument unless fail-on-error is
			// set.
			if (!solFolder.exists()) {
	
				if (_missingDirectoryIsError) {
					throw new FileFinderException ("MslMmmV2PdsLocalImageFileFinder::getEdrsForSol(): Could not find directory:\n" + solFolder.getAbsolutePath(), -3011);
				}
				else {
					System.err.println ("Warning: File finder '" + getType() + "' could not find rdr directory: \n" + solFolder.getAbsolutePath());
					continue;
				}
			}
	
			if (!solFolder.isDirectory()) {
	
				if (_missingDirectoryIsError) {
					throw new FileFinderException ("MslMmmV2PdsLocalImageFileFinder::getRdrs(): Expected directory but found a file:\n" + solFolder.getAbsolutePath(), -3011);
				}
				else {
					System.err.println ("Warning: File finder '" + getType() + "' found file but expected directory:\n" + solFolder.getAbsolutePath());
					continue;
				}
			}
	
			// The search results
			rawProductEntries = _directorySearcher.searchRegex(solFolder, EDR_REGEX);
			
			String isource;
			boolean srcOk = false;
			String category = null;
			
			for (String rawProductEntry : rawProductEntries) {
	
				category = null;
				try {
					category = extractInstrumentCategory(rawProductEntry);
				}
				catch (IllegalArgumentException e) {
					// Ignore
				}
				
				// Entries whose instrument category cannot be extracted are dropped without a
				// warning.
				if (category == null) {
					continue;
				}
				
				// Get the type of this product
				isource = extractImageType(rawProductEntry, (short) 0);
				
				srcOk = isTypeSource (isource);
	
				// Only source-type products count as EDRs here.
				if (srcOk) {
					edrs.add (removeRedundantSlashes (solFolderPath + rawProductEntry));
				}
	
			} // End loop for each raw EDR product.

		} // End for each instrument type.


		// Grab just the best edrs if asked.
		if (filterVersions) {
			// Optionally filter out older versions from the group.
			edrs = getBestRdrs(edrs);
		}		

		return edrs;

	} // End getEdrsForSol().


	/**
	 * Finds an return the RDRs for a given EDR.
	 * 
	 * @param edr The EDR or VIS to find, whole file path included.
	 * @return A List of Strings representing the paths to the RDR
	 * products associated with the requested EDR.
	 */
	public List getRdrsForEdr (String edr) throws FileFinderException {

		List granules = null;
		List results = new Vector();
		List searchResults = new Vector();
		File solFolder = null;
		String rdr = null;
		Pattern pattern = null;

		boolean isThumb = false;
		boolean isNominal = true;

		String category = extractInstrumentCategory (edr);
		extractImageType(edr, (short) 0);
		isThumb = isThumbnail(edr);
		isNominal = isNominal(edr);
		
		if (category == null) {
			throw new IllegalArgumentException("MslMmmV2PdsLocalImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '" + edr + "'.");
		}

		pattern = createRdrPattern(edr);

		File dir = (new File(edr)).getParentFile();
		String path = null;

		// Add more directories if necessary.
		String[] searchPaths = new String [] {
				dir.getAbsolutePath()
		};

		for (int k=0; k<searchPaths.length; k++) {

			// Search each link in turn.  Stop if a directory is not found.
			path = searchPaths [k];

			solFolder = new File(path);

			if (!solFolder.exists()) {

				if (_missingDirectoryIsError) {
					throw new FileFinderException ("MslMmmV2PdsLocalImageFileFinder::getRdrs(): Could not find rdr directory:\n" + solFolder.getAbsolutePath(), -3011);
				}
				else {
					System.err.println ("Warning: File finder '" + getType() + "' could not find rdr directory: \n" + solFolder.getAbsolutePath());
					// Without fail-on-error, a bad directory ends the search and returns whatever
					// was found so far.
					return results;
				}
			}

			if (!solFolder.isDirectory()) {

				if (_missingDirectoryIsError) {
					throw new FileFinderException ("MslMmmV2PdsLocalImageFileFinder::getRdrs(): Expected directory but found a file:\n" + solFolder.getAbsolutePath(), -3011);
				}
				else {
					System.err.println ("Warning: File finder '" + getType() + "' found file but expected directory:\n" + solFolder.getAbsolutePath());
					return results;
				}
			}

			// Append -- without instrument categories removed -- to search results.
			granules = grabMatchingRdr(solFolder.getAbsolutePath(), pattern);

			if (granules != null && !granules.isEmpty()) {
				searchResults.addAll(granules);
			}

		} // End for each search path.


		// Remove items of the wrong type from the large set of search results and then add
		// items appropriate for this instrument category.
		for (Iterator it = searchResults.iterator(); it.hasNext(); /**/) {
			rdr = it.next().toString();
			rdr = removeRedundantSlashes (rdr);

			// Keeps only products of the same kind as the EDR, either thumbnail or full size.
			if (isThumbnail (rdr) == isThumb) {
				results.add (rdr);
			}
		} // Strip out RDRs of the wrong type (thumbnail vs. precise).


		// Grab just the best rdrs.
		results = getBestRdrs(results);
		
		
		// Sort whatever is left
		sortImageList(results);

		// Remove the original edr if present.
		if (results.contains (edr)) {
			// contains() compares exact strings, so the EDR is removed only when it is given in
			// the same normalised absolute form. queryRdrs puts it back at the front.
			results.remove(edr);
		}
				
		return results;

	} // End getRdrsForEdr().


	/**
	 * Return the source product associated with the given product.
	 *
	 * @param productPath The path to the image whose source product
	 * you are trying to find.
	 * @return The file path to the source image.
	 * 
	 * @throw FileFinderException
	 */
	public String getSourceProductPath (String productPath) throws FileFinderException {

		String product = null;
		String name = null;
		String type = null;
		String instrument = null;
		boolean isThumb = false;
		boolean isNominal = false;
		boolean match = false;

		product = extractFilename (productPath);

		// Does this look like an edr?
		instrument = extractInstrument(productPath, (short) 1);

		type = extractImageType (productPath, (short) 1);

		if (isTypeSource (type)) {
			return productPath;
		}

		isThumb = isThumbnail (product);
		isNominal = isNominal (product);
		match = false;
		name = null;

		Pattern pattern = createRdrPattern(product);

		// grabMatchingRdr lists a single directory, so only files directly under the tree root are
		// candidates.
		List rdrs = grabMatchingRdr(_treeRootStr, pattern);

		if (rdrs.size() == 0)
		{
			name = null;
		}
		else
		{
			// Great, a possible match - see if it has the right parameters
			Iterator it = rdrs.iterator();

			name = null;
			// The first source-type candidate whose thumbnail and nominal flags both match the
			// product wins; the result is null if none does.
			while ((!match) && it.hasNext()) {
				String s = (String)it.next();
				String k = extractImageType(s, (short) 0);

				if (!isTypeSource(k)) continue;


				if (isThumb == isThumbnail(s) && isNominal == isNominal(s))
				{

					name = s;
					match = true;
				}
			}

		}

		return name;

	} // End getSourceProductPath().


	/**
	 * Query semantics. Should queries be Sol-based or can they be the
	 * general parameter approach?
	 * 
	 * @param query An EdrQuery object containing parameters of the
	 * query.
	 */
	public EdrResult queryEdrs (EdrQuery query) throws FileFinderException {

		EdrResult results = null;
		String solStr = null;
		boolean filter = true;
		Object filterObj = null;

		int theSol = query.getSol();

		// The sol is checked only when a range is defined; out-of-range sols throw -3027.
		if (_solRange.isRangeDefined() && !_solRange.contains(theSol)) {
			throw new FileFinderException("Invalid sol parameter in request: " + theSol, -3027);
		}

		solStr = formatSol (theSol);

		// Assume true if the caller doesn't specifically say not to.
		filterObj = query.getParameter("filterVersions");
		if (filterObj != null) {
			// A missing parameter keeps filtering on; any value other than "true" turns it off.
			filter = Boolean.parseBoolean(filterObj.toString());
		}

		results = new EdrResult(query, this, getEdrsForSol(solStr, filter));

		return results;

	} // End queryEdrs().

	
	/**
	 * Gets the RDRs associated with an EDR. Only the RDRs in the best
	 * version should be returned.
	 * 
	 * @param query An RdrQuery object containing parameters of the
	 * query.
	 * 
	 * @throw FileFinderException
	 */
	public RdrResult queryRdrs (RdrQuery query) throws FileFinderException {

		Iterator edrIte = query.getEdrGroup().iterator();
		String edr = null;
		List rdrs = null;
		WriteableRdrResult results = new RdrResultBase (query);

		while (edrIte.hasNext()) {
			edr = edrIte.next().toString();
			rdrs = getRdrsForEdr(edr);
			// The EDR is inserted at index 0, so it leads its own result group.
			rdrs.add(0, edr);
			results.addAllRdrs(edr, rdrs, false);
		}

		return results;
		
	} // End queryRdrs().

	
	
	/**
	 * Returns true if the file finder is local. If this method returns
	 * false, then all arguments will be URIs.
	 */
	public boolean isLocal () {
		return true;
	} // End isLocal().

	
	/**
	 * Returns the a thumbnail image file name. This is useful for calling
	 * code that just wants a thumbnail, and doesn't care what size.
	 *
	 * WARNING: Do not cache the thumbnail name returned by this method.
	 * Thumbnail sizes change at run time, and this is just an
	 * approximation of what the optimum thumbnail name is.
	 *
	 *
	 * @param edrFilePath The path of the parent EDR.
	 * @param madoThumbs A List of available thumbnails, as returned
	 * from getEffectiveProductsForEdr(THUMBNAIL);
	 * @return The path of the thumbnail, or null if none matches.
	 */
	public String getEdrThumbnail (String edrFilePath, List madoThumbs) {
		
		if (FileResourceUtils.isLocal(edrFilePath))	{
			return super.getEdrThumbnail(edrFilePath, madoThumbs);
		}
		
		String etn = null;
		List thumbs = new ArrayList();
		String thumbName = null;
		String edrNom = null;
		String edrOvlId = null;
	
		for (Object madoThumb : madoThumbs) {
	
			thumbName = madoThumb.toString();
			
			// Only thumbnails of size type 1 are considered.
			if (extractSizeType(thumbName) == 1) {
				thumbs.add(thumbName);
			}
		}
	
		edrNom = getGroupId (edrFilePath);
		edrOvlId = getOverlayId (edrFilePath);
		
		// Only the group ID decides a match; the overlay ID merely has to be present. The first
		// thumbnail with the EDR's group ID is returned.
		if (edrNom != null && edrOvlId != null) {
			for (Iterator it = thumbs.iterator(); it.hasNext() && etn == null; /**/) {
				thumbName = it.next().toString();
				String thumbNom = getGroupId (thumbName);
				String thumbnailOverlayId = getOverlayId (thumbName);

				if (edrNom.equals (thumbNom)) {
					etn = thumbName;
				}

			}
		}
		
		return etn;
	} // End getEdrThumbnail().


	/**
	 * Creates the pattern used to match the RDRs of the given product.
	 *
	 * Overrides and extends super method b/c MSL has additional naming
	 * rules.
	 *
	 * @param edr The MSL MMM file name string.
	 * @param matchCategory If the instrument code of a stereo category
	 * must match exactly.
	 */
	protected Pattern createRdrPattern(String edr, boolean matchCategory) {

		String edrName = extractFilename(edr);

		// This check must come before the substrings below, which need at least 26 characters.
		if (!isProductNameFormatted(edrName)) {
			throw new IllegalArgumentException ("MslMmmV2PdsLocalImageFileFinder::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
		}

		StringBuffer sbuf = new StringBuffer();

		// The first 6 places are the sol and instrument.
		String category = extractInstrumentCategory (edrName);
		boolean isStereo = _instrumentInfo.isCategoryStereo (category);

		String WILDCARD_ALPHA = "\\p{Alpha}{4}";
		String WILDCARD = "\\w";
		
		// Allow for both uppercase & lowercase
		String EXTENSION_REGEX = EXTEN_REGEX;
		String END = ".";
		String RAD_CODE = "[LRNA]";
		
		String first = null;
		// For a stereo category, index 5 may be any of L, R, N or A, so the other eye's products
		// are matched too.
		if (matchCategory == true || !isStereo) {
			first = edrName.substring(0,6);
		}
		else {
			first = edrName.substring(0,5) + RAD_CODE;
		}
		
		// Example: 0601MR0046560000300201C00_DRCL.LBL gives
		// 0601MR0046560000300201C0\w_\p{Alpha}{4}.((LBL)|(lbl)). Index 24 and the four-letter type
		// are wildcards.
		String second = edrName.substring(6,24);
		String third = edrName.substring(25,26);
		
		// Tack on the file extensions
		sbuf.append (first).append(second).append(WILDCARD).append(third).append(WILDCARD_ALPHA).append(END).append(EXTENSION_REGEX);
		Pattern matcher = Pattern.compile(sbuf.toString());

		return matcher;

	} // End createRdrPattern().


	/**
	 * Formats the sol as a four-digit string, or "N/A" for all sols and
	 * "UNK" for unknown or out-of-range sols.
	 */
	public String formatSol (int sol) {

		String solStr = null;

		// Integer.MIN_VALUE means all sols ("N/A") and -1 means unknown. Sols 0 to SOL_MAX are
		// zero-padded, so 7 becomes "0007".
		if (sol == Integer.MIN_VALUE) {
			solStr = "N/A";
		}
		else if (sol == -1) {
			solStr= "UNK";
		}
		else if (sol >= 0 && sol <= SOL_MAX) {
			if (_pdsSolFormatter == null) {
				_pdsSolFormatter = new DecimalFormat ("0000");
			}
			solStr = _pdsSolFormatter.format(sol);
		}
		else {
			solStr = "UNK";
		}

		return solStr;

	} // End formatSol().

	
} // End class.
