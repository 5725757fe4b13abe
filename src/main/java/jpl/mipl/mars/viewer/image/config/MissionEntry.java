package jpl.mipl.mars.viewer.image.config;

/**
 * Container of the mission namespace and productTypeList Id.
 * 
 * 
 */

public class MissionEntry {
	
	protected String namespace;
	protected String productTypesId;
	
	/**
	 * Values are stored as given, with no null checks.
	 */
	public MissionEntry(String namespace, String productTypesId) {
		this.namespace = namespace;
		this.productTypesId = productTypesId;
	}
	
	/**
	 * @return the namespace
	 */
	public String getNamespace() {
		return namespace;
	}
	/**
	 * @return the productTypesId
	 */
	public String getProductTypesId() {
		return productTypesId;
	}
	

}
