package jpl.mipl.mars.viewer.image;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

/**
 * This class displays a band of raw data values as hues, mapping each
 * data value to a hue through a lookup table and optionally to a name.
 */
public class RdrValueHueMapImageContent extends RdrFormatImageContent {

   /**
    * Each content class keeps its own name constant, used by nothing shown here.
    */
   private final String __classname = RdrValueHueMapImageContent.class.getName();

   public static final String PREFERENCE_DATA_VALUES        = "dataValues";
   public static final String PREFERENCE_VALUE_NAMES        = "valueNames";
   public static final String PREFERENCE_VALUE_HUES         = "valueHues";

   public static final String PREFERENCE_SATURATION_VALUE   = "hueSaturation";

   public static final String PREFERENCE_DATA_LABEL         = "dataLabel";
   public static final String PREFERENCE_ZERO_IS_VALID      = "zeroIsValid";


   /**
    * The hue lookup table has one entry per possible byte value, 0 to 255, so data values must be
    * below 256.
    */
   protected static final int MAX_ARRAY_SIZE = 256;
   /**
    * Upper bound for an accepted saturation preference: 256 - 1 = 255.
    */
   protected static final double MAX_VALUE = MAX_ARRAY_SIZE - 1;

   /**
         * map data values to names that bear more meaning
         */
        protected Map valueToNameMap;

        /**
         * map data values to color hue
         */
        protected Map valueToHueMap;


        /**
         * default set of data values
         */
        public  static final int[] defaultDataValueArray =  { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };

        /**
         * default set of hue color codes, that correspond to the data values
         */
        public  static final int[] defaultHueArray =  { 0, 85, 155, 43,  21,  1, 128, 33, 63, 95, 105, 240, 220, 210, 190 };

        /**
         * default set of value names
         */
        public  static final String[] defaultNameArray = new String[0];


        /**
         * default label of the data band
          */
        public static final String defaultBandLabel = "value";

        /**
         * initially display zero valued pixels?
          */
        public static final boolean defaultZeroIsValid = false;


        /**
         * default saturation of the displayed hues
          */
        public static final double defaultHueSaturation = 100.0;


        /**
         * set of data values
         */
        protected int[] dataValueArray = defaultDataValueArray;

        /**
         * set of hue color codes, that correspond to the data values
         */
        protected int[] hueArray = defaultHueArray;

        /**
         * set of value names
         */
        protected String[] nameArray = defaultNameArray;

        /**
         * label of the data band
          */
        protected String bandLabel = defaultBandLabel;

        /**
         * display zero valued pixels?
          */
        protected boolean zeroIsValid = defaultZeroIsValid;


        /**
         * how saturated the hues are displayed (0 = gray = intensity only on the ihs scale)
          */
        protected double hueSaturation = defaultHueSaturation;

        /**
         * our working lookup array, from data value to hue
          */
        protected int[] rawValHueLookupArray = null;


     /**
      * Bounds of the value range; VALUE_MAX is also the upper limit of the saturation threshold.
      */
     public static final float VALUE_MIN = 0.0f;

     /**
      * Maximum Value  allowed.
      */
     public static final float VALUE_MAX = 255.0f;

     /**
      * Minimum Saturation value allowed.
      */
     public static final float SATURATION_MIN = 0.0f;

     /**
      * Maximum Saturation value allowed.
      */
     public static final float SATURATION_MAX = 255.0f;


   protected ParameterBlockJAI _bandSelectPB;

   protected RenderedOp _bandSelectImage;


   protected ParameterBlockJAI _lookupPB;
   protected RenderedOp  _lookupImage;


   protected ParameterBlockJAI _formatLookupPB;
    protected RenderedOp _formatLookupImage;


protected RenderedOp          _huePrimeImage;

  protected ParameterBlockJAI _satScalePB;
  protected RenderedOp        _satScaleImage;

  protected ParameterBlockJAI _satThreshPB;
  protected RenderedOp        _satThreshImage;

   protected ParameterBlockJAI _satFormatPB;
   protected RenderedOp        _satFormatImage;

   protected RenderedOp          _satPrimeImage;


   /**
    * constant intensity used for every pixel
     */
    protected static final byte _intensityValue = (byte) -128;
    /**
     * Read by createGraph when the constant intensity band is built.
     */
    protected byte getIntensityValue() { return _intensityValue; }

   protected ParameterBlockJAI _intConstantPB;
   protected RenderedOp        _intConstantImage;


   /**
    * scales the constant intensity image to the display scale
     */
  protected ParameterBlockJAI _intScalePB;
  /**
   * Re-parameterised by setScale so the intensity band keeps the same size as the scaled hue and
   * saturation bands.
   */
  protected RenderedOp        _intScaleImage;


   protected RenderedOp        _intPrimeImage;


   /**
    * color model of the merged intensity, hue and saturation bands
    */
   protected ComponentColorModel _ihsColorModel;

   /**
    * Carries the IHS color model into bandmerge, so colorconvert treats the merged bands as IHS.
    */
   protected RenderingHints      _layoutHint;
   protected ImageLayout         _ihsLayout;


   protected ParameterBlockJAI _ihsMergePB;
   protected RenderedOp  _ihsMergeImage;


   /**
    * conversion of the ihs image to rgb
     *"colorconvert"
     */
   protected ParameterBlockJAI _rgbPB;
   protected RenderedOp        _rgbImage;


   /**
    * Constructs a <code>RdrValueHueMapImageContent</code> object.
     * @param productName  the name of the data file
    * @param type the data format
    * @param model model that provides values for parameters used in image processing
     */
   public RdrValueHueMapImageContent(String productName, String type, PropertyManager model) {
      super(productName, type, model);
   }


   protected RdrValueHueMapImageContent(String productName, String theName, PropertyManager theModel, double xRot, double yRot) {
      super(productName, theName, theModel, xRot, yRot);
   }


   protected RdrValueHueMapImageContent(String productName, String theName, PropertyManager theModel, double xRot, double yRot, boolean useFileTitle) {
      super(productName, theName, theModel, xRot, yRot, useFileTitle);
   }

   /**
    * Constructs a <code>RdrValueHueMapImageContent</code> object.
     */
   public RdrValueHueMapImageContent (RenderedOp sourceImage, String name, String productName, PropertyManager vm) {
      super(sourceImage, name, productName, vm);
   }

   /**
    * Constructs a <code>RdrValueHueMapImageContent</code> object.
     */
   protected RdrValueHueMapImageContent (RenderedOp pOrGiffImage, String theName, String tag, PropertyManager theModel, double xRot, double yRot) {
      super(pOrGiffImage, theName, tag, theModel, xRot, yRot);
   }

   /**
    * Constructs a <code>RdrValueHueMapImageContent</code> object.
     */
   protected RdrValueHueMapImageContent (RenderedOp pOrGiffImage, String theName, String tag, PropertyManager theModel, double xRot, double yRot, boolean fileBasedTitle) {
      super(pOrGiffImage, theName, tag, theModel, xRot, yRot, fileBasedTitle);
   }


  /**
     * Constructs the internal chain of processing nodes:
     *
     * <PRE>
  *    scale => band select => lookup => format              => Hue
  *             band select => threshold => format           => Saturation
  *    constant => scale                                     => Intensity
  *    Intensity, Hue, Saturation => band merge => colorconvert => rgb
  * </PRE>
   */
protected void createGraph () {

	super.createGraph ();

	// A missing load image gives zero bands. The constant intensity step below still reads
	// _loadImage, so createGraph expects it to be set.
	int nunBands = (_loadImage == null) ? 0 : _loadImage.getNumBands();


	{
	// select band 0
	_bandSelectPB = new ParameterBlockJAI ("bandcombine");

	int y = 0;
	// Builds a matrix that copies band 0 of the nunBands scaled input into a single output band.
	double [] [] matrix = BandCombineUtil.createBandSelectMatrix (y, nunBands);


	_bandSelectPB.setParameter ("matrix", matrix);
	_bandSelectPB.setSource (_scaleImage, 0);
	_bandSelectImage = (RenderedOp) JAI.create ("bandcombine", _bandSelectPB);
	}


	// map data values to hues
	       _lookupPB = new ParameterBlockJAI("lookup");
		// Built from the shared raw lookup array; later edits reach the graph only through
		// reactToHueLookupUpdate.
		LookupTableJAI lut = createLookupTable();
		_lookupPB.setParameter("table", lut);
		_lookupPB.setSource(_bandSelectImage, 0);
    _lookupImage = (RenderedOp) JAI.create("lookup", _lookupPB);


      // format data
   _formatLookupPB = new ParameterBlockJAI("format");
   _formatLookupPB.setSource (_lookupImage, 0);
   // assure we have a byte image
   _formatLookupPB.setParameter ("dataType", DataBuffer.TYPE_BYTE);
   _formatLookupImage = (RenderedOp) JAI.create ("format", _formatLookupPB);

  // The hue branch hands its final node on under a fixed name, which the merge reads.
  _huePrimeImage = _formatLookupImage;




	// ###################
	// saturation operators
	// ###################

   double DEFAULT_SATURATION_MAX = 100.0;   // same as defaultHueSaturation

   {
      // JAI threshold replaces samples within [low, high] with the constant and leaves others
      // unchanged. With low 1, a zero pixel keeps saturation 0 and shows gray.
      double [] low = {1.0};

      // values in range get full saturation
      double [] hump = {DEFAULT_SATURATION_MAX};
      // Reads the band-selected data, not the hue lookup result, so saturation depends on the raw
      // value only.
      _satThreshPB = new ParameterBlockJAI("threshold");
      _satThreshPB.setSource (_bandSelectImage, 0);

      {
         double [] high = {VALUE_MAX};
         _satThreshPB.setParameter ("high", high);
      }

       _satThreshPB.setParameter ("low", low);

       // Starts at 100; reactToHueSaturationChange later swaps in hueSaturation.
       _satThreshPB.setParameter ("constants", hump);
       _satThreshImage = (RenderedOp) JAI.create ("threshold", _satThreshPB);


   // format data
   _satFormatPB = new ParameterBlockJAI("format");
   _satFormatPB.setSource (_satThreshImage, 0);
   // need to make same data type as hue and intensity
   _satFormatPB.setParameter ("dataType", DataBuffer.TYPE_BYTE);
   _satFormatImage = (RenderedOp) JAI.create ("format", _satFormatPB);

   _satPrimeImage = _satFormatImage;
   }




   {
   // ###################
   // operator chain to make the constant image for intensity
   // ###################
   Byte [] intBands = {new Byte (getIntensityValue ())};
   _intConstantPB = new ParameterBlockJAI("constant");
   // The constant is sized from the unscaled load image and then scaled by _scale, matching the
   // scaled hue and saturation bands.
   _intConstantPB.setParameter ("width", new Float (_loadImage.getWidth ()));
   _intConstantPB.setParameter ("height", new Float (_loadImage.getHeight ()));
   // (byte) -128 is 128 when read unsigned, the middle of the 0..255 intensity range.
   _intConstantPB.setParameter ("bandValues", intBands);
   _intConstantImage = (RenderedOp) JAI.create ("constant", _intConstantPB);

   // scale this parallel segment

   _intScalePB = new ParameterBlockJAI("scale");
   _intScalePB.setSource (_intConstantImage, 0);
   _intScalePB.setParameter ("xScale", _scale);
   _intScalePB.setParameter ("yScale", _scale);
   _intScaleImage = (RenderedOp) JAI.create ("scale", _intScalePB);

   _intPrimeImage = _intScaleImage;
   }


       // Three 8-bit bands, no alpha. Transparency 1 is OPAQUE and transfer type 0 is TYPE_BYTE.
       _ihsColorModel = new ComponentColorModel (IHSColorSpace.getInstance(),
                        new int[] {8,8,8}, false, false, 1, 0);

       _ihsLayout = new ImageLayout();

       _ihsLayout.setColorModel(_ihsColorModel);

       _layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

  // ###################
   // merging intensity, hue and saturation
   // ###################

  _ihsMergePB = new ParameterBlockJAI("bandmerge");
  // Source order intensity, hue, saturation matches the component order of IHSColorSpace.
  // Reordering them swaps the meaning of the bands.
  _ihsMergePB.setSource (_intPrimeImage, 0);
  _ihsMergePB.setSource (_huePrimeImage, 1);
  _ihsMergePB.setSource (_satPrimeImage, 2);

  _ihsMergeImage = (RenderedOp) JAI.create ("bandmerge", _ihsMergePB, _layoutHint);

  // ###################
  // convert ihs merged image to rgb color space
  // ###################
  _rgbPB = new ParameterBlockJAI("colorconvert");

  ColorModel cm = new ComponentColorModel (ColorSpace.getInstance(ColorSpace.CS_sRGB),
                           new int[] {8, 8, 8}, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

  // colorconvert requires a target color model
  _rgbPB.setParameter ("colorModel", cm);

  _rgbPB.setSource (_ihsMergeImage, 0);

  _rgbImage = (RenderedOp) JAI.create ("colorconvert", _rgbPB);

  // The displayed image is the sRGB result.
  _finalImage = _rgbImage;

	}


   /**
    * return array of data labels: one label per band, or,
    * one label followed by indexed band node names.
    */
   protected String[] getDataNodeKeys() {

      int bandCount =_loadImage.getNumBands();
      String [] bandKeys = new String[bandCount];


      // One band uses the label as it is, e.g. "value". Three bands give "value0", "value1" and
      // "value2".
      if (bandCount == 1) {
         bandKeys[0] = bandLabel;
      }

      else {
         for (int ii = 0; ii < bandCount; ii++) {
            bandKeys[ii] = bandLabel + ii;
         }
      }

      return bandKeys;
   }


   /**
    * return a list of displayable data strings for a pixel position:
    * the name of the first band value, followed by the other band samples.
    * @param sx pixel x position
    * @param sy pixel y position
    */
   public List getPixelData(int sx, int sy) {

      float [] outd = new float[getBandCount()];

      // The raster keeps image coordinates, so the pixel is read at (sx, sy), not at (0, 0).
      Raster data = _loadImage.getData(new Rectangle(sx, sy, 1, 1));
      float [] results = data.getPixel (sx, sy , outd);

      // Only band 0 is named; the loop below starts at band 1 for the remaining samples.
      String xname = convertToName(results);
      if (xname == null) {
         xname = "N/A";
      }
      List flatList = new ArrayList();
      flatList.add (xname);

      for (int ii = 1; ii < results.length; ii++) {
         flatList.add (formatBandSample(ii, results[ii]));
      }
      return flatList;
   }

   // display the other bands
   protected String formatBandSample (int band, float bandSample) { return   bandSample + ""; }



   /**
    * returns the name of the first band value followed by the value,
    * or the value alone if it has no name.
   */
   protected String convertToName(float valIn[]) {

if (valIn == null || valIn.length == 0) {
      return "N/A";
   }

      // The sample is truncated to an int key, e.g. 3.7 becomes 3. With a name "x" the result is
      // "x (3)", without one just "3".
      Integer [] intRepVal = {new Integer ((int) (valIn [0]))};

      String label = (String) getValueNameLookup ().get(intRepVal[0]);

      return (label == null)
                ? intRepVal[0].toString ()
                : label + " (" + intRepVal[0] + ")";

   }


   /**
    * returns the value to name map, creating it on first use
   */
   protected Map<Integer, String> getValueNameLookup () {
      if (valueToNameMap == null) {
         valueToNameMap = new HashMap<Integer, String> ();
      }
      return valueToNameMap;
   }


protected static String extraDataValue(final int i) {

   byte [] bb = (null);

   {

      // Returns the value as decimal text, e.g. 7 gives "7".
      return i + "";

   }

}

// ###################


/**

* set scale, also applying it to the constant intensity image.

*/

public void setScale (final float n) {

   // The superclass is updated first. A scale of zero or less then leaves the intensity branch as
   // it was.
   super.setScale (n);


   if (n <= 0)
      return;

   if (_intScalePB != null && _intScaleImage != null) {
      _intScalePB.setParameter ("xScale", n);

      _intScalePB.setParameter ("yScale", n);

      // Resetting the parameter block re-renders the intensity branch at the new size.
      _intScaleImage.setParameterBlock (_intScalePB);
   }
}

   /**
    * Requires createGraph to have run, since it updates the existing lookup node in place.
    */
   protected void reactToHueLookupUpdate () {

      LookupTableJAI lut = createLookupTable ();
      if (lut != null) {
         _lookupPB.setParameter("table", lut);
           // The hue branch re-renders from this node down to the rgb image.
           _lookupImage.setParameterBlock (_lookupPB);
     }
   }


// #################### graphical user interface methods ########################

   /**
    * this content has no control panel.
    */
   protected void createControl() {

      // Marked as built so no panel is requested again; this content has no control panel.
      _controlBuilt = true;

      _controlPanel = null;

   }
// #################### saving and persisting session methods ########################


   public void readPreference (final ImagePreferenceElement ipe) {

      super.readPreference (ipe);

      Object currentPrefVal;

      // Data values are read before hues, so the hue update that follows maps the new values.
      // Values without a matching hue keep their earlier entry.
      currentPrefVal = ipe.getPreference (PREFERENCE_DATA_VALUES);
      if (currentPrefVal instanceof int[]) {
         int [] temp = (int []) currentPrefVal;
         // Empty or non-int[] values are ignored, and the current values remain.
         if (temp != null && temp.length > 0) {
            dataValueArray = temp;

            updateHueLookup ();
            updateNameLookup ();
         }
      }

      currentPrefVal = ipe.getPreference (PREFERENCE_VALUE_HUES);
      if (currentPrefVal instanceof int[]) {
         int [] temp = (int []) currentPrefVal;
         if (temp != null && temp.length > 0) {
            hueArray = temp;
            updateHueLookup ();
         }
      }

      currentPrefVal = ipe.getPreference (PREFERENCE_VALUE_NAMES);
      // An empty name array is accepted; it clears all names.
      if (currentPrefVal instanceof String[]) {
         nameArray = (String []) currentPrefVal;
         updateNameLookup ();
      }

      currentPrefVal = ipe.getPreference (PREFERENCE_ZERO_IS_VALID);
      if (currentPrefVal instanceof Boolean) {
         zeroIsValid = ((Boolean) currentPrefVal).booleanValue();
         reactToZeroIsValidChange ();
      }

      currentPrefVal = ipe.getPreference(PREFERENCE_DATA_LABEL);

      if (currentPrefVal instanceof String) {
         bandLabel = (String) currentPrefVal;
         // The data node is rebuilt so the new label appears in the pixel readout keys.
         createDataNode ();
      }

      currentPrefVal = ipe.getPreference(PREFERENCE_SATURATION_VALUE);

      if (currentPrefVal instanceof Double) {

         double rr = ((Double) currentPrefVal).doubleValue();

         // Accepted only in (0, 255]; zero, negative or larger values leave the saturation
         // unchanged.
         if (rr > 0 &&  rr <= MAX_VALUE) {
            hueSaturation = rr;
            reactToHueSaturationChange ();
         }
      }
   }


// ##################### routines to dynamically adjust the lookup table ############

protected void updateHueLookup () {


   if (hueArray == null || hueArray.length == 0)
      return;

   if (dataValueArray == null || dataValueArray.length == 0)
      return;

   // Surplus entries in the longer array are ignored. The defaults have 16 values and 15 hues, so
   // value 15 keeps its identity hue 15.
   int nameCnt = Math.min (dataValueArray.length, hueArray.length);

   // all data values must fit in the lookup table
   int maxVal = dataValueArray [0];

   for (int ii = 0; ii < dataValueArray.length; ii++) {
      if (dataValueArray [ii] > maxVal) {
         maxVal = dataValueArray [ii];
      }
   }

   // If any value is 256 or more, the whole update is skipped and the table stays as it was.
   if (maxVal >=  MAX_ARRAY_SIZE)
      return;

   int [] tempLookup = getRawHueLookupArray();

   if (tempLookup == null) {
      nameCnt = 0;
   }

   else if (tempLookup.length < nameCnt) {
      nameCnt = tempLookup.length;
   }

   for (int ii = 0; ii < nameCnt; ii++) {
      // Writes into the shared raw array, so entries for values not listed keep their earlier hue.
      tempLookup [ dataValueArray [ii] ] = hueArray[ii];
   }

   reactToHueLookupUpdate ();
}

protected void updateNameLookup () {


   Map colorNames = getValueNameLookup();

   // Cleared first, so the map holds only the current pairs, and empty inputs leave no names.
   colorNames.clear ();

   if (nameArray == null || nameArray.length == 0)
      return;

   if (dataValueArray == null || dataValueArray.length == 0)
      return;


   int nameCnt = Math.min (dataValueArray.length, nameArray.length);

   for (int ii = 0; ii < nameCnt; ii++) {
      Integer keyObj = dataValueArray [ii];

      String valueString = nameArray [ii];

      // For a duplicate data value, the later name replaces the earlier one.
      colorNames.put (keyObj, valueString);
   }
}




   /**
    * returns the lookup array from data value to hue; created on first use
    * as an identity table of MAX_ARRAY_SIZE entries.
    */
   protected int [] getRawHueLookupArray () {

      // Created once and edited in place. Until a value is mapped, value v shows hue v.
      if (rawValHueLookupArray == null) {
         int cnt = MAX_ARRAY_SIZE;
         rawValHueLookupArray = new int [cnt];
         for (int ii = 0; ii < rawValHueLookupArray.length; ii++) {
            rawValHueLookupArray[ii] = ii;
         }
      }

      return rawValHueLookupArray;
   }



// ############# lookup table creators ############################

  protected LookupTableJAI createLookupTable () {
       LookupTableJAI ltj = null;
        int [] tempLookup = getRawHueLookupArray();

        // Returns null only for a missing or empty array; reactToHueLookupUpdate then keeps the
        // old table.
        if  (tempLookup != null && tempLookup.length > 0) {
           ltj = new LookupTableJAI(tempLookup);
        }
        return ltj;
  }


   protected void reactToZeroIsValidChange () {

            // low 0 brings zero pixels into the threshold range, so they get full saturation. low
            // 1 leaves them gray.
            double [] sub = {zeroIsValid ? 0 : 1};

              _satThreshPB.setParameter ("low", sub);
             // Requires createGraph to have run; _satThreshPB and _satThreshImage are read
             // directly.
             _satThreshImage.setParameterBlock (_satThreshPB);
 }


   protected void reactToHueSaturationChange () {

            double [] sub = new double [1];
            sub [0] = getSaturationValue();

            // Replaces the saturation given to pixels in the threshold range, e.g. 100 by default.
            _satThreshPB.setParameter ("constants", sub);
             _satThreshImage.setParameterBlock (_satThreshPB);
   }

   protected double getSaturationValue() { return hueSaturation; }



   /**
    * releases all the chained images and their parameter blocks
    */
   public void nullify () {

// Nodes are cleared from the rgb end back toward the source; the superclass's own nodes are
// released last.
_rgbPB = null;
   _rgbImage = null;

   _ihsLayout = null;
   _layoutHint = null;
   _ihsMergePB = null;
   _ihsMergeImage = null;

   _ihsColorModel = null;

   _intPrimeImage = null;
   _intScalePB = null;
   _intScaleImage = null;
   _intConstantPB = null;
   _intConstantImage = null;

   _satPrimeImage = null;
     _satFormatPB = null;
   _satFormatImage = null;
   _satScalePB = null;
   _satScaleImage = null;

   _satThreshPB = null;
   _satThreshImage = null;

   _huePrimeImage = null;
   _formatLookupImage = null;
   _formatLookupPB = null;

   {
   _lookupPB = null;
   _lookupImage = null;

   _bandSelectPB = null;
   _bandSelectImage = null;

 }
      super.nullify ();

   }

}
