/*
 * Maps a chosen input value range of a JAI image onto roughly 0 to 256, using one scale and one
 * offset applied through the rescale operation. The map-based stretch reads and type-checks the
 * parameters. It then takes the input range from explicit override values, from a histogram
 * percent clip, or from the image extrema across all bands, and hands it to calculateData to
 * derive the factors. The string variant only parses JSON into that map first. main chains the
 * steps end to end: read one JSON line, load the image, stretch, convert to bytes and write the
 * file. All members are static and share no state.
 */
package jpl.mipl.util.image.stretch.mer;

import java.awt.image.DataBuffer;
import java.awt.image.renderable.ParameterBlock;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.util.image.stretch.JsonUtil;
import jpl.mipl.util.image.stretch.StretchException;

/**
 * This class is an alternative implementation to stretch a image. The input
 * image is an instance of RenderedOp. After stretching, it will be converted
 * from an integer image to a byte image.
 * 
 */
public class Stretch {

    /**
     * Codes for the three accepted 'method' strings; stretch maps the string to one of these and
     * branches on it.
     */
    public static final int STRETCH_NONE = 0;
    public static final int STRETCH_EXTREMA = 1;
    public static final int STRETCH_PERCENT = 2;
    
    //VERSION
    public static final String VERSION = "1.1";
    
    /**
     * Stretch with a JSON scale param spec
     * 
     * @param rOp
     * @param jsonStretchParams
     * @return
     * @throws StretchException 
     */
    public static RenderedOp stretch(RenderedOp rOp,String jsonStretchParams) throws StretchException {
        Map<?,?> radial;
        
        try {
            // A parse result that is not a Map fails this cast and is reported below with the same
            // message as a null result.
            radial = (Map<?,?>) JsonUtil.convert(jsonStretchParams);
            if (radial==null)
                throw new StretchException("jsonStretchParamters must be a dictionary whose keys are strings.");
            
            return stretch(rOp,radial);
        }catch (ClassCastException e) {
            throw new StretchException("jsonStretchParamters must be a dictionary whose keys are strings.");
        }
    }
    
    /**
     * 
     * @param rOp render image
     * @param stretchParams the stretch params. this is a map with these possible elements:
     *          method => 'none'|'percent'|'extrema',
     *          dataRangeOverride => boolean, allow override of the calculated range
     *          low => range low value
     *          high => range high value
     *          extrema_min => override extrema min
     *          extrema_max => override extrema max
     *          numBins => number of bins in histogram
     * 
     * @return
     * @throws StretchException 
     */
    @SuppressWarnings("unchecked")
    public static RenderedOp stretch(RenderedOp rOp,Map<?,?> stretchParams) throws StretchException {
        int histType = 0;
        
        // Set for each accepted method string; any other value leaves by exception, so type is
        // always assigned past this block.
        int type;
        
        try {
            // A non-string 'method' fails the cast and is caught below. The comparison is exact,
            // so 'Percent' is rejected.
            String stretchMethod = (String) stretchParams.get("method");
            if (stretchMethod==null)
                throw new StretchException("Missing 'method' parameter.");
            
            if (stretchMethod.equals("none"))
                type = STRETCH_NONE;
            else if (stretchMethod.equals("percent"))
                type = STRETCH_PERCENT;            
            else if (stretchMethod.equals("extrema"))
                type = STRETCH_EXTREMA;
            else
                throw new StretchException("'method' must be one of 'none', 'percent', 'extrema'.");            
        }catch (ClassCastException e) {
            throw new StretchException("'method' must be one of 'none', 'percent', 'extrema'.");
        }
        
        // Defaults to false when the key is absent; it only changes behaviour for the percent and
        // extrema methods.
        boolean doRangeOverride= false;

        try {
            Boolean dro = (Boolean)stretchParams.get("dataRangeOverride");
            if (dro!=null)
                doRangeOverride = dro.booleanValue();
        }catch (ClassCastException e) {
            throw new StretchException("'dataRangeOverride' must be a boolean.");
        }      
        
        double[] inRange = null;
        
        if (type==STRETCH_PERCENT)
        {
            if (doRangeOverride) {
                double min = 0;
                double max = 0;
                
                try {
                    // Unboxing a missing value throws NullPointerException, which becomes a
                    // missing-keyword error. Any value that is not a Double, for example an
                    // Integer, fails the cast instead. The same pattern guards every scalar key
                    // below.
                    min = (Double)stretchParams.get("percent_range_min");
                }catch (ClassCastException e){
                    throw new StretchException("'percent_range_min' must be a double.");
                }catch (NullPointerException e) {
                    throw new StretchException("Missing keyword 'percent_range_min'.");
                }
                
                try {
                    max = (Double)stretchParams.get("percent_range_max");
                }catch (ClassCastException e){
                    throw new StretchException("'percent_range_max' must be a double.");
                }catch (NullPointerException e) {
                    throw new StretchException("Missing keyword 'percent_range_max'.");
                }
                    
                
                // With the override, the given values become the input range directly and no
                // histogram is computed.
                inRange = new double[2];
                inRange[0] = min;
                inRange[1] = max;
            } else {
                double minPercent;
                
                try {
                    minPercent = (Double)stretchParams.get("percent_min");
                }catch (ClassCastException e) {
                    throw new StretchException("'percent_min' must be a floating-point number.");
                }catch (NullPointerException e) {
                    throw new StretchException("Missing keyword 'percent_min'.");
                }
                
                double maxPercent;
                try {
                    maxPercent = (Double)stretchParams.get("percent_max");
                }catch (ClassCastException e) {
                    throw new StretchException("'percent_max' must be a double.");
                }catch (NullPointerException e) {
                    throw new StretchException("Missing keyword 'percent_max'.");
                }
                
                // numBins, low and high are passed per band to the histogram operation, but only
                // their first entries set the bin layout used to locate the clip points.
                int[] numBins = null;
                
                try {
                    Object numBinsObj = stretchParams.get("numBins");
                    if (numBinsObj==null)
                        throw new StretchException("Missing keyword 'numBins'.");
                    numBins = convert2IntArr(numBinsObj);
                }catch (ClassCastException e) {
                    throw new StretchException("'numBins' must be an array of integers.");
                }
                
                double[] low = null;
                
                try {
                    Object lowObj = stretchParams.get("low");
                    if (lowObj==null)
                        throw new StretchException("Missing keyword 'low'.");
                    low = convert2DblArr(lowObj);
                }catch (ClassCastException e) {
                    throw new StretchException("'low' must be an array of doubles.");
                }
                
                double[] high = null;
                
                try {
                    Object highObj = stretchParams.get("high");
                    if (highObj==null)
                        throw new StretchException("Missing keyword 'high'.");
                    high = convert2DblArr(highObj);
                }catch (ClassCastException e) {
                    throw new StretchException("'high' must be an array of floating-point numbers.");
                }
                
                inRange = calculatePercentStretch(rOp,numBins,low,high,minPercent,maxPercent);
            }
        } else if (type==STRETCH_EXTREMA) {
            if (doRangeOverride) {
                double min;
                
                try {
                    min = (Double)stretchParams.get("extrema_min");
                }catch (NullPointerException e) {
                    throw new StretchException("Missing keyword 'extrema_min'.");
                }catch (ClassCastException e) {
                    throw new StretchException("'extrema_min' must be a floating-point number.");
                }
                
                double max;
                
                try {
                    max = (Double)stretchParams.get("extrema_max");
                }catch (NullPointerException e) {
                    throw new StretchException("Missing keyword 'extrema_max'.");
                }catch (ClassCastException e) {
                    throw new StretchException("'extrema_max' must be a floating-point number.");
                }
                
                inRange = new double[2];
                inRange[0] = min;
                inRange[1] = max;                
            }else
                inRange = calculateExtremaStretch(rOp);
        }
        
        double[] offsets=null;
        double[] scales=null;
      
        // For 'none' inRange stays null and is never read; scale 1 and offset 0 give an identity
        // rescale that keeps the source values.
        if (type!=STRETCH_NONE) {
            // One scale and one offset are shared by every band, since the rescale operation
            // applies entry 0 to all bands when it is given fewer constants than bands.
            double[][] result = calculateData(rOp,inRange[0],inRange[1]);
            scales = result[0];
            offsets = result[1];
        } else {
            scales = new double[1];
            scales[0] = 1.0;
            offsets = new double[1];
            offsets[0] = 0.0;
        }

        ParameterBlock pb = new ParameterBlock();
        pb.addSource(rOp);
        pb.add(scales);
        pb.add(offsets);

        // The result keeps the source data type, so conversion to bytes is left to the caller, as
        // main does with 'format'.
        return new RenderedOp("rescale",pb,null);
    }


    /**
     * Do the image histogram.
     * 
     * @param rOp
     * @param nBins
     * @param low
     * @param high
     * @param minPercent
     * @param maxPercent
     * @return
     */
    private static double[] calculatePercentStretch(RenderedOp rOp,int[] nBins,double[] low,double[] high,double minPercent,double maxPercent) throws StretchException {
        // Bin positions are derived from band 0's low, high and bin count; the per-band counts
        // below are read with that same layout.
        double lowVal = low[0];
        double highVal = high[0];
        int nB = nBins[0];
        double inBinLo = lowVal;
        double inBinHi = highVal;
        // Width of one bin; for example low 0, high 4096 and 1024 bins give a step of 4.
        double binStep = (highVal - lowVal)/nB;
        // Subtracted from the upper edge of the chosen top bin. It is 1.0 for integer data, so the
        // bound is the last integer value inside the bin, and 1e-6 for float or double data, so
        // the bound sits just below the next bin's edge.
        double range_adjustment = 1.0;
        
        int dataType = rOp.getSampleModel().getDataType();
        
        switch (dataType)
        {
            case DataBuffer.TYPE_FLOAT:
            case DataBuffer.TYPE_DOUBLE:
                range_adjustment = 1e-6;
        }
        
        //make sure minPercent is less than maxPercent
        if (minPercent>maxPercent) {
            double tmp = minPercent;
            minPercent = maxPercent;
            maxPercent = tmp;
        }
        
        //make sure percent is in the real range, [0,100]
        if (minPercent<0) minPercent=0;
        if (minPercent>100) minPercent=99;
        if (maxPercent>100) maxPercent=100;
        if (maxPercent<0) maxPercent=1;

        // Percentages become fractions of the pixel count.
        minPercent = minPercent/100;
        maxPercent = maxPercent/100;        
        
        //do histogram
        ParameterBlockJAI pb = new ParameterBlockJAI("histogram");
        pb.setSource(rOp,0);
        pb.setParameter("roi",null);
        // Periods of 1 make the histogram count every pixel.
        pb.setParameter("xPeriod", 1);
        pb.setParameter("yPeriod", 1);
        pb.setParameter("numBins", nBins);
        pb.setParameter("lowValue", low);
        pb.setParameter("highValue", high);

        RenderedOp histOp = JAI.create("histogram", pb);

        try {
          // Reading the property triggers the histogram computation; a missing or failing result
          // lands in the catch below.
          Histogram h = (Histogram) histOp.getProperty("histogram");
          int nBands = h.getNumBands();
          int[] nTotals = h.getTotals();
          int[][] bins = h.getBins();
          int nTotal = nTotals[0];
          // Both thresholds are counts taken from band 0's total. maxPercent is measured from the
          // bottom, so the top scan stops once it has passed the remaining share: with 10000
          // pixels, percent_min 2 and percent_max 98, minTotal and maxTotal are both 200.
          int minTotal = (int) (minPercent*nTotal);
          int maxTotal = nTotal - (int) (maxPercent*nTotal);
          boolean keep_checking = true;
          int[] intots = new int [nBands];

          for (int bnd=0; bnd<nBands; bnd++) intots[bnd] = 0;
          // Scans bins upward, adding each band's count in turn. The first bin where any band's
          // running count exceeds minTotal supplies the low bound as its lower edge; for example,
          // bin 3 with step 4 from 0 gives 12. If no count ever exceeds it, the low bound stays at
          // lowVal.
          for (int bin=0; bin<nB && keep_checking; bin++)
          {
              for (int bnd=0; bnd<nBands && keep_checking; bnd++)
              {
                  intots[bnd] += bins[bnd][bin];
                  if (intots[bnd] > minTotal)
                  {
                      keep_checking    =    false;
                      inBinLo = lowVal + (bin * binStep);
                  }
              }
          }

          keep_checking = true;
          for (int bnd=0; bnd<nBands; bnd++) intots[bnd] = 0;
          // Mirrors the low scan from the top bin down. The stopping bin's upper edge minus the
          // adjustment becomes the high bound; for example, bin 9 with step 4 from 0 on integer
          // data gives 39. If the threshold is never passed, the bound stays at highVal.
          for (int bin=nB-1; bin>=0 && keep_checking; bin--)
          {
              for (int bnd=0; bnd<nBands && keep_checking; bnd++)
              {
                  intots[bnd] += bins[bnd][bin];
                  if (intots[bnd] > maxTotal)
                  {
                      keep_checking    =    false;
                      inBinHi = lowVal + ( (bin+1) * binStep ) - range_adjustment;

                  }
              }
          }

        } catch (Exception e) {
            // Any failure in reading or scanning the histogram is reported with this single
            // message.
            throw new StretchException("Error creating histogram for STRETCH_PERCENT.");
        }

        double[] range=new double[2];
        range[0] = inBinLo;
        range[1] = inBinHi;

        return range;
    }
    
    /**
     * Do stretch by the extrema
     * 
     * @param rOp
     * @return
     */
    private static double[] calculateExtremaStretch(RenderedOp rOp) throws StretchException {
        // Periods of 1 make the extrema operation examine every pixel.
        ParameterBlockJAI pb = new ParameterBlockJAI("extrema");
        pb.setSource(rOp,0);
        pb.setParameter("roi",null);
        pb.setParameter("xPeriod", 1);
        pb.setParameter("yPeriod", 1);
        
        RenderedOp exOp = JAI.create("extrema", pb);
                
        // The property holds a row of per-band minima and a row of per-band maxima; both rows are
        // folded into one range shared by all bands.
        double[][] extr = (double[][])exOp.getProperty("extrema");
        double min;
        double max;
        if (extr[0].length>0) {
            min = extr[0][0];
            max = extr[1][0];
            for (int i=1;i<extr[0].length;i++) {
                if (min>extr[0][i])
                    min = extr[0][i];
                
                if (max<extr[1][i])
                    max = extr[1][i];
            }
        }else {
            // An image with no bands leaves no extrema to use.
            throw new StretchException("Fail to calculate extrema range.");
        }
        
        double[] range = new double[2];
        range[0] = min;
        range[1] = max;
        
        return range;
    }
    

    /**
     * Calculate the offset and scale factors to do the stretch.
     * 
     * @param rOp
     * @param inLo
     * @param inHi
     * @return [scale,offset]
     */
    private static double[][] calculateData(RenderedOp rOp,double inLo,double inHi) {
        //calculate the scale and offset factors
        double outLo = 0.0;
        // Output spans 0 to 256 rather than 255; with the integer +1 below, the top input value
        // lands just under 256.
        double outHi = 256.0;
        double range = inHi - inLo;
        double scale=1.0;
        double offset=0.0;
        
        int dataType = rOp.getSampleModel().getDataType();
        
        switch (dataType)
        {
            case DataBuffer.TYPE_FLOAT:
            case DataBuffer.TYPE_DOUBLE:
                // A flat float image would divide by zero here, so a tiny range of 1e-5 is used
                // instead, giving a scale of 2.56e7.
                if (range==0.0)
                {
                    range = 1.0/100000.0;
                }
                break;
            // Integer data counts both ends as values, so 0 to 4095 gives a range of 4096 and a
            // scale of 0.0625, sending 4095 to 255.9375.
            default:
                range = range + 1.0;
                // After adding 1, the range is zero only when inHi is one below inLo; that case
                // gets the same tiny range.
                if (range==0.0)
                {
                    range = 1.0/100000.0;
                }
                break;
        }

        //calculate the scale
        scale = (outHi-outLo)/range;

        //calculate the offset
        offset = (-1.0 * inLo * scale) + outLo;

        // The offset sends inLo to outLo: inLo 100 and inHi 355 on integer data give scale 1 and
        // offset -100.
        double[] scales = new double[1];
        scales[0] = scale;
        double[] offsets = new double[1];
        offsets[0]= offset;
        
        // Row 0 holds the scales and row 1 the offsets, which stretch reads in that order.
        double[][] result = new double[2][];
        result[0] = scales;
        result[1] = offsets;
        
        return result;
    }
    
   
    /**
     * Converts an object convertible to an int[]. 
     * Only one type of array can be cast at a time:
     *  - Long[]
     *  - int[]
     *  - long[]
     *  - Integer[]
     *  
     * @param t
     * @return int array
     */
    @SuppressWarnings("unchecked")
    private static int[] convert2IntArr(Object t){
        // Lists may mix Long and Integer elements; any other element type throws
        // ClassCastException, which the caller turns into a type error for numBins.
        if (t instanceof List) {
            List<Object> longs = (List<Object>) t;
            Iterator<Object> iter = longs.iterator();
            int[] retval = new int[longs.size()];
            int idx=0;
            
            while(iter.hasNext()) {
                Object val =iter.next();
                // Long values outside the int range are narrowed by the cast, which keeps only the
                // low 32 bits; the Long[] and long[] branches narrow the same way.
                if (val instanceof Long)
                    retval[idx++] = (int) ((Long)val).longValue();
                else if (val instanceof Integer)
                    retval[idx++] = ((Integer)val).intValue();
                else
                    throw new ClassCastException();
            }
            
            return retval;
        }else if (t instanceof Long[]) {
            Long[] longs = (Long[])t;
            int[] retval = new int[longs.length];
            for (int i=0;i<longs.length;i++) {
                retval[i] = longs[i].intValue();
            }
            
            return retval;
        }else if (t instanceof Integer[]) {
            Integer[] ints = (Integer[])t;
            int[] retval = new int[ints.length];
            for (int i=0;i<ints.length;i++)
                retval[i] = ints[i].intValue();
            
            return retval;
        }else if (t instanceof int[])
            return (int[])t;
        else if (t instanceof long[]) {
            long[] longs = (long[])t;
            int[] retval = new int[longs.length];
            for (int i=0;i<longs.length;i++) {
                retval[i] = (int)longs[i];
            }
            
            return retval;
        }
        
        // Any other object, including arrays of other element types, is rejected the same way.
        throw new ClassCastException();
    }
    
    /**
     * Converts an object convertible to an double[]. 
     * 
     * @param t
     * @return
     */
    @SuppressWarnings("unchecked")
    private static double[] convert2DblArr(Object t) {
        // Only Double elements are accepted, so an integer-valued entry such as a Long fails; an
        // empty list yields an empty array.
        if (t instanceof List) {
            List<Object> doubles = (List<Object>) t;
            Iterator<Object> iter = doubles.iterator();
            double[] retval = new double[doubles.size()];
            int idx=0;
            while(iter.hasNext()) {
                Object val =iter.next();
                
                if (val instanceof Double)
                    retval[idx++] = ((Double)val).doubleValue();
                else
                    throw new ClassCastException();
            }
            
            return retval;
        }else if (t instanceof Double[]) {
            Double[] doubles = (Double[])t;
            double[] retval = new double[doubles.length];
            for (int i=0;i<doubles.length;i++) {
                retval[i] = doubles[i].doubleValue();
            }
            
            return retval;
        }else if (t instanceof double[])
            return (double[])t;
        
        throw new ClassCastException();
    }
    
    /**
     * @param args
     */
    @SuppressWarnings("nls")
    public static void main(String[] args) throws IOException, StretchException {
        // Expects the JSON parameter file, the input image path and the output image path.
        if (args.length!=3) {
            System.out.println("Usage: java " + Stretch.class.getName() + " jsonFile inImg outImg");
            
            return;
        }
        
        BufferedReader r = new BufferedReader(new FileReader(args[0]));
        // Only the first line is read, so the parameter JSON must fit on one line.
        String jsonStr = r.readLine();
        r.close();
        
        // Loads the input image through JAI's fileload operation.
        ParameterBlockJAI pbj = new ParameterBlockJAI("fileload");
        pbj.setParameter("filename", args[1]);
        RenderedOp rOp = JAI.create("fileload",pbj);
        
        rOp = stretch(rOp,jsonStr);
        
        ParameterBlockJAI pbj1 = new ParameterBlockJAI("format");
        pbj1.setSource(rOp,0);
        // The stretch keeps the source data type, so the result is cast to bytes here before
        // writing.
        pbj1.setParameter("dataType",DataBuffer.TYPE_BYTE);
        rOp = JAI.create("format",pbj1);
        
        // The last three characters of the output name choose the writer format, so out.png writes
        // PNG.
        String ext = args[2].substring(args[2].length()-3);
        
        // getAsBufferedImage renders the chain, so the rescale and format steps run at this point;
        // the histogram or extrema were already computed inside stretch.
        ImageIO.write(rOp.getAsBufferedImage(),ext,new File(args[2]));
    }

}
