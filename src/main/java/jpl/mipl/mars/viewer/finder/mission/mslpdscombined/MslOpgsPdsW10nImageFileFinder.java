/*
 * Groups an OPGS PDS finder and an MSL PDS mosaic finder under one dispatchable finder identified
 * as MSL_OPGS_PDS_W10N. Both finders are built on the same root directory. The constructor passes
 * the directory to the superclass and then reads a system property that can make a missing
 * directory an error.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpdscombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslpds.OpgsPdsW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslpdsmosaic.MslPdsMosaicW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/**
 * Combines MSL OPGS PDS finder and MSL PDS Mosaic finders. 
 */

public class MslOpgsPdsW10nImageFileFinder
extends AbstractDispatchableImageFileFinder {

	
	private final String className_ = "MslPdsW10nImageFileFinder";

	

	
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";
	
	public static final String TYPE_IDENTIFIER = "MSL_OPGS_PDS_W10N";

	protected final String slash = File.separator;
		
	protected boolean _missingDirectoryIsError = false;
	
	
	/**
	 * @param dir
	 * @throws FileFinderException
	 */
	public MslOpgsPdsW10nImageFileFinder(String dir) throws FileFinderException {
		super(dir);

		// Must run after super(dir). Instance field initializers run only once the superclass
		// constructor returns, so the default false for _missingDirectoryIsError is in place
		// before the property is read.
		checkOverrides();
}
	
	/**
	 * Instantiate all the finders.
	 * @return List of MarsImageFileFinder
	 */
	@SuppressWarnings("unchecked")
	protected List<MarsImageFileFinder> createFinderList(String dir) throws FileFinderException {
		
		List<MarsImageFileFinder> finderList = new ArrayList<MarsImageFileFinder>();
		
		// Both sub-finders get the same directory string, and the list keeps the OPGS finder first
		// and the mosaic finder second.
		OpgsPdsW10nImageFileFinder opgsFinder = new OpgsPdsW10nImageFileFinder(dir);
		MslPdsMosaicW10nImageFileFinder mosFinder = new MslPdsMosaicW10nImageFileFinder(dir);
		finderList.add(opgsFinder);
		finderList.add(mosFinder);
		
		return finderList;
	}

	protected void checkOverrides() {
		
		String failOnError = System.getProperty(PROPERTY_FAIL_ON_ERROR);
					
		// An absent or empty value keeps the default false. Otherwise Boolean.parseBoolean gives
		// true only for "true" in any letter case, so "yes" or "1" sets false.
		if (failOnError != null && !failOnError.equals("")) {
			_missingDirectoryIsError = Boolean.parseBoolean(failOnError);
		} 
	}

	public String getType() {
		return TYPE_IDENTIFIER;
	}

	
	
}
