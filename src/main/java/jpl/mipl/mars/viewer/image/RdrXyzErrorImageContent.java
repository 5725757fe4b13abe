/*
 * Image content for an error product whose display range defaults to 0 to 0.1. Every constructor
 * passes a min and max to RdrErrorImageContent, which does the loading and stretching. This class
 * also names the bands as per-axis errors when there are exactly three.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrXyzErrorImageContent extends RdrErrorImageContent {
	private final String __classname = RdrXyzErrorImageContent.class.getName();


	protected int _bandCount;
	
	/**
	 * Uses the default range of 0 to 0.1, which is the same default as the RenderedOp constructor
	 * without limits.
	 */
	public RdrXyzErrorImageContent(String file, String type, PropertyManager model) {
		super(file, type, model, 0, .1);
	}
	
	protected RdrXyzErrorImageContent(String file, String type, PropertyManager model,
											 double min, double max) {

		super(file, type, model, min, max);
	}
	
	public RdrXyzErrorImageContent(RenderedOp image, String fileName, String type, PropertyManager model) {
		super(image, fileName, type, model, 0, .1);
	}
	
	public RdrXyzErrorImageContent(RenderedOp image, String fileName, String type, 
											 PropertyManager model, double min, double max) {
		super(image, fileName, type, model, min, max);
	}
	

    
	
	/**
	 * The X/Y/Z labels apply only when getBandCount reports three bands. Any other count uses the
	 * superclass names.
	 */
	protected String[] getBandNames() {
		if(getBandCount() == 3)
			return new String[] {"X Error", "Y Error", "Z Error"};
		else
			return super.getBandNames();
	}
    
}
