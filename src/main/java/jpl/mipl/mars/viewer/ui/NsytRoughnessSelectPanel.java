/*
 * Offers three radio buttons for band 0 (goodness), 1 (body) and 2 (feet) of the roughness product
 * and keeps them in step with an InstrumentPlacementBandSelectModel. buildUI takes the initial
 * selection from the model. Clicks go through RoughListener to model.setSelectedBand. The model's
 * "instrument_selected_band" and "instrument_band_count" changes come back through ArmPropListner
 * to _setBand and _setBandCount. The ButtonGroup keeps at most one button selected.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Provides an UI component for making roughness selection
 * companion product in NSYT.
 * 
 */
public class NsytRoughnessSelectPanel extends JPanel {
	private static final long serialVersionUID = -6170578822092487049L;
	
	protected static final String COMMAND_GOODNESS = "Goodness";
	protected static final String COMMAND_BODY = "Body";
	protected static final String COMMAND_FEET = "Feet";
	
	protected InstrumentPlacementBandSelectModel model;
	protected JRadioButton goodnessButton;
	protected JRadioButton bodyButton;
	protected JRadioButton feetButton;
	protected ButtonGroup buttonGroup;

	protected ArmPropListner propListener;
	protected RoughListener buttonListener;

	public NsytRoughnessSelectPanel(InstrumentPlacementBandSelectModel model) {
		super();
		this.model = model;
		initialize();
	}

	protected void initialize() {
		buildUI();
		performLayout();
		
		propListener = new ArmPropListner();
		model.addPropertyChangeListener(propListener);		
	}

	protected void buildUI() {
		goodnessButton = new JRadioButton(COMMAND_GOODNESS);
		bodyButton = new JRadioButton(COMMAND_BODY);
		feetButton = new JRadioButton(COMMAND_FEET);

		goodnessButton.setActionCommand(COMMAND_GOODNESS);
		bodyButton.setActionCommand(COMMAND_BODY);
		feetButton.setActionCommand(COMMAND_FEET);

		goodnessButton.setToolTipText("Indicates goodness values for solutions");
		bodyButton.setToolTipText("Area under instrument body");
		feetButton.setToolTipText("Area under instrument body and feet area");
		
		buttonGroup = new ButtonGroup();
		buttonGroup.add(goodnessButton);
		buttonGroup.add(bodyButton);
		buttonGroup.add(feetButton);
		
		// A band other than 0, 1 or 2 leaves every button unselected at start.
		int band = model.getSelectedBand();
		
		if (band == 0)
			goodnessButton.setSelected(true);
		else if (band == 1)
			bodyButton.setSelected(true);
		else if (band == 2)
			feetButton.setSelected(true);
		
		// Listeners are attached after the initial selection. setSelected on a radio button does
		// not fire ActionEvents in any case, so setting a button from the model never calls
		// setSelectedBand back.
		buttonListener = new RoughListener();
		goodnessButton.addActionListener(buttonListener);
		bodyButton.addActionListener(buttonListener);
		feetButton.addActionListener(buttonListener);
	}

	protected void performLayout() {
		JLabel label = new JLabel("Select roughness product band:");

		JPanel radioPanel = new JPanel();
		radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));
		radioPanel.add(Box.createVerticalStrut(5));
		radioPanel.add(goodnessButton);
		radioPanel.add(Box.createVerticalGlue());
		radioPanel.add(bodyButton);
		radioPanel.add(Box.createVerticalGlue());
		radioPanel.add(feetButton);
		radioPanel.add(Box.createVerticalStrut(5));
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(Box.createHorizontalStrut(10));
		add(label);
		add(Box.createHorizontalStrut(10));
		add(radioPanel);
		add(Box.createHorizontalStrut(10));
	}
	
	protected void _setBand(int band) {
		// out-of-range bands are treated as unselected (-1)
		if (band < -1 || band >= model.getBandCount())
			band = -1;
		
		// Example: with a band count of 2, band 2 becomes -1 above and no button changes. The
		// isSelected checks skip redundant selection; because setSelected fires no ActionEvent,
		// this path does not write back to the model.
		if (band == 0) {
			if (!goodnessButton.isSelected())
				goodnessButton.setSelected(true);
		} else if (band == 1) {
			if (!bodyButton.isSelected())
				bodyButton.setSelected(true);
		} else if (band == 2) {
			if (!feetButton.isSelected())
				feetButton.setSelected(true);
		}
	}
	
	/**
	 * Enables buttons by position: a count of 2 enables goodness and body and disables feet, while
	 * a count of 0 or less disables all three.
	 */
	protected void _setBandCount(int bandCount) {
		goodnessButton.setEnabled(bandCount > 0);
		bodyButton.setEnabled(bandCount > 1);
		feetButton.setEnabled(bandCount > 2);
	}
	
	
	/**
	 * Dispatches the band and band-count properties from the model and ignores others. Their new
	 * values must be non-null Integers, or the cast and unboxing throw.
	 */
	class ArmPropListner implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			final String prop = evt.getPropertyName();
			
			if (prop.equals("instrument_selected_band")) {
				int band = ((Integer)evt.getNewValue()).intValue();
				NsytRoughnessSelectPanel.this._setBand(band);
			} else if (prop.equals("instrument_band_count")) {
				int count = ((Integer)evt.getNewValue()).intValue();
				NsytRoughnessSelectPanel.this._setBandCount(count);
			}
		}
	}

	/**
	 * Updates model's band information when the selection is changed in UI
	 */
	class RoughListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			// The commands compared here are the ones set in buildUI and match the button labels;
			// each maps to the band index 0, 1 or 2.
			final String cmd = e.getActionCommand();
			
			if (cmd != null) {
				if (cmd.equals(COMMAND_GOODNESS))
					NsytRoughnessSelectPanel.this.model.setSelectedBand(0);
				else if (cmd.equals(COMMAND_BODY))
					NsytRoughnessSelectPanel.this.model.setSelectedBand(1);
				else if (cmd.equals(COMMAND_FEET))
					NsytRoughnessSelectPanel.this.model.setSelectedBand(2);
			}
		}
	}
}
