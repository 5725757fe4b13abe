/*
 * Tilt-product form of InstrumentPlacementBandSelectPanel: initEntries supplies the product type
 * "tilt" and three entries, while all other behavior comes from the superclass.
 */
package jpl.mipl.mars.viewer.ui;

/**
 * Provides an UI component for making tilt selection
 * companion product in NSYT.
 * 
 */
public class NsytTiltSelectPanel extends InstrumentPlacementBandSelectPanel {
	private static final long serialVersionUID = -6170578822092487049L;
	protected static final String STR_PRODUCT = "tilt";
	
	protected static final String COMMAND_STATE = "State";
	protected static final String COMMAND_MIN = "Minimum";
	protected static final String COMMAND_MAX = "Maximum"; 

	protected static final String DESC_STATE = "Indicates state values for solutions";
	protected static final String DESC_MIN = "Minimum tilt";
	protected static final String DESC_MAX = "Maximum tilt";

	public NsytTiltSelectPanel(InstrumentPlacementBandSelectModel model) {
		super(model);
	}
	
	/**
	 * Band indexes 0, 1 and 2 follow the order state, minimum, maximum, and each index is paired
	 * with its command name and tooltip text.
	 */
	@Override
	public void initEntries() {
		this.productType = STR_PRODUCT;
		entries = new Entry[] {
			new Entry(0, COMMAND_STATE, DESC_STATE),
			new Entry(1, COMMAND_MIN, DESC_MIN),
			new Entry(2, COMMAND_MAX, DESC_MAX)
		};
	}	
}
