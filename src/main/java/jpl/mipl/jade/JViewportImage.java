package jpl.mipl.jade;

import javax.swing.JViewport;

/**
 * A viewport for image views.  The view is repainted when it scrolls rather
 * than blitted, since image views may be overlaid (as in a stereo panel)
 * where copied pixels would be wrong.
 */
public class JViewportImage extends JViewport {

	public JViewportImage() {
		super();
		setScrollMode(SIMPLE_SCROLL_MODE);
	}
}
