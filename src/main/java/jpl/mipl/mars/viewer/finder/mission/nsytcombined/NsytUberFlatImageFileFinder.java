/*
 * Combines NSYT flat-file lookup of single products and of mosaics into one finder by giving the
 * base dispatcher two finders built on the same path. The constructor runs the base constructor
 * with the path, then reads a system property into _missingDirectoryIsError. getType reports the
 * type key.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytcombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.nsyt.NsytFlatImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.nsytmosaic.NsytMosaicFlatImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/**
 * Nsyt Uber Image File finder.
 * 
 * Finds RDRs, EDRs, and mosaic files.
 * 
 */
public class NsytUberFlatImageFileFinder extends AbstractDispatchableImageFileFinder {

	private final String className_ = "NsytUberFlatImageFileFinder";

	/**
	 * Read by checkOverrides; if it is unset or empty, _missingDirectoryIsError stays false.
	 */
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.nsyt.flat.failonerror";

	public static final String TYPE_IDENTIFIER ="NSYT_UBER_FLAT"; 
	protected final String slash = File.separator;
	protected boolean _missingDirectoryIsError = false;

	
	public NsytUberFlatImageFileFinder(String path)
			throws FileFinderException {
		super(path);
		
		checkOverrides();
	}

	@Override
	protected List<MarsImageFileFinder> createFinderList(String path) throws FileFinderException {
		List<MarsImageFileFinder> list = new ArrayList<MarsImageFileFinder>();
		
		// Both finders receive the same path; the single-product finder is listed before the
		// mosaic finder.
		NsytFlatImageFileFinder nsytFinder = new NsytFlatImageFileFinder(path);
		NsytMosaicFlatImageFileFinder nsytMosaicFinder = new NsytMosaicFlatImageFileFinder(path);
		
        list.add(nsytFinder);
        list.add(nsytMosaicFinder);

        return list;
	}


	protected void checkOverrides() {
		String propertyOverride = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if ((propertyOverride != null) && !propertyOverride.equals("")) {
			// Boolean.parseBoolean ignores case: "TRUE" gives true, and any other text, such as
			// "yes", gives false.
			boolean prop = Boolean.parseBoolean(propertyOverride);
			_missingDirectoryIsError = prop;
		}
	}

	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}

}
