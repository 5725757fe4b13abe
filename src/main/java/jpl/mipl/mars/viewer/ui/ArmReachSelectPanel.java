/*
 * Shows two columns of check boxes, one for each arm name and one for each configuration name
 * taken from ArmReachSelectModel, with All and None boxes under each column, and keeps the boxes
 * and the model in step both ways. User clicks reach the model through ArmItemListener and
 * ConfigItemListener, which build a full boolean array of the current picks and pass it to
 * setArmIndices or setConfigurationIndices. Model changes come back through ArmPropListner, which
 * picks a handler by property name to rebuild a box set or re-tick the boxes. While the panel
 * applies model values it turns the matching item listener off, so its own setSelected calls are
 * not sent back to the model. Configuration flags pass through reverseBoolArray between the
 * model's order and the box order in both directions.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Displays check boxes for selecting arm and configuration to display.  
 * Sets selection in model.
 */
public class ArmReachSelectPanel extends JPanel
{
    private static final long serialVersionUID = 7139054820384348229L;

    public static final String BEST_CONFIGRAUTION_ENTRY = "Best Configuration";
    public static final String BEST_CONFIGURATION_TOOLTIP = "Combines all configurations and displays highest value";

    
    /**
     * Action commands set on the All and Reset buttons and matched by ArmButtonActionListener and
     * ConfigButtonActionListener.
     */
    protected final String ACTION_COMMAND_RESET_ALL = "Reset";
    protected final String ACTION_COMMAND_ENABLE_ALL = "EnableAll";
    
    protected ArmReachSelectModel model;
    
    /**
     * Index i of each list lines up with index i of the flag array the model gets; _setArmSet and
     * _setConfigurationSet swap in new lists.
     */
    protected List<JCheckBox> armButtons;
    protected List<JCheckBox> cfgButtons;

    //special entries for 'all' and 'none'
    protected JCheckBox armsAllBox, armsNoneBox;
    protected JCheckBox cfgsAllBox, cfgsNoneBox;
    
    
    protected JButton armActiveAllButton;
    protected JButton armResetAllButton;
    protected JButton cfgActiveAllButton;
    protected JButton cfgResetAllButton;
	protected JPanel armPanel;
	protected JPanel cfgPanel;

	/**
	 * Kept as fields so the same listener instances can be added to boxes built later and switched
	 * off while model values are applied.
	 */
	ArmPropListner propListener;
	ArmItemListener armItemListener;
	ConfigItemListener cfgItemListener;
    
    public ArmReachSelectPanel(ArmReachSelectModel model)
    {
        this.model = model;

        // The lists must exist before buildUI fills them, and buildUI creates armPanel and
        // cfgPanel, which performLayout needs, so the order of these calls matters.
        initialize();
    }
    
    protected void initialize()
    {
        this.armButtons = new Vector<JCheckBox>();
        this.cfgButtons = new Vector<JCheckBox>();
        
        buildUI();
        performLayout();

		propListener = new ArmPropListner();
        // Registered last, so no model event can reach the handlers before the boxes and panels
        // exist.
        this.model.addPropertyChangeListener(propListener);

    }
    
    protected void buildUI()
    {
    	JCheckBox but;
    	String [] armSet = this.model.getArmSet();
        for(String arm : armSet)
        {   
        	but = new JCheckBox(arm);
        	armButtons.add(but);
        }
        
        armActiveAllButton = new JButton("All");
        armResetAllButton = new JButton("Reset");
    	armActiveAllButton.setActionCommand(ACTION_COMMAND_ENABLE_ALL);
    	armResetAllButton.setActionCommand(ACTION_COMMAND_RESET_ALL);
    	armActiveAllButton.setAlignmentX(Component.LEFT_ALIGNMENT);
    	armResetAllButton.setAlignmentX(Component.LEFT_ALIGNMENT);

    	armsAllBox = new JCheckBox("All");
    	armsNoneBox = new JCheckBox("None");

  
        /***************CONFIGURATION SET PANEL***************/
        String [] configurationSet = this.model.getConfigurationSet();
        
        for(String cfg : configurationSet)
        {   
        	but = new JCheckBox(cfg);
        	cfgButtons.add(but);
        }
        
        cfgActiveAllButton = new JButton("All");
        cfgResetAllButton = new JButton("Reset");
    	cfgActiveAllButton.setActionCommand(ACTION_COMMAND_ENABLE_ALL);
    	cfgResetAllButton.setActionCommand(ACTION_COMMAND_RESET_ALL);

    	cfgsAllBox = new JCheckBox("All");
    	cfgsNoneBox = new JCheckBox("None");


        // Initial sync with the model: only the first min entries are applied, and any extra boxes
        // stay unchecked.
        boolean[] selected = model.getArmIndices();
        if(selected != null)
        {
            int min = Math.min(selected.length, armSet.length);
            for(int i=0;i<min;i++)
            {
                armButtons.get(i).setSelected(selected[i]);
            }
        }

	        boolean[] selectedCfg = this.model.getConfigurationIndices();
	        // The model's configuration flags are run through reverseBoolArray before being
	        // applied to the boxes, matching what _setConfigurations does.
	        boolean[] selectedCfgRev = ArmReachSelectModel.reverseBoolArray(selectedCfg);//should reverse all before setting and after getting

	        if(selectedCfg != null)
	        {
	            int min = Math.min(selectedCfg.length, configurationSet.length);
	    
	            for(int i=0;i<min;i++)
	            {
	                cfgButtons.get(i).setSelected(selectedCfgRev[i]);
	            }

	        }
	        // Listeners are added only after the initial setSelected calls, so building the UI
	        // does not send the starting state back to the model.
	        armItemListener = new ArmItemListener();
	        cfgItemListener = new ConfigItemListener();

	        for(JCheckBox box: armButtons)
	        {
	            box.addItemListener(armItemListener);
	        }
	        for(JCheckBox box: cfgButtons)
	        {
	            box.addItemListener(cfgItemListener);
	        }
			armsAllBox.addItemListener(armItemListener);
			armsNoneBox.addItemListener(armItemListener);
			cfgsAllBox.addItemListener(cfgItemListener);
			cfgsNoneBox.addItemListener(cfgItemListener);


			armPanel = new JPanel();

			cfgPanel = new JPanel();

			updateToolTip();
	     
        
    }
    
    

    
    /**
     * Lays out the arm and configuration panels side by side,
     * each panel using a grid bag layout.
     */
    protected void performLayoutGridbag()
    {
		// The layout is set before refreshing, so the boxes are added to a panel that already has
		// its layout manager.
		armPanel.setLayout(new GridBagLayout());
		this.refreshArmPanel();
		cfgPanel.setLayout(new GridBagLayout());
		this.refreshCfgPanel();

		armPanel.setBorder(BorderFactory.createTitledBorder("Instrument"));
		cfgPanel.setBorder(BorderFactory.createTitledBorder("Configuration"));

		JPanel panel = new JPanel();

		panel.add(Box.createHorizontalStrut(15));
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		panel.add(armPanel);
		panel.add(Box.createHorizontalStrut(25));
		panel.add(cfgPanel);
		panel.add(Box.createHorizontalStrut(15));

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		this.add(Box.createVerticalStrut(10));
		this.add(panel);
		this.add(Box.createVerticalStrut(10));
    }
    
    
    /**
     * Lays out the arm and configuration panels side by side,
     * each panel stacking its check boxes vertically.
     */
    protected void performLayout()
    {
		// BoxLayout takes its target container, so each panel needs its own instance, set before
		// its boxes are added.
		armPanel.setLayout(new BoxLayout(armPanel, BoxLayout.Y_AXIS));
		this.refreshArmPanel();

		cfgPanel.setLayout(new BoxLayout(cfgPanel, BoxLayout.Y_AXIS));
		this.refreshCfgPanel();

		armPanel.setBorder(BorderFactory.createTitledBorder("Instrument"));
		cfgPanel.setBorder(BorderFactory.createTitledBorder("Configuration"));

		// Inner row: a 15-pixel strut, the arm panel, a 25-pixel gap, the configuration panel,
		// then another 15-pixel strut.
		JPanel panel = new JPanel();

		panel.add(Box.createHorizontalStrut(15));
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		panel.add(armPanel);
		panel.add(Box.createHorizontalStrut(25));
		panel.add(cfgPanel);
		panel.add(Box.createHorizontalStrut(15));
        
        // The outer vertical BoxLayout with 10-pixel struts above and below gives the row a top
        // and bottom margin.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        this.add(Box.createVerticalStrut(10));
        this.add(panel);
        this.add(Box.createVerticalStrut(10));
    }
    
    
    protected void refreshArmPanel()
    {
    	// Removing all children first lets this run again after the box list is replaced without
    	// adding boxes twice.
    	this.armPanel.removeAll();

		for(JCheckBox box: this.armButtons)
		{
			this.armPanel.add(box);
		}
		//check boxes for selecting all and none
		this.armPanel.add(Box.createVerticalGlue());
		// The vertical glue above takes any spare height, so All and None sit below the named
		// boxes at the foot of the panel.
		this.armPanel.add(this.armsAllBox);
		this.armPanel.add(this.armsNoneBox);
    }

    protected void refreshCfgPanel()
    {
    	this.cfgPanel.removeAll();

		for(JCheckBox box: this.cfgButtons)
		{
			this.cfgPanel.add(box);
		}
		//check boxes for selecting all and none
		this.cfgPanel.add(Box.createVerticalGlue());
		this.cfgPanel.add(this.cfgsAllBox);
		this.cfgPanel.add(this.cfgsNoneBox);
    }

    

    
    /**
     * Called when model property for arm indices changed.
     * @param selected
     */
    protected void _setArms(boolean [] selected)
    {
    	int count = 0;
    	// The earlier state is saved and restored instead of forcing true, so the listener stays
    	// off if a caller had already turned it off.
    	boolean listenerEnabled = this.armItemListener.isEnabled();
    	this.armItemListener.setEnabled(false);
    
		// A null array is treated as nothing selected, which unchecks every box and checks None.
		if(selected == null)
		{
			selected = new boolean[this.armButtons.size()];
			for(int i = 0; i < selected.length; i++){
				selected[i] = false;
			}
		}
		
        // Example: flags {true,false} with three boxes give min 2; box 0 is checked, box 1
        // unchecked, and box 2 is cleared by the loop below, so count is 1.
        int min = Math.min(selected.length, this.armButtons.size());
        for(int i=0;i<min;i++)
        {
            this.armButtons.get(i).setSelected(selected[i]);
            if(selected[i]){ count++; }
            
        }
		if(min < this.armButtons.size()){
			for(int i = min ; i < this.armButtons.size();i++){
				this.armButtons.get(i).setSelected(false);
			}
		}
        
        // Count is compared with the number of boxes; with no boxes count and size are both 0, so
        // All and None are both checked.
        this.armsAllBox.setSelected(count == this.armButtons.size());
        this.armsNoneBox.setSelected(count == 0);

    	this.armItemListener.setEnabled(listenerEnabled); //reset itemlistener

        
    }
    
    
    /**
     * Called when model property for configuration indices changed.
     * @param selected
     */
    protected void _setConfigurations(boolean [] selected)
    {
    	int count = 0;
    	boolean listenerEnabled = this.cfgItemListener.isEnabled();
    	this.cfgItemListener.setEnabled(false);
    	
		if(selected == null)
		{
			selected = new boolean[this.cfgButtons.size()];
			for(int i = 0; i < selected.length; i++){
				selected[i] = false;
			}
		}
		
        // The boxes are set from the reversed copy, while count reads the model's own array.
        boolean[] sel = ArmReachSelectModel.reverseBoolArray(selected);//should reverse all before setting and after getting		

        // Example: flags {true,false,false} with three boxes give min 3; one flag is true, so
        // count is 1 and neither All nor None ends up checked.
        int min = Math.min(selected.length, this.cfgButtons.size());
        for(int i=0;i<min;i++)
        {
            this.cfgButtons.get(i).setSelected(sel[i]);
            if(selected[i]){ count++; }

            
        }
		if(min < this.cfgButtons.size()){
			for(int i = min; i < this.cfgButtons.size();i++){
				this.cfgButtons.get(i).setSelected(false);
			}
		}
        
        this.cfgsAllBox.setSelected(count == this.cfgButtons.size());
        this.cfgsNoneBox.setSelected(count == 0);

    	this.cfgItemListener.setEnabled(listenerEnabled); //reset itemlistener
        
    }
    
    protected void _setArmSet(String [] set)
    {
		// A null set becomes an empty one, leaving only the All and None boxes in the column.
		if(set == null)
		{
			set = new String[0];
		}
		
    	boolean listenerEnabled = this.armItemListener.isEnabled();
    	this.armItemListener.setEnabled(false);

		// The old list is held so it can be emptied once the panel no longer shows its boxes.
		List oldBtns = this.armButtons;
		this.armButtons = new Vector<JCheckBox>();
		JCheckBox but;
        for(String arm : set)
        {   
        	but = new JCheckBox(arm);
        	// Each new box gets the shared listener, which is off during the rebuild, so creating
        	// and adding boxes sends nothing to the model.
        	but.addItemListener(this.armItemListener);
        	this.armButtons.add(but);
        }
        this.refreshArmPanel();
        // The panel may already be on screen, so after changing its children it must be laid out
        // and painted again.
        this.armPanel.revalidate();
        this.armPanel.repaint();
        
        oldBtns.clear();
		
		this.armItemListener.setEnabled(listenerEnabled); //reset listener state

    }
    
    protected void updateToolTip()
    {
    }
	
	
	
    
    protected void _setConfigurationSet(String[] set)
    {
		if(set == null)
		{
			set = new String[0];
		}
		
    	// Same steps as _setArmSet, for the configuration column.
    	boolean listenerEnabled = this.cfgItemListener.isEnabled();
    	this.cfgItemListener.setEnabled(false);

		List oldBtns = this.cfgButtons;
		this.cfgButtons = new Vector<JCheckBox>();
		JCheckBox but;
        for(String cfg : set)
        {   
        	but = new JCheckBox(cfg);
        	but.addItemListener(this.cfgItemListener);
        	this.cfgButtons.add(but);
        }
        
        this.refreshCfgPanel();
        this.cfgPanel.revalidate();
        this.cfgPanel.repaint();
        
        oldBtns.clear();
        
    	this.cfgItemListener.setEnabled(listenerEnabled);
    	

    }
	
    class ArmPropListner implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            String name = evt.getPropertyName();
            // Each property name maps to one handler; any other name is ignored.
            if(name.equals("armReachArmIndices"))
            {
                // The new value is cast to boolean[] and passed on as is, so null reaches
                // _setArms, which treats it as nothing selected.
                boolean [] flags = (boolean[])evt.getNewValue();
                _setArms(flags);
            }//indices
            else if(name.equals("armReachConfigIndices"))
            {
                boolean [] flags = (boolean[]) evt.getNewValue();
                _setConfigurations(flags);
            }//indices
            else if(name.equals("armReachAvailableConfigs"))
            {
            	// The new value is cast to String[]; a null set is handled inside
            	// _setConfigurationSet.
            	String[] set = (String[]) evt.getNewValue();
            	_setConfigurationSet(set);
            }
            else if(name.equals("armReachAvailableArms"))
            {
            	String[] set = (String[]) evt.getNewValue();
            	_setArmSet(set);
            }
            
            
        }
    }
    
    /**
     * Detects user selection which updates model
     *
     */
    class ArmItemListener implements ItemListener
    {
    	/**
    	 * Set false by the panel while it applies model values, so its own setSelected calls are
    	 * not echoed back to the model.
    	 */
    	boolean isEnabled = true;
    	public ArmItemListener(){
    		
    	}
    	public void setEnabled(boolean enabled){
    		this.isEnabled = enabled;
    	}
    	
    	public boolean isEnabled(){
    		return this.isEnabled;
    	}
    	
        public void itemStateChanged(ItemEvent event)
        {
        	if(this.isEnabled == false){ return; }
        	
            
            //only one event at a time will be triggered
            boolean [] selected = new boolean[armButtons.size()];

        	// Any state change of the All box, whether checked or unchecked, sends an array with
        	// every arm true; the None box always sends every arm false.
        	if(event.getSource() == armsAllBox)
        	{
        		//check all buttons
	            for(int i=0;i<selected.length; i++)
	            {
	                selected[i] = true;
	            }
	
        	}
        	else if(event.getSource() == ArmReachSelectPanel.this.armsNoneBox)
        	{
        		//deselect all buttons
	            for(int i=0;i<selected.length; i++)
	            {
	                selected[i] = false;
	            }
        	}
        	else{
	            for(int i=0;i<selected.length; i++)
	            {
	                // A click on a named box sends the state of every arm box, not just the one
	                // that changed.
	                selected[i] = armButtons.get(i).isSelected();
	            }
        	}

            // If the model reports the new flags back under armReachArmIndices, _setArms re-ticks
            // the boxes and updates All and None with this listener off.
            model.setArmIndices(selected);
        }
        
    }
    
    class ConfigItemListener implements ItemListener
    {
    	boolean isEnabled = true;
    	public ConfigItemListener(){
    		
    	}
    	public void setEnabled(boolean enabled){
    		this.isEnabled = enabled;
    	}
    	
    	public boolean isEnabled(){
    		return this.isEnabled;
    	}

    	public void itemStateChanged(ItemEvent e) {
        	if(this.isEnabled == false){ return; }

            //only one event at a time will be triggered
            boolean [] selected = new boolean[cfgButtons.size()];

        	// Same rules as ArmItemListener: any change of the All box sends every flag true, and
        	// the None box sends every flag false.
        	if(e.getSource() == cfgsAllBox)
        	{
        		//check all buttons
	            for(int i=0;i<selected.length; i++)
	            {
	                selected[i] = true;
	            }
	
        	}
        	else if(e.getSource() == ArmReachSelectPanel.this.cfgsNoneBox)
        	{
        		//deselect all buttons
	            for(int i=0;i<selected.length; i++)
	            {
	                selected[i] = false;
	            }
        	}
        	else{
	            for(int i=0;i<selected.length; i++)
	            {
	                // The array is filled in box order first and then reversed below before it
	                // goes to the model.
	                selected[i] = cfgButtons.get(i).isSelected();
	            }
	            //button order is the reverse of the model's order
	            selected = ArmReachSelectModel.reverseBoolArray(selected);
        	}


            // The All and None arrays are not reversed; the result is the same either way, since
            // every entry holds the same value.
            model.setConfigurationIndices(selected);
    		
    	}
    	
    	
    }


    class ArmButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            // The All command sends every arm flag true, whatever the boxes show.
            if(ACTION_COMMAND_ENABLE_ALL.equals(event.getActionCommand()))
            {
                boolean [] selected = new boolean[armButtons.size()];
                for(int i=0;i<selected.length; i++)
                {
                    selected[i] = true;
                }

                model.setArmIndices(selected);
            }
            else
            if(ACTION_COMMAND_RESET_ALL.equals(event.getActionCommand()))
            {
                boolean [] selected = new boolean[armButtons.size()];
                
                // The Reset command sends an array in which only the first arm is true and all
                // others are false.
                selected[0] = true;
                
                model.setArmIndices(selected);
            }
        }//actionPerformed
        
    }
    
    class ConfigButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            // Same commands as ArmButtonActionListener, applied to the configuration flags with no
            // reversal.
            if(ACTION_COMMAND_ENABLE_ALL.equals(event.getActionCommand()))
            {
                boolean [] selected = new boolean[cfgButtons.size()];
                for(int i=0;i<selected.length; i++)
                {
                    selected[i] = true;
                }

                model.setConfigurationIndices(selected);
            }
            else
            if(ACTION_COMMAND_RESET_ALL.equals(event.getActionCommand()))
            {
                boolean [] selected = new boolean[cfgButtons.size()];
                
                // Reset sets only index 0 of the model's configuration array.
                selected[0] = true;
                
                model.setConfigurationIndices(selected);
            }
        }//actionPerformed
        
    }



}
