package jpl.mipl.mars.viewer.image;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

/**
 * A rendered image, intended for displaying a classified goodness image.
 *
 * Despite the multiband nature, the array of values ( one per band ) will be interpreted and presented as a single
 * data node ( with possibly an array of values ). The Data Range adjustment control is used to adjust the range
 * of the available data values for this image.
 */
public class RdrGoodnessImageContent extends RdrRgbImageContent {

    /** class name */
    private final String __classname = RdrGoodnessImageContent .class.getName();

    /** goodnessLabel IP pref */
    public static final String PREFERENCE_GOODNESS_LABEL = "goodnessLabel";

    /** goodnessValues IP pref */
    public static final String PREFERENCE_GOODNESS_VALUES = "goodnessValues";

    /** goodnessNames IP pref */
    public static final String PREFERENCE_GOODNESS_NAMES = "goodnessNames";

    /** goodnessNoData IP pref */
    public static final String PREFERENCE_GOODNESS_NODATA_VALUE = "goodnessNoData";
    
    
    /** default_band_name */
    protected static final String DEFAULT_BAND_NAME = "Value";

    /** the default pixel value meaning no data */
    protected static final int DEFAULT_NO_DATA_VALUE = 0;

    /** the label shown for the no data value */
    protected static final String DEFAULT_NO_DATA_NAME = "No Data";

    /** the default gray scale value to start */
    protected static final double MIN_VALUE = 0;

    /** the default gray scale value to start */
    protected static final double MAX_VALUE = 5;

    /** the values of the indices */
    protected int[] _valueArray;

    /** the names for the indices */
    protected String[] _nameArray;

    /** the name of the single data band */
    protected String _bandName;

    /**
     * the value to use when no data was found at the specified location; it is skipped when taking the low end of
     * the data range from the value table.
     */
    protected int _noDataValue = DEFAULT_NO_DATA_VALUE;

    /** the index vs name lookup */
    protected Map<Integer, String> lookup;


    /**
     * Construct the image from an image inside a file, with the default range and band name.
     *
     * @param name
     *            the filename for the source image
     * @param location 
     * @param model
     *            the overall application model
     */
    public RdrGoodnessImageContent(String name, String location, PropertyManager model){
        // Defaults: range 0 to 5, mode not locked, band name "Value".
        this(name, location, model, MIN_VALUE, MAX_VALUE, false);
    }

    protected RdrGoodnessImageContent(String name, String location, PropertyManager model,
                                      double min, double max){
        this(name, location, model, min, max, false);
    }

    protected RdrGoodnessImageContent(String name, String location, PropertyManager model,
                                      double min, double max, boolean made_sticky){
        this(name, location, model, min, max, made_sticky, DEFAULT_BAND_NAME);
    }

    protected RdrGoodnessImageContent(String name, String location, PropertyManager model,
                                      double min, double max, boolean made_sticky, String color){
        super(name, location, model, min, max, made_sticky);

        // The band name has to be set before createDataNode, because getDataNodeKeys reports it as
        // the only key.
        this._bandName = color;

        createDataNode();

    }


    /**
     * Construct the image from a given rendered image, with the default range and band name.
     *
     * @param loadImage
     *            to start with
     * @param location
     *            storage name
     * @param locationUrl 
     * @param model
     *            the overall application model
     */
    public RdrGoodnessImageContent(RenderedOp loadImage, String location, String locationUrl, PropertyManager model){
        this(loadImage, location, locationUrl, model, MIN_VALUE, MAX_VALUE, false);

    }


    protected RdrGoodnessImageContent(RenderedOp loadImage, String location, String locationUrl, 
                    PropertyManager model, double min, double max){
        this(loadImage, location, locationUrl, model, min, max, false);
    }

    protected RdrGoodnessImageContent(RenderedOp loadImage, String location, String locationUrl, 
                    PropertyManager model, double min, double max, boolean made_sticky){
        this(loadImage, location, locationUrl, model, min, max, made_sticky, DEFAULT_BAND_NAME);
    }


    /**
     *
     * @param loadImage starting image
     * @param location image storage key
     * @param locationUrl
     * @param model the application model
     * @param min initial low data range
     * @param max initial high data range
     * @param madeSticky locks the stretch mode
     * @param color the name of the single band tied to the range information
     */
    protected RdrGoodnessImageContent(RenderedOp loadImage,
                                      String location, String locationUrl, PropertyManager model,
                                      double min, double max, boolean madeSticky, String color){

        super(loadImage, location, locationUrl, model, min, max, madeSticky);

        // The band name has to be set before createDataNode, because getDataNodeKeys reports it as
        // the only key.
        _bandName = color;

        createDataNode();

    }


    /*
     * (non-Javadoc)
     *
     * @see RdrRgbImageContent#getPixelData(int,int)
     */
    public List getPixelData(int x, int y){

        // One int per band, although only the first band is shown.
        final int data[] = new int[getBandCount()];

        // The raster from getData(Rectangle) keeps image coordinates, so getPixel takes the same x
        // and y.
        _loadImage.getData(new Rectangle(x, y, 1, 1)).getPixel(x, y, data);

        // tricky bit, the act of converting the single dimensioned pixel information
        // to a string is refactored to a separate method
        String s = convertSamplesToString(data);

        if(s == null){
            // Reached only when the image has no bands.
            s = "N/A";
        }

        final List valueList = new ArrayList();

        valueList.add(s);

        return valueList;

    }


    /**
     * Works in concert with this single named, multiband image. Creates a human readbale string, for display from the
     * supplied array of pixel values.
     *
     * @param data
     *            pixel data
     *
     * @return see above
     */
    protected String convertSamplesToString(int[] data){
        if(data == null || data.length == 0)
            return null;

        String s = null;
        // For example, with 2 mapped to "Good" the result is "Good (2)". Without a lookup or a
        // name it is "2".
        int i = data[0];

        // the lookup is only built once names and values are known
        String temp = null;

        if(lookup != null){
            temp = lookup.get(i);

        }

        if(temp == null){
            s = i + "";
        } else {
            s = temp + " (" + i + ")";

        }

        return s;

    }


    /**
     * Intentional override to convert from different band names to one ( it's all the same ).
     *
     * @return band name key - labels the only data node
     */
    protected String[] getDataNodeKeys(){
        return new String[] { _bandName };

    }


    /**
     * Read and adjust the Goodness specific properties, if possible.
     *
     * @param element
     *            the element to initialize from/use
     */
    public void readPreference(ImagePreferenceElement element){
        // load the preferences from the base class
        super.readPreference(element);

        // the goodness label
        Object tempObj0 = element.getPreference(RdrGoodnessImageContent.PREFERENCE_GOODNESS_LABEL);

        // the goodness values
        Object tempObj1 = element.getPreference(RdrGoodnessImageContent.PREFERENCE_GOODNESS_VALUES);

        // the goodness names
        Object tempObj2 = element.getPreference(RdrGoodnessImageContent.PREFERENCE_GOODNESS_NAMES);

        // the goodness no data value null is allowed
        Object tempObj3 = element.getPreference(RdrGoodnessImageContent.PREFERENCE_GOODNESS_NODATA_VALUE);

        // update the label
        if(tempObj0 instanceof String){

            String s = (String)tempObj0;

            _bandName = s;

            // The data node is rebuilt so that it carries the new label.
            createDataNode();

        }

        if(tempObj1 instanceof int[]){

            int[] values = (int[])tempObj1;

            // Exceptions are swallowed. The new array stays assigned even if the range or lookup
            // update throws.
            try {
                _valueArray = values;

                // The range is computed with the no-data value current at this point. A no-data
                // preference read below does not recompute it.
                updateDataRange();
                // Has an effect only once names of the same length are also set.
                updateLookup();

            } catch (Exception ex){
            }

        }

        if(tempObj2 instanceof String[]){

            String[] names = (String[])tempObj2;

            try {
                _nameArray = names;

                updateLookup();

            } catch (Exception ex){
            }

        }

        if(tempObj3 instanceof Integer){

            Integer integer = (Integer)tempObj3;

            try {
                this._noDataValue = integer;

                updateLookup();

            } catch (Exception ex){
            }

        }

    }


    /**
     * Build the lookup map if the lists are valid.
     *
     * The no data value is labelled first; entries from the value table with the same value replace that label.
     */
    protected void updateLookup(){

        final String noDataLabel;

        // If either array is missing or the lengths differ, the previous lookup (or null) is kept.
        if(_nameArray != null && _valueArray != null && _nameArray.length == _valueArray.length){

            lookup = new HashMap();

            // get the name to the no data value

            noDataLabel = DEFAULT_NO_DATA_NAME;

            // The no-data label goes in first so that a table entry with the same value replaces
            // it. For example, no data 0 with values {0,1} and names {"None","Low"} maps 0 to
            // "None".
            lookup.put(_noDataValue, noDataLabel);

            for(int i = 0; i < _valueArray.length; i++){
                Integer lookupInt = _valueArray[i];

                String name = _nameArray[i];

                // With duplicate values, the later name wins.
                lookup.put(lookupInt, name);

            }

        }

    }


    /**
     * Sets the initial range to sane values from the value table, if found otherwise it trusts the defaults.
     */
    protected void updateDataRange(){

        final int min, max;
        int[] listTemp;

        if(_valueArray == null || _valueArray.length == 0)
            return;

        // Sort a copy, so _valueArray stays paired index by index with _nameArray.
        listTemp = Arrays.copyOf(_valueArray, _valueArray.length);

        Arrays.sort(listTemp);

        // get min/max, takes into account the no data value
        min = (listTemp[0] == this._noDataValue)? listTemp[1] : listTemp[0];

        // For example, values {3,0,5,1} with no data 0 sort to {0,1,3,5}, giving range 1 to 5. The
        // no-data value is skipped only when it is the smallest entry.
        max = listTemp[listTemp.length - 1];
        _rangeModel.setDataRangeMin(min, true);
        _rangeModel.setDataRangeMax(max, true);

    }



    /**
     * Turns an array dump into its items, e.g. " {1, 2 ,3} " gives ["1","2","3"]. Returns null for
     * null or empty input.
     */
    protected List<String> convertArrayStringToList(String s){

        final String regex = "\\s*,\\s*";

        final List<String> list;
        String temp;

        if(s == null || s.isEmpty())
            return null;

        // clean off the trimmings of a string dump of one of these arrays
        temp = s.trim();

        // One bracket is stripped at each end independently. The two brackets need not be of
        // matching kinds.
        if(temp.startsWith("{") || temp.startsWith("(") || temp.startsWith("[")){
            temp = temp.substring(1);
        }

        // The length check keeps a single remaining character from being stripped to empty.
        if(temp.length() > 1 && (temp.endsWith("}") || temp.endsWith(")") || temp.endsWith("]"))){
            temp = temp.substring(0, temp.length() - 1);
        }

        // split on commas, ignoring the surrounding whitespace
        list = Arrays.asList(temp.split(regex));

        // Arrays.asList gives a fixed-size list, so add and remove throw. split drops trailing
        // empty items, so "1,2," gives ["1","2"].
        return list;

    }


}
