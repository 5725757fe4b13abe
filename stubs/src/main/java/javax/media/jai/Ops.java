/* Stand-in for Java Advanced Imaging (JAI): the operation table and the operations (work in progress). */
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.util.Arrays;
import java.util.Locale;

final class Ops {
    static final class Def {
        final String[] names;
        final Object[] defaults;

        Def(Object... namesAndDefaults) {
            names = new String[namesAndDefaults.length / 2];
            defaults = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = (String) namesAndDefaults[2 * i];
                defaults[i] = namesAndDefaults[2 * i + 1];
            }
        }

        int index(String name) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(name)) {
                    return i;
                }
            }
            throw new IllegalArgumentException("no parameter " + name);
        }
    }

    static Def def(String op) {
        return new Def();
    }

    static Object copy(Object o) {
        return o instanceof double[] ? ((double[]) o).clone() : o;
    }

    static PlanarImage render(String op, ParameterBlock pb, RenderingHints hints) {
        throw new UnsupportedOperationException(op);
    }

    static void forget(PlanarImage img) {
    }

    static Point2D map(PlanarImage img, Point2D pt, boolean toSource) {
        return (Point2D) pt.clone();
    }

    static final class Wrap extends PlanarImage {
        final RenderedImage src;

        Wrap(RenderedImage src) {
            this.src = src;
        }

        public Raster getTile(int x, int y) {
            return src.getTile(x, y);
        }
    }
}
