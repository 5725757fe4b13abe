/* Stand-in for Java Advanced Imaging (JAI) JAI: creates the lazily rendered operation nodes ("encode" runs at once). */
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.image.renderable.ParameterBlock;

public final class JAI {
    /** Hint carrying an ImageLayout whose colour model the result takes. */
    public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new RenderingHints.Key(1) {
        @Override
        public boolean isCompatibleValue(Object value) {
            return value instanceof ImageLayout;
        }
    };

    private JAI() {
    }

    public static RenderedOp create(String opName, ParameterBlock args) {
        return create(opName, args, null);
    }

    public static RenderedOp create(String opName, ParameterBlock args, RenderingHints hints) {
        RenderedOp op = new RenderedOp(opName, args, hints);
        if (opName.equalsIgnoreCase("encode")) {
            op.getRendering();
        }
        return op;
    }
}
