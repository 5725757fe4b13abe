/*
 * Finds MER PDS mosaic image products over HTTP by listing remote directories through a
 * MerPdsMosaicW10nService obtained from the service factory. Construction reads two system
 * properties. It can optionally check credentials for the tree root, probes the host, and then
 * creates the query service that every later query uses. queryEdrs validates and formats the
 * requested site number. getEdrsForSol then lists one directory per instrument path and keeps the
 * source-type files that match the EDR pattern. queryRdrs calls getRdrsForEdr for each EDR; that
 * method lists the EDR's parent directory, then filters, reorders and reduces what it finds.
 */
package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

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

public class MerPdsMosaicW10nImageFileFinder extends MerPdsMosaicImageFileFinder {

	private final String className_ = "MerPdsMosaicW10nImageFileFinder";

	public static final String PROPERTY_FAIL_ON_ERROR = "miv.merpdsmosaic.w10n.failonerror";
	public static final String PROPERTY_AUTHTICATE = "miv.merpdsmosaic.w10n.authenticate";

	public static final String TYPE_IDENTIFIER = "MER_PDS_MOSAIC_W10N";

	protected final String slash = "/";
	protected final String path_entry_edr = "edr";
	protected final String path_entry_rdr = "rdr";
	protected final String path_entry_data = "data";
	protected final String path_entry_sol_prefix = "sol";

	// whether or not to fail if a directory listing call for a single sol returns an error
	protected boolean _missingDirectoryIsError = false;
	/**
	 * Set from PROPERTY_AUTHTICATE in checkAuth; when true, construction fails unless credentials
	 * can be created for the tree root.
	 */
	protected boolean _authenticateUser = false;
	/**
	 * Created on the first formatSol call with an in-range value and reused afterward.
	 */
	protected DecimalFormat _merPdsMosSolFormatter;
	/**
	 * Upper bound passed to the SolRange in initSolRange; formatSol turns larger values into
	 * SOL_UNKNOWN.
	 */
	public static final int SOL_MAX = 99999;
	public static final String SOL_UNKNOWN = "UNK";

	/**
	 * Assigned last in the constructor; all directory listing and query URL building in this class
	 * goes through it.
	 */
	protected MerPdsMosaicW10nService _queryInterface;

	/**
	 * Built from the tree root string on the first getInstrumentPaths call and cached from then
	 * on.
	 */
	MerPdsMosaicInstrumentPaths _merPdsInstrPaths;

	/**
	 * 
	 * @param treeRoot
	 * @throws FileFinderException
	 *             in case of a problem determining auth information needed to find this w10n directory
	 */
	public MerPdsMosaicW10nImageFileFinder(String treeRoot) throws FileFinderException {
		super(treeRoot);

		// Runs after the superclass constructor because checkAuth and testUrl read the inherited
		// _treeRootUrl.
		checkOverrides();

		// Throws FileFinderException when authentication is enabled and credentials cannot be
		// created, so no finder is built.
		checkAuth();
		
		testUrl(_treeRootUrl);

		// Created only after the checks that may throw have passed.
		_queryInterface = MerPdsMosaicW10nServiceFactory.getService(_treeRootUrl);
	}

	protected void testUrl(URL url) throws FileFinderException {
		// reachability is only probed; an unreachable host does not stop construction
		boolean urlReachable = false;
		
		// Only the host-and-port form of the URL is probed; a null result from UrlUtils skips the
		// probe.
		URL u0 = UrlUtils.getHostPortUrl(url);
		if (u0 != null) {
			urlReachable = UrlUtils.testUrl(u0);
		}
	}
	
	protected void checkOverrides() {
		String propVal = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		// An unset or empty property keeps the default false; any value other than "true"
		// (ignoring case) gives false, per Boolean.parseBoolean.
		if (propVal != null && propVal.equals("") == false) {
			_missingDirectoryIsError = Boolean.parseBoolean(propVal);
		}
	}

	protected void checkAuth() throws FileFinderException {
		String propVal = System.getProperty(PROPERTY_AUTHTICATE);
		if (propVal != null && propVal.equals("") == false) {
			_authenticateUser = Boolean.parseBoolean(propVal);
		}
		// Credentials are created only as a check and then discarded; a CredentialException
		// becomes a FileFinderException.
		if (_authenticateUser) {
			// just check
			try {
				CredentialGetter.create(_treeRootUrl.toString());
			} catch (CredentialException e) {
				throw new FileFinderException("Could not authenticate user for " + _treeRootUrl.toString(),
						-3026);
			}
		}
	}

	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}

	/**
	 * @see jpl.mipl.mars.viewer.finder.core.ImageFileFinder#extractFilename(java.lang.String)
	 */
	@Override
	public String extractFilename(String path) {
		String retfn = path;

		// Returns the text after the last slash, e.g. "a/b/c.IMG" gives "c.IMG"; a path with no
		// slash comes back whole, and one ending in a slash gives an empty string.
		int i = path.lastIndexOf("/");
		if (i != -1) {
			retfn = path.substring(i + 1);
			if (retfn == null)
				retfn = path;
		}
		return retfn;
	}

	protected String[] getInstrumentPaths() {
		// The instrument paths depend only on _treeRootStr, so they are computed once per finder.
		if (_merPdsInstrPaths == null) {
			_merPdsInstrPaths = new MerPdsMosaicInstrumentPaths(_treeRootStr);
		}
		return _merPdsInstrPaths.getInstrumentPaths();
	}

	/**
	 * query the data server at [root]/[instrument]/site#### and grab edrs that we can use
	 */
	public List getEdrsForSol(String sol, boolean singleImagePerType) throws FileFinderException {
		List<FileResource> l = null;
		URL edrQueryUrl = null;
		List<String> retlist = new Vector<String>();

		String[] instrumentPaths = this.getInstrumentPaths();
		// With the file-system service the factory returns, there is one URL per instrument path,
		// each pointing at that instrument's site directory for the formatted site string.
		URL[] edrQueryUrls = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol, instrumentPaths);
		for (int i = 0; i < edrQueryUrls.length; i++) {
			l = null;
			edrQueryUrl = edrQueryUrls[i];

			try {
				// A failed listing is printed and skipped, so one unreachable directory does not
				// stop the other instruments from being searched.
				l = _queryInterface.queryFiles(edrQueryUrl);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (l == null) {
				continue;
			}
			for (int fi = 0; fi < l.size(); fi++) {
				FileResource fileResource = l.get(fi);
				String filename = fileResource.getName();

				Matcher m = _edrPattern.matcher(filename);
				if (m.matches()) {
					String instr = null;
					try {
						// extractInstrumentCategory may throw IllegalArgumentException for
						// non-imagery names; such files stay out of the result.
						instr = extractInstrumentCategory(filename);
					} catch (IllegalArgumentException e) {
						// allow to be null -- may not be an imagery file
					}
					if (instr != null) {
						short isource = (short) 0;
						String type = extractImageType(filename, isource);
						if (isTypeSource(type)) {
							// The full location, not the bare file name, is collected.
							retlist.add(fileResource.getLocation());
						} else {
							// drop
						}
					} // if instr != null
				} // if matches edr pattern
			} // for all edr files
		} // for all queries
		// When filterVersions is unset or true, the list is reduced by getBestRdrs before it is
		// returned.
		if (singleImagePerType) {
			retlist = getBestRdrs(retlist);
		}
		return retlist;
	}
	
	public List getRdrsForEdr(String edr) throws FileFinderException {
		List<String> filteredRdrs = new Vector<String>();
		List<String> unfilteredRdrs = new Vector<String>();
		
		// Called before the null check below, so an EDR name it cannot parse may already throw
		// IllegalArgumentException here.
		String instr = extractInstrumentCategory(edr);
		short isource = (short) 0;
		String type = extractImageType(edr, isource);
		boolean isThumbnail = isThumbnail(edr);
		boolean isNom = isNominal(edr);
		List<FileResource> fileResources = null;

		if (instr == null) {
			throw new IllegalArgumentException(className_
					+ ":;getRdrs(): Could not extract the instrument type from edr path '" + edr + "'.");
		}

		Pattern pat = createRdrPattern(edr);
		// Both the regex pattern and the wildcard expression are derived from the EDR's file name;
		// the wildcard is handed to the service, the pattern filters the listing below.
		String rdrWildcardExpression = createRdrWildcardExpression(edr, true);

		fileResources = null;

		URL edrUrl = null;
		try {
			edrUrl = new URL(edr);
		} catch (MalformedURLException e) {
			// init above
		}

		String rdrFilterPattern = null;
		// With the file-system service, this yields a single URL for the directory that holds the
		// EDR.
		URL[] rdrQueryUrls = _queryInterface.getRdrQueryUrls(_treeRootUrl, edrUrl, null, null,
				rdrWildcardExpression);
		
		FileResource fileResource = null;
		String filename = null;
		for (int i = 0; i < rdrQueryUrls.length; i++) {
			URL rdrQueryUrl = rdrQueryUrls[i];
			fileResources = null;
			try {
				// Unlike the EDR listing, a failed RDR listing aborts the whole call.
				fileResources = _queryInterface.queryFiles(rdrQueryUrl);
			} catch (IOException e) {
				// throw up a finder exception for display to server
				throw new FileFinderException("Error occurred while querying  '" + rdrQueryUrl + "'.  Cannot proceed.",
						-3008);
			}
			// A null listing is treated as an empty one.
			if (fileResources == null) {
				fileResources = new ArrayList<FileResource>();
			}
			
			for (int j = 0; j < fileResources.size(); j++) {
				fileResource = fileResources.get(j);
				
				filename = fileResource.getName();
				Matcher m = null;
									
				if ((m = pat.matcher(filename)) == null || m.matches() == false) {
					continue;
				}
				
				try {
					// The same instrument check as in getEdrsForSol; names it rejects are not
					// products of this finder.
					instr = extractInstrumentCategory(filename);
				} catch (IllegalArgumentException e) {
					instr = null;
				}
				if (instr == null) {
					// not one of our products
					continue;
				}

				unfilteredRdrs.add(fileResource.getLocation());
			} // all files

			fileResources = null;
		}
		// keep only rdrs whose thumbnail status matches the edr
		for (String rdrFn : unfilteredRdrs) {
			String rdrType = extractImageType(rdrFn, (short) 1);
			boolean rdrIsThumbnail = isThumbnail(rdrFn);
			// A thumbnail EDR keeps only thumbnail RDRs, and a full-size EDR keeps only full-size
			// ones.
			if (rdrIsThumbnail == isThumbnail) {
				filteredRdrs.add(rdrFn);
			}
		}

		// move source-type products to the front of the list
		int size = filteredRdrs.size();
		// Each source-type entry is removed and reinserted at index 0; the list size stays fixed
		// because each remove is paired with one add.
		for (int j = 0; j < size; j++) {
			String rdr = filteredRdrs.get(j);
			String rdrType = extractImageType(rdr, (short) 1);
			if (isTypeSource(rdrType)) {
				filteredRdrs.remove(j);
				filteredRdrs.add(0, rdr);
			}
		} // end for all rdrs found

		sortImageList(filteredRdrs);

		List<String> lastRdrFiltered = getBestRdrs(filteredRdrs);

		// The EDR can appear in its own directory's listing, so it is dropped here; queryRdrs puts
		// it back at the front.
		if (lastRdrFiltered.contains(edr)) {
			lastRdrFiltered.remove(edr);
		}
		
		return lastRdrFiltered;
	}
	
	/**
	 * Build a glob expression matching rdr file names related to the given edr.
	 * 
	 * @param edr
	 * @return the glob expression
	 */
	protected String createRdrGlobExpression(String edr) {
		String rdrGlob = null;
		String edrFilename = extractFilename(edr);
		
		// Joins the slices at characters 0-1, 7-11, 15-17 and 24-34 of the EDR file name with '*'
		// between and after them; a name shorter than 35 characters throws
		// StringIndexOutOfBoundsException.
		rdrGlob = edrFilename.substring(0, 2) + "*" + edrFilename.substring(7, 12) + "*" 
		+ edrFilename.substring(15, 18) + "*" + edrFilename.substring(24, 35) + "*";
		
		return rdrGlob;
	}
	
	protected String createRdrWildcardExpression(String edr, boolean useSubframeLstNumber) {
		String rdrWildcardExpression = null;
		String edrFilename = extractFilename(edr);
		
		// Names that fail isProductNameFormatted are rejected before any substring is taken.
		if (isProductNameFormatted(edrFilename) == false) {
			throw new IllegalArgumentException(className_ 
					+ "::createRdrPattern(): File name is not of the write format.  Cannot continue.");
		}
		
		// instr
		String instr = "*";		
		// image type
		String imgType = "*";
		// format
		String fmt = "*";
		// compression
		String compr = "*";
		// version
		String version = "*";
		// extension
		String ext = "*";
		
		String pattern01 = edrFilename.substring(0, 11);
		String pattern02 = null;
		
		// With useSubframeLstNumber true, characters 14-24 are kept; otherwise character 23 is
		// replaced by '*'.
		if (useSubframeLstNumber) {
			pattern02 = edrFilename.substring(14, 25);
		} else {
			pattern02 = edrFilename.substring(14, 23) + imgType + edrFilename.substring(24, 25);
		}

		// Every other field is '*', so the result is pattern01 + "*" + pattern02 + "**.*"; for
		// example, first-11 characters A and characters 14-24 B give "A*B**.*".
		rdrWildcardExpression = pattern01 + instr + pattern02 + fmt + compr + "." + ext;

		return rdrWildcardExpression;
	}

	
	/**
	 * Return the path itself if it already is a source-type product; otherwise search the matching rdrs for a
	 * source-type product with the same thumbnail and nominal status. Returns null if none is found.
	 * 
	 * @param path
	 * @return
	 * @throws FileFinderException
	 */
	@Override
	public String getSourceProductPath(String path) throws FileFinderException {
		String retPath = null;

		String pathFilename = null;
		boolean found = false;

		pathFilename = extractFilename(path);
		extractInstrument(path, (short) 1);

		// A path that is already a source type is returned unchanged, and no search is made.
		String tst = extractImageType(path, (short) 1);
		if (isTypeSource(tst)) {
			return path;
		}

		boolean isThumbnail = isThumbnail(pathFilename);
		boolean isNom = isNominal(pathFilename);

		// get rdr candidates
		
		List<String> ret = grabMatchingRdr(_treeRootStr, createRdrPattern(pathFilename));
		
		// No candidates means no source product, so null is returned.
		if (ret.size() == 0) {
			retPath = null;
		} else {
			Iterator iter = ret.iterator();

			// The loop stops at the first source-type candidate whose thumbnail and nominal flags
			// both equal the path's, so list order decides the winner.
			while (!found && iter.hasNext()) {
				String rdrpath = (String) iter.next();

				String type = extractImageType(rdrpath, (short) 0);
				if (isTypeSource(type) == false) {
					continue;
				}
				boolean rdrIsThumbnail = isThumbnail(rdrpath);
				boolean rdrIsNom = isNominal(rdrpath);

				if (isThumbnail == rdrIsThumbnail && isNom == rdrIsNom) {
					retPath = rdrpath;
					found = true;
				}
			}
		}

		return retPath;
	}

	/**
	 * Query the edrs for the sol of the given query.
	 * 
	 * @throws FileFinderException
	 * 
	 * @see jpl.mipl.mars.viewer.finder.ImageFileFinder#queryEdrs()
	 */
	@Override
	public EdrResult queryEdrs(EdrQuery query) throws FileFinderException {

		EdrResult res = null;

		int sol = query.getSol();
		// When a range is defined, an out-of-range site is rejected before any directory is
		// listed.
		if (this._solRange.isRangeDefined()) {
			if (!_solRange.contains(sol)) {
				throw new FileFinderException("Invalid sol parameter in request: " + sol,
						-3027);
			}
		}

		// For example, site 7 becomes "0007", which getEdrsForSol puts into the directory URLs.
		String solstr = formatSol(sol);

		boolean singleImagePerType = true;

		Object o = query.getParameter("filterVersions");
		if (o != null) {
			// filterVersions defaults to true; any parameter whose text is not "true" turns the
			// getBestRdrs reduction off.
			singleImagePerType = Boolean.parseBoolean(o.toString());
		}

		List<String> edrs = getEdrsForSol(solstr, singleImagePerType);
		res = new EdrResult(query, this, edrs);

		return res;
	}

	/**
	 * For each edr in the query, collect its rdrs, with the edr itself placed first.
	 * 
	 * @see jpl.mipl.mars.viewer.finder.ImageFileFinder#queryRdrs()
	 */
	@Override
	public RdrResult queryRdrs(RdrQuery query) throws FileFinderException {
		List<String> rdrLst = null;

		RdrResult res = null;

		Iterator iter = query.getEdrGroup().iterator();
		WriteableRdrResult rdrres = new RdrResultBase(query);
		while (iter.hasNext()) {
			String s = iter.next().toString();
			rdrLst = getRdrsForEdr(s);
			// The list returned by getRdrsForEdr is changed in place so the EDR itself sits at
			// index 0.
			rdrLst.add(0, s);
			rdrres.addAllRdrs(s, rdrLst, false);
		}
		res = rdrres;

		return res;
	}

	@Override
	protected void initSolRange() {
		String sitestr = "Site";
		// Bounds 0 and SOL_MAX with the label "Site"; queryEdrs checks requested values against
		// this range.
		_solRange = new SolRange(0, SOL_MAX, 1, false, sitestr, sitestr, "Rover site value");
	}

	@Override
	public String formatSol(int sol) {
		String solstr = "" + sol;
		
		// -1 means an unknown site
		
		if (sol == -1) {
			solstr = SOL_UNKNOWN;
		} else if (sol == Integer.MIN_VALUE) {
			solstr = "N/A";
		} else if (sol < 0 || sol > SOL_MAX) {
			solstr = SOL_UNKNOWN;
		} else {
			if (_merPdsMosSolFormatter == null) {
				_merPdsMosSolFormatter = new DecimalFormat("0000");
			}
			solstr = _merPdsMosSolFormatter.format(sol);
		}
		
		return solstr;
	}

	/**
	 * @return whether or not paths are local or on the web
	 */
	@Override
	public boolean isLocal() {
		// All paths are server URLs, so this finder never reports local files.
		return false;
	}

	public URL getRootUrl() {
		return _treeRootUrl;
	};
}
