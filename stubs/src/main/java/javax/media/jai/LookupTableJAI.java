/* Stand-in for Java Advanced Imaging (JAI) LookupTableJAI: a single-band int table with offset 0. */
package javax.media.jai;

public class LookupTableJAI {
    final int[] data;

    public LookupTableJAI(int[] data) {
        if (data == null) {
            throw new IllegalArgumentException("data is null");
        }
        this.data = data;
    }
}
