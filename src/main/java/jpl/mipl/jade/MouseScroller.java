package jpl.mipl.jade;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JViewport;

/**
 * Pans a viewport by dragging the mouse inside it ("grab and drag").
 */
public class MouseScroller extends MouseAdapter {

	protected JViewport viewport;

	/** last drag position, in viewport coordinates */
	protected Point last;

	/**
	 * Adds the scroller as mouse and mouse motion listener of the viewport.
	 */
	public MouseScroller(JViewport viewport) {
		this.viewport = viewport;
		viewport.addMouseListener(this);
		viewport.addMouseMotionListener(this);
	}

	public void mousePressed(MouseEvent e) {
		// A drag starts from the press point. Drags with no press recorded are ignored.
		last = e.getPoint();
	}

	public void mouseReleased(MouseEvent e) {
		last = null;
	}

	public void mouseDragged(MouseEvent e) {
		if (last == null || viewport.getView() == null)
			return;
		Point p = viewport.getViewPosition();
		Dimension view = viewport.getViewSize();
		Dimension extent = viewport.getExtentSize();
		// The view moves against the mouse, so dragging 10 px right lowers the position by 10.
		int x = p.x - (e.getX() - last.x);
		int y = p.y - (e.getY() - last.y);
		// Clamps to 0..view - extent, for example 0..600 for a view of 1000 and an extent of 400.
		// A view smaller than the extent stays at 0.
		x = Math.max(0, Math.min(x, view.width - extent.width));
		y = Math.max(0, Math.min(y, view.height - extent.height));
		// Updated on every drag so each step uses only the latest motion. Motion past a clamp is
		// lost.
		last = e.getPoint();
		viewport.setViewPosition(new Point(x, y));
	}
}
