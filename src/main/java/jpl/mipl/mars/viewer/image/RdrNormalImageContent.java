package jpl.mipl.mars.viewer.image;

import javax.media.jai.Histogram;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * <code>RdrNormalImageContent</code> handles normal image data, ranging from -1 to 1 by default
 */
public class RdrNormalImageContent extends RdrFormatImageContent {
    private final String __classname = RdrNormalImageContent.class.getName();
    protected int _bandCount;

    /* //! Contructor for images stored on the file system */
    public RdrNormalImageContent(String datafile, String format, PropertyManager model) {
        // Defaults to the range -1 to 1.
        super(datafile, format, model, -1.0, 1.0);
    }

    protected RdrNormalImageContent(String datafile, String format, PropertyManager model, double min, double max) {
        super(datafile, format, model, min, max);
    }

    /* //! Contructor for images already in-memory */
    public RdrNormalImageContent(RenderedOp image, String sourcefile, String format, PropertyManager model) {
        super(image, sourcefile, format, model, -1.0, 1.0);
    }

    public RdrNormalImageContent(RenderedOp image, String sourcefile, String format, PropertyManager model, double min, double max) {
        super(image, sourcefile, format, model, min, max);
    }

    /**
     * Provides images component names. For 3-band images this will
     * be "u", "v" and "w". For singleband images
     * this will just be "normal". For all other images these component
     * names will be "Normal 1", "Normal 2", etc.
     *
     * @return an array of comonent names
     */
    protected String[] getDataNodeKeys() {
        String[] keys = null;

        int bandCount = getBandCount();

        if (bandCount == 3) {
            keys = new String[3];
            keys[0] = "u";
            keys[1] = "v";
            keys[2] = "w";
        } else if (bandCount == 1) {
            keys = new String[1];
            keys[0] = "normal";
        } else {
            keys = new String[bandCount];
            for (int i = 0; i < bandCount; i++) {
                keys[i] = "Normal " + (i + 1);
            }
        }
        return (keys);
    }

    /**
     * @return the number of bands found in the associated image
     */
    public int getBandCount() {
        // The band count is cached on first use. 0 means not yet read, so an image with no bands
        // is queried again on each call.
        if (_bandCount == 0) {
            _bandCount = _loadImage.getNumBands();
        }
        return _bandCount;
    }

    /**
     * Fixed at 256 bins over -1 to 1, whatever min and max the constructor got. Each bin is 2 /
     * 256 = 0.0078125 wide, and a value of exactly 1.0 falls outside the high bound.
     */
    protected Histogram createHistogram() {
        int bin[] = {256};
        double[] lowVal = {-1.0};
        double[] highVal = {1.0};
        return (new Histogram(bin, lowVal, highVal));

    }

}
