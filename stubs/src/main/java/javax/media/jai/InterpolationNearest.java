/* Stand-in for Java Advanced Imaging (JAI) InterpolationNearest: nearest-neighbour resampling. */
package javax.media.jai;

public final class InterpolationNearest extends Interpolation {
    public InterpolationNearest() {
    }
}
