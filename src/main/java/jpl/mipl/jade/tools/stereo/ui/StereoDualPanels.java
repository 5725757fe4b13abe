package jpl.mipl.jade.tools.stereo.ui;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jpl.mipl.jade.JViewportImage;
import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.jade.OverlayPainter;
import jpl.mipl.jade.jadis.StereoJFrame;
import jpl.mipl.jade.jadis.StereoJPanel;
import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * The IDualPanels interface is implemented by an object which manages the two panels
 * with a stereo image.  This allows images to be displayed separately but panned together
 * and zoomed together.
 */

/*
 * TODO:
 * - I should refactor out some methods here and put them in md classes.
 *   This class does a LOT of stuff.
 *   
 */
public class StereoDualPanels implements IDualPanels, PropertyChangeListener {

	//the main component holder
	JPanel mainPanel;
	
	//the main view components for jade to use. These are the super tight coupled
	//low level items that must be hidden, but they haven't been yet.
	JadeDisplay leftDisplay;
	JadeDisplay rightDisplay;
	
	//this is the viewport for the right image (always the right image)
	JViewportImage rightImageViewport;
	
	//this is the shared viewport that also has the associated listener. It
	//holds the stereo panel containing both image viewports.
	JViewportImage sharedViewport;
	
	//this is the left image viewport. This holds the single image display or
	//the left eye image for stereo.
	JViewportImage leftImageViewport;
	
	//view panel
	JScrollPane scrollPane;
	
	//a cross-viewport mouse listener
	MouseListener mouseListener;
	
	//a painter to draw the differences between left and right panel views.
	//this may need to be two separate objects, but we'll try one first.
	OverlayPainter painter;
	
	//the main model which will allow access to other data as needed
	PropertyManager model;
	
	StereoState stereoModel;
	
	ViewPortChangeListener sharedViewportListener;
	
	RenderedImage leftImage;
	RenderedImage rightImage;
	
	//the left (or single) image mouse tracking overlay
	DualPanelMouseTrackOverlay leftMouseTracker;
	//the right image mouse tracking overlay
	DualPanelMouseTrackOverlay rightMouseTracker;

	//this manages syncing the model to the mouse trackers.
	ModelToMouseTrackerSync lModelTrackerSync;
	ModelToMouseTrackerSync rModelTrackerSync;
	
	//this managed the stereo model to stereo mouse position tracker sync
	StereoModelToMouseTrackSync sModelTrackSync;
	
	//this will hold the currently managed triple so that the
	//set image can create items for the view.
	ContentTriple currentTriple;
	
	//whether or not the data is being viewed
	boolean active;
	
    /**
	 * Public constructor. Basically it just inits the base items. 
	 */
	public StereoDualPanels(PropertyManager model) {
		this.model=model;
		init();
	}

	/**
	* Initialization method for this class.  Fetches the stereo model
	* and builds the view components.
	*/
	protected void init() {
		// The stereo model must be fetched before build(), which registers listeners on it.
		stereoModel = (StereoState)model.getProperty("stereo_ui_model");
		build();
	}

	/**
	* Creates the viewports for the left and right image panels and wires
	* up the listeners and mouse trackers.
	*/
	protected void build() {
		// leftImage and rightImage are still null here. The real images arrive through
		// setImages()/refreshImages().
		leftDisplay = new JadeDisplay(leftImage);
		
		rightDisplay = new JadeDisplay(rightImage);

		//creates a viewport that has render references
		leftImageViewport = new JViewportImage();
		leftImageViewport.setView(leftDisplay);
		
		//creates a viewport for the right display
		rightImageViewport = new JViewportImage();
		rightImageViewport.setView(rightDisplay);
		
		StereoJPanel splitView = new StereoJPanel();
		
		splitView.add(leftImageViewport,"Left");
		splitView.add(rightImageViewport,"Right");
		
		//the StereoJPanel displays one or two images and provides
		//a 'stereo' mode
	    
	    //this is going to be configured to hold the split view
		sharedViewport=new JViewportImage();
		// Scrolling the shared viewport moves both eye viewports together. The right viewport is
		// shifted on its own by "right_offset".
		sharedViewport.setView(splitView);
		
		//set up scroll pane and add to the relevant location in the 
		//top level view position of this container.
		scrollPane = new JScrollPane();
		scrollPane.setViewport(sharedViewport);
		
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(scrollPane, BorderLayout.CENTER);
		
	    //adding a listener to the shared viewport after the split view exists
		sharedViewportListener = new ViewPortChangeListener();
		sharedViewport.addChangeListener(sharedViewportListener);
		
		DualPanelMouseListener mouseon = new 
			DualPanelMouseListener(this.leftImageViewport,this.leftDisplay,model,"left_mouse_coordinate");
		leftImageViewport.addMouseListener(mouseon);
		leftImageViewport.addMouseMotionListener(mouseon);
		
		DualPanelMouseListener mouseon2 = new 
		DualPanelMouseListener(this.rightImageViewport,this.rightDisplay,model,"right_mouse_coordinate");
		rightImageViewport.addMouseListener(mouseon2);
		rightImageViewport.addMouseMotionListener(mouseon2);
		
		
		//the mouse trackers that draw the cursor over each display
		leftMouseTracker = new DualPanelMouseTrackOverlay(this.leftDisplay);
		rightMouseTracker = new DualPanelMouseTrackOverlay(this.rightDisplay);
		
		//since the panels get set separately, we need to set them to be stereo
		leftMouseTracker.setStereoEnabled(true);
		rightMouseTracker.setStereoEnabled(true);
		
		// The trackers draw only once they are added as overlay painters on their displays.
		this.leftDisplay.addOverlayPainter(leftMouseTracker);
		this.rightDisplay.addOverlayPainter(rightMouseTracker);
		
		//need to add a tracker that tracks the properties
		MouseCursorScaleManager cscaleman = new MouseCursorScaleManager(model,leftMouseTracker);
		MouseCursorScaleManager cscaleman2 = new MouseCursorScaleManager(model,rightMouseTracker);
		
		//set up the delegates which sync the data to the mouse trackers key marker
		//put this first so it gets the updates in order
		lModelTrackerSync = new ModelToMouseTrackerSync(model,leftMouseTracker);
		rModelTrackerSync = new ModelToMouseTrackerSync(model,rightMouseTracker);
		
		//this listens to the stereo model, not the model manager model
		sModelTrackSync = new StereoModelToMouseTrackSync(stereoModel,leftMouseTracker,rightMouseTracker);
		
		//this listens to the stereo model
		stereoModel.addPropertyChangeListener(this);
	}

	/**
	* Sets the content triple to display and refreshes the images
	* in both panels.
	* 
	* @param currentTriple a <code>ContentTriple</code> that describes the data to show.
	*/
	public void setImages(ContentTriple currentTriple) {
		this.currentTriple = currentTriple;
		
		refreshImages();
	}
	
	/**
	* Causes the viewport to update its state.  This is done when things
	* change, such as when an image loads.
	*/
	public void revalidate() {
		mainPanel.invalidate();
		leftImageViewport.invalidate();
		rightImageViewport.invalidate();
		leftImageViewport.revalidate();
		rightImageViewport.revalidate();
		mainPanel.revalidate();
	}

	/**
	* Causes the viewport to set its image to the specific image set.
	*/
	public void refreshImages() {
		// With no triple, the previous images (null at first) are set again.
		if (currentTriple != null) {
			leftImage = currentTriple.getLeftImage().getImage();
			rightImage = currentTriple.getRightImage().getImage();
		}
		leftDisplay.setImage(leftImage);
		rightDisplay.setImage(rightImage);
		
	}
	
	/**
	* Sets the right image viewport position from the model's right offset.
	*/
	protected void refreshRightOffset() {
		// A null offset puts the view at the origin.
		Point p = new Point(0,0);
		Point2D pD = stereoModel.getRightOffset();
		if (pD != null) {
			// Point.setLocation(double,double) rounds to the nearest int, so 2.5 becomes 3 and
			// -2.5 becomes -2.
			p.setLocation(pD.getX(),pD.getY());
		}
		
		rightImageViewport.setViewPosition(p);
	}
	
	/**
	* Sets the shared viewport position from the model's shared offset.
	*/
	protected void refreshOffset() {
		Point p = new Point(0,0);
		Point2D pD = stereoModel.getSharedOffset();
		if (pD != null) {
			p.setLocation(pD.getX(),pD.getY());
		}
		
		//detach the listener so the position update is not fed back into the model
		sharedViewport.removeChangeListener(sharedViewportListener);
		
		// Without the detach this would loop. Setting the position fires stateChanged, which
		// writes "shared_offset", and that fires this refresh again.
		sharedViewport.setViewPosition(p);
		sharedViewport.addChangeListener(sharedViewportListener);
	}
	
	protected void refreshStereoMode() {
		int mode = stereoModel.getStereoMode();
		JFrame frame = (JFrame)model.getProperty("application_main_frame");
		// A missing frame or a plain JFrame fails the instanceof test, and then the mode change is
		// not applied.
		if (frame instanceof StereoJFrame) {
			StereoJFrame sframe=(StereoJFrame) frame;
			sframe.setStereoMode(mode);
			//refresh the frame:
			sframe.invalidate();
			sframe.repaint();
		}
	}
	
	/**
	 * Handles changes of the shared offset, the right offset and the
	 * stereo mode in the stereo model.
	 * 
	 * @param evt the event that comes in for changing.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		
		// Property names are matched ignoring case, unlike in the other listeners on this model.
		if (name.equalsIgnoreCase("shared_offset")) {
			refreshOffset();
		} else if (name.equalsIgnoreCase("right_offset")) {
			refreshRightOffset();
		} else if (name.equalsIgnoreCase("stereo_mode")) {
			refreshStereoMode();
		}
		
	}
	
	public JPanel getPanel() {
		return mainPanel;
	}
	
	class ViewPortChangeListener implements ChangeListener {

		/**
		* Gets sent when the monitored viewport changes. The new view
		* position is stored in the model as the shared offset.
		*/
		public void stateChanged(ChangeEvent e) {
			// Any exception is dropped, including ones thrown by listeners of "shared_offset", so
			// scrolling continues.
			try {
				if (e.getSource() instanceof JViewport) {
					Point p = ((JViewport) e.getSource()).getViewPosition();
					// The view position is stored as a double point, so refreshOffset() later
					// rounds it back to ints.
					Point2D.Double pd = new Point2D.Double(p.x, p.y);
					stereoModel.setProperty("shared_offset", pd);
				}
			} catch (Exception ee) {
				//exceptions here are ignored
			}
		}
	}
}
