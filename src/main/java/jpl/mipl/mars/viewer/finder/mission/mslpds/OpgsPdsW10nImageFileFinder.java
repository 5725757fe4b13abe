package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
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
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialGetter;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * Finds MSL OPGS PDS EDR and RDR products over W10n. Which directories are queried is decided by
 * the OpgsPdsW10nService returned from OpgsW10nServiceFactory.
 */
public class OpgsPdsW10nImageFileFinder extends OpgsPdsImageFileFinder {
	private final String className_ = "MslOpgsPdsW10nImageFileFinder";

	/**
	 * If this system property is defined and set to a non-empty string,
	 * its boolean value overrides _missingDirectoryIsError.
	 */
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslpds.oss.failonerror";

	/**
	 * Property name for enabling user authentication before accessing W10n.
	 */
	public static final String PROPERTY_AUTHTICATE = "miv.mslpds.w10n.authenticate";

	/**
	 * This is the string returned by getType().
	 */
	public static final String TYPE_IDENTIFIER = "MSL_ECAM_PDS_W10N";
	
	
	
	/**
	 * Slash is used to construct paths.
	 */
	protected final String slash = "/";
	
	
	/**
	 * Separator string in paths to show where the SOL directories should go.
	 */
	protected final String path_entry_data = "DATA";
	
	/**
	 * Prefix string used to compose SOL number in the MSL OPGS PDS paths, i.e.,
	 * /DATA/SOL022/
	 */
	protected final String path_entry_sol_prefix = "SOL";
	
	/**
	 * Records wehter the user should be authenticated.
	 */
	protected boolean _authenticateUser = false;
	
	/**
	 * Records whether a missing directory should be treated as an error.
	 * Defaults to false; may be overridden by PROPERTY_FAIL_ON_ERROR.
	 */
	protected boolean _missingDirectoryIsError = false;
	
	/**
	 * Formatter for SOL numbers 
	 */
	protected DecimalFormat _mslOpgsPdsSolFormatter; 
	
	/**
	 * The object used to make the queries.
	 */
	protected OpgsPdsW10nService _queryInterface;
	
	/**
	 * Constructs a MslOpgsPdsW10nImageFileFinder object.
	 * @param rootUrlStr
	 * @throws FileFinderException
	 */
	public OpgsPdsW10nImageFileFinder(String rootUrlStr) throws FileFinderException {
		// checkAuth and testUrl read _treeRootUrl from the superclass, so they must run after
		// super(). The property checks run before the service is created.
		super(rootUrlStr);
		checkOverrides();
		checkAuth();
		testUrl(_treeRootUrl);
		_queryInterface = OpgsW10nServiceFactory.getService(_treeRootUrl);
	}
	
	protected void testUrl(URL treeRootUrl) throws FileFinderException {
		boolean canReach = false;
		URL hostPortUrl = UrlUtils.getHostPortUrl(treeRootUrl);
		if ((hostPortUrl != null) && UrlUtils.testUrl(hostPortUrl)) canReach = true;
	}
	
	/**
	 * Checks several system properties to potentially override defaults.
	 */
	protected void checkOverrides() {
		String propVal;
		
		/* Check whether we should fail on error or not */
		propVal = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		// An unset or empty property keeps the default. Any other value that is not "true",
		// ignoring case, sets false.
		if ((propVal != null) && (!propVal.equals(""))) {
			_missingDirectoryIsError = Boolean.parseBoolean(propVal);
		}
	}
	
	/**
	 * Determines whether we should attempt to authenticate ourselves.
	 */
	protected void checkAuth() throws FileFinderException {
		String propVal = System.getProperty(PROPERTY_AUTHTICATE);
		if ((propVal != null) && (!propVal.equals(""))) {
			_authenticateUser = Boolean.parseBoolean(propVal);
		}
		if (_authenticateUser) {
			//We may at this point be getting prompted. If our UID/pswd don't match that
			//in the database, then we get an error!
			try {
				CredentialGetter.create(_treeRootUrl.toString());
			} catch (CredentialException e) {
				// Construction fails with code -3026 when credentials cannot be obtained for the
				// root URL.
				throw new FileFinderException("Could not authenticate user for " + _treeRootUrl.toString(), -3026);
			}
		}
	}
	
	/**
	 * Just returns the TYPE_IDENTIFIER value.
	 */
	public String getType() {
		return TYPE_IDENTIFIER;
	}
	
	public String extractFilename(String pathOrUrl) {
		String filename = pathOrUrl;
		int index = pathOrUrl.lastIndexOf(slash);
		if (index != -1) {
			filename = pathOrUrl.substring(index + 1);
			if (filename == null)
				filename = pathOrUrl;
		}
		return filename;
	}
	
	/**
	 * Returns the source EDRs found for the given sol.
	 * @param sol
	 * @param filterVersions
	 * @return a list of urls as string's
	 * @throws FileFinderException
	 */
	public List getEdrsForSol(String sol, boolean filterVersions) throws FileFinderException {
		List localEdrs = null;
		Matcher m;
		URL query;
		String instStr = null;
		String instType;
		URL[] queryUrls = null;
		
		localEdrs = new Vector();
		
		//Ask implementing class how to construct EDR query paths
		queryUrls = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol);
		
		//iterate through each query URL
		for (int queryNum = 0; queryNum < queryUrls.length; queryNum++) {
			query = queryUrls[queryNum];
		
			List matches = null;
			// A failed query is printed and skipped, so the result may be partial instead of
			// raising an error.
			try {
				matches = _queryInterface.queryFiles(query);
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			
			if (matches != null) {
				for (int index = 0; index < matches.size(); index++) {
					FileResource ref = (FileResource)matches.get(index);
					String remoteProductName = ref.getName();
					m = _edrPattern.matcher(remoteProductName);
					if (m.matches()) {
						/* If this is an EDR, the filename will end in a
						 * camera name. If it doesn't, then the returned value
						 * will be null.
						 */
						instStr = null;
						try {
							instStr = extractInstrumentCategory(remoteProductName);
						}
						catch (IllegalArgumentException e) {
							/* This indicates that a camera could
							 * not be found and, thus, this is not an EDR.
							 */
							instStr = null;
						}
						
						if (instStr != null) {
							/* Exclude non-source EDRs */
							instType = extractImageType(remoteProductName, (short) 0);
							if (isTypeSource(instType)) {
								// The location is collected rather than the name, because callers
								// work with full paths.
								localEdrs.add(ref.getLocation());
							}
						}
					}
				}
			}//end if matches
		}//end for each query
		
		// Version filtering goes through getBestRdrs even though the list holds EDRs.
		if (filterVersions) {
			localEdrs = this.getBestRdrs(localEdrs);
		}
		
		return localEdrs;
	}

	/**
	 * return a list of rdrs for EDR
	 */
	public List getRdrsForEdr(String srcProductPath, String sol) throws FileFinderException {
		// Throws IllegalArgumentException when no instrument can be extracted. Unlike
		// getEdrsForSol, a failed query aborts the whole search with -3008.
		List rdrs;
		List possibleRdrs;
		
		rdrs = new Vector();
		possibleRdrs = new Vector();
		
		/* Get camera from EDR name */
		String inst = extractInstrumentCategory(srcProductPath);
		String type = extractImageType(srcProductPath, (short) 0);
		boolean isThb = isThumbnail(srcProductPath);
		boolean isNom = isNominal(srcProductPath);
		Pattern rdr_pattern = null;
		String wildcard = null;
	
		if (inst == null)
			throw new IllegalArgumentException(className_ + ":;getRdrs(): "
					+ "Could not extract the instrument type from edr path '" + srcProductPath + "'.");
		
		//Create the rdr pattern for this rdr, which will be used to test validity
		rdr_pattern = createRdrPattern(srcProductPath);
		
		//Create a wildcard string that will be used in querying.
		wildcard = createRdrWildcardExpression(srcProductPath, true);
		
		
		// When the path is not a valid URL, the service receives null for the EDR URL.
		URL srcProductUrl = null;
		try {
			srcProductUrl = new URL(srcProductPath);
		}
		catch (MalformedURLException e) { srcProductUrl = null; }
		
		URL[] rdrQueryUrls = null;
		//Ask implementing class for URLs to query
		rdrQueryUrls = _queryInterface.getRdrQueryUrls(_treeRootUrl, srcProductUrl, sol, inst, wildcard);
		
		
		for (int queryNum = 0; queryNum < rdrQueryUrls.length; queryNum++) {
			URL query = rdrQueryUrls[queryNum];
		
			List<FileResource> matches = null;
			try {
				matches = _queryInterface.queryFiles(query);
			} catch (IOException e) {
				throw new FileFinderException("Error occurred while querying  '" + query + "'.  Cannot proceed.", -3008);
			}
			
			// A null listing is treated as an empty directory.
			if (matches == null) matches = new ArrayList();
			
			for (int index = 0; index < matches.size(); index++) {
				FileResource ref = matches.get(index);
				String remoteProductName = ref.getName();
				Matcher m = rdr_pattern.matcher(remoteProductName);
				if (m.matches()) {
					/* If this is an RDR, the filename will end in a
					 * camera name. If it doesn't, then the returned value
					 * will be null.
					 */
					String instStr = null;
					try {
						instStr = extractInstrumentCategory(remoteProductName);
					}
					catch (IllegalArgumentException e) {
						/* This indicates that a camera could
						 * not be found and, thus, this is not an RDR.
						 */
						instStr = null;
					}
					
					if (instStr != null) {
						possibleRdrs.add(ref.getLocation());
					}
				}
			}//end for each entry in directory
		}//end for each query		
			
		/*
		 * Parse thumbnail status and make sure it matches
		 */
		for (String curRdr : (List<String>) possibleRdrs) {
			String possibleType = extractImageType(curRdr, (short) 1);
			boolean nowThb = isThumbnail(curRdr);
			// Keeps candidates whose thumbnail status matches the EDR's. The EDR itself is
			// dropped, compared ignoring case, because its own directory can be among the queried
			// ones.
			if (nowThb == isThb && (!curRdr.equalsIgnoreCase(srcProductPath))) {
				rdrs.add(curRdr);
			}
		}
		
		int nrdrs = rdrs.size();
		// Moving the element at i to 0 shifts only indices 0..i-1 and keeps the size, so i+1 is
		// still the next unvisited element.
		for( int i = 0; i < nrdrs; ++i ) {
			String curRdr = (String)rdrs.get(i);
			String possibleType = extractImageType(curRdr, (short) 1);
			// check if source RDR, move to top
			if (isTypeSource(possibleType)) {
				rdrs.remove(i);
				rdrs.add(0, curRdr);// add to top of list
			}
		}
	
		// sort
		sortImageList(rdrs);
		
		rdrs = getBestRdrs(rdrs);
		
		return rdrs;
	}
	
	/**
	 * Keeps filename characters 0-1, 7-11, 15-17 and 24-34, each followed by "*". The filename
	 * must be at least 35 characters long, or substring throws.
	 */
	protected String createRdrGlobExpression(String fileUrl) {
		String subUrl = null;
		subUrl = extractFilename(fileUrl);
		String wildcard = subUrl.substring(0, 2) + "*" +
				subUrl.substring(7, 12) + "*" +
				subUrl.substring(15, 18) + "*" +
				subUrl.substring(24, 35) + "*";
		return wildcard;
	}
	
	/**
	 * Creates a W10n query wildcard expression to find the RDRs associated with the given EDR.
	 * @param edr_fileUrl
	 * @param use_full_creation_date
	 * @return
	 */
	protected String createRdrWildcardExpression(String edr_fileUrl, boolean use_full_creation_date) {
		// Throws IllegalArgumentException unless the filename is product-formatted. For a name
		// starting "ABCDEFGHIJKLMNOPQRSTUVWXY", the full-date form is
		// "ABCDEFGHIJK*OPQRSTUVWXY**.*". Without the full date, character 23 becomes "*":
		// "ABCDEFGHIJK*OPQRSTUVW*Y**.*".
		String sub_url = null;
		String wc_x, wc_y, wc_z;
		String wc_pre, wc_post;
		String wc_final;
		
		/* Blow away the path here -- just get the filename */
		sub_url = extractFilename(edr_fileUrl);
		
		/* Verify that this is a valid file name. */
		if (!isProductNameFormatted(sub_url)) {
			throw new IllegalArgumentException(className_ + "::createRdrPattern(): "
					+ "File name is not of the write format.  Cannot continue.");
		}
		
		wc_x = "*";
		wc_y = "*";
		wc_z = "*";
		wc_pre = "*";
		wc_post = "*";
		
		wc_pre = sub_url.substring(0, 11);
		
		if (use_full_creation_date) {
			wc_post = sub_url.substring(14, 25);
		}
		else {
			wc_post = sub_url.substring(14, 23) + wc_z + sub_url.substring(24, 25);
		}
		
		wc_final = wc_pre + wc_x + wc_post + wc_y + wc_z + "." + wc_z;
		
		return wc_final;
	}
	
	/**
	 * Returns the input when it is already a source product. Otherwise returns the first source
	 * RDR whose thumbnail and nominal flags both match the input's, or null when none matches.
	 */
	public String getSourceProductPath(String subUrl) throws FileFinderException {
		String instType = null;
		
		String sourceProductPath = null;
		
		/* Current filename with path portion removed */
		String lowercaseFilename = extractFilename(subUrl);
		extractInstrument(subUrl, (short) 1);
		instType = extractImageType(subUrl, (short) 1);

		/*
		 * If the product is already a source, it is returned as is.
		 */
		if (isTypeSource(instType)) {
			return subUrl;
		}
		
		/*
		 * Parse thumbnail status, raw/altered
		 * and make sure match
		 */
		boolean subUrlThb = isThumbnail(lowercaseFilename);
		boolean subUrlNom = isNominal(lowercaseFilename);
		
		List relative_rdr_files = grabMatchingRdr(this._treeRootStr, this.createRdrPattern(lowercaseFilename));
		if (relative_rdr_files.size() == 0) {
			// No RDRs found, so get out of dodge
			return null;
		}

		Iterator rdrIter = relative_rdr_files.iterator();
		boolean foundSrc = false;
		while (foundSrc == false && rdrIter.hasNext()) {
			String curRdr = (String)rdrIter.next();
			String curRdrType = extractImageType(curRdr, (short) 0);
			if (isTypeSource(curRdrType)) {
				boolean nowThb = isThumbnail(curRdr);
				boolean nowNom = isNominal(curRdr);
				if (subUrlThb == nowThb && subUrlNom == nowNom) {
					sourceProductPath = curRdr;
					foundSrc = true;
				}
			}
		}

		return sourceProductPath;
	}
	
	/**
	 * Query EdrFileFinder when passed EdrQuery
	 * @param edrquery
	 * @return
	 */
	public EdrResult queryEdrs(EdrQuery edrquery)throws FileFinderException {
			
		// Sols outside a defined range are rejected with -3027. When no range is defined, any sol
		// reaches formatSol, which maps out-of-range values to "UNK".
		int sol = edrquery.getSol();
		if (_solRange.isRangeDefined() && (!_solRange.contains(sol))) {
			throw new FileFinderException("Invalid sol parameter in request: " + sol, -3027);
		}
		
		String strSol = this.formatSol(sol);
		
		boolean filterVersions = true;
		// Defaults to true. The value is read through toString(), so only "true", ignoring case,
		// keeps filtering on.
		Object obj = edrquery.getParameter("filterVersions");
		if (obj != null) {
			filterVersions = Boolean.parseBoolean(obj.toString());
		}
		
		List edrs = this.getEdrsForSol(strSol, filterVersions);
		EdrResult result = new EdrResult(edrquery, this, edrs);
		
		return result;
	}
	
	/**
	 * Query EdrFileFinder when passed RdrQuery
	 * @param rdrquery
	 * @return
	 */
	public RdrResult queryRdrs(RdrQuery rdrquery)throws FileFinderException {
		
		int sol = rdrquery.getSol();
		if (_solRange.isRangeDefined() && (!_solRange.contains(sol))) {
			throw new FileFinderException("Invalid sol parameter in request: " + sol, -3027);
		}
		
		String strSol = this.formatSol(sol);
		
		Iterator iterator = rdrquery.getEdrGroup().iterator();

		List rdrs = null;
		String anEdr = null;
		WriteableRdrResult result = new RdrResultBase(rdrquery);
		while (iterator.hasNext()) {
			anEdr = iterator.next().toString();
			
			rdrs = this.getRdrsForEdr(anEdr, strSol);
			
			// The EDR is put first in its own list, ahead of the RDRs found for it.
			rdrs.add(0, anEdr);
			
			result.addAllRdrs(anEdr, rdrs, false);

		}
		
		return result;
	}
	
	/**
	 * Sets the default sol range, which is defined to be 0-99999 for MSL OPGS PDS 
	 */
	protected void initSolRange() {
		// The upper bound 99999 matches the five digits produced by formatSol.
		_solRange = new SolRange(0, 99999, 1, true);
	}
	
	/**
	 * Returns a string with a formatted sol number.
	 */
	public String formatSol(int sol) {
		String solStr;
		
		// Integer.MIN_VALUE gives "N/A". -1 and any value outside 0-99999 give "UNK". Anything
		// else is zero-padded to five digits, so 22 gives "00022".
		if (sol == Integer.MIN_VALUE) {
			solStr = "N/A";
		}
		else if (sol == -1) {
			solStr = "UNK";
		}
		else if ((sol < 0) || (sol > 99999)) {
		    solStr = "UNK";
		}
		else {
			if (_mslOpgsPdsSolFormatter == null) {
				_mslOpgsPdsSolFormatter = new DecimalFormat("00000");
			}
			solStr = _mslOpgsPdsSolFormatter.format(sol);
		}
		
		return solStr;
	}

	
	/**
	 * Returns a string storing the URL to an EDR thumbnail.
	 * The heuristic is: If input is local, just calls the super method.
	 * If the input is remote, returns the first small-size paired URL
	 * whose group id matches that of the EDR.
	 * @param edr
	 * @param pairedUrls
	 * @return
	 */
	public String getEdrThumbnail(String edr, List pairedUrls) {
		Iterator iterator;
		String groupId = null;
		String overlayId = null;
		String cur = null;
		String candidate = null;
		String curGroupId = null;
		String curOverlayId = null;
		List size1 = null;
		
		if (FileResourceUtils.isLocal(edr)) {
			return super.getEdrThumbnail(edr, pairedUrls);
		}
		
		/* All remote files are paired, so just return the right one. */
		
		size1 = new ArrayList();
		for (Object curObj : pairedUrls) {
			cur = curObj.toString();
			// Only entries whose size type is 1 are candidates.
			if (extractSizeType(cur) == 1) {
				size1.add(cur);
			}
		}

		groupId = this.getGroupId(edr);
		overlayId = this.getOverlayId(edr);
	
		/* Both group id and overlay id must be defined */
		if ((groupId == null) || (overlayId == null)) return null;
		
		iterator = size1.iterator();
		while (iterator.hasNext() && (candidate == null)) {
			cur = iterator.next().toString();
			curGroupId = this.getGroupId(cur);
			curOverlayId = this.getOverlayId(cur);
			// Only the group id is compared. The overlay id must be non-null but is not matched,
			// and null is returned when no candidate shares the group.
			if (groupId.equals(curGroupId)) {
				candidate = cur;
			}
		}
		
		return candidate;
	}
	
	
	/**
	 * Returns the URL object equivalent of the input string.
	 * @return
	 */
	public URL getRootUrl() {
		return this._treeRootUrl;
	}
	
	/**
	 * Returns whether the source path corresponds to a
	 * local file. For this class, the answer is never.
	 * @return
	 */
	public boolean isLocal() {
		return false;
	}
	
}
