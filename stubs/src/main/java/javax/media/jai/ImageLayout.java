/* Stand-in for Java Advanced Imaging (JAI) ImageLayout: only the colour model hint the Mars Image Viewer sets. */
package javax.media.jai;

import java.awt.image.ColorModel;

public class ImageLayout {
    ColorModel colorModel;

    public ImageLayout() {
    }

    public ImageLayout setColorModel(ColorModel colorModel) {
        this.colorModel = colorModel;
        return this;
    }
}
