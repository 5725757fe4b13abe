/*
 * Image-content contract that adds switches for mapped drawing, relative disparity and stereo-pair
 * status of a grid overlay.
 */
package jpl.mipl.jade.tools.stereo.image;

import jpl.mipl.mars.viewer.image.RdrImageContent;

public interface GriddableRdrImageContent extends RdrImageContent {
	
	public void enableDrawMappedData(boolean enable);
	
	public void setRelativeDisparity(boolean enable);
	
	public void setIsStereo(boolean isStereo);

}
