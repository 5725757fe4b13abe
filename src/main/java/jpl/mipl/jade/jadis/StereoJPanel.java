package jpl.mipl.jade.jadis;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A panel holding the two eyes of a stereo pair, added with the constraints
 * "Left" and "Right".  Both children are laid over each other and fill the
 * panel, whose preferred size is the larger of theirs.  The stereo mode of the
 * enclosing {@link StereoJFrame} selects what is shown: in anaglyph mode the
 * left eye in red and the right eye in cyan (green and blue), otherwise the
 * left eye alone.
 */
public class StereoJPanel extends JPanel {

	protected Component left;
	protected Component right;

	public StereoJPanel() {
		// No layout manager is used: doLayout places every child over the whole panel.
		super(null);
	}

	protected void addImpl(Component comp, Object constraints, int index) {
		// Any other constraint adds the child without making it an eye, and such a child is never
		// painted by paintChildren.
		if ("Left".equals(constraints))
			left = comp;
		else if ("Right".equals(constraints))
			right = comp;
		super.addImpl(comp, constraints, index);
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		Dimension d = new Dimension();
		for (Component c : getComponents()) {
			Dimension p = c.getPreferredSize();
			d.width = Math.max(d.width, p.width);
			d.height = Math.max(d.height, p.height);
		}
		return d;
	}

	public void doLayout() {
		for (Component c : getComponents())
			c.setBounds(0, 0, getWidth(), getHeight());
	}

	/**
	 * The children overlap and are composed here, so every repaint of a child
	 * starts at this panel.
	 */
	protected boolean isPaintingOrigin() {
		return true;
	}

	public boolean isOptimizedDrawingEnabled() {
		// The children overlap, so Swing must not assume they can be painted independently.
		return false;
	}

	/**
	 * @return the stereo mode of the enclosing StereoJFrame, or
	 *         StereoJFrame.STEREO_NONE
	 */
	public int getStereoMode() {
		StereoJFrame f = (StereoJFrame) SwingUtilities.getAncestorOfClass(StereoJFrame.class, this);
		return f == null ? StereoJFrame.STEREO_NONE : f.getStereoMode();
	}

	protected void paintChildren(Graphics g) {
		// Without anaglyph mode or without both eyes, only the left eye is painted. A panel with
		// no left eye paints no children.
		if (getStereoMode() != StereoJFrame.STEREO_ANAGLYPH || right == null || left == null) {
			if (left != null)
				paintChild(g, left);
			return;
		}
		Rectangle clip = g.getClipBounds();
		if (clip == null)
			clip = new Rectangle(0, 0, getWidth(), getHeight());
		// The clip is kept within the panel so that the eye images never exceed it. Nothing is
		// painted when the clip lies outside the panel.
		clip = clip.intersection(new Rectangle(0, 0, getWidth(), getHeight()));
		if (clip.isEmpty())
			return;
		BufferedImage l = paintEye(left, clip);
		BufferedImage r = paintEye(right, clip);
		int[] lp = l.getRGB(0, 0, clip.width, clip.height, null, 0, clip.width);
		int[] rp = r.getRGB(0, 0, clip.width, clip.height, null, 0, clip.width);
		for (int i = 0; i < lp.length; i++)
			lp[i] = (lp[i] & 0xffff0000) | (rp[i] & 0x0000ffff);
		l.setRGB(0, 0, clip.width, clip.height, lp, 0, clip.width);
		g.drawImage(l, clip.x, clip.y, null);
	}

	protected BufferedImage paintEye(Component eye, Rectangle clip) {
		// The eye image covers just the clip, and is filled with the panel background where the
		// eye does not paint.
		BufferedImage img = new BufferedImage(clip.width, clip.height, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.createGraphics();
		g.setColor(getBackground());
		g.fillRect(0, 0, clip.width, clip.height);
		// The child paints in panel coordinates, so the clip's origin is moved to the image's
		// corner.
		g.translate(-clip.x, -clip.y);
		g.setClip(clip);
		paintChild(g, eye);
		g.dispose();
		return img;
	}

	protected void paintChild(Graphics g, Component c) {
		if (!c.isVisible())
			return;
		// The child's graphics start at its origin and are cut to its bounds.
		Graphics cg = g.create(c.getX(), c.getY(), c.getWidth(), c.getHeight());
		try {
			c.paint(cg);
		} finally {
			// Disposed in finally so a failing paint does not keep the graphics copy.
			cg.dispose();
		}
	}
}
