package jpl.mipl.jade;

import java.awt.Graphics;

/**
 * Paints on top of the image shown by a {@link JadeDisplay}.
 */
public interface OverlayPainter {

	/**
	 * Called after the image is painted, for each repaint region.
	 * 
	 * @param g graphics translated into image coordinates; its clip bounds
	 *          are the region being repainted
	 */
	public void paintOverlay(Graphics g);
}
