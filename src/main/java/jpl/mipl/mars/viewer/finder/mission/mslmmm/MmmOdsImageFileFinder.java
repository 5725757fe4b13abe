/*
 * Combines a V1 and a V2 ODS finder for one data path under the
 * AbstractDispatchableImageFileFinder base, and reports the MSL_MMM_ODS type. A system property
 * can set the missing-directory flag.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/**Catches both V1 and V2 ODS images.
 */
public class MmmOdsImageFileFinder 
	extends AbstractDispatchableImageFileFinder
{
	private final String className_ = "MmmOdsImageFileFinder";

	public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";
	public static final String PROPERTY_REMOVE_OPGS_MMM_PRODUCTS = "miv.msl.filter.opgs.mmm"; 
	public static final String TYPE_IDENTIFIER = "MSL_MMM_ODS";
	
	protected final String slash = File.separator;
	protected boolean _missingDirectoryIsError = false;

	public MmmOdsImageFileFinder(String fullPathToDataFile) throws FileFinderException {
		super(fullPathToDataFile);
		// Runs after the base constructor, so the flag keeps its default false until this call.
		checkOverrides();
	}


	@Override
	protected List<MarsImageFileFinder> createFinderList(String fullPathToDataFile) 
	throws FileFinderException 
	{
		List<MarsImageFileFinder> finderList = new ArrayList<MarsImageFileFinder>();

		
		// Both finders get the same path, and V1 is added to the list ahead of V2.
		MmmV1OdsImageFileFinder v1Finder = new MmmV1OdsImageFileFinder(fullPathToDataFile);
		MmmV2OdsImageFileFinder v2Finder = new MmmV2OdsImageFileFinder(fullPathToDataFile);
		 
		finderList.add(v1Finder);
		finderList.add(v2Finder);
		
		return finderList;
	}

	protected void checkOverrides() {
		// A missing or empty property leaves the default unchanged; Boolean.parseBoolean gives
		// true only for "true" in any case.
		String s = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if (s != null && !s.equals("")) {
			_missingDirectoryIsError = Boolean.parseBoolean(s);
		}
	}


	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}
}
