package jpl.mipl.jade.controls;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Three combo boxes choosing the bands of a {@link TriBandSelectModel} shown
 * in red, green and blue.  The first entry of each, "None", selects no band.
 */
public class TriBandSelectView extends JPanel implements ActionListener, PropertyChangeListener {

	protected static final String[] CHANNEL_LABELS = { "Red", "Green", "Blue" };

	protected TriBandSelectModel model;

	protected JComboBox<String>[] boxes;

	/**
	 * @param model      the band selection shown and edited
	 * @param bandLabels one label per band of the image
	 */
	@SuppressWarnings("unchecked")
	public TriBandSelectView(TriBandSelectModel model, Vector<String> bandLabels) {
		super(new GridLayout(3, 2, 5, 5));
		this.model = model;
		boxes = new JComboBox[CHANNEL_LABELS.length];
		for (int i = 0; i < boxes.length; i++) {
			// Each box gets its own copy of the labels so that "None" can be put first without
			// changing the caller's vector.
			Vector<String> items = new Vector<String>(bandLabels);
			items.add(0, "None");
			boxes[i] = new JComboBox<String>(items);
			// The item index is the band plus one, so band -1 selects "None". A band past the
			// labels selects the last one: with 2 labels, band 2 gives min(3, 2) = 2.
			boxes[i].setSelectedIndex(Math.min(model.getBand(i) + 1, items.size() - 1));
			boxes[i].addActionListener(this);
			add(new JLabel(CHANNEL_LABELS[i]));
			add(boxes[i]);
		}
		model.addPropertyChangeListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < boxes.length; i++)
			if (e.getSource() == boxes[i])
				model.setBand(i, boxes[i].getSelectedIndex() - 1);
	}

	public void propertyChange(PropertyChangeEvent e) {
		for (int i = 0; i < boxes.length; i++) {
			// The index is read from the model, not from the event. An index beyond the box's
			// items leaves the box unchanged.
			int index = model.getBand(i) + 1;
			if (TriBandSelectModel.PROPERTY_NAMES[i].equals(e.getPropertyName())
					&& index < boxes[i].getItemCount())
				boxes[i].setSelectedIndex(index);
		}
	}
}
