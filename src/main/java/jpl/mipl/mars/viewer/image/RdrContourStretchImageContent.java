/*
 * Adds a contour-stretch step to the image content chain and ties a ContourStretchModel to it.
 * createGraph appends a ContourStretch JAI operation after the base graph and makes it the final
 * image. prepareControl builds the model and hands an adapter that operation's parameter block and
 * node, so it depends on createGraph having run first. createControl wraps a ContourStretchView of
 * the model with a Reset button. Stored contour settings, found either in one preference element
 * or in the image_preferences property under the current product, size, geometry and projection
 * types, are pushed into the model, and checkPreferences also writes each later model change back
 * to those preferences.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.jade.controls.ContourStretchModel;
import jpl.mipl.jade.controls.ContourStretchPropertyAdapter;
import jpl.mipl.jade.controls.ContourStretchView;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;

public class RdrContourStretchImageContent extends RdrImageContentBase
{
	private final String __classname = RdrContourStretchImageContent.class.getName() ;

	/**
	 * _contourPB and _contourImage are set in createGraph and passed to the model's adapter in
	 * prepareControl; nullify clears these and _controlModel.
	 */
	protected ParameterBlockJAI _contourPB ;
	protected RenderedOp _contourImage ;
	protected ContourStretchModel _controlModel ;
	///////////////PREFERENCES NAMES///////////
    public static final String PREFERENCE_CONTOUR_WIDTH="contourWidth";
    /**
     * These keys, together with the contour width key above, name the stored contour settings;
     * both readPreference and checkPreferences look values up under them.
     */
    public static final String PREFERENCE_CONTOUR_INTERVAL="contourInterval";
    public static final String PREFERENCE_CONTOUR_OFFSET="contourOffset";
    public static final String PREFERENCE_MAJOR_CONTOUR_FACTOR="majorContourFactor";
    public static final String PREFERENCE_INVALID_VALUE="invalidValue";
    public static final String PREFERENCE_BACKGROUND_DN="backgroundDn";
    public static final String PREFERENCE_AXIS_DN="axisDn";
    public static final String PREFERENCE_MAJOR_CONTOUR_DN="majorContourDn";
    public static final String PREFERENCE_MINOR_CONTOUR_DN="minorContourDn";
    public static final String PREFERENCE_INVALID_DN="invalidDn";
    //////////////////////////////////////////
	public RdrContourStretchImageContent (String id, String fileName, PropertyManager model)
	{
		super (id, fileName, model) ;
	}

	public RdrContourStretchImageContent (RenderedOp image, String id, String fileName, PropertyManager model)
	{
		super (image, id, fileName, model) ;
	}

	protected void createGraph()
	{
		// The base chain must be built first so that _finalImage holds its result, which then
		// becomes the source of the contour step.
		super.createGraph() ;
		_contourPB = new ParameterBlockJAI("ContourStretch") ;
		_contourPB.setSource(_finalImage, 0) ;
		_contourImage = JAI.create("ContourStretch", _contourPB) ;
		// Replacing _finalImage makes the contour output the image the rest of the content class
		// treats as final.
		_finalImage = _contourImage ;
	}

	protected void prepareControl()
	{
		super.prepareControl() ;
		_controlModel = new ContourStretchModel() ;
		// The adapter is given the parameter block and node from createGraph, so this must run
		// after createGraph; model changes reach the ContourStretch operation through it.
		_controlModel.addPropertyChangeListener(new ContourStretchPropertyAdapter(_contourPB, _contourImage)) ;
		// Invalid DN is set to 1 once the model exists; the Reset button below restores the same
		// value after a reset.
		_controlModel.setInvalidDn(1);

	}

	protected void createControl()
	{
		_controlPanel = new JPanel() ;
		_controlPanel.setLayout(new BorderLayout()) ;
		// The view is built on the same model the adapter listens to, so edits made in the view
		// reach the image.
		_controlComp = new ContourStretchView(_controlModel) ;
		_controlPanel.add(_controlComp, BorderLayout.CENTER) ;

		JButton resetButton = new JButton("Reset") ;
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				// reset() restores the model's defaults; invalid DN is then set back to 1 so a
				// reset ends in the same state prepareControl leaves.
				_controlModel.reset() ;
				_controlModel.setInvalidDn(1);
			}
			}) ;
		_controlPanel.add(resetButton, BorderLayout.SOUTH) ;
	}
	/**
     * Reads a single preference Element. <br />
     * Any contour stretch settings found in the element are applied to the
     * control model.
     *
     * @param element
     *            the ImagePreferenceElement to read.
     */
    public void readPreference (ImagePreferenceElement element) {

      // A key whose value is null fails every check below, so the matching model setting stays
      // unchanged.
      Object contourWidth = element.getPreference(PREFERENCE_CONTOUR_WIDTH );
      Object contourInterval = element.getPreference(PREFERENCE_CONTOUR_INTERVAL );
      Object contourOffset = element.getPreference(PREFERENCE_CONTOUR_OFFSET );
      Object majorContourFactor = element.getPreference(PREFERENCE_MAJOR_CONTOUR_FACTOR );
      Object invalidValue = element.getPreference(PREFERENCE_INVALID_VALUE );
      Object backgroundDn = element.getPreference(PREFERENCE_BACKGROUND_DN );
      Object axisDn = element.getPreference(PREFERENCE_AXIS_DN );
      Object majorContourDn = element.getPreference(PREFERENCE_MAJOR_CONTOUR_DN );
      Object minorContourDn = element.getPreference(PREFERENCE_MINOR_CONTOUR_DN );
      Object invalidDn= element.getPreference(PREFERENCE_INVALID_DN );

      // The array values and backgroundDn are type-checked, so a value of another type is skipped;
      // e.g. an Integer stored under contourWidth is ignored.
      if (contourWidth instanceof double[]) {
        double contWidth[] = (double[]) contourWidth;
        _controlModel.setContourWidth(contWidth);
      }
      if (contourInterval instanceof double[]) {
          double contInterval[] = (double[]) contourInterval;
          _controlModel.setContourInterval(contInterval);
        }
      if (contourOffset instanceof double[]) {
          double contOffset[] = (double[]) contourOffset;
          _controlModel.setContourOffset(contOffset);
        }
      if (majorContourFactor instanceof int[]) {
          int majContourFactor[] = (int[]) majorContourFactor;
          _controlModel.setMajorContourFactor(majContourFactor);
        }
      if (invalidValue instanceof double[]) {
          double invValue[] = (double[]) invalidValue;
          _controlModel.setInvalidValue(invValue);
        }
      if (backgroundDn instanceof Integer) {
          Integer bDn = (Integer) backgroundDn;
          _controlModel.setBackgroundDn(bDn);
        }

      // The remaining DN values are only null-checked, so a non-Integer value here throws
      // ClassCastException instead of being skipped.
      if (axisDn != null) {
          Integer aDn = (Integer) axisDn;
          _controlModel.setAxisDn(aDn);
        }
      if (majorContourDn != null) {
          Integer majContDn = (Integer) majorContourDn;
          _controlModel.setMajorContourDn(majContDn);
        }
      if (minorContourDn != null) {
          Integer minContDn = (Integer) minorContourDn;
          _controlModel.setMinorContourDn(minContDn);
        }
      if (invalidDn != null) {
          Integer invDn = (Integer) invalidDn;
          _controlModel.setInvalidDn(invDn);
        }

    }
    /**
     * Checks to see whether there is an ImagePreferenceElement to read.
     * <p /> The test is done only if the preference flag are on :
     * use_preferences =true
     */
    public void checkPreferences()
    {
        // When use_preferences is false this returns before anything else, so neither the stored
        // values are applied nor the write-back listener is registered.
        boolean userPreference = _model.getBooleanProperty("use_preferences");
        if (userPreference == false)
            return;
        // The base check runs first; the contour values below are then applied over whatever model
        // state it leaves.
        super.checkPreferences();
        ImagePreferences preferences = (ImagePreferences) _model
                .getProperty("image_preferences");

        // The identifier combines the four type fields; the listener below builds the same
        // combination when writing changes back.
        ImagePreferenceIdentifier id = new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType);

        // preferences is used without a null check, so image_preferences must be set whenever
        // use_preferences is true.
        if (preferences.contains(id) ) {
            Map prefs = preferences.getAll(id);
            Object contourWidth=null, contourInterval=null, contourOffset=null,
                   majorContourFactor=null, invalidValue=null, invalidDn=null, backgroundDn=null,
                   axisDN=null, majorContourDn=null, minorContourDn=null;
            contourWidth = prefs.get(PREFERENCE_CONTOUR_WIDTH);
            contourInterval = prefs.get(PREFERENCE_CONTOUR_INTERVAL);
            contourOffset = prefs.get(PREFERENCE_CONTOUR_OFFSET);
            majorContourFactor = prefs.get(PREFERENCE_MAJOR_CONTOUR_FACTOR);
            invalidValue = prefs.get(PREFERENCE_INVALID_VALUE);
            backgroundDn = prefs.get(PREFERENCE_BACKGROUND_DN);
            axisDN = prefs.get(PREFERENCE_AXIS_DN);
            majorContourDn = prefs.get(PREFERENCE_MAJOR_CONTOUR_DN);
            minorContourDn = prefs.get(PREFERENCE_MINOR_CONTOUR_DN);
            invalidDn = prefs.get(PREFERENCE_INVALID_DN);

            // Each stored value is cast directly, so every value under these keys must have the
            // matching array or Integer type; a mismatch throws ClassCastException after the
            // settings before it were already applied.
            if (contourWidth != null) {
                double contWidth[] = (double[])contourWidth;
                _controlModel.setContourWidth(contWidth);
            }
            if (contourInterval != null) {
                double contInterval[] = (double[])contourInterval;
                _controlModel.setContourInterval(contInterval);
            }
            if (contourOffset != null) {
                double contOffset[] = (double[])contourOffset;
                _controlModel.setContourOffset(contOffset);
            }
            if (majorContourFactor != null) {
                int majContourFactor[] = (int[])majorContourFactor;
                _controlModel.setMajorContourFactor(majContourFactor);
            }
            if (invalidValue != null) {
                double invValue[] = (double[])invalidValue;
                _controlModel.setInvalidValue(invValue);
            }
            if (backgroundDn != null) {
                Integer bDn = (Integer) backgroundDn;
                _controlModel.setBackgroundDn(bDn);
            }

            if (axisDN != null) {
                Integer aDn = (Integer) axisDN;
                _controlModel.setAxisDn(aDn);
            }
            if (majorContourDn != null) {
                Integer majDn = (Integer) majorContourDn;
                _controlModel.setMajorContourDn(majDn);
            }
            if (minorContourDn != null) {
                Integer minDn = (Integer) minorContourDn;
                _controlModel.setMinorContourDn(minDn);
            }
            if (invalidDn != null) {
                Integer invDn = (Integer) invalidDn;
                _controlModel.setInvalidDn(invDn);
            }

        }//end if contains
        // Each later model change is stored under its property name with its new value; the
        // identifier is rebuilt from the type fields at event time, so it follows any change to
        // those fields.
        _controlModel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
              String propertyName = event.getPropertyName();
              Object value = event.getNewValue();
              ImagePreferences preferences = (ImagePreferences) _model
                      .getProperty("image_preferences");
              preferences.add(new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType), event.getPropertyName(),
                      event.getNewValue());
            }
          });
    }

	public void nullify ()
	{
		// The contour references are cleared before the base class releases its own state.
		_contourImage = null ;
		_contourPB = null ;
		_controlModel = null ;
		super.nullify() ;
	}
}
