/*
 * Displays the file names of the left, right and disparity images from the model's "image_triple"
 * property, plus an Open button that runs an OpenFileSelectorAction. refresh rereads the triple
 * every time that property changes. With no triple, all three labels show "-". A virtual disparity
 * is shown as its line and sample offsets instead of a file name.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jpl.mipl.jade.tools.stereo.api.ImageTriple;
import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * Shows the left, right and disparity images of the open image triple
 * (file names, with the full paths as tool tips) and a button to open
 * another triple.
 */
public class ImagePathPanel extends JPanel implements PropertyChangeListener {

	PropertyManager model;

	JLabel leftLabel;
	JLabel rightLabel;
	JLabel disparityLabel;

	public ImagePathPanel(PropertyManager model) {
		this.model = model;
		init();
	}

	protected void init() {
		buildUi();
		refresh();
		model.addPropertyChangeListener(this);
	}

	protected void buildUi() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		// The two grids of three rows sit side by side, so row i of the names labels row i of the
		// paths. The add order keeps left, right and disparity aligned.
		JPanel names = new JPanel(new GridLayout(3, 1));
		JPanel paths = new JPanel(new GridLayout(3, 1));
		leftLabel = new JLabel();
		rightLabel = new JLabel();
		disparityLabel = new JLabel();
		names.add(new JLabel("Left: "));
		paths.add(leftLabel);
		names.add(new JLabel("Right: "));
		paths.add(rightLabel);
		names.add(new JLabel("Disparity: "));
		paths.add(disparityLabel);

		JButton openButton = new JButton("Open...");
		openButton.setToolTipText("Open left, right and disparity images");
		openButton.addActionListener(new OpenFileSelectorAction(model, this));

		setBorder(BorderFactory.createTitledBorder("Images"));
		add(names);
		add(paths);
		// The glue pushes the Open button to the right edge, and the strut keeps at least 5 pixels
		// between it and the paths.
		add(Box.createHorizontalGlue());
		add(Box.createHorizontalStrut(5));
		add(openButton);
	}

	/**
	 * Sets the labels from the image triple of the model.
	 */
	protected void refresh() {
		ImageTriple triple = (ImageTriple) model.getProperty("image_triple");
		if (triple == null) {
			setPath(leftLabel, null);
			setPath(rightLabel, null);
			setPath(disparityLabel, null);
			return;
		}
		setPath(leftLabel, triple.getLeftImage());
		setPath(rightLabel, triple.getRightImage());
		// A virtual disparity has no file, so its offsets are shown as text. Clearing the tool tip
		// also removes a path left over from an earlier non-virtual triple.
		if (triple.isDisparityVirtual()) {
			disparityLabel.setText("virtual (line " + triple.getLineDisparity() +
					", sample " + triple.getSampleDisparity() + ")");
			disparityLabel.setToolTipText(null);
		} else {
			setPath(disparityLabel, triple.getDisparityImage());
		}
	}

	protected void setPath(JLabel label, String path) {
		// Only the last path element is shown; for example, "/data/left.img" shows "left.img" and
		// keeps the full path as the tool tip. A null path shows "-" and removes the tool tip.
		label.setText(path == null ? "-" : new File(path).getName());
		label.setToolTipText(path);
	}

	public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals("image_triple")) {
			refresh();
		}
	}
}
