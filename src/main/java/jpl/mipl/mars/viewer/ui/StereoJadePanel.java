/*
 * Shows a left and a right image side by side in stereo: each goes into its own JadeDisplay, both
 * sit in a StereoJPanel, and that panel is the view of a scroll pane that the mouse can scroll.
 * One mouse-track overlay is shared by both displays. A repaint mode read once from a system
 * property applies to every display built afterwards. setImages swaps what each eye shows, and
 * nullify clears the images and drops the displays and scroll pane.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.image.RenderedImage;

import javax.swing.JScrollPane;

import jpl.mipl.jade.JViewportImage;
import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.jade.MouseScroller;
import jpl.mipl.jade.jadis.StereoJPanel;

public class StereoJadePanel implements IJadePanel {
    
    RenderedImage leftImage;
    RenderedImage rightImage;

    JadeDisplay leftDisplay;  // left and right eye displays
    JadeDisplay rightDisplay;
    JScrollPane scrollPane;
    MouseScroller mouseScroller;
    
    protected int width = 300;
    protected int height = 300;
    
    protected JadePanelMouseTrackOverlay mouseTracker;
    
    static boolean configLoaded = false;
    /**
     * Shared by all instances and read only when a panel is built, so displays that already exist
     * keep the mode they started with.
     */
    static int repaintMode = 2;
    
    public StereoJadePanel(RenderedImage lImage, RenderedImage rImage) {
    	leftImage = lImage;
    	rightImage = rImage;
    	
    	init();
    }

    protected void init() {
    	loadConfiguration();

        // create display
        leftDisplay = new JadeDisplay(leftImage, null, repaintMode, false);
        rightDisplay = new JadeDisplay(rightImage, null, repaintMode, false);

        StereoJPanel panel = new StereoJPanel();
        panel.add(leftDisplay, "Left");
        panel.add(rightDisplay, "Right");
        
        JViewportImage vp = new JViewportImage();
        vp.setView(panel);
        
        scrollPane = new JScrollPane();
        scrollPane.setViewport(vp);
        
        mouseScroller = new MouseScroller(scrollPane.getViewport());
        
        // The tracker is tied to the left display but painted on both, so the cursor mark shows in
        // each eye's view.
        mouseTracker = new JadePanelMouseTrackOverlay(leftDisplay);
        mouseTracker.setStereoEnabled(true);

        leftDisplay.addOverlayPainter(mouseTracker);
        rightDisplay.addOverlayPainter(mouseTracker);
    }
    
    


    @Override
    public JScrollPane getScroller() {
        return scrollPane;
    }

    @Override
    public int getType() {
        return 1;
    }

    
    @Override
    public void setImages(RenderedImage [] images) {        
        if (images == null || images.length == 0) {
           rightImage = null;
           leftImage = null;
           leftDisplay.setImage(leftImage);
           rightDisplay.setImage(rightImage);
           return;
        }
        
        // With one image, both eyes show the same image; with three or more, only images[0] and
        // images[1] are used.
        if (images.length == 1) {
        	leftImage = rightImage = images[0];
        	leftDisplay.setImage(leftImage);
        	rightDisplay.setImage(rightImage);
        }
        else {
        	leftImage 	= images[0];
        	rightImage 	= images[1];
        	leftDisplay.setImage(leftImage);
        	rightDisplay.setImage(rightImage);
        }

    }

    @Override
    public void nullify() {
       // clear out references so garbage collected.
       setImages(null);

       // After this, setImages would hit the null displays, and getName returns null.
       leftDisplay = null;
       rightDisplay = null;
       scrollPane = null;
       
    }
    
    
    @Override
    public void setName(String label) {
        if (scrollPane != null) {
            scrollPane.setName(label);
        }
    }

    @Override
    public String getName() {
        if (scrollPane == null) return null;
        return scrollPane.getName();
    }
    
    
    @Override
    public JadePanelCursorOverlay getOverlay() {
        
        return mouseTracker;
    }
    
    
	 /**
	  * Populates static config data from configured system properties, loaded only once
	  */
	protected static void loadConfiguration() {
		if (configLoaded) return;
		
		String str;
		
		str = System.getProperty("jade.repaint.immediate");
		// Boolean.parseBoolean accepts "true" in any letter case; any other value leaves the
		// default mode of 2.
		if (str != null && Boolean.parseBoolean(str)) {
			repaintMode = 0;
		}
		
		
		configLoaded = true;
	}



    
}
