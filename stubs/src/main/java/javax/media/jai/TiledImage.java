/* Stand-in for Java Advanced Imaging (JAI) TiledImage: a writable in-memory copy of an image that can be drawn on. */
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

public class TiledImage extends PlanarImage {
    private final WritableRaster raster;

    public TiledImage(RenderedImage source, int tileWidth, int tileHeight) {
        raster = Raster.createWritableRaster(
                source.getSampleModel().createCompatibleSampleModel(source.getWidth(), source.getHeight()),
                new Point(source.getMinX(), source.getMinY()));
        source.copyData(raster);
        minX = source.getMinX();
        minY = source.getMinY();
        width = source.getWidth();
        height = source.getHeight();
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        sampleModel = raster.getSampleModel().createCompatibleSampleModel(tileWidth, tileHeight);
        colorModel = source.getColorModel();
    }

    /** Copies the source into one tile (its buffers are never shared). */
    public TiledImage(RenderedImage source, boolean areBuffersShared) {
        // areBuffersShared is ignored and the copy is a single tile; JAI keeps the source's tile
        // layout and may share its rasters.
        this(source, source.getWidth(), source.getHeight());
    }

    @Override
    public Raster getTile(int tileX, int tileY) {
        Rectangle r = new Rectangle(minX + tileX * tileWidth, minY + tileY * tileHeight, tileWidth, tileHeight)
                .intersection(raster.getBounds());
        return raster.createWritableChild(r.x, r.y, r.width, r.height, r.x, r.y, null);
    }

    /** Returns a Graphics2D drawing in image coordinates onto the pixels (needs a colour model). */
    public Graphics2D createGraphics() {
        BufferedImage view = new BufferedImage(colorModel, raster.createWritableTranslatedChild(0, 0),
                colorModel.isAlphaPremultiplied(), null);
        Graphics2D g = view.createGraphics();
        g.translate(-minX, -minY);
        return g;
    }
}
