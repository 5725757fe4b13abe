package jpl.mipl.mars.viewer.finder.mission.merpdscombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.merpds.MerPdsLocalImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.merpdsmosaic.MerPdsMosaicLocalImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/**
 * MerPdsUberLocalImageFileFinder combines the MER PDS local finder and the MER PDS mosaic local finder. 
 * 
 *
 */
public class MerPdsUberLocalImageFileFinder extends AbstractDispatchableImageFileFinder {
	private final String className_ = "MerPdsUberLocalImageFileFinder";

	/** Property to set to determine whether we should generate an error if any directory is missing.  False by default. */
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.merpds.local.failonerror";
	
	/** Static type identifier. **/
	public static final String TYPE_IDENTIFIER = "MER_PDS_UBER_LOCAL";

    /** File path separator */
	protected final String slash = File.separator;

	/** Whether a missing directory is an error; can be set by property.
	*/
	protected boolean _missingDirectoryIsError = false;
    
	/**
	 * Constructor.
	 * 
	 * @param rootLocation
	 * @throws FileFinderException
	 */
	public MerPdsUberLocalImageFileFinder(String rootLocation) throws FileFinderException {
		super(rootLocation);
		// Runs after the superclass constructor and after field initializers, so the property
		// value is not reset by the false default.
		checkOverrides();
	}

	@Override
	protected List<MarsImageFileFinder> createFinderList(String rootLocation) throws FileFinderException {
		// The list order is the order handed to the dispatcher: the plain MER PDS local finder
		// first, then the mosaic finder. Both use the same root location.
		List<MarsImageFileFinder> ffList = new ArrayList<MarsImageFileFinder>();

		MerPdsLocalImageFileFinder ffLocal = new MerPdsLocalImageFileFinder(rootLocation);
		MerPdsMosaicLocalImageFileFinder ffMos = new MerPdsMosaicLocalImageFileFinder(rootLocation);
        
		ffList.add(ffLocal);
		ffList.add(ffMos);
		return ffList;
	}
	
	/**
	 * Look for overrides.
	 */ 
	protected void checkOverrides() {
		String errTarget = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		// An unset or empty property keeps the default false. Any other value goes through
		// Boolean.parseBoolean, so only "true" in any case enables it; "yes" gives false.
		if ((errTarget != null) && (! errTarget.equals(""))) {
		    _missingDirectoryIsError = Boolean.parseBoolean(errTarget);
		}            
	}

	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}
	
	 
}
