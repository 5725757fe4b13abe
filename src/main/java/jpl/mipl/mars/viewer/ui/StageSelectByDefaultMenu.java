/*
 * Offers the default stage choice as a menu of four mutually exclusive radio items, None, Primary,
 * Secondary and Special, which map to StageSelectModel default modes -1, 0, 1 and 2. A click goes
 * through MyActListener to model.setDefaultMode. The model's stage_model_default_stage event comes
 * back through MyPropListener, which reads the mode again and resets the radio selection. The
 * items are built and selected from the model before any listener is attached.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

public class StageSelectByDefaultMenu extends JMenu {

    public  static final int LAYOUT_CONTROL_PANEL    = 0;
    public  static final int LAYOUT_MENU             = 1;

    private static final long serialVersionUID = -1869538717359975203L;

    protected String _allText       = "None";
    protected String _primaryText   = "Primary";
    protected String _secondaryText = "Secondary";
    protected String _specialText   = "Special";
    
    JRadioButtonMenuItem    _allBox;
    JRadioButtonMenuItem    _primaryBox;
    JRadioButtonMenuItem    _secondaryBox;
    JRadioButtonMenuItem    _specialBox;

    StageSelectModel model;
        
    ActionListener  actListener;
    PropertyChangeListener  propListener;

    public StageSelectByDefaultMenu ( StageSelectModel aModel ) {
        super("Select Stage When Available...");
    
        model = aModel;
        
        init();
    }

    protected void init() {
        buildUI();
        
        // Listeners are created after buildUI, so the initial selection is set while no action
        // listener is registered.
        propListener = new MyPropListener();
        actListener  = new MyActListener();
        attachActionListener();
        attachPropertyListener();
    }
    
    protected void buildUI() {
        buildButtons();
        buildPanel();
    }
    
    protected void buildButtons() {
        _allBox    = new JRadioButtonMenuItem(_allText);
        _primaryBox   = new JRadioButtonMenuItem(_primaryText);
        _secondaryBox = new JRadioButtonMenuItem(_secondaryText);
        _specialBox   = new JRadioButtonMenuItem(_specialText);
        
        _allBox.setToolTipText("No default select");
        _primaryBox.setToolTipText("Select primary stage when available");
        _secondaryBox.setToolTipText("Select secondary stage when available");
        _specialBox.setToolTipText("Special stage only");
        
        // The group allows at most one selected item; a mode outside -1 to 2 leaves none selected
        // when the menu is built.
        ButtonGroup group = new ButtonGroup();
        group.add(_allBox);
        group.add(_primaryBox);
        group.add(_secondaryBox);
        group.add(_specialBox);
        
        // Modes: -1 none, 0 primary, 1 secondary, 2 special
        int mode = model.getDefaultMode();
        
        _allBox.setSelected( mode == -1 );
        _primaryBox.setSelected( mode == 0 );
        _secondaryBox.setSelected( mode == 1 );
        _specialBox.setSelected( mode == 2 );
        
        refreshEnabled();
    }

    protected void buildPanel () {
        performPanelLayout();
    }
    
    protected void performPanelLayout() {
        add( _allBox );
        add( _primaryBox );
        add( _secondaryBox );
        add( _specialBox );
        
        // Default tooltip
        setToolTipText("Default stage select panel");
    }

    /**
     * Enables all four items without asking the model.
     */
    protected void refreshEnabled(){
        _allBox.setEnabled(true);
        _primaryBox.setEnabled(true);
        _secondaryBox.setEnabled(true);
        _specialBox.setEnabled(true);
    }

    protected void refreshSelected(){
        // Action listeners are detached while the selection is rewritten from the model and then
        // attached again, so changes made here are not reported as user choices.
        detachActionListener();
        
        // The mode is read from the model rather than from the event, so the menu shows the
        // model's current value.
        int mode = model.getDefaultMode();
        
        _allBox.setSelected( mode == -1 );
        _primaryBox.setSelected( mode == 0 );
        _secondaryBox.setSelected( mode == 1 );
        _specialBox.setSelected( mode == 2 );
    
        attachActionListener();
    }
    
    protected void attachActionListener() {
        // Each call must be paired with detachActionListener, because adding twice registers the
        // listener twice on every item.
        _allBox.addActionListener(actListener);
        _primaryBox.addActionListener(actListener);
        _secondaryBox.addActionListener(actListener);
        _specialBox.addActionListener(actListener);
    }

    protected void  detachActionListener() {
        _allBox.removeActionListener(actListener);
        _primaryBox.removeActionListener(actListener);
        _secondaryBox.removeActionListener(actListener);
        _specialBox.removeActionListener(actListener);
    }

    protected void attachPropertyListener(){
        // propListener must already exist when this runs; init creates it first.
        model.addPropertyChangeListener(propListener);
    }

    protected void  detachPropertyListener() {
        model.removePropertyChangeListener(propListener);
    }

    
    /**
     * Compares the event source by identity against the four items; an event from any other source
     * changes nothing.
     */
    class MyActListener implements ActionListener{
        
        @Override
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            if( source == _allBox ) {
                model.setDefaultMode( -1 );
            } else if( source == _primaryBox ) {
                model.setDefaultMode( 0 );
            } else if( source == _secondaryBox ) {
                model.setDefaultMode( 1 );
            } else if( source == _specialBox ) {
                model.setDefaultMode( 2 );
            }
        }
        
    }
    
    class MyPropListener implements PropertyChangeListener{
        
        @Override
        public void propertyChange(PropertyChangeEvent e) {
            String name = e.getPropertyName();
            // Any other property name from the model is ignored.
            if( name.equals("stage_model_default_stage") ) {
                refreshSelected();
            }
        }
    }
}
