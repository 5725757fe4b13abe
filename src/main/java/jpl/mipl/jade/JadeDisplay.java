package jpl.mipl.jade;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.media.jai.PlanarImage;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * A component showing a RenderedImage at its own size, normally as the view
 * of a scroll pane.  The image origin (its minX, minY unless an origin is
 * given) is drawn at the component's upper left corner.  Overlay painters are
 * called after the image with a Graphics translated into image coordinates.
 * <p>
 * When the image is a JAI node, the display listens to it and revalidates
 * and repaints itself whenever the node re-renders, so changes made further
 * up the chain show without further calls.  The display adds no mouse
 * listeners: mouse events go to the enclosing viewport.
 * <p>
 * Repaint policies: {@link #REPAINT_IMMEDIATE} computes each painted area
 * anew and paints {@link #paintNoErase} regions at once,
 * {@link #REPAINT_DEFERRED} schedules those regions instead, and
 * {@link #REPAINT_CACHE} (the default) keeps recently painted tiles until
 * the image changes.
 */
public class JadeDisplay extends JPanel {

	public static final int REPAINT_IMMEDIATE = 0;
	public static final int REPAINT_DEFERRED = 1;
	public static final int REPAINT_CACHE = 2;

	/** side of the cached tiles */
	protected static final int TILE_SIZE = 256;
	/** number of tiles kept by the cache policy */
	protected static final int CACHE_TILES = 64;

	protected RenderedImage image;

	/** image coordinate shown at the upper left corner, or null for minX, minY */
	protected Point origin;

	protected int repaintPolicy;

	/** whether to pan the enclosing viewport by dragging */
	protected boolean useMouseScroller;

	protected MouseScroller mouseScroller;

	/**
	 * Copy-on-write lets painters be added or removed while paintComponent iterates.
	 */
	protected List<OverlayPainter> overlays = new CopyOnWriteArrayList<OverlayPainter>();

	/** counts the image changes, so that tiles rendered before one are not cached */
	protected int generation;

	/**
	 * Access order makes this an LRU of at most 64 tiles of 256 x 256. All access synchronizes on
	 * the map, because imageChanged can run off the event thread.
	 */
	protected Map<Point, BufferedImage> tileCache = new LinkedHashMap<Point, BufferedImage>(16, 0.75f, true) {
		protected boolean removeEldestEntry(Map.Entry<Point, BufferedImage> eldest) {
			return size() > CACHE_TILES;
		}
	};

	protected PropertyChangeListener renderListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
			// JAI fires "rendering" when the node re-renders. The name is matched ignoring case.
			if ("rendering".equalsIgnoreCase(e.getPropertyName()))
				imageChanged();
		}
	};

	/**
	 * @param image the image to show, or null
	 */
	public JadeDisplay(RenderedImage image) {
		this(image, null, REPAINT_CACHE);
	}

	/**
	 * @param image         the image to show, or null
	 * @param origin        image coordinate shown at the upper left corner, or
	 *                      null for the image's minX, minY
	 * @param repaintPolicy REPAINT_IMMEDIATE, REPAINT_DEFERRED or REPAINT_CACHE
	 */
	public JadeDisplay(RenderedImage image, Point origin, int repaintPolicy) {
		this(image, origin, repaintPolicy, false);
	}

	/**
	 * @param mouseScroller true to pan the enclosing viewport by dragging the
	 *                      mouse in it
	 */
	public JadeDisplay(RenderedImage image, Point origin, int repaintPolicy, boolean mouseScroller) {
		super(null);
		// Copied so later changes to the caller's Point do not move the view.
		this.origin = origin == null ? null : new Point(origin);
		this.repaintPolicy = repaintPolicy;
		this.useMouseScroller = mouseScroller;
		// Last, because setImage calls imageChanged, which uses the fields set above.
		setImage(image);
	}

	/**
	 * Creates a display in a scroll pane.
	 * 
	 * @param image         the image to show, or null
	 * @param width         preferred width of the visible area
	 * @param height        preferred height of the visible area
	 * @param mouseScroller true to pan by dragging the mouse
	 * @return the scroll pane, whose viewport view is the display
	 */
	public static JScrollPane createDisplay(RenderedImage image, int width, int height, boolean mouseScroller) {
		JadeDisplay display = new JadeDisplay(image, null, REPAINT_CACHE, mouseScroller);
		JScrollPane scrollPane = new JScrollPane(display);
		scrollPane.getViewport().setPreferredSize(new Dimension(width, height));
		return scrollPane;
	}

	public void addNotify() {
		super.addNotify();
		// Created once, and only when the parent is a viewport at that moment, so adding the
		// display again adds no second listener.
		if (useMouseScroller && mouseScroller == null && getParent() instanceof JViewport)
			mouseScroller = new MouseScroller((JViewport) getParent());
	}

	/**
	 * Shows another image; null clears the display.
	 */
	public void setImage(RenderedImage newImage) {
		// The old node is detached first so it no longer triggers repaints.
		if (image instanceof PlanarImage)
			((PlanarImage) image).removePropertyChangeListener(renderListener);
		image = newImage;
		if (image instanceof PlanarImage)
			((PlanarImage) image).addPropertyChangeListener(renderListener);
		imageChanged();
	}

	public RenderedImage getImage() {
		return image;
	}

	/**
	 * Drops what was painted of the image and lays out and repaints the
	 * display (on the event dispatch thread).
	 */
	protected void imageChanged() {
		// Clearing and bumping under one lock keeps a tile rendered from the old image out of the
		// cache, since paintTiles compares generations.
		synchronized (tileCache) {
			tileCache.clear();
			generation++;
		}
		// JAI may call this from its own thread, so Swing work is posted to the event thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					revalidate();
					repaint();
				}
			});
			return;
		}
		revalidate();
		repaint();
	}

	public void setRepaintPolicy(int policy) {
		repaintPolicy = policy;
		synchronized (tileCache) {
			tileCache.clear();
		}
	}

	public void addOverlayPainter(OverlayPainter painter) {
		overlays.add(painter);
		repaint();
	}

	public void removeOverlayPainter(OverlayPainter painter) {
		overlays.remove(painter);
		repaint();
	}

	/**
	 * @return the image coordinate shown at the upper left corner
	 */
	public Point getCurrentImageOrigin() {
		RenderedImage img = image;
		// An explicit origin applies even without an image.
		if (origin != null)
			return new Point(origin);
		return img == null ? new Point(0, 0) : new Point(img.getMinX(), img.getMinY());
	}

	/**
	 * Repaints a region (in component coordinates) without erasing it first:
	 * at once, or later with the deferred repaint policy.
	 */
	public void paintNoErase(Rectangle r) {
		// Off the event thread, painting is queued instead of done directly.
		if (repaintPolicy == REPAINT_DEFERRED || !SwingUtilities.isEventDispatchThread())
			repaint(r);
		else
			paintImmediately(r);
	}

	public Dimension getPreferredSize() {
		RenderedImage img = image;
		// A preferred size set explicitly wins. Otherwise it is the image size, or 0 x 0 without
		// an image.
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		return img == null ? new Dimension() : new Dimension(img.getWidth(), img.getHeight());
	}

	protected void paintComponent(Graphics g) {
		// The field is read once because setImage may change it from another thread during
		// painting.
		RenderedImage img = image;
		Rectangle clip = g.getClipBounds();
		if (clip == null)
			clip = new Rectangle(0, 0, getWidth(), getHeight());
		Rectangle area = img == null ? new Rectangle() : clip.intersection(new Rectangle(0, 0, img.getWidth(), img.getHeight()));
		// Background is needed only where the clip reaches past the image. The whole clip is
		// filled and the image drawn over it.
		if (isOpaque() && !area.equals(clip)) {
			g.setColor(getBackground());
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
		}
		if (img == null)
			return;
		Point o = getCurrentImageOrigin();
		if (!area.isEmpty()) {
			if (repaintPolicy == REPAINT_CACHE)
				paintTiles(g, img, o, area);
			else
				g.drawImage(render(img, new Rectangle(area.x + o.x, area.y + o.y, area.width, area.height)), area.x, area.y, null);
		}
		for (OverlayPainter p : overlays) {
			// Each painter gets its own copy, so its translation or changes do not leak. dispose
			// runs even if the painter throws.
			Graphics og = g.create();
			try {
				og.translate(-o.x, -o.y);
				p.paintOverlay(og);
			} finally {
				og.dispose();
			}
		}
	}

	/**
	 * Paints the area (component coordinates) from cached tiles, rendering the
	 * missing ones.
	 */
	protected void paintTiles(Graphics g, RenderedImage img, Point o, Rectangle area) {
		Rectangle bounds = new Rectangle(0, 0, img.getWidth(), img.getHeight());
		int gen;
		synchronized (tileCache) {
			// The generation is taken before rendering, so a change made during rendering is
			// detected.
			gen = generation;
		}
		// Tiles are in component coordinates. For example, area x=300 width=300 spans tx 1 to 2
		// (300/256 = 1, 599/256 = 2).
		for (int ty = area.y / TILE_SIZE; ty <= (area.y + area.height - 1) / TILE_SIZE; ty++) {
			for (int tx = area.x / TILE_SIZE; tx <= (area.x + area.width - 1) / TILE_SIZE; tx++) {
				Point key = new Point(tx, ty);
				BufferedImage tile;
				synchronized (tileCache) {
					tile = tileCache.get(key);
				}
				if (tile == null) {
					// Edge tiles are cut to the image and can be smaller than 256. They are
					// rendered in image coordinates.
					Rectangle r = bounds.intersection(new Rectangle(tx * TILE_SIZE, ty * TILE_SIZE, TILE_SIZE, TILE_SIZE));
					r.translate(o.x, o.y);
					tile = render(img, r);
					synchronized (tileCache) {
						// A tile rendered across an image change is drawn this once but not
						// cached.
						if (gen == generation)
							tileCache.put(key, tile);
					}
				}
				g.drawImage(tile, tx * TILE_SIZE, ty * TILE_SIZE, null);
			}
		}
	}

	/**
	 * Computes a region of the image (image coordinates) as a drawable image.
	 * Images without a usable colour model are shown as gray (one or two
	 * bands) or RGB (the first three bands), samples clamped to 0..255.
	 */
	protected BufferedImage render(RenderedImage img, Rectangle r) {
		Raster data = img.getData(r);
		// The translated child shares the data with its origin moved to 0,0. Otherwise the data is
		// copied with that shift.
		WritableRaster wr = data instanceof WritableRaster
				? ((WritableRaster) data).createWritableTranslatedChild(0, 0)
				: data.createCompatibleWritableRaster(r.width, r.height);
		if (!(data instanceof WritableRaster))
			wr.setRect(-data.getMinX(), -data.getMinY(), data);
		ColorModel cm = img.getColorModel();
		// The image's own colour model is used when it fits the raster.
		if (cm != null && cm.isCompatibleRaster(wr))
			return new BufferedImage(cm, wr, cm.isAlphaPremultiplied(), null);
		// One or two bands show band 0 as gray; three or more show the first three as RGB, and
		// further bands are dropped.
		int bands = wr.getNumBands() < 3 ? 1 : 3;
		BufferedImage bi = new BufferedImage(r.width, r.height,
				bands == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
		WritableRaster out = bi.getRaster();
		double[] px = new double[wr.getNumBands()];
		int[] rgb = new int[bands];
		for (int y = 0; y < r.height; y++) {
			for (int x = 0; x < r.width; x++) {
				wr.getPixel(x, y, px);
				for (int b = 0; b < bands; b++)
					rgb[b] = (int) Math.max(0, Math.min(255, px[b]));
				out.setPixel(x, y, rgb);
			}
		}
		return bi;
	}
}
