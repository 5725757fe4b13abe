/*
 * Shows Stereo and Adjacent radio buttons and an orientation combo box that mirror the StereoState
 * stored in the model under "stereo_ui_model". User choices go straight to the stereo model. The
 * panel listens to that model, and refresh rereads both settings whenever the view mode or the
 * adjacent orientation changes. The combo box is enabled only in adjacent mode. init builds the
 * controls before refresh and before registering the listener, because both of those touch the
 * controls.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.jade.tools.stereo.api.StereoState.AdjacentOrientation;
import jpl.mipl.jade.tools.stereo.api.StereoState.StereoPanelMode;
import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * Lets the user show the image pair in stereo or side by side (adjacent),
 * and choose whether adjacent panels are placed horizontally or vertically.
 * The choices are kept in the stereo model.
 */
public class DualPanelsModeSelectionPanel extends JPanel implements PropertyChangeListener {

	PropertyManager model;
	StereoState stereoModel;

	JRadioButton stereoButton;
	JRadioButton adjacentButton;
	JComboBox<String> orientationBox;

	public DualPanelsModeSelectionPanel(PropertyManager model) {
		this.model = model;
		init();
	}

	protected void init() {
		// The stereo model is fetched once. A missing value or one of another type fails here or
		// in refresh, and a later replacement of the property is not picked up.
		stereoModel = (StereoState) model.getProperty("stereo_ui_model");
		buildUi();
		// refresh runs before the listener is added, so the controls start from the model's
		// current state.
		refresh();
		stereoModel.addPropertyChangeListener(this);
	}

	protected void buildUi() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setToolTipText("Show the images in stereo or side by side");

		stereoButton = new JRadioButton("Stereo");
		stereoButton.setToolTipText("Show left and right images together in stereo");
		adjacentButton = new JRadioButton("Adjacent");
		adjacentButton.setToolTipText("Show left and right images side by side");
		ButtonGroup group = new ButtonGroup();
		group.add(stereoButton);
		group.add(adjacentButton);

		// One listener serves both buttons. It reads only adjacentButton, so any state other than
		// Adjacent selected maps to STEREO.
		ActionListener modeListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stereoModel.setDualPanelsViewMode(adjacentButton.isSelected() ?
						StereoPanelMode.ADJACENT : StereoPanelMode.STEREO);
			}
		};
		stereoButton.addActionListener(modeListener);
		adjacentButton.addActionListener(modeListener);

		//the items are in the order of the AdjacentOrientation values
		orientationBox = new JComboBox<String>(new String[] { "Horizontal", "Vertical" });
		orientationBox.setToolTipText("Place adjacent images horizontally or vertically");
		orientationBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selected index is used as the ordinal. refresh reverses this by passing the
				// ordinal to setSelectedIndex, so both directions depend on the item index
				// equalling the ordinal.
				stereoModel.setAdjacentOrientation(AdjacentOrientation.values()[orientationBox.getSelectedIndex()]);
			}
		});

		add(stereoButton);
		add(adjacentButton);
		add(Box.createHorizontalStrut(5));
		add(orientationBox);
	}

	/**
	 * Sets the controls from the stereo model.
	 */
	protected void refresh() {
		boolean adjacent = stereoModel.getDualPanelViewMode() == StereoPanelMode.ADJACENT;
		if (adjacent) {
			adjacentButton.setSelected(true);
		} else {
			stereoButton.setSelected(true);
		}
		// Orientation only affects adjacent mode, so the box is disabled in stereo mode. Its value
		// is still kept in step with the model.
		orientationBox.setEnabled(adjacent);
		int orientation = stereoModel.getAdjacentOrientation().ordinal();
		// A programmatic selection change in a JComboBox fires its action listener, which writes
		// the orientation back to the stereo model. The guard skips that round trip when the box
		// already shows the right value. Radio button setSelected fires no action event, so the
		// buttons need no guard.
		if (orientationBox.getSelectedIndex() != orientation) {
			orientationBox.setSelectedIndex(orientation);
		}
	}

	public void propertyChange(PropertyChangeEvent e) {
		String name = e.getPropertyName();
		// All other stereo model properties are ignored.
		if (name.equals(StereoState.PROPERTY_PANELS_VIEW_MODE) ||
				name.equals(StereoState.PROPERTY_ADJACENT_ORIENTATION)) {
			refresh();
		}
	}
}
