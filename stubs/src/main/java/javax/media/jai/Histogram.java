/* Stand-in for Java Advanced Imaging (JAI) Histogram: per-band bins over [low, high), filled by the "histogram" op. */
package javax.media.jai;

import java.awt.image.Raster;

public class Histogram {
    private final int[] numBins;
    private final double[] lowValue, highValue;
    private final int[][] bins;

    public Histogram(int[] numBins, double[] lowValue, double[] highValue) {
        if (numBins == null || lowValue == null || highValue == null
                || lowValue.length < numBins.length || highValue.length < numBins.length) {
            throw new IllegalArgumentException("bad histogram binning");
        }
        this.numBins = numBins.clone();
        this.lowValue = lowValue.clone();
        this.highValue = highValue.clone();
        bins = new int[numBins.length][];
        for (int b = 0; b < numBins.length; b++) {
            bins[b] = new int[numBins[b]];
        }
    }

    public int getNumBands() {
        return numBins.length;
    }

    public int[] getNumBins() {
        return numBins.clone();
    }

    public int getNumBins(int band) {
        return numBins[band];
    }

    public double[] getLowValue() {
        return lowValue.clone();
    }

    public double getLowValue(int band) {
        return lowValue[band];
    }

    public double[] getHighValue() {
        return highValue.clone();
    }

    public double getHighValue(int band) {
        return highValue[band];
    }

    public int[][] getBins() {
        return bins;
    }

    public int[] getTotals() {
        int[] totals = new int[bins.length];
        for (int b = 0; b < bins.length; b++) {
            for (int n : bins[b]) {
                totals[b] += n;
            }
        }
        return totals;
    }

    /** Counts the samples v of raster band b with low <= v < high. */
    void countPixels(Raster r) {
        // Counts every sample in each band, with no ROI and no sampling periods; JAI's public
        // countPixels also takes an ROI, a start point and x and y periods.
        int w = r.getWidth(), h = r.getHeight();
        double[] row = new double[w];
        for (int b = 0; b < bins.length; b++) {
            double lo = lowValue[b], scale = numBins[b] / (highValue[b] - lowValue[b]);
            for (int y = 0; y < h; y++) {
                r.getSamples(r.getMinX(), r.getMinY() + y, w, 1, b, row);
                for (double v : row) {
                    if (v >= lo && v < highValue[b]) {
                        bins[b][Math.min((int) ((v - lo) * scale), numBins[b] - 1)]++;
                    }
                }
            }
        }
    }
}
