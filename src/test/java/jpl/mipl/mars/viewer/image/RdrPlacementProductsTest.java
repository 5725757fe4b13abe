/*
 * Tests how instrument placement products (reach, preload, roughness, tilt, goodness) and other
 * RDR types become image contents and overlays, built by RdrProductFixture. Some products also
 * take PDS label lines whose band or configuration names must reach the select model and the combo
 * boxes of the controls. Tests check the content class, sample values, the overlay, and that a new
 * band, arm, configuration or confidence selection recolours the pixels. Expected values often fit
 * a linear map of the state or value range onto 0 to 255, as worked out beside them.
 */
package jpl.mipl.mars.viewer.image;

import static java.awt.image.DataBuffer.TYPE_BYTE;
import static java.awt.image.DataBuffer.TYPE_FLOAT;
import static java.awt.image.DataBuffer.TYPE_SHORT;
import static jpl.mipl.SwingTestSupport.edt;
import static jpl.mipl.SwingTestSupport.in;
import static jpl.mipl.mars.viewer.image.RdrProductFixture.assertNear;
import static jpl.mipl.mars.viewer.image.RdrProductFixture.control;
import static jpl.mipl.mars.viewer.image.RdrProductFixture.pixel;
import static jpl.mipl.mars.viewer.image.RdrProductFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import jpl.mipl.jade.controls.TriBandSelectView;
import jpl.mipl.mars.viewer.ui.ArmPreloadSelectPanel;
import jpl.mipl.mars.viewer.ui.ArmReachSelectPanel;
import jpl.mipl.mars.viewer.ui.ArmRoughnessSelectPanel;
import jpl.mipl.mars.viewer.ui.NsytRoughnessSelectPanel;
import jpl.mipl.mars.viewer.ui.NsytTiltSelectPanel;
import jpl.mipl.mars.viewer.ui.TerrainClassConfidenceSelectPanel;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

import org.junit.Rule;
import org.junit.Test;

/** Instrument placement (reach, preload, roughness, tilt, goodness) and other products, alone and over their EDR. */
public class RdrPlacementProductsTest {

	/**
	 * A new fixture is made for each test, so the zoom one test sets cannot reach another.
	 */
	@Rule
	public RdrProductFixture fx = new RdrProductFixture();

	@Test
	public void reachabilityShowsThreeSelectedBandsNamedByTheLabel() throws Exception {
		RdrReachImageContent c = (RdrReachImageContent) fx.product("MER", "ART",
				new String[] {"INSTRUMENT_BAND_ID = (\"MI\", \"RAT\", \"MB\", \"APXS\")",
						"CONFIGURATION_BAND_ID = (\"EUWU\", \"EUWD\", \"EDWU\", \"EDWD\")"},
				TYPE_BYTE, new double[] {0, 255, 255, 0, 0, 0, 0, 0}, new double[] {0, 0, 255, 255, 0, 0, 0, 0},
				new double[] {0, 0, 0, 255, 0, 0, 0, 0}, new double[] {0, 0, 0, 0, 255, 0, 0, 0});
		// By default the first three bands show as red, green and blue; sample 2 has 255 in bands
		// 0 and 1 and gives yellow.
		assertNear(new int[] {255, 255, 0}, pixel(c, 2, 0));
		JComboBox<?> red = in(control(c, TriBandSelectView.class), JComboBox.class, x -> true);
		// The last item joins the fourth instrument name and the fourth configuration name,
		// numbered from 1.
		assertEquals("(4) APXS_EDWD", red.getItemAt(red.getItemCount() - 1));
		fx.assertOverlay(c, RdrReachImageOverlay.class, 0, 1, 2, 3);
		c._selectModel.setBand(0, 3);
		c.enableOverlayMode(false);
		// Red now shows band 3, which is 0 at sample 2, so only green remains.
		assertNear(new int[] {0, 255, 0}, pixel(c, 2, 0));
	}

	@Test
	public void armReachabilityShowsTheBestOfTheSelectedConfigurations() throws Exception {
		RdrArmReachImageContent c = (RdrArmReachImageContent) fx.product("MSL", "ARE",
				new String[] {"INSTRUMENT_BAND_ID = (\"DRILL\", \"MAHLI\")",
						"CONFIGURATION_BIT_ID = (\"A\", \"B\", \"C\", \"D\", \"E\", \"F\", \"G\", \"H\")"},
				TYPE_SHORT, new double[] {0, 3, 12, 2, 0, 0, 0, 0}, new double[] {0, 1, 1, 1, 0, 0, 0, 0});
		assertNear(new int[] {0, 255, 255, 170}, row(c));
		// Arm and configuration names come from the two label lines, in label order.
		assertEquals("[DRILL, MAHLI]", Arrays.toString(c._selectModel.getArmSet()));
		assertEquals("[A, B, C, D, E, F, G, H]", Arrays.toString(c._selectModel.getConfigurationSet()));
		control(c, ArmReachSelectPanel.class);
		fx.assertOverlay(c, RdrArmReachImageOverlay.class, 0, 1, 2, 3);
		c.enableOverlayMode(false);
		// Only configuration A is selected; sample 2 drops to 0 while samples 1 and 3 keep their
		// values.
		c._selectModel.setConfigurationIndices(new boolean[] {true, false, false, false, false, false, false, false});
		assertNear(new int[] {0, 255, 0, 170}, row(c)); // DRILL in configuration A
		c._selectModel.setArmIndices(new boolean[] {true, true});
		assertNear(new int[] {0, 85, 0, 85}, row(c)); // the lesser of DRILL and MAHLI
	}

	@Test
	public void armPreloadShowsConfigurationsNamedByTheLabel() throws Exception {
		RdrArmPreloadImageContent c = (RdrArmPreloadImageContent) fx.product("MSL", "APL",
				new String[] {"CONFIGURATION_BAND_ID = (\"P1\", \"P2\")"}, TYPE_FLOAT,
				new double[] {0, 10, 20, 30, 0, 0, 0, 0}, new double[] {0, 5, 5, 5, 0, 0, 0, 0});
		// The configuration band names come from the CONFIGURATION_BAND_ID label line, so the set
		// must contain P2.
		assertNear(new int[] {0, 4, 9, 13}, row(c));
		assertTrue(Arrays.toString(c._selectModel.getConfigurationSet()), Arrays.asList(c._selectModel.getConfigurationSet()).contains("P2"));
		control(c, ArmPreloadSelectPanel.class);
		fx.assertOverlay(c, RdrArmPreloadImageOverlay.class, 0, 1, 2, 3);
	}

	@Test
	public void roughnessShowsStateOrValueOfTheSelectedBand() throws Exception {
		RdrImageContent c = fx.product("MSL", "RUT", TYPE_FLOAT, new double[] {0, 0.01, 0.05, 0.2, 0, 0, 0, 0});
		// Fits 0 to 0.1 on 0 to 255: 0.01 gives 25.5, rounded to 26, and 0.05 gives 127.5; 0.2 is
		// no data and stays 0.
		assertNear(new int[] {0, 26, 128, 0}, row(c));
		// The 0.2 sample is no data, so only the first three samples are listed.
		fx.assertOverlay(c, RdrRoughImageOverlay.class, 0, 1, 2);

		double[] state = {0, 1, 2, 3, 4, 0, 0, 0}, value = {0, 0.02, 0.03, 0.04, 0.01, 0, 0, 0};
		RdrArmRoughImageContent arm = (RdrArmRoughImageContent) fx.product("MSL", "RDL", TYPE_FLOAT, state, value);
		// Fits the state band on 0 to 4: states 1, 2 and 3 give 63.75, 127.5 and 191.25.
		assertNear(new int[] {0, 64, 128, 191}, row(arm));
		control(arm, ArmRoughnessSelectPanel.class);
		fx.assertOverlay(arm, RdrArmRoughImageOverlay.class, 0, 1, 2, 3);
		arm._selectModel.setSelectedBand(1);
		arm.enableOverlayMode(false);
		assertNear(new int[] {0, 128, 192, 255}, row(arm)); // values of 0 .. 0.04

		RdrNsytRoughImageContent nsyt = (RdrNsytRoughImageContent) fx.product("NSYT", "RUH", TYPE_FLOAT, state, value);
		// The NSYT states fit 0 to 5 instead: 1, 2 and 3 give 51, 102 and 153, the last within the
		// tolerance of 152.
		assertNear(new int[] {0, 51, 102, 152}, row(nsyt));
		control(nsyt, NsytRoughnessSelectPanel.class);
		fx.assertOverlay(nsyt, RdrRoughImageOverlay.class, 0, 1, 2, 3);
	}

	@Test
	public void roughnessOverlayColoursTheDataAtAnyZoom() throws Exception {
		// Zoom is set on the model and the EDR before the product is made, so the overlay is built
		// at zoom 2.
		fx.model.setProperty("zoom_factor", 2f);
		fx.edr.setScale(2f);
		RdrImageContent c = fx.product("MSL", "RUT", TYPE_FLOAT, new double[] {0, 0.01, 0.05, 0.2, 0, 0, 0, 0});
		fx.assertOverlay(c, RdrRoughImageOverlay.class, 6, 2, 4); // 0.2: no data
	}

	@Test
	public void insightTiltAndGoodnessShowOverTheSource() throws Exception {
		RdrNsytTiltImageContent c = (RdrNsytTiltImageContent) fx.product("NSYT", "TFH", TYPE_FLOAT,
				new double[] {0, 1, 2, 3, 4, 0, 0, 0}, new double[] {0, 1, 5, 10, 15, 0, 0, 0});
		// The state band fits the same 0 to 5 map as NSYT roughness.
		assertNear(new int[] {0, 51, 102, 152}, row(c));
		control(c, NsytTiltSelectPanel.class);
		fx.assertOverlay(c, RdrNsytTiltImageOverlay.class, 0, 1, 2, 3);
		int[] state = pixel(c, 2, 0);
		c._selectModel.setSelectedBand(1);
		// Sample 2 has state 2 and value 5 in the second band, so selecting that band must change
		// its colour.
		assertNotEquals(Arrays.toString(state), Arrays.toString(pixel(c, 2, 0)));

		RdrImageContent g = fx.product("NSYT", "GUH", TYPE_BYTE, new double[] {0, 1, 2, 3, 4, 5, 0, 0});
		assertTrue(g instanceof RdrGoodnessImageContent);
		// Fits 0 to 6 on 0 to 255: 1, 2 and 3 give 42.5, 85 and 127.5.
		assertNear(new int[] {0, 43, 85, 128}, row(g));
		fx.assertOverlay(g, RdrGoodnessImageOverlay.class, -1, 0, 1, 2, 3);
	}

	@Test
	public void otherProductsShowAloneAndOverTheSource() throws Exception {
		RdrImageContent c = fx.product("MSL", "IEP", TYPE_FLOAT, new double[] {0, 0.5, 1, 1.5, 0, 0, 0, 0},
				new double[] {0, 0.5, 0.5, 0.5, 0, 0, 0, 0}, new double[] {0, 1, 1, 1, 0, 0, 0, 0});
		assertTrue(c instanceof RdrIepImageContent);
		assertNear(new int[] {41, 41, 81}, pixel(c, 1, 0));
		fx.assertOverlay(c, RdrIepImageOverlay.class, 0, 1, 2, 3);

		c = fx.product("MSL", "DMS", TYPE_BYTE, new double[] {0, 1, 0, 1, 0, 1, 0, 1});
		// Mask bytes of 0 and 1 show as they are.
		assertNear(new int[] {0, 1, 0, 1}, row(c));
		fx.assertOverlay(c, RdrMaskImageOverlay.class, 2, 1, 3);

		c = fx.product("MSL-MMM", "D", TYPE_BYTE, new double[] {0, 50, 100, 150, 0, 0, 0, 0},
				new double[] {0, 50, 0, 0, 0, 0, 0, 0}, new double[] {0, 50, 0, 150, 0, 0, 0, 0});
		assertTrue(c instanceof RdrRgbImageContent);
		assertNear(new int[] {170, 0, 0}, pixel(c, 2, 0));
		// Sample 1 is left out, unlike every other sample 1 to 3 in this test.
		fx.assertOverlay(c, RdrRgbImageOverlay.class, 0, 2, 3);

		c = fx.product("MSL", "SET", TYPE_FLOAT, new double[] {0, 10, 20, 45, 60, 90, 120, 180});
		fx.assertOverlay(c, RdrSolarImageOverlay.class, 0, 1, 2, 3);
	}

	@Test
	public void terrainClassesShowInColourOverTheSource() throws Exception {
		RdrImageContent c = fx.product("MSL", "TCL", TYPE_BYTE, new double[] {0, 128, 0, 255, 0, 0, 0, 0},
				new double[] {0, 32, 255, 0, 0, 0, 0, 0}, new double[] {0, 32, 0, 0, 0, 0, 0, 0});
		assertTrue(c instanceof RdrTerrainClassImageContent);
		assertNear(new int[] {0, 255, 0}, pixel(c, 2, 0));
		// getPixelData names the terrain class at a sample; for this sample it is bedrock.
		assertEquals("[bedrock]", c.getPixelData(2, 0).toString());
		fx.assertOverlay(c, RdrRgbImageOverlay.class, 0, 1, 2, 3);

		c = fx.product("MSL", "TC2", TYPE_BYTE, new double[] {0, 1, 2, 3, 0, 0, 0, 0});
		// TC2 class indices map to fixed colours: 1 to the sand colour and 2 to the small-rocks
		// colour.
		assertNear(new int[] {78, 228, 78}, pixel(c, 1, 0)); // sand
		assertNear(new int[] {78, 118, 188}, pixel(c, 2, 0)); // small rocks
		fx.assertOverlay(c, RdrRgbImageOverlay.class, 0, 1, 2, 3);

		RdrTerrainClassV2ConfidenceImageContent conf = (RdrTerrainClassV2ConfidenceImageContent) fx.product("MSL",
				"TCC", TYPE_BYTE, new double[] {0, 128, 25, 230, 0, 0, 0, 0}, new double[] {0, 51, 204, 13, 0, 0, 0, 0});
		// The first confidence band is shown at first, and its values pass through unscaled.
		assertNear(new int[] {0, 128, 204, 230}, row(conf));
		control(conf, TerrainClassConfidenceSelectPanel.class);
		conf._selectModel.setConfidenceIndex(1);
		// Selecting index 1 shows the second band, also unscaled.
		assertNear(new int[] {0, 51, 204, 13}, row(conf));
		fx.assertOverlay(conf, RdrTerrainClassV2ConfidenceImageOverlay.class, -1, 0, 1, 2, 3);

		// confidence names read from the preferences while the control is shown are laid out there
		JFrame frame = new JFrame();
		// The control is added to a visible frame so that layout runs when the preference arrives.
		edt(() -> {
			frame.add(conf.getControl());
			frame.pack();
			frame.setVisible(true);
		});
		ImagePreferenceElement pref = new ImagePreferenceElement("TCC");
		pref.setPreference(RdrTerrainClassV2ConfidenceImageContent.PREFERENCE_CONFIDENCE_NAMES,
				new String[] {"none", "sand", "bedrock"});
		// The preference is read on the event thread while the frame is showing.
		edt(() -> conf.readPreference(pref));
		edt(() -> frame.dispose());
		JComboBox<?> names = in(control(conf, TerrainClassConfidenceSelectPanel.class), JComboBox.class, x -> true);
		assertEquals("bedrock", names.getItemAt(names.getItemCount() - 1));
		// A width above 0 shows that the combo box was laid out while the frame was visible and
		// kept its size after dispose.
		assertTrue(names.getWidth() > 0);
	}

	@Test
	public void iffAndFormatOnlyProductsShowThemselvesAsOverlay() throws Exception {
		RdrImageContent c = fx.product("MSL", "IFF", TYPE_FLOAT, new double[] {0, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7});
		assertTrue(c instanceof RdrIffImageContent);
		// Fits 0 to 1 on 0 to 255: 0.1 gives 25.5, 0.2 gives 51 and 0.3 gives 76.5.
		assertNear(new int[] {0, 26, 51, 77}, row(c));
		fx.overlay(c, RdrDefaultImageOverlay.class);
		// As its own overlay the product keeps the same values.
		assertNear(new int[] {0, 26, 51, 77}, row(c));

		c = fx.product("MSL", "EVD", TYPE_BYTE, new double[] {0, 50, 100, 150, 200, 250, 0, 0});
		assertTrue(c instanceof RdrFormatOnlyImageContent);
		// Format-only bytes pass through unchanged, both alone and as overlay.
		assertNear(new int[] {0, 50, 100, 150}, row(c));
		fx.overlay(c, RdrDefaultImageOverlay.class);
		assertNear(new int[] {0, 50, 100, 150}, row(c));
	}
}
