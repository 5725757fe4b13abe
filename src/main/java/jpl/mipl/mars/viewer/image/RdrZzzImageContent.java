/*
 * Passes every constructor argument unchanged to the single-axis parent and overrides only the
 * data node keys, answering with the one key "z".
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrZzzImageContent extends RdrXyzSingleAxisImageContent {
   private final String __classname = RdrZzzImageContent.class.getName();


	public RdrZzzImageContent(String product, String type, PropertyManager manager) {
		   super(product, type, manager);
	   }//end constructor

    
	public RdrZzzImageContent(RenderedOp image, String product, String type, PropertyManager manager) {
		   super(image, product, type, manager);
	   }//end constructor

	/**
	 * Builds a new one-element array on each call, so a caller that changes it affects no later
	 * call.
	 */
	protected String[] getDataNodeKeys() {
      String[] keys = {"z"};
      return keys;
    }

}//end class RdrZzzImageContent
