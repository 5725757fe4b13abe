package jpl.mipl.mars.viewer.finder.mission.merpdscombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.merpds.MerPdsW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.merpdsmosaic.MerPdsMosaicW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/**
 * MerPdsUberW10nImageFileFinder combines the MER PDS w10n finder and the MER PDS mosaic w10n finder.
 * 
 */
public class MerPdsUberW10nImageFileFinder extends AbstractDispatchableImageFileFinder {
	private final String className_ = "MerPdsUberW10nImageFileFinder";

	/** Property to set to determine whether we should generate an error if any directory is missing.  False by default. */
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";
	
	/** Static type identifier. **/
	public static final String TYPE_IDENTIFIER = "MER_PDS_UBER_W10N";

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
	public MerPdsUberW10nImageFileFinder(String rootLocation) throws FileFinderException {
		super(rootLocation);
		// Runs after the superclass constructor and after field initializers, so the property
		// value is not reset by the false default.
		checkOverrides();
	}

	@Override
	protected List<MarsImageFileFinder> createFinderList(String rootLocation) throws FileFinderException {
		// The list order is the order handed to the dispatcher: the plain MER PDS w10n finder
		// first, then the mosaic w10n finder. Both share the root location.
		List<MarsImageFileFinder> ffList = new ArrayList<MarsImageFileFinder>();

		MerPdsW10nImageFileFinder ffLocal = new MerPdsW10nImageFileFinder(rootLocation);
		MerPdsMosaicW10nImageFileFinder ffMos = new MerPdsMosaicW10nImageFileFinder(rootLocation);
        
		ffList.add(ffLocal);
		ffList.add(ffMos);
		return ffList;
	}
	
	/**
	 * Look for overrides.
	 */ 
	protected void checkOverrides() {
		String errTarget = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		// An unset or empty property keeps the default false. Otherwise Boolean.parseBoolean
		// applies, so only "true" in any case enables it.
		if ((errTarget != null) && (! errTarget.equals(""))) {
		    _missingDirectoryIsError = Boolean.parseBoolean(errTarget);
		}            
	}

	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}
	
	 
}
