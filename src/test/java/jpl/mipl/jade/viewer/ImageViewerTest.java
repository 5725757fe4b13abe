package jpl.mipl.jade.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.ui.ImageSetPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageViewerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File image(String name, int value) throws Exception {
		BufferedImage b = new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++)
				b.getRaster().setSample(x, y, 0, (x + y + value) & 255);
		File f = tmp.newFile(name);
		assertTrue(ImageIO.write(b, "vicar", f));
		return f;
	}

	/** ImageViewer image imgType bgimage bgType: the image as its type's content, the background beside it */
	@Test
	public void startsWithImageOfAProductTypeAndBackground() throws Exception {
		System.setProperty("miv.prefs.off", "true");
		String image = image("range.img", 0).getPath(), background = image("edr.img", 9).getPath();
		final ImageViewer[] viewer = new ImageViewer[1];
		SwingUtilities.invokeAndWait(() -> viewer[0] = new ImageViewer(image, "MER:RNG", background, "EDR"));
		List<?> contents = waitForViews(viewer[0].panel, null).getRdrsFor(RdrResult.DEFAULT_KEY);
		assertEquals("range", ((RdrImageContent) contents.get(0)).getImageTypeId());
		assertEquals(image, ((RdrImageContent) contents.get(0)).getFilepath());
		assertEquals(background, ((RdrImageContent) contents.get(1)).getFilepath());
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** Open Image with three files merged into one image and a background; plant the cursor; Reload keeps it */
	@Test
	public void openMergedImagesWithBackgroundAndReloadKeepingPlantedCursor() throws Exception {
		System.setProperty("miv.prefs.off", "true");
		String merged = "Merged Images (" + image("r.img", 0) + ", " + image("g.img", 60) + ", " + image("b.img", 120) + ")";
		final String background = image("bg.img", 9).getPath();
		final ImageViewer[] viewer = new ImageViewer[1];
		SwingUtilities.invokeAndWait(() -> viewer[0] = new ImageViewer());
		final ImageViewPanel panel = viewer[0].panel;
		ImageViewFileSelectDialog dialog = null;
		for (int i = 0; i < 100 && (dialog == null || !dialog.isShowing()); i++) {
			Thread.sleep(100);
			dialog = panel._fileOpenDialog;
		}
		final ImageViewFileSelectDialog d = dialog;
		SwingUtilities.invokeAndWait(() -> {
			d.img_name_field.setText(merged);
			d.type_box.setSelectedItem("Image");
			d.src_name_field.setText(background);
			d.ok_button.doClick();
		});
		RdrResult loaded = waitForViews(panel, null);
		flush();
		assertFalse(d.isShowing());
		List<?> contents = loaded.getRdrsFor(RdrResult.DEFAULT_KEY);
		assertEquals(2, contents.size());
		assertEquals(3, ((RdrImageContent) contents.get(0)).getImage().getSampleModel().getNumBands());
		assertEquals(background, ((RdrImageContent) contents.get(1)).getFilepath());

		final ImageSetPanel set = (ImageSetPanel) panel.view_panel.getActivePanel();
		final JViewport port = viewport(set);
		SwingUtilities.invokeAndWait(() -> {
			for (MouseEvent e : new MouseEvent[] {
					new MouseEvent(port, MouseEvent.MOUSE_MOVED, 0, 0, 12, 7, 0, false),
					new MouseEvent(port, MouseEvent.MOUSE_CLICKED, 0, InputEvent.ALT_DOWN_MASK, 12, 7, 1, false, MouseEvent.BUTTON1) })
				port.dispatchEvent(e);
		});
		assertEquals(new Point(12, 7), set.getStateInterface().getPlantedCursor());

		SwingUtilities.invokeAndWait(() -> panel.main_reload_item.doClick());
		RdrResult reloaded = waitForViews(panel, loaded);
		assertNotSame(loaded, reloaded);
		flush();
		ImageSetPanel reloadedSet = (ImageSetPanel) panel.view_panel.getActivePanel();
		assertEquals(new Point(12, 7), reloadedSet.getStateInterface().getPlantedCursor());
		for (Window w : Window.getWindows())
			w.dispose();
	}

	static JViewport viewport(java.awt.Container c) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof JViewport && k.isShowing() && ((JViewport) k).getView() instanceof jpl.mipl.jade.JadeDisplay)
				return (JViewport) k;
			if (k instanceof java.awt.Container) {
				JViewport v = viewport((java.awt.Container) k);
				if (v != null)
					return v;
			}
		}
		return null;
	}

	static RdrResult waitForViews(ImageViewPanel panel, RdrResult old) throws Exception {
		for (int i = 0; i < 100; i++) {
			flush();
			Object r = panel._model.getProperty("rdr_views");
			if (r != null && r != old)
				return (RdrResult) r;
			Thread.sleep(100);
		}
		throw new AssertionError("no images shown");
	}

	static void flush() throws Exception {
		for (int i = 0; i < 3; i++)
			SwingUtilities.invokeAndWait(() -> { });
	}
}
