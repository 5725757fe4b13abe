package jpl.mipl.jade.tools.stereo.ui;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.jade.tools.stereo.api.StereoPosition;
import jpl.mipl.jade.tools.stereo.api.StereoState;

/**
 * This class synchronizes the movement of the mouse over the display or off the
 * display to mouse tracker changes for stereo image displays. This handles coordinating
 * the two cursor representations from one input event (the mouse). It handles left and
 * right stereo images/tracks.
 * 
 */
public class StereoModelToMouseTrackSync implements PropertyChangeListener {

	//the stereo model that fires the events needed
	StereoState stereoModel;
	
	//tracker for the left eye
	DualPanelMouseTrackOverlay leftTracker;
	
	//tracker for the right eye
	DualPanelMouseTrackOverlay rightTracker;
	
	public StereoModelToMouseTrackSync(StereoState stereoModel,DualPanelMouseTrackOverlay leftTracker,
			DualPanelMouseTrackOverlay rightTracker) {
		this.stereoModel=stereoModel;
		this.leftTracker=leftTracker;
		this.rightTracker=rightTracker;
		init();
	}
	
	protected void init() {
		stereoModel.addPropertyChangeListener(this);
	}
	
	protected void refreshMousePosition() {
		StereoPosition pos=stereoModel.getStereoMousePosition();
		
		Point2D lp=null;
		Point2D rp=null;
		
		// Integer.MIN_VALUE marks an unset coordinate and hides that eye's cursor.
		int START_X=Integer.MIN_VALUE;
		int START_Y=Integer.MIN_VALUE;
		
		boolean leftVisible=false;
		boolean rightVisible=false;
		
		
		
		if (pos!=null) {
			lp=pos.getLeftPosition();
			rp=pos.getRightPosition();
		}
		
		
		
		Point leftPoint;
		if (lp==null) {
			leftPoint = new Point(START_X,START_Y);
		} else {
			// The cast truncates toward zero, so 10.9 becomes 10 and -0.5 becomes 0. A value at or
			// below Integer.MIN_VALUE saturates to the marker and hides the cursor.
			leftPoint = new Point((int)lp.getX(),(int)lp.getY());
		}
		
		Point rightPoint;
		if (rp==null) {
			rightPoint = new Point(START_X,START_Y);
		} else {
			rightPoint = new Point((int)rp.getX(),(int)rp.getY());
		}
		
		//a cursor is only visible when neither coordinate is the unset marker
		if (leftPoint.x==START_X || leftPoint.y==START_Y) {
			leftVisible=false;
		} else {
			leftVisible=true;
		}
		
		if (rightPoint.x==START_X || rightPoint.y==START_Y) {
			rightVisible=false;
		} else {
			rightVisible=true;
		}
		
		//set them both.  I will look into gating this if either number has not
		//changed from the previous.  Need to revise to see how to get prior after
		//change occurrs
		leftTracker.setCursorInImage(leftVisible);
		leftTracker.setCursorCoordinates(leftPoint.x,leftPoint.y);
		
		
		rightTracker.setCursorInImage(rightVisible);
		rightTracker.setCursorCoordinates(rightPoint.x,rightPoint.y);
	}
	
	public void propertyChange(PropertyChangeEvent event) {
		String propertyName = event.getPropertyName();
		// Only mouse coordinate changes move the cursors. Other stereo model events are ignored.
		if (propertyName.equals("stereo_mouse_coordinates")) {
			refreshMousePosition();
		}
		
	}

}
