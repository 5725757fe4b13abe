/*
 * Derives a linear stretch, made of a scale constant and an offset, that maps a chosen input data
 * range of a JAI image onto 0 to 256. The range comes from one of three sources: explicit
 * setDataRangeMin/Max calls, the image extrema, or percent cutoffs read from a histogram. Setters
 * only record values and raise dirty flags. The work is done lazily when getConstant or getOffset
 * call calculateDataRange, which refreshes the selected stretch, pushes it into the data range and
 * then recomputes constant and offset. Each setter that changes a value fires a
 * PropertyChangeEvent to registered listeners.
 */
package jpl.mipl.mars.viewer.util;

import java.awt.image.DataBuffer;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

public class StretchManager 
{
    
    private final String className_ = "StretchManager";
    
    public static final int STRETCH_NONE = 0;

    public static final int STRETCH_EXTREMA = 1;

    public static final int STRETCH_PERCENT = 2;

    public static final int STRETCH_RESET = 3;

    /**
     * Single-element array, returned by getConstant after recalculation.
     */
    protected double[] _constant;

    protected double[] _offset;

    protected RenderedOp _image;

    /**
     * Histogram counted from the current image; when it is null, percent stretch builds it using
     * the bin layout of _defaultHistogram.
     */
    protected Histogram _histogram;

    /**
     * Supplies the low value, high value and bin count for percent stretch, and also the bin
     * layout used when counting the image.
     */
    protected Histogram _defaultHistogram;

    protected int _stretchMode;

    protected double _dataRangeMin;

    protected double _dataRangeMax;

    protected double _percentMin;

    protected double _percentMax;

    protected double _percentRangeMin;

    protected double _percentRangeMax;

    protected double _extremaMin;

    protected double _extremaMax;

    /**
     * DataBuffer type of the image samples, or -1 until it is first read from the image's sample
     * model.
     */
    protected int _dataType;

    protected boolean _percentDirty;

    protected boolean _extremaDirty;

    protected boolean _dataRangeDirty;

    /**
     * True once the data range has been set directly, including by calculateDataRange itself;
     * while it is true, calculateDataRange leaves the range alone.
     */
    protected boolean _dataRangeOverride;

    /**
     * While true, setStretchMode ignores every call.
     */
    protected boolean _lockMode;

    PropertyChangeSupport changes = 
        new PropertyChangeSupport(this);
 
    /**
     * Until a data range is set, getConstant and getOffset return 1 and 0, because _dataRangeDirty
     * starts false and the mode starts as STRETCH_NONE.
     */
    public StretchManager(RenderedOp image, Histogram h)
    {
        _image = image;
        _defaultHistogram = h;
        _constant = new double[] { 1 };
        _offset = new double[] { 0 };
        _histogram = null;
        _stretchMode = STRETCH_NONE;
        _lockMode = false;
        
        reset();
    }
    
    /**
     * Clears what depends on the image: the cached data type and counted histogram are dropped,
     * both stretch results are marked stale, and a direct range no longer blocks recalculation.
     * Stretch mode, percent values and the current data range are kept.
     */
    public void reset()
    {
        _dataType = -1;
        _histogram = null;
        _percentDirty = true;
        _extremaDirty = true;
        _dataRangeOverride = false;        
    }
    
    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        changes.addPropertyChangeListener(l);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        changes.removePropertyChangeListener(l);
    }
    
    public void setImage(RenderedOp image)
    {
        // The identity check runs before the null check, so setImage(null) is silently ignored
        // when no image is held.
        if(image == _image)
        {
            return;
        }
        
        if (image == null)
        {
            throw new IllegalArgumentException 
                (className_ + "::" + "setImage(): image parameter is null.");
        }

        RenderedOp oldImage = _image;
        _image = image;
        
        reset();
        
        changes.firePropertyChange
                        ("image", oldImage, _image);
    }

    public void setHistogram(Histogram h)
    {
        if (_histogram == h)
        {
            return;
        }

        if (h == null)
        {
            throw new IllegalArgumentException 
                (className_ + "::" + "setHistogram(): histogram parameter is null.");
        }

        Histogram oldHist = _histogram;
        _histogram = h;
        
        // force recalculation of the data range
        _dataRangeOverride = false;

        changes.firePropertyChange
                        ("histogram", oldHist, _histogram);
        
        // dependent property that also needs update
        _percentDirty = true;
    }
    
    public void setStretchMode(int mode)
    {
        // A locked manager ignores even unrecognized values, without throwing.
        if(_lockMode) return;
        
        if(mode == _stretchMode)
        {
            return;
        }
        
        // STRETCH_RESET is accepted here, but calculateDataRange has no case for it, so, like
        // STRETCH_NONE, it leaves the current range in place.
        if( (mode != STRETCH_NONE)    &&
            (mode != STRETCH_EXTREMA) &&
            (mode != STRETCH_RESET)   &&
            (mode != STRETCH_PERCENT) )
        {
            throw new IllegalArgumentException 
                (className_  + "::" +
                "setStretchMode(): Unrecognized stretch mode value: " + mode);                
        }
        
        Integer oldMode = new Integer(_stretchMode);
        _stretchMode = mode;        
        
        // hey, we've set the stretch mode, but if user previously
        // modified values via setDataRangeXXX(), all bets are off.
        // clear that flag and force careful reconciliation in 
        // calculateDataRange()
        _dataRangeOverride = false;
        changes.firePropertyChange
                        ("stretchMode", oldMode, new Integer(_stretchMode));
    }
    
    /**
     * Returns the internal array after recalculation; its single value is -min * constant.
     */
    public double[] getOffset()
    { 
        calculateDataRange();
        return _offset; 
        }

    public double[] getConstant()
    { 
        calculateDataRange();
        return _constant; 
    }
    
    /**
     * setDataRangeMin/Max set _dataRangeOverride, so the first computation in percent or extrema
     * mode also locks that result in. Later calls reuse it until setStretchMode, setHistogram,
     * setPercentMin/Max or reset clears the flag. Each stretch result is recomputed only when its
     * dirty flag is set.
     */
    protected void calculateDataRange()
    {
        
        // if the data range was set explicitly, we don't do anything
        // except pass through the constant and offset forms of the current 
        // stretch data
        if ( ! _dataRangeOverride)
        {
            switch (_stretchMode)
            {
                case STRETCH_PERCENT:
                    if (_percentDirty)
                    {
                        calculatePercentStretch();
                    }
                    // These setters fire events and mark the range dirty only when the value
                    // actually changes.
                    setDataRangeMin(_percentRangeMin);
                    setDataRangeMax(_percentRangeMax);
                    break;
                case STRETCH_NONE:
                    break;
                case STRETCH_EXTREMA:
                    if (_extremaDirty)
                    {
                        calculateExtremaStretch();
                    }
                    setDataRangeMin(_extremaMin);
                    setDataRangeMax(_extremaMax);
                    break;
            }
        }
        
        // these are kinda confusing names, but what we have stored
        // inside this object are _dataRangeMin and _dataRangeMax;
        // _offset and _constant. The first two are useful for 
        // describing transaction for folks who want to see those
        // numbers. Backends however want the _offset and _constant
        // variables. we set them all at once here
        if (_dataRangeDirty)
        {
            calculateData();
            _dataRangeDirty = false;
        }
    }
    
    /**
     * Walks the counted histogram's cumulative counts from each end to find where a given fraction
     * of pixels is passed. Bin geometry comes from band 0 of the default histogram, and both
     * thresholds use band 0's pixel total.
     */
    protected void calculatePercentStretch()
    {
        double min = 0.0, max = 0.0;
        double lowValue = _defaultHistogram.getLowValue(0);
        double highValue = _defaultHistogram.getHighValue(0);
        int numBins = _defaultHistogram.getNumBins(0);
        min = lowValue;
        max = highValue;
        double binWidth = (highValue - lowValue) / numBins;
        double percentMin = _percentMin;
        double percentMax = _percentMax;
        double increment = 1.0d;
        
        if (_dataType == -1) // not initialized yet?
        {
            _dataType = _image.getSampleModel().getDataType();
        }
        
        if ((_dataType == DataBuffer.TYPE_FLOAT) || 
            (_dataType == DataBuffer.TYPE_DOUBLE))
        {
            // For float or double samples, the upper bound is pulled back by a tiny step instead
            // of a whole integer value.
            increment = 0.000001d;
        }
    
        int i;
        
        // Out-of-range percents are clamped: a min below 0 becomes 0 and a min above 100 becomes
        // 99; a max above 100 becomes 100 and a max below 0 becomes 1.
        if (percentMin < 0.0)
        {
            percentMin = 0.0;
        }
        if (percentMin > 100.0)
        {
            percentMin = 99.0;
        }
        if (percentMax > 100.0)
        {
            percentMax = 100.0;
        }
        if (percentMax < 0.0)
        {
            percentMax = 1.0;
        }
        
        double fractionMin = percentMin / 100.0d;
        double fractionMax = percentMax / 100.0d;
        
        // compute the histogram from the image if none has been set
        if (_histogram == null)
        {
            min = lowValue;
            max = highValue;
            
            // Builds the JAI histogram operation over every pixel (period 1, no ROI), using the
            // same bins as the default histogram.
            ParameterBlockJAI pb = new ParameterBlockJAI("histogram");
            pb.setSource(_image, 0);
            pb.setParameter("roi", null);
            pb.setParameter("xPeriod", 1);
            pb.setParameter("yPeriod", 1);
            pb.setParameter("numBins", _defaultHistogram.getNumBins());
            pb.setParameter("lowValue", _defaultHistogram.getLowValue());
            pb.setParameter("highValue", _defaultHistogram.getHighValue());
            

        	final RenderedOp rop = JAI.create("histogram", pb);
        	
        	try 
        	{
    			// Reading the property makes the operation run; if that fails, _histogram stays
    			// null and the next check falls back.
    			_histogram = (javax.media.jai.Histogram)
    				                rop.getProperty("histogram");
        	}
        	catch (Exception e) 
        	{
        		e.printStackTrace();
    			_histogram = null; // will be flagged next step.
        	}
        }
        
        // Without a histogram, the percent range copies the current data range, and _percentDirty
        // stays true so the next call tries again.
        if (_histogram == null)
        {
            _percentRangeMin = _dataRangeMin;
            _percentRangeMax = _dataRangeMax;
            return;
        }
        else
        {
            int numBands = _histogram.getNumBands();
            int numPixels [] = _histogram.getTotals();     
            int bins [][] = _histogram.getBins();
            
            // Example: with 1000 pixels, percentMin 2 gives minThresh 20, and percentMax 2 gives
            // maxThresh 20.
            int minThresh = (int)(fractionMin * (double)(numPixels[0]));
            int maxThresh = (int)(fractionMax * (double)(numPixels[0]));
        
        
            boolean stillLooking = true;
            int sums [] = new int[numBands];
            for (int j = 0; j < numBands; j++)
            {
                sums[j] = 0;
            }
            // Scans bins upward, adding each band's count to its own running sum; the first band
            // whose sum exceeds minThresh stops both loops. Example: low 0, high 256 and 256 bins
            // give binWidth 1; if a sum first exceeds 20 at bin 12, min is 12.
            for (i = 0; i < numBins && stillLooking; i++)
            {
                for (int j = 0; j < numBands && stillLooking; j++)
                {
                    sums[j] += bins[j][i];
                    if (sums[j] > minThresh)
                    {
                        stillLooking = false;
                        min = lowValue + (binWidth * (double)i);
                    }
                }
            }
        
            stillLooking = true;
            for (int j = 0; j < numBands; j++)
            {
                sums[j] = 0;
            }
            // Runs the same scan from the top bin down, against maxThresh. Continuing the example:
            // crossing at bin 200 gives max = 0 + 201 * 1 - 1 = 200 for integer data, the last
            // value inside that bin.
            for (i = numBins - 1; i >= 0 && stillLooking; i--)
            {
                for (int j = 0; j < numBands && stillLooking; j++)
                {
                    sums[j] += bins[j][i];
                    if (sums[j] > maxThresh)
                    {
                        stillLooking = false;
                        max = lowValue + ((double)(i+1) * binWidth) - increment;
                    }
                }
            }
            // If no bin crosses a threshold, min or max keeps the histogram's low or high value
            // assigned at the start.
            _percentRangeMin = min;
            _percentRangeMax = max;
        }
        
        _percentDirty = false;
    }
    
    /**
     * Runs the JAI extrema operation over every pixel and takes the smallest minimum and the
     * largest maximum across all bands. Example: band minima {3, 1} and maxima {200, 250} give 1
     * and 250.
     */
    public void calculateExtremaStretch()
    {
        double[][] xtrema;
        ParameterBlockJAI pb = new ParameterBlockJAI("extrema");
        pb.setSource(_image, 0);
        pb.setParameter("roi", null);
        pb.setParameter("xPeriod", 1);
        pb.setParameter("yPeriod", 1);
        
        final RenderedOp rop = JAI.create("extrema", pb);
        
        // Row 0 holds the per-band minima and row 1 the per-band maxima.
        xtrema = (double[][])rop.getProperty("extrema");
        if (xtrema[0].length > 0)
        {   //Assume it is a band by band extrema. Loop through all the bands
            //to get overall image extrema.
            double minVal = xtrema[0][0];
            double maxVal = xtrema[1][0];
            for (int i=1; i < xtrema[0].length; i++)
            {
                if (minVal > xtrema[0][i])
                {
                    minVal = xtrema[0][i];
                }
                if (maxVal < xtrema[1][i])
                {
                    maxVal = xtrema[1][i];
                } 
            }
           _extremaMin = minVal;  
           _extremaMax = maxVal;
        }
        else
        {   //Something went wrong, just use the current values.
            // When there are no bands, the current data range is reused.
            _extremaMin = _dataRangeMin;
            _extremaMax = _dataRangeMax;
        } 
        
        _extremaDirty = false;
    }
    
    public void setDataRangeMin(double min)
    {
        // Uses an exact equality check; an unchanged value fires no event and leaves the override
        // flag as it was.
        if (min == _dataRangeMin)
        {
            return;
        }
        Double rangeMin = new Double(_dataRangeMin);
        
        _dataRangeMin = min;
        
        // hey, we've set the min, but if the stretch mode was previously
        // stretch_percent or stretch_extrema, all bets are off.
        _dataRangeOverride = true;
        // and slap the new input into our data variables
        _dataRangeDirty =  true;
        
        changes.firePropertyChange
                ("dataRangeMin", rangeMin, new Double(min));
    }

    public void setDataRangeMax(double max)
    {
        if (max == _dataRangeMax)
        {
            return;
        }
        Double rangeMax = new Double(_dataRangeMax);
        _dataRangeMax = max;       
        
        // hey, we've set the max, but if the stretch mode was previously
        // stretch_percent or stretch_extrema, all bets are off.
        _dataRangeOverride = true;
        // and slap the new input into our data variables
        _dataRangeDirty =  true;
        
        changes.firePropertyChange
                ("dataRangeMax", rangeMax, new Double(max));
    }


    /**
     * Changing a cutoff re-enables automatic recalculation and marks the percent stretch stale, so
     * the next getConstant or getOffset rereads the histogram.
     */
    public void setPercentMin(double value)
    {
        if (value == _percentMin)
        {
            return;
        }
        Double percentMin = new Double(_percentMin);
        
        _percentMin = value;
        
        // force reworking of immediate stretch data
        _dataRangeOverride = false;
        
        // force reworking of dependent property
        _percentDirty = true;
        
        changes.firePropertyChange
                ("percentMin", percentMin, new Double(_percentMin));
    }

    public void setPercentMax(double value)
    {
        if (value == _percentMax)
        {
            return;
        }
        Double percentMax = new Double(_percentMax);
        _percentMax = value;
        
        // force reworking of immediate stretch data
        _dataRangeOverride = false;
        
        // force reworking of dependent property
        _percentDirty = true;
        changes.firePropertyChange
                ("percentMax", percentMax, new Double(_percentMax));
    }
    
    /**
     * Converts the data range into a constant and offset so that the input min maps to 0. For
     * integer data the range is counted inclusively: min 10 and max 137 give diff 128, constant 2
     * and offset -20, so 10 maps to 0 and 137 maps to 254.
     */
    protected void calculateData()
    {
        double min = _dataRangeMin;
        double max = _dataRangeMax;
        
        double constantNew = 1.0d;
        double offsetNew = 0.0d;
        
        double digitalStepFactor = 1.0;
        double diff = max - min;
        
        if (_dataType == -1) // not initialized yet?
        {
            _dataType = _image.getSampleModel().getDataType();
        }
        
        switch(_dataType)
        {
            case DataBuffer.TYPE_FLOAT:   // fall through
            case DataBuffer.TYPE_DOUBLE:
                // Float data uses the range width as it is; only a zero width is replaced by a
                // small step so the division does not fail.
                digitalStepFactor = 0.00001;
                if (diff == 0)
                {
                    diff = digitalStepFactor;
                }
            break;
            default:
                digitalStepFactor = 1.0;
                diff += digitalStepFactor;
                // Zero at this point means max is exactly one less than min.
                if (diff == 0)
                {
                    diff = digitalStepFactor * 0.00001;
                }
            break;
        }
        
        // scale to the pixel range of interest
        constantNew = (256.0 / diff);
        
        // shift to start our range at 0.
        // rescale is ((c * input) + o) - min
        offsetNew = (-1.0 * min) * constantNew;
        
        setConstant(new double[]{ constantNew });
        setOffset(new double[]{ offsetNew });
    }
    
    protected void setOffset(double offs[])
    {    
        if (offs == null)
        {
            throw new IllegalArgumentException 
                (className_ + "::" + "setOffset(): offset parameter is null.");
        }
        
        if (offs.length == 0)
        {
            throw new IllegalArgumentException 
                (className_ + "::" + "setOffset(): offset parameter has length 0.");
        }
        
        // Skips the assignment when the values match, so the existing array instance is kept.
        if (doubleArraysEqual(_offset, offs))
        {
            return;
        }
                
        _offset = offs;
    }

    protected void setConstant(double c[])
    {    
        if (c == null)
        {
            throw new IllegalArgumentException 
                (className_ + "::" + "setConstant(): constant parameter is null.");
        }
        
        if (c.length == 0)
        {
            throw new IllegalArgumentException 
            (className_ + "::" + "setConstant(): constant parameter has length 0.");
        }
        
        if (doubleArraysEqual(_constant, c))
        {
            return;
        }
        
        _constant = c;
    }
    
    
    
    /**
     * Compares two arrays, treating the shorter one as padded with its first element. Example: {2}
     * equals {2, 2} but not {2, 3}; two empty arrays are equal, while one empty and one non-empty
     * are not.
     */
    protected boolean doubleArraysEqual(double left[], double right[])
    {
        if (left == null && right == null)
        {
            return true;
        }
        
        if (left == null || right == null)
        {
            return false;
        }
        
        int count = Math.max(left.length, right.length);
        
        if (count == 0)
        {
            return true;
        }
        
        // empty check
        if ((left.length == 0) || (right.length == 0))
        {
            return false;
        }
        
        double leftD[] = left;
        double rightD[] = right;
        
        if (left.length != right.length)
        {
            // truncate or stretch to fill the maximum length
            leftD = new double[count];
            rightD = new double[count];
            
            for (int i = 0; i < count; i++)
            {
                if (i < left.length)
                {
                    leftD[i] = left[i];
                }
                else
                {
                    leftD[i] = left[0];
                }
                if (i < right.length)
                {
                    rightD[i] = right[i];
                }
                else
                {
                    rightD[i] = right[0];
                }
            }
        }
        for (int i = 0; i < count; i++)
        {
            if (leftD[i] != rightD[i])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Locking blocks only setStretchMode; the data range and percent setters still take effect.
     */
    public void setModeLocked(boolean b)
    {
        _lockMode = b;
    }
    
    public boolean isModeLocked()
    {
        return _lockMode;
    }
    /**
     * Drops the image and both histogram references. setImage can restore the image, but this
     * class has no setter for the default histogram, which percent stretch reads.
     */
    public void nullify()
    {
        _image = null;
        _histogram = null;
        _defaultHistogram = null;
    }
}
