package jpl.mipl.jade.tools.stereo.ui;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JViewport;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.mars.viewer.api.PropertyManager;

public class DualPanelMouseListener extends MouseAdapter implements MouseMotionListener, PropertyChangeListener 
{
    boolean enabled;
    PropertyManager model;
    JadeDisplay display;
    JViewport viewport;
    String propertyName;
    
    /**
     * Creates a MouseListener for both left and right image panels. This allows for 
     * mouse coordinate on each panel (translated into image coords) to be extracted 
     * and stored in the associated property
     * @param vp The viewport which is displaying the image and listening for events. Note
     * that some event are redispatched to the viewport since the listener is attached
     * to the display itself. 
     * @param disp The display associated with this mouse listener.
     * @param m The model used to update the associated mouse coordinate
     * @param propertyName The model property name that stores the coordinate of this
     * particular mouse listener. 
     */
    public DualPanelMouseListener(JViewport vp, JadeDisplay disp, PropertyManager m, String propertyName ) {
        
        viewport = vp;
        display = disp;
        model = m;
        this.propertyName = propertyName;
        init();
    }
    
    protected void init() {
        // enabled is the inverse of cursor_locked and is updated by propertyChange afterwards.
        // While it is false, moves and exits leave the stored coordinate alone, so a planted
        // cursor stays put.
        enabled = !model.getBooleanProperty("cursor_locked");
        model.addPropertyChangeListener(this);
    }

    
    
    @Override
    public void mouseExited(MouseEvent e) {
        if (enabled) {
            // store "out-of-range" values.
            updateCoordinates(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }

    }
    
    @Override
    public void mouseMoved(MouseEvent e) {
        // The position is read before redispatch, which shifts the event point and then shifts it
        // back.
        int x = e.getX();
        int y = e.getY();
        
        // Always pass the event on to the parent container
        redispatch(e);
        if (enabled) {
            reactMouseMove(x,y);
        }
    }
    
    protected void reactMouseMove(int x, int y) {
        // With no image loaded, nothing is stored.
        if (display.getImage() == null) {
            return;
        }
        Point p = viewport.getViewPosition(); // upper left corner of the image
        // in the view port
        int actualx = (x + p.x);
        int actualy = (y + p.y);
        if (enabled) {
            updateCoordinates(actualx,actualy);
        }
    }
    
    protected void togglePlanted() {
        boolean b = model.getBooleanProperty("cursor_locked");
        model.setProperty("cursor_locked", !b);
    }
    protected void toggleAlwaysShow() {
        boolean b = model.getBooleanProperty("cursor_show_system");
        model.setProperty("cursor_show_system", !b);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        
        redispatch(e);

        // Ctrl+button 1 toggles cursor_locked, and Ctrl+Shift+button 1 toggles cursor_show_system
        // instead. Every click is still passed on to the parent.
        if (e.getButton() == MouseEvent.BUTTON1 && e.isControlDown() && !e.isShiftDown()) {
            togglePlanted();
            // this is needed in order to reactivate the planted cursors.
            if ( enabled ) {
                reactMouseMove(e.getX(),e.getY());
            }
        } else if ( e.getButton() == MouseEvent.BUTTON1 && e.isControlDown() ) {
            toggleAlwaysShow();
        }

    }
    
    @Override
    public void mouseDragged(MouseEvent e) {
        redispatch(e);
        
    }
    
    /**
     * The mouse listener is attached directly to the display
     * therefore if the event is not redispatched to the parent container, 
     * the ScrollPane will not work. 
     * @param e
     */
    public void redispatch(MouseEvent e) {
        // move the event to the container and redispatch it
        Point location = e.getComponent().getLocation();
        // The point moves into parent coordinates. A display at (4,4) with point (10,10) sends
        // (14,14) to the parent.
        e.translatePoint(location.x, location.y);
        e.getComponent().getParent().dispatchEvent(e);
        // move the event back to the original component
        e.translatePoint(-location.x, -location.y);
    }
    /**
     * This should be called whenever the display has been reloaded
     * or changed. This is a consequence of attaching the mouse 
     * listener directly to the display rather than the view port. 
     */
    public void reset() {
        // This re-enables tracking whatever cursor_locked currently holds, and it clears the
        // stored coordinate.
        enabled = true;
        //reset the coordinates
        updateCoordinates(Integer.MIN_VALUE,Integer.MIN_VALUE);
    }
    
    /**
     * Stores the significant (image) value in the model. The associated cursor listens on this
     * property and updates itself. When a coordinate does not make sense (outside the bounds
     * of the image, for example), pass (Integer.MIN_VALUE,Integer.MIN_VALUE) and null is stored.
     * @param x
     * @param y
     */
    protected void updateCoordinates(int x, int y) {
        Point p = null;
        // If either coordinate is the sentinel, null is stored in place of a Point.
        if ( x==Integer.MIN_VALUE || y==Integer.MIN_VALUE ) {
            ; // no point is created.
        } else {    
            p = new Point(x,y);
        }
        model.setProperty(propertyName,p);
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();
        if ( prop.equalsIgnoreCase("cursor_locked"))
        {
            // The new value is unboxed, so it must be a Boolean.
            enabled = !(Boolean)evt.getNewValue();
        }
        else if ( prop.equalsIgnoreCase("cursor_show_system"))
        {
            boolean b = (Boolean)evt.getNewValue();
        }
    }

    
}
