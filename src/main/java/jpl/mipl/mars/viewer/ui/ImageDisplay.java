package jpl.mipl.mars.viewer.ui;

import java.awt.image.RenderedImage;

/**
 * Simple view interface for various types of image displays.
 */
public interface ImageDisplay {

	/**
	 * JadeImageDisplayMarker meets this contract with methods inherited from JadeDisplay.
	 */
	public void setImage(RenderedImage ri);
	public RenderedImage getImage();
}
