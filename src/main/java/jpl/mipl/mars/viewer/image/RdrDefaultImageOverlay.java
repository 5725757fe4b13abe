/*
 * Overlay that passes the formatted image through unchanged: createGraph makes it the final image,
 * and getControl offers no panel. init stores the inputs, reads zoom_factor from the model and
 * registers the overlay as a property listener; propertyChange then only records a new zoom in
 * _scale without touching the image. nullify unregisters the listener and drops the image
 * references, and both preference hooks do nothing.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;

import javax.media.jai.RenderedOp;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;

public class RdrDefaultImageOverlay implements RdrImageOverlay {
    private final String __classname = RdrDefaultImageOverlay.class.getName();

    protected PropertyManager _model = null;

    protected RenderedOp _finalImage;

    protected RenderedOp _formattedImage;

    protected RenderedOp _unformattedImage;

    protected RenderedOp _sourceImage;

    protected RenderedOp _scaledSourceImage;
    
    /**
     * Set from zoom_factor in init and kept current by propertyChange.
     */
    protected float _scale = 0.0f;

    protected JPanel _controlPanel = null;

    protected String _type;
 
    public RdrDefaultImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, String overlayType, PropertyManager model, String type) {
    	init(formattedImage, null, null, model, type);
    }
    
    public RdrDefaultImageOverlay(RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String type) {
        init(formattedImage, null, null, model, type);
  }

    protected void init(RenderedOp formattedImage,  RenderedOp unformattedImage, RenderedOp sourceImage, PropertyManager model, String type) {
    	_formattedImage = formattedImage;
      _unformattedImage = unformattedImage;
      _sourceImage = sourceImage;
      _model = model;
      _type = type;
      // The model must be non-null here, since it is read before the listener is added.
      _scale = _model.getFloatProperty("zoom_factor");
      _model.addPropertyChangeListener(this);
    	createGraph();
    }

    protected void createGraph() {
      _finalImage = _formattedImage;
    }

    public RenderedImage getImage() {
        return _finalImage;
    }

    public JPanel getControl() {
        return null;
    }
    
    
    public void propertyChange(PropertyChangeEvent pce) {
      if(pce.getPropertyName().equalsIgnoreCase("zoom_factor")) {
        float newZF  = ((Float)pce.getNewValue()).floatValue();
        // Only a changed zoom value is stored; the final image is not rebuilt.
        if(newZF != _scale) {
          _scale = newZF;
        }
      }
    }

    public void nullify() {
      // Only the listener removal depends on _model; the fields below are cleared either way.
      if(_model != null)
        _model.removePropertyChangeListener(this);
        _model = null;
        _controlPanel = null;
        _finalImage = null;
         _formattedImage = null;
        _unformattedImage = null;
        _sourceImage = null;
    }
    public void checkPreferences(ImagePreferenceIdentifier id){}
    public void readPreference(ImagePreferenceElement element){}
}
