package jpl.mipl.mars.viewer.finder.mission.mslcombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.msl.MslOdsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslmosaic.MslMosaicOdsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/** ods layout combining the msl camera finder with the mosaic finder;
    the mosaic finder does not treat missing directories as errors. */
public class MslCamMosaicOdsImageFileFinder extends AbstractDispatchableImageFileFinder {

    private final String className_ = "MslCamMosaicOdsImageFileFinder";

    /** property to override default behavior regarding missing directories*/
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";

    public static final String TYPE_IDENTIFIER = "MSL_CAM_MOSAIC_ODS";


	protected final String slash = File.separator;

	/** default behavior regarding missing directories*/
	protected boolean _missingDirectoryIsError = false;

	/**
	 * Overrides are read once, after super(locator). Later changes to the system property do not
	 * affect this instance.
	 */
	public MslCamMosaicOdsImageFileFinder(String locator) throws FileFinderException {
		super(locator);

        // check for parameter overrides;
        checkOverrides();
	}

    @Override
    protected List<MarsImageFileFinder> createFinderList(String treeRoot) throws FileFinderException {
        List<MarsImageFileFinder> newList = new ArrayList<MarsImageFileFinder>();
		MslOdsImageFileFinder msl = new MslOdsImageFileFinder(treeRoot);
		MslMosaicOdsImageFileFinder mos = new MslMosaicOdsImageFileFinder(treeRoot);
        // Only the mosaic finder is told not to fail on missing directories. The camera finder
        // keeps whatever default it has.
        mos.setMissingDirectoryError(false);
        newList.add(msl);
        newList.add(mos);
        return newList;
    }

    /** used to override certain behavior via command line parameters*/
	protected void checkOverrides() {


		// over ride using a command line system property
		String overrideValue = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		// Overrides only when the property is set and non-empty. Boolean.parseBoolean gives true
		// only for "true" in any case, so "yes" or "1" sets false.
		if (overrideValue != null) {
            if (!overrideValue.equals("")) {
	          _missingDirectoryIsError = Boolean.parseBoolean(overrideValue);
            }
		}
    }

	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}

}
