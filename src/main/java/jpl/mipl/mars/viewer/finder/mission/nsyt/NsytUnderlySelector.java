package jpl.mipl.mars.viewer.finder.mission.nsyt;

import jpl.mipl.mars.viewer.finder.util.SurrogateUnderlySelector;

/**
 * Surrogate underlay selector for NSYT: the surrogate overlay id is the overlay id with its trailing special flag
 * replaced by '_'.
 *
 */
public class NsytUnderlySelector extends SurrogateUnderlySelector {

	NsytImageFileFinder _nsytFinder;

	public NsytUnderlySelector(NsytImageFileFinder finder) {
		super(finder);
		_nsytFinder = finder;
	}

	/**
	 * The last character of the overlay id must equal the special flag; it is replaced by '_'. For
	 * example, "abc1M" with flag "M" becomes "abc1_". A null id, a null flag or a non-matching
	 * last character gives null.
	 */
	@Override
	protected String getSurrogateOverlayId(Object o) {

		String filename, curr_underly, surrId, specflag;

		curr_underly = null;
		filename = o.toString();
		curr_underly = _nsytFinder.getOverlayId(filename);
		surrId = null;
		String suffix;

		if (curr_underly != null) {

			specflag = _nsytFinder.extractSpecialFlag(filename);
			int l = curr_underly.length() - 1;
			suffix = (curr_underly.substring(l, l + 1));
			if (suffix.equals(specflag)) {
				suffix = (curr_underly.substring(0, l));
				surrId = suffix + "_";
			}
		}

		return surrId;
	}

}
