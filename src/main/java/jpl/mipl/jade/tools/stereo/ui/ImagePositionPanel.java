/*
 * Shows three labels with the cursor's left, right and disparity positions taken from a
 * StereoState. They are refreshed whenever the stereo image coordinates property changes, and any
 * missing position shows "-".
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.GridLayout;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import jpl.mipl.jade.tools.stereo.api.StereoDispPosition;
import jpl.mipl.jade.tools.stereo.api.StereoState;

/**
 * Shows the image position of the cursor in the left and right images and
 * the disparity found there, as (sample, line).
 */
public class ImagePositionPanel extends JPanel implements PropertyChangeListener {

	StereoState stereoModel;

	JLabel leftLabel;
	JLabel rightLabel;
	JLabel disparityLabel;

	public ImagePositionPanel(StereoState stereoModel) {
		this.stereoModel = stereoModel;
		init();
	}

	protected void init() {
		setLayout(new GridLayout(1, 3, 10, 0));
		setToolTipText("Cursor position (sample, line) in the left and right images, and the disparity there");
		leftLabel = new JLabel();
		rightLabel = new JLabel();
		disparityLabel = new JLabel();
		add(leftLabel);
		add(rightLabel);
		add(disparityLabel);
		refresh();
		stereoModel.addPropertyChangeListener(this);
	}

	/**
	 * Sets the labels from the stereo image position of the model.
	 */
	protected void refresh() {
		StereoDispPosition pos = stereoModel.getStereoImagePosition();
		// Before any position exists, an empty StereoDispPosition is used, so all three labels
		// still get their prefixes.
		if (pos == null) {
			pos = new StereoDispPosition();
		}
		leftLabel.setText("Left: " + format(pos.getLeftPosition()));
		rightLabel.setText("Right: " + format(pos.getRightPosition()));
		disparityLabel.setText("Disparity: " + format(pos.getDisparityPosition()));
	}

	protected String format(Point2D p) {
		if (p == null) {
			return "-";
		}
		// The int cast truncates toward zero rather than rounding: (12.7, -0.4) shows as "(12,
		// 0)". x is printed first, matching the panel's (sample, line) tool tip.
		return "(" + (int) p.getX() + ", " + (int) p.getY() + ")";
	}

	public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals(StereoState.PROPERTY_STEREO_IMAGE_COORDINATES)) {
			refresh();
		}
	}
}
