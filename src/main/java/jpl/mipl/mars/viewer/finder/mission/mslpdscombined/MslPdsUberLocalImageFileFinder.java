/*
 * Groups three local finders (OPGS PDS, MMM V2 PDS and MSL PDS mosaic) under one dispatchable
 * finder identified as MSL_PDS_UBER_LOCAL. Each finder is built on the same root directory.
 * Construction hands the directory to the superclass and then applies an optional system property
 * that decides whether a missing directory is an error.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpdscombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslpds.MmmV2PdsLocalImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslpds.OpgsPdsLocalImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslpdsmosaic.MslPdsMosaicLocalImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/**
 * Combines MSL OPGS PDS, MMM V2 PDS and MSL PDS Mosaic local finders. 
 */

public class MslPdsUberLocalImageFileFinder
extends AbstractDispatchableImageFileFinder {

	
	private final String className_ = "MslPdsW10nImageFileFinder";

	

	
	/**
	 * This is the same key the two W10N combined finders in this package use, so one setting
	 * reaches all three classes.
	 */
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";
	
	public static final String TYPE_IDENTIFIER = "MSL_PDS_UBER_LOCAL";

	protected final String slash = File.separator;
		
	protected boolean _missingDirectoryIsError = false;
	
	
	/**
	 * @param dir
	 * @throws FileFinderException
	 */
	public MslPdsUberLocalImageFileFinder(String dir) throws FileFinderException {
		super(dir);

		// Must follow super(dir). Instance field initializers run only after the superclass
		// constructor returns, so the flag's default false is already set when this override is
		// applied.
		checkOverrides();
}
	
	/**
	 * Instantiate all the finders.
	 * @return List of MarsImageFileFinder
	 */
	@SuppressWarnings("unchecked")
	protected List<MarsImageFileFinder> createFinderList(String dir) throws FileFinderException {
		
		List<MarsImageFileFinder> finderList = new ArrayList<MarsImageFileFinder>();
		
		// Finders are added in the order OPGS, MMM V2, mosaic, giving a three-element list on each
		// call. A constructor exception from any of them propagates.
		OpgsPdsLocalImageFileFinder opgsFinder = new OpgsPdsLocalImageFileFinder(dir);
		MmmV2PdsLocalImageFileFinder mmmFinder = new MmmV2PdsLocalImageFileFinder(dir);
		MslPdsMosaicLocalImageFileFinder mosFinder = new MslPdsMosaicLocalImageFileFinder(dir);
		finderList.add(opgsFinder);
		finderList.add(mmmFinder);
		finderList.add(mosFinder);
		
		return finderList;
	}

	protected void checkOverrides() {
		
		String failOnError = System.getProperty(PROPERTY_FAIL_ON_ERROR);
					
		// An unset or empty property keeps the current value. Otherwise "TRUE" gives true and any
		// other text, such as "on", gives false.
		if (failOnError != null && !failOnError.equals("")) {
			_missingDirectoryIsError = Boolean.parseBoolean(failOnError);
		} 
	}

	public String getType() {
		return TYPE_IDENTIFIER;
	}

	
	
}
