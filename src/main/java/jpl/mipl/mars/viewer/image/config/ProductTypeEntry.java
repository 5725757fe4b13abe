package jpl.mipl.mars.viewer.image.config;

import java.util.List;

/**
 * This class models the productTypeList element in the image lookup.
 * 
 * 
 */

public class ProductTypeEntry {
	
	protected String typeId;
	/**
	 * Raw type, so nothing checks at compile time what is stored here.
	 */
	protected List aliasList;  //AliasEntry
	
	/**
	 * This class models the productList subelement in the productTypeList.
	 * 
	 * 
	 */
	class AliasEntry {
		String name;
		
		public AliasEntry(String name) {
			
		}
	}
}
