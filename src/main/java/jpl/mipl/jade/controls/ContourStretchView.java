/*
 * Keeps a grid of band tables and a row of DN spinners in step with a ContourStretchModel in both
 * directions. Edits in a table or spinner go through toModel to the model's setProperty, and model
 * property changes come back through propertyChange to the matching control. The updating flag is
 * shared by both paths and stops a change from echoing: while one direction is being applied,
 * events from the other direction are dropped. Property names are matched to controls only by
 * their index in the parallel name arrays.
 */
package jpl.mipl.jade.controls;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Edits the settings of a {@link ContourStretchModel}: one {@link BandTable}
 * per band-wise setting and a spinner per DN.
 */
public class ContourStretchView extends JPanel implements PropertyChangeListener {

	/**
	 * TABLE_PROPERTIES and TABLE_TITLES are parallel: index i gives the model property edited by
	 * table i and that table's title, so both arrays must keep the same length and order.
	 */
	protected static final String[] TABLE_PROPERTIES = { ContourStretchModel.CONTOUR_INTERVAL,
			ContourStretchModel.CONTOUR_OFFSET, ContourStretchModel.CONTOUR_WIDTH,
			ContourStretchModel.MAJOR_CONTOUR_FACTOR, ContourStretchModel.INVALID_VALUE };
	protected static final String[] TABLE_TITLES = { "Interval", "Offset", "Width", "Major Factor",
			"Invalid Value" };

	/**
	 * DN_PROPERTIES and DN_LABELS are parallel in the same way: spinner i edits DN_PROPERTIES[i]
	 * and is labelled DN_LABELS[i].
	 */
	protected static final String[] DN_PROPERTIES = { ContourStretchModel.BACKGROUND_DN,
			ContourStretchModel.AXIS_DN, ContourStretchModel.MAJOR_CONTOUR_DN,
			ContourStretchModel.MINOR_CONTOUR_DN, ContourStretchModel.INVALID_DN };
	protected static final String[] DN_LABELS = { "Background DN", "Axis DN", "Major Contour DN",
			"Minor Contour DN", "Invalid DN" };

	protected ContourStretchModel model;

	/**
	 * Sized from the name arrays, so control i always belongs to property i.
	 */
	protected BandTable[] tables = new BandTable[TABLE_PROPERTIES.length];

	protected JSpinner[] spinners = new JSpinner[DN_PROPERTIES.length];

	/** true while a change is passed between model and controls */
	protected boolean updating;

	public ContourStretchView(ContourStretchModel model) {
		super(new BorderLayout());
		this.model = model;

		// Zero rows and three columns lets the grid grow as needed: the five tables fill two rows.
		JPanel tablePanel = new JPanel(new GridLayout(0, 3));
		for (int i = 0; i < tables.length; i++) {
			final String name = TABLE_PROPERTIES[i];
			final BandTable table = new BandTable(model.getProperty(name), "Value", TABLE_TITLES[i]);
			// The listener captures this iteration's final name and table, so each table writes
			// only its own property.
			table.addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent e) {
					toModel(name, table.getValues());
				}
			});
			tables[i] = table;
			tablePanel.add(table);
		}

		// Each spinner takes two cells, its label and then the spinner, so five DNs give one row
		// of ten columns with a 5 pixel gap.
		JPanel dnPanel = new JPanel(new GridLayout(1, 2 * spinners.length, 5, 0));
		for (int i = 0; i < spinners.length; i++) {
			final String name = DN_PROPERTIES[i];
			// The spinner range is 0 to 255 in steps of 1; a model value outside that range makes
			// the SpinnerNumberModel constructor throw IllegalArgumentException.
			final JSpinner spinner = new JSpinner(new SpinnerNumberModel(model.getIntProperty(name), 0, 255, 1));
			spinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					toModel(name, spinner.getValue());
				}
			});
			spinners[i] = spinner;
			dnPanel.add(new JLabel(DN_LABELS[i], JLabel.RIGHT));
			dnPanel.add(spinner);
		}

		add(tablePanel, BorderLayout.CENTER);
		add(dnPanel, BorderLayout.SOUTH);
		// Registered only after every table and spinner exists, so propertyChange never meets an
		// empty array slot.
		model.addPropertyChangeListener(this);
	}

	/**
	 * When propertyChange sets a control, that control's listener calls back here; the flag is
	 * already set, so the value is not written back to the model. The finally resets the flag even
	 * if setProperty throws.
	 */
	protected void toModel(String name, Object value) {
		if (updating)
			return;
		updating = true;
		try {
			model.setProperty(name, value);
		} finally {
			updating = false;
		}
	}

	/**
	 * This is the mirror of toModel: a change the model fires while toModel is writing is not
	 * pushed back into the control that caused it. A name matching neither array is ignored.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		if (updating)
			return;
		updating = true;
		try {
			for (int i = 0; i < tables.length; i++)
				if (TABLE_PROPERTIES[i].equals(e.getPropertyName()))
					tables[i].setValues(e.getNewValue());
			for (int i = 0; i < spinners.length; i++)
				if (DN_PROPERTIES[i].equals(e.getPropertyName()))
					spinners[i].setValue(e.getNewValue());
		} finally {
			updating = false;
		}
	}
}
