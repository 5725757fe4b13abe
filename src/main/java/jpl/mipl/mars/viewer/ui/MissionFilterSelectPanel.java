/*
 * Shows a labeled, non-editable combo box of filter entries and keeps it in step with a
 * MissionFilterSelectModel in both directions. Model property changes (name, entry list,
 * selection) arrive through ModelListener and go to setFilterName, setEntries and setSelected.
 * User picks go through SelectItemListener back into the model. While the panel rewrites the combo
 * itself, the item listener's flag is switched off so those changes are not echoed to the model.
 * init creates both listeners before buildUI, because buildUI calls setEntries, which reads
 * itemListener.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Provides an UI component for making filter selection
 * for mission file management.
 *
 */
public class MissionFilterSelectPanel extends JPanel {
	private static final long serialVersionUID = -5976264549409033836L;
	
	public static final String DEFAULT_ENTRY = "ALL";
	public static final String DEFAULT_NAME = "Filter";

    protected JLabel label;
    protected JComboBox  comboBox;

    protected JPanel subPanel;

    protected MissionFilterSelectModel model;

    protected SelectItemListener itemListener;
    protected ModelListener modelListener;

    public MissionFilterSelectPanel(MissionFilterSelectModel model) {
        super();
        this.model = model;

        init();
    }

    protected void init() {
        // Must run before buildUI: setEntries(null) inside buildUI dereferences itemListener.
        itemListener = new SelectItemListener();
        modelListener = new ModelListener();

        buildUI();
        applyLayout();
        attachModelListener();
        attachItemListener();
    }

    protected void buildUI() {
        /* 
         * By default, model is empty. So user should not see an empty list 
         * if model is not set with default entry. 
         */
        label = new JLabel(DEFAULT_NAME);
        comboBox = new JComboBox<>();
        ((JTextField) comboBox.getEditor().getEditorComponent()).setColumns(6);
        
        // Caps the height at the preferred height so the vertical BoxLayout cannot stretch the
        // combo, and allows up to twice the preferred width; a preferred size of 80x24 gives a
        // maximum of 160x24.
        Dimension maxSize = comboBox.getMaximumSize();
        Dimension prefSize = comboBox.getPreferredSize();
        maxSize.height = prefSize.height ;
        maxSize.width = prefSize.width * 2;
        comboBox. setMaximumSize(maxSize);
                
        comboBox.setToolTipText("Select from filter entries");
        
        subPanel = new JPanel();
        comboBox.setEditable(false);

        // Starts with the label "Filter:" and a single disabled "ALL" entry until the model
        // supplies a name and a list.
        setFilterName(null);
        setEntries(null);
    }

    protected void applyLayout() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));

        subPanel.add(Box.createHorizontalStrut(3));
        subPanel.add(label);
        subPanel.add(Box.createHorizontalStrut(10));
        subPanel.add(comboBox);
        subPanel.add(Box.createHorizontalStrut(3));
        
        add(Box.createVerticalGlue());
        add(subPanel);
        add(Box.createVerticalGlue());
    }

    protected void setEntries(List list) {
        // removeAllItems and addItem fire item events, and adding to an empty combo selects the
        // first item. The saved flag is restored afterwards rather than forced to true, so a
        // caller that had already suppressed events stays suppressed.
        boolean isEnabled = itemListener.isEnabled();
        itemListener.setEnabled(false);
        
        comboBox.removeAllItems();

        // With no entries the combo holds only "ALL" and is disabled; itemStateChanged also
        // ignores events while the combo is disabled.
        if ((list == null) || list.isEmpty()) {
            comboBox.addItem(DEFAULT_ENTRY);
            setFilterEnabled(false);            
        } else {
        	boolean hasDefault = true;
        	comboBox.addItem("ALL");
            // Each element is cast to String, so a list holding any other type throws
            // ClassCastException here.
            for (Iterator i = list.iterator(); i.hasNext();) {
            	String fltr = (String)i.next();
                comboBox.addItem(fltr);
            }

            if (hasDefault) {
            	// Re-applies the model's selection after repopulating. On a non-editable
            	// JComboBox, setSelectedItem leaves the selection unchanged when the value is not
            	// in the list, so "ALL" stays selected in that case.
            	String selected = model.getSelectedFilter();
            	if (selected != null)
            		comboBox.setSelectedItem(selected);
            }
            setFilterEnabled(true);
        }
        
        itemListener.setEnabled(isEnabled);
    }

    protected void setFilterEnabled(boolean enabled) {
    	comboBox.setEnabled(enabled);
    }

    protected void attachItemListener() {
        if (itemListener != null) {
            comboBox.addItemListener(itemListener);
        }
    }

    protected void detachItemListener() {
        if (itemListener != null) {
            comboBox.removeItemListener(itemListener);
        }
    }

    protected void setSelected(String selected) {
        // The listener is both removed and disabled while the selection is written, so the model's
        // own change is not sent back to it. A null selection maps to "ALL".
        detachItemListener();

        boolean isEnabled = itemListener.isEnabled();
        itemListener.setEnabled(false);

        String entry = (selected == null)? DEFAULT_ENTRY : selected;
        comboBox.setSelectedItem(entry);

        itemListener.setEnabled(isEnabled);

        attachItemListener();
    }

    /**
     * 
     * @param name filter model name
     */
    protected void setFilterName(String name) {
    	// The tooltip is built from the raw name; getToolTip applies the same default itself. For
    	// the name "Sol", the tooltip becomes "Select from sol entries" and the label becomes
    	// "Sol:".
    	String tip = getToolTip(name);
    	
    	if (name == null)
    		name = DEFAULT_NAME;
    	
    	setToolTipText(tip);
    	comboBox.setToolTipText(tip);
    	subPanel.setToolTipText(tip);
    	label.setToolTipText(tip);
    	
    	if (name.endsWith(":") == false)
    		name += ":";
    	
    	// Skips setText and invalidate when the label already reads the same, which avoids a
    	// needless re-layout.
    	if (label.getText().equals(name))
    		return;
    	
    	label.setText(name);
    	label.invalidate();
    }

    protected void attachModelListener() {
        model.addPropertyChangeListener(modelListener);
    }

    protected void detachModelListener() {
        model.removePropertyChangeListener(modelListener);
    }

    /**
     * Relays user selections to the model unless its flag is off. The panel turns the flag off
     * around its own combo updates.
     */
    class SelectItemListener implements ItemListener {
        boolean isEnabled; 
        
        public SelectItemListener() {
            super();
            isEnabled = true;
        }

        public void setEnabled(boolean enable) {
            this.isEnabled = enable;
        }

        public boolean isEnabled() {
            return isEnabled;
        }
        
        public void itemStateChanged(ItemEvent evt) {
            if (!isEnabled) return;

            if (comboBox.isEnabled()) {
                // A change of selection fires DESELECTED for the old item and SELECTED for the new
                // one; only the latter reaches the model. Picking "ALL" clears the model's
                // selection through resetSelection instead of storing the text "ALL".
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                	
                    String entry = evt.getItem().toString();

                    if (entry == null) {
                        model.setSelectedFilter(null);
                    } else if (entry.equals(DEFAULT_ENTRY)) {
                        model.resetSelection();
                    } else {
                        model.setSelectedFilter(entry);
                    }
                }
            }
        }
    }

    /**
     * Matches the three model property names exactly and ignores any other property. The new
     * values are cast to String or List, so other types would throw.
     */
    class ModelListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            String field = evt.getPropertyName();

            if (field.equals("mission_filter_model_name")) {
            	String name = (String)evt.getNewValue();
            	setFilterName(name);
            } else if (field.equals("mission_filter_model_filter_list")) {
                java.util.List list = (java.util.List) evt.getNewValue();
                setEntries(list);
            } else if (field.equals("mission_filter_model_selected")) {
                String selected = (String) evt.getNewValue();
                setSelected(selected);
            }
        }
    }
    
    protected String getToolTip(String name) {
    	if (name == null)
    		name = DEFAULT_NAME;
    	// Lower-cases the name, so "Filter" yields "Select from filter entries".
    	final String tip = ("Select from " + name.toLowerCase() + " entries");
    	return tip;
    }
}
