/*
 * Shows a label and a non-editable combo box listing "ALL" followed by the stage names that
 * StageSelectModel reports as enabled, and keeps the stage mode in step with it. A user pick flows
 * through SelectItemListener to model.setMode as a value from -1 to 2. The model's enable events
 * rebuild the list through setEntries, and its selected-stage event moves the selection. The
 * rebuildingEntries flag is set only while setEntries runs, which keeps item events raised by a
 * rebuild from reaching the model.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class StageSelectComboPanel extends JPanel {

    private static final long serialVersionUID = -5976264549409033836L;
    
    public static final String DEFAULT_ENTRY        = "ALL";
    public static final String DEFAULT_NAME         = "Stage:";
    public static final String STAGE_NAME_PRIMARY   = "Primary";
    public static final String STAGE_NAME_SECONDARY = "Secondary";
    public static final String STAGE_NAME_SPECIAL   = "Special";
    
    protected JLabel     label;
    protected JComboBox  comboBox;
    protected JPanel subPanel;

    protected StageSelectModel model;

    protected SelectItemListener itemListener;
    protected ModelListener  modelListener;

    /**
     * True only while setEntries rebuilds the list; SelectItemListener ignores every event while
     * it is set.
     */
    private boolean rebuildingEntries;
    
    public StageSelectComboPanel ( StageSelectModel aModel ) {
        super();

        model = aModel;

        init();
    }

    protected void init() {
        // Both listeners exist before buildUI but are attached only after layout, so the initial
        // setEntries(null) runs with neither registered.
        itemListener  = new SelectItemListener();
        modelListener = new ModelListener();
        
        buildUI();

        applyLayout();

        attachModelListener();
        attachItemListener();
    }

    protected void buildUI() {
        label     = new JLabel(DEFAULT_NAME);
        comboBox  = new JComboBox();
        
        // Set number of columns to fit maximum entries of some reasonable length
        ComboBoxEditor obj = comboBox.getEditor();
        JTextField editobj = (JTextField)obj.getEditorComponent();
        editobj.setColumns(7+3);
        
        // The maximum height is pinned to the preferred height so the BoxLayout can't stretch the
        // combo vertically, and the width is capped at four times the preferred width, e.g. a
        // preferred size of 90x24 gives a maximum of 360x24.
        Dimension max = comboBox.getMaximumSize();
        Dimension pref = comboBox.getPreferredSize();
        max.height = pref.height;
        max.width  = pref.width * 4;
        comboBox.setMaximumSize(max);
        
        // Sets default tool tip
        comboBox.setToolTipText("Select from product stage entries");
        
        subPanel = new JPanel();

        comboBox.setEditable(false);
        
        // Seeds the list with "ALL" alone and leaves the combo disabled until the model reports an
        // enabled stage.
        setEntries(null);
    }

    protected void applyLayout() {
        // Vertical glue above and below the horizontal subPanel centers the row vertically.
        setLayout( new BoxLayout(this, BoxLayout.Y_AXIS) );

        subPanel.setLayout( new BoxLayout(subPanel, BoxLayout.X_AXIS) );

        subPanel.add(Box.createHorizontalStrut(3));

        subPanel.add(label);
        subPanel.add(Box.createHorizontalStrut(10));

        subPanel.add(comboBox);

        subPanel.add(Box.createHorizontalStrut(3));

        // Now put the subpanel with the label and combo box in the middle of the panel
        add(Box.createVerticalGlue());
        add(subPanel);
        add(Box.createVerticalGlue());
    }

    protected void setEntries( List entries ) {
        rebuildingEntries = true;
        // The selection is read before clearing so it can be restored after the list is refilled.
        Object previous = comboBox.getSelectedItem();
        comboBox.removeAllItems();
        // Null or empty input leaves only "ALL", and the combo is disabled so nothing can be
        // picked.
        if( entries == null || entries.isEmpty() ) {
            comboBox.addItem(DEFAULT_ENTRY);
            setFilterEnabled(false);
        } else {
            // Put all on top of the list
            comboBox.addItem(DEFAULT_ENTRY);

            // Add specific entries
            for( Object o : entries ) {
                // Each entry must be a String; any other type fails this cast with a
                // ClassCastException.
                String p = (String) o;
                comboBox.addItem(p);
            }
            
            if( previous != null ) {
                // If the previous item is missing from the new list, the non-editable combo keeps
                // "ALL", which was selected when it was added first; e.g. previous "Special" with
                // entries [Primary] ends on "ALL". The kept or restored selection is not passed to
                // the model.
                comboBox.setSelectedItem(previous);
            }
            setFilterEnabled(true);
        }
        rebuildingEntries = false;
    }

    protected void setFilterEnabled( boolean aFlag ) {
        comboBox.setEnabled(aFlag);
    }

    protected void setFilterName( String aText) {
        // Side affect of having the tool tip keyed on the filter name
        String tip = getToolTip(aText);
        
        // The tip is built from the caller's text before this null default, so getToolTip applies
        // its own default; null yields the tip "Select from stage: entries" and the label
        // "Stage:".
        if( aText == null ) {
            aText = DEFAULT_NAME;
        }

        // Make sure tool tip text matches combo entry kind
        setToolTipText(tip);
        comboBox.setToolTipText(tip);
        subPanel.setToolTipText(tip);
        label.setToolTipText(tip);
        
        // Make sure the lable has a trailing colon character
        if( !aText.endsWith(":") ) {
            // E.g. "Sol" becomes "Sol:", while "Stage:" is kept as it is.
            aText = aText + ":";
        }

        // Skips setText and invalidate when the label already shows this text.
        if( label.getText().equals(aText) ) {
            return;
        }

        label.setText(aText);
        label.invalidate();
    }

    protected void attachModelListener(){
        model.addPropertyChangeListener(modelListener);
    }

    protected void detachModelListener() {
        model.removePropertyChangeListener(modelListener);
    }

    protected void attachItemListener() {
        if( itemListener != null ) {
            comboBox.addItemListener(itemListener);
        }
    }

    protected void detachItemListener() {
        if( itemListener != null ) {
            comboBox.removeItemListener(itemListener);
        }
    }

    protected void setSelected( String aText ) {
        // With the item listener removed, the selection made below is not sent to the model as a
        // new mode.
        detachItemListener();

        if( aText == null ) {
            aText = DEFAULT_ENTRY;
        }
        // An item that is not in the list leaves the current selection unchanged, because the
        // combo is not editable.
        comboBox.setSelectedItem(aText);

        attachItemListener();
    }
    
    protected String getToolTip ( String aName ) {
        String tip;
        
        if( aName == null ) {
            aName = DEFAULT_NAME;
        }
        
        // E.g. "Primary" gives "Select from primary entries".
        tip = "Select from "+aName.toLowerCase()+" entries";
        
        return tip;
    }
    
    class SelectItemListener implements ItemListener {

        public void itemStateChanged(ItemEvent e) {
            // Events are ignored during a rebuild, while the combo is disabled, and when they are
            // DESELECTED, so one user pick leads to one setMode call.
            if (
                    !rebuildingEntries &&
                    comboBox.isEnabled() &&
                    // Make sure the item change was due to a selection
                    e.getStateChange() == ItemEvent.SELECTED) {
                String value = e.getItem().toString();
                // Modes: -1 all, 0 primary, 1 secondary, 2 special
                if( value == null ) {
                    model.setMode( -1 );
                } else if( value.equals(STAGE_NAME_PRIMARY) ) {
                    model.setMode( 0 );
                } else if( value.equals(STAGE_NAME_SECONDARY) ) {
                    model.setMode( 1 );
                } else if( value.equals(STAGE_NAME_SPECIAL) ) {
                    model.setMode( 2 );
                } else {
                    // Any other text, including "ALL", means no stage filter (-1).
                    model.setMode( -1 );
                }
            }
        }

    }

    class ModelListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            String s = evt.getPropertyName();
            if( s.equals("stage_model_all_enabled") ||
                    s.equals("stage_model_primary_enabled") ||
                    s.equals("stage_model_secondary_enabled") ||
                    s.equals("stage_model_special_enabled") ) {

                // The list is rebuilt from the model's current flags in the fixed order Primary,
                // Secondary, Special, whichever of the four flags changed. setEntries always puts
                // "ALL" first, whatever the all-enabled flag says.
                List entries = new ArrayList();
                if( model.isPrimaryEnabled() )
                    entries.add(STAGE_NAME_PRIMARY);
                if( model.isSecondaryEnabled() )
                    entries.add(STAGE_NAME_SECONDARY);
                if( model.isSpecialEnabled() )
                    entries.add(STAGE_NAME_SPECIAL);
                setEntries(entries);
                
            } else if( s.equals("stage_model_selected_stage") ) {
                // A value outside -1 to 2 changes nothing, and a stage missing from the list
                // leaves the selection as it was. The item listener stays attached here, so if the
                // combo is enabled and the selection really changes, SelectItemListener passes the
                // same mode back to model.setMode.
                int value = (Integer)evt.getNewValue();
                if( value == -1 )
                    comboBox.setSelectedItem(DEFAULT_ENTRY);
                if( value == 0 )
                    comboBox.setSelectedItem(STAGE_NAME_PRIMARY);
                if( value == 1 )
                    comboBox.setSelectedItem(STAGE_NAME_SECONDARY);
                if( value == 2 )
                    comboBox.setSelectedItem(STAGE_NAME_SPECIAL);
            }
        }
    }
}
