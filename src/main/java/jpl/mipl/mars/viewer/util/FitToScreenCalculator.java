package jpl.mipl.mars.viewer.util;

import java.awt.Dimension;

/**
 * A delegate for zoom fit to screen calculations that easily plugs into the 
 * {@link FitToScreenSync} singular synchronizer instance that keeps the rendered
 * images and displays synchronized appropriately. 
 * <p>
 * Depending on the rendering type that occurs, this delegate implementation for
 * fit to screen calculations will change accordingly.
 * 
 */
public interface FitToScreenCalculator {

	/**
	 * Determines the current view window area that the image can be rendered into.
	 * This probably should *not* include any other component area used for rendering
	 * the image.
	 * 
	 * @return a Dimension indicating the boundary a content should be rendered into,
	 * and which this delegate will use to compare to the given amount of {@link #getImageDimension()}
	 * content.
	 */
	public Dimension getDisplayDimension();

	/**
	 * Determines the current image type shown and returns how large (in 
	 * original <b>image</b> pixels) the image is. 
	 * <p>
	 * This is should <b>not</b> be the same as the preferred or component size.
	 * <p>
	 * If for some reason an image is not available, return a zero-sized dimension
	 * instance or <code>null</code>.
	 * 
	 * @see #getImageDisplayRatio()
	 * 
	 * @return Dimension the raw dimensions of the largest or biggest dimension 
	 * that is currently displayable.  The numeric value indicates the pixel 
	 * width and height of the image.
	 */
	public Dimension getImageDimension();
	
	/**
	 * Determines the difference in pixel density of the current shown image to the
	 * amount of pixel density that can be shown by the view window.  The view window
	 * density should exclude all GUI elements, and only consider image rendering 
	 * regions.
	 * <p>
	 * @return float the nominal real image pixel to display pixel mapping 
	 * that would be needed in order to show the image from top to bottom
	 * side to side, in the display without scrollbars.
	 */
	public float getImageDisplayRatio();
	
	/**
	 * Determines the view window mapping to the width of the image type for horizontal
	 * zoom.
	 * 
	 * @return a float indicating the ratio of the current view window to the current
	 * image type width.  If this value is less than 1.0, the image is zoomed out to
	 * fit the image width-wise into the window; otherwise if the value is greater than 1.0,
	 * the image will be considered zoomed in by the given ratio magnitude.
	 */
	public float getImageDisplayWidthRatio();

	/**
	 * Determines the view window mapping to the height of the image type for vertical
	 * zoom.
	 * 
	 * @return a float indicating the ratio of the current view window to the current
	 * image type height.  If this value is greater than 1.0, the image is zoomed in,
	 * meaning more scrollbars might be necessary to view the entire image. If this
	 * value is less than 1.0, the image is zoomed out for better viewing on the screen. 
	 */
	public float getImageDisplayHeightRatio();
	
	/**
	 * Indicates if a given zoom factor should be reset to 1.0, depending on the
	 * size type of the current image and the "Zoom Fit Only Thumbnails" setting.
	 * <p> 
	 * @return whether or not to update the application zoom factor.
	 */
	public boolean shouldResetZoom();
	
}
