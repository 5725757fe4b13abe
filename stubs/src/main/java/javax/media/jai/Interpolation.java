/* Stand-in for Java Advanced Imaging (JAI) Interpolation: marks the resampling kind of scale/affine/rotate. */
package javax.media.jai;

public abstract class Interpolation {
}
