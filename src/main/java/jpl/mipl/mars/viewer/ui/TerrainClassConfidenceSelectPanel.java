package jpl.mipl.mars.viewer.ui;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Confidence configuration UI for Terrain Classification results.
 * Allows the user to filter terrain Class polygons based on the confidence level.
 */
public class TerrainClassConfidenceSelectPanel extends JPanel {
	private static final long serialVersionUID = 345851218330989104L;
	public static final String BEST_CONFIDENCE_TOOLTIP =
		"Selects the maximum confidence across all terrain types";
	protected final String ACTION_COMMAND_RESET_ALL = "Reset";
	protected TerrainClassConfidenceSelectModel model;
	protected List<String> confidenceItems;
	JComboBox comboBox;
	protected JPanel confPanel;
	ConfidenceListener propListener;
	ConfidenceItemListener listListener;

	/**
	 * Ctor for panel
	 * 
	 * @param model - model around which UI is based
	 */
	public TerrainClassConfidenceSelectPanel(TerrainClassConfidenceSelectModel model) {
		this.model = model;
		initialize();
	}

	/**
	 * Initializes data structures, UI and layout
	 */
	protected void initialize() {
		confidenceItems = new Vector<String>();
		String[] confidenceSet = model.getConfidenceSet();
		if (confidenceSet != null) {
			// makes a fixed size list so do not try to add items
			confidenceItems = Arrays.asList(confidenceSet);
		}
		buildUI();
		performLayout();
		propListener = new ConfidenceListener();
		model.addPropertyChangeListener(propListener);
	}

	/**
	 * Constructs the UI that will be layed out on this panel
	 */
	protected void buildUI() {
		comboBox = new JComboBox(confidenceItems.toArray());
		// install actual selection if one. Could have been set before UI was created.
		int confidenceIndex = model.getConfidenceIndex();
		if (confidenceIndex != -1) { // no selection
			if (confidenceIndex == Integer.MAX_VALUE)
				comboBox.setSelectedIndex(0); // first one is the "BEst of All" one
			else
				comboBox.setSelectedIndex(confidenceIndex + 1); // skip the All choice
		}

		listListener = new ConfidenceItemListener();
		comboBox.addActionListener(listListener);
		confPanel = new JPanel();
		updateToolTip();
	}

	/**
	 * Does layout using GridBag and button panel cluster
	 */
	protected void performLayoutGridbag() {
		confPanel.setLayout(new GridBagLayout());
		refreshConfidencePanel();
		confPanel.setBorder(BorderFactory.createTitledBorder("Confidence"));

		JPanel panel = new JPanel();
		panel.add(Box.createHorizontalStrut(15));
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(confPanel);
		panel.add(Box.createHorizontalStrut(15));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(Box.createVerticalStrut(10));
		add(panel);
		add(Box.createVerticalStrut(10));
	}

	/**
	 * Does layout
	 */
	protected void performLayout() {
		confPanel.setLayout(new BoxLayout(confPanel, BoxLayout.Y_AXIS));
		refreshConfidencePanel();
		confPanel.setBorder(BorderFactory.createTitledBorder("Confidence"));

		JPanel panel = new JPanel();
		panel.add(Box.createHorizontalStrut(15));
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(confPanel);
		panel.add(Box.createHorizontalStrut(15));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(Box.createVerticalStrut(10));
		add(panel);
		add(Box.createVerticalStrut(10));
	}

	protected void refreshConfidencePanel() {
		confPanel.removeAll();
		confPanel.add(comboBox);
	}

	protected void updateToolTip() {
	}

	/**
	 * Takes in the Index in the model and converts it into a button selection
	 * 
	 * @param confidenceIndex
	 */
	protected void _setConfidenceIndex(int confidenceIndex) {
		int selectedIndex = 0;
		if (confidenceIndex == -1) // top confidence
			confidenceIndex = Integer.MAX_VALUE;
		if (confidenceIndex == Integer.MAX_VALUE) // top confidence
			selectedIndex = 0; // first one as that is All choice, atop list
		else
			// adjust the array index to allow for 'All' choice at 0 offset
			selectedIndex = confidenceIndex + 1;
		boolean enabled = listListener.isEnabled();
		listListener.setEnabled(false);
		comboBox.setSelectedIndex(selectedIndex);
		listListener.setEnabled(enabled);
	}

	/**
	 * Takes the confidence set strings array and applies it to UI controls
	 * 
	 * @param confidenceSet
	 */
	protected void _setConfidenceSet(String[] confidenceSet) {
		JComboBox old = comboBox;
		JComboBox newCombo = new JComboBox(confidenceSet);
		if (old != null)
			old.removeActionListener(listListener);
		newCombo.addActionListener(listListener);
		comboBox = newCombo;
		refreshConfidencePanel();
		confPanel.revalidate();
		confPanel.repaint();
	}

	/**
	 * Listener to changes in the model
	 */
	class ConfidenceListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			String propertyName = event.getPropertyName();
			if (propertyName.equals("terrainClassConfidenceIndex")) {
				int intValue = ((Integer) event.getNewValue()).intValue();
				TerrainClassConfidenceSelectPanel.this._setConfidenceIndex(intValue);
			} else if (propertyName.equals("terrainClassAvailableConfidences")) {
				String[] newValue = (String[]) event.getNewValue();
				TerrainClassConfidenceSelectPanel.this._setConfidenceSet(newValue);
			}
		}
	}

	class ConfidenceItemListener implements ListSelectionListener, ActionListener {
		boolean isEnabled = true;

		public ConfidenceItemListener() {
		}

		public void setEnabled(boolean enabled) {
			this.isEnabled = enabled;
		}

		public boolean isEnabled() {
			return isEnabled;
		}

		public void valueChanged(ListSelectionEvent event) {
			doIt();
		}

		protected void doIt() {
			if (!isEnabled)
				return;
			int selectedIndex = comboBox.getSelectedIndex();
			int modelIndex = (selectedIndex == 0) ? Integer.MAX_VALUE : selectedIndex - 1; // -1 for the All item
			model.setConfidenceIndex(modelIndex);
		}

		public void actionPerformed(ActionEvent e) {
			doIt();
		}
	}

	class ConfigButtonActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			if (ACTION_COMMAND_RESET_ALL.equals(command)) {
				model.setConfidenceIndex(Integer.MAX_VALUE);
			}
		}
	}
}
