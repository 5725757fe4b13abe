package jpl.mipl.mars.viewer.image;

import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;

/**
 *
 * The RdrImageOverlay objects perform image transformations that can be used
 * with other overlays and bases (for example, masks). 
 * 
 * Overlays can also provide additional UI (i.e., Control Panels) that can be
 * incorporated into the viewer.
 * 
 * Image overlays are usually chained or stacked, based on their calculation needs:
 * 
 * Base (RdrImageContent) -- Offset (from viewer) -- Delta finder (from offset/base) -- Mask (Primary Mask) -- etc
 * 
 * 
 * 
 * 
 * To ensure performance, the transformation operators in image overlays 
 * must be "lazy" -- i.e., they will not perform the transformation until
 * the image is accessed.
 * 
 */
public interface RdrImageOverlay extends PropertyChangeListener {
    /**
     * Implementations build this image lazily, so returning it does not compute pixels.
     */
    public RenderedImage getImage();
    /**
     * May return null when the overlay has no control panel; RdrMaskImageOverlay always does.
     */
    public JPanel        getControl();
    @Override
    public void          propertyChange(PropertyChangeEvent evt);
    /**
     * Callers should call this when dropping an overlay. RdrMaskImageOverlay removes itself from
     * its PropertyManager here.
     */
    public void          nullify();
    public void          checkPreferences(ImagePreferenceIdentifier prefId);
    public void          readPreference(ImagePreferenceElement element);
}
