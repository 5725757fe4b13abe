/*
 * Shows a sol picker as one centered row holding a check box for the unknown sol, a label and a
 * spinner, and keeps it in step with a SolModel in both directions. User edits flow from
 * SpinnerListener and CheckboxListener into model.setSolValue. SolModelListener applies the
 * model's property changes back to the widgets, swapping spinner models, texts and enabled states.
 * On both paths the value -1 stands for the unknown sol and Integer.MIN_VALUE for an invalid or
 * non-numeric one. Pressing Enter in the spinner forwards the key's action event to the
 * ActionListeners registered on this panel.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SolPanel extends JPanel {

    private static final long serialVersionUID = 5742550079052999722L;
    
    protected SolModel      model;
    
    protected SolModelListener modelListener;
    protected JSpinner      spinner;
    protected JCheckBox     unkBox;
    protected JLabel        label;
    
    protected SpinnerListener   spinnerListener;
    protected CheckboxListener  checkboxListener;
    
    protected final String UNKNOWN_TEXT    = "UNK";
    protected final String UNKNOWN_TIP     = "Special value that captures unknown sol products";
    protected final String COMMAND_STR_ENTER   = "ENTER_COMMAND";
    
    /**
     * Changed only under synchronized(this) in add and remove. Firing walks an array copy, so a
     * listener may register or unregister during a fire without affecting that fire.
     */
    protected List<ActionListener> actionListeners;
    
    /**
     * Editor the spinner created for its first model; setSpinnerModel puts it back whenever a
     * non-numeric spinner model is installed.
     */
    JSpinner.DefaultEditor  originalEditor = null;
    JSpinner.NumberEditor   numericEditor  = null;
    
    public SolPanel ( SolModel aModel ) {
        model = aModel;
        
        init();
    }
    
    protected void init() {
        // Must do this before we grab the spin model
        modelListener = new SolModelListener();
        model.addPropertyChangeListener(modelListener);
        
        actionListeners = new Vector<ActionListener>();
        
        buildUI();
    }
    
    protected void buildUI() {
        buildComponents();
        performLayout();
        attachListeners();
    }
    
    protected void buildComponents() {
        SpinnerModel spinModel = model.getSpinModel();
        spinner   = new JSpinner(spinModel);
        spinner.setToolTipText("Select SOL value");
        
        // JSpinner's built-in editors all extend DefaultEditor, so this cast holds for the
        // standard spinner models; the reference is kept so it can be restored later.
        originalEditor = (JSpinner.DefaultEditor)spinner.getEditor();
        originalEditor.getTextField().setColumns(5);
                
        unkBox    = new JCheckBox(UNKNOWN_TEXT);
        unkBox.setToolTipText("Select the UNK sol value");
        
        // Check box state is read from the model only here; later changes arrive as
        // unknown_box_enabled and unknown_box_selected events.
        unkBox.setEnabled(model.isUnknownBoxEnabled());
        unkBox.setSelected(model.isUnknownBoxSelected());             
        
        label     = new JLabel("SOL:");
        label.setToolTipText("Select SOL value");
    }
    
    protected void performLayout() {
        JPanel root = this;
        
        // Glue on both sides of the check box, label and spinner group centers it when the panel
        // is wider than needed; the outer 5-pixel struts keep a margin at each edge.
        root.setLayout(new BoxLayout(root,BoxLayout.X_AXIS));
        
        root.add(Box.createHorizontalStrut(5));        
        
        root.add(Box.createHorizontalGlue());
        root.add(unkBox);
        root.add(Box.createHorizontalStrut(15));
        root.add(Box.createHorizontalStrut(15));
        root.add(label);
        root.add(Box.createHorizontalStrut(4));
        root.add(spinner);
        root.add(Box.createHorizontalGlue());

        root.add(Box.createHorizontalStrut(5));
    }
    
    protected void attachListeners() {
        spinnerListener  = new SpinnerListener();
        checkboxListener = new CheckboxListener();
        
        spinner.addChangeListener(spinnerListener);
        unkBox.addChangeListener(checkboxListener);
        
        // Enter is bound on the spinner rather than the panel, so the key works while the
        // spinner's editor field has focus.
        linkEnterKeyActionToComponent(spinner);
    }
    
    public void linkEnterKeyActionToComponent ( JComponent comp ) {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the binding fire when focus is on a child of
        // comp, such as the spinner's text field, and not only on comp itself.
        InputMap input_map  = comp.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        ActionMap action_map = comp.getActionMap();
        
        input_map.put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), COMMAND_STR_ENTER );
        // The action hands the key binding's ActionEvent unchanged to fireActionEvent, so every
        // registered panel listener receives it.
        action_map.put( COMMAND_STR_ENTER, new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                fireActionEvent(evt);
            }
        });
    }
    
    protected void setSpinnerModel( SpinnerModel aModel ) {
        // The spinner listener's flag is captured first and restored last, so swapping models and
        // editors leaves it as the caller had it.
        boolean saveListenerState = spinnerListener.isEnabled();
        
        spinner.setModel(aModel);
        
        final JFormattedTextField tf;
        // A SpinnerNumberModel gets a NumberEditor with pattern "#", which shows whole numbers
        // without grouping, e.g. 1234 rather than 1,234. Any other model disables the spinner and
        // label and restores the first editor.
        if( aModel instanceof SpinnerNumberModel ) {
            spinner.setEditor(new JSpinner.NumberEditor(spinner, "#"));
            
            tf = ((JSpinner.NumberEditor)spinner.getEditor()).getTextField();
            tf.setHorizontalAlignment(JTextField.RIGHT);
            spinner.setEnabled(true);
            label.setEnabled( true );
        } else {
            spinner.setEnabled(false);
            label.setEnabled( false );
            
            spinner.setEditor(originalEditor);
            tf = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
            tf.setHorizontalAlignment(JTextField.CENTER);
        }
        // Both branches end with a five-column field, so the spinner keeps the same width across
        // model swaps.
        tf.setColumns(5);

        spinnerListener.setEnabled( saveListenerState );
    }

    protected void setSolValue( int aSol ) {
        boolean saveCheckListenerState = checkboxListener.isEnabled();
        boolean saveSpinListenerState = spinnerListener.isEnabled();
        // Only the check box listener is muted, so the selection changes below don't send -1 or a
        // spinner value back to the model; the spinner listener keeps its state, so
        // setNumericSpinnerValue still reaches it.
        checkboxListener.setEnabled( false );
        
        // -1 marks the unknown sol, Integer.MIN_VALUE an invalid one
        if( aSol == -1 ) {
            unkBox.setSelected( true );
            
            spinner.setEnabled(false);
            label.setEnabled( false );
            
        } else if( aSol == Integer.MIN_VALUE ) {
            unkBox.setSelected( false );
            // An invalid sol also disables the check box. The other branches here never re-enable
            // it; only an unknown_box_enabled event does.
            unkBox.setEnabled( false );
            
            spinner.setEnabled(false);
            label.setEnabled( false );
            
        } else {
            unkBox.setSelected( false );
            
            spinner.setEnabled( true );
            label.setEnabled( true );
            
            // Has no effect when the spinner holds a non-numeric model, so the displayed value
            // stays as it was.
            setNumericSpinnerValue(aSol);
        }
        
        // Restoring the saved flags instead of forcing them on keeps any muting that a caller set
        // up intact.
        checkboxListener.setEnabled( saveCheckListenerState );
        spinnerListener.setEnabled( saveSpinListenerState );
    }
    
    protected void setSolLabel( String aText ) {
        // For example "SOL" gives the label "SOL:", the tip "Select SOL value" and the box tip
        // "Select the UNK SOL value".
        label.setText(aText+":");        
        label.setToolTipText( "Select "+aText+" value" );
        
        spinner.setToolTipText( "Select "+aText+" value" );
        
        unkBox.setToolTipText( "Select the UNK "+aText+" value" );
    }
    
    protected void setSolTooltip( String aText ) {
        // One text goes to all three widgets, replacing the separate tips that setSolLabel sets.
        label.setToolTipText( aText );
        
        spinner.setToolTipText( aText );
        
        unkBox.setToolTipText( aText );
    }
    
    protected void triggerEnterKey( KeyEvent aEvent ) {
        // Passes the event as keyTyped to each KeyListener registered on the panel itself,
        // whatever key the event carries.
        for( KeyListener listener : getKeyListeners() ) {
            listener.keyTyped( aEvent );
        }
    }
    
    protected void setNumericSpinnerValue( int aSol ) {
        SpinnerModel sm = spinner.getModel();
        
        if( sm instanceof SpinnerNumberModel ) {
            SpinnerNumberModel snm = (SpinnerNumberModel)sm;
            
            snm.setValue( aSol );
        }
    }
    
    protected int getNumericSpinnerValue() {
        // Returns Integer.MIN_VALUE, the invalid-sol marker, when the spinner model isn't numeric;
        // otherwise intValue truncates, so 12.9 becomes 12.
        int solValue = Integer.MIN_VALUE;
        
        SpinnerModel sm = spinner.getModel();
        if( sm instanceof SpinnerNumberModel ) {
            SpinnerNumberModel snm = (SpinnerNumberModel)sm;
            
            solValue = snm.getNumber().intValue();
        }
        return solValue;
    }
    
    public void addActionListner(ActionListener l) {
        synchronized(this) {
            // A duplicate registration is ignored, so each listener is called once per fire.
            if ( ! actionListeners.contains(l)) {
                actionListeners.add(l);
            }
        }        
    }
    
    public void removeActionListner(ActionListener l) {
        synchronized(this) {
            if (actionListeners.contains(l)) {
                actionListeners.remove(l);
            }
        } 
    }
    
    public ActionListener[] getActionListeners() {
        // Passing a zero-length array lets toArray allocate one of the right size; fireActionEvent
        // walks this copy.
        ActionListener[] alarray = new ActionListener[0];
        alarray = actionListeners.toArray(alarray);
        return alarray;
    }
    
    protected void fireActionEvent( ActionEvent aEvent ) {
        for( ActionListener l : getActionListeners() ) {
            l.actionPerformed(aEvent);
        }
    }
    
    /**
     * Maps each known property name to a widget update; any other name has no effect.
     * sol_range_is_enabled touches only the spinner and leaves the label's enabled state as it
     * was.
     */
    class SolModelListener implements PropertyChangeListener{
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String s = evt.getPropertyName();
            if( s.equals("sol_range_is_enabled") ) {
                boolean enable = (Boolean)evt.getNewValue();
                spinner.setEnabled( enable );
            } else if( s.equals("unknown_box_enabled") ) {
                boolean enable = (Boolean)evt.getNewValue();
                unkBox.setEnabled( enable );
            } else if( s.equals("unknown_box_selected") ) {
                boolean enable = (Boolean)evt.getNewValue();
                unkBox.setSelected( enable );
            } else if( s.equals("sol_range_spinner_model") ) {
                SpinnerModel m = (SpinnerModel)evt.getNewValue();
                setSpinnerModel(m);
            } else if( s.equals("sol_range_is_value") ) {
                // Goes through setSolValue, so -1 and Integer.MIN_VALUE switch the check box and
                // spinner states instead of being shown as numbers.
                int sol = (Integer)evt.getNewValue();
                setSolValue( sol );
            } else if( s.equals("sol_label_string") ) {
                String label = (String)evt.getNewValue();
                setSolLabel( label );
            } else if( s.equals("sol_label_description") ) {
                String label = (String)evt.getNewValue();
                setSolTooltip( label );
            }
        }
    }
    
    class SpinnerListener implements ChangeListener {
        
        protected boolean isEnabled;
        
        /**
         * Sends every spinner change to the model; with a non-numeric spinner model the value sent
         * is Integer.MIN_VALUE. The isEnabled flag starts false, and setSpinnerModel and
         * setSolValue save and restore it.
         */
        public void stateChanged(ChangeEvent e) {
            int sol = getNumericSpinnerValue();
            model.setSolValue(sol);
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        public void setEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }
    }
    
    class CheckboxListener implements ChangeListener {
        /*
         * When false, checkbox state changes are ignored.
         */
        protected boolean isEnabled = true;
        
        
        /**
         * A ChangeListener on a button fires on arming, pressing and rollover as well as
         * selection, so this can run several times for one click and send the same value again.
         */
        public void stateChanged(ChangeEvent e) {
            if( ! isEnabled ) return;
            
            boolean sel1 = unkBox.isSelected();
            boolean sel2 = unkBox.isEnabled();

            // Only a box that is both selected and enabled means unknown (-1). Unchecking it, or a
            // box disabled by an invalid sol, sends the spinner value instead, e.g. 120, or
            // Integer.MIN_VALUE for a non-numeric model.
            if( sel1 && sel2 ) {
                model.setSolValue(-1);
            } else {
                int sol = getNumericSpinnerValue();
                model.setSolValue(sol);
            }
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        public void setEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }
    }
}
