/*
 * Starts SITH once for the class with a left, a right and a disparity VICAR image, then checks its
 * views by painting components and reading the labels and DN trees they show. The viewer, model
 * and files are static and shared by all tests, which run in no set order. Each test that changes
 * the zoom, rotation, grid, display mode or open triple therefore restores it in a finally block.
 * assertEyes and assertDnsAt30And20 derive the expected anaglyph colours and pixel readouts from
 * the known pixel functions.
 */
package jpl.mipl.jade.tools.stereo;

import static jpl.mipl.SwingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

import jpl.mipl.jade.JViewportImage;
import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.jade.jadis.StereoJPanel;
import jpl.mipl.jade.tools.stereo.api.ApplicationModel;
import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.image.RdrDispGridImageContent;
import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * SITH started as from the command line with a left, right and (absolute) disparity image written as VICAR files,
 * driven through its window. The right eye sees the scene 4 pixels further left: right(x) = left(x + 4).
 */
public class StereoViewerTest {

	static final int W = 64, H = 48, SHIFT = 4;
	static File dir, left, right, disp;
	static StereoViewer viewer;
	static ApplicationModel model;

	static File write(String name, int type, int bands, Pixels p) throws Exception {
		File f = new File(dir, name);
		assertTrue(ImageIO.write(image(type, bands, W, H, p), "vicar", f));
		return f;
	}

	@BeforeClass
	public static void startViewer() throws Exception {
		dir = Files.createTempDirectory("sith").toFile();
		// Left samples are x * 64, up to 4032 at x = 63.
		left = write("left.img", DataBuffer.TYPE_SHORT, 1, (x, y, b) -> x * 64);
		// right(x) = left(x + 4) holds up to x = 59; from x = 60 on, (x + 4) * 64 reaches 4096 and
		// is held at 4095.
		right = write("right.img", DataBuffer.TYPE_SHORT, 1, (x, y, b) -> Math.min(4095, (x + SHIFT) * 64));
		// band 0 line, band 1 sample of the right image
		disp = write("disp.img", DataBuffer.TYPE_FLOAT, 2, (x, y, b) -> b == 0 ? y : x - SHIFT);
		viewer = new StereoViewer(left.getPath(), right.getPath(), disp.getPath());
		model = viewer.sithFrame.getApplicationModel();
		// Startup counts as done when the stereo panel is shown, the triple is set and the left
		// display draws the triple's left image.
		waitFor(() -> stereoView() != null && triple() != null && display(0).getImage() == triple().getLeftImage().getImage());
	}

	// ---- driving the window ----

	static ContentTriple triple() {
		return (ContentTriple) model.getProperty("content_triple");
	}

	static StereoJPanel stereoView() {
		List<StereoJPanel> v = all(StereoJPanel.class, Component::isShowing);
		return v.isEmpty() ? null : v.get(0);
	}

	/** The shown display of the left (0) or right (1) eye */
	static JadeDisplay display(int eye) {
		// Relies on the shown displays being found with the left eye first.
		return all(JadeDisplay.class, Component::isShowing).get(eye);
	}

	/** The anaglyph shows the left eye in red and the right eye, moved left by dx, in green and blue */
	static void assertEyes(int dx) throws Exception {
		// Only x = 10 and x = 40 on row 30 are checked; both stay inside the image for the shifts
		// tested.
		BufferedImage shot = paint(stereoView());
		for (int x : new int[] { 10, 40 }) {
			int rgb = shot.getRGB(x, 30);
			assertEquals(sample(triple().getLeftImage().getImage(), x, 30, 0), rgb >> 16 & 255);
			// Green and blue both carry the right eye, so they must be equal. With the slider at
			// SHIFT, the right sample at x + 4 is the one shown at x.
			assertEquals(sample(triple().getRightImage().getImage(), x + dx, 30, 0), rgb >> 8 & 255);
			assertEquals(rgb >> 8 & 255, rgb & 255);
		}
	}

	/** The mouse over the left eye where it shows pixel (30, 20): the DN Report reads that pixel, whatever the zoom and rotation */
	static void assertDnsAt30And20() throws Exception {
		// Converts image pixel (30,20) to display coordinates under the current zoom and rotation,
		// so the mouse event lands on that pixel.
		Point p = triple().getLeftImage().getFinalImageCoordiantes(30, 20);
		JViewportImage leftEye = (JViewportImage) display(0).getParent();
		new java.awt.Robot().waitForIdle();
		edt(() -> leftEye.dispatchEvent(new MouseEvent(leftEye, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false)));
		waitFor(() -> labelShown("Left: (30, 20)") && labelShown("Right: (26, 20)"));
		List<Object> dns = new ArrayList<>();
		edt(() -> {
			for (RdrImageContent c : new RdrImageContent[] { triple().getLeftImage(), triple().getRightImage(), triple().getDisparityImage() })
				dns.addAll(Collections.list(c.getDataNode().children()));
		});
		assertEquals("[dn = 1920.0, dn = 1920.0, Line = 20.0, Sample = 26.0]", dns.toString());
	}

	static boolean labelShown(String s) {
		return !all(JLabel.class, l -> l.isShowing() && s.equals(l.getText())).isEmpty();
	}

	// ---- the jobs ----

	@Test
	public void tripleFromCommandLineShowsBothEyesInAnaglyph() throws Exception {
		for (String name : new String[] { "left.img", "right.img", "disp.img" })
			assertTrue(name, labelShown(name));
		// The frame is expected to start in stereo mode 5, with the anaglyph shown.
		assertEquals(5, viewer.sithFrame.getApplicationFrame().getStereoMode());
		assertEyes(0);
		// the scene differs between the eyes
		assertTrue(sample(triple().getLeftImage().getImage(), 10, 30, 0) < sample(triple().getRightImage().getImage(), 10, 30, 0));
	}

	@Test
	public void disparitySliderShiftsRightEyeAndResetPutsItBack() throws Exception {
		JSlider h = one(JSlider.class, s -> "Adjust horizontal disparity".equals(s.getToolTipText()));
		// Shifting the right eye by SHIFT moves it onto the left eye's scene, which
		// assertEyes(SHIFT) checks.
		edt(() -> h.setValue(SHIFT));
		assertEyes(SHIFT);
		click("Reset");
		assertEquals(0, h.getValue());
		assertEyes(0);
	}

	@Test
	public void cursorFollowsInBothEyesWithPositionsAndDisparityDns() throws Exception {
		click("DN Report");
		JTree tree = one(JTree.class, Component::isShowing);
		// a window shown over the pointer sends the view an exit event, which would hide the cursor
		new java.awt.Robot().waitForIdle();
		JViewportImage leftEye = (JViewportImage) display(0).getParent();
		// The mouse is at view point (20,10) over the left eye; the right eye's position comes
		// from the disparity sample, 20 - 4 = 16.
		edt(() -> leftEye.dispatchEvent(new MouseEvent(leftEye, MouseEvent.MOUSE_MOVED, 0, 0, 20, 10, 0, false)));
		waitFor(() -> labelShown("Left: (20, 10)") && labelShown("Right: (16, 10)") && labelShown("Disparity: (20, 10)"));
		// the upper arm of each eye's cursor, the right one over the same scene point
		BufferedImage shot = paint(stereoView());
		// Each cursor's upper arm is checked 5 pixels above its position. The left eye's arm is
		// full red at (20,5). The right eye's arm is full green at (16,5) with red below 255
		// there. So each arm lies over its own eye's image of the scene point.
		assertEquals(255, shot.getRGB(20, 5) >> 16 & 255);
		assertEquals(255, shot.getRGB(16, 5) >> 8 & 255);
		assertTrue((shot.getRGB(16, 5) >> 16 & 255) < 255);
		List<String> dns = new ArrayList<>();
		edt(() -> {
			for (Object n : Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration()))
				dns.add(n.toString());
		});
		assertTrue(dns.toString(), dns.contains("Line = 10.0") && dns.contains("Sample = 16.0"));
		close(SwingUtilities.getWindowAncestor(tree));
	}

	@Test
	public void openTripleThroughDialogWithVirtualThenRealDisparity() throws Exception {
		try {
			// Opens the eyes swapped and without a disparity file, so the disparity is virtual,
			// zero in line and sample, and right.img becomes the left image.
			open(right, left, null);
			assertTrue(model.getImageTriple().isDisparityVirtual());
			waitFor(() -> labelShown("virtual (line 0.0, sample 0.0)") && labelShown("left.img"));
			assertEquals(right.getPath(), model.getImageTriple().getLeftImage());
		} finally {
			// Puts the original triple back even when a check fails, because later tests expect
			// it.
			open(left, right, disp);
		}
		assertEquals(disp.getPath(), model.getImageTriple().getDisparityImage());
		assertTrue(labelShown("disp.img"));
		assertEyes(0);
	}

	/** File > Open filled in from the current triple: the constant disparity spinners still step */
	@Test
	public void openDialogDisparitySpinnerSteps() throws Exception {
		clickLater("Open");
		// The first shown spinner in a dialog is taken to be the constant disparity line spinner.
		JSpinner line = one(JSpinner.class, s -> SwingUtilities.getWindowAncestor(s) instanceof JDialog && s.isShowing());
		try {
			edt(() -> line.setValue(line.getNextValue()));
			// One step up from 0 gives 1.0.
			assertEquals(1.0, ((Number) line.getValue()).doubleValue(), 0);
		} finally {
			// Cancel leaves the current triple unchanged.
			click(SwingUtilities.getWindowAncestor(line), "Cancel");
		}
	}

	/** File > Open, the fields filled in, Constant Disparity when disp is null, Select */
	static void open(File l, File r, File d) throws Exception {
		clickLater("Open");
		// The Open dialog is told apart from other dialogs by its Constant Disparity button.
		JDialog dialog = one(JDialog.class, x -> x.isShowing() && !all(AbstractButton.class,
				b -> "Constant Disparity".equals(b.getText()) && SwingUtilities.isDescendingFrom(b, x)).isEmpty());
		List<JTextField> fields = new ArrayList<>();
		// Formatted fields such as the disparity spinners' editors are skipped, so the first three
		// plain fields are taken as left, right and disparity.
		collect(dialog, JTextField.class, f -> !(f instanceof JFormattedTextField), fields);
		edt(() -> {
			fields.get(0).setText(l.getPath());
			fields.get(1).setText(r.getPath());
			if (d != null)
				fields.get(2).setText(d.getPath());
		});
		List<JRadioButton> kind = new ArrayList<>();
		// Picks Constant Disparity when no disparity file is given, otherwise the first radio
		// button with another label.
		collect(dialog, JRadioButton.class, b -> (d == null) == "Constant Disparity".equals(b.getText()), kind);
		edt(kind.get(0)::doClick);
		// Kept so the wait below can see that a new triple has replaced it.
		Object before = triple();
		click("Select");
		waitFor(() -> !dialog.isShowing() && triple() != before && display(0).getImage() == triple().getLeftImage().getImage());
	}

	@Test
	public void disparityGridWithItsOptions() throws Exception {
		try {
			click("Enable Grid");
			// Enabling the grid replaces the left content with grid content; the wait also needs
			// the right display to show the new right image.
			waitFor(() -> triple().getLeftImage() instanceof RdrDispGridImageContent && display(1).getImage() == triple().getRightImage().getImage());
			// a vertical grid line at x = 15 in the left eye lies at x = 11 in the right eye
			int background = sample(triple().getLeftImage().getImage(), 16, 7, 0);
			assertTrue(sample(triple().getLeftImage().getImage(), 15, 7, 0) > background);
			assertTrue(sample(triple().getRightImage().getImage(), 15 - SHIFT, 7, 0) > background);
			// Without the shift, the right eye shows only background at x = 15.
			assertEquals(background, sample(triple().getRightImage().getImage(), 15, 7, 0));
			click("Operator Controls");
			// The enabled field showing 15 is taken as the grid period, matching the grid line at
			// x = 15.
			JFormattedTextField period = one(JFormattedTextField.class, f -> f.isShowing() && f.isEnabled() && "15".equals(f.getText()));
			edt(() -> {
				period.setText("30");
				period.commitEdit();
			});
			// With a period of 30 the line at x = 15 disappears and the one at x = 30 remains.
			waitFor(() -> sample(triple().getLeftImage().getImage(), 15, 7, 0) == background);
			assertTrue(sample(triple().getLeftImage().getImage(), 30, 7, 0) > background);
		} finally {
			// Hides the controls window and switches the grid off again.
			click("Hide");
			click("Enable Grid");
		}
		waitFor(() -> !(triple().getLeftImage() instanceof RdrDispGridImageContent));
	}

	@Test
	public void adjacentModeInBothOrientations() throws Exception {
		try {
			click("Adjacent");
			// In adjacent mode each eye's display sits in a scroll pane of a split pane.
			JSplitPane split = one(JSplitPane.class, s -> s.isShowing() && s.getLeftComponent() instanceof JScrollPane
					&& ((JScrollPane) s.getLeftComponent()).getViewport().getView() instanceof JadeDisplay);
			assertEquals(JSplitPane.HORIZONTAL_SPLIT, split.getOrientation());
			// The anaglyph panel is no longer shown in adjacent mode.
			assertEquals(null, stereoView());
			assertTrue(display(0).getImage() == triple().getLeftImage().getImage());
			assertTrue(display(1).getImage() == triple().getRightImage().getImage());
			JComboBox<?> orientation = one(JComboBox.class, c -> c.isShowing() && c.isEnabled() && "Horizontal".equals(c.getSelectedItem()));
			edt(() -> orientation.setSelectedItem("Vertical"));
			assertEquals(JSplitPane.VERTICAL_SPLIT, split.getOrientation());
		} finally {
			// Returns to the anaglyph, which later checks need.
			click("Stereo");
		}
		waitFor(() -> stereoView() != null);
		assertEyes(0);
	}

	@Test
	public void zoomAndRotation() throws Exception {
		open(left, right, disp); // a new triple, its grid never shown
		List<ContentTriple> told = new ArrayList<>();
		// Collects the triples the update observer reports, to check that zooming notifies it.
		triple().addUpdateObserver(told::add);
		JComboBox<?> zoom = one(JComboBox.class, c -> c.isShowing() && "100 %".equals(c.getSelectedItem()));
		try {
			edt(() -> zoom.setSelectedItem("200 %"));
			// 200 % doubles the width to 2 * W = 128.
			waitFor(() -> display(0).getImage().getWidth() == 2 * W && display(1).getImage().getWidth() == 2 * W);
			assertTrue(told.contains(triple()));
			click("Rotation Controls");
			assertDnsAt30And20();
			click("90");
			// A 90-degree turn swaps the sides, so the width becomes 2 * H = 96.
			waitFor(() -> display(0).getImage().getWidth() == 2 * H && display(1).getImage().getWidth() == 2 * H);
			assertDnsAt30And20();
			assertEyes(0);
		} finally {
			// Rotation 0, zoom 100 % and the Rotation window closed restore the state other tests
			// expect; the wait below then confirms the original size.
			click("0");
			edt(() -> zoom.setSelectedItem("100 %"));
			close(window("Rotation"));
		}
		waitFor(() -> display(0).getImage().getWidth() == W && display(0).getImage().getHeight() == H);
	}
}
