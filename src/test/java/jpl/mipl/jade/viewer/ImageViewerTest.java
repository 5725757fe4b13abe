package jpl.mipl.jade.viewer;

import static jpl.mipl.SwingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.DataBuffer;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JViewport;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.ui.ImageSetPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageViewerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File vicar(String name, int value) throws Exception {
		File f = tmp.newFile(name);
		assertTrue(ImageIO.write(image(DataBuffer.TYPE_BYTE, 1, 40, 30, (x, y, b) -> (x + y + value) & 255), "vicar", f));
		return f;
	}

	/** ImageViewer image imgType bgimage bgType: the image as its type's content, the background beside it */
	@Test
	public void startsWithImageOfAProductTypeAndBackground() throws Exception {
		System.setProperty("miv.prefs.off", "true");
		String image = vicar("range.img", 0).getPath(), background = vicar("edr.img", 9).getPath();
		final ImageViewer[] viewer = new ImageViewer[1];
		edt(() -> viewer[0] = new ImageViewer(image, "MER:RNG", background, "EDR"));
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
		String merged = "Merged Images (" + vicar("r.img", 0) + ", " + vicar("g.img", 60) + ", " + vicar("b.img", 120) + ")";
		final String background = vicar("bg.img", 9).getPath();
		final ImageViewer[] viewer = new ImageViewer[1];
		edt(() -> viewer[0] = new ImageViewer());
		final ImageViewPanel panel = viewer[0].panel;
		waitFor(() -> panel._fileOpenDialog != null && panel._fileOpenDialog.isShowing());
		ImageViewFileSelectDialog d = panel._fileOpenDialog;
		edt(() -> {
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
		JViewport port = find(set, JViewport.class, v -> v.isShowing() && v.getView() instanceof JadeDisplay);
		edt(() -> {
			for (MouseEvent e : new MouseEvent[] {
					new MouseEvent(port, MouseEvent.MOUSE_MOVED, 0, 0, 12, 7, 0, false),
					new MouseEvent(port, MouseEvent.MOUSE_CLICKED, 0, InputEvent.ALT_DOWN_MASK, 12, 7, 1, false, MouseEvent.BUTTON1) })
				port.dispatchEvent(e);
		});
		assertEquals(new Point(12, 7), set.getStateInterface().getPlantedCursor());

		edt(panel.main_reload_item::doClick);
		RdrResult reloaded = waitForViews(panel, loaded);
		assertNotSame(loaded, reloaded);
		flush();
		ImageSetPanel reloadedSet = (ImageSetPanel) panel.view_panel.getActivePanel();
		assertEquals(new Point(12, 7), reloadedSet.getStateInterface().getPlantedCursor());
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** Waits until the panel shows images other than old; they */
	static RdrResult waitForViews(ImageViewPanel panel, RdrResult old) throws Exception {
		Object[] views = new Object[1];
		waitFor(() -> (views[0] = panel._model.getProperty("rdr_views")) != null && views[0] != old);
		return (RdrResult) views[0];
	}
}
