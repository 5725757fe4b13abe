/* Stand-in for Java Advanced Imaging (JAI) InterpolationBilinear: bilinear resampling. */
package javax.media.jai;

public final class InterpolationBilinear extends Interpolation {
    public InterpolationBilinear() {
    }
}
