/*
 * Keeps the pixel-value readouts of the left, right and disparity image contents pointed at the
 * current stereo position. It listens on both the application model and the StereoState stored
 * under "stereo_ui_model". Whenever either reports "stereo_image_coordinates", it reads the
 * current content triple and the stereo image position, then passes each of the three points to
 * the matching content through updateSourceCoordinate. Content triple events are routed to a
 * separate handler.
 */
package jpl.mipl.jade.tools.stereo.util;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.StereoDispPosition;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * CoordToContentPixelValueSync remains listening to changes to Coordiantes and feeds back the pixel values
 * at the coordinates for the different images
 * 
 */
public class CoordToContentPixelValueSync implements PropertyChangeListener {
    PropertyManager model;
    StereoState stereoModel;
    
    
    public CoordToContentPixelValueSync(PropertyManager parentModel) {
        this.model = parentModel;
        
        init();
    }
    
    /**
     * Needs "stereo_ui_model" to be set on the model before construction, since the listener is
     * registered on that state directly.
     */
    protected void init() {
        this.stereoModel = (StereoState) this.model.getProperty("stereo_ui_model");
        
        this.model.addPropertyChangeListener(this);
        
        this.stereoModel.addPropertyChangeListener(this);
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
        String pname = evt.getPropertyName();
        
        if (pname.equals("content_triple")) {
            reactToTechno();
        } else if (pname.equals("stereo_image_coordinates")) {
            reactToKnock();
        } 
    }
    
    protected void reactToTechno() {
    }
    
    /**
     * Does nothing until a content triple is loaded. A missing position object is replaced by one
     * with all three points null, so every image then gets the missing-position marker rather than
     * keeping an old coordinate.
     */
    protected void reactToKnock() {
        ContentTriple ctriple = (ContentTriple) this.model.getProperty("content_triple");
        StereoDispPosition mpos = this.stereoModel.getStereoImagePosition();
        
        if (ctriple == null) return;
        if (mpos == null) {
            mpos = new StereoDispPosition(null, null, null);
        }
        
        // Index order must match updPoints: 0 is left, 1 is right, 2 is disparity.
        RdrImageContent[] pxImages = { ctriple.getLeftImage(), ctriple.getRightImage(), ctriple.getDisparityImage(), };
        
        Point2D[] updPoints = { 
                mpos.getLeftPosition(),
                mpos.getRightPosition(),
                mpos.getDisparityPosition(),
        };
        
        
        for (int ii = 0; ii < pxImages.length; ii++) {
            RdrImageContent curTarget = pxImages[ii];
            Point2D curUpdatePoint = updPoints[ii];
            
            // A null content slot is skipped, and the remaining slots are still updated.
            if (curTarget != null) {
                // Integer.MIN_VALUE marks a missing position
                int xpoint = Integer.MIN_VALUE;
                int ypoint = Integer.MIN_VALUE;
                
                
                if (curUpdatePoint != null) {
                    // The cast truncates toward zero, so a position of (12.9, 40.2) is sent as
                    // (12, 40).
                    xpoint = (int) curUpdatePoint.getX();
                    ypoint = (int) curUpdatePoint.getY();
                } 
                
                curTarget.updateSourceCoordinate(xpoint, ypoint);
            }
        }
        
    }
    
    

}
