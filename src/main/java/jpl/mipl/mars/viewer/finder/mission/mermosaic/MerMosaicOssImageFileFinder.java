/*
 * Finds mosaic image products under the tree at _treeRootStr, laid out as
 * tactical/sol/<sol>/opgs/rdr/<instrument>/mosaic/<projection>, with optional special and archive
 * subdirectories below each projection. queryEdrs checks and formats a sol, and getEdrsForSol then
 * walks every instrument, projection and processing-state directory, keeping names that match
 * _edrPattern, yield an instrument category and have a source image type. queryRdrs calls
 * getRdrsForEdr for each edr in the group, and getRdrsForEdr searches only that edr's own
 * directory with the pattern from createRdrPattern. getSourceProductPath works in the other
 * direction, searching the whole tree for the source product behind a derived one.
 * extractProcessState reads the processing state back from the parent directory name.
 */
package jpl.mipl.mars.viewer.finder.mission.mermosaic;

import java.io.File;
import java.text.DecimalFormat;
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
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;


public class MerMosaicOssImageFileFinder extends MerMosaicImageFileFinder {

	private final String className_ = "MerMosaicOssImageFileFinder";
	public static final int SOL_MAX = 99999;
	public static final String SOL_UNKNOWN = "UNK";

	public static final String TYPE_IDENTIFIER = "MER_MOSAIC_OSS";

	protected static final String PROCESSING_STATE_STR_NONE = "";
	protected static final String PROCESSING_STATE_STR_ARCHIVE = "archive";
	protected static final String PROCESSING_STATE_STR_SPECIAL = "special";

	
	/**
	 * Every prefix begins and ends with this separator, so joined paths can hold doubled
	 * separators, which later steps collapse.
	 */
	protected final String slash = File.separator;
	
	protected final String path_prefix_top = 
		slash + "tactical" + slash + "sol" + slash;
	
	protected final String path_prefix_rdr = 
		slash + "opgs" + slash + "rdr" + slash;

	
	protected final String path_prefix_mosaic = "mosaic" + slash;
	
	
	protected final String[] instrument_dirs = 
	{		
			"ecam", "fcam", "mi", "mult", "ncam", "pcam", "rcam"
	};


	protected final String[] projection_dirs = {
			"cyl", "cylper", "persp", "polar", "vert"
	};


	/**
	 * The order sets the order of the listing before any filtering: files directly in the
	 * projection directory first, then special, then archive.
	 */
	protected final String[] specials_dirs = 
	{
			PROCESSING_STATE_STR_NONE, 
			PROCESSING_STATE_STR_SPECIAL, 
			PROCESSING_STATE_STR_ARCHIVE
	};
	
	/**
	 * When false, a missing directory prints a warning to standard error and is skipped
	 * (getEdrsForSol) or gives an empty list (getRdrsForEdr). When true, it throws
	 * FileFinderException instead. Nothing in this class sets it.
	 */
	protected boolean _missingDirectoryIsError = false;
	
	/**
	 * Created on first use by formatSol and kept for later calls.
	 */
	protected DecimalFormat _ossSolFormatter;
	
	public MerMosaicOssImageFileFinder(String treeRootStr) 
	throws FileFinderException {
		super(treeRootStr);
		// Runs after the base constructor has finished, so subclasses can adjust settings there;
		// the hook does nothing here.
		checkOverrides();
	}
	
	
	protected void checkOverrides() {
		
	}


	@Override
	public String getType() {		
		return TYPE_IDENTIFIER;
	}

	
	public List getEdrsForSol(String solDir, boolean filterVersions) 
	throws FileFinderException {

		File instrumentDirFile  	= null;
		File specialsDirFile 	= null;

		List edrList = new Vector();
		
		// Example with root "/data", sol "042" and a "/" separator:
		// "/data/tactical/sol/042/opgs/rdr/". The instrument step below then gives
		// "/data/tactical/sol/042/opgs/rdr//ncam".
		String rdrStartStr = _treeRootStr + path_prefix_top
		+ solDir + path_prefix_rdr;

		File rdrStartFile = new File(rdrStartStr).getAbsoluteFile();

		// Only the sol-level base must exist. Below it, missing directories are handled according
		// to _missingDirectoryIsError.
		if (!rdrStartFile.exists()) {
			
			throw new FileFinderException(
					"Path base '" + rdrStartStr + "' does not exist.  Cannot proceed.",
					-3011);
		}

		String instrumentDirStr 	= null;
		String specialsDirStr		= null;

		Pattern pattern = _edrPattern;

		for (int i=0; i<instrument_dirs.length; i++) {
			
			instrumentDirStr = instrument_dirs[i];
			
			instrumentDirStr = rdrStartStr + slash + instrumentDirStr;

			instrumentDirFile = new File(instrumentDirStr);
			
			if (!instrumentDirFile.exists()) {
				
				if (_missingDirectoryIsError) {				
					throw new FileFinderException(
						"Instrument path base '" + instrumentDirStr 
							+ "' does not exist.  Cannot proceed.",
						-3011);
				}
				else {
										
					System.err.println("Warning: Directory does not exist: "
							+ instrumentDirFile.getAbsolutePath());

					continue; 
				}				
			}


			String mosaicDirStr = instrumentDirStr + slash + path_prefix_mosaic;

			for (int p=0; p<projection_dirs.length; p++) {

				String projDirStr = mosaicDirStr + projection_dirs[p];
				File projDir = new File(projDirStr);

				if (!projDir.exists()) {

					if (_missingDirectoryIsError) {
						throw new FileFinderException(
							"Projection path base '" + projDirStr 
							+ "' does not exist.  Cannot proceed.",
							    -3011);
					}
					else {
						
						System.err.println("Warning: Directory does not exist: "
								+ projDir.getAbsolutePath());

						continue; 
				}				
			}

			// The unprocessed products sit directly in the projection
			// directory, the others in its special/archive subdirectories
			for (int s=0; s<specials_dirs.length; s++) {

				String specialsDirBase = specials_dirs[s];
				specialsDirStr = projDirStr + slash;
				if (!specialsDirBase.equals(PROCESSING_STATE_STR_NONE)) {
					specialsDirStr = projDirStr + slash + specialsDirBase + slash;
				}

				specialsDirFile = new File(specialsDirStr);

				if (specialsDirFile.exists()) {

					String edrFileNameList[] = specialsDirFile.list();

					for (int f=0; f<edrFileNameList.length; f++) {

						String edrFileName = edrFileNameList[f];
						
						Matcher matcher = pattern.matcher(edrFileName);
						
						boolean isDataFile = matcher.matches();
						
						if (!isDataFile) {
							continue;
						}
						
						String category = null;
						
						// A name that the category parser rejects with IllegalArgumentException is
						// treated like one with no category, so the file is skipped and the walk
						// goes on.
						try {
							category = 
								extractInstrumentCategory(edrFileName);
						} 
						catch (IllegalArgumentException ex) {
							
							category = null;
						}
							
						if (category != null) {
						
							short extension = 0;
							String extType = 
								extractImageType(edrFileName,extension);
							
							boolean acceptableVersionFile 
								= isTypeSource(extType);

							if (acceptableVersionFile) {						
								// Collapses each run of "/" and each run of "\" into one, so
								// "rdr//ncam/mosaic/persp/X" becomes "rdr/ncam/mosaic/persp/X".
								edrList.add( (specialsDirStr + edrFileName ).
										replaceAll("/++", "/").
										replaceAll("\\\\+", "\\\\"));
								
							}
						}
						
					}
				}

			}
		}

	}

	// getBestRdrs is applied to the whole collected list, and only when the caller asks for
	// filtering.
	if (filterVersions) {
		
		edrList = getBestRdrs(edrList);
	}
		
	return edrList;
}


	
	
	/**
	 * Throws IllegalArgumentException if no instrument category can be taken from the edr path.
	 * The result holds products from the edr's directory that match its pattern and share its
	 * thumbnail status, sorted, without the edr itself.
	 */
	public List getRdrsForEdr(String edrImage) throws FileFinderException {
		
		List resultsList = new Vector();
		String category;
		Pattern pattern = null;
		
		category   = extractInstrumentCategory(edrImage);
		
		boolean isEdrThumbnail = this.isThumbnail(edrImage);

		
		if (category == null) {
			
			throw new IllegalArgumentException(
					className_+":;getRdrs(): "
					+"Could not extract the instrument type from edr path '"
					+ edrImage
					+ "'.");
		}

		pattern = createRdrPattern(edrImage);
		
		
		// A single entry, so only the directory holding the edr is searched.
		String rdrDirectoryList[] = new String[1];

		File edrFile = new File(edrImage);
		File parentFile = edrFile.getParentFile();
		
		if (parentFile == null) {
			
			throw new FileFinderException(
							className_+"::getRdrs(): Missing a parent directory!",
							-3011);
		}
		
		rdrDirectoryList[0] = parentFile.toString() + File.separator;

		
		for (int d=0; d<rdrDirectoryList.length; d++) {
			
			String rdrDirPathStr = rdrDirectoryList[d];

			File rdrDirFile = new File(rdrDirPathStr);

			if (!rdrDirFile.exists()) {

				if (this._missingDirectoryIsError) {
					throw new FileFinderException( 
							className_+"::getRdrs(): Could not find rdr directory:\n"
							+ rdrDirFile.getAbsolutePath(),
							-3011);
				}
				else {

					System.err.println("Warning: File finder '"
							+ getType() + "' could not find rdr directory: " +
							"\n" + rdrDirFile.getAbsolutePath());					
					
					return resultsList;
				}
			}

			if (!rdrDirFile.isDirectory()) {
				
				if (this._missingDirectoryIsError) {
					throw new FileFinderException( 
							className_+"::getRdrs(): "
							+ "Expected directory but found a file:\n" 
							+ rdrDirFile.getAbsolutePath(),
							-3011);
				}
				else {

					System.err.println("Warning: File finder '"
							+ getType() + "' found file but expected directory:" +
							"\n" + rdrDirFile.getAbsolutePath());					

					return resultsList;
				}
			}

			List fileList 
			=  this.grabMatchingRdr(rdrDirFile.getAbsolutePath(), pattern);
			
			if (fileList != null && !fileList.isEmpty()) {
				
				resultsList.addAll(fileList);
			}
		}
		
		List trimmedList = new Vector();
		
		// Keep only products with the same thumbnail status as the edr
		for (Iterator it=resultsList.iterator(); it.hasNext();) {
			
			// Separators are collapsed the same way as in getEdrsForSol before the thumbnail test.
			String rdrImage = ((String) it.next()).
					replaceAll("/++", "/").
					replaceAll("\\\\+", "\\\\");

			extractImageType(rdrImage,(short)1);
			boolean isRdrThumbnail = this.isThumbnail(rdrImage);

			if (isRdrThumbnail == isEdrThumbnail) {
				
				trimmedList.add(rdrImage);
			}
		}
				
		sortImageList(trimmedList);		
		resultsList = trimmedList; 
						
		// The edr matches its own pattern, so it is removed here; queryRdrs puts it back at the
		// front.
		if (resultsList.contains(edrImage)) {
			
			resultsList.remove(edrImage);
		}
		
		return resultsList;
	}

	
	@Override
	public String getSourceProductPath(String rdrImagePath) throws FileFinderException {
		
		String extType, srcPath;		
		extType = null;
		srcPath = null;		
		String srcAbsPath = null;		

		Pattern pattern;

		String rdrImageName = extractFilename(rdrImagePath);
		extractInstrument(rdrImagePath,(short) 1);
		extType = extractImageType(rdrImagePath,(short)1);

		if (isTypeSource(extType)) {
			
			return rdrImagePath;
		}
		
		boolean isThumbnail = this.isThumbnail(rdrImageName);
		boolean isNominal   = this.isNominal(rdrImageName);
		
		pattern = createRdrPattern(rdrImageName);

		List resultList = this.grabMatchingRdr(this._treeRootStr, pattern);
		boolean hasMatch = false;

		if (resultList.size() == 0 ) {

			return null;
		}
		
		Iterator it = resultList.iterator();
		
		while (!hasMatch && it.hasNext()) {
			
			srcPath = (String) it.next();

			extType = extractImageType(srcPath,(short)0);
			
			if (!isTypeSource(extType)) {
				
				continue;
			}
			
			boolean srcIsThumbnail = this.isThumbnail(srcPath);
			boolean srcIsNominal   = this.isNominal(srcPath);

			if (isThumbnail == srcIsThumbnail
			  && isNominal   == srcIsNominal) {
	
				srcAbsPath = srcPath;
				
				hasMatch = true;
			}			
		}		
		
				

		return srcAbsPath;
	}

	
	@Override
	public EdrResult queryEdrs(EdrQuery edrQuery)
			throws FileFinderException {

		int intSol = edrQuery.getSol();

		// The sol is checked only when a range is defined, so an undefined range accepts any sol.
		if (_solRange.isRangeDefined() && !_solRange.contains(intSol)) {

			throw new FileFinderException(
					"Invalid sol parameter in request: " + intSol,
					-3027);
		}

		String solStr = formatSol(intSol);


		boolean bFilterVersions = true;
		// Filtering defaults to on. A given value counts as true only if its text is "true" in any
		// case, so "TRUE" enables filtering and "yes" disables it.
		Object o = edrQuery
				.getParameter("filterVersions");
		if (o != null)
			bFilterVersions = Boolean.parseBoolean(o.toString());

		List edrList = getEdrsForSol(solStr, bFilterVersions);
		
		// Slashes are cleaned once more on the full list before it is wrapped in the result.
		edrList = removeRedundantSlashes(edrList);
		EdrResult edrResult = new EdrResult(edrQuery, this, edrList);

		return edrResult;
	}

	
	@Override
	public RdrResult queryRdrs(RdrQuery rdrQuery) throws FileFinderException {

		Iterator it = rdrQuery.getEdrGroup().iterator();
		WriteableRdrResult rdrResult = new RdrResultBase(rdrQuery);

		while (it.hasNext()) {

			String edrPath = it.next().toString();

			List rdrList = getRdrsForEdr(edrPath);

			// Index 0 of each list is the edr itself, ahead of its sorted products.
			rdrList.add(0, edrPath);

			rdrList = removeRedundantSlashes(rdrList);
			rdrResult.addAllRdrs(edrPath, rdrList, false);
		}

		return rdrResult;
	}


	@Override
	protected void initSolRange() {
		// Replaces the inherited range with one built from 0 and SOL_MAX; queryEdrs checks
		// requested sols against it.
		_solRange = new SolRange(0, SOL_MAX, 0, true);
	}
	
	
	@Override
	public String formatSol(int sol) {

		if (_ossSolFormatter == null) {			
			_ossSolFormatter = new DecimalFormat("#000");
		}
		if (sol == Integer.MIN_VALUE) {
			
			return "N/A";

		} else if (sol == -1) {
			
			return SOL_UNKNOWN;
		}
		else {
			return _ossSolFormatter.format(sol).toUpperCase();
		}
	
	}

	
	@Override
	public int extractProcessState(String imagePath) {
		int processState = 0;
		
		String imageName = extractFilename(imagePath);
		
		if (!isProductNameFormatted(imageName)) {
			
			return processState;
		}		
		
		// The name of the directory holding the image tells the state
		int lastSlash = imagePath.lastIndexOf(File.separator);
		
		if ( lastSlash != -1) {
			
			String stripped = imagePath.substring(0, lastSlash);
			int nextSlash = stripped.lastIndexOf(File.separator );
			
			// Skips an empty folder name, as when the path has a doubled separator such as
			// "a//X.IMG".
			if (nextSlash != -1 && nextSlash < (stripped.length() - 1) ) {

				String foldername = stripped.substring( (nextSlash+1) );
				
				if (foldername.equalsIgnoreCase(
						PROCESSING_STATE_STR_ARCHIVE) ) {					
					processState = 2;					
				}
				else if (foldername.equalsIgnoreCase(
						PROCESSING_STATE_STR_SPECIAL)) {					
					processState = 1;					
				}
			}
		}
		
		return processState;
	}
	
}
