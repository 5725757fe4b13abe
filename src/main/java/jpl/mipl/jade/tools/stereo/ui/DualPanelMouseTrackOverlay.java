package jpl.mipl.jade.tools.stereo.ui;

import java.awt.Graphics;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.mars.viewer.ui.JadePanelMouseTrackOverlay;

/**
 * The cursor overlay of one panel of a dual panel view.  Besides the cursor
 * of the single image view it can be drawn enlarged by a scale, so that the
 * cursor seems nearer the more the two eyes' positions are apart.
 */
public class DualPanelMouseTrackOverlay extends JadePanelMouseTrackOverlay {

	/**
	 * The largest cursor scale: the cursor is then drawn twice its size,
	 * which the erased region around the cursor still covers.
	 */
	public static final double MAX_SCALE_VALUE = 1.0;

	//0 draws the cursor at its size, larger values draw it larger
	double cursorScale = 0.0;

	public DualPanelMouseTrackOverlay(JadeDisplay d) {
		super(d);
	}

	/**
	 * Sets the scale by which the cursor is enlarged when drawn.
	 * 
	 * @param scale 0 for the cursor size, up to MAX_SCALE_VALUE
	 */
	public void setCursorScale(double scale) {
		cursorScale = scale;
	}

	public void paintOverlay(Graphics g) {
		int size = getCursorSize();
		// The stored size is enlarged only for this paint. Size 10 with scale 0.5 draws at 15, and
		// with scale 1.0 at 20.
		setCursorSize((int) Math.round(size * (1.0 + cursorScale)));
		try {
			super.paintOverlay(g);
		} finally {
			// The size is restored in finally, so it does not grow with each paint or after a
			// failing paint.
			setCursorSize(size);
		}
	}
}
