package jpl.mipl.jade.controls;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

/**
 * The settings of a contour stretch, which maps values to DNs: contour
 * lines of width contourWidth every contourInterval starting at contourOffset,
 * every majorContourFactor-th line being a major one; pixels equal to
 * invalidValue get invalidDn, the line at value 0 gets axisDn, all others
 * backgroundDn.  The array settings hold one entry per band (the first one
 * serves bands without an entry).  Each change fires a property change named
 * after the setting (the ContourStretch operation parameter of that name),
 * with the array or an Integer as new value.
 */
public class ContourStretchModel extends PropertyManagerImpl {

	public static final String CONTOUR_WIDTH = "contourWidth";
	public static final String CONTOUR_INTERVAL = "contourInterval";
	public static final String CONTOUR_OFFSET = "contourOffset";
	public static final String MAJOR_CONTOUR_FACTOR = "majorContourFactor";
	public static final String INVALID_VALUE = "invalidValue";
	public static final String BACKGROUND_DN = "backgroundDn";
	public static final String AXIS_DN = "axisDn";
	public static final String MAJOR_CONTOUR_DN = "majorContourDn";
	public static final String MINOR_CONTOUR_DN = "minorContourDn";
	public static final String INVALID_DN = "invalidDn";

	public ContourStretchModel() {
		// Every setting has a value from the start. No listeners exist yet to see these events.
		reset();
	}

	/**
	 * Restores the default settings.
	 */
	public void reset() {
		// One-entry arrays serve every band.
		setContourWidth(new double[] { 0.01 });
		setContourInterval(new double[] { 0.1 });
		setContourOffset(new double[] { 0.0 });
		// With interval 0.1 and offset 0, every 5th line gives a major contour at 0, 0.5, 1.0 and
		// so on.
		setMajorContourFactor(new int[] { 5 });
		setInvalidValue(new double[] { 0.0 });
		setBackgroundDn(0);
		// Axis and major lines share 255 by default, while minor lines get 128.
		setAxisDn(255);
		setMajorContourDn(255);
		setMinorContourDn(128);
		setInvalidDn(0);
	}

	public void setContourWidth(double[] width) {
		setProperty(CONTOUR_WIDTH, width);
	}

	public void setContourInterval(double[] interval) {
		setProperty(CONTOUR_INTERVAL, interval);
	}

	public void setContourOffset(double[] offset) {
		setProperty(CONTOUR_OFFSET, offset);
	}

	public void setMajorContourFactor(int[] factor) {
		setProperty(MAJOR_CONTOUR_FACTOR, factor);
	}

	public void setInvalidValue(double[] value) {
		setProperty(INVALID_VALUE, value);
	}

	public void setBackgroundDn(int dn) {
		setProperty(BACKGROUND_DN, dn);
	}

	public void setAxisDn(int dn) {
		setProperty(AXIS_DN, dn);
	}

	public void setMajorContourDn(int dn) {
		setProperty(MAJOR_CONTOUR_DN, dn);
	}

	public void setMinorContourDn(int dn) {
		setProperty(MINOR_CONTOUR_DN, dn);
	}

	public void setInvalidDn(int dn) {
		setProperty(INVALID_DN, dn);
	}
}
