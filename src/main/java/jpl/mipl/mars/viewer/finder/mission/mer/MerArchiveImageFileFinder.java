package jpl.mipl.mars.viewer.finder.mission.mer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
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
 * <p>The archive version of the MER image file finder. The archive is laid
 * out as volumes under the tree root; EDR volumes and RDR volumes are told
 * apart by their names, and each volume holds data/&lt;instrument&gt;/sol&lt;sol&gt;
 * directories.</p>
 */

public class MerArchiveImageFileFinder extends MerImageFileFinder {

  private final String className_ = "MerArchiveImageFileFinder";

  /** identification string for this finder type */
  public static final String TYPE_IDENTIFIER = "MER_ARCHIVE";

  /**Indexable array of sols to eventually give to downstream consumers.
   */
  protected String[] _sols = null;


  /**
   * Volume names are mer1op_ or mer2op_ plus four digits, the first of which is 0 or 1, e.g.
   * mer2op_1045.
   */
  protected Pattern volumePattern = Pattern.compile("^mer[1-2]op_[0-1][0-9]{3}$");
  /**
   * A leading 0 in the number marks an EDR volume, e.g. mer1op_0012.
   */
  protected Pattern[] edrVolumePatterns= {
		Pattern.compile( "^mer[1-2]op_0[0-9]{3}$")
	};
  /**
   * A leading 1 marks an RDR volume, e.g. mer1op_1012.
   */
  protected Pattern[] rdrVolumePatterns= {
	  Pattern.compile(  "^mer[1-2]op_1[0-9]{3}$")
};

  Properties instrumentDirectoryLookup;


	// constructor

	/** Normal constructor.
	 * @param rootPathName The name of the top of the (likely subsetted) directory tree to traverse.
	 */
	public MerArchiveImageFileFinder(String rootPathName)
	throws FileFinderException {
		super(rootPathName);

		// Instrument names and categories used below come from this object.
		_instrumentInfo = new MerArchiveSpecInstrumentInfo();
	}

	// methods
	public String getType() {
		return(TYPE_IDENTIFIER);
	}

	public String[] getInstrumentTypes() {

		return(_instrumentInfo.getInstrumentCategories());
	}

	/**
	 * Used by the EDR query: collects the EDR paths for a sol from all EDR
	 * volumes under the tree root, in sorted volume order.
	 * 
	 * @param sol the formatted sol, as used in the sol directory names
	 */
	public List getEdrsForSol(String sol)
	throws FileFinderException{

		List edrPaths = new Vector();

		// Look through all directories of the archive for volumes whose
		// name matches an EDR volume pattern.

		List volumes = new Vector();

		// Sorting by File order (path name) makes EDRs come out grouped by volume in a stable
		// order.
		File[] volumeFiles = _treeRoot.listFiles();
		List sorted = new ArrayList();
		for (int i=0; i < volumeFiles.length; i++) {
			sorted.add(volumeFiles[i]);
		}
		Collections.sort(sorted);
		int sz = sorted.size();
		
		for (int i=0; i < sz; i++ ) {
			File volumeFile = (File)sorted.get(i);

			// Plain files and unreadable entries under the root are skipped.
			if( (!volumeFile.canRead())
				|| (!volumeFile.isDirectory())) {

				continue;
			}

			String volName = volumeFile.getName();
			String volPath = volumeFile.getAbsolutePath();

			boolean nextVolumeFile = true;

			// The loop stops at the first matching pattern, so a volume is added only once.
			for(int i2=0; (i2<edrVolumePatterns.length) && (nextVolumeFile); i2++) {
				if(edrVolumePatterns[i2].matcher(volName).matches()) {
					volumes.add(volPath);
					nextVolumeFile = false;
				}
			}
		}

		int volumeCount = volumes.size();

		for(int i=0; i<volumeCount; i++) {
			edrPaths.addAll(getEdrsFromVolume((String) volumes.get(i), sol));
		}

		return(edrPaths);
	}

    /**
     * Collects the EDR paths for a sol from one volume.
     * @param volumePath
     * @param sol
     * @return the EDR paths, empty if the volume cannot be read
     */
    protected List getEdrsFromVolume(String volumePath, String sol) {

		List edrPaths = new Vector();

		if(volumePath == null) {
			return(edrPaths);
		}

		File volDir = new File(volumePath);

		if( (!volDir.canRead()) || (!volDir.isDirectory()) ) {
			return(edrPaths);
		}

		// Layout searched: <volume>/data/<instrument>/sol<sol>/.
		String calibApartDirPath = volDir.getAbsolutePath() + SLASH + "data" + SLASH;

		String[] mer1InstrumentNames = _instrumentInfo.getInstrumentNames();

		for(int i=0; i<mer1InstrumentNames.length; i++) {

			File instDir = new File(calibApartDirPath, mer1InstrumentNames[i]);

			// Note that not all instruments exist, so just move on if this directory
			// is not there.

			if( (!instDir.canRead()) || (!instDir.isDirectory()) ) {
				// An instrument missing from this volume adds nothing and does not end the scan.
				continue;
			}

			File sDir = new File(instDir, "sol" + sol);

			if( (!sDir.canRead()) || (!sDir.isDirectory()) ) {
				continue;
			}

			File[] files = sDir.listFiles();

			for(int i2=0; i2<files.length; i2++) {
				if( (files[i2].canRead())
					&& (!files[i2].isDirectory())) {

					String name = files[i2].getName();
					String path = files[i2].getAbsolutePath();

					// The name is upper-cased before matching, so lower-case files match too. Only
					// images whose type counts as source are kept.
					if( (_edrPattern.matcher(name.toUpperCase()).matches()
						&& (isTypeSource(extractImageType(path, (short) 0))) ) ) {

						edrPaths.add(path);
					}
				}
			}
		}

		return(edrPaths);
	}

	/**
	 * Used by the RDR query: collects the RDR paths for an EDR from all RDR
	 * volumes under the tree root.
	 * 
	 * @param edrPath
	 * @param sol
	 * @return
	 * @throws FileFinderException
	 */
	protected List getRdrsForEdr(String edrPath, String sol)
	throws FileFinderException{

		List rdrPaths = new Vector();

		List volumes = new Vector();

		// Unlike getEdrsForSol, the volumes are not sorted, so the result order follows
		// listFiles().
		File[] volumeFiles = _treeRoot.listFiles();

		for(int i=0; i<volumeFiles.length; i++) {

			if( (!volumeFiles[i].isDirectory()) || (!volumeFiles[i].canRead())) {
				continue;
			}

			String name = volumeFiles[i].getName();
			String path = volumeFiles[i].getAbsolutePath();

			boolean nextVolume = true;

			for(int i2=0; (i2<rdrVolumePatterns.length) && (nextVolume); i2++) {
				if(rdrVolumePatterns[i2].matcher(name).matches()) {
					nextVolume = false;
					volumes.add(path);
				}
			}
		}

		int volumeCount = volumes.size();

		for(int i=0; i<volumeCount; i++) {
			rdrPaths.addAll(getRdrsFromVolume((String) volumes.get(i), edrPath, sol));
		}

		return(rdrPaths);
	}

    /**
     * Collects the RDR paths for an EDR from one volume, keeping only those
     * whose thumbnail type matches the EDR's.
     * @param volumePath
     * @param edrPath
     * @param sol
     * @return
     */
    protected List getRdrsFromVolume(String volumePath, String edrPath, String sol) {

		List derRdrPaths = new Vector();
		List rdrPaths = new Vector();

    if (volumePath == null) {
    	return(derRdrPaths);
    }

		File volDir = new File(volumePath);

		if( (!volDir.canRead()) || (!volDir.isDirectory()) ) {
			return(derRdrPaths);
		}

		String edrInstrument = extractInstrument(
				edrPath, (short) 0);
			String edrDerPath0=extractImageType(
				edrPath, (short) 0);
			boolean edrDerType = isThumbnailType(edrDerPath0);

			boolean edrNomType = isTypeNominal(edrDerPath0);
			
		if (edrInstrument == null) {
			throw new IllegalArgumentException(
			"MerArchiveImageFileFinder::getRdrs(): "
			+ "Could not extract the instrument type from edr path '"
			+ edrPath + "'.");
		}
		
		// Same layout as the EDRs: <volume>/data/<instrument>/sol<sol>/.
		String rdrPath = volDir.getAbsolutePath() + SLASH + "data" 
				+ SLASH + edrInstrument + SLASH 
				+ "sol" + sol + SLASH;

		File rdrParentDir = new File(rdrPath);

		if( (!rdrParentDir.canRead()) || (!rdrParentDir.isDirectory()) ) {
			return(derRdrPaths);
		}

		Pattern rdrPattern = createRdrPattern(edrPath);

		List matchingListFromGrab = null;
			// A failing grab counts as no matches, so this volume adds nothing instead of ending
			// the query.
			try {
				matchingListFromGrab = grabMatchingRdr(rdrPath, rdrPattern) ;
			} catch (FileFinderException ffe) {
				matchingListFromGrab = new Vector();
			}
				
		if (matchingListFromGrab.size()>0) {
		derRdrPaths.addAll(matchingListFromGrab);
		}

			Iterator acceptableRdrPaths = derRdrPaths.iterator();
			String rdrPath_i;
			boolean rdrDerType;
			while (acceptableRdrPaths.hasNext()) {
				rdrPath_i = (acceptableRdrPaths.next()).toString();
			rdrDerType = this.isThumbnailType(this.extractImageType(rdrPath_i, (short) 1));
			// Keeps RDRs whose thumbnail flag equals the EDR's: thumbnail pairs with thumbnail,
			// non-thumbnail with non-thumbnail.
			if (rdrDerType == edrDerType) {
				rdrPaths.add(rdrPath_i);
			}
			}

		return(rdrPaths);
	}
    
  /**
   * Extracts the sol from the name of the image's parent directory, which
   * must be "sol" followed by three digits.
   * @param pathName
   * @param prefixPathRequest
   * @return the sol digits, or null if the parent directory is not a sol directory
   */
  public String extractSol(String pathName, short prefixPathRequest) {

  	File file = new File(pathName);
  	File parentFile = file.getAbsoluteFile().getParentFile();
  	if (parentFile == null) {
  		return(null);
  	}
  	
  	String parentName = parentFile.getName();
  	
  	// Accepts "sol" plus 3 or 4 characters, e.g. "sol0123" gives "0123", leading zeros kept.
  	if( (parentName == null) || (parentName.length() != 6 && parentName.length() != 7) || (!parentName.startsWith("sol")) ) {
  		return(null);	// will be rejected in caller
  	}
    	
  	String solNumber = parentName.substring(3);	// the digits after "sol"
  	int sol = -1; // impossible value to trigger failure
  	
  	try {
 		sol = Integer.parseInt(solNumber);
 	} catch(NumberFormatException nfe) {
 		return(null);
 	}
 	
		// parseInt accepts a sign, so "sol-12" parses to -12; this check rejects it.
		if((sol < 0) || (sol > 9999)) {
			return(null);
		} else {
			return(solNumber);
		}
  }	

  /** 
   * Finds the product in the EDR volumes that matches the given image by
   * name pattern, nominal type and thumbnail type.
   *
   * @param pathName should be a full absolute pathname to an image
   * file.
   *
   * @return a string representing the absolute path to the source image
   * (e.g., RDR -> EDR), or null if none is found
   */
  public String getSourceProductPath(String pathName) throws FileFinderException {
	  
		String returnValue = null;

  	String edrImageFilename = extractFilename(pathName); 
  	String edrInstrument = extractInstrument(
  					pathName, (short) 1);	
  	String edrImageType  = extractImageType(
						pathName, (short) 1);
  	String sol           = extractSol(pathName, (short) 1);
  	boolean edrNomType = isTypeNominal(edrImageType);
  	boolean edrDerType = isThumbnailType(edrImageType);

  	// If extractSol returned null, this reads "solnull", no volume directory exists, and the
  	// method returns null.
  	String sprewByName = SLASH + "data" + SLASH + edrInstrument 
  	+ SLASH + "sol" + sol + SLASH;
  	
  	List volumes = new Vector();
	File[] volumeFiles = _treeRoot.listFiles();  	
    for(int i=0; i < volumeFiles.length; i++) {
		
		if( (!volumeFiles[i].canRead()) || (!volumeFiles[i].isDirectory())) {
			continue;
		}

		String name = volumeFiles[i].getName();
		String path = volumeFiles[i].getAbsolutePath();

		boolean nextVolume = true;

		for(int i2=0; (i2<edrVolumePatterns.length) && (nextVolume); i2++) {
			if(edrVolumePatterns[i2].matcher(name).matches()) {
				nextVolume = false;
				volumes.add(path);
			}
		}
	}    

	int nVolumes = volumes.size();
	boolean nextOne = true;
    List matchingListFromGrab = new ArrayList(); // holds all RDRs that match the name
	Pattern rdrPattern = createRdrPattern(edrImageFilename);
	// search only the first volume that has the directory
	for(int i=0; ((i<nVolumes)&&(nextOne)); i++) {
		// This joins with a doubled separator; File normalizes it for the checks below.
		String volDirPath = (String) volumes.get(i)+ SLASH+ sprewByName;
		File volDir = new File(volDirPath);
		if( (!volDir.canRead()) || (!volDir.isDirectory()) ) {
			continue;
		}
		nextOne=false;
		try {
			matchingListFromGrab = grabMatchingRdr(volDirPath, rdrPattern) ;
		} catch (FileFinderException ffe) {
			matchingListFromGrab=new ArrayList();
		}
	}
	
	int nMatches = matchingListFromGrab.size();
	for (int j=0; j < nMatches; j++) {
			String pathName_j = (String)matchingListFromGrab.get(j);
	  String rdrImageType = extractImageType(pathName_j, (short) 0);
	  boolean rdrNomType = isTypeNominal(rdrImageType);
	  boolean rdrDerType = isThumbnailType(rdrImageType);
	  // A candidate must agree with the input on both the nominal and the thumbnail flag. The
	  // first such candidate in grab order wins.
	  if ((rdrNomType == edrNomType) && (rdrDerType == edrDerType)) {
			returnValue = pathName_j;
			break;
	  }
      }

	return(returnValue);
  }	



  protected void initSolRange() {
	  _solRange = new SolRange(1, 9999, 1, false);
  }

  public EdrResult queryEdrs(EdrQuery query) throws FileFinderException {
		int solInt = query.getSol();

		// Both queries reject a sol outside a defined range with code -3027.
		if (_solRange.isRangeDefined()
			&& (!_solRange.contains(solInt))) {
			throw new FileFinderException("Invalid sol parameter in request: " + solInt, 
					-3027);
		}

		// The formatted sol is used as the suffix of "sol" directory names, so it must match the
		// digits on disk.
		String sol = formatSol(solInt);

		List edrPaths = removeRedundantSlashes(getEdrsForSol(sol));

		EdrResult jplv = new EdrResult(
				query, this, edrPaths);

		return(jplv);
	}
  /**
   * For each EDR of the query, collects its RDRs, with the EDR itself placed
   * first in the list.
   */
  public RdrResult queryRdrs(RdrQuery query) throws FileFinderException {
	  
	  int solInt = query.getSol();

		if (_solRange.isRangeDefined()
			&& (!_solRange.contains(solInt))) {
			throw new FileFinderException(
				"Invalid sol parameter in request: " + solInt, -3027);
		}

		String sol = formatSol(solInt);

		Iterator edrGroup = query.getEdrGroup().iterator();

		WriteableRdrResult rdrResults = new RdrResultBase(query);

		while(edrGroup.hasNext()) {
			String edrPathName = edrGroup.next().toString();
			
			List rdrFNames = getRdrsForEdr(edrPathName, sol);

			// The EDR goes first so consumers find the source image ahead of its RDRs. The list is
			// a Vector, so add at index 0 is supported.
			rdrFNames.add(0, edrPathName);

      rdrResults.addAllRdrs(
          edrPathName, 
          removeRedundantSlashes(rdrFNames),
          false);
		}
		
		return(rdrResults);

	}



}
