/*
 * Stand-in for Java Advanced Imaging (JAI): the operation table (parameter names and defaults, matched
 * case-insensitively) and the operations the Mars Image Viewer uses, including the display library's custom
 * "ContourStretch" and "multiplexmask". Results are computed per tile when asked for (recent tiles are kept in a
 * cache of bounded size), so a zoomed image costs only the area that is read.
 */
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.DoubleBinaryOperator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

final class Ops {
    private static final int BYTE = DataBuffer.TYPE_BYTE, INT = DataBuffer.TYPE_INT, FLOAT = DataBuffer.TYPE_FLOAT;
    private static final double[] TYPE_MIN = {0, 0, Short.MIN_VALUE, Integer.MIN_VALUE};
    private static final double[] TYPE_MAX = {255, 65535, Short.MAX_VALUE, Integer.MAX_VALUE};
    private static final Map<String, Def> DEFS = new HashMap<>();

    static {
        for (String op : new String[] {"absolute", "add", "multiply", "max", "min", "invert", "null", "bandmerge"}) {
            define(op);
        }
        define("addconst", "constants", new double[] {0});
        define("multiplyconst", "constants", new double[] {1});
        define("dividebyconst", "constants", new double[] {1});
        define("rescale", "constants", new double[] {1}, "offsets", new double[] {0});
        define("clamp", "low", new double[] {0}, "high", new double[] {255});
        define("threshold", "low", null, "high", null, "constants", null);
        define("piecewise", "breakPoints", null);
        define("format", "dataType", BYTE);
        define("lookup", "table", null);
        define("binarize", "threshold", null);
        define("bandcombine", "matrix", null);
        define("bandselect", "bandIndices", null);
        define("constant", "width", null, "height", null, "bandValues", null);
        define("colorconvert", "colorModel", null);
        define("scale", "xScale", 1f, "yScale", 1f, "xTrans", 0f, "yTrans", 0f,
                "interpolation", new InterpolationNearest());
        define("affine", "transform", new AffineTransform(), "interpolation", new InterpolationNearest(),
                "backgroundValues", new double[] {0});
        define("rotate", "xOrigin", 0f, "yOrigin", 0f, "angle", 0f, "interpolation", new InterpolationNearest(),
                "backgroundValues", new double[] {0});
        define("histogram", "roi", null, "xPeriod", 1, "yPeriod", 1, "numBins", new int[] {256},
                "lowValue", new double[] {0}, "highValue", new double[] {256});
        define("extrema", "roi", null, "xPeriod", 1, "yPeriod", 1);
        define("encode", "stream", null, "format", "tiff");
        define("imageread", "input", null);
        define("fileload", "filename", null);
        define("url", "URL", null);
        define("contourstretch", "contourWidth", new double[] {0.01}, "contourInterval", new double[] {0.1},
                "contourOffset", new double[] {0}, "majorContourFactor", new int[] {5},
                "invalidValue", new double[] {0}, "backgroundDn", 0, "axisDn", 255, "majorContourDn", 255,
                "minorContourDn", 128, "invalidDn", 0);
        define("multiplexmask", "shift", (byte) 0, "mask", (byte) 3, "width", (byte) 2, "count", (byte) 16,
                "operation", 1, "sampleFlags", new boolean[0]);
    }

    private Ops() {
    }

    /** Parameter names and defaults of an operation. */
    static final class Def {
        final String name;
        final String[] names;
        final Object[] defaults;

        Def(String name, Object[] namesAndDefaults) {
            this.name = name;
            names = new String[namesAndDefaults.length / 2];
            defaults = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = (String) namesAndDefaults[2 * i];
                defaults[i] = namesAndDefaults[2 * i + 1];
            }
        }

        int index(String param) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(param)) {
                    return i;
                }
            }
            throw new IllegalArgumentException(name + ": no parameter " + param);
        }
    }

    private static void define(String op, Object... namesAndDefaults) {
        DEFS.put(op, new Def(op, namesAndDefaults));
    }

    static Def def(String op) {
        Def d = op == null ? null : DEFS.get(op.toLowerCase(Locale.ROOT));
        if (d == null) {
            throw new IllegalArgumentException("unknown operation " + op);
        }
        return d;
    }

    /** The sources and parameters of one rendering (missing or null parameters take their defaults). */
    private static final class Args {
        final Def def;
        final ParameterBlock pb;
        final RenderingHints hints;

        Args(Def def, ParameterBlock pb, RenderingHints hints) {
            this.def = def;
            this.pb = pb;
            this.hints = hints;
        }

        Object get(String name) {
            int i = def.index(name);
            Object v = i < pb.getNumParameters() ? pb.getObjectParameter(i) : null;
            v = v instanceof DeferredData ? ((DeferredData) v).getData() : v == null ? def.defaults[i] : v;
            if (v == null) {
                throw new IllegalArgumentException(def.name + ": parameter " + name + " is not set");
            }
            return v;
        }

        double f(String name) {
            return ((Number) get(name)).doubleValue();
        }

        int i(String name) {
            return ((Number) get(name)).intValue();
        }

        double[] d(String name) {
            return (double[]) get(name);
        }

        PlanarImage src(int i) {
            return PlanarImage.wrapRenderedImage((RenderedImage) pb.getSource(i));
        }

        PlanarImage[] srcs() {
            PlanarImage[] s = new PlanarImage[pb.getNumSources()];
            for (int i = 0; i < s.length; i++) {
                s[i] = src(i);
            }
            return s;
        }
    }

    interface SampleFn {
        double apply(double v, int band);
    }

    interface PixelFn {
        void apply(double[][] in, double[] out);
    }

    /** Creates the rendering of an operation node: its layout now, its pixels tile by tile when read. */
    static PlanarImage render(String op, ParameterBlock pb, RenderingHints hints) {
        Args a = new Args(def(op), pb, hints);
        switch (a.def.name) {
            case "null":
                return new Wrap(a.src(0));
            case "absolute":
                return point(a, (v, b) -> Math.abs(v));
            case "addconst": {
                double[] c = a.d("constants");
                return point(a, (v, b) -> v + at(c, b));
            }
            case "multiplyconst": {
                double[] c = a.d("constants");
                return point(a, (v, b) -> v * at(c, b));
            }
            case "dividebyconst": {
                double[] c = a.d("constants");
                return point(a, (v, b) -> v / at(c, b));
            }
            case "rescale": {
                double[] c = a.d("constants"), o = a.d("offsets");
                return point(a, (v, b) -> v * at(c, b) + at(o, b));
            }
            case "clamp": {
                double[] lo = a.d("low"), hi = a.d("high");
                return point(a, (v, b) -> Math.min(Math.max(v, at(lo, b)), at(hi, b)));
            }
            case "threshold": {
                double[] lo = a.d("low"), hi = a.d("high"), c = a.d("constants");
                return point(a, (v, b) -> v >= at(lo, b) && v <= at(hi, b) ? at(c, b) : v);
            }
            case "invert": {
                int t = type(a.src(0));
                double max = t <= INT ? TYPE_MAX[t] : 0;
                return point(a, (v, b) -> max - v);
            }
            case "piecewise": {
                float[][][] bp = (float[][][]) a.get("breakPoints");
                return point(a, (v, b) -> piecewise(bp[Math.min(b, bp.length - 1)], v));
            }
            case "format":
                return pointOp(a, a.srcs(), a.i("dataType"), a.src(0).getNumBands(), new Bands((v, b) -> v));
            case "lookup": {
                int[] t = ((LookupTableJAI) a.get("table")).data;
                PlanarImage s = a.src(0);
                return pointOp(a, a.srcs(), INT, s.getNumBands(),
                        new Bands((v, b) -> t[Math.max(0, Math.min(t.length - 1, (int) v))]));
            }
            case "binarize": {
                double t = a.f("threshold");
                byte[] bw = {0, (byte) 255};
                PlanarImage s = a.src(0);
                return new PointOp(s.getBounds(), a.srcs(), new MultiPixelPackedSampleModel(BYTE, 1, 1, 1),
                        new IndexColorModel(1, 2, bw, bw, bw), (in, out) -> out[0] = in[0][0] >= t ? 1 : 0);
            }
            case "bandcombine": {
                double[][] m = (double[][]) a.get("matrix");
                int n = a.src(0).getNumBands();
                return pointOp(a, a.srcs(), type(a.src(0)), m.length, (in, out) -> {
                    for (int r = 0; r < m.length; r++) {
                        out[r] = m[r].length > n ? m[r][n] : 0;
                        for (int i = 0; i < n; i++) {
                            out[r] += m[r][i] * in[0][i];
                        }
                    }
                });
            }
            case "bandselect": {
                int[] idx = (int[]) a.get("bandIndices");
                return pointOp(a, a.srcs(), type(a.src(0)), idx.length, (in, out) -> {
                    for (int b = 0; b < idx.length; b++) {
                        out[b] = in[0][idx[b]];
                    }
                });
            }
            case "bandmerge": {
                PlanarImage[] s = a.srcs();
                int t = 0, nb = 0;
                for (PlanarImage p : s) {
                    t = Math.max(t, type(p));
                    nb += p.getNumBands();
                }
                return pointOp(a, s, t, nb, (in, out) -> {
                    int o = 0;
                    for (double[] px : in) {
                        System.arraycopy(px, 0, out, o, px.length);
                        o += px.length;
                    }
                });
            }
            case "add":
                return binary(a, Double::sum);
            case "multiply":
                return binary(a, (x, y) -> x * y);
            case "max":
                return binary(a, Math::max);
            case "min":
                return binary(a, Math::min);
            case "constant": {
                Number[] v = (Number[]) a.get("bandValues");
                int t = v instanceof Byte[] ? BYTE : v instanceof Short[] ? DataBuffer.TYPE_SHORT
                        : v instanceof Integer[] ? INT : v instanceof Float[] ? FLOAT : DataBuffer.TYPE_DOUBLE;
                double[] c = new double[v.length];
                for (int b = 0; b < c.length; b++) {
                    c[b] = v[b] instanceof Byte ? v[b].byteValue() & 0xff : v[b].doubleValue();
                }
                Rectangle r = new Rectangle((int) (a.f("width") + 0.5), (int) (a.f("height") + 0.5));
                return new PointOp(r, new PlanarImage[0], sampleModel(t, c.length), colorModel(t, c.length),
                        (in, out) -> System.arraycopy(c, 0, out, 0, c.length));
            }
            case "colorconvert":
                return colorConvert(a, a.src(0), (ColorModel) a.get("colorModel"));
            case "scale": {
                PlanarImage s = a.src(0);
                double xs = a.f("xScale"), ys = a.f("yScale"), xt = a.f("xTrans"), yt = a.f("yTrans");
                int x0 = (int) Math.ceil(s.getMinX() * xs + xt - 0.5), y0 = (int) Math.ceil(s.getMinY() * ys + yt - 0.5);
                int x1 = (int) Math.ceil((s.getMinX() + s.getWidth()) * xs + xt - 0.5);
                int y1 = (int) Math.ceil((s.getMinY() + s.getHeight()) * ys + yt - 0.5);
                return new Geom(s, new AffineTransform(xs, 0, 0, ys, xt, yt), new Rectangle(x0, y0, x1 - x0, y1 - y0),
                        a.get("interpolation") instanceof InterpolationBilinear, new double[] {0});
            }
            case "affine":
                return affine(a, (AffineTransform) a.get("transform"));
            case "rotate":
                return affine(a, AffineTransform.getRotateInstance(a.f("angle"), a.f("xOrigin"), a.f("yOrigin")));
            case "histogram":
                return histogram(a);
            case "extrema":
                return extrema(a.src(0));
            case "encode":
                return encode(a.src(0), a.get("stream"), (String) a.get("format"));
            case "imageread":
                return read(a.get("input"));
            case "fileload":
                return read(new File((String) a.get("filename")));
            case "url":
                return read(a.get("URL"));
            case "contourstretch":
                return contourStretch(a);
            case "multiplexmask":
                return multiplexMask(a);
            default:
                throw new IllegalArgumentException("unknown operation " + op);
        }
    }

    private static double at(double[] a, int i) {
        return a[Math.min(i, a.length - 1)];
    }

    private static int type(PlanarImage img) {
        return img.getSampleModel().getDataType();
    }

    /** Rounds and clamps a value to the range of an integral data type. */
    private static double fit(double v, int type) {
        return type <= INT ? Math.max(TYPE_MIN[type], Math.min(TYPE_MAX[type], Math.round(v))) : v;
    }

    private static SampleModel sampleModel(int type, int nb) {
        int[] offsets = new int[nb];
        for (int b = 0; b < nb; b++) {
            offsets[b] = b;
        }
        return new PixelInterleavedSampleModel(type, 1, 1, nb, nb, offsets);
    }

    /** Gray, gray + alpha, sRGB or sRGB + alpha for 1 to 4 bands; null otherwise. */
    private static ColorModel colorModel(int type, int nb) {
        if (nb < 1 || nb > 4) {
            return null;
        }
        boolean alpha = nb % 2 == 0;
        return new ComponentColorModel(ColorSpace.getInstance(nb < 3 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB),
                alpha, false, alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE, type);
    }

    /** A PixelFn applying a SampleFn to each band of one source (PointOp runs it on whole tiles at once). */
    private static final class Bands implements PixelFn {
        final SampleFn fn;

        Bands(SampleFn fn) {
            this.fn = fn;
        }

        @Override
        public void apply(double[][] in, double[] out) {
            for (int b = 0; b < out.length; b++) {
                out[b] = fn.apply(in[0][b], b);
            }
        }
    }

    /** The samples of the area a of r, pixel after pixel. */
    private static double[] samples(Raster r, Rectangle a) {
        if (r.getSampleModel().getDataType() > INT) {
            return r.getPixels(a.x, a.y, a.width, a.height, (double[]) null);
        }
        int[] i = r.getPixels(a.x, a.y, a.width, a.height, (int[]) null);
        double[] d = new double[i.length];
        for (int k = 0; k < i.length; k++) {
            d[k] = i[k];
        }
        return d;
    }

    /** Stores samples (already fitted to the data type) into the area a of w. */
    private static void setSamples(WritableRaster w, Rectangle a, double[] d) {
        if (w.getSampleModel().getDataType() > INT) {
            w.setPixels(a.x, a.y, a.width, a.height, d);
            return;
        }
        int[] i = new int[d.length];
        for (int k = 0; k < i.length; k++) {
            i[k] = (int) d[k];
        }
        w.setPixels(a.x, a.y, a.width, a.height, i);
    }

    /** A point operation on source 0 keeping its data type and bands. */
    private static PlanarImage point(Args a, SampleFn fn) {
        PlanarImage s = a.src(0);
        return pointOp(a, a.srcs(), type(s), s.getNumBands(), new Bands(fn));
    }

    /** A point operation over the intersection of the sources; the colour model is that of the layout hint, of
     *  source 0 (same type and bands) or the default one. */
    private static PlanarImage pointOp(Args a, PlanarImage[] srcs, int type, int nb, PixelFn fn) {
        Rectangle r = srcs[0].getBounds();
        for (PlanarImage s : srcs) {
            r = r.intersection(s.getBounds());
        }
        SampleModel sm = sampleModel(type, nb);
        // Only the colour model of the ImageLayout hint is used here, whereas JAI's ImageLayout
        // can also set the bounds, tile grid and sample model of the result.
        Object layout = a.hints == null ? null : a.hints.get(JAI.KEY_IMAGE_LAYOUT);
        ColorModel cm = layout == null ? null : ((ImageLayout) layout).colorModel;
        if (cm == null || !cm.isCompatibleSampleModel(sm)) {
            cm = srcs[0].getColorModel();
        }
        if (cm == null || !cm.isCompatibleSampleModel(sm)) {
            cm = colorModel(type, nb);
        }
        return new PointOp(r, srcs, sm, cm, fn);
    }

    /** add, multiply, max, min: a 1-band source applies to every band of the other. */
    private static PlanarImage binary(Args a, DoubleBinaryOperator f) {
        PlanarImage s0 = a.src(0), s1 = a.src(1);
        int n0 = s0.getNumBands(), n1 = s1.getNumBands(), nb = n0 == 1 ? n1 : n1 == 1 ? n0 : Math.min(n0, n1);
        return pointOp(a, new PlanarImage[] {s0, s1}, Math.max(type(s0), type(s1)), nb, (in, out) -> {
            for (int b = 0; b < nb; b++) {
                out[b] = f.applyAsDouble(in[0][n0 == 1 ? 0 : b], in[1][n1 == 1 ? 0 : b]);
            }
        });
    }

    private static double piecewise(float[][] xy, double v) {
        float[] x = xy[0], y = xy[1];
        int n = x.length - 1;
        if (v <= x[0] || v >= x[n]) {
            return v <= x[0] ? y[0] : y[n];
        }
        int k = 0;
        while (v >= x[k + 1]) {
            k++;
        }
        return y[k] + (v - x[k]) * (y[k + 1] - y[k]) / (x[k + 1] - x[k]);
    }

    /** Converts pixels from the colour space of the source's colour model (sRGB if none) to that of cm. */
    private static PlanarImage colorConvert(Args a, PlanarImage s, ColorModel cm) {
        ColorSpace from = s.getColorModel() == null ? ColorSpace.getInstance(ColorSpace.CS_sRGB)
                : s.getColorModel().getColorSpace(), to = cm.getColorSpace();
        int tin = type(s), tout = cm.getTransferType(), nin = from.getNumComponents(), nout = to.getNumComponents();
        return new PointOp(s.getBounds(), new PlanarImage[] {s}, sampleModel(tout, nout), cm, (in, out) -> {
            float[] c = new float[nin];
            for (int i = 0; i < nin; i++) {
                double v = in[0][i], min = from.getMinValue(i);
                c[i] = (float) (tin < FLOAT ? min + v / TYPE_MAX[tin] * (from.getMaxValue(i) - min) : v);
            }
            float[] rgb = from.isCS_sRGB() ? c : from.toRGB(c), o = to.isCS_sRGB() ? rgb : to.fromRGB(rgb);
            for (int i = 0; i < nout; i++) {
                double min = to.getMinValue(i);
                out[i] = tout < FLOAT ? (o[i] - min) / (to.getMaxValue(i) - min) * TYPE_MAX[tout] : o[i];
            }
        });
    }

    /** affine and rotate: bounds of the transformed source corners, minX/minY rounded to the nearer integer
     *  from a fraction of 0.5 up. */
    private static PlanarImage affine(Args a, AffineTransform tr) {
        PlanarImage s = a.src(0);
        Rectangle2D d = tr.createTransformedShape(s.getBounds()).getBounds2D();
        double x0 = snap(d.getMinX()), y0 = snap(d.getMinY());
        int x = (int) (x0 - Math.floor(x0) <= 0.5 ? Math.floor(x0) : Math.ceil(x0));
        int y = (int) (y0 - Math.floor(y0) <= 0.5 ? Math.floor(y0) : Math.ceil(y0));
        Rectangle r = new Rectangle(x, y, (int) (snap(d.getMaxX()) - x0), (int) (snap(d.getMaxY()) - y0));
        return new Geom(s, tr, r, a.get("interpolation") instanceof InterpolationBilinear, a.d("backgroundValues"));
    }

    private static double snap(double v) {
        return Math.abs(v - Math.rint(v)) < 1e-6 ? Math.rint(v) : v;
    }

    private static PlanarImage histogram(Args a) {
        PlanarImage s = a.src(0);
        int nb = s.getNumBands();
        int[] bins = new int[nb], n = (int[]) a.get("numBins");
        double[] lo = new double[nb], hi = new double[nb], l = a.d("lowValue"), h = a.d("highValue");
        for (int b = 0; b < nb; b++) {
            bins[b] = n[Math.min(b, n.length - 1)];
            lo[b] = at(l, b);
            hi[b] = at(h, b);
        }
        return new Wrap(s) {
            private Histogram histogram;

            @Override
            public synchronized Object getProperty(String name) {
                if (!name.equalsIgnoreCase("histogram")) {
                    return super.getProperty(name);
                }
                if (histogram == null) {
                    // Every pixel of the source is counted, because roi, xPeriod and yPeriod are
                    // defined but never read; JAI's histogram operation samples only inside the
                    // ROI and only at the given periods.
                    Histogram hist = new Histogram(bins, lo, hi);
                    forEachTile(s, hist::countPixels);
                    histogram = hist;
                }
                return histogram;
            }
        };
    }

    /** Passes s through with the property "extrema" = {minima per band, maxima per band}. */
    private static PlanarImage extrema(PlanarImage s) {
        return new Wrap(s) {
            private double[][] extrema;

            @Override
            public synchronized Object getProperty(String name) {
                if (!name.equalsIgnoreCase("extrema")) {
                    return super.getProperty(name);
                }
                if (extrema == null) {
                    int nb = s.getNumBands();
                    double[][] e = new double[2][nb];
                    Arrays.fill(e[0], Double.POSITIVE_INFINITY);
                    Arrays.fill(e[1], Double.NEGATIVE_INFINITY);
                    // As with the histogram, roi, xPeriod and yPeriod are never read, so every
                    // pixel is scanned; JAI's extrema operation honours the ROI and the sampling
                    // periods.
                    forEachTile(s, r -> {
                        double[] px = samples(r, r.getBounds());
                        for (int i = 0; i < px.length; i++) {
                            e[0][i % nb] = Math.min(e[0][i % nb], px[i]);
                            e[1][i % nb] = Math.max(e[1][i % nb], px[i]);
                        }
                    });
                    extrema = e;
                }
                return extrema;
            }
        };
    }

    /** Passes each tile of img, clipped to the image bounds, to c. */
    private static void forEachTile(PlanarImage img, Consumer<Raster> c) {
        for (int ty = img.getMinTileY(); ty < img.getMinTileY() + img.getNumYTiles(); ty++) {
            for (int tx = img.getMinTileX(); tx < img.getMinTileX() + img.getNumXTiles(); tx++) {
                Raster t = img.getTile(tx, ty);
                Rectangle r = t.getBounds().intersection(img.getBounds());
                c.accept(t.createChild(r.x, r.y, r.width, r.height, r.x, r.y, null));
            }
        }
    }

    /** Writes s at once to the stream with the ImageIO writer of the format name; the stream stays open. */
    private static PlanarImage encode(PlanarImage s, Object stream, String format) {
        // The writer comes from ImageIO and not from JAI's own codecs, and no encoding parameters
        // are taken; JAI's encode operation accepts an encode parameter block as a third
        // parameter.
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format);
        if (!writers.hasNext()) {
            throw new IllegalArgumentException("encode: no ImageIO writer for format " + format);
        }
        ImageWriter w = writers.next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
            w.setOutput(out);
            w.write(s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            w.dispose();
        }
        return s;
    }

    /** imageread, fileload, url: the first image of a file, URL or stream through ImageIO. */
    private static PlanarImage read(Object input) {
        // Decoding goes through ImageIO and reads the whole first image when the node is rendered;
        // JAI's fileload and url operations use JAI's codecs and also accept decode parameters.
        try (InputStream u = input instanceof URL ? ((URL) input).openStream() : null) {
            Object in = u != null ? u : input instanceof String ? new File((String) input) : input;
            ImageInputStream iis = in instanceof ImageInputStream ? (ImageInputStream) in
                    : ImageIO.createImageInputStream(in);
            Iterator<ImageReader> readers = iis == null ? null : ImageIO.getImageReaders(iis);
            if (readers == null || !readers.hasNext()) {
                throw new IllegalArgumentException("no ImageIO reader for " + input);
            }
            ImageReader r = readers.next();
            try {
                r.setInput(iis);
                return new Wrap(r.read(0));
            } finally {
                r.dispose();
                if (iis != in) {
                    iis.close();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * ContourStretch (of the display library): per band, a byte image of contour lines. A value equal to
     * invalidValue (or NaN) gives invalidDn; a value within contourWidth/2 of 0 gives axisDn; a value within
     * contourWidth/2 of a line contourOffset + k * contourInterval gives majorContourDn when k is a multiple of
     * majorContourFactor, else minorContourDn; any other value gives backgroundDn.
     */
    private static PlanarImage contourStretch(Args a) {
        double[] width = a.d("contourWidth"), step = a.d("contourInterval"), offset = a.d("contourOffset");
        double[] invalid = a.d("invalidValue");
        int[] factor = (int[]) a.get("majorContourFactor");
        int background = a.i("backgroundDn"), axis = a.i("axisDn"), major = a.i("majorContourDn");
        int minor = a.i("minorContourDn"), invalidDn = a.i("invalidDn");
        PlanarImage s = a.src(0);
        return pointOp(a, a.srcs(), BYTE, s.getNumBands(), new Bands((v, b) -> {
            double half = at(width, b) / 2, w = v - at(offset, b);
            long k = Math.round(w / at(step, b));
            return v == at(invalid, b) || Double.isNaN(v) ? invalidDn : Math.abs(v) <= half ? axis
                    : Math.abs(w - k * at(step, b)) > half ? background
                    : k % factor[Math.min(b, factor.length - 1)] == 0 ? major : minor;
        }));
    }

    /**
     * multiplexmask (of the display library): each sample packs count bits of fields width bits wide from bit
     * shift on (the arm reachability data: eight 2-bit configuration fields); the result, per sample, is the
     * largest field value (field & mask) among the fields whose sampleFlags entry is true (all fields when
     * sampleFlags is empty), 0 when none is. Operation 1 (maximum) is the only one defined.
     */
    private static PlanarImage multiplexMask(Args a) {
        int shift = a.i("shift") & 0xff, mask = a.i("mask") & 0xff, width = a.i("width") & 0xff;
        int count = a.i("count") & 0xff;
        boolean[] flags = (boolean[]) a.get("sampleFlags");
        if (a.i("operation") != 1) {
            throw new IllegalArgumentException("multiplexmask: unknown operation " + a.i("operation"));
        }
        return point(a, (v, b) -> {
            long x = (long) v;
            int m = 0;
            for (int f = 0; f * width < count; f++) {
                if (flags.length == 0 || f < flags.length && flags[f]) {
                    m = (int) Math.max(m, x >>> (shift + f * width) & mask);
                }
            }
            return m;
        });
    }

    /** Maps a point through a geometric rendering (pixel centres onto pixel centres); other renderings keep it. */
    static Point2D map(PlanarImage img, Point2D pt, boolean toSource) {
        Point2D p = new Point2D.Double(pt.getX() + 0.5, pt.getY() + 0.5);
        if (!(img instanceof Geom)) {
            return (Point2D) pt.clone();
        }
        (toSource ? ((Geom) img).inverse : ((Geom) img).transform).transform(p, p);
        p.setLocation(p.getX() - 0.5, p.getY() - 0.5);
        return p;
    }

    // ---- tile cache ----

    private static final long CACHE_BUDGET = Math.min(Runtime.getRuntime().maxMemory() / 8, 128L << 20);
    /**
     * JAI's TileCache and its rendering hint are not used: every rendering shares this one
     * least-recently-used map, which is trimmed to CACHE_BUDGET bytes.
     */
    private static final Map<List<Object>, Raster> CACHE = new LinkedHashMap<>(256, 0.75f, true);
    private static long cached;

    private static synchronized Raster cached(List<Object> key) {
        return CACHE.get(key);
    }

    private static synchronized void cache(List<Object> key, Raster tile) {
        Raster old = CACHE.put(key, tile);
        cached += bytes(tile) - (old == null ? 0 : bytes(old));
        for (Iterator<Raster> it = CACHE.values().iterator(); cached > CACHE_BUDGET && it.hasNext();) {
            cached -= bytes(it.next());
            it.remove();
        }
    }

    /** Drops the cached tiles of a rendering that has been replaced. */
    static synchronized void forget(PlanarImage img) {
        for (Iterator<Map.Entry<List<Object>, Raster>> it = CACHE.entrySet().iterator(); it.hasNext();) {
            Map.Entry<List<Object>, Raster> e = it.next();
            if (e.getKey().get(0) == img) {
                cached -= bytes(e.getValue());
                it.remove();
            }
        }
    }

    private static long bytes(Raster r) {
        DataBuffer b = r.getDataBuffer();
        return (long) b.getSize() * b.getNumBanks() * DataBuffer.getDataTypeSize(b.getDataType()) / 8;
    }

    // ---- image classes ----

    /** A rendering whose tiles are computed on request and cached. */
    abstract static class OpImage extends PlanarImage {
        OpImage(Rectangle bounds, SampleModel sm, ColorModel cm) {
            setLayout(bounds.x, bounds.y, bounds.width, bounds.height, sm, cm);
        }

        /** Fills the area r of dst (r lies within the image). */
        abstract void compute(WritableRaster dst, Rectangle r);

        @Override
        public Raster getTile(int tileX, int tileY) {
            List<Object> key = List.of(this, tileX, tileY);
            Raster tile = cached(key);
            if (tile == null) {
                WritableRaster w = Raster.createWritableRaster(sampleModel,
                        new Point(minX + tileX * tileWidth, minY + tileY * tileHeight));
                Rectangle r = w.getBounds().intersection(getBounds());
                if (!r.isEmpty()) {
                    compute(w, r);
                }
                cache(key, tile = w);
            }
            return tile;
        }
    }

    /** Computes each pixel from the pixels at the same place in the sources. */
    static final class PointOp extends OpImage {
        private final PlanarImage[] srcs;
        private final PixelFn fn;

        PointOp(Rectangle bounds, PlanarImage[] srcs, SampleModel sm, ColorModel cm, PixelFn fn) {
            super(bounds, sm, cm);
            this.srcs = srcs;
            this.fn = fn;
        }

        @Override
        void compute(WritableRaster dst, Rectangle r) {
            int n = r.width * r.height, nb = dst.getNumBands(), type = dst.getSampleModel().getDataType();
            double[][] data = new double[srcs.length][], in = new double[srcs.length][];
            for (int s = 0; s < srcs.length; s++) {
                data[s] = samples(srcs[s].getData(r), r);
                in[s] = new double[srcs[s].getNumBands()];
            }
            double[] out = new double[nb], result = new double[n * nb];
            if (fn instanceof Bands) {
                SampleFn f = ((Bands) fn).fn;
                for (int i = 0; i < result.length; i++) {
                    result[i] = fit(f.apply(data[0][i], i % nb), type);
                }
            } else {
                for (int p = 0; p < n; p++) {
                    for (int s = 0; s < srcs.length; s++) {
                        System.arraycopy(data[s], p * in[s].length, in[s], 0, in[s].length);
                    }
                    fn.apply(in, out);
                    for (int b = 0; b < nb; b++) {
                        result[p * nb + b] = fit(out[b], type);
                    }
                }
            }
            setSamples(dst, r, result);
        }
    }

    /** Resamples the source through an affine transform (nearest or bilinear); outside it, background values. */
    static final class Geom extends OpImage {
        final AffineTransform transform, inverse;
        private final PlanarImage src;
        private final boolean bilinear;
        private final double[] background;

        Geom(PlanarImage src, AffineTransform transform, Rectangle bounds, boolean bilinear, double[] background) {
            super(bounds, sampleModel(type(src), src.getNumBands()), src.getColorModel());
            if (colorModel != null && !colorModel.isCompatibleSampleModel(sampleModel)) {
                colorModel = colorModel(type(src), src.getNumBands());
            }
            this.src = src;
            this.transform = transform;
            try {
                inverse = transform.createInverse();
            } catch (NoninvertibleTransformException e) {
                throw new IllegalArgumentException(e);
            }
            this.bilinear = bilinear;
            this.background = background;
        }

        @Override
        void compute(WritableRaster dst, Rectangle r) {
            if (inverse.isIdentity()) {
                src.copyData(dst.createWritableChild(r.x, r.y, r.width, r.height, r.x, r.y, null));
                return;
            }
            Rectangle box = inverse.createTransformedShape(r).getBounds();
            box.grow(2, 2);
            box = box.intersection(src.getBounds());
            if ((long) box.width * box.height > 1 << 22 && r.height > 1) {
                int h = r.height / 2;
                compute(dst, new Rectangle(r.x, r.y, r.width, h));
                compute(dst, new Rectangle(r.x, r.y + h, r.width, r.height - h));
                return;
            }
            int nb = dst.getNumBands(), type = dst.getSampleModel().getDataType(), bw = box.width, i = 0;
            double[] s = box.isEmpty() ? null : samples(src.getData(box), box);
            double[] result = new double[r.width * r.height * nb], m = new double[6];
            inverse.getMatrix(m);
            for (int k = 0; k < m.length; k++) {
                m[k] = snap(m[k]); // a float angle of a multiple of pi/2 lands on the source pixels
            }
            for (int y = r.y; y < r.y + r.height; y++) {
                for (int x = r.x; x < r.x + r.width; x++, i += nb) {
                    double sx = m[0] * (x + 0.5) + m[2] * (y + 0.5) + m[4] - 0.5 - box.x;
                    double sy = m[1] * (x + 0.5) + m[3] * (y + 0.5) + m[5] - 0.5 - box.y;
                    int x0 = (int) Math.floor(bilinear ? sx : sx + 0.5), y0 = (int) Math.floor(bilinear ? sy : sy + 0.5);
                    double fx = bilinear ? sx - x0 : 0, fy = bilinear ? sy - y0 : 0;
                    int x1 = fx > 0 ? x0 + 1 : x0, y1 = fy > 0 ? y0 + 1 : y0;
                    boolean inside = s != null && x0 >= 0 && y0 >= 0 && x1 < bw && y1 < box.height;
                    for (int b = 0; b < nb; b++) {
                        double v = at(background, b);
                        if (inside) {
                            double top = s[(y0 * bw + x0) * nb + b] * (1 - fx) + s[(y0 * bw + x1) * nb + b] * fx;
                            double bottom = s[(y1 * bw + x0) * nb + b] * (1 - fx) + s[(y1 * bw + x1) * nb + b] * fx;
                            v = top * (1 - fy) + bottom * fy;
                        }
                        result[i + b] = fit(v, type);
                    }
                }
            }
            setSamples(dst, r, result);
        }
    }

    /** Presents a RenderedImage (tiles, layout, properties) as a PlanarImage. */
    static class Wrap extends PlanarImage {
        private final RenderedImage src;

        Wrap(RenderedImage src) {
            this.src = src;
            minX = src.getMinX();
            minY = src.getMinY();
            width = src.getWidth();
            height = src.getHeight();
            tileWidth = src.getTileWidth();
            tileHeight = src.getTileHeight();
            sampleModel = src.getSampleModel();
            colorModel = src.getColorModel();
        }

        @Override
        public int getTileGridXOffset() {
            return src.getTileGridXOffset();
        }

        @Override
        public int getTileGridYOffset() {
            return src.getTileGridYOffset();
        }

        @Override
        public Raster getTile(int tileX, int tileY) {
            return src.getTile(tileX, tileY);
        }

        @Override
        public Object getProperty(String name) {
            return src.getProperty(name);
        }

        @Override
        public String[] getPropertyNames() {
            return src.getPropertyNames();
        }

        @Override
        public Vector<RenderedImage> getSources() {
            Vector<RenderedImage> v = new Vector<>();
            v.add(src);
            return v;
        }
    }
}
