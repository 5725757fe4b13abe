package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

/**
 * 
 * A UI menu that allows selection of one or all stage options.
 * <p>
 * 
 * A stage selection menu with radio menu items representing each stage option (All, Primary, Secondary, and Special),
 * followed by a separator and a submenu for setting a default.
 *
 * 
 * <pre>
 * 
 * This assumes the Stage Model will be created and managed externally.
 * Controls will be initialized and enabled based on the model's 
 * current property values set in it.
 * 
 * This class listens for property changes and refreshes the UI control states.
 * 
 * Also attaches itself as an ActionListener to buttons it knows about and sets 
 * the model properties as appropriate and therefore needs to be detached when
 * the menu is no longer in use.
 * 
 * The default model equates to the All option.
 * 
 * Model property changes handled by the MyPropListener.
 * 
 * 
 */

public class StageSelectMenu extends JMenu {

	private static final long serialVersionUID = -1869538717359975203L;
	public static final int LAYOUT_CONTROL_PANEL = 0;
    public static final int LAYOUT_MENU = 1;

    
    protected String _allText = "All";
    protected String _primaryText = "Primary";
    protected String _secondaryText = "Secondary";
    protected String _specialText = "Special";

    
    // buttons
    JRadioButtonMenuItem _allBox;
    JRadioButtonMenuItem _primaryBox;
    JRadioButtonMenuItem _secondaryBox;
    JRadioButtonMenuItem _specialBox;

    JMenu _defaultStageMenu;

    
    // model
    StageSelectModel model;
    
    // listeners
    ActionListener actListener;
    PropertyChangeListener propListener;
    
    
    

    
    /**
     * Stores the model before init(), since the build and attach steps read it, so the model must
     * be non-null. init() runs inside this constructor, so subclass overrides of it run before the
     * subclass's own field initializers.
     */
    public StageSelectMenu(StageSelectModel model) {
    	super("Stage Filter");
        this.model = model;
        init();
    }

    
    /**
     * Initialization call. Override as desired. Default initializes UI and listeners.
     */
    protected void init() {
        // The UI is built before any listener exists, so syncing the items from the model here
        // cannot reach the model through an action listener.
        buildUI();
        
        // listeners
        propListener = new MyPropListener();
        // Both listeners are created before the attach calls below, which register these fields.
        actListener = new MyActListener();
        
        // attach listeners
        attachActionListener();
        attachPropertyListener();
    }

    /**
     * Builds UI components and sets their initial selection states. Override as desired. Default calls buildButtons, and buildPanel.
     */
    protected void buildUI() {
        buildButtons();
        buildPanel();
    }

    /**
     * Builds button components. Override as desired. Default creates the radio items, adds them to a button group, sets their selected states from the model
     * and creates the default stage submenu. Then sets the enabled states of the controls by calling refreshEnabled().
     */
    protected void buildButtons() {

    	_allBox = new JRadioButtonMenuItem(_allText);
    	_primaryBox = new JRadioButtonMenuItem(_primaryText);
    	_secondaryBox = new JRadioButtonMenuItem(_secondaryText);
    	_specialBox = new JRadioButtonMenuItem(_specialText);
    	
    	// tooltips
    	_allBox.setToolTipText("No stage filtering");
    	_primaryBox.setToolTipText("Primary stage only");
    	_secondaryBox.setToolTipText("Secondary stage only");
    	_specialBox.setToolTipText("Special stage only");
		
    	// add buttons to group
        ButtonGroup bGroup = new ButtonGroup();
        // Grouping makes the four items mutually exclusive. In a ButtonGroup only
        // setSelected(true) has effect, and it clears the others, so exactly one item shows as
        // selected for a mode in -1..2.
        bGroup.add(_allBox);
        bGroup.add(_primaryBox);
        bGroup.add(_secondaryBox);
        bGroup.add(_specialBox);

        // initialize selected states
        _allBox.setSelected(model.isAllSelected());
        _primaryBox.setSelected(model.isPrimarySelected());
        _secondaryBox.setSelected(model.isSecondarySelected());
        _specialBox.setSelected(model.isSpecialSelected());
        
        // Built here so the submenu exists before performPanelLayout adds it. It shares this
        // menu's model.
        _defaultStageMenu = new StageSelectByDefaultMenu(model);        
        _defaultStageMenu.setToolTipText("Designate default stage selection (when available)");
        
        // set initial enabled states
        refreshEnabled();
    }
    

    
    /**
     * Adds the items to the menu. Override as desired. Default calls performPanelLayout.
     */
    protected void buildPanel() {
        performPanelLayout();
    }
    
    
    /**
     * Override to implement desired construction pattern for menu. Called by buildPanel().
     */
	protected void performPanelLayout() {
    	
    	// The add order sets the menu order: the four stage choices, a separator, then the
    	// default-stage submenu.
    	add(_allBox);
    	add(_primaryBox);
    	add(_secondaryBox);
    	add(_specialBox);
    	this.setToolTipText("Stage select panel");
    	
    	JSeparator sep = new JSeparator();														// Add separator
    	add(sep);
    	
    	add(_defaultStageMenu);																	// Add default mode
	}
	
	
	
    /**
     * Set the enabled states of the controls based on the model. Call as needed when model changes
     */
    protected void refreshEnabled() {
        // The All item follows isAllEnabled, which the model returns as true without a stored
        // property.
        _allBox.setEnabled(model.isAllEnabled());
        _primaryBox.setEnabled(model.isPrimaryEnabled());
        _secondaryBox.setEnabled(model.isSecondaryEnabled());
        _specialBox.setEnabled(model.isSpecialEnabled());
    }
    
    
    /**
     * Set the selection states of the controls based on the model. Call as needed when model changes
     */
    protected void refreshSelected() {
    	// Action listeners are detached while the items are synced, so this model-driven update
    	// cannot call back into model.setMode. They are reattached afterwards.
    	detachActionListener();
        _allBox.setSelected(model.isAllSelected());
        _primaryBox.setSelected(model.isPrimarySelected());
        _secondaryBox.setSelected(model.isSecondarySelected());
        _specialBox.setSelected(model.isSpecialSelected());
        attachActionListener();    
    }
    
    
    /**
     * Attach listeners to button components. Override as desired. Default attempts to attach listener to each component.
     */
    protected void attachActionListener() {
        // Each call adds one more registration. Calling this twice without detachActionListener in
        // between makes each click call setMode twice.
        _allBox.addActionListener(actListener);
        _primaryBox.addActionListener(actListener);
        _secondaryBox.addActionListener(actListener);
        _specialBox.addActionListener(actListener);
    }
    
    /**
     * Detach listeners from button components. Override as desired. Default attempts to detach listener from each component.
     */
    protected void detachActionListener() {
            _allBox.removeActionListener(actListener);
            _primaryBox.removeActionListener(actListener);
            _secondaryBox.removeActionListener(actListener);
            _specialBox.removeActionListener(actListener);
    }

    /**
     * Override as desired. Default attaches the property change listener to the model.
     */
    protected void attachPropertyListener() {
        model.addPropertyChangeListener(propListener);
    }

    
    /**
     * Override as desired. Default detaches the property change listener from the model.
     */
    protected void detachPropertyListener() {
        model.removePropertyChangeListener(propListener);
    }



    
    
    
    
    
    /**
     * Respond to model property changes. Override as desired
     */
    class MyPropListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String prop = evt.getPropertyName();
            
            // Each enabled-state event updates only its own item and expects a Boolean new value.
            // A null value fails at the unboxing.
            if (prop.equals(StageSelectModel.OPTION_ENABLED_ALL)) {
            	boolean enabled = ((Boolean) evt.getNewValue()).booleanValue();
            	_allBox.setEnabled(enabled);
            } 
            
            else if (prop.equals(StageSelectModel.OPTION_ENABLED_PRIMARY)) {
            	boolean enabled = ((Boolean) evt.getNewValue()).booleanValue();
            	_primaryBox.setEnabled(enabled);
            }
            
            else if (prop.equals(StageSelectModel.OPTION_ENABLED_SECONDARY)) {
            	boolean enabled = ((Boolean) evt.getNewValue()).booleanValue();
            	_secondaryBox.setEnabled(enabled);
            }
            
            else if (prop.equals(StageSelectModel.OPTION_ENABLED_SPECIAL)) {
            	boolean enabled = ((Boolean) evt.getNewValue()).booleanValue();
            	_specialBox.setEnabled(enabled);
            }

            else if (prop.equals(StageSelectModel.OPTION_SELECTED_STAGE)) {
                // Any change of the selected stage resyncs all four items, since selecting one
                // item changes the others.
                refreshSelected();
            }
            
        }
    }
    
    

    
    
    /**
     * Responds to button selections. Override as desired.
     * Modes: -1 all, 0 primary, 1 secondary, 2 special.
     */
    class MyActListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            
            // Sources other than the four items are ignored. The model publishes the new mode,
            // which comes back through MyPropListener.
            if (src == _allBox) {
                model.setMode(-1);
            }

            else if (src == _primaryBox) {
                model.setMode(0);
            }
            
            else if (src == _secondaryBox) {
                model.setMode(1);
            }

            else if (src == _specialBox) {
                model.setMode(2);
            }
        }
    }
    

    
    
}
