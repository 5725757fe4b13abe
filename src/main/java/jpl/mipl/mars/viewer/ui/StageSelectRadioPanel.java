package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * 
 * A UI panel that provides JRadioButton controls
 * representing each stage option.
 * <p>
 * 
 * The panel uses a horizontal BoxLayout holding a label column and
 * two columns of buttons, each laid out along the Y axis.
 * 
 * 
 * <pre>
 * 
 * This uses a StageSelectModel for managing selection states.
 * The model is assumed to be created and managed externally.
 * Controls will be initialized and enabled based on the model's 
 * current set properties.
 * 
 * This class listens for property changes and refreshes the UI control states.
 * 
 * Also attaches itself as an ActionListener to buttons it knows about and sets 
 * the model properties as appropriate and therefore needs to be detached when
 * the panel is no longer in use.
 * 
 * The model equates to the All mode.
 * 
 * 
 * Model property changes handled by the MyPropListener.
 * 
 * 
 */

public class StageSelectRadioPanel extends JPanel {

	private static final long serialVersionUID = 4350054800080066690L;
	public static final int LAYOUT_CONTROL_PANEL = 0;
    public static final int LAYOUT_MENU = 1;

    
    protected String _allText = "All";
    protected String _primaryText = "Primary";
    protected String _secondaryText = "Secondary";
    protected String _specialText = "Special";

    
    // buttons
    protected JRadioButton _allBox;
    protected JRadioButton _primaryBox;
    protected JRadioButton _secondaryBox;
    protected JRadioButton _specialBox;
    
    
    // model
    StageSelectModel model;
    
    // listeners
    ActionListener actListener;
    PropertyChangeListener propListener;
    
    protected int layoutId = LAYOUT_CONTROL_PANEL;

    
    public StageSelectRadioPanel(StageSelectModel model) {
        this(model, LAYOUT_CONTROL_PANEL);
    }
    
    public StageSelectRadioPanel(StageSelectModel model, int layoutId) {
        // model and layoutId are stored before init() because buildButtons reads the model and
        // buildPanel reads layoutId. init() runs inside this constructor, so subclass overrides of
        // it run before the subclass's own field initializers.
        this.model = model;
        this.layoutId = layoutId;
        init();
    }

    
    /**
     * Initialization call. Override as desired. Default initializes UI and listeners.
     */
    protected void init() {
        // The UI is built before any listener exists, so syncing the buttons from the model here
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
     * Builds button components. Override as desired. Default creates the radio buttons, adds them to a button group and sets their selected states from the model.
     * Then sets the enabled states of the controls by calling refreshEnabled().
     */
    protected void buildButtons() {

    	_allBox = new JRadioButton(_allText);
    	_primaryBox = new JRadioButton(_primaryText);
    	_secondaryBox = new JRadioButton(_secondaryText);
    	_specialBox = new JRadioButton(_specialText);
    	
    	// tooltips
    	_allBox.setToolTipText("No stage filtering");
    	_primaryBox.setToolTipText("Primary stage only");
    	_secondaryBox.setToolTipText("Secondary stage only");
    	_specialBox.setToolTipText("Special stage only");
		
    	// add buttons to group
        ButtonGroup bGroup = new ButtonGroup();
        // Grouping makes the four buttons mutually exclusive. In a ButtonGroup only
        // setSelected(true) has effect, and it clears the others, so exactly one button shows as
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
        
        // set initial enabled states
        refreshEnabled();
    }
    

    
    /**
     * Builds the panel and adds the buttons. Override as desired.
     * Calls performMenuLayout for LAYOUT_MENU, otherwise performPanelLayout.
     */
    protected void buildPanel() {
        
        // Any layoutId other than LAYOUT_MENU falls back to the panel layout.
        if (layoutId == LAYOUT_MENU) {
            // performMenuLayout adds nothing by default. With LAYOUT_MENU the buttons are built
            // and wired but not shown unless a subclass adds them.
            performMenuLayout();
        }
        else {
            performPanelLayout();                
        }

    }
    
    
    /**
     * Override to implement desired construction pattern for panel. Called by buildPanel().
     */
    protected void performPanelLayout() {
    	// outer layout along X_AXIS, columns along Y_AXIS
    	this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    	
    	JPanel labels = new JPanel();
    	JPanel choices1 = new JPanel();
    	JPanel choices2 = new JPanel();
    	
    	labels.setLayout(new BoxLayout(labels, BoxLayout.Y_AXIS));
    	choices1.setLayout(new BoxLayout(choices1, BoxLayout.Y_AXIS));
    	choices2.setLayout(new BoxLayout(choices2, BoxLayout.Y_AXIS));

    	JLabel stageLabel = new JLabel("Stage:");
    	labels.add(stageLabel);
    	
    	// All and Primary form the first column, Secondary and Special the second.
    	choices1.add(this._allBox);
    	choices1.add(this._primaryBox);
    	choices2.add(this._secondaryBox);
    	choices2.add(this._specialBox);
    	
    	
    	// struts to space the label and button columns
        add(Box.createHorizontalStrut(2));
        // With the struts around them, the columns sit 2 pixels from each edge, with 9 pixels
        // between the label and the first column and 7 pixels between the two button columns.
        add(labels);
        add(Box.createHorizontalStrut(9));
        add(choices1);
        add(Box.createHorizontalStrut(7));
        add(choices2);
        add(Box.createHorizontalStrut(2));
        
        
    	this.setToolTipText("Stage select panel");  
    }
    
    
    /**
     * Override to implement desired construction pattern for menu layout. Called by buildPanel(). Default does nothing.
     */
	protected void performMenuLayout() {
	}
	
	
	
    /**
     * Set the enabled states of the controls based on the model. Call as needed when model changes
     */
    protected void refreshEnabled() {
        // The All button follows isAllEnabled, which the model returns as true without a stored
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
    	// Action listeners are detached while the buttons are synced, so this model-driven update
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
            
            // Each enabled-state event updates only its own button and expects a Boolean new
            // value. A null value fails at the unboxing.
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
                // Any change of the selected stage resyncs all four buttons, since selecting one
                // button changes the others.
                refreshSelected();
            }
            
        }
    }
    
    

    
    
    /**
     * Responds to button selections.
     * Modes: -1 all, 0 primary, 1 secondary, 2 special.
     */
    class MyActListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            
            // Sources other than the four buttons are ignored. The model publishes the new mode,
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
