/*
 * Builds a Swing menu of check box items that mirrors a RetainResultKeyModel in both directions.
 * It holds a master Enabled item and five attribute items: eye, size, geometry, projection and viz
 * type. User toggles reach the model through one shared ItemListener, and a property change
 * listener on the model pushes model changes back onto the items. Both directions compare the
 * current value before writing, so a change echoed from the other side stops instead of looping.
 * The Enabled state also disables or re-enables the five attribute items.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JSeparator;

/**
 *
 * Class for handling behavior of menu which controls how ImageGroups will be 
 * matched when displaying the next image group set.
 *
 */
public class RetainResultKeyMenu extends JMenu {

	private static final long serialVersionUID = 5806441624516190869L;
	
	/**
	 * Shared state that the menu reads at build time and writes on each toggle. It must be
	 * non-null before init runs, because buildUI queries it at once.
	 */
	protected RetainResultKeyModel model;
 
	/**
	 * One instance serves all six check box items and tells them apart by comparing the event
	 * source with the item fields.
	 */
	protected ItemListener listener;

	/**
	 * Alternate top-level menu title.
	 */
	protected static final String TITLE = "Retain Set via Attributes";
    
    /**
     * Action commands that buildUI assigns to the items; state changes are dispatched by event
     * source, not by these strings.
     */
    protected static final String ACT_CMD_EYE = "eye_command";
    protected static final String ACT_CMD_SIZE = "size_command";
    protected static final String ACT_CMD_GEO = "geo_command";
    protected static final String ACT_CMD_PROJ = "proj_command";
    protected static final String ACT_CMD_VIZ = "viz_command"; 
	
    protected static final String TITLE_ENABLED = "Enabled";
    protected static final String ACT_CMD_ENABLED = "enabled_command"; 
    
    protected static final String TITLE_EYE = "Eye";
    protected static final String TITLE_SIZE = "Size";
    protected static final String TITLE_GEO = "Geometry";
    protected static final String TITLE_PROJ = "Projection";
    protected static final String TITLE_VIZ = "Viz Type"; 
    
    protected JCheckBoxMenuItem eyeButton;
    protected JCheckBoxMenuItem sizeButton;
    protected JCheckBoxMenuItem geoButton;
    protected JCheckBoxMenuItem projButton;
    protected JCheckBoxMenuItem vizButton;
    protected JCheckBoxMenuItem enabledButton; 
        
	/**
	 * Uses TITLE as the menu text.
	 */
	public RetainResultKeyMenu(RetainResultKeyModel model) {
    	this(TITLE,model);
    }

    public RetainResultKeyMenu(String title, RetainResultKeyModel model) {
    	super(title);
  	    this.model = model;
  	    // init is called only after the model field is assigned, because buildUI reads the model
  	    // for the initial check states.
  	    init();
  	}

       
    protected void init() {

    	buildUI();
    	// The model listener is registered after buildUI, so its handlers always find the item
    	// fields built.
    	model.addPropertyChangeListener(new ModelListener());

    }


    protected void buildUI() {
    	
    	/***********
    	 * Build parent menu items
    	 */
    	this.setToolTipText("<HTML>When a new image group is loaded, an attempt<BR>"                    
	    					+	"will be made to retain an image set that matches<BR>"
	    					+	"the current set based on the selected attributes</HTML>");
    	
    	enabledButton = new JCheckBoxMenuItem(TITLE_ENABLED);
    	eyeButton = new JCheckBoxMenuItem(TITLE_EYE);
    	sizeButton = new JCheckBoxMenuItem(TITLE_SIZE);
    	geoButton = new JCheckBoxMenuItem(TITLE_GEO);
    	projButton = new JCheckBoxMenuItem(TITLE_PROJ);
    	vizButton = new JCheckBoxMenuItem(TITLE_VIZ);
    	
    	enabledButton.setToolTipText("Enable/disable image set continuity");
    	eyeButton.setToolTipText("Try to match using Eye value");
    	sizeButton.setToolTipText("Try to match using Product size");
    	geoButton.setToolTipText("Try to match using Geometry");
    	projButton.setToolTipText("Try to match using Projection");
    	vizButton.setToolTipText("Try to match using Visualization type (image,mesh)");    	
        
    	// Initial selections are copied from the model before any item listener is attached, so
    	// these calls cannot write back into the model.
    	eyeButton.setSelected(model.isEyeSelected());
    	sizeButton.setSelected(model.isSizeSelected());
    	geoButton.setSelected(model.isGeometrySelected());
    	projButton.setSelected(model.isProjectionSelected());
    	vizButton.setSelected(model.isVizTypeSelected());
    	// The master flag goes through setMenuEnabled, so the Enabled item is checked to match and
    	// the five attribute items are enabled or disabled with it.
    	setMenuEnabled(model.isEnabled());    	
    	
        // Assign action commands
        enabledButton.setActionCommand(ACT_CMD_ENABLED);
        eyeButton.setActionCommand(ACT_CMD_EYE);    	
        sizeButton.setActionCommand(ACT_CMD_SIZE);
        geoButton.setActionCommand(ACT_CMD_GEO);
        projButton.setActionCommand(ACT_CMD_PROJ);
        vizButton.setActionCommand(ACT_CMD_VIZ);

        /*******
         * Assemble menu items
         */
        add(enabledButton);
        add(new JSeparator());
        add(eyeButton);
        add(sizeButton);
        add(geoButton);
        add(projButton);
        add(vizButton);

        // Item listeners are attached last, after the items already reflect the model.
        listener = new Listener();
        enabledButton.addItemListener(listener);
 		eyeButton.addItemListener(listener);
     	sizeButton.addItemListener(listener);
     	geoButton.addItemListener(listener);
     	projButton.addItemListener(listener);
     	vizButton.addItemListener(listener);
    	
    }
    
    
    /**
     * Turns item selection changes into model setter calls, matching the event source against each
     * item field.
     */
    class Listener implements ItemListener {

         public void actionPerformed(ActionEvent evt) {
             String command = evt.getActionCommand();

             // Nothing to do without an action command
             if (command == null) {
                 return;
             }

             if (command.equals(ACT_CMD_EYE)) {
             } else if (command.equals(ACT_CMD_SIZE)) {
             } else if (command.equals(ACT_CMD_GEO)) {
             } else  if (command.equals(ACT_CMD_PROJ)) {
             }


         }

         public void itemStateChanged(ItemEvent evt) {
        	boolean value;
             // Get the affected item
             Object source = evt.getSource();

             // SELECTED maps to true and DESELECTED to false.
             value = (evt.getStateChange() == ItemEvent.SELECTED);

             if (source == eyeButton) {
            	 // Writing only on a difference breaks the cycle. A model change sets the item
            	 // through ModelListener, and the item then fires this event. The model already
            	 // holds the value, so no second set occurs.
            	 if(model.isEyeSelected()!=value)
            		 model.setEyeSelected(value);

             } else if (source == sizeButton) {
            	 if(model.isSizeSelected()!=value)
            		 model.setSizeSelected(value);
             } else if (source == geoButton) {
            	 if(model.isGeometrySelected()!=value)
            		 model.setGeometrySelected(value);
             } else  if (source == projButton) {
            	 if(model.isProjectionSelected()!=value)
            		 model.setProjectionSelected(value);
             } else  if (source == vizButton) {
            	 if(model.isVizTypeSelected()!=value)
            		 model.setVizTypeSelected(value);
             } else  if (source == enabledButton) {
            	 // This is the master flag. The model's resulting event comes back through
            	 // ModelListener, which calls setMenuEnabled to enable or disable the attribute
            	 // items.
            	 if(model.isEnabled()!=value)
            		 model.setEnabled(value);
             }

         }

    }
    
    /**
     * Checks the Enabled item to match and sets the enabled state of the five attribute items.
     * Their checked states are left alone, so re-enabling shows the earlier selection again.
     */
    protected void setMenuEnabled(boolean enable){
    	
    	// Guarded so that a call made while the item already shows this state does not set it
    	// again.
    	if(enabledButton.isSelected()!=enable)
    		enabledButton.setSelected(enable);
    	eyeButton.setEnabled(enable);
       	sizeButton.setEnabled(enable);
       	geoButton.setEnabled(enable);
       	projButton.setEnabled(enable);
       	vizButton.setEnabled(enable);
    	
    	
    }
    
    /**
     * Applies model property changes to the matching item. The event name picks the item, and the
     * new value is cast to Boolean.
     */
    class ModelListener implements PropertyChangeListener{


		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			String name = evt.getPropertyName();
			// Each branch compares before setting, because setSelected on an item fires
			// itemStateChanged, which calls back into the model.
			if(name.equals(RetainResultKeyModel.OPTION_SELECTED_EYE)){
	 			boolean selected = (Boolean)evt.getNewValue();
	 			if(selected!=eyeButton.isSelected())
	 				eyeButton.setSelected(selected);
				
			}else if(name.equals(RetainResultKeyModel.OPTION_SELECTED_GEOMETRY)){
				boolean selected = (Boolean)evt.getNewValue();
				if(selected!=geoButton.isSelected())
					geoButton.setSelected(selected);
				
			}else if(name.equals(RetainResultKeyModel.OPTION_SELECTED_PROJECTION)){
	 			boolean selected = (Boolean)evt.getNewValue();
	 			if(selected!=projButton.isSelected())
	 				projButton.setSelected(selected);				
				
			}else if(name.equals(RetainResultKeyModel.OPTION_SELECTED_SIZE)){
				boolean selected = (Boolean)evt.getNewValue();
				if(selected!=sizeButton.isSelected())
					sizeButton.setSelected(selected);				
				
			}else if(name.equals(RetainResultKeyModel.OPTION_SELECTED_VIZTYPE)){
				boolean selected = (Boolean)evt.getNewValue();
				if(selected!=vizButton.isSelected())
					vizButton.setSelected(selected);				
				
			}else if(name.equals(RetainResultKeyModel.OPTION_ENABLED_ALL)){
	 			boolean enabled = (Boolean)evt.getNewValue();
	 			// The master flag acts on every item through setMenuEnabled rather than on one
	 			// item.
	 			setMenuEnabled(enabled);
				
			}

			
		}
    	
    }

}
