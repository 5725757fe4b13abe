/*
 * Shows two image displays in a split pane, side by side or stacked, and keeps them linked through
 * two shared models. Construction reads the stereo state from the property manager and builds the
 * displays, scroll syncing and mouse tracking. It then listens to that state so that
 * "adjacent_orientation" changes reshape the split. Images are supplied afterwards through
 * setImages, and refreshImages pushes them into both displays.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.BorderLayout;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.jade.tools.stereo.api.StereoState.AdjacentOrientation;
import jpl.mipl.mars.viewer.api.PropertyManager;

public class AdjacentDualPanels implements IDualPanels, PropertyChangeListener {

	JPanel mainPanel;
	JSplitPane splitPane;

	AdjacentOrientation orientation;
	
	PropertyManager model;
	StereoState stereoModel;
	
	JScrollPane leftScrollPane;
	JScrollPane rightScrollPane;
	
	JadeDisplay leftDisplay;
	JadeDisplay rightDisplay;
	
	RenderedImage leftImage;
	RenderedImage rightImage;
	
	JViewport leftViewport;
	JViewport rightViewport;
	
	AdjacentViewportManager viewportManager;
	
	DualPanelMouseListener leftListener;
	DualPanelMouseListener rightListener;
	
	ContentTriple currentTriple;
	
	DualPanelMouseTrackOverlay leftMouseTracker;
	DualPanelMouseTrackOverlay rightMouseTracker;
	
	ModelToMouseTrackerSync lModelTrackerSync;
	ModelToMouseTrackerSync rModelTrackerSync;
	
	StereoModelToMouseTrackSync sModelTrackSync;
	
	public AdjacentDualPanels (PropertyManager model) {
		this.model = model;
		
		init();
	}
	
	/**
	 * The stereo state must be fetched before buildUi, which hands it to the viewport manager and
	 * the track sync. The orientation read here picks the initial split direction. The listener is
	 * added only after the split pane exists, so an orientation event cannot reach setOrientation
	 * while splitPane is still null.
	 */
	protected void init() {
		// watch for state changes..
		stereoModel = (StereoState)model.getProperty ("stereo_ui_model");
		
		orientation = stereoModel.getAdjacentOrientation();
		buildUi();
		
		stereoModel.addPropertyChangeListener (this);
	}
	
	protected void buildUi() {
		
		// build ui
		leftScrollPane = JadeDisplay.createDisplay (leftImage, 500, 500, false);
		rightScrollPane = JadeDisplay.createDisplay (rightImage, 500, 500, false);
		
		leftViewport = leftScrollPane.getViewport();
		rightViewport = rightScrollPane.getViewport();
		
		// The cast depends on createDisplay installing a JadeDisplay as the viewport's view.
		leftDisplay = (JadeDisplay)leftViewport.getView();
		rightDisplay = (JadeDisplay)rightViewport.getView();
		
		int splitOrientation = orientation == AdjacentOrientation.HORIZONTAL ? 
				JSplitPane.HORIZONTAL_SPLIT :
				JSplitPane.VERTICAL_SPLIT;
		
		mainPanel = new JPanel (new BorderLayout());
		splitPane = new JSplitPane (splitOrientation, leftScrollPane, rightScrollPane);
		// A weight of 0.5 shares any extra space equally between the two panes when the split pane
		// is resized.
		splitPane.setResizeWeight (0.5);
		
		mainPanel.add (splitPane, BorderLayout.CENTER);		
		
		// add viewport syncronizer
		viewportManager = new AdjacentViewportManager (stereoModel);
		viewportManager.setScrollPanes (leftScrollPane, rightScrollPane);
		
		// add mouse position tracker
        leftListener = new DualPanelMouseListener (leftViewport, leftDisplay,
        		model, "left_mouse_coordinate");
        leftViewport.addMouseListener(leftListener);
        leftViewport.addMouseMotionListener(leftListener);
        
        rightListener = new DualPanelMouseListener (rightViewport, rightDisplay,
        		model, "right_mouse_coordinate");
        rightViewport.addMouseListener(rightListener);
        rightViewport.addMouseMotionListener(rightListener);

        // use two independent overlays..
        leftMouseTracker = new DualPanelMouseTrackOverlay (leftDisplay);
        rightMouseTracker = new DualPanelMouseTrackOverlay (rightDisplay);
        
        leftDisplay.addOverlayPainter(leftMouseTracker);
        rightDisplay.addOverlayPainter(rightMouseTracker);
        
        // Each tracker overlay gets its own sync from the property manager. The stereo-state sync
        // below is shared by both trackers.
        lModelTrackerSync = new ModelToMouseTrackerSync (model, leftMouseTracker);
        rModelTrackerSync = new ModelToMouseTrackerSync (model, rightMouseTracker);
        
        sModelTrackSync = new StereoModelToMouseTrackSync (stereoModel, 
                leftMouseTracker, rightMouseTracker);
	}
	
	/**
	 * This is a no-op when the orientation is unchanged. Otherwise both panes are removed and
	 * re-added after the orientation switch, so they land in the first (left/top) and second
	 * (right/bottom) slots. The split is then revalidated so it lays out again.
	 */
	public void setOrientation (AdjacentOrientation orientation) {
		if (orientation != this.orientation) {
			this.orientation = orientation;
			int splitOrientation = this.orientation == AdjacentOrientation.HORIZONTAL ? 
					JSplitPane.HORIZONTAL_SPLIT :
					JSplitPane.VERTICAL_SPLIT;
			
			// remove components
			splitPane.remove (leftScrollPane);
			splitPane.remove (rightScrollPane);
			splitPane.setOrientation (splitOrientation);
			
			splitPane.setResizeWeight (0.5);
			
			splitPane.setLeftComponent (leftScrollPane);
			splitPane.setRightComponent (rightScrollPane);
			
			splitPane.invalidate();
			splitPane.revalidate();
		}
	}
	
	/**
	 * Passing null keeps the previously loaded images, because refreshImages only replaces them
	 * when a triple is present.
	 */
	public void setImages (ContentTriple triple) {
		this.currentTriple = triple;
		refreshImages();
	}
	
	public void refreshImages() {
		if (null != currentTriple) {
			// A non-null triple must have both a left and a right image, or these calls fail.
			leftImage = currentTriple.getLeftImage().getImage();
			rightImage = currentTriple.getRightImage().getImage();
		}
		
		// With no triple ever set, both displays are given null images.
		leftDisplay.setImage (leftImage);
		rightDisplay.setImage (rightImage);
	}
	
	/**
	 * All three containers are invalidated first, then revalidated, so one layout pass sees every
	 * component marked as stale.
	 */
	public void revalidate() {
		mainPanel.invalidate();
		leftScrollPane.invalidate();
		rightScrollPane.invalidate();
		
		leftScrollPane.revalidate();
		rightScrollPane.revalidate();
		
		mainPanel.revalidate();
	}
	
	public JPanel getPanel () {
		return mainPanel;
	}

	protected void refreshOrientation() {
		AdjacentOrientation adjacentOrientation = stereoModel.getAdjacentOrientation();
		
		// This check repeats the one in setOrientation, so an event carrying the current
		// orientation changes nothing.
		if (adjacentOrientation != orientation) {
			setOrientation(adjacentOrientation);
		}
	}
	
	public void propertyChange(PropertyChangeEvent event) {
		// The name match ignores case, and every other stereo-state property is ignored here.
		if (event.getPropertyName().equalsIgnoreCase (
				"adjacent_orientation")) {

			refreshOrientation();
		}
		
	}
}
