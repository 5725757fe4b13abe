/*
 * Holds the grid offset, period, invalid value and drawing flags that drive disparity grid
 * extraction, and reports each actual change to registered listeners as a property change event.
 * Each setter compares against the current value and fires only when it differs. Offset and period
 * are normalized to two entries and written into arrays this object owns, so the getters return
 * those live arrays. reset restores every default through the same setters.
 */
package jpl.mipl.jade.tools.stereo.image;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class GridExtractionParameters {
	
	public static String PROPERTY_DRAW_LINES_ENABLED="gridLinesEnabled";
	public static String PROPERTY_INVALID_VALUE="gridInvalidValue";
	public static String PROPERTY_OFFSET_XY="gridOffsetXY";
	public static String PROPERTY_PERIOD_XY="gridPeriodXY";
	public static String PROPERTY_DRAW_MAPPED_DATA="gridDrawMappedData";
	public static String PROPERTY_RELATIVE_DISPARITY="gridRelativeDisparity";
	
	public static final int DEFAULT_PERIOD=15;
	public static final int DEFAULT_OFFSET=0;
	public static final double DEFAULT_INVALID_VALUE=0.0;
	public static final boolean DEFAULT_DRAW_MAPPED_DATA=false;
	public static final boolean DEFAULT_RELATIVE_DISPARITY=false;
	public static final boolean DEFAULT_INCLUDE_LINES=false;
	
	
	protected int offset[]={0,0};
	protected int period[]={DEFAULT_PERIOD,DEFAULT_PERIOD};
	protected double invalidValue=DEFAULT_INVALID_VALUE;
	/**
	 * Starts true, but the constructor's reset() sets it to DEFAULT_INCLUDE_LINES, so a new
	 * instance has lines turned off.
	 */
	protected boolean includeLines=true;
	protected boolean drawMappedData=DEFAULT_DRAW_MAPPED_DATA;
	protected boolean relativeDisparity=DEFAULT_RELATIVE_DISPARITY;
	
	protected boolean processed=false;
	
	protected PropertyChangeSupport changes;
	
	public GridExtractionParameters() {
		
		// Runs before changes is created, so the events that reset's setters raise are dropped and
		// no listener is attached yet.
		reset();
		
		changes=new PropertyChangeSupport(this);
	}
	
	public void reset() {
		
		setOffset(new int[] {DEFAULT_OFFSET, DEFAULT_OFFSET});
		setPeriod(new int[] {DEFAULT_PERIOD, DEFAULT_PERIOD});
		setInvalidValue(DEFAULT_INVALID_VALUE);
		setDrawMappedData(DEFAULT_DRAW_MAPPED_DATA);
		setRelativeDisparity(DEFAULT_RELATIVE_DISPARITY);
		setIncludeLines(DEFAULT_INCLUDE_LINES);
		
	}

	public boolean isDrawMappedData() {
		return drawMappedData;
	}

	public void setDrawMappedData(boolean drawMappedData) {
		if (this.drawMappedData!=drawMappedData) {
			this.drawMappedData = drawMappedData;
			// The guard only passes when the flag flipped, so the old value is the negation of the
			// new one.
			firePropertyChange(PROPERTY_DRAW_MAPPED_DATA, new Boolean(!this.drawMappedData), new Boolean(this.drawMappedData));
		}
	}

	public boolean isIncludeLines() {
		return includeLines;
	}

	public void setIncludeLines(boolean includeLines) {
		if (this.includeLines!=includeLines) {
			this.includeLines = includeLines;
			firePropertyChange(PROPERTY_DRAW_LINES_ENABLED, new Boolean(!this.includeLines), new Boolean(this.includeLines));
		}
	}

	public double getInvalidValue() {
		return invalidValue;
	}

	public void setInvalidValue(double invalidValue) {
		if (this.invalidValue!=invalidValue) {
			double o=this.invalidValue;
			this.invalidValue = invalidValue;
			firePropertyChange(PROPERTY_INVALID_VALUE, new Double(o), new Double(this.invalidValue));
		}
	}

	public int[] getOffset() {
		return offset;
	}

	public void setOffset(int []offset) {
		
		// Null or empty input falls back to the default offset, and a single entry is used for
		// both x and y, e.g. {4} becomes {4,4}. Any entries past the second are ignored.
		if (offset==null || offset.length==0)
			offset=new int[] {DEFAULT_OFFSET, DEFAULT_OFFSET};
		if (offset.length==1)
			offset=new int[] {offset[0], offset[0]};
		if(this.offset[0]!=offset[0] || this.offset[1]!=offset[1]) {
			// The old value is a copy because the stored array is overwritten in place; the
			// event's new value is the same live array that getOffset returns.
			int []o=new int[] {this.offset[0], this.offset[1]};
			this.offset[0] = offset[0];
			this.offset[1] = offset[1];
			firePropertyChange(PROPERTY_OFFSET_XY, o, this.offset);
		}
	}

	public int[] getPeriod() {
		return period;
	}

	public void setPeriod(int[] period) {
		
		// Uses the same normalization and in-place update as setOffset, e.g. {20} becomes {20,20}.
		if (period==null || period.length==0)
			period=new int[] {DEFAULT_PERIOD, DEFAULT_PERIOD};
		if (period.length==1)
			period=new int[] {period[0], period[0]};
		if (this.period[0]!=period[0] || this.period[1]!=period[1]) {
			int []o=new int[] {this.period[0], this.period[1]};
			this.period[0] = period[0];
			this.period[1] = period[1];
			firePropertyChange(PROPERTY_PERIOD_XY, o, this.period);
		}
	}
	
	
	public boolean isRelativeDisparity() {
		return relativeDisparity;
	}

	public void setRelativeDisparity(boolean relativeDisparity) {
		if (this.relativeDisparity!=relativeDisparity) {
			this.relativeDisparity = relativeDisparity;
			firePropertyChange(PROPERTY_RELATIVE_DISPARITY, new Boolean(!this.relativeDisparity), new Boolean(this.relativeDisparity));
		}
	}

	protected void firePropertyChange(String property, Object oldValue, Object newValue) {
		// changes is still null while the constructor's reset() runs, and this check keeps those
		// setter calls from failing.
		if (changes!=null)
			changes.firePropertyChange(property, oldValue, newValue);
	}
	
	public void addPropertyChangeListener(PropertyChangeListener l) {
		changes.addPropertyChangeListener(l);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener l) {
		changes.removePropertyChangeListener(l);
	}

	

}
