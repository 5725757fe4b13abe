/*
 * Groups the MSL, MMM and mosaic W10N finders under one finder type, each built on the same tree
 * root, and reads the fail-on-error system property once when an instance is constructed.
 */
package jpl.mipl.mars.viewer.finder.mission.mslcombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.msl.MslOdsW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslmmm.MmmOdsW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslmosaic.MslMosaicOdsW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/** ODS W10N: MSL + MMM + MOSAIC */
public class MslUberOdsW10nImageFileFinder extends AbstractDispatchableImageFileFinder {

    private final String className_ = "MslUberOdsW10nImageFileFinder";

    /** property to override default behavior regarding missing directories*/
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";

    public static final String TYPE_IDENTIFIER = "MSL_UBER_ODS_W10N";


	protected final String slash = File.separator;

	/** default behavior regarding missing directories*/
	protected boolean _missingDirectoryIsError = false;

	public MslUberOdsW10nImageFileFinder(String locator) throws FileFinderException {
		// The property is read only after the superclass constructor and the field initializers
		// have run, so any value it sets replaces the false default.
		super(locator);

        // check for parameter overrides;
        checkOverrides();
	}

    @Override
    protected List<MarsImageFileFinder> createFinderList(String treeRoot) throws FileFinderException {
        // Returns a fresh list with one new finder per layout, in the order MSL, MMM, mosaic. The
        // mosaic finder keeps its own missing-directory setting, since none is set on it here.
        List<MarsImageFileFinder> newList = new ArrayList<MarsImageFileFinder>();
		MslOdsW10nImageFileFinder msl = new MslOdsW10nImageFileFinder(treeRoot);
		MmmOdsW10nImageFileFinder mmm = new MmmOdsW10nImageFileFinder(treeRoot);
		MslMosaicOdsW10nImageFileFinder mos = new MslMosaicOdsW10nImageFileFinder(treeRoot);
        newList.add(msl);
        newList.add(mmm);
        newList.add(mos);
        return newList;
    }

    /** used to override certain behavior via command line parameters*/
	protected void checkOverrides() {


		// over ride using a command line system property
		String overrideValue = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		// An unset or empty property keeps the default. Otherwise Boolean.parseBoolean applies, so
		// "TRUE" gives true and "yes" or "1" gives false.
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
