/*
 * Tests how each geometry RDR type becomes an image content and an overlay. RdrProductFixture
 * builds a small product from a mission, a type code, a data buffer type and one array of sample
 * values per band. Each test checks the content class, sample colours with assertNear, and the
 * overlay class through fx.assertOverlay. Some tests also open the content's controls, or change
 * its select model or overlay mode, and check whether the pixels change. Several expected values
 * fit a linear map of the data range onto 0 to 255, as worked out beside them.
 */
package jpl.mipl.mars.viewer.image;

import static java.awt.image.DataBuffer.TYPE_FLOAT;
import static jpl.mipl.SwingTestSupport.in;
import static jpl.mipl.mars.viewer.image.RdrProductFixture.assertNear;
import static jpl.mipl.mars.viewer.image.RdrProductFixture.control;
import static jpl.mipl.mars.viewer.image.RdrProductFixture.pixel;
import static jpl.mipl.mars.viewer.image.RdrProductFixture.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JSpinner;

import jpl.mipl.jade.controls.ContourStretchView;
import jpl.mipl.mars.viewer.ui.DataRangeController;
import jpl.mipl.mars.viewer.ui.ErrorBandSelectPanel;

import org.junit.Rule;
import org.junit.Test;

/** XYZ, range, error, surface normal, slope and disparity products, alone and over their EDR. */
public class RdrGeometryProductsTest {

	/**
	 * A new fixture is made for each test, so zoom set on fx.model and fx.edr does not carry over.
	 */
	@Rule
	public RdrProductFixture fx = new RdrProductFixture();

	/** Invalid (0), on a major and a minor contour, off the contours */
	static final double[] CONTOURS = {0, 0.5, 0.23, 0.6f, 1, 1, 1, 1};
	static final double[] ANGLES = {0, 10, 20, 45, 60, 90, 120, 180};

	@Test
	public void xyzShowsContoursOverItsSourceWithTheirControls() throws Exception {
		double[] off = {0.23, 0.23, 0.23, 0.23, 1, 1, 1, 1};
		// The third sample is 0.23 in all three bands, so it comes out black until the Background
		// DN is set to 40.
		RdrImageContent c = fx.product("MSL", "XYZ", TYPE_FLOAT, new double[] {0, 0.5, 0.23, 0.5, 1, 1, 1, 1},
				new double[] {0, 0.6f, 0.23, 0.23, 1, 1, 1, 1}, off);
		assertTrue(c instanceof RdrXyzImageContent);
		assertNear(new int[] {1, 1, 0}, pixel(c, 0, 0));
		assertNear(new int[] {255, 128, 0}, pixel(c, 1, 0));
		assertNear(new int[] {0, 0, 0}, pixel(c, 2, 0));
		fx.assertOverlay(c, RdrXyzImageOverlay.class, 2, 1, 3);
		// With overlay mode off, the Background DN set in the control shows directly in the
		// content's pixels.
		c.enableOverlayMode(false);
		in(control(c, ContourStretchView.class), JSpinner.class, x -> true).setValue(40); // Background DN
		assertNear(new int[] {40, 40, 40}, pixel(c, 2, 0));
	}

	@Test
	public void singleAxisXyzShowsContoursInTheAxisColour() throws Exception {
		String[] codes = {"XXX", "YYY", "ZZZ", "XAT"};
		Class<?>[] overlays = {RdrXxxImageOverlay.class, RdrYyyImageOverlay.class, RdrZzzImageOverlay.class,
				RdrXyzSingleAxisImageOverlay.class};
		// The band that must dominate for each code: red for X, green for Y, blue for Z; XAT is
		// expected in red like X.
		int[] channel = {0, 1, 2, 0};
		for (int i = 0; i < codes.length; i++) {
			RdrImageContent c = fx.product("MSL", codes[i], TYPE_FLOAT, CONTOURS);
			assertTrue(c instanceof RdrXyzSingleAxisImageContent);
			control(c, ContourStretchView.class);
			assertNear(new int[] {1, 255, 0, 128}, row(c));
			fx.assertOverlay(c, overlays[i], 2, 1, 3);
			int[] p = pixel(c, 1, 0);
			for (int b = 0; b < 3; b++)
				assertTrue(codes[i] + " " + p[b], b == channel[i] || p[channel[i]] > p[b] + 100);
		}
	}

	@Test
	public void rangeOverlayHasItsOwnDataRangeAndOpeningTheControlsKeepsItsColours() throws Exception {
		RdrImageContent c = fx.product("MSL", "RNG", TYPE_FLOAT, new double[] {0, 2.05, 12.05, 24.05, 1, 1, 1, 1});
		assertTrue(c instanceof RdrRangeImageContent);
		// Only the red band is compared: the invalid first sample gives 1 and the valid ranges
		// give 0.
		assertNear(new int[] {1, 0, 0, 0}, new int[] {pixel(c, 0, 0)[0], pixel(c, 1, 0)[0], pixel(c, 2, 0)[0],
				pixel(c, 3, 0)[0]});
		fx.assertOverlay(c, RdrRangeImageOverlay.class, 0, 1, 2, 3);
		int[] near = pixel(c, 1, 0), far = pixel(c, 3, 0);
		// The near range must lean to red and the far range to blue.
		assertTrue(near[0] > near[2] && far[2] > far[0]);
		control(c, ContourStretchView.class);
		control(c, DataRangeController.class);
		// Opening both controls must not recolour the content, so the pixels must match those
		// captured before.
		assertArrayEquals(near, pixel(c, 1, 0));
		assertArrayEquals(far, pixel(c, 3, 0));
	}

	@Test
	public void errorMapsShowTheSelectedBand() throws Exception {
		String[] codes = {"ERR", "XYE", "RNE"};
		Class<?>[] contents = {RdrErrorImageContent.class, RdrXyzErrorImageContent.class, RdrRangeErrorImageContent.class};
		for (int i = 0; i < codes.length; i++) {
			RdrErrorImageContent c = (RdrErrorImageContent) fx.product("NSYT", codes[i], TYPE_FLOAT,
					new double[] {0, 0.01, 0.05, 0.1, 0, 0, 0, 0}, new double[] {0, 0.1, 0.1, 0.1, 0, 0, 0, 0});
			assertEquals(contents[i], c.getClass());
			control(c, ErrorBandSelectPanel.class);
			// Fits the range 0 to 0.1 on 0 to 255: 0.01 gives 25.5, rounded to 26, and 0.05 gives
			// 127.5, rounded to 128.
			assertNear(new int[] {0, 26, 128, 255}, row(c));
			fx.assertOverlay(c, RdrErrorImageOverlay.class, 0, 1, 2, 3);
			int[] band0 = pixel(c, 1, 0);
			// Selecting the second band, which holds 0.1 where the first holds 0.01, must change
			// the first sample's red value.
			c._selectModel.setBandIndex(1);
			assertTrue(pixel(c, 1, 0)[0] != band0[0]);
			c.enableOverlayMode(false);
			// Out of overlay mode the selected band's 0.1 reaches the top of the scale.
			assertEquals(255, pixel(c, 1, 0)[0]);
		}
	}

	@Test
	public void surfaceNormalsShowTheirDirectionOverTheSource() throws Exception {
		RdrImageContent c = fx.product("MSL", "UVW", TYPE_FLOAT, new double[] {0, 0.5, -0.5, 1, 0, 0, 0, 0},
				new double[] {0, 0.5, 0.5, 0, 0, 0, 0, 0}, new double[] {0, -0.7, 0.7, 0, 0, 0, 0, 0});
		assertTrue(c instanceof RdrNormalImageContent);
		assertNear(new int[] {128, 128, 128}, pixel(c, 0, 0));
		// Fits components mapped from -1 to 1 onto 0 to 255: 0.5 gives 191.25, rounded to 192, and
		// -0.7 gives 38.25; the invalid sample with all zeros gives 128.
		assertNear(new int[] {192, 192, 38}, pixel(c, 1, 0));
		fx.assertOverlay(c, RdrNormalImageOverlay.class, 0, 1, 2, 3);

		c = fx.product("MSL", "UUU", TYPE_FLOAT, new double[] {0, 0.5, -0.5, 1, 0, 0, 0, 0});
		// The same map on one band: -0.5 gives 63.75, about 64, and 1 gives 255.
		assertNear(new int[] {128, 192, 64, 255}, row(c));
		fx.assertOverlay(c, RdrNormalSingleImageOverlay.class, 0, 1, 2, 3);
		RdrImageContent single = c;

		c = fx.product("MSL", "NPA", TYPE_FLOAT, ANGLES);
		fx.assertOverlay(c, RdrNormalIddPanelAngleImageOverlay.class, 0, 1, 2, 3);

		// zoomed after the overlay is built
		fx.model.setProperty("zoom_factor", 2f);
		fx.edr.setScale(2f);
		single.setScale(2f);
		assertEquals(2 * RdrProductFixture.W, single.getImage().getWidth());
		fx.assertOverlay(single, RdrNormalSingleImageOverlay.class, 0, 2, 4, 6);
	}

	@Test
	public void slopesShowOverTheSourceInTheirOwnHues() throws Exception {
		String[] codes = {"SLT", "SHT", "SMT", "SNT", "SRT"};
		Class<?>[] overlays = {RdrSlopeImageOverlay.class, RdrSlopeHeadingImageOverlay.class,
				RdrSlopeMagnitudeImageOverlay.class, RdrSlopeNorthImageOverlay.class, RdrSlopeRoverImageOverlay.class};
		for (int i = 0; i < codes.length; i++) {
			RdrImageContent c = fx.product("MSL", codes[i], TYPE_FLOAT, ANGLES);
			// Fits 0 to 180 on 0 to 255: 10 gives 14.2, 20 gives 28.3 and 45 gives 63.75.
			assertNear(new int[] {0, 14, 28, 64}, row(c));
			fx.assertOverlay(c, overlays[i], 0, 1, 2, 3);
		}
	}

	@Test
	public void disparityShowsLineAndSampleOrOneBand() throws Exception {
		RdrImageContent c = fx.product("MSL", "DIS", TYPE_FLOAT, new double[] {0, 100, 200, 300, 0, 0, 0, 0},
				new double[] {0, 50, 50, 50, 0, 0, 0, 0});
		assertTrue(c instanceof RdrDispImageContent);
		// Line and sample go to red and green, with blue at 0; 100 and 50 give 25 and 13.
		assertNear(new int[] {25, 13, 0}, pixel(c, 1, 0));
		fx.assertOverlay(c, RdrDispImageOverlay.class, 0, 1, 2, 3);

		c = fx.product("MSL", "DST", TYPE_FLOAT, new double[] {0, 10, 20, 30, 40, 50, 60, 70});
		for (int x = 1; x < 4; x++) // stretched grey levels
			assertTrue(pixel(c, x, 0)[0] > pixel(c, x - 1, 0)[0] + 30);
		fx.assertOverlay(c, RdrDispSingleImageOverlay.class, 0, 1, 2, 3);

		c = fx.product("MSL", "DEP", TYPE_FLOAT, new double[] {0, 1, 2, 3, 4, 5, 6, 7});
		fx.overlay(c, RdrDepthMapImageOverlay.class);
		for (int x = 0; x < 4; x++) // every depth has its hue
			RdrProductFixture.assertColoured(c, x, 0);
	}
}
