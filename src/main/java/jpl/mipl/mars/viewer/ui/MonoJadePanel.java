/*
 * Shows one RenderedImage in a JadeDisplay inside a scroll pane, with a mouse-tracking overlay
 * painted over it. A static initializer reads the repaint mode from system properties once per
 * class load, and each new panel applies that mode in init. setImages displays only the first
 * image of the array. nullify clears the image, removes the overlay and drops the scroll pane,
 * after which setName does nothing and getName returns null.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.image.RenderedImage;

import javax.swing.JScrollPane;

import jpl.mipl.jade.JadeDisplay;

/**
 * Provides a panel which displays a single RenderedImage using JadeDisplay.
 * 
 */
public class MonoJadePanel implements IJadePanel {
	protected JadeDisplay display;

	protected RenderedImage image;

	protected JScrollPane scrollPane;
	
	protected int width = 300;
	protected int height = 300;

	protected JadePanelMouseTrackOverlay mouseTracker; 

	protected static boolean __configLoaded = false;
	
	/**
	 * Repaint policy passed to the JadeDisplay: 0 repaints immediately,
	 * 1 uses deferred repaint, 2 uses the cached repaint strategy.
	 * 
	 * By default, the cached repaint strategy is used.  
	 */
	protected static int __repaintMode = 2;

	static {
		loadConfiguration();
	}

	public MonoJadePanel(RenderedImage image) {
		super();
		this.image = image;
		init();
	}

	protected void init() {
		scrollPane = JadeDisplay.createDisplay(image, width, height, true);
		// createDisplay places the JadeDisplay as the viewport's view, so the cast recovers it for
		// setting the overlay and the repaint policy.
		display = (JadeDisplay) scrollPane.getViewport().getView();
		mouseTracker = new JadePanelMouseTrackOverlay(display); 
		display.addOverlayPainter(mouseTracker);
		
		display.setRepaintPolicy(__repaintMode);
	}

	public JScrollPane getScroller() {
		return scrollPane;
	}

	public int getType() {
		return 0;
	}

	public void setImages(RenderedImage[] images) {
		if ((images == null) || (images.length == 0)) {
			image = null;
			display.setImage(image);
			return;
		}

		// Elements after the first are ignored. invalidate, revalidate and repaint make the scroll
		// pane pick up the new image size.
		if (images.length > 0) { 
			image = images[0];

			display.setImage(image);
			display.invalidate();
			display.revalidate();
			display.repaint();
		}
	}

	public void nullify() {
		setImages(null);
		display.removeOverlayPainter(mouseTracker);
		mouseTracker.nullify();
		scrollPane = null;
	}

	public void setName(String name) {
		if (scrollPane != null)
			scrollPane.setName(name);
	}

	public String getName() {
		return (scrollPane == null) ? null : scrollPane.getName();
	}

	public JadePanelCursorOverlay getOverlay() {
		return mouseTracker;
	}

	protected static void loadConfiguration() {
		if (__configLoaded) return;		
		
		// A true jade.repaint.immediate selects mode 0. jade.repaint.mode is read afterwards and
		// wins when set: immediate=true with mode=cache ends at 2. An unrecognized mode string
		// leaves the earlier value in place.
		String isImmediate = System.getProperty("jade.repaint.immediate");

		if (isImmediate != null) {
			if (Boolean.parseBoolean(isImmediate))
				__repaintMode = 0;
		}
		
		String mode = System.getProperty("jade.repaint.mode");
		
		if (mode != null) {
			if (mode.equalsIgnoreCase("immediate"))
				__repaintMode = 0;
			else if (mode.equalsIgnoreCase("deferred"))
				__repaintMode = 1;
			else if (mode.equalsIgnoreCase("cache"))
				__repaintMode = 2;
		}
		
		__configLoaded = true;
	}
}
