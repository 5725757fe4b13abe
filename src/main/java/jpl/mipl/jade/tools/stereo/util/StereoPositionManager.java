/*
 * Turns mouse coordinates reported on the application model into matched stereo positions and
 * stores them on the StereoState found under "stereo_ui_model". A left-image mouse point is
 * converted to left source coordinates, then run through a StereoPositionCalculator to get the
 * right source point from the disparity. That point is converted back to right display
 * coordinates. A right-image mouse point is only converted to right source coordinates and gets no
 * disparity mapping. The content triple is cached from "content_triple" events and shared with the
 * calculator, and mouse updates are ignored until one arrives.
 */
package jpl.mipl.jade.tools.stereo.util;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.StereoDispPosition;
import jpl.mipl.jade.tools.stereo.api.StereoPosition;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * StereoPositionManager listens to position events coming from a particular
 * model and then is responsible for updating a different UI models from the
 * calculated values.
 * 
 */
public class StereoPositionManager implements PropertyChangeListener {
    PropertyManager model;
    
    /**
     * Kept in step with contentTriple through setContentTriple, so both always see the same
     * triple.
     */
    StereoPositionCalculator leftToStereoCalculator;
    ContentTriple contentTriple;
    
    StereoState stereoModel;
    
    public StereoPositionManager(PropertyManager model) {
        this.model = model;
        
        init();
    }
    
    protected void init() {
        // The state must be present when the manager is built. It is read once here and used for
        // every later update.
        this.stereoModel = (StereoState) this.model.getProperty("stereo_ui_model");
        this.leftToStereoCalculator = new StereoPositionCalculator(this.stereoModel);
        
        this.model.addPropertyChangeListener(this);
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
        String pname = evt.getPropertyName();
        
        if (pname.equals("left_mouse_coordinate")) {
            reactToLeftCoordinateUpdate();
        } else if (pname.equals("right_mouse_coordinate")) {
            reactToRightCoordinateUpdate();
        } else if (pname.equals("content_triple")) {
            // Reads the triple back from the model instead of using the event's new value.
            ContentTriple mtriple = (ContentTriple) (this.model.getProperty("content_triple"));
            setContentTriple(mtriple);
        }
        
    }
    
    protected void setContentTriple(ContentTriple contentTriple) {
        this.contentTriple = contentTriple;
        this.leftToStereoCalculator.setContentTriple(this.contentTriple);
    }
    
    /**
     * A null mouse point clears both stored positions. A missing triple or any failed conversion
     * step returns early and leaves the previous positions in place. On success, the image
     * position holds the left source, right source and disparity points, and the mouse position
     * holds the left mouse point with the right display point.
     */
    protected void reactToLeftCoordinateUpdate() {
        Point curLeftMousePos = (Point) this.model.getProperty("left_mouse_coordinate");
        
        if (curLeftMousePos == null) {
            setPositions(null, null);
            
            return;
        }
        
        ContentTriple contentTriple = this.contentTriple;
        if (contentTriple == null) {
            return;
        }
        
        Point leftSourcePoint = getLeftSourcePosition(curLeftMousePos, contentTriple);
        
        if (leftSourcePoint == null) {
            return;
        }
        
        StereoDispPosition sourcePt = createSourceStereoPoint(leftSourcePoint);
        
        if (sourcePt == null) {
            return;
        }
        
        // Left source (100, 50) with relative offsets of 3 and -2 yields right source (103, 48),
        // which getRightFinalPosition then maps into the right view's display coordinates.
        Point rightFullPoint = getRightSourcePointFromStereoImagePosition(sourcePt);
        if (rightFullPoint == null) {
            return;
        }
        
        Point rightDisplayPoint = getRightFinalPosition(rightFullPoint, contentTriple);
        if (rightDisplayPoint == null) {
            return;
        }
        
        setPositions(sourcePt, new StereoPosition(curLeftMousePos, rightDisplayPoint));
    }
    
    /**
     * Stores only the right source point and the right mouse point. The left and disparity fields
     * are set to null, so a reader sees no left match.
     */
    protected void reactToRightCoordinateUpdate() {
        Point curRightMousePos = (Point) this.model.getProperty("right_mouse_coordinate");
        
        if (curRightMousePos == null) {
            setPositions(null, null);
            
            return;
        }
        
        ContentTriple contentTriple = this.contentTriple;
        if (contentTriple == null) {
            return;
        }
        
        Point rightSourcePoint = getRightSourcePosition(curRightMousePos, contentTriple);
        
        if (rightSourcePoint == null) {
            return;
        }
        
        setPositions(new StereoDispPosition(null, rightSourcePoint, null), new StereoPosition(null, curRightMousePos));
    }
    
    /**
     * Maps display coordinates of the left view to source image coordinates through the left
     * content. Returns null when the triple or the left content is missing.
     */
    protected Point getLeftSourcePosition(Point coordinate, ContentTriple triple) {
        if (triple == null) {
            return null;
        }
        
        Point retPosition = null;
        Point leftSourcePosition = null;
        
        RdrImageContent leftImageContent = triple.getLeftImage();
        if (leftImageContent == null) {
            return retPosition;
        }
        
        leftSourcePosition = leftImageContent.getSourceImageCoordiantes(coordinate.x, coordinate.y);
        retPosition = leftSourcePosition;
        return retPosition;
    }
    
    protected Point getRightSourcePosition(Point coordinate, ContentTriple triple) {
        if (triple == null) {
            return null;
        }
        
        Point retPosition = null;
        Point rightSourcePosition = null;
        
        RdrImageContent rightImageContent = triple.getRightImage();
        if (rightImageContent == null) {
            return retPosition;
        }
        
        rightSourcePosition = rightImageContent.getSourceImageCoordiantes(coordinate.x, coordinate.y);
        retPosition = rightSourcePosition;
        return retPosition;
    }
    
    
    /*
     * Gets the position in final image coordinates.
     */
    protected Point getRightFinalPosition(Point coordinate, ContentTriple triple) {
        if (triple == null) {
            return null;
        }
        
        Point retPosition = null;
        Point finalPosition = null;
        
        RdrImageContent rightImageContent = triple.getRightImage();
        if (rightImageContent == null) {
            return retPosition;
        }
        
        finalPosition = rightImageContent.getFinalImageCoordiantes(coordinate.x, coordinate.y);
        
        retPosition = finalPosition;
        return retPosition;
    }
    
    
    /**
     * Truncates the right point toward zero. Returns null when the position or its right point is
     * missing, as happens when the disparity had no data.
     */
    protected Point getRightSourcePointFromStereoImagePosition(StereoPosition mpos) {
        Point returnPoint = null;
        
        if (mpos != null) {
            Point2D rightPosition = mpos.getRightPosition();
            
            if (rightPosition != null) {
                returnPoint = new Point((int) rightPosition.getX(), (int) rightPosition.getY());
            }
        }
        
        return returnPoint;
    }
    
    protected StereoDispPosition createSourceStereoPoint(Point leftFullImagePoint) {
        StereoDispPosition mpos = null;
        
        mpos = this.leftToStereoCalculator.getStereoDispPosition(leftFullImagePoint);
        
        return mpos;
    }
    
    /**
     * Both values are written on every call, so passing nulls clears what was stored before.
     */
    protected void setPositions(StereoDispPosition stereoPosition, StereoPosition stereoMousePosition) {
        
        this.stereoModel.setStereoImagePosition(stereoPosition);
        this.stereoModel.setStereoMousePosition(stereoMousePosition);
        
    }
    
}
