package jpl.mipl.mars.viewer.finder.mission.nsyt;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialGetter;

/**
 * A class for finding NSYT SPEX image products through a w10n query service. EDRs are queried per sol and
 * instrument, RDRs are queried per EDR using a wildcard expression built from the EDR's product name.
 *
 *
 */
public class NsytSpexW10nImageFileFinder extends NsytImageFileFinder {

	private final String className_ = "NsytSpexW10nImageFileFinder"; // For logging


	/**
	 * Name of Java system property that tells whether or not the application should take a missing directory
	 * to be an error.
	 * Set to 'true' if such a directory should be desginated as an error.
	 */
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.nsyt.ods.failonerror";


	/**
	 * Name of Java system property that tells whether or not the application should authenticate with
	 * a username / password in order to perform queries.
	 * Set to 'true' if user credentials should be collected.
	 */
	public static final String PROPERTY_AUTHTICATE = "miv.nsyt.w10n.authenticate";


	/** Constant identifying type of mission */
	public static final String TYPE_IDENTIFIER = "NSYT_SPEX_W10N";


	/** Path separator used in URLs. */
	protected final String slash = "/";


	/**
	 * Set to <code>true</code> if a missing directory constitutes an error on the part of the query.
	 */
	protected boolean _missingDirectoryIsError = false;

	/** Set to true if the user should be authenticated before accessing the file tree */
	protected boolean _authenticateUser = true;

	protected NsytW10nService _queryInterface;

	protected ThumbnailSelector _thumbnailSelector;



	/**
	 */
	public NsytSpexW10nImageFileFinder(String rootDir) throws FileFinderException	{

		super(rootDir);
		// Overrides are applied first. checkAuth then runs before the service is created, so a
		// credential failure stops construction with -3026.
		checkOverrides();
		checkAuth();
		// The service type (filesystem or search) is chosen by the factory from a system property.
		_queryInterface = NsytW10nServiceFactory.getService(_treeRootUrl);
		_thumbnailSelector = new RemoteThumbnailSelector();
	}

	/**
	 * Returns an identifier for the type of mission this class searches.
	 *
	 */
	@Override
	public String getType()	{
		return TYPE_IDENTIFIER;
	}

	/*
	 * Tests whether the host of the w10n query service is accessible via HTTP. The result is not acted upon.
	 */
	protected void testUrl(URL url) throws FileFinderException	{

		boolean status = false;

		URL hostUrl = UrlUtils.getHostPortUrl(url);
		if (hostUrl != null) {
			if (UrlUtils.testUrl(hostUrl)) {
				status = true;
			}
		}
	}


	protected void checkOverrides()	{

		String val;

		val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if ((val != null) && (!val.equals(""))) {
			// Any non-empty value other than "true" (ignoring case) sets the flag to false.
			_missingDirectoryIsError = Boolean.parseBoolean(val);
		}
	}

	protected void checkAuth() throws FileFinderException {

		if (_authenticateUser) {

			try {
				// Credentials are keyed by the root URL string; a CredentialException becomes
				// error -3026.
				CredentialGetter.create(_treeRootUrl.toString());
			} catch (CredentialException e)	{
				throw new FileFinderException("Could not authenticate user for " + _treeRootUrl.toString(),
						-3026);
			}
		}
	}


	// REQUIRED METHOD:
	@Override
	public EdrResult queryEdrs(EdrQuery q) throws FileFinderException {

		String s;
		Object param;
		int sol;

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

		// Check for a parameter filter
		boolean filtVers = true;
		param = q.getParameter("filterVersions");
		if ( param != null ) {
			filtVers = Boolean.parseBoolean(param.toString());
		}

		List edrList = getEdrsForSol(s, filtVers);
		// Locations from the service are passed on without slash normalisation, unlike the local
		// finder.
		EdrResult eq = new EdrResult(q, this, edrList);
		return eq;
	}


	// REQUIRED METHOD:
	@Override
	public RdrResult queryRdrs(RdrQuery q) throws FileFinderException {


		String edrProdFile;


		// Process each source product path which serves as the key in the map
		Iterator eii = q.getEdrGroup().iterator();
		WriteableRdrResult rr = new RdrResultBase(q);

		List rdrPaths;
		while (eii.hasNext()) {
			edrProdFile = eii.next().toString();
			rdrPaths = getRdrsForEdr(edrProdFile);
			// getRdrsForEdr already removed the EDR, so it appears exactly once, at index 0.
			rdrPaths.add(0, edrProdFile);
			rr.addAllRdrs(edrProdFile, rdrPaths, false);
		}
		return rr;
	}


	// REQUIRED METHOD:
	@Override
	public String getSourceProductPath(String rdr) throws FileFinderException {
		// Always null; this finder does not map a product back to its source.
		return null;
	}



	/**
	 * Returns a list of EDRs for a particular sol. This will not return RDRs.
	 */
	public List getEdrsForSol(String sol, boolean filterVersions) throws FileFinderException {

		String fileName;
		String instNames[];
		List<String> edrList;
		int i, j ;
		URL edrUrl;
		URL[] edrUrls;
		boolean valid;
		String category;
		List fileRes;
		FileResource fr;

		fileRes = null;
		edrList = new Vector<String>();


		// The instrument names may be a category or an ID
		instNames = this.getInstrumentTypes();
		// One sol may need several query URLs, for example one per instrument or category.
		edrUrls = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol, instNames);


		for (i = 0; i < edrUrls.length; i++) {

			valid = true;
			if (valid == true) {
				fileRes = null;
				edrUrl = edrUrls[i];
				try {
					fileRes = _queryInterface.queryFiles(edrUrl);
				} catch (IOException e) {
					// An I/O failure on one URL is printed and that URL is skipped; the other URLs
					// are still queried. getRdrsForEdr instead aborts with -3008.
					e.printStackTrace();
				}

				if (fileRes != null) {

					for (j = 0; j < fileRes.size(); j++) {

						fr = (FileResource) fileRes.get(j);
						fileName = fr.getName();
						if (this._edrPattern.matcher(fileName).matches()) {

							// Only add the EDRS to the list that correspond the parameterized instrument(s). Filter out
							// RDRs.
							category = null;
							try {
								category = extractInstrumentCategory(fileName);
							}
							catch (IllegalArgumentException iae) {

							}
							// A name whose category cannot be parsed, whether by exception or by
							// null, is skipped.
							if (category == null) {	// Then we could not parse the type, perhaps it is an RDR,
								continue;	// skip it
							}
							else if (isTypeSource(extractImageType(fileName, (short) 0))) {
								// The service location is stored, not the bare name.
								edrList.add(fr.getLocation());
							}
						}
					}
				}
			}
		}

		// Filter redundant versions...
		if (filterVersions) {
			edrList = getBestRdrs(edrList);
		}


		return edrList;
	}


	/**
	 * Returns the RDRs of the given EDR product path, queried from the w10n service. The source EDR itself is not
	 * included.
	 *
	 * @throws FileFinderException
	 */
	public List getRdrsForEdr(String edrProdPath) throws FileFinderException {

		List<String> rdrList, filteredList, allRdrs;
		String type, filename, dirPath, sol;
		Pattern rdrPattern;
		int i;
		String instCat, rdrWildcard;
		boolean isEdrThumb;
		boolean isEdrNominal;
		Vector<String> srcList;
		URL[] urlArray;
		URL currUrl;
		URL edrUrl;
		String category;
		String path;
		FileResource fr;
		List fileRes;

		allRdrs = new Vector<String>();
		rdrList = new Vector<String>();
		srcList = new Vector<String>();
		filteredList = new Vector<String>();
		rdrWildcard = null;
		sol = null;
		edrUrl = null;
		path = null;
		fr = null;
		fileRes = null;

		// Get the instrument id.
		instCat = extractInstrumentCategory(edrProdPath);
		type = extractImageType(edrProdPath, (short) 0);
		isEdrThumb = isThumbnail(edrProdPath);
		isEdrNominal = isNominal(edrProdPath);


		if (instCat == null) {
			String msg = "NsytSpexW10nImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '"
				+ edrProdPath + "'.";
			// This is an IllegalArgumentException, not a FileFinderException as in the local
			// finder.
			throw new IllegalArgumentException(msg);
		}

		// Build the regular expression for the rdr files
		rdrPattern = createRdrPattern(edrProdPath);

		// Build the query patterns (it is assumed these are wildcard expressions)
		boolean useSlimPrefix = true;



		// The slim prefix is always used here.
		rdrWildcard = createRdrWildcardExpression(edrProdPath, useSlimPrefix);


		// Parse the EDR path as a URL.
		edrUrl = null;

		try {
			// A path that is not a valid URL leaves edrUrl null, and it is still passed to
			// getRdrQueryUrls.
			edrUrl = new URL(edrProdPath);
		} catch (MalformedURLException e1) {

		}

		// Get the sol... if we cannot find it then we cannot continue. The relative path is needed to extract the sol.
		int j = edrProdPath.indexOf(_treeRootStr);
		if (j == -1) {	// Then the path is not below the tree root.
			throw new IllegalArgumentException(
			"NsytSpexW10nImageFileFinder:;getRdrs(): Could not extract the sol from edr path '" + edrProdPath + "'.");
		}


		// Going to extract the sol from the EDR product path...
		path = edrProdPath.substring(_treeRootStr.length());

		// Cull off any leading slashes ('/') in the relative path
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		j = path.indexOf("/");

		// The sol should be the first element in the relative path
		sol = path.substring(0, j);	// The sol directory.


		// Get the URL(s) necessary to run the query (usually one, but there might be more)
		urlArray = null;
		urlArray = _queryInterface.getRdrQueryUrls(_treeRootUrl, edrUrl, sol, instCat, rdrWildcard);

		// Fire the query
		for (j = 0; j < urlArray.length; j++) {

			currUrl = urlArray[j];
			fileRes = null;
			try {
				fileRes = _queryInterface.queryFiles(currUrl);
			} catch (IOException e) {
				// Unlike EDR lookup, one failed query aborts the whole RDR lookup.
				throw new FileFinderException("Error occurred while querying  '" + currUrl + "'.  Cannot proceed.",
						-3008);
			}

			// Add the files to the list that correspond the parameterized instrument(s).
			if (fileRes == null) {
				// A null answer from the service counts as no files.
				fileRes = new ArrayList<FileResource>();
			}
			for (i = 0; i < fileRes.size(); i++) {

				fr = (FileResource) fileRes.get(i);
				filename = fr.getName();

				// Only names matching the RDR pattern are considered
				if (rdrPattern.matcher(filename).matches()) {

					category = null;
					try {
						category = extractInstrumentCategory(filename);
					}
					catch (IllegalArgumentException iae) {

					}
					if (category == null) {	// Then we could not parse the type, skip it
						continue;
					}
					else {	// This is an RDR file, continue processing...
						srcList.add(fr.getLocation());
					}
				}
			}	// End for
		}	// End for (j)

		// srcList now contains the list of files

		// Extract type from rdr file name
		// Filter based on based on type... if edr is a thumbnail type, then our list of rdrs MUST also be a THUMBNAIL
		// type...
		for (i = 0; i < srcList.size(); i++) {
			rdrList = srcList;	// Base list (do nothing)
			filename = rdrList.get(i);
			type = extractImageType(filename, (short) 1);
			if (isThumbnail(filename) == isEdrThumb) {
				filteredList.add(filename);
			}
		}


		// Build the filtered list of all RDRs
		allRdrs.addAll(filteredList);

		i = allRdrs.size();
		String curr_rdr;

		// Make sure the source products are listed first. (Just sort them by type).
		for (i = 0; i < filteredList.size(); i++) {
			curr_rdr = filteredList.get(i);
			type = extractImageType(curr_rdr, (short) 1);
			if (isTypeSource(type)) {	// Then we want this one listed first...
				filteredList.remove(i);
				filteredList.add(0, curr_rdr);
			}
		}


		// Now sort the images based on pre-selected criteria.
		sortImageList(filteredList);

		// Keep only the best versions of the images
		List<String> ondemList = getBestRdrs(filteredList);

		// As a final step remove the source EDR from the list.
		if (ondemList.contains(edrProdPath)) {
			// Removes the first exact string match only, because queryRdrs inserts the EDR at
			// index 0 itself.
			ondemList.remove(edrProdPath);
		}

		return ondemList;
	}


	/**
	 * Builds the wildcard expression passed to the query service to select all the RDRs associated with an EDR.
	 * With a slim prefix, the first four characters of the product name are followed by a character class holding
	 * the fifth character and the letters A, S, G, X and B; otherwise the first five characters are followed by a
	 * character class of L, R, A, S, G, X and B. Parts of the EDR product name are then joined with '*' wildcards.
	 */
	protected String createRdrWildcardExpression(String edrProdPath, boolean useSlimPrefix) {

		StringBuffer sbuff;
		String tmpStr, category;
		String tmpPrefix, rdrPrefix, prodName;
		String stereoMask = "[?ASGXB]";
		String monoMask = "[LRASGXB]";

		sbuff = new StringBuffer();
		prodName = extractFilename(edrProdPath);

		// The substrings below read up to index 33, so the name must be at least 33 characters
		// long.
		if (!isProductNameFormatted(prodName)) {
			throw new IllegalArgumentException(
					"NsytSpexW10nImageFileFinder::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
		}

		// Get stereo versus mono information
		category = extractInstrumentCategory(prodName);

		_instrumentInfo.isCategoryStereo(category);


		if (useSlimPrefix) {	// Just use a slim prefix

			tmpStr = stereoMask;
			// Slim prefix: a name starting "abcde" gives "abcd[eASGXB]".
			tmpStr = tmpStr.replace('?', prodName.charAt(4));
			tmpPrefix = prodName.substring(0, 4);

			rdrPrefix = tmpPrefix + tmpStr;
		}
		else {
			tmpPrefix = prodName.substring(0, 5);
			rdrPrefix = tmpPrefix + monoMask;
		}


		// Build the metafile pattern (the one passed to the query service).
		String primeSeq = prodName.substring(5, 19);
		String tailNum = prodName.substring(24, 28);
		String tailSeq = prodName.substring(29, 33);

		sbuff.append(rdrPrefix).append("*").append(primeSeq).append("*").append(tailNum).append("*").append(tailSeq)
		.append("*").append(".").append("*");

		return sbuff.toString();
	}


	/**
	 */
	@Override
	protected void initSolRange() {

		// Sols 0 to 9999 in steps of 1, so sol 0 is accepted here, unlike in the local finder.
		_solRange = new SolRange(0, 9999, 1, true);
	}


	@Override
	public String extractFilename(String path) {

		String retStr = path;
		int i;

		// Splits on '/' only, since these paths are URLs. A path with no '/' is returned whole.
		i = path.lastIndexOf("/");
		if (i != -1) {
			retStr = path.substring(i + 1);
			if (retStr == null) {
				retStr = path;
			}
		}

		return retStr;
	}

	/**
	 * This method returns false.
	 */
	@Override
	public boolean isLocal() {
		return false;
	}

}
