package jpl.mipl.mars.viewer.finder;

/**
 * 
 * MissionSpecUiContext.Java
 * 
 * Mission specific texts the user interface shows for products.
 */

public interface MissionSpecUiContext {

	/**
	 * Short display of the product type (e.g. "XYZ")
	 */
	public String getTypeShortDisplay(String productName);

	/**
	 * Long display of the product type, or null
	 */
	public String getTypeLongDisplay(String productName);

	/**
	 * Extra description text of a product, never null
	 */
	public String getSupplementalDescription(String productName);

	/**
	 * Name of the mission filter, or null if the mission has none
	 */
	public String getFilterName();

	/**
	 * The value of the mission filter for a product (e.g. a color filter)
	 */
	public String getFilterEntry(String productName);

}
