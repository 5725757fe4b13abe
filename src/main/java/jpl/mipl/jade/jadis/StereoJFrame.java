package jpl.mipl.jade.jadis;

import javax.swing.JFrame;

/**
 * A frame whose {@link StereoJPanel}s show stereo pairs in the frame's
 * stereo mode.  Hardware (quad-buffered) stereo needs a stereo display
 * device, which is not supported here: {@link #isStereoHardwareAvailable()}
 * is false and hardware mode shows the left eye alone.
 */
public class StereoJFrame extends JFrame {

	/** no stereo: the left eye is shown alone */
	public static final int STEREO_NONE = 4;
	/** red (left eye) / cyan (right eye) anaglyph */
	public static final int STEREO_ANAGLYPH = 5;
	/** hardware stereo */
	public static final int STEREO_HARDWARE = 6;

	/**
	 * A frame starts with no stereo.
	 */
	protected int stereoMode = STEREO_NONE;

	public StereoJFrame() {
		super();
	}

	public StereoJFrame(String title) {
		super(title);
	}

	public boolean isStereoHardwareAvailable() {
		return false;
	}

	public int getStereoMode() {
		return stereoMode;
	}

	/**
	 * Sets the stereo mode and repaints the frame.
	 */
	public void setStereoMode(int mode) {
		stereoMode = mode;
		// Panels read the mode while painting, so a repaint is what makes them show the new mode.
		repaint();
	}
}
