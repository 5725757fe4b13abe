/*
 * Combines NSYT spex lookup of single products and of mosaics into one finder, giving the base
 * dispatcher two finders built on one path. After the base constructor runs with that path, a
 * system property is read into _missingDirectoryIsError. getType returns the type key.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytcombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.nsyt.NsytSpexImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.nsytmosaic.NsytMosaicSpexImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/**
 * Nsyt Uber Image File finder.
 * 
 * Finds RDRs, EDRs, and mosaic files.
 * 
 */
public class NsytUberSpexImageFileFinder extends AbstractDispatchableImageFileFinder {

	private final String className_ = "NsytUberSpexImageFileFinder";

	/**
	 * Read by checkOverrides; if it is unset or empty, _missingDirectoryIsError keeps its false
	 * default.
	 */
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.nsyt.spex.failonerror";

	public static final String TYPE_IDENTIFIER ="NSYT_UBER_SPEX"; 
	protected final String slash = File.separator;
	
	protected boolean _missingDirectoryIsError = false;

	
	public NsytUberSpexImageFileFinder(String path)
			throws FileFinderException {
		super(path);
		
		checkOverrides();
	}

	@Override
	protected List<MarsImageFileFinder> createFinderList(String path) throws FileFinderException {
		List<MarsImageFileFinder> list = new ArrayList<MarsImageFileFinder>();
		
		// The same path goes to both finders, with the single-product finder ahead of the mosaic
		// finder in the list.
		NsytSpexImageFileFinder nsytFinder = new NsytSpexImageFileFinder(path);
		NsytMosaicSpexImageFileFinder nsytMosaicFinder = new NsytMosaicSpexImageFileFinder(path);
		
        list.add(nsytFinder);
        list.add(nsytMosaicFinder);

        return list;
	}


	protected void checkOverrides() {
		String propertyOverride = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if ((propertyOverride != null) && !propertyOverride.equals("")) {
			// Case is ignored: "True" sets true, while any other value, such as "1", sets false.
			boolean prop = Boolean.parseBoolean(propertyOverride);
			_missingDirectoryIsError = prop;
		}
	}

	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}

}
