package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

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

/*******************************************************************************
 * 
 * Finds MSL mosaic EDRs and their RDRs located in a single flat directory.
 ******************************************************************************/
public class MslMosaicFlatImageFileFinder extends MslMosaicImageFileFinder
{
	// Name of this class
	private final String className_ = "MslMosaicFlatImageFileFinder";

	// The unique identifying String for this finder
	public static final String TYPE_IDENTIFIER = "MSL_MOSAIC_FLAT";

	// System dependent separator
	protected final String slash = File.separator;

	
	// The file-system path preceding the mosaic directory
	protected final String path_prefix_mosaic = "mosaic" + slash;

	/**
	 * When true, an exception is thrown if the containing directory does not
	 * exist. When false, a message is printed to standard error and no
	 * products are included for that directory.
	 */
	protected boolean _missingDirectoryIsError = true;

	/**
	 * This constructor expects the name of the directory containing the
	 * products.
	 * @param treeRootIn The directory to be considered the root of the tree.
	 * @throws FileFinderException if the tree root cannot be used
	 */
	public MslMosaicFlatImageFileFinder(String treeRootIn) throws FileFinderException
	{
		super(treeRootIn);
		checkOverrides();
	}	

	/**
	 * Called from the constructor, so an override runs before the subclass's own field
	 * initializers.
	 */
	protected void checkOverrides()
	{
	}
		
	/**
	 * Return the type of this finder.
	 */
	@Override
	public String getType()
	{
		return TYPE_IDENTIFIER;
	}

	/**
	 * Return a list of all of the source EDRs found in the tree root,
	 * optionally restricted to the latest versions.
	 */
	public List getEdrs(boolean filterLatestVersion) throws FileFinderException
	{
		List result = new Vector();	
		String treeRootPath = _treeRoot.getAbsolutePath();
		
		if (!treeRootPath.endsWith(File.separator)) {
			treeRootPath += File.separator;
		}

		String[] files = _treeRoot.list();
		
		for (int i = 0; i < files.length; i++) {
			
			String file_name = files[i];

			if (_edrPattern.matcher(file_name).matches()) {

				String instrument_ = null;
			
				// Names whose instrument cannot be extracted are skipped rather than failing the
				// scan.
				try {
					instrument_ = extractInstrumentCategory(file_name);
				} catch (IllegalArgumentException ex) {
					instrument_ = null;
				}

				String path = treeRootPath + file_name;
				
				// Only source images are included
				if (instrument_ != null && isTypeSource(extractImageType(file_name, (short) 0))) {
					// Runs of '/' collapse to one, so "a//b" becomes "a/b".
					result.add(path.replaceAll("/++", "/").replaceAll("\\++", "\\"));
				}
			} // End of match
		}
			
		if (filterLatestVersion) {
		    // Get the most recent versions of each product based on their version
		    result = getBestRdrs(result);
		}
		 
		return result;
	}

	/**
	 * Get a list of the RDRs that go with a given EDR.
	 * 
	 * @param edrFullName
	 *            The full path name to an edr file.
	 * @return The full pathnames to the rdrs for the given edr.
	 */
	public List getRdrsForEdr(String edrFullName) throws FileFinderException
	{
		List result = new Vector();
		List ir_list = new Vector();
		
		// Use regular expression matching in order to try to find the RDRs
		int i, size;
		String instrument_ = extractInstrumentCategory(edrFullName);
		boolean nominal = this.isThumbnail(edrFullName);
				
		// Thrown as an unchecked IllegalArgumentException, not as FileFinderException.
		if (instrument_ == null)
		{
			throw new IllegalArgumentException("MslMosaicFlatImageFileFinder:;getRdrs(): "
					+ "Could not extract the instrument type from edr path '" + edrFullName + "'.");
		}
		
		
		// Get the regular pattern for "rdr" matching
		Pattern rdrPattern = createRdrPattern(edrFullName);
			
		// The Rdrs will be grabbed from the same directory as the EDR
		final String slash = File.separator;
		File edrFile = new File(edrFullName);
		File edrDir = edrFile.getParentFile();
		if (edrDir == null)
		{
			throw new FileFinderException("MslMosaicFlatImageFileFinder::getRdrs(): Missing a parent directory!", -3011);
		}
		
		String rdrDir = edrDir + slash;
		
		ir_list.add(rdrDir);
		
		// Loop over the directories to search for RDRs
		for (i = 0; i < ir_list.size(); i++)
		{
			String query_dir = (String)ir_list.get(i);
			File query_dir_f = new File(query_dir);

			// When missing directories are not errors, this warns and returns whatever was
			// gathered, which is empty on the first directory.
			if (!query_dir_f.exists())
			{
				if (_missingDirectoryIsError)
				{
					throw new FileFinderException(
							"MslMosaicFlatImageFileFinder::getRdrs(): Could not find rdr directory:\n" + query_dir_f.getAbsolutePath(), -3011);
				}
				else
				{
					System.err.println("Warning: File finder '" + this.getType() + "' could not find rdr directory: \n" + query_dir_f.getAbsolutePath());
					return result;
				}
			}

			if (!query_dir_f.isDirectory())
			{				
				if (_missingDirectoryIsError)
				{
					throw new FileFinderException(
							"MslMosaicFlatImageFileFinder::getRdrs(): Expected directory but found a file:\n"	+ query_dir_f.getAbsolutePath(), -3011);
				}
				else
				{
					System.err.println("Warning: File finder '" + this.getType() + "' found file but expected directory:\n"
								+ query_dir_f.getAbsolutePath());
					return result;
				}
			}

			// Grab the matching rdrs from that directory
			List tmpMatches = grabMatchingRdr(query_dir_f.getAbsolutePath(), rdrPattern);

			if (tmpMatches != null && !tmpMatches.isEmpty())
			{
				result.addAll(tmpMatches);
			}
		}
			
		List temp = new Vector();	
	
		boolean thumb;
		String path;
		
		// Keep only the products whose thumbnail status matches the EDR
		for (i = 0; i < result.size(); i++) {
			path = (String)result.get(i);
			path = path.replaceAll("/++", "/").replaceAll("\\++", "\\");
			
			extractImageType(path, (short) 1);
			thumb = isThumbnail(path);
			
			if (thumb == nominal) {
				temp.add(path);
			}
		}	
		
		result = temp;
		
		// Insert source images at the head of the list
		size = result.size();
		for (i = 0; i < size; i++)
		{
			path = (String) result.get(i);
			boolean isSource = isTypeSource(extractImageType(path, (short) 1));
			
			if (isSource)
			{
				// Place at head of list
				result.remove(i);
				result.add(0, path);
			}
		}

		// Sort the list according to its type
		sortImageList(result);

		// Removal needs an exact string match with the EDR path.
		if (result.contains(edrFullName))
		{
			// RDRs and EDR should be mutually exclusive
			result.remove(edrFullName);
		}

		return result;
	}

	/**
	 * A source product is returned as is. Otherwise the tree root is searched for RDRs matching
	 * the product name, and the first source with the same thumbnail and nominal flags is
	 * returned. The result is null if there are no candidates or none qualify.
	 */
	@Override
	public String getSourceProductPath(String productPath) throws FileFinderException
	{
		String sourcePath = null;
		
		String filename = extractFilename(productPath);
		extractInstrument(productPath, (short) 1);
		
		// Check if the image is a source, low, or thumbnail
		boolean isImageSource = isTypeSource(extractImageType(productPath, (short) 1));

		if (isImageSource) return productPath;
		
		boolean isThumbnail = isThumbnail(filename);
		boolean isNominal = isNominal(filename);

		List rdrs = null;
		
		boolean found_source = false;
		
		rdrs = grabMatchingRdr(_treeRootStr, createRdrPattern(filename));

		if (rdrs.size() == 0) {
			return null;
		}
		
		// The loop stops at the first qualifying source, so the order from grabMatchingRdr decides
		// the winner.
		for (Iterator iterator = rdrs.iterator(); found_source == false && iterator.hasNext();) {
			
			String rdr_path_i = (String) iterator.next();

			isImageSource = isTypeSource(extractImageType(rdr_path_i, (short) 0));
		
			if (!isImageSource) {
				continue;
			} else {
				boolean rdr_is_nominal = isNominal(rdr_path_i);
				boolean rdr_is_thumnail = this.isThumbnail(rdr_path_i);
				
				if (isThumbnail == rdr_is_thumnail && isNominal == rdr_is_nominal) {
					found_source = true;
					sourcePath = rdr_path_i;
				}
				
			}
		}
		
		return sourcePath;
	}

	@Override
	public EdrResult queryEdrs(EdrQuery edrQuery) throws FileFinderException {
		List list_of_files;
		
		Object obj = edrQuery.getParameter("filterVersions");
		// Filtering to the latest versions is on unless "filterVersions" is given. Any value other
		// than "true" (any case) turns it off.
		boolean querylatestVersion = true;
		
		if (obj != null) {
			querylatestVersion = Boolean.parseBoolean(obj.toString());
		}
		
		list_of_files = getEdrs(querylatestVersion);
		List output_list_of_files = removeRedundantSlashes(list_of_files);
		
		EdrResult result = new EdrResult(edrQuery, this, output_list_of_files);
		return result;
	}	
	
	
	
	@Override
	public RdrResult queryRdrs(RdrQuery rdrQuery) throws FileFinderException {
		Iterator iterator = rdrQuery.getEdrGroup().iterator();

		WriteableRdrResult result = new RdrResultBase(rdrQuery);

		while (iterator.hasNext()) {
			String edr_file = (String) iterator.next().toString();

			List RdrFull_list = getRdrsForEdr(edr_file);

			// Each group lists its EDR first, then its RDRs. getRdrsForEdr excludes the EDR, so it
			// appears only once.
			RdrFull_list.add(0, edr_file);

			RdrFull_list = removeRedundantSlashes(RdrFull_list);

			result.addAllRdrs(edr_file, RdrFull_list, false);
		}

		return result;
	}
	
}
