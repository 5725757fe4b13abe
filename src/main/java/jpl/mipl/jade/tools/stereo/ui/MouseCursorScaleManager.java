package jpl.mipl.jade.tools.stereo.ui;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.jade.tools.stereo.api.StereoPosition;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * This class manages the logic in determining the scale of the cursor
 * when a mouse enters and exits the image.
 *
 */
public class MouseCursorScaleManager implements PropertyChangeListener {

	//the main model that can provide access to all data needed
	PropertyManager model;
	StereoState stereoModel;
	
	//a reference to the tracking overlay which will get scale values when determined
	DualPanelMouseTrackOverlay tracker;
	
	/**
	 * A constructor.
	 * 
	 * @param model the model with all needed data
	 * @param tracker the mouse tracking overlay which is defining the cursor drawing
	 *                and the output viewport where mouse movement information is sent.
	 */
	public MouseCursorScaleManager(PropertyManager model,DualPanelMouseTrackOverlay tracker) {
		this.model=model;
		this.tracker=tracker;
		
		// model and tracker are assigned before this call because init() reads model right away.
		init();
	}
	
	/**
	 * This initializes the base model (right now its the <code>StereoState</code>) and
	 * registers this object as a listener on it.
	 */
	protected void init() {
		
		// The "stereo_ui_model" property has to hold a StereoState. Another type fails the cast,
		// and a missing one fails at the listener registration below.
		stereoModel = (StereoState) model.getProperty("stereo_ui_model");
		
		stereoModel.addPropertyChangeListener(this);
		
	}
	
	/**
	 * Tracks the <code>PropertyChangeListener</code> events and fired off
	 * actual update methods in this class as appropriate.
	 * 
	 *  @param event an event containing changed properties
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// The same StereoState events also reach StereoModelToMouseTrackSync. Each scale manager
		// only sets the scale of its own tracker.
		String propertyName = event.getPropertyName();
		
		//we only have two modes to deal with, so just put the logic in the main method
		//here so we don't have a lot of sub-methods that do little and hide logic.
		if (propertyName.equals("stereo_mouse_coordinates")) {
			//check mouse location
			handlePositionUpdateFromMouse();
		}
		if (propertyName.equals("stereo_image_coordinates")) {
		}
	}

	/*
	 * This method is used when the cursor size needs to be set based on the
	 * stereo image position.
	 */
	protected void handlePositionUpdateFromImage() {
		StereoPosition stPos = stereoModel.getStereoImagePosition();
		double scale=0.0;
		
		// Both eyes must have a position. Otherwise the scale stays 0.0, which leaves the cursor
		// at its default size.
		if (stPos!=null && stPos.isLeftPositionDefined() && stPos.isRightPositionDefined()) {
			Point2D rPos = stPos.getRightPosition(); 
			
			//compute x,y of distance between the two points 
			double xD = stPos.getLeftPosition().getX()-rPos.getX();
			double yD = stPos.getLeftPosition().getY()-rPos.getY();
			
			//we should use a constant value here and these negative checks if possible
			if (xD < 0 ) xD=0;
			if (yD < 0 ) yD=0;
			
			scale=determineScale(xD,yD,tracker.getCursorSize());

			
			//handle the case where the right isn't actually defined....it might be offset and negative
			//if this is the case the just keep the cursor at its default size.  The side effect is that
			//the cursor will not update until the user moves the split slider so that it is re-considered.
			if (stPos.getRightPosition().getX() == 0.0 && stPos.getRightPosition().getY() == 0.0) {
				scale = 0.0;
			} else if (scale >DualPanelMouseTrackOverlay.MAX_SCALE_VALUE ) {
				scale=DualPanelMouseTrackOverlay.MAX_SCALE_VALUE ;
			}
			//FIXME: I might want to make the minimum here 1/2 or 1/8 of the scale
			//this might give better results.
		}
		
		tracker.setCursorScale(scale);
	}
	
	/*
	 * This method is used when the cursor size needs to be set based on the
	 * mouse position.  It is normally the case that the cursor is in a movie pontting
	 * at an item to get a location or an area size.  So in those cases we want the
	 * smallest increment possible.
	 */
	protected void handlePositionUpdateFromMouse() {
		StereoPosition stPos = stereoModel.getStereoMousePosition();
		double scale=0.0;
		
		if (stPos!=null && stPos.isLeftPositionDefined() && stPos.isRightPositionDefined()) {
			// The right point is moved back by the right offset first, so both points are in the
			// same frame before they are compared.
			Point2D rPos = getAdjustedRightPosition(stPos.getRightPosition()); 
			
			//compute x,y of distance between the two points 
			double xD = stPos.getLeftPosition().getX()-rPos.getX();
			double yD = stPos.getLeftPosition().getY()-rPos.getY();
			
			//we should use a constant value here and these negative checks if possible
			if (xD < 0 ) xD=0;
			if (yD < 0 ) yD=0;
			
			scale=determineScale(xD,yD,tracker.getCursorSize());

			
			//handle the case where the right isn't actually defined....it might be offset and negative
			//if this is the case the just keep the cursor at its default size.  The side effect is that
			//the cursor will not update until the user moves the split slider so that it is re-considered.
			if (stPos.getRightPosition().getX() == 0.0 && stPos.getRightPosition().getY() == 0.0) {
				scale = 0.0;
			} else if (scale >DualPanelMouseTrackOverlay.MAX_SCALE_VALUE ) {
				scale=DualPanelMouseTrackOverlay.MAX_SCALE_VALUE ;
			}
			//FIXME: I might want to make the minimum here 1/2 or 1/8 of the scale
			//this might give better results.
		}
		
		tracker.setCursorScale(scale);
	}
	
	/**
	 * This computes a scale given the x and y offset between two points and the size of the cursor.
	 * This will then be multiplied by a zoom factor if the display is zoomed.
	 * 
	 * @param xOffset x difference between two points in same units as cursor size
	 * @param yOffset y difference between two points in same units as cursor size
	 * @param cursorSize the length of the cursor arrow size
	 * @return the computed scale value.
	 */
	protected double determineScale(double xOffset,double yOffset,double cursorSize) {
		// Example: xD=8, yD=4, cursorSize=12 gives 0.25*(12/12)=0.25, and zoom 2 makes it 0.5. A
		// cursorSize of 0 gives infinity or NaN here.
		double scale = 0.25*((xOffset+yOffset)/cursorSize);
		float zf=model.getFloatProperty("zoom_factor");
		
		// A zoom factor of 0 leaves the scale unzoomed rather than forcing it to 0.
		if (zf!=0) {
			scale=scale*zf;
		}
		return scale;
	}
	
	/**
	 * Subtracts the model's right offset from the given point and always returns a new point. For
	 * example, (120,40) with offset (20,0) gives (100,40). A null offset gives an unchanged copy.
	 */
	protected Point2D getAdjustedRightPosition(Point2D simpleRightOffset) {
			Point2D rOffset = stereoModel.getRightOffset();
			double x=simpleRightOffset.getX();
			double y=simpleRightOffset.getY();
			if (rOffset!=null) {
				x = x-rOffset.getX();
				y = y-rOffset.getY();
			}
			
			return new Point2D.Double(x,y);
	}
}
