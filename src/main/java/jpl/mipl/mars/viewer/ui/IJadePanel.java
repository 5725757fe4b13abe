/*
 * Contract for a panel holding either one image display (TYPE_MONO) or two stereo displays
 * (TYPE_STEREO), giving access to its scroller, images, name and cursor overlay.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.image.RenderedImage;

import javax.swing.JScrollPane;

public interface IJadePanel {

	public static final int TYPE_MONO   = 0;   // jade panel contains 1 display
	public static final int TYPE_STEREO = 1;   // jade panel contains 2 stereo displays
	

	int getType();
	
	JScrollPane getScroller();
	void setImages(RenderedImage[] images);
    
    void nullify();
        
    public void setName(String name);
    public String getName();
    
    public JadePanelCursorOverlay getOverlay();    
}
