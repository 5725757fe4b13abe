/*
 * Builds a sol tree on disk holding a tiny VICAR EDR and an Open Inventor square mesh with a PNG
 * texture. System properties point the viewer's mesh framework and converter script at it. The
 * test then opens MarsImageViewer on that tree, searches sol 86, selects the one EDR and shows the
 * L-Mesh tab. The rest reads the jMonkeyEngine scene through inApp, which runs each read on the
 * render thread after whatever the Swing controls queued there, and checks the drawing by screen
 * capture. The viewer and application are kept in fields so that close can clear the properties
 * and dispose the frame.
 */
package jpl.mipl.mars.viewer;

import static jpl.mipl.SwingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jme3.input.ChaseCamera;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.system.awt.AwtPanel;

import jpl.mipl.mars.viewer.mesh.MeshManagerTest;
import jpl.mipl.mars.viewer.mesh.antilles.impl.MslOpgsIv2ObjSimpleService;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemFactory;
import jpl.mipl.mars.viewer.mesh.scene.jme.JmeRenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.jme.app.MivSimpleApplication;

/**
 * The mesh tab of the Mars Image Viewer on an MSL ODS tree holding an Open Inventor mesh, with the opgsops
 * framework converting it through the stand-in script: the wedge is drawn, the scene control panel and the
 * camera keys act on the scene.
 */
public class MarsImageViewerMeshTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Timeout in milliseconds (60 x 1000) for the waits on search, loading and rendering.
	 */
	static final long MINUTE = 60000;
	MarsImageViewer viewer;
	/**
	 * Set during the test once the render system is up; inApp needs it.
	 */
	MivSimpleApplication app;

	@After
	public void close() throws Exception {
		// Clearing the properties keeps later tests in the JVM from picking up this mesh framework
		// and script.
		System.clearProperty("msl.mesh.framework");
		System.clearProperty(MslOpgsIv2ObjSimpleService.PROPERTY_SCRIPT_LOCATION);
		// viewer stays null if the test ended before the constructor returned.
		if (viewer != null)
			edt(viewer.frame::dispose);
	}

	@Test
	public void meshTabShowsWedgeAndControlsMoveTheView() throws Exception {
		// The sol folder 00086 matches the value 86 set in the spinner below.
		File sol = new File(tmp.getRoot(), "sol/00086/opgs"), edr = new File(sol, "edr/ncam"), rdr = new File(sol, "rdr/ncam");
		edr.mkdirs();
		rdr.mkdirs();
		// 108 bytes: the label padded with spaces to its LBLSIZE of 100, then NL 2 x NS 4 = 8 byte
		// samples.
		byte[] image = new byte[108];
		Arrays.fill(image, (byte) ' ');
		byte[] label = "LBLSIZE=100 FORMAT='BYTE' TYPE='IMAGE' ORG='BSQ' NL=2 NS=4 NB=1".getBytes();
		System.arraycopy(label, 0, image, 0, label.length);
		Files.write(new File(edr, "NLB_397205487EDR_F0050104NCAM00354M1.IMG").toPath(), image);
		// a 2 x 2 ground square centred on (2, 0, 0), textured with a PNG
		Files.write(new File(rdr, "NLB_397205487RASLF0050104NCAM00354M1.iv").toPath(), ("#Inventor V2.1 ascii\n"
				+ "Separator { Texture2 { filename \"tex.png\" }\n"
				+ "  Coordinate3 { point [ 1 0 -1, 3 0 -1, 3 0 1, 1 0 1 ] }\n"
				+ "  TextureCoordinate2 { point [ 0 0, 1 0, 1 1, 0 1 ] }\n"
				+ "  IndexedFaceSet { coordIndex [ 0, 3, 2, 1, -1 ] } }\n").getBytes());
		ImageIO.write(MeshManagerTest.texture(), "png", new File(rdr, "tex.png"));

		// Preferences go under the temporary folder, so stored options neither leak in nor out.
		System.setProperty("java.util.prefs.userRoot", tmp.newFolder("prefs").getPath());
		System.setProperty("msl.mesh.framework", "opgsops");
		// The converter is pointed at the script under stubs/antilles.
		System.setProperty(MslOpgsIv2ObjSimpleService.PROPERTY_SCRIPT_LOCATION, "stubs/antilles/iv2obj");
		edt(() -> viewer = new MarsImageViewer(new File(tmp.getRoot(), "sol").getPath(), "MSL_ODS"));
		MarsImageViewPanel panel = (MarsImageViewPanel) viewer.panel;
		waitFor(MINUTE, () -> panel._model.getFileFinder() != null && panel.refresh_search_button.isEnabled());
		// The first JSpinner found in the panel is taken as the sol selector.
		edt(() -> find(panel, JSpinner.class, s -> true).setValue(86));
		edt(panel.refresh_search_button::doClick);
		waitFor(MINUTE, () -> panel.edr_jlist.getModel().getSize() == 1);
		edt(() -> panel.edr_jlist.setSelectedIndex(0));
		// The test polls for a tabbed pane holding L-Mesh before selecting that tab.
		waitFor(MINUTE, () -> find(panel, JTabbedPane.class, t -> t.indexOfTab("L-Mesh") >= 0) != null);
		edt(() -> {
			JTabbedPane tabs = find(panel, JTabbedPane.class, t -> t.indexOfTab("L-Mesh") >= 0);
			tabs.setSelectedIndex(tabs.indexOfTab("L-Mesh"));
		});

		// the converted wedge with its texture, drawn in the tab
		app = ((JmeRenderSystem) RenderSystemFactory.getRenderSystem()).getApplication();
		// The square is one four-cornered face in the Inventor file, which arrives as 2 triangles.
		Geometry wedge = MeshManagerTest.waitForTexturedGeometry(app);
		assertEquals(2, wedge.getTriangleCount());
		waitFor(MINUTE, () -> find(panel, AwtPanel.class, Component::isShowing) != null);
		AwtPanel view = find(panel, AwtPanel.class, Component::isShowing);

		// drawn: the background colour all over the top of the view, the wedge at its centre once looked at
		Node pivot = inApp(() -> {
			for (Spatial s : app.getRootNode().getChildren())
				if (s.getControl(ChaseCamera.class) != null)
					return (Node) s;
			return null;
		});
		// Each call clones the translation on the render thread, so the value compared cannot
		// change under the test.
		Callable<Vector3f> pivotAt = () -> inApp(() -> pivot.getLocalTranslation().clone());
		click(panel, "View world centroid");
		// The square spans x 1..3 and z -1..1 at y 0, so its centroid is (2, 0, 0).
		assertEquals(new Vector3f(2, 0, 0), pivotAt.call());
		Robot robot = new Robot();
		// Robot needs a real screen: the top 20 rows must all be background and the centre pixel
		// must not be, i.e. the wedge is drawn in the middle.
		waitUntil(MINUTE, () -> {
			BufferedImage shot = robot.createScreenCapture(new Rectangle(view.getLocationOnScreen(), view.getSize()));
			for (int y = 0; y < 20; y++)
				for (int x = 0; x < shot.getWidth(); x++)
					if (!isBackground(shot.getRGB(x, y)))
						return false;
			return !isBackground(shot.getRGB(shot.getWidth() / 2, shot.getHeight() / 2));
		});

		// scene control panel
		click(panel, "Display axis at origin");
		click(panel, "Display camera pivot");
		click(panel, "Enable wireframe mode");
		assertNotNull(inApp(() -> app.getRootNode().getChild("axis")));
		// Display camera pivot is expected to give the pivot node exactly one child.
		assertEquals(1, (int) inApp(pivot::getQuantity));
		assertTrue(inApp(() -> wedge.getMaterial().getAdditionalRenderState().isWireframe()));
		float zoom = app.getCameraRig().getChaseCamera().getZoomSensitivity();
		// The first JSlider found in the panel is taken as the zoom sensitivity control; raising
		// it to 3 must raise the chase camera's sensitivity.
		edt(() -> find(panel, JSlider.class, s -> true).setValue(3));
		assertTrue(app.getCameraRig().getChaseCamera().getZoomSensitivity() > zoom);

		// camera keys: F picks the surface under the cursor, W moves the pivot forward, O puts it at the origin
		edt(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
				view.getWidth() / 2 + 10, view.getHeight() / 2 + 5, 0, false)));
		type(view, KeyEvent.VK_F, 0);
		waitUntil(MINUTE, () -> !pivotAt.call().equals(new Vector3f(2, 0, 0)));
		Vector3f picked = pivotAt.call();
		assertEquals(0, picked.y, 1e-4);
		assertTrue(picked.toString(), Math.abs(picked.x - 2) < 1 && Math.abs(picked.z) < 1);
		// W is held for 300 ms, so the pivot keeps moving for a while before the release.
		type(view, KeyEvent.VK_W, 300);
		waitUntil(MINUTE, () -> !pivotAt.call().equals(picked));
		assertFalse(pivotAt.call().equals(Vector3f.ZERO));
		type(view, KeyEvent.VK_O, 0);
		// O must bring the pivot exactly to Vector3f.ZERO.
		waitUntil(MINUTE, () -> pivotAt.call().equals(Vector3f.ZERO));
		// The menu route is checked as well: back to the centroid, then reset to the origin.
		click(panel, "View world centroid");
		click(panel, "Reset camera pivot to origin");
		assertEquals(Vector3f.ZERO, pivotAt.call());
	}

	/** The viewport's background colour (0.6, 0.5, 0.4) */
	static boolean isBackground(int rgb) {
		// Red is rgb >> 16, green rgb >> 8 and blue rgb, each & 255; each must lie within 3 levels
		// of 0.6, 0.5 and 0.4 x 255 = 153, 127.5 rounded to 128, and 102.
		return Math.abs((rgb >> 16 & 255) - 153) < 4 && Math.abs((rgb >> 8 & 255) - 128) < 4 && Math.abs((rgb & 255) - 102) < 4;
	}

	/** Runs on the jME thread, after what the controls queued there before */
	<T> T inApp(Callable<T> c) throws Exception {
		// enqueue returns a Future; get waits up to 60 s and throws TimeoutException if the render
		// thread has not run the call by then.
		return app.enqueue(c).get(60, TimeUnit.SECONDS);
	}

	/** Presses and releases a key on the jME panel */
	static void type(Component view, int key, int holdMillis) throws Exception {
		edt(() -> view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key,
				KeyEvent.CHAR_UNDEFINED)));
		// The sleep is on the test thread, so the Swing and render threads keep running while the
		// key is down.
		Thread.sleep(holdMillis);
		edt(() -> view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, key,
				KeyEvent.CHAR_UNDEFINED)));
	}
}
