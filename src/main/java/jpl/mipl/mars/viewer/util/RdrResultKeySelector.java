package jpl.mipl.mars.viewer.util;

import java.util.List;

import jpl.mipl.mars.viewer.api.RdrResultKeyParser;
import jpl.mipl.mars.viewer.ui.RetainResultKeyModel;

/**
 * Finds the first list entry whose parsed key fields match the search key on the fields selected
 * in the model.
 */
public class RdrResultKeySelector {
	/** RetainResultKeyModel, used to determine what the 'user' wants/intent */
	RetainResultKeyModel model;
	/**
	 * getFlagArray builds arrays of length 5. This must stay equal to it, or satisfies rejects
	 * every entry on the length check.
	 */
	protected static final int ARRAY_SIZE = 5;

	public RdrResultKeySelector(RetainResultKeyModel model) {
		this.model = model;
	}

	/**
	 * given a list with target search criteria strings, contents of RetainResultKeyModel, and a
	 * RdrResultKeyParser, determines which entry satisfies something.
	 *
	 * @param theList, entries to check
	 * @param searchKey, thing which our eyeball is pointed at
	 * @param parser, hey how should we check things?
	 * @return index of where in the list the 'thing' we're looking for is ... -1 if user says not to do retention
	 */
	public int selectKey(List theList, String searchKey, RdrResultKeyParser parser) {
		if (!model.isEnabled()) {
			return -1;
		}
		// A null key or parser gives an empty array, so nothing matches and -1 is returned.
		int[] searchValues = getFlagArray(searchKey, parser);
		boolean[] flags = getCheckArray();
		for (int i = 0; i < theList.size(); i++) {
			Object next = theList.get(i);
			if (next == null) {
				continue;
			}
			// Entries are compared through toString; null entries are skipped above.
			int[] nextValues = getFlagArray(next.toString(), parser);
			boolean satisfies = satisfies(searchValues, nextValues, flags);
			if (satisfies) {
				// The first match wins, even if later entries also match.
				return i;
			}
		}
		return -1;
	}

	/**
	 * are the set of 'nextValues' consistent with the 'searchValues' under our test criteria?
	 *
	 * @param searchValues, int[] of values we are looking for (want ourselves)  - must follow expectations of parser values
	 * @param nextValues, int[] of values we are testing if meet our criteria  - must follow expections of parser values
	 * @param checkFlags, boolean[]; --> true says "check this property", false says "ignore this property" - must follow expectations of parser values
	 * @return boolean
	 */
	protected boolean satisfies(int[] searchValues, int[] nextValues, boolean[] checkFlags) {
		// If every check flag is false, any two well-formed arrays match. The first non-null entry
		// is then chosen.
		if (searchValues == null || searchValues.length == 0) {
			return false;
		}
		if (nextValues == null || nextValues.length == 0) {
			return false;
		}
		if (checkFlags == null || checkFlags.length == 0) {
			return false;
		}
		if (searchValues.length != checkFlags.length) {
			return false;
		}
		if (nextValues.length != checkFlags.length) {
			return false;
		}
		boolean retVal = true;
		// Stops at the first checked field that differs.
		for (int i = 0; retVal && i < checkFlags.length; i++) {
			if (checkFlags[i]) {
				if (!(searchValues[i] == nextValues[i])) {
					// they didnt match, so they dont pass our filter
					retVal = false;
				}
			}
		}
		return retVal;
	}

	/**
	 * get the values for this key in the order we want to compare.
	 *
	 * @return int[] containing values for key, ordered as follows:
	 	0=> eye
		1=> size
		2=> geometry
		3=> projection
		4=> visualization
	 */
	protected int[] getFlagArray(String theKey, RdrResultKeyParser parser) {
		int[] badRetVal = new int[0];
		if (theKey == null) {
			return badRetVal;
		}
		if (parser == null) {
			return badRetVal;
		}
		int[] retVal = new int[5];
		retVal[0] = parser.getKeyEye(theKey);
		retVal[1] = parser.getKeySize(theKey);
		retVal[2] = parser.getKeyGeometry(theKey);
		retVal[3] = parser.getKeyProjection(theKey);
		retVal[4] = parser.getKeyVisualization(theKey);
		return retVal;
	}

	/**
	 * returns a true/false array with true=check this property, false=ignore it.
	 *
	 * @return boolean[] with the following ordering
	 	0=> eye
		1=> size
		2=> geometry
		3=> projection
		4=> visualization
	 */
	protected boolean[] getCheckArray() {
		boolean[] retVal = new boolean[ARRAY_SIZE];
		retVal[0] = model.isEyeSelected();
		retVal[1] = model.isSizeSelected();
		retVal[2] = model.isGeometrySelected();
		retVal[3] = model.isProjectionSelected();
		retVal[4] = model.isVizTypeSelected();
		return retVal;
	}
}
