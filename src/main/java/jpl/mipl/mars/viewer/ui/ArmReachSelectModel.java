/*
 * Holds the available arm and configuration names and a boolean selection array for each, stored
 * as named properties through PropertyManagerImpl so that listeners such as the select panel can
 * follow them. Each index array is resized to the length of the current name set before it is
 * stored. Changing a name set stores, in order, an index array sized for the set still held, then
 * the new set, then its default selection. By default only the first arm is selected and every
 * configuration is selected.
 */
package jpl.mipl.mars.viewer.ui;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

public class ArmReachSelectModel extends PropertyManagerImpl {
	public static final String PROPERTY_ARM_INDICES = "armReachArmIndices";

	public static final String PROPERTY_CONFIG_INDICES = "armReachConfigIndices";

	public static final String PROPERTY_ARM_SET = "armReachAvailableArms";

	public static final String PROPERTY_CONFIG_SET = "armReachAvailableConfigs";

	public static final int BEST_CONFIGURATION = 0x7fffffff;

	/**
	 * Both name sets start empty, so both index arrays start empty.
	 */
	public ArmReachSelectModel() {
		super();
		setArmSet(null);
		setConfigurationSet(null);
		setArmIndices(getDefaultArmIndices());
		setConfigurationIndices(getDefaultConfigurationIndices());
	}

	public void setArmSet(String[] a) {
		if (a == null) {
			a = new String[0];
		}

		setArmIndices(getInitialIndices(a.length, false));
		setProperty(PROPERTY_ARM_SET, a);
		setArmIndices(getDefaultArmIndices());
	}

	public String[] getArmSet() {
		return (String[]) getProperty(PROPERTY_ARM_SET);
	}

	/**
	 * The first setConfigurationIndices call is resized to the set still stored. Going from 0 to 3
	 * names, it stores an empty array; only after the new set is stored is the default all-true
	 * array of length 3 stored.
	 */
	public void setConfigurationSet(String[] a) {
		if (a == null) {
			a = new String[0];
		}

		setConfigurationIndices(getInitialIndices(a.length, true));
		setProperty(PROPERTY_CONFIG_SET, a);
		setConfigurationIndices(getDefaultConfigurationIndices());
	}

	public String[] getConfigurationSet() {
		return (String[]) getProperty(PROPERTY_CONFIG_SET);
	}

	/**
	 * A null set counts as length 0.
	 */
	protected int getArmSetLength() {
		String[] a;

		a = getArmSet();
		if (a == null) {
			return 0;
		}
		return a.length;
	}

	protected int getConfigSetLength() {
		String[] a;

		a = getConfigurationSet();
		if (a == null) {
			return 0;
		}
		return a.length;
	}

	public void setArmIndices(boolean[] idx) {
		idx = ensureArraySize(idx, getArmSetLength());
		setProperty(PROPERTY_ARM_INDICES, idx);
	}

	public boolean[] getArmIndices() {
		return (boolean[]) getProperty(PROPERTY_ARM_INDICES);
	}

	public void setConfigurationIndices(boolean[] idx) {
		idx = ensureArraySize(idx, getConfigSetLength());
		setProperty(PROPERTY_CONFIG_INDICES, idx);
	}

	public boolean[] getConfigurationIndices() {
		return (boolean[]) getProperty(PROPERTY_CONFIG_INDICES);
	}

	public boolean[] getDefaultArmIndices() {
		return getInitialIndices(getArmSetLength(), false);
	}

	/**
	 * The loop overrides the single flag from getInitialIndices, so every configuration is
	 * selected.
	 */
	public boolean[] getDefaultConfigurationIndices() {
		int len = getConfigSetLength();
		boolean[] b = getInitialIndices(len, false);
		for (int i = 0; i < len; i++) {
			b[i] = true;
		}
		return b;
	}

	/**
	 * Marks exactly one entry: the last if last is true, otherwise the first. A count of 0 gives
	 * an empty array.
	 */
	public boolean[] getInitialIndices(int count, boolean last) {
		boolean[] b = new boolean[count];
		if (count <= 0) {
			return b;
		}
		if (last) {
			b[count - 1] = true;
		} else {
			b[0] = true;
		}
		return b;
	}

	public void reset() {
		setArmIndices(getDefaultArmIndices());
		setConfigurationIndices(getDefaultConfigurationIndices());
	}

	/**
	 * Fits an index array to len: null becomes all true, a shorter array is padded with false, a
	 * longer one is truncated, and an equal-length one is returned as the same instance. Example:
	 * {true} with len 3 gives {true,false,false}.
	 */
	protected boolean[] ensureArraySize(boolean[] b, int len) {
		int i;
		boolean[] nb;

		if (b == null) {
			nb = new boolean[len];
			for (i = 0; i < len; i++) {
				nb[i] = true;
			}
			return nb;
		} else if (b.length < len) {
			nb = new boolean[len];
			for (i = 0; i < b.length; i++) {
				nb[i] = b[i];
			}
			for (i = b.length; i < len; i++) {
				nb[i] = false;
			}
			return nb;
		} else if (b.length > len) {
			nb = new boolean[len];
			for (i = 0; i < len; i++) {
				nb[i] = b[i];
			}
			return nb;
		}

		return b;
	}

	/**
	 * Returns a new array in reverse order, e.g. {true,false,false} becomes {false,false,true};
	 * null gives null.
	 */
	public static boolean[] reverseBoolArray(boolean[] b) {
		int i;
		boolean[] rb;
		if (b == null) {
			return null;
		}
		rb = new boolean[b.length];
		int len = b.length;
		for (i = 0; i < len; i++) {
			rb[i] = b[len - i - 1];
		}
		return rb;
	}

}
