/*
 * Byte-range image content for RGB and other 8-bit products. Its constructors default to the range
 * 0 to 255 without stretch, the histogram is fixed at 256 bins over 0 to 255, and data-node keys
 * are named by the band count.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.Histogram;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * Class to hold image data and related components
 */
public class RdrRgbImageContent extends RdrDefaultImageContent {

    private final String __classname = "jpl.mipl.mars.viewer.image.RdrRgbImageContent";

    protected int _bandCount;
    /**
     * Upper bound of the default range and of the histogram.
     */
    protected static final double MAX_VALUE = 255.0;

    public RdrRgbImageContent( String filename, String type, PropertyManager model ) {
        // Public constructors fix min 0, max 255 and no stretch, while the protected ones let
        // subclasses choose.
        this( filename, type, model, 0, MAX_VALUE, false );
    }

    protected RdrRgbImageContent( String filename, String type, PropertyManager model, double min, double max ) {
        this( filename, type, model, min, max, false );
    }

    protected RdrRgbImageContent( String filename, String type, PropertyManager model, double min, double max, boolean doStretch ) {
        super( filename, type, model, min, max, doStretch );
    }

    public RdrRgbImageContent( RenderedOp iimage, String filename, String type, PropertyManager model ) {
        this( iimage, filename, type, model, 0, MAX_VALUE, false );
    }

    protected RdrRgbImageContent( RenderedOp iimage, String filename, String type, PropertyManager model, double min, double max ) {
        this( iimage, filename, type, model, min, max, false );
    }

    protected RdrRgbImageContent( RenderedOp iimage, String filename, String type, PropertyManager model, double min, double max, boolean doStretch ) {
        super( iimage, filename, type, model, min, max, doStretch );
    }

    /**
     * overrides super class and makes 256 bins from 0 to 255
     * for each band.
     */
    protected Histogram createHistogram() {
        double min = 0;
        double max = MAX_VALUE;
        int nbins = 256;
        int numBands = 2;
        // One-element arrays make a single-band histogram; bin width is 255/256, about 0.996, so
        // e.g. the value 100 falls in bin 100.
        int[] bins = new int[1];
        bins[0] = nbins;
        double[] mins = new double[1];
        mins[0] = min;
        double[] maxs = new double[1];
        maxs[0] = max;

        return new Histogram( bins, mins, maxs );
    }

    protected String[] getDataNodeKeys() {
        _bandCount = 1;
        // Falls back to one band if reading the sample model throws, e.g. when _loadImage is null,
        // so keys are still returned.
        try {
            _bandCount = _loadImage.getSampleModel().getNumBands();
        } catch( Exception e ) {
            // fall back to a single band
        }
        String[] keys = new String[ _bandCount ];
        if ( _bandCount == 3 ) {
            // "Red" and "Blue" are padded with spaces to five characters like "Green".
            keys[0] = "Red  ";
            keys[1] = "Green";
            keys[2] = "Blue ";
        } else if ( _bandCount == 1 ) {
            keys[0] = "dn";
        } else {
            // Any other count, e.g. 4, gives "Band 1" to "Band 4".
            for ( int i = 0; i < _bandCount; i++ ) {
                keys[i] = "Band " + (i + 1);
            }
        }
        return keys;
    }



    /**
     * Only delegates to the superclass.
     */
    public void setStretchType( int type ) {
        super.setStretchType( type );
    }
}
