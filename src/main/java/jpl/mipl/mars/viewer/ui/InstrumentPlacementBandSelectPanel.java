/*
 * Abstract radio-button panel for choosing an instrument product band, kept in step with an
 * InstrumentPlacementBandSelectModel. A subclass's initEntries supplies the entries array, and
 * also productType for the label; buildUI turns each entry into a button whose action command is
 * its name. Clicks go to the model through ButtonListener, and model property changes return
 * through ArmPropListner to select or enable buttons, so the model is the only place that holds
 * the selection.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * InstrumentPlacementBandSelectPanel
 * 
 * Simple selection panel for instrument band used by arm placement panels.
 */
public abstract class InstrumentPlacementBandSelectPanel extends JPanel {

    private static final long serialVersionUID = -6170578822092487049L;

    protected InstrumentPlacementBandSelectModel model;

    protected ButtonGroup buttonGroup;
    protected ArmPropListner propListener;
    protected ButtonListener buttonListener;
    protected Entry[] entries;
    protected String productType;
    protected List<JRadioButton> radioButtonList;

    public InstrumentPlacementBandSelectPanel(InstrumentPlacementBandSelectModel model) {
        super();
        this.model = model;
        initialize();
    }

    /**
     * The buttons must exist before performLayout lays them out and before the property listener,
     * which reads radioButtonList, is registered.
     */
    protected void initialize() {
        buildUI();
        performLayout();

        propListener = new ArmPropListner();
        model.addPropertyChangeListener(propListener);
    }

    /**
     * Must fill entries, and should set productType, since the label built in performLayout uses
     * it.
     */
    protected abstract void initEntries();

    protected void buildUI() {

        initEntries();

        int numButtons = entries.length;
        buttonGroup = new ButtonGroup();
        radioButtonList = new Vector<JRadioButton>();

        for (Entry entry : entries) {
            String name = entry.getName();
            String desc = entry.getDesc();
            JRadioButton button = new JRadioButton(name);
            button.setActionCommand(name);
            button.setToolTipText(desc);
            radioButtonList.add(button);
            buttonGroup.add(button);
        }

        int max = model.getBandCount();
        int sel = model.getSelectedBand();

        // The model's selected band must index an existing button, or Vector.get throws.
        JRadioButton selected = (JRadioButton) radioButtonList.get(sel);
        if (selected != null) {
            selected.setSelected(true);
        }

        buttonListener = new ButtonListener();
        // Only the first getBandCount buttons are enabled, e.g. four entries with a count of 2
        // enable buttons 0 and 1.
        for (int i = 0; i < numButtons; i++) {
            JRadioButton button = (JRadioButton) radioButtonList.get(i);
            button.setEnabled(i < max);
            button.addActionListener(buttonListener);
        }
    }

    protected void performLayout() {

        JLabel label = new JLabel("Select " + productType + " product band:");
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, SwingConstants.VERTICAL));

        buttonPanel.add(Box.createVerticalStrut(5));
        int size = radioButtonList.size();
        for (int i = 0; i < size; i++) {
            buttonPanel.add((JRadioButton) radioButtonList.get(i));
            // Glue between the buttons, but not after the last one, spreads them evenly over the
            // extra height.
            if (i + 1 < size) {
                buttonPanel.add(Box.createVerticalGlue());
            }
        }
        buttonPanel.add(Box.createVerticalStrut(5));

        setLayout(new BoxLayout(this, SwingConstants.VERTICAL));
        add(Box.createHorizontalStrut(10));
        add(label);
        add(Box.createHorizontalStrut(10));
        add(buttonPanel);
        add(Box.createHorizontalStrut(10));

    }

    /**
     * A band outside the model's count becomes -1, which changes nothing, e.g. a count of 3 with
     * band 5 leaves the current button selected.
     */
    protected void _setBand(int band) {
        if (band < -1 || band >= model.getBandCount()) {
            band = -1;
        }
        if (band >= 0 && band < radioButtonList.size()) {
            JRadioButton button = (JRadioButton) radioButtonList.get(band);
            if (button != null && !button.isSelected()) {
                button.setSelected(true);
            }
        }
    }

    /**
     * Only the enabled state changes; a selection on a button that is now disabled stays as it is.
     */
    protected void _setBandCount(int count) {
        int size = radioButtonList.size();
        for (int i = 0; i < size; i++) {
            JRadioButton button = (JRadioButton) radioButtonList.get(i);
            button.setEnabled(i < count);
        }
    }

    class ArmPropListner implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();
            if (prop.equals(InstrumentPlacementBandSelectModel.PROPERTY_INSTR_SELECTED_BAND)) {
                int band = (Integer) e.getNewValue();
                _setBand(band);
            } else if (prop.equals(InstrumentPlacementBandSelectModel.PROPERTY_INSTR_BAND_COUNT)) {
                int count = (Integer) e.getNewValue();
                _setBandCount(count);
            }
        }
    }

    /**
     * Maps the clicked button's action command back to its position in entries, stopping at the
     * first matching name, and sends that position to the model as the band.
     */
    class ButtonListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if (cmd == null)
                return;

            boolean found = false;
            for (int i = 0; i < entries.length && !found; i++) {
                if (cmd.equals(entries[i].getName())) {
                    found = true;
                    model.setSelectedBand(i);
                }
            }
        }
    }

    public class Entry {
        int bandNumber;
        String bandName;
        String bandDesc;

        public Entry(int bandNumber, String bandName, String bandDesc) {
            this.bandNumber = bandNumber;
            this.bandName = bandName;
            this.bandDesc = bandDesc;
        }

        public int getBand() {
            return bandNumber;
        }

        public String getName() {
            return bandName;
        }

        public String getDesc() {
            return bandDesc;
        }
    }

}
