/* Stand-in for Java Advanced Imaging (JAI) BandSelectDescriptor: the static create shortcut of "bandselect". */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

public class BandSelectDescriptor {
    public static RenderedOp create(RenderedImage source0, int[] bandIndices, RenderingHints hints) {
        ParameterBlockJAI pb = new ParameterBlockJAI("BandSelect");
        pb.setSource(source0, 0);
        pb.setParameter("bandIndices", bandIndices);
        return JAI.create("BandSelect", pb, hints);
    }
}
