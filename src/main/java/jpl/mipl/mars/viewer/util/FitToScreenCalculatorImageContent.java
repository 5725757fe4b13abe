package jpl.mipl.mars.viewer.util;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.RenderedImage;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.ui.IJadePanel;

/**
 * Reads the active image display and image node from the property manager on every call; nothing
 * is cached, so each ratio reflects the current state.
 */
public class FitToScreenCalculatorImageContent implements FitToScreenCalculator {

	/**
	 * Model used to obtain user settings for the application
	 */
	PropertyManager _model;
	
	
	
	/**
	 * The constructor, allowing access to the application model.
	 * 
	 * @param a_model The application model.
	 */
	public FitToScreenCalculatorImageContent(PropertyManager a_model) {
		_model = a_model;
		init();
	}
	
	protected void init() {
		
	}
	
	/**
	 * @return the dimensions of the viewport of the active image
	 * display, or null if unavailable or empty.
	 */
	@Override
	public Dimension getDisplayDimension() {
		Dimension d = null;
		
		// The property must hold an IJadePanel or the cast fails.
		IJadePanel imageDisplay = (IJadePanel)_model.getProperty("active_image_display");
		
		if(imageDisplay != null) {
			JScrollPane scrollPane = imageDisplay.getScroller();
			if(scrollPane != null) {
				JViewport viewPort = scrollPane.getViewport();
				if(viewPort != null) {
					// Using the viewport's bounds rather than the scroll pane's excludes
					// scrollbars and headers.
					Rectangle rect = viewPort.getBounds();
					int width = (int)rect.getWidth();
					int height = (int)rect.getHeight();
					
					// A viewport that has not been laid out yet has zero size and yields null.
					if(width > 0 && height > 0) {
						d = new Dimension(width, height);
					}
				}
			}
		}
		
		return d;
	}
	
	@Override
	public Dimension getImageDimension() {
		Dimension d = null;
		
		RdrImageNode imageNode = null;
		imageNode = (RdrImageNode)_model.getProperty("active_image_node");
		
		if(imageNode != null) {
			// Only the first image content of the node is measured.
			RdrImageContent imageContent = imageNode.getImageContent(0);
			if(imageContent != null) {
				RenderedImage theImage = imageContent.getLoadImage();
				int width = theImage.getWidth();
				int height = theImage.getHeight();
				if(width > 0 && height > 0) {
					d = new Dimension(width, height);
				}
			}
		}
		
		return d;
	}
	
	/**
	 * @return the multiplier for the width component to the
	 * panel.  The value is equivalent to what would be the
	 * zoom width factor. 
	 */
	protected float calculateWidthRatio() {
		float zoomFactor = -1;
		
		Dimension image = getImageDimension();
		Dimension display = getDisplayDimension();
		
		if(image != null && display != null) {
			// Float division, e.g. an 800-pixel-wide display and a 1600-pixel-wide image give 0.5;
			// the width is never zero because non-positive sizes yield null.
			float ratio = ((float)display.width)/image.width;
			zoomFactor = ratio;
		}
		
		return zoomFactor;
	}
	
	/**
	 * @return the multiplier for the height component to the
	 * panel.  The value is equivalent to what would be the
	 * zoom height factor. 
	 */
	protected float calculateHeightRatio() {
		float zoomFactor = -1;
		
		Dimension image = getImageDimension();
		Dimension display = getDisplayDimension();
		
		if(image != null && display != null) {
			float ratio = ((float)display.height)/image.height;
			zoomFactor = ratio;
		}
		
		return zoomFactor;
	}
	
	/**
	 * @return the cumulative zoom by area adjustment (in pixels)
	 * needed to display an image and retain aspect ratio. Negative
	 * values are indeterminate.
	 */
	public float getImageDisplayRatio() {
		// The smaller ratio fits the whole image: display 800x600 and image 1600x900 give min(0.5,
		// 0.667) = 0.5. If either size is unknown, both ratios are -1 and so is the result.
		return Math.min(calculateWidthRatio(), calculateHeightRatio());
	}

	/*
	 *  (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.util.FitToScreenCalculator#getImageDisplayWidthRatio()
	 */
	public float getImageDisplayWidthRatio() {
		return calculateWidthRatio();
	}

	/*
	 *  (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.util.FitToScreenCalculator#getImageDisplayHeightRatio()
	 */
	public float getImageDisplayHeightRatio() {
		return calculateHeightRatio();
	}

	protected boolean getZoomFitThumbnails() {
		return _model.getBooleanProperty("zoom_fit_thumbnails");
	}

	/**
	 * @return Whether the current zoom level should be reset.  This
	 * assumes there can be a mixture of rendered image sizes and 
	 * UI settings for what to do with different types of rendered images.
	 */
	@Override
	public boolean shouldResetZoom() {
		boolean shouldReset = false;
		// check if the current image node is the 'full' size type
		RdrImageNode imageNode = null;
		imageNode = (RdrImageNode)_model.getProperty("active_image_node");
		if(imageNode != null) {
			// Zoom is reset only for the full size type when thumbnails-only fitting is off.
			boolean fullSize = (imageNode.getSizeType() == 1);
			boolean thumbsOnlyFit = getZoomFitThumbnails();
			
			// if the image is full size and thumbnails-only fitting is off,
			// reset the zoom factor
			if(fullSize && !thumbsOnlyFit) {
				shouldReset = true;
			}
		}
		
		return shouldReset;
	}
}
