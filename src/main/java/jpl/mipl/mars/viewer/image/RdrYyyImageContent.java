/*
 * Single-axis position content whose only data-node key is always "y", whatever axis name the
 * parent stores. Construction is inherited unchanged from RdrXyzSingleAxisImageContent.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrYyyImageContent extends RdrXyzSingleAxisImageContent {
	private final String __classname = RdrYyyImageContent.class.getName();
	
	public RdrYyyImageContent(String file, String type, PropertyManager model){
		super(file, type, model);
	}
	
	public RdrYyyImageContent(RenderedOp image, String fileName, String type, PropertyManager model){
		super(image, fileName, type, model);
	}
	
    /**
     * Overrides the parent's axis-name key with a fixed "y".
     */
    protected String[] getDataNodeKeys(){
        return new String[] {"y"};
    }

}
