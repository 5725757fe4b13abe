/*
 * Stand-in for Java Advanced Imaging (JAI) PlanarImage: a tiled RenderedImage with sinks, properties and
 * property-change listeners; getData(Rectangle) returns rasters in image coordinates.
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class PlanarImage implements RenderedImage {
    int minX, minY, width, height, tileWidth, tileHeight;
    SampleModel sampleModel;
    ColorModel colorModel;
    private final List<WeakReference<Object>> sinks = new ArrayList<>();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    public PlanarImage() {
    }

    /** Sets bounds, a tile grid anchored at (x, y) of at most 256 x 256 and a sample model/colour model for it. */
    void setLayout(int x, int y, int w, int h, SampleModel sm, ColorModel cm) {
        minX = x;
        minY = y;
        width = w;
        height = h;
        tileWidth = Math.max(1, Math.min(256, w));
        tileHeight = Math.max(1, Math.min(256, h));
        sampleModel = sm.createCompatibleSampleModel(tileWidth, tileHeight);
        colorModel = cm;
    }

    static PlanarImage wrapRenderedImage(RenderedImage image) {
        return image instanceof PlanarImage ? (PlanarImage) image : new Ops.Wrap(image);
    }

    public int getMinX() {
        return minX;
    }

    public int getMinY() {
        return minY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public int getTileGridXOffset() {
        // This stub always anchors the tile grid at minX (and minY), so getMinTileX and
        // getMinTileY are 0; JAI's PlanarImage keeps the grid offsets separately from the image
        // bounds.
        return getMinX();
    }

    public int getTileGridYOffset() {
        return getMinY();
    }

    public SampleModel getSampleModel() {
        return sampleModel;
    }

    public ColorModel getColorModel() {
        return colorModel;
    }

    public int getMinTileX() {
        return Math.floorDiv(getMinX() - getTileGridXOffset(), getTileWidth());
    }

    public int getMinTileY() {
        return Math.floorDiv(getMinY() - getTileGridYOffset(), getTileHeight());
    }

    public int getNumXTiles() {
        return Math.floorDiv(getMinX() + getWidth() - 1 - getTileGridXOffset(), getTileWidth()) - getMinTileX() + 1;
    }

    public int getNumYTiles() {
        return Math.floorDiv(getMinY() + getHeight() - 1 - getTileGridYOffset(), getTileHeight()) - getMinTileY() + 1;
    }

    public int getNumBands() {
        return getSampleModel().getNumBands();
    }

    public Rectangle getBounds() {
        return new Rectangle(getMinX(), getMinY(), getWidth(), getHeight());
    }

    public abstract Raster getTile(int tileX, int tileY);

    public Vector<RenderedImage> getSources() {
        return new Vector<>();
    }

    public PlanarImage getSourceImage(int index) {
        return wrapRenderedImage(getSources().get(index));
    }

    /** Returns the named property or Image.UndefinedProperty. */
    public Object getProperty(String name) {
        // This stub stores no properties, so every name gives Image.UndefinedProperty; JAI's
        // PlanarImage returns the properties that have been set on the image.
        return Image.UndefinedProperty;
    }

    public String[] getPropertyNames() {
        return null;
    }

    public Raster getData() {
        return getData(null);
    }

    /** Returns a copy of the area r (the whole image if null) located at r.x, r.y. */
    public Raster getData(Rectangle r) {
        if (r == null) {
            r = getBounds();
        }
        SampleModel sm = getSampleModel().createCompatibleSampleModel(r.width, r.height);
        return copyData(Raster.createWritableRaster(sm, new Point(r.x, r.y)));
    }

    public WritableRaster copyData(WritableRaster dst) {
        if (dst == null) {
            return (WritableRaster) getData();
        }
        Rectangle r = dst.getBounds().intersection(getBounds());
        if (r.isEmpty()) {
            return dst;
        }
        int tw = getTileWidth(), th = getTileHeight(), ox = getTileGridXOffset(), oy = getTileGridYOffset();
        for (int ty = Math.floorDiv(r.y - oy, th); ty <= Math.floorDiv(r.y + r.height - 1 - oy, th); ty++) {
            for (int tx = Math.floorDiv(r.x - ox, tw); tx <= Math.floorDiv(r.x + r.width - 1 - ox, tw); tx++) {
                Raster t = getTile(tx, ty);
                Rectangle c = t.getBounds().intersection(r);
                Raster child = t.createChild(c.x, c.y, c.width, c.height, c.x, c.y, null);
                if (child.getTransferType() == dst.getTransferType()
                        && child.getNumDataElements() == dst.getNumDataElements()) {
                    dst.setDataElements(0, 0, child);
                } else {
                    dst.setRect(child);
                }
            }
        }
        return dst;
    }

    /** Copies the image into a BufferedImage with its colour model (origin 0, 0). */
    public BufferedImage getAsBufferedImage() {
        SampleModel sm = getSampleModel().createCompatibleSampleModel(getWidth(), getHeight());
        WritableRaster wr = Raster.createWritableRaster(sm, null);
        copyData(wr.createWritableTranslatedChild(getMinX(), getMinY()));
        ColorModel cm = getColorModel();
        return new BufferedImage(cm, wr, cm.isAlphaPremultiplied(), null);
    }

    synchronized void addSink(Object sink) {
        if (sinks.stream().noneMatch(r -> r.get() == sink)) {
            sinks.add(new WeakReference<>(sink));
        }
    }

    public synchronized boolean removeSink(Object sink) {
        return sinks.removeIf(r -> r.get() == sink);
    }

    /** Returns the live sinks. */
    synchronized List<Object> getSinks() {
        List<Object> l = new ArrayList<>();
        sinks.removeIf(r -> r.get() == null);
        sinks.forEach(r -> l.add(r.get()));
        return l;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    void firePropertyChange(String name, Object oldValue, Object newValue) {
        changes.firePropertyChange(name, oldValue, newValue);
    }
}
