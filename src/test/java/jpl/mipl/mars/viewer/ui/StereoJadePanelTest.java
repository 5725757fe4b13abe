/*
 * Shows two constant grey images, 200 on the left and 100 on the right, in a StereoJadePanel
 * inside a StereoJFrame. It then samples the centre of the painted view under two stereo modes.
 */
package jpl.mipl.mars.viewer.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;

import org.junit.Test;

import jpl.mipl.jade.jadis.StereoJFrame;

public class StereoJadePanelTest {

	@Test
	public void anaglyphShowsLeftInRedAndRightInCyanStereoOffShowsLeft() {
		StereoJadePanel panel = new StereoJadePanel(constant(200), constant(100));
		StereoJFrame frame = new StereoJFrame();
		frame.add(panel.getScroller());
		frame.pack();
		Component view = panel.getScroller().getViewport().getView();

		frame.setStereoMode(5);
		// Red comes from the left image (200 = 0xc8), and green and blue come from the right image
		// (100 = 0x64).
		assertEquals(0xc86464, pixel(view));
		frame.setStereoMode(4);
		// With stereo off only the left image shows, at grey 200 in every channel.
		assertEquals(0xc8c8c8, pixel(view));
		frame.dispose();
	}

	private static int pixel(Component c) {
		BufferedImage shot = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		c.paint(shot.getGraphics());
		return shot.getRGB(c.getWidth() / 2, c.getHeight() / 2) & 0xffffff;
	}

	private static RenderedImage constant(int value) {
		ParameterBlockJAI pb = new ParameterBlockJAI("constant");
		pb.setParameter("width", 40f);
		pb.setParameter("height", 30f);
		pb.setParameter("bandValues", new Byte[] { (byte) value });
		return JAI.create("constant", pb);
	}
}
