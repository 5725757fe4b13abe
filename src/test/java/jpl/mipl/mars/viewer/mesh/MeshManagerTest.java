package jpl.mipl.mars.viewer.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.texture.Texture;

import jpl.mipl.mars.viewer.finder.mission.msl.MslOdsImageFileFinder;
import jpl.mipl.mars.viewer.mesh.antilles.AntillesException;
import jpl.mipl.mars.viewer.mesh.antilles.impl.DebugMeshService;
import jpl.mipl.mars.viewer.mesh.antilles.impl.MslOpgsIv2ObjSimpleService;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemFactory;
import jpl.mipl.mars.viewer.mesh.scene.jme.JmeRenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.jme.app.MivSimpleApplication;

/**
 * The mesh frameworks of the MSL ODS finder: MeshManager asks the Antilles service for a wedge and the
 * jME render system (under Xvfb with Mesa) puts its model and texture into the scene graph.
 */
public class MeshManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearProperties() {
		System.clearProperty("msl.mesh.framework");
		System.clearProperty(MslOpgsIv2ObjSimpleService.PROPERTY_SCRIPT_LOCATION);
		System.clearProperty("miv.debug.mesh.data.dir");
	}

	/** A 2 x 2 image, red green over blue white */
	public static BufferedImage texture() {
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 2, 2, new int[] {0xff0000, 0x00ff00, 0x0000ff, 0xffffff}, 0, 2);
		return image;
	}

	/**
	 * msl.mesh.framework=debug: DebugMeshService serves the OBJ and PNG of the antilles directory beside the
	 * requested mesh; the wedge's geometry enters the scene with the PNG on its material.
	 */
	@Test
	public void debugFrameworkLoadsObjMeshIntoScene() throws Exception {
		File dir = tmp.newFolder("rdr"), antilles = new File(dir, "antilles");
		antilles.mkdir();
		String base = "FLA_399365049RASLF0030100FHAZ00302M7";
		Files.write(new File(antilles, base + ".obj").toPath(), ("v 0 0 0\nv 1 0 0\nv 1 0 1\nv 0 0 1\n"
				+ "vt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\nf 1/1 4/4 3/3\nf 1/1 3/3 2/2\n").getBytes());
		ImageIO.write(texture(), "png", new File(antilles, base + ".png"));
		File mesh = tmp.newFile("rdr/mesh.iv");

		System.setProperty("msl.mesh.framework", "debug");
		MeshManager manager = MeshManager.getInstance();
		manager.setFileFinder(new MslOdsImageFileFinder(tmp.getRoot().getPath()));
		assertTrue(manager.isEnabled());
		MivSimpleApplication app = ((JmeRenderSystem) RenderSystemFactory.getRenderSystem()).getApplication();
		app.enqueue(() -> true).get(60, TimeUnit.SECONDS);      // jME started: its asset manager makes the materials
		manager.enableWedge(new MeshReference(null, mesh.getPath()));

		Geometry wedge = waitForTexturedGeometry(app);
		assertEquals(2, wedge.getTriangleCount());
		Texture colorMap = (Texture) wedge.getMaterial().getParam("ColorMap").getValue();
		assertEquals(base + ".png", colorMap.getName());
		assertEquals(2, colorMap.getImage().getWidth());
	}

	/** miv.debug.mesh.data.dir: the debug service serves the OBJ and PNG of that directory */
	@Test
	public void debugServiceFindsMeshInDataDir() throws Exception {
		File dir = tmp.newFolder("data");
		String base = "FLA_399365049RASLF0030100FHAZ00302M7";
		File obj = new File(dir, base + ".obj"), png = new File(dir, base + ".png");
		obj.createNewFile();
		png.createNewFile();
		System.setProperty("miv.debug.mesh.data.dir", dir.getPath());
		DebugMeshService service = new DebugMeshService();
		service.initialize();
		assertEquals(obj.getAbsolutePath(), service.getLodFile(null));
		assertEquals(png.getAbsolutePath(), service.getTextureFile(null));
	}

	/**
	 * The converter's exit value and standard error reach the caller: the stand-in refuses a file that is not
	 * ASCII Open Inventor, and the service's AntillesException holds its message. A mesh of the same name
	 * converted before from another folder is not served in its place.
	 */
	@Test
	public void opgsopsServiceReportsConverterFailure() throws Exception {
		System.setProperty(MslOpgsIv2ObjSimpleService.PROPERTY_SCRIPT_LOCATION, "stubs/antilles/iv2obj");
		MslOpgsIv2ObjSimpleService service = new MslOpgsIv2ObjSimpleService();
		service.initialize();
		assertTrue(service.isEnabled());
		File mesh = new File(tmp.newFolder("other"), "NLB_397205487RASLF0050104NCAM00354M1.iv");
		Files.write(mesh.toPath(), ("#Inventor V2.1 ascii\nSeparator { Coordinate3 { point [ 0 0 0, 1 0 0, 1 0 1 ] }\n"
				+ "  IndexedFaceSet { coordIndex [ 0, 1, 2, -1 ] } }\n").getBytes());
		service.getMetadata(new MeshReference(null, mesh.getPath()));
		File notAMesh = tmp.newFile("NLB_397205487RASLF0050104NCAM00354M1.iv");
		Files.write(notAMesh.toPath(), "VICAR".getBytes());
		try {
			service.getMetadata(new MeshReference(null, notAMesh.getPath()));
			fail("conversion of a non-Inventor file succeeded");
		} catch (AntillesException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("errno=1"));
			assertTrue(e.getErrorLog(), e.getErrorLog().contains("is not an ASCII Open Inventor file"));
		}
	}

	/** Waits until the scene holds a geometry with a texture, looked for on the jME thread */
	public static Geometry waitForTexturedGeometry(MivSimpleApplication app) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			Geometry[] g = app.enqueue(new Callable<Geometry[]>() {     // a null result would read as a time-out
				public Geometry[] call() {
					return new Geometry[] {texturedGeometry(app.getRootNode())};
				}
			}).get(60, TimeUnit.SECONDS);
			if (g[0] != null)
				return g[0];
			Thread.sleep(100);
		}
		fail("no textured geometry in the scene");
		return null;
	}

	static Geometry texturedGeometry(Spatial s) {
		if (s instanceof Geometry) {
			Geometry g = (Geometry) s;
			return g.getMaterial() != null && g.getMaterial().getParam("ColorMap") != null ? g : null;
		}
		for (Spatial child : ((Node) s).getChildren()) {
			Geometry g = texturedGeometry(child);
			if (g != null)
				return g;
		}
		return null;
	}
}
