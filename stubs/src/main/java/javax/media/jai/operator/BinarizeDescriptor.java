/* Stand-in for Java Advanced Imaging (JAI) BinarizeDescriptor: the static create shortcut of "binarize". */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

public class BinarizeDescriptor {
    public static RenderedOp create(RenderedImage source0, Double threshold, RenderingHints hints) {
        ParameterBlockJAI pb = new ParameterBlockJAI("Binarize");
        pb.setSource(source0, 0);
        pb.setParameter("threshold", threshold);
        return JAI.create("Binarize", pb, hints);
    }
}
