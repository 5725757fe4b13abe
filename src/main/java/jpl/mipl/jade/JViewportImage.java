package jpl.mipl.jade;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ViewportLayout;

/**
 * A viewport for image views.  The view is repainted when it scrolls rather
 * than blitted, since image views may be overlaid (as in a stereo panel)
 * where copied pixels would be wrong.  A viewport outside a scroll pane
 * (one eye of a stereo panel) keeps its view position as set, even where
 * the view then leaves part of the viewport empty, so that one eye can be
 * offset against the other.
 */
public class JViewportImage extends JViewport {

	public JViewportImage() {
		super();
		// Scrolling repaints instead of copying pixels, which would be wrong under overlaid views.
		setScrollMode(SIMPLE_SCROLL_MODE);
	}

	protected LayoutManager createLayoutManager() {
		return new ViewportLayout() {
			public void layoutContainer(Container parent) {
				Component view = getView();
				// Inside a scroll pane the default layout, with its position clamping, is kept.
				if (getParent() instanceof JScrollPane || view == null) {
					super.layoutContainer(parent);
					return;
				}
				Dimension d = view.getPreferredSize();
				// Only the size is set, at least the viewport's, and the view position is left
				// alone so one eye can stay offset.
				setViewSize(new Dimension(Math.max(d.width, getWidth()), Math.max(d.height, getHeight())));
			}
		};
	}
}
