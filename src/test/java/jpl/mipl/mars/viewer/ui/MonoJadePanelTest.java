/*
 * Builds a constant 160 x 120 grey image through a JAI scale and format chain, shows it in a
 * MonoJadePanel inside a frame, and then changes the scale upstream. A RepaintManager that records
 * every component marked dirty reveals whether the display repaints. The display's new size and
 * painted pixels are then checked.
 */
package jpl.mipl.mars.viewer.ui;

import static jpl.mipl.SwingTestSupport.flush;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

import jpl.mipl.jade.JadeDisplay;

public class MonoJadePanelTest {

	@Test
	public void zoomUpstreamRepaintsDisplayAtNewSize() throws Exception {
		ParameterBlockJAI cpb = new ParameterBlockJAI("constant");
		cpb.setParameter("width", 160f);
		cpb.setParameter("height", 120f);
		cpb.setParameter("bandValues", new Byte[] { (byte) 200 });
		ParameterBlockJAI spb = new ParameterBlockJAI("scale");
		spb.setSource(JAI.create("constant", cpb), 0);
		RenderedOp scale = JAI.create("scale", spb);
		ParameterBlockJAI fpb = new ParameterBlockJAI("format");
		fpb.setSource(scale, 0);
		final MonoJadePanel panel = new MonoJadePanel(JAI.create("format", fpb));
		final JadeDisplay display = (JadeDisplay) panel.getScroller().getViewport().getView();
		final List<JComponent> repainted = new CopyOnWriteArrayList<JComponent>();
		// The recording manager is installed before the frame is shown. Clearing the list after
		// the first flush leaves only the repaints caused by the zoom.
		RepaintManager.setCurrentManager(new RepaintManager() {
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				repainted.add(c);
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		final JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.add(panel.getScroller());
				frame.pack();
				frame.setVisible(true);
			}
		});
		flush();
		assertEquals(new Dimension(160, 120), display.getPreferredSize());
		repainted.clear();

		// Scaling by 3 in both axes gives 160 * 3 = 480 by 120 * 3 = 360. The new parameter block
		// is set on the upstream op, and the panel must follow that change.
		spb.setParameter("xScale", 3f);
		spb.setParameter("yScale", 3f);
		scale.setParameterBlock(spb);
		flush();

		assertTrue(repainted.contains(display));
		assertEquals(new Dimension(480, 360), display.getSize());
		BufferedImage shot = new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB);
		display.paint(shot.getGraphics());
		// Band value 200 is 0xc8, so grey reads 0xc8c8c8. The far corner (479, 359) shows the
		// enlarged area is actually drawn.
		assertEquals(0xc8c8c8, shot.getRGB(479, 359) & 0xffffff);
		assertEquals(0xc8c8c8, shot.getRGB(250, 200) & 0xffffff);
		frame.dispose();
	}
}
