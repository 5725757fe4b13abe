/*
 * Keeps an editable combo box in step with a ZoomModel in both directions. When the model reports
 * a new display string or option list, refresh rebuilds the items and selects the model's current
 * string, with the combo box's own listeners switched off for the duration. A user choice, from
 * the list or by typing then leaving the editor, reaches somethingHappened, which hands the
 * selected text to the model's setSelectedString. The model then updates the application zoom
 * properties and fires a display change, which brings control back to refresh.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jpl.mipl.mars.viewer.MarsImageViewModel;
import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.FitToScreenSync;

/**
 * Displays user selectable zoom factors and the current zoom factor in a combo box.
 * The zoom factor can be selected from a list or the user can type in any zoom
 * factor.
 * 
 */
public class ZoomBox extends JPanel implements PropertyChangeListener {
	protected JComboBox _comboBox;
	protected ComboBoxModel _comboModel;
	protected JTextField _textField;

	protected float _selectedValue = 100;
	protected float _selectedScaledValue = _selectedValue / (float) 100;
	protected PropertyChangeSupport _changes = new PropertyChangeSupport(this);

	protected ZoomActionListener _comboBoxActionListener;
	protected ZoomItemListener _comboBoxItemListener;
	protected NewEntryFocusListener _comboFocusListener;
	protected FitToScreenSync zoomSync;
	protected ZoomModel model;

	/**
	 * The listener is registered before buildUI, and buildUI ends in refresh, which reads the
	 * options and current string from the model.
	 */
	public ZoomBox(ZoomModel model) {
		this.model = model;
		if (this.model != null) {
			this.model.addPropertyChangeListener(this);
		}
		buildUI();
	}

	protected void buildUI() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		_comboBox = new JComboBox();
		_comboModel = _comboBox.getModel();
		_comboBox.setEditable(true);
		// An editable JComboBox edits through its editor component, and this cast expects that
		// component to be a JTextField; the six columns set the width the editor asks for.
		_textField = (JTextField) (_comboBox.getEditor().getEditorComponent());
		_textField.setColumns(6);

		// Capping the maximum size at the preferred size keeps the vertical BoxLayout from
		// stretching the combo box to fill the panel.
		Dimension d = _comboBox.getMaximumSize();
		Dimension preferred = _comboBox.getPreferredSize();
		d.height = preferred.height;
		d.width = preferred.width;
		_comboBox.setMaximumSize(d);
		_comboBox.setAlignmentX(Component.LEFT_ALIGNMENT);

		add(Box.createVerticalGlue());
		add(_comboBox);
		add(Box.createVerticalGlue());

		// Both listeners must exist before refresh runs, because refresh reads and restores their
		// enabled flags.
		_comboBoxItemListener = new ZoomItemListener();
		_comboBox.addItemListener(_comboBoxItemListener);
		_comboFocusListener = new NewEntryFocusListener();
		_textField.addFocusListener(_comboFocusListener);
		refresh();
	}

	public void setMaximumRowCount(int i) {
		_comboBox.setMaximumRowCount(i);
	}

	/**
	 * Rebuilding fires item events (removeAllItems, addItem, setSelectedItem), so both listeners
	 * are muted while it runs. Without that, the rebuild would be sent back to the model as a user
	 * choice. Afterwards each listener gets its earlier flag back rather than true, so a caller
	 * that had already disabled one keeps it disabled.
	 */
	protected void refresh() {
		boolean enabled = _comboBoxItemListener.isEnabled();
		boolean focusListenerEnabled = _comboFocusListener.isEnabled();
		_comboBoxItemListener.setEnabled(false);
		_comboFocusListener.setEnabled(false);
		_comboBox.removeAllItems();
		String[] options = model.getOptions();
		for (int i = 0; i < options.length; i++) {
			String s = options[i];
			_comboBox.addItem(s);
		}
		String currentString = model.getCurrentString();
		_comboBox.setSelectedItem(currentString);

		if (_textField.hasFocus()) {
			_textField.transferFocus();
		}

		_comboBoxItemListener.setEnabled(enabled);
		_comboFocusListener.setEnabled(focusListenerEnabled);

	}

	protected float getFitScreenZoomArea() {
		return zoomSync.getFitScreenZoomArea();
	}

	protected float getFitScreenZoomWidth() {
		return zoomSync.getFitScreenZoomWidth();
	}

	protected float getFitScreenZoomHeight() {
		return zoomSync.getFitScreenZoomHeight();
	}

	class ZoomActionListener implements ActionListener {
		protected boolean _isEnabled = true;

		public void setEnabled(boolean b) {
			_isEnabled = b;
		}

		public boolean isEnabled() {
			return _isEnabled;
		}

		public void actionPerformed(ActionEvent ae) {
			if (!_isEnabled)
				return;
			somethingHappened();
		}
	}

	/**
	 * itemStateChanged fires once for the deselected item and once for the newly selected one, so
	 * one change can call somethingHappened twice. setSelectedString returns early when the text
	 * equals the model's current string.
	 */
	class ZoomItemListener implements ItemListener {
		protected boolean _isEnabled = true;

		public void setEnabled(boolean b) {
			_isEnabled = b;
		}

		public boolean isEnabled() {
			return _isEnabled;
		}

		public void itemStateChanged(ItemEvent e) {
			if (!_isEnabled)
				return;
			somethingHappened();
		}
	}

	/**
	 * Passes the current combo box selection on to the model.
	 */
	protected void somethingHappened()
	{
		// Clearing the list with removeAllItems leaves no selection, so there is nothing to pass
		// on.
		Object selectedItem = _comboBox.getSelectedItem();
		if (selectedItem == null) // e.g. while the list is empty
			return;
		model.setSelectedString(selectedItem.toString());
	}

	class NewEntryFocusListener extends FocusAdapter {
		protected boolean enabled = true;

		public NewEntryFocusListener() {
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public boolean isEnabled() {
			return enabled;
		}

		/**
		 * Handles typed entries: whatever the combo box reports as selected when the editor loses
		 * focus goes to the model, which parses text such as "88.99" or "88.99%".
		 */
		public void focusLost(FocusEvent e) {
			// take this event as the signal for field being edited,
			// what about pushing Enter (XXX)
			if (enabled)
				somethingHappened();
		}
	}

	/**
	 * A standalone harness that installs a MarsImageViewModel as the application property manager.
	 * Two text fields echo zoom_factor and zoom_mode as they change, so the effect of each combo
	 * box choice can be watched.
	 */
	public static void buildAndShowGUI() {
		PropertyManager manager = new MarsImageViewModel();
		ApplicationPropertyManager.set(manager);
		ZoomModel model = new ZoomModel(manager);
		JFrame frame = new JFrame("Test Window");
		ZoomBox box = new ZoomBox(model);
		JPanel p = new JPanel(new BorderLayout());
		p.add(box, BorderLayout.CENTER);
		JPanel jp = new JPanel();
		jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
		final JTextField valField = new JTextField(10);
		final JTextField modeField = new JTextField(10);

		valField.setText("Zoom: " + manager.getFloatProperty("zoom_factor") + "");
		modeField.setText("Mode: " + manager.getIntProperty("zoom_mode") + "");
		jp.add(valField);
		jp.add(modeField);

		p.add(jp, BorderLayout.SOUTH);

		frame.getContentPane().add(p);

		manager.addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				String name = evt.getPropertyName();
				if (name.equalsIgnoreCase("zoom_factor")) {
					valField.setText("Zoom: " + evt.getNewValue() + "");
				} else if (name.equalsIgnoreCase("zoom_mode")) {
					modeField.setText("Mode: " + evt.getNewValue() + "");
				}

			}
		});

		frame.pack();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

	public static void main(String[] args) {
		buildAndShowGUI();
	}

	/**
	 * Both a display change and an option change lead to the same full rebuild, and names are
	 * matched ignoring case.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		if (name.equalsIgnoreCase(ZoomModel.ZOOM_CURRENT_DISPLAY)) {
			refresh();
		} else if (name.equalsIgnoreCase(ZoomModel.ZOOM_CURRENT_OPTIONS)) {
			refresh();
		}
	}
}
