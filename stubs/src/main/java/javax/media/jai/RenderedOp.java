/*
 * Stand-in for Java Advanced Imaging (JAI) RenderedOp: a node of the operation graph, rendered on first use.
 * setParameterBlock (or a change of a DeferredData parameter) re-renders the node and every node downstream;
 * each re-rendered node then fires a PropertyChangeEvent "Rendering" (old rendering, new rendering).
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.util.Observer;
import java.util.Vector;

@SuppressWarnings("deprecation")
public class RenderedOp extends PlanarImage {
    private final String opName;
    private final RenderingHints hints;
    private ParameterBlock pb;
    private volatile PlanarImage rendering;
    private final Observer deferredObserver = (o, arg) -> rerender();

    public RenderedOp(String opName, ParameterBlock pb, RenderingHints hints) {
        Ops.def(opName);
        this.opName = opName;
        this.hints = hints;
        attach(pb);
    }

    /** Replaces sources and parameters (a copy of pb is kept), then re-renders this node and its sinks. */
    public void setParameterBlock(ParameterBlock pb) {
        synchronized (this) {
            for (Object s : this.pb.getSources()) {
                if (s instanceof PlanarImage) {
                    ((PlanarImage) s).removeSink(this);
                }
            }
            for (Object p : this.pb.getParameters()) {
                if (p instanceof DeferredData) {
                    ((DeferredData) p).deleteObserver(deferredObserver);
                }
            }
            attach(pb);
        }
        rerender();
    }

    private void attach(ParameterBlock pb) {
        this.pb = pb == null ? new ParameterBlock() : (ParameterBlock) pb.clone();
        for (Object s : this.pb.getSources()) {
            if (s instanceof PlanarImage) {
                ((PlanarImage) s).addSink(this);
            }
        }
        for (Object p : this.pb.getParameters()) {
            if (p instanceof DeferredData) {
                ((DeferredData) p).addObserver(deferredObserver);
            }
        }
    }

    /** Returns the rendering, computing its layout (not its pixels) on first use. */
    public PlanarImage getRendering() {
        PlanarImage r = rendering;
        if (r == null) {
            synchronized (this) {
                if (rendering == null) {
                    rendering = Ops.render(opName, pb, hints);
                }
                r = rendering;
            }
        }
        return r;
    }

    private void rerender() {
        PlanarImage old;
        synchronized (this) {
            old = rendering;
            rendering = null;
        }
        Ops.forget(old);
        // This stub fires only a plain "Rendering" PropertyChangeEvent; JAI sends a
        // RenderingChangeEvent that also carries the invalidated region, and its setParameterBlock
        // fires a "ParameterBlock" event as well.
        firePropertyChange("Rendering", old, old == null ? null : getRendering());
        for (Object sink : getSinks()) {
            if (sink instanceof RenderedOp) {
                ((RenderedOp) sink).rerender();
            }
        }
    }

    /** Maps a point of this image to source coordinates (pixel centres map onto each other). */
    public Point2D mapDestPoint(Point2D destPt, int sourceIndex) {
        // sourceIndex is ignored here, and the point is mapped through the rendering itself; JAI
        // rejects an index outside the range of sources and maps the point to that source.
        return Ops.map(getRendering(), destPt, true);
    }

    /** Maps a point of the source to coordinates of this image. */
    public Point2D mapSourcePoint(Point2D sourcePt, int sourceIndex) {
        return Ops.map(getRendering(), sourcePt, false);
    }

    @Override
    public Vector<RenderedImage> getSources() {
        Vector<RenderedImage> v = new Vector<>();
        for (Object s : pb.getSources()) {
            if (s instanceof RenderedImage) {
                v.add((RenderedImage) s);
            }
        }
        return v;
    }

    @Override
    public Object getProperty(String name) {
        Object v = getRendering().getProperty(name);
        if (v == Image.UndefinedProperty && pb.getNumSources() > 0 && pb.getSource(0) instanceof RenderedImage) {
            v = ((RenderedImage) pb.getSource(0)).getProperty(name);
        }
        return v;
    }

    @Override
    public String[] getPropertyNames() {
        return getRendering().getPropertyNames();
    }

    @Override
    public Raster getData(Rectangle r) {
        return getRendering().getData(r);
    }

    @Override
    public WritableRaster copyData(WritableRaster dst) {
        return getRendering().copyData(dst);
    }

    @Override
    public BufferedImage getAsBufferedImage() {
        return getRendering().getAsBufferedImage();
    }

    @Override
    public Raster getTile(int tileX, int tileY) {
        return getRendering().getTile(tileX, tileY);
    }

    @Override
    public int getMinX() {
        return getRendering().getMinX();
    }

    @Override
    public int getMinY() {
        return getRendering().getMinY();
    }

    @Override
    public int getWidth() {
        return getRendering().getWidth();
    }

    @Override
    public int getHeight() {
        return getRendering().getHeight();
    }

    @Override
    public int getTileWidth() {
        return getRendering().getTileWidth();
    }

    @Override
    public int getTileHeight() {
        return getRendering().getTileHeight();
    }

    @Override
    public int getTileGridXOffset() {
        return getRendering().getTileGridXOffset();
    }

    @Override
    public int getTileGridYOffset() {
        return getRendering().getTileGridYOffset();
    }

    @Override
    public SampleModel getSampleModel() {
        return getRendering().getSampleModel();
    }

    @Override
    public ColorModel getColorModel() {
        return getRendering().getColorModel();
    }
}
