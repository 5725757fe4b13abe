package jpl.mipl.mars.viewer.ui;

import javax.swing.JTabbedPane;

import jpl.mipl.mars.viewer.util.RdrProductSet;

/**
 * Contract for panels that display one RdrProductSet and expose a selected index. The tab
 * constants are JTabbedPane values for implementations that present the set as tabs.
 */
public interface ProductSetPanel {
	public static final int DEFAULT_INDEX = 0;
	
	public static final int DEFAULT_TAB_PLACEMENT = JTabbedPane.TOP;
	
	public static final int DEFAULT_TAB_LAYOUT = JTabbedPane.WRAP_TAB_LAYOUT;
	
	/**
	 * Default message displayed when product set is null
	 */
	public static final String DEFAULT_EMPTY_MESSAGE = "No product selected.";
	
	/**
	 * Default message displayed when there is no file finder (applies to instrument data)
	 */
	public static final String DEFAULT_NO_FF_MESSAGE = "No file finder is set. Goto Menu -> New File Finder.";
	
	public void setSelectedIndex(int index);
	
	public int getSelectedIndex();

	public void refresh();
	
	public void activate();
	
	public void deactivate();
	
	public void setProductSet(RdrProductSet productSet);
	
	public RdrProductSet getProductSet();
}
