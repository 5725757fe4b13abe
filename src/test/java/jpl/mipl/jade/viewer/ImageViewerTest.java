/*
 * Drives ImageViewer end to end on small VICAR files written into a temporary folder. Each test
 * builds the viewer on the Swing thread and waits, through waitForViews, until the panel's model
 * holds a new "rdr_views" result. It then checks the loaded contents, the planted cursor or the DN
 * Report, and disposes every window at the end. Reload and a second Open Image are detected the
 * same way: the previous result is passed in, so only a different object ends the wait. Pixel
 * values follow the formula in vicar, so dnAt can expect exact numbers.
 */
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
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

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
		// Each 40 x 30 byte sample is (x + y + value) & 255, so with value 0 the pixel at x 20, y
		// 10 holds 30, which dnAt reads as "dn = 30.0"; the mask keeps sums above 255 inside a
		// byte.
		assertTrue(ImageIO.write(image(DataBuffer.TYPE_BYTE, 1, 40, 30, (x, y, b) -> (x + y + value) & 255), "vicar", f));
		return f;
	}

	/** ImageViewer image imgType bgimage bgType: the image as its type's content, the background beside it */
	@Test
	public void startsWithImageOfAProductTypeAndBackground() throws Exception {
		System.setProperty("miv.prefs.off", "true");
		String image = vicar("range.img", 0).getPath(), background = vicar("edr.img", 9).getPath();
		// A one-slot array lets the lambda run on the Swing thread hand the viewer back, since
		// lambdas may only capture effectively final locals.
		final ImageViewer[] viewer = new ImageViewer[1];
		edt(() -> viewer[0] = new ImageViewer(image, "MER:RNG", background, "EDR"));
		// Waiting from null accepts the first result the model publishes.
		List<?> contents = waitForViews(viewer[0].panel, null).getRdrsFor(RdrResult.DEFAULT_KEY);
		assertEquals("range", ((RdrImageContent) contents.get(0)).getImageTypeId());
		assertEquals(image, ((RdrImageContent) contents.get(0)).getFilepath());
		assertEquals(background, ((RdrImageContent) contents.get(1)).getFilepath());
		// Disposing every window keeps frames and the DN Report from carrying over into later
		// tests in the same JVM.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** Open Image with three files merged into one image and a background; plant the cursor; Reload keeps it */
	@Test
	public void openMergedImagesWithBackgroundAndReloadKeepingPlantedCursor() throws Exception {
		System.setProperty("miv.prefs.off", "true");
		// Three files with offsets 0, 60 and 120 are named in one "Merged Images (...)" string,
		// which the dialog turns into a single three-band image.
		String merged = "Merged Images (" + vicar("r.img", 0) + ", " + vicar("g.img", 60) + ", " + vicar("b.img", 120) + ")";
		final String background = vicar("bg.img", 9).getPath();
		final ImageViewer[] viewer = new ImageViewer[1];
		edt(() -> viewer[0] = new ImageViewer());
		final ImageViewPanel panel = viewer[0].panel;
		// The no-argument viewer opens its file dialog by itself; the test waits until it is
		// showing before filling it.
		waitFor(() -> panel._fileOpenDialog != null && panel._fileOpenDialog.isShowing());
		ImageViewFileSelectDialog d = panel._fileOpenDialog;
		// The fields are filled and OK is pressed in one Swing task, so the dialog reads all three
		// values together.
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
		// Mouse events go to the showing viewport whose view is the JadeDisplay, as a pointer over
		// the image would send them.
		JViewport port = find(set, JViewport.class, v -> v.isShowing() && v.getView() instanceof JadeDisplay);
		edt(() -> {
			// The move comes first, so the Alt-click at (12, 7) happens over a known position; the
			// Alt-click plants the cursor there.
			for (MouseEvent e : new MouseEvent[] {
					new MouseEvent(port, MouseEvent.MOUSE_MOVED, 0, 0, 12, 7, 0, false),
					new MouseEvent(port, MouseEvent.MOUSE_CLICKED, 0, InputEvent.ALT_DOWN_MASK, 12, 7, 1, false, MouseEvent.BUTTON1) })
				port.dispatchEvent(e);
		});
		assertEquals(new Point(12, 7), set.getStateInterface().getPlantedCursor());

		// Reload must yield a different RdrResult object and a new active ImageSetPanel that still
		// holds the planted point.
		edt(panel.main_reload_item::doClick);
		RdrResult reloaded = waitForViews(panel, loaded);
		assertNotSame(loaded, reloaded);
		flush();
		ImageSetPanel reloadedSet = (ImageSetPanel) panel.view_panel.getActivePanel();
		assertEquals(new Point(12, 7), reloadedSet.getStateInterface().getPlantedCursor());
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** Without a background the DN window reads the pixels after Reload and a second Open Image as after the first load */
	@Test
	public void dnWindowReadsPixelsAfterReloadAndOpenWithoutBackground() throws Exception {
		System.setProperty("miv.prefs.off", "true");
		String image = vicar("edr.img", 0).getPath();
		final ImageViewer[] viewer = new ImageViewer[1];
		edt(() -> viewer[0] = new ImageViewer(image, "Image"));
		final ImageViewPanel panel = viewer[0].panel;
		RdrResult loaded = waitForViews(panel, null);
		click("View DN Window");
		JTree tree = in(window("DN Report"), JTree.class, t -> true);
		assertEquals("dn = 30.0", dnAt(panel, tree, 20, 10));
		edt(panel.main_reload_item::doClick);
		loaded = waitForViews(panel, loaded);
		assertEquals("dn = 30.0", dnAt(panel, tree, 20, 10));
		// invokeLater lets the test go on while the menu item opens the file dialog; its OK is
		// then pressed on the Swing thread with the fields left from the first load.
		SwingUtilities.invokeLater(panel.main_load_item::doClick);
		waitFor(() -> panel._fileOpenDialog.isShowing());
		edt(panel._fileOpenDialog.ok_button::doClick);
		waitForViews(panel, loaded);
		// The same file, without a background, reads 20 + 11 = 31 at x 20, y 11.
		assertEquals("dn = 31.0", dnAt(panel, tree, 20, 11));
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** The first leaf of the DN tree once the mouse moved over (x, y) of the image shown */
	static String dnAt(ImageViewPanel panel, JTree tree, int x, int y) throws Exception {
		flush();
		JViewport port = find(panel, JViewport.class, v -> v.isShowing() && v.getView() instanceof JadeDisplay);
		edt(() -> port.dispatchEvent(new MouseEvent(port, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false)));
		flush();
		// The root's first leaf holds the dn line, e.g. "dn = 30.0".
		return ((DefaultMutableTreeNode) tree.getModel().getRoot()).getFirstLeaf().toString();
	}

	/** Waits until the panel shows images other than old; they */
	static RdrResult waitForViews(ImageViewPanel panel, RdrResult old) throws Exception {
		Object[] views = new Object[1];
		// views[0] catches the value read inside the lambda; the != test compares identity, so the
		// result passed as old never ends the wait, while null accepts any first result.
		waitFor(() -> (views[0] = panel._model.getProperty("rdr_views")) != null && views[0] != old);
		return (RdrResult) views[0];
	}
}
