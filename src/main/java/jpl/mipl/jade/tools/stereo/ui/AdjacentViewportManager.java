/*
 * Keeps the left and right viewports scrolled in step through a shared property model. The left
 * viewport's position is stored as "shared_offset", and the right one's as "right_offset",
 * measured relative to the left. When either property changes, both viewports are repositioned
 * from the model. The manager listens to the model from construction until nullify, and to the
 * viewports between setScrollPanes and reset.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class AdjacentViewportManager implements ChangeListener, PropertyChangeListener {

	// NOTE this assumes there'll be a fixed number of scroll panes..
	//
	protected JScrollPane[] panes;
	/**
	 * Index 0 holds the left pane and its viewport, index 1 the right.
	 */
	protected JViewport[] ports; 
	protected PropertyManager model;
	
	public AdjacentViewportManager (PropertyManager model) {
		super();
		
		this.model = model;
		
		int size = 2;
		panes = new JScrollPane[size];
		ports = new JViewport[size];
		
		// On freshly created arrays this only leaves both slots null, because no viewport has a
		// listener yet.
		reset();
		
		this.model.addPropertyChangeListener (this);
	}	
	
	public AdjacentViewportManager (PropertyManager propertyManager, 
			JScrollPane leftScrollPane, 
			JScrollPane rightScrollPane) {
		
		this (propertyManager);
		setScrollPanes (leftScrollPane, rightScrollPane);
	}
	
    /**
     * After this call, neither viewport changes nor model changes reach this manager.
     */
    public void nullify() {
    	reset();
    	
		model.removePropertyChangeListener(this);
    }
    
	/**
	 * The listener is removed before the reference is dropped, so a viewport that has been
	 * replaced stops notifying this manager.
	 */
	public void reset() {
		for (int i = 0; i < panes.length; i++) {
			if (null != ports[i]) {
				ports[i].removeChangeListener (this);
			}
			ports[i] = null;
			panes[i] = null;
		}
	}
	/**
	 * Calling reset first keeps viewports from an earlier call from holding this listener. Either
	 * pane may be null, and its slot then stays unlinked.
	 */
	public void setScrollPanes (JScrollPane leftScrollPane, JScrollPane rightScrollPane) {
		reset();
		
		panes[0] = leftScrollPane;
		panes[1] = rightScrollPane;
		
		ports[0] = leftScrollPane != null ? leftScrollPane.getViewport() : null;
		ports[1] = rightScrollPane != null ? rightScrollPane.getViewport() : null;
        
		for (int i = 0; i < ports.length; i++) {
			if (null != ports[i]) {
				ports[i].addChangeListener (this);
			}
		}
	}
	
	/* 
	 * Listens for individual viewport change events and coordinates
	 * with other viewport.
	 */
	public void stateChanged(ChangeEvent e) {
        try {
        	if (e.getSource() instanceof JViewport) {
        		JViewport source = (JViewport) e.getSource();
        		// Despite the name, this is the position of whichever viewport fired the event.
        		Point positionLeft = source.getViewPosition(); 
	                        
	            if (source == ports[0]) {
	                	// LEFT VIEWPORT
	                	Point2D.Double sharedOffset = new Point2D.Double (positionLeft.x, positionLeft.y);
	                    
	                	// If the model notifies its listeners, propertyChange here repositions
	                	// both viewports from the stored offsets.
	                	model.setProperty ("shared_offset", sharedOffset);
                    } else if (source == ports[1]) {
                    	// RIGHT VIEWPORT: store its offset relative to the left one
                		model.setProperty ("right_offset", 
	                				new Point2D.Double (
	                					positionLeft.x - ports[0].getViewPosition().x, 
	                					positionLeft.y - ports[0].getViewPosition().y));
                    }
        		}
        } catch (Exception e2) {
        }
    }
	
	/**
	 * Example: shared_offset (100,50) and right_offset (30,0) move the left viewport to (100,50)
	 * and the right one to (130,50). The int casts truncate any fractional offsets.
	 */
	protected void updateViewportsFromModel() {

		Point2D sharedOffset = (Point2D)model.getProperty ("shared_offset");
		Point2D rightOffset = (Point2D)model.getProperty ("right_offset");
		
		// Nothing moves until both offsets have been stored at least once.
		if ((null == sharedOffset) || (null == rightOffset)) {
			return;
		}
		
		if ((ports[0] == null) || (ports[1] == null)) {
			return;
		}
		
    	Point pointLeft = new Point ((int)sharedOffset.getX(), (int)sharedOffset.getY());
    	Point pointRight = new Point ((int)(sharedOffset.getX() + rightOffset.getX()),
				(int)(sharedOffset.getY() + rightOffset.getY()));
		
    	updateViewport (ports[0], pointLeft);
    	updateViewport (ports[1], pointRight);
	}

	public void propertyChange (PropertyChangeEvent event) {
		String propertyName = event.getPropertyName();
		
		if (propertyName.equals ("shared_offset") ||
			propertyName.equals ("right_offset")) {

			updateViewportsFromModel();
		}
	}
	
	/**
	 * The listener is detached while the position is set, so this programmatic move does not fire
	 * stateChanged. Without that, the offsets would be written back to the model and trigger
	 * another update.
	 */
	protected void updateViewport (JViewport viewport, Point point) {
		viewport.removeChangeListener (this);
		viewport.setViewPosition (point);
		viewport.addChangeListener (this);
	}
}
