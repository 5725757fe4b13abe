package jpl.mipl.mars.viewer.image;

import java.awt.image.DataBuffer;
import java.beans.PropertyChangeEvent;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;

/**
 * An image that simply formats the pixel values to byte data. The rendered image may have a different pixel format
 * then the source image.
 */
public class RdrFormatOnlyImageContent extends RdrImageContentBase {

    /** class name */
    private final String __classname = RdrFormatOnlyImageContent .class.getName();


    /** the pb to format the image */
    protected ParameterBlockJAI _formatPB;

    /** the formatted image */
    protected RenderedOp _formatImage;


    /**
     * Construct the image from an image inside a file. Creates data node from image properties.
     *
     * @param location
     *            location storage name of the loaded image
     * @param locationUrl 
     *
     * @param model
     *            the overall application model
     */
    public RdrFormatOnlyImageContent(String location, String locationUrl, PropertyManager model){

        // No range or stretch setup is done here. The pixel values are only formatted.
        super(location, locationUrl, model);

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
    public RdrFormatOnlyImageContent(RenderedOp loadImage, String location, String locationUrl, PropertyManager model){

        super(loadImage, location, locationUrl, model);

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


    }

    /*
     * (non-Javadoc)
     *
     * @see RdrImageContentBase#createGraph()
     */
    @Override
    protected void createGraph(){

        // The base graph goes first because it sets _finalImage, the format source.
        super.createGraph();

        // Format the final image to byte data type.
        _formatPB = new ParameterBlockJAI("format");

        // set the source and data type
        _formatPB.setSource(_finalImage, 0);
        // There is no rescale ahead of the format, so values outside 0 to 255 are clamped. For
        // example, a 12-bit sample of 4000 shows as 255.
        _formatPB.setParameter("dataType", DataBuffer.TYPE_BYTE);

        // perform the actual format operation
        _formatImage = JAI.create("format", _formatPB);

        
        // Later consumers of _finalImage get the byte image.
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


    }

    /*
     * (non-Javadoc)
     *
     * @see RdrImageContentBase#createControl()
     */
    @Override
    protected void createControl(){

        // Keeps the base class control, unlike RdrFormatImageContent, which replaces it.
        super.createControl();   

    }


    /**
     * No property changes are handled here beyond those of the base class.
     *
     * @param evt
     *            property change event
     */
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);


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

        ImagePreferenceIdentifier id;

        ImagePreferences imgPrefs = (ImagePreferences)_model.getProperty("image_preferences");

        // look up the preferences for this image
        id = new ImagePreferenceIdentifier(this._productType, this._sizeType,
                this._geometryType, this._projectionType
                );

        if(imgPrefs.contains(id)){

            imgPrefs.getAll(id);

        }

    }



}
