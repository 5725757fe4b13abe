/*
 * Abstract base finder for PDS-archived products of the three instrument types listed in
 * getInstrumentTypes, built on MmmV2ImageFileFinder. The constructor compiles the EDR file-name
 * pattern and installs a group identifier, UI context, result wrapper and thumbnail selector, any
 * of which a subclass may replace afterwards. RDR lookup lists one readable directory, keeps the
 * entry names that fully match a pattern and reduces them through getBestRdrs. Thumbnail lookup
 * uses the inherited logic for local paths and the selector for everything else.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.mission.mslmmm.MmmV2ImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.EyeSizeResultWrapper;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

abstract public class MmmV2PdsImageFileFinder extends MmmV2ImageFileFinder {

	/**
	 * Upper bound of the sol range built in initSolRange; the local subclass also uses it to
	 * decide which sols formatSol renders as four digits.
	 */
	protected static int SOL_MAX = 9999;
	private final String className_ = "MslMmmV2PdsImageFileFinder"; 
	
	protected MissionSpecUiContext _uiContext;
	protected MissionResultWrapper _resultWrapper;
	protected ThumbnailSelector _thumbnailSelector;
	
	public static final String EXTEN_REGEX = "((LBL)|(lbl))";
	/**
	 * Four word characters, two letters, sixteen digits, one letter, two alphanumerics, an
	 * underscore, four letters, one more character, then LBL or lbl at the end; for example
	 * 2408ML0044670040402611E01_DRCX.LBL matches.
	 */
	public static final String EDR_REGEX = "[0-9a-zA-Z_]{4}\\p{Alpha}{2}[0-9]{16}\\p{Alpha}\\p{Alnum}\\p{Alnum}[_]\\p{Alpha}{4}." + EXTEN_REGEX + "$";
	
	
	
	public MmmV2PdsImageFileFinder (String treeRoot) throws FileFinderException {

		super(treeRoot);

		// Compiled after super() returns so that a subclass override of getEdrPatternRegex takes
		// effect; such an override must not read subclass instance fields, because they are not
		// yet initialized while this constructor runs.
		_edrPattern = Pattern.compile(getEdrPatternRegex());
		
		_groupIdentifier = new MmmV2PdsGroupIdentifier (this);
		_uiContext = new MmmPdsUiContext (this);
		_resultWrapper = new EyeSizeResultWrapper();
		// The local subclass sets this back to null and overrides getEdrThumbnail, so only this
		// class's getEdrThumbnail uses the selector.
		_thumbnailSelector = new RemoteThumbnailSelector();

	} // End constructor.


	protected String getEdrPatternRegex () {
		return EDR_REGEX;
	}

	/**
	 * Builds the pattern with the one-argument createRdrPattern and reuses the Pattern-based
	 * search.
	 */
	protected List grabMatchingRdrs(String dir, String patternStr) throws FileFinderException {
		return grabMatchingRdr(dir, createRdrPattern(patternStr));
	}
	
	
	/**
	 * Throws FileFinderException -3011 when the directory is missing or unreadable; otherwise each
	 * matching name is joined to dir, slash-normalized and the list is reduced by getBestRdrs. One
	 * Matcher is reset per entry, and matches() requires the whole entry name to fit the pattern.
	 */
	protected List grabMatchingRdr(String dir, Pattern pattern)
			throws FileFinderException {
		List rdrs = new Vector();
		String entryName = null;
		File rdrDir = new File(dir).getAbsoluteFile();
		Matcher matcher = pattern.matcher("");
		if (!rdrDir.canRead()) {
			throw new FileFinderException("Directory '" + dir + "' does not exist or is not readable.",
					-3011);
		} else {
			String[] entries = rdrDir.list();
			for (int i = 0; i < entries.length; i++) {
				entryName = entries[i];
				matcher.reset(entryName);
				if (matcher.matches()) {
					rdrs.add(removeRedundantSlashes(dir + File.separator + entryName));
				}
			}
		}
		return getBestRdrs(rdrs);
	}
	
	public String [] getInstrumentTypes()
	{
		return new String[] {"mcam", "mhli", "mrdi"};
	}
	
	/**
	 * Groups paths by the regex text that createRdrVersionPattern builds from each file name, so
	 * files yielding the same text count as versions of one product. Each group is sorted with
	 * _comparator and its last element kept; for three inputs where two share a pattern, two paths
	 * remain.
	 */
	protected List getBestRdrs2 (List rdrs) {
		Map filteredMap = new Hashtable();
		Pattern p = null;
		String rdr = null;
		String name = null;
		List versions = null;
		Pattern versionPattern = null;
		
		for (int i = 0; i < rdrs.size(); i++) {
			rdr = rdrs.get(i).toString();
			versionPattern = createRdrVersionPattern(extractFilename(rdr));
			p = versionPattern;
			name = p.pattern();
			versions = null;
			if (filteredMap.containsKey(name)) {
				versions = (List)filteredMap.get(name);
			}
			else {
				versions = new ArrayList();
				filteredMap.put(name, versions);
			}
			versions.add(rdr);
		}
		
		Set keys = filteredMap.keySet();
		Iterator ite = keys.iterator();
		String key = null;
		List currGroup = null;
		List bestRdrs = new ArrayList();
		while (ite.hasNext()) {
			key = (String)ite.next();
			currGroup = (List)filteredMap.get(key);
			Collections.sort(currGroup, _comparator);
			bestRdrs.add(currGroup.get(currGroup.size()-1));
		}
		// The caller's list is cleared and refilled in place, and that same list is returned.
		rdrs.clear();
		rdrs.addAll (bestRdrs);
		// Hashtable gives no key order, so the survivors are sorted again for a stable result.
		Collections.sort(rdrs, _comparator);
		return rdrs;
	} // End getBestRdrs2().
	
		
	/* EXAMPLES
	 * 
	 * EDR_F0000084_0161R_00/2408ML0044670040402611E01_DRCX
	 * EDR_F0000082_0161L_00/2030MX0032830000000259E01_DRXX
	 * /imaging/msl/RDR-FULL/RDR_602_0154M0_DATA_201402191423/DATA/RDR/SURFACE/sol0600-0699/sol0601/0601MR0046560000300201C00_DRCL_J03.LBL
	 * /imaging/msl/RDR-FULL/RDR_602_0154M0_DATA_201402191423/DATA/RDR/SURFACE/sol0600-0699/sol0601/0601MR0046560011300201C00_DRCL_J03.LBL
                               /imaging/msl/RDR-FULL/RDR_602_0154M0_DATA_201402191423/DATA/RDR/SURFACE/sol0600-0699/sol0601/0601ML0046559520102846E00_DRCL_J03.LBL
                               /imaging/msl/RDR/SURFACE/sol0001-0099/sol0002/0002MH0001160000102185E02_DRXL
                                  EDR_F0000084_0161R_00/2408ML0044670040402611E01_DRCX
         RDR name:                2408ML0041650040402600E00_DXXX.IMG     {39730} 
	 * /imaging/msl/RDR_761_0507L0_DATA_201506171812/DATA/RDR/SURFACE/sol0500-0599/sol0507/0507ML0095772290400801P00_DRCL_J03.LBL
 	 *					 /imaging/msl/RDR_761_0507R0_DATA_201506190630/DATA/RDR/SURFACE/sol0500-0599/sol0507/0507MR0095772290400701P00_DRCL_J03.LBL
 	 *					 /imaging/msl/RDR_761_0507M0_DATA_201506171614/DATA/RDR/SURFACE/sol0500-0599/sol0507/0507MR0095772290411701G00_DRCL_J03.LBL
	 * 					 /imaging/msl/RDR_761_0507M0_DATA_201506171614/DATA/RDR/SURFACE/sol0500-0599/sol0507/0507ML0095770520100122P00_DRCL_J03.LBL
	 *   				 /imaging/msl/RDR_761_0507M0_DATA_201506171614/DATA/RDR/SURFACE/sol0500-0599/sol0507/0507ML0095770520100121P00_DRCL_J03.LBL
	 *                   /imaging/msl/RDR/SURFACE/sol1000-1099/sol1024/1024MR0119130000300243C00_DRCL_J03.LBL
	 *                   
	 */
	
	public String getEdrThumbnail (String edrFilePath, List madoThumbs) {
		
		// Paths that FileResourceUtils treats as local use the inherited lookup; the selector is
		// given this finder so it can use its naming rules.
		if (FileResourceUtils.isLocal(edrFilePath))	{
			return super.getEdrThumbnail(edrFilePath, madoThumbs);
		}
		
		return _thumbnailSelector.getEdrThumbnail(this, edrFilePath, madoThumbs);
	} // End getEdrThumbnail().

	
	public MissionSpecUiContext getUIContext () {
		return _uiContext;
	} // End getUIContext().

	
	public MissionResultWrapper getResultWrapper() {
		return _resultWrapper;
	}
	
	/**
	 * Sol queries in the local subclass are checked against this range from 0 to SOL_MAX.
	 */
	protected void initSolRange() {
		_solRange = new SolRange(0, SOL_MAX, 1, true);
	}
} // End class.
