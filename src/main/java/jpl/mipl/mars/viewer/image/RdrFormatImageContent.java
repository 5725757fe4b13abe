package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.DataRangeController;
import jpl.mipl.mars.viewer.ui.DataRangeModel;
import jpl.mipl.mars.viewer.ui.DataRangeSynchronizer;
import jpl.mipl.mars.viewer.util.DeferredConstant;
import jpl.mipl.mars.viewer.util.DeferredOffset;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;
import jpl.mipl.mars.viewer.util.StretchManager;

/**
 * An abstract rendered image, with a single image value wired to a single double valued data node. Can be range
 * adjusted via the DataRangeControl. The rendered image may have a different pixel format then the source image.
 */
public abstract class RdrFormatImageContent extends RdrImageContentBase {

    /** class name */
    private final String __classname = RdrFormatImageContent .class.getName();

    /** data low range IP pref */
    public static final String PREFERENCE_DATA_RANGE_MIN = "dataRangeMin";

    /** data high range IP pref */
    public static final String PREFERENCE_DATA_RANGE_MAX = "dataRangeMax";

    /** auto stretch enable IP pref */
    public static final String PREFERENCE_DISABLE_AUTO_STRETCH = "disableAutoStretch";


    /** the pb to rescale the image */
    protected ParameterBlockJAI _rescalePB;

    /** the pb to format the image */
    protected ParameterBlockJAI _formatPB;

    /** the rescaled image */
    protected RenderedOp _rescaleImage;

    /** the formatted image */
    protected RenderedOp _formatImage;

    /** model tracking the graphic range mapped to the data range */
    protected DataRangeModel _rangeModel;

    /** manager synchronize the linear scale to the data range */
    protected StretchManager _stretchManager;


    /** the component that syncs the linear stretch and data range models **/
    protected DataRangeSynchronizer _dataRangeSync;


    /**
     * Leaves the data range and the mode lock at whatever the base constructor and DataRangeModel
     * set up.
     */
    public RdrFormatImageContent(String location, String locationUrl, PropertyManager model){
        super(location, locationUrl, model);
    }

    protected RdrFormatImageContent(String location, String locationUrl, PropertyManager model,
                                    double defaultRangeMin, double defaultRangeMax){
        this(location, locationUrl, model, defaultRangeMin, defaultRangeMax, false);
    }

    /**
     * Construct the image from an image inside a file. Creates data node from image properties.
     *
     * @param location
     *            location storage name of the loaded image
     * @param locationUrl
     * @param model
     *            the overall application model
     * @param defaultRangeMin initial low data range
     * @param defaultRangeMax initial high data range
     * @param madeSticky locks the stretch mode
     */
    protected RdrFormatImageContent(String location, String locationUrl, PropertyManager model,
                    double defaultRangeMin, double defaultRangeMax, boolean madeSticky){
        super(location, locationUrl, model);

        // _rangeModel and _stretchManager are used right after super(), so the base constructor
        // must already have run createGraph and prepareControl. Size type 1 keeps the range the
        // model started with.
        if(_sizeType != 1){
            // adjusting the LUT will affect all proceeding operations
            _rangeModel.setDataRangeMin(defaultRangeMin, true);
            _rangeModel.setDataRangeMax(defaultRangeMax, true);
        }

        // The mode lock is applied for every size type, unlike the range above.
        _stretchManager.setModeLocked(madeSticky);

    }


    /**
     * Construct the image from a given rendered image. Creates data node from image properties.
     *
     * @param loadImage
     *            to start with
     * @param location
     *            storage name
     * @param locationUrl
     * @param model
     *            the overall application model
     */
    public RdrFormatImageContent(RenderedOp loadImage, String location, String locationUrl, PropertyManager model){
        super(loadImage, location, locationUrl, model);

        if(_sizeType != 1){

            // adjusting the LUT will affect all proceeding operations
            _rangeModel.setDataRangeMin(0, true);
            // 0 to 4095 is the same span as the histogram built by createHistogram.
            _rangeModel.setDataRangeMax(4095, true);

        }

    }

    protected RdrFormatImageContent(RenderedOp loadImage, String location, String locationUrl, PropertyManager model,
                    double defaultRangeMin, double defaultRangeMax){
        this(loadImage, location, locationUrl, model, defaultRangeMin, defaultRangeMax, false);
    }

    /**
     *
     * @param loadImage basic image
     * @param location image storage name
     * @param locationUrl ditto
     * @param model the overall application model
     * @param defaultRangeMin initial low stretch
     * @param defaultRangeMax initial high stretch
     * @param modeLock  true corresponds to "linear" and disables the setStretchMode(int mode) method.
     */
    protected RdrFormatImageContent(RenderedOp loadImage, String location, String locationUrl, PropertyManager model,
                    double defaultRangeMin, double defaultRangeMax, boolean modeLock){
        super(loadImage, location, locationUrl, model);

        if(_sizeType != 1){

            // adjusting the LUT will affect all proceeding operations
            _rangeModel.setDataRangeMin(defaultRangeMin, true);
            _rangeModel.setDataRangeMax(defaultRangeMax, true);

        }
        _stretchManager.setModeLocked(modeLock);

    }


    /**
     * Method to initialize values from the image preference node for this image. Calls
     * <code>super.readPreference()</code>, then if the host application uses preferences, gets them from the
     * preference node and sets them on the image, else it leaves the default values for this image.
     *
     * @param element
     *            the element to initialize from/use
     */
    public void readPreference(ImagePreferenceElement element){
        // load the preferences from the base class
        super.readPreference(element);

        // special case preferences for range and stretch

        Object rMin = element.getPreference(PREFERENCE_DATA_RANGE_MIN);

        // Each preference is applied independently. An absent value (null) or one of another type
        // fails its instanceof test and leaves the current setting.
        Object rMax = element.getPreference(PREFERENCE_DATA_RANGE_MAX);

        Object ds = element.getPreference(PREFERENCE_DISABLE_AUTO_STRETCH);

        // update the model
        if(rMin instanceof Double){
            Double dRMin = (Double)rMin;

            _rangeModel.setDataRangeMin(dRMin.doubleValue(), true);
        }
        if(rMax instanceof Double){
            Double dRMax = (Double)rMax;

            _rangeModel.setDataRangeMax(dRMax.doubleValue(), true);
        }
        if(ds instanceof Boolean){
            Boolean dDS = (Boolean)ds;

            // A stored Boolean replaces the lock given at construction.
            _stretchManager.setModeLocked(dDS.booleanValue());
        }

    }


    /*
     * (non-Javadoc)
     *
     * @see RdrImageContentBase#createGraph()
     */
    @Override
    protected void createGraph(){

        // The base graph goes first because it sets _finalImage, the rescale source.
        // _stretchManager is created below and prepareControl dereferences it, so this method must
        // run before prepareControl.
        super.createGraph();

        // the final image is formatted into a pixel format appropriate for JAI
        // operations

        ParameterBlock pbRescale = new ParameterBlock();
        pbRescale.addSource(_finalImage);

        // the stretch manager maintains the state of the histogram, stretch etc.
        _stretchManager = new StretchManager(_loadImage, createHistogram());

        // get the deferred values from the stretch manager
        DeferredConstant multiply = new DeferredConstant(_stretchManager);

        DeferredOffset add = new DeferredOffset(_stretchManager);

        // JAI rescale computes src * constant + offset per pixel. Both operands are bound to
        // _stretchManager rather than given as fixed numbers.
        pbRescale.add(multiply);
        pbRescale.add(add);

        // rescale the image based on the stretch
        _rescaleImage = new RenderedOp("rescale", pbRescale, null);

        // Format the final image to byte data type.
        _formatPB = new ParameterBlockJAI("format");

        // set the source and data type
        _formatPB.setSource(_rescaleImage, 0);
        // The format to byte clamps anything the rescale leaves outside 0 to 255, so the stretch
        // has to map the data range into that span.
        _formatPB.setParameter("dataType", DataBuffer.TYPE_BYTE);

        // perform the actual format operation
        _formatImage = JAI.create("format", _formatPB);

        // From here on, _finalImage is the 8-bit result, and any subclass graph built after
        // super.createGraph() starts from it.
        _finalImage=_formatImage;

    }

    /*
     * (non-Javadoc)
     *
     * @see RdrImageContentBase#prepareControl()
     */
    @Override
    protected void prepareControl(){
        super.prepareControl();

        // a model that maps the min/max display values to a min/max data range
        _rangeModel = new DataRangeModel(_loadImage);
        // Seed the stretch manager from the range model so both start from the same limits before
        // the synchronizer links them.
        _stretchManager.setDataRangeMin(_rangeModel.getDataRangeMin());
        _stretchManager.setDataRangeMax(_rangeModel.getDataRangeMax());


        // The percent limits come from the application model. Later changes arrive through
        // propertyChange.
        _stretchManager.setPercentMin(_model.getDoubleProperty("percent_stretch_min"));
        _stretchManager.setPercentMax(_model.getDoubleProperty("percent_stretch_max"));
        
        // keep the readout synchronized with the controls

        _dataRangeSync = new DataRangeSynchronizer(_stretchManager, _rangeModel);

    }

    /*
     * (non-Javadoc)
     *
     * @see RdrImageContentBase#createControl()
     */
    @Override
    protected void createControl(){

        // super.createControl() is not called, so the base control panel is replaced entirely by
        // the range controller and the Reset button.
        _controlPanel = new JPanel();
        _controlPanel.setLayout(new BorderLayout());

        // controller to adjust values of range model
        _controlComp = new DataRangeController(_rangeModel);

        _controlPanel.add(_controlComp, BorderLayout.CENTER);

        // trigger calculations
        _rangeModel.trigger();

        /*
         * control panel
         */
        JPanel p = new JPanel();
        p.setLayout(new GridLayout(1, 2));

        JButton resetButton = new JButton("Reset");
        resetButton.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e){
                _rangeModel.reset();

            }

        });

        p.add(resetButton);

        _controlPanel.add(p, BorderLayout.SOUTH);

    }


    /**
     * Passes percent stretch changes on to the stretch manager and requests a data range reset when the stretch
     * type changes to 3.
     *
     * @param evt
     *            property change event
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Base handling runs first, for every key.
        super.propertyChange(evt);

        String key = evt.getPropertyName();

        if(key.equalsIgnoreCase("percent_stretch_min")){
            // The new value must be a Double. Any other type throws ClassCastException, and null
            // throws NullPointerException.
            double newPercent = ((Double)evt.getNewValue()).doubleValue();
            _stretchManager.setPercentMin(newPercent);
        } else if(key.equalsIgnoreCase("percent_stretch_max")){
            double newPercent = ((Double)evt.getNewValue()).doubleValue();
            _stretchManager.setPercentMax(newPercent);
        } else if(key.equalsIgnoreCase("stretch_type")){

            // The new value must be an Integer.
            int i = ((Integer)evt.getNewValue()).intValue();

            // Only stretch type 3 requests a reset. _dataRangeSync is null before prepareControl
            // has run and after nullify.
            if(i == 3 && _dataRangeSync != null){
                _dataRangeSync.requestReset();

            }

        }

    }

    /*
     * (non-Javadoc)
     *
     * @see RdrImageContentBase#nullify()
     */
    @Override
    public void nullify(){
        // get rid of all referenced objects

        _formatImage = null;
        _formatPB = null;

        _rescaleImage = null;
        _rescalePB = null;

        // The synchronizer links the stretch manager and the range model, so it is destroyed
        // before the stretch manager is released.
        if(_dataRangeSync != null){
            _dataRangeSync.destroy();
            _dataRangeSync = null;

        }

        if(_stretchManager != null){
            _stretchManager.nullify();
            _stretchManager = null;
        }

        // Subclass references are dropped before the base class clears its own.
        super.nullify();

    }


    /*
     * (non-Javadoc)
     *
     * @see jpl.mipl.mars.viewer.image.RdrImageContentBase#checkPreferences()
     */
    public void checkPreferences(){

        // Without a model nothing is checked, not even the base class preferences.
        if(_model == null)
            return;

        super.checkPreferences();

        // The base class preferences are checked even when use_preferences is off.
        if( ! _model.getBooleanProperty("use_preferences"))
            return;

        final Map prefs;

        Object pref;

        ImagePreferenceIdentifier id;

        // The same four type fields key both the lookup below and the write-back in the listener.
        ImagePreferences imgPrefs = (ImagePreferences)_model.getProperty("image_preferences");

        // load up the data min/max
        id = new ImagePreferenceIdentifier(this._productType, this._sizeType, this._geometryType, this._projectionType
        					);

        if(imgPrefs.contains(id)){

            prefs = imgPrefs.getAll(id); // return a Map for this guy

            // range min

            pref = (Double)prefs.get(PREFERENCE_DATA_RANGE_MIN);
            // Only keys that are present are applied. A stored value that is not a Double throws
            // ClassCastException at the cast above.
            if(pref != null)
                _rangeModel.setDataRangeMin(((Double)pref).doubleValue()
                				);

            pref = (Double)prefs.get(PREFERENCE_DATA_RANGE_MAX);
            if(pref != null)
                _rangeModel.setDataRangeMax(((Double)pref).doubleValue()			);

        }

        // Registered whether or not stored preferences were found. Each range model change is
        // written back under this image's identifier, keyed by the event's property name.
        _rangeModel.addPropertyChangeListener(new PropertyChangeListener(){

            public void propertyChange(PropertyChangeEvent evt){
                ImagePreferences imgPrefs = (ImagePreferences)_model.getProperty("image_preferences");
                imgPrefs.add(new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType),
                         evt.getPropertyName(), evt.getNewValue());
            }

        });

    }


    /**
     * Object to contain and manage the information of what a given bin into the histogram represents. Most subclasses
     * probably want to override this to provide more information.
     *
     * @return histogram manager, for use in controlling the stretch
     */
    protected Histogram createHistogram(){
        /* 12 bit data */
        int[] bins = { 4096 };
        // 4096 bins spanning 0 to 4095, the same span as the default data range set in the
        // constructor. Subclasses with other pixel ranges override this.
        double[] mins = { 0 };
        double[] maxs = { 4095 };

        Histogram hist = new Histogram(bins, mins, maxs);

        return hist;

    }


    /*
     * (non-Javadoc)
     * 
     * @see jpl.mipl.mars.viewer.image.RdrImageContentBase#toString()
     */
    public String toString() {
        String s = super.toString();

        StringBuffer sb = new StringBuffer(s);
 
        sb.append("Data Range - Min = ");
        // _rangeModel is null until prepareControl has run.
        if (_rangeModel != null) {
            sb.append(_rangeModel.getDataRangeMin() + "").append("; Max = ").append(_rangeModel.getDataRangeMax() + ";\n");
        } else {
            sb.append("N/A").append("; Max = ").append("N/A ;\n");
        }
        return sb.toString();
    }


    /**
     * Loads the image at the given location, stretches it and formats it to byte data.
     *
     * @param location storage name of the image
     * @return the stretched, byte formatted image
     */
    protected static RenderedImage loadImage(String location){

        // A null location is rejected before any file lookup.
        if(location == null){
            throw new IllegalArgumentException();

        }

        if(!FileResourceUtils.resourceExists(location)){

            throw new IllegalArgumentException("Location '" + location + "'  does not exist.");

        }

        // Fixed percent limits, independent of the application's percent_stretch settings.
        final double _percentMin = 1;
        final double _percentMax = 1;
        final double binMin;
        final double binMax;
        final int bins;

        RenderedOp loadedImage = RenderedOpLoader.loadImage(FileResourceUtils.getFullpath(location));

        // The histogram span follows the sample type. Short and int data use the same 0 to 4095
        // span as createHistogram, float and double use 0 to 1, and everything else uses 0 to 255.
        switch(loadedImage.getSampleModel().getDataType()){
            case DataBuffer.TYPE_USHORT:
            case DataBuffer.TYPE_SHORT:
            case DataBuffer.TYPE_INT:
                binMin = 0;
                binMax = 4095;
                // 4095 + 1 = 4096 bins.
                bins = (int)binMax + 1;

                break;
            case DataBuffer.TYPE_FLOAT:
            case DataBuffer.TYPE_DOUBLE:
                binMin = 0;
                binMax = 1.0;
                // 255 bins over 0 to 1.0.
                bins = 255;

                break;
            default:
                binMin = 0;
                binMax = 255;
                bins = (int)binMax + 1;

                break;
        }

        int[] nbins = { bins };
        double[] mins = { binMin };
        double[] maxs = { binMax };

        Histogram hist = new Histogram(nbins, mins, maxs);

        ParameterBlock pbRescale = new ParameterBlock();
        pbRescale.addSource(loadedImage);

        // the stretch manager maintains the state of the histogram, stretch etc.
        StretchManager stretchManager = new StretchManager(loadedImage, hist);
        stretchManager.setPercentMin(_percentMin);
        stretchManager.setPercentMax(_percentMax);

        // get the deferred values from the stretch manager
        DeferredConstant multiply = new DeferredConstant(stretchManager);
        DeferredOffset add = new DeferredOffset(stretchManager);

        // No range model or synchronizer exists on this path. The percent limits and mode 2 are
        // the only settings given to the manager.
        stretchManager.setStretchMode(2);
        pbRescale.add(multiply);
        pbRescale.add(add);

        // rescale the image based on the stretch
        RenderedOp rescaledImage = new RenderedOp("rescale", pbRescale, null);

        // Format the final image to byte data type.
        ParameterBlockJAI pbFormat = new ParameterBlockJAI("format");

        // set the source and data type
        pbFormat.setSource(rescaledImage, 0);
        pbFormat.setParameter("dataType", DataBuffer.TYPE_BYTE);

        // perform the actual format operation
        RenderedOp formatImage = JAI.create("format", pbFormat);

        // The graph is returned only and not stored on any instance.
        return formatImage;
    }


}
