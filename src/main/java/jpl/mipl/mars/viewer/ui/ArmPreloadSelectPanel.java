/*
 * Shows one check box per configuration name held by an ArmReachSelectModel and keeps the boxes
 * and the model's selection array in step in both directions. User clicks reach
 * ConfigItemListener, which builds a full boolean array and passes it to the model. Model property
 * changes reach ArmPropListner, which rebuilds or reselects the boxes. While the panel applies
 * model values it turns the item listener off, so its own setSelected calls are not sent back to
 * the model. Extra All and None boxes sit below the configuration boxes and show whether every
 * configuration or none is selected.
 */
package jpl.mipl.mars.viewer.ui;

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

public class ArmPreloadSelectPanel extends JPanel {
	
	/**
	 * <code>serialVersionUID</code>
	 */
	private static final long serialVersionUID = 6279788932738239863L;

	public static final String BEST_CONFIGRAUTION_ENTRY = "Best Configuration";
	
	public static final String		BEST_CONFIGURATION_TOOLTIP	= "Combines all configurations and displays highest value";

	 
	
	protected final String	ACTION_COMMAND_RESET_ALL	= "Reset";

	protected final String	ACTION_COMMAND_ENABLE_ALL	= "EnableAll";

	protected ArmReachSelectModel model;
	 
	
	/**
	 * Configuration check boxes in the same order as the model's configuration names, so box i
	 * matches index i of the model's boolean selection array.
	 */
	protected List<JCheckBox> cfgButtons;
	protected JCheckBox cfgsAllBox;
	protected JCheckBox cfgsNoneBox;
	
	protected JButton		cfgActiveAllButton;

	protected JButton		cfgResetAllButton;

	protected JPanel cfgPanel;

	ArmPropListner propListener;
	
	ConfigItemListener cfgItemListener;
	
	public ArmPreloadSelectPanel(ArmReachSelectModel model) {
		super();
		this.model = model;
		initialize();
	}
	
	/**
	 * buildUI has to run before performLayout because it creates cfgPanel; the model listener is
	 * attached last, once the boxes exist.
	 */
	protected void initialize() {
		cfgButtons = new Vector();
		buildUI();
		performLayout();
		propListener = new ArmPropListner();
		model.addPropertyChangeListener(propListener);
	}
	
	protected void buildUI(){
		String[] configurations;
		JCheckBox c;
		int i;
		
		configurations = model.getConfigurationSet();
		for(i = 0; i < configurations.length; i++) {
			c = new JCheckBox(configurations[i]);
			cfgButtons.add(c);
		}
		

		cfgActiveAllButton = new JButton("All");
		cfgResetAllButton = new JButton("Reset");
		cfgActiveAllButton.setActionCommand(ACTION_COMMAND_ENABLE_ALL);
		cfgResetAllButton.setActionCommand(ACTION_COMMAND_RESET_ALL);
		
		cfgsAllBox = new JCheckBox("All");
		cfgsNoneBox = new JCheckBox("None");
		
		// Selections are copied before the item listener is attached, so these setSelected calls
		// do not send updates back to the model; only the shorter length is used, e.g. 5 indices
		// and 3 names set 3 boxes.
		boolean[] indices = model.getConfigurationIndices();
		if(indices != null) {
			boolean[] b = indices;
			int len = Math.min(indices.length, configurations.length);
			for(i = 0; i < len; i++) {
				cfgButtons.get(i).setSelected(b[i]);
			}
		}

		cfgItemListener = new ConfigItemListener();
		for(JCheckBox bi : cfgButtons) {
			bi.addItemListener(cfgItemListener);
		}
		cfgsAllBox.addItemListener(cfgItemListener);
		cfgsNoneBox.addItemListener(cfgItemListener);
		
		cfgPanel = new JPanel();
		updateToolTip();
	}	
	
	/**
	 * Places the same boxes in a GridBagLayout instead of a vertical BoxLayout; initialize calls
	 * performLayout, not this method.
	 */
	protected void performLayoutGridbag(){
		JPanel p;
		
		cfgPanel.setLayout(new GridBagLayout());
		refreshCfgPanel();
		cfgPanel.setBorder(BorderFactory.createTitledBorder("Configuration"));
		
		p = new JPanel();
		p.add(Box.createHorizontalStrut(15));
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(cfgPanel);
		p.add(Box.createHorizontalStrut(15));
		
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(Box.createVerticalStrut(10));
		this.add(p);
		this.add(Box.createVerticalStrut(10));
	}	
	
	protected void performLayout(){
		JPanel p;
		
		cfgPanel.setLayout(new BoxLayout(cfgPanel, BoxLayout.Y_AXIS));
		refreshCfgPanel();
		cfgPanel.setBorder(BorderFactory.createTitledBorder("Configuration"));
		
		p = new JPanel();
		p.add(Box.createHorizontalStrut(15));
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(cfgPanel);
		p.add(Box.createHorizontalStrut(15));
		
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(Box.createVerticalStrut(10));
		this.add(p);
		this.add(Box.createVerticalStrut(10));
	}
	
	protected void refreshArmPanel() {
	}

	/**
	 * Rebuilds the panel's children from whatever cfgButtons currently holds, with glue between
	 * the configuration boxes and the All and None boxes; _setConfigurationSet calls this after
	 * swapping in a new list.
	 */
	protected void refreshCfgPanel() {
		cfgPanel.removeAll();
		
		for (JCheckBox bi : cfgButtons) {
			cfgPanel.add(bi);
		}
		cfgPanel.add(Box.createVerticalGlue());
		cfgPanel.add(cfgsAllBox);
		cfgPanel.add(cfgsNoneBox);
	}
	
	protected void updateToolTip() {
		
	}
	
	/**
	 * Applies a model selection array to the boxes with the item listener muted, then restores the
	 * listener's earlier state. A null array clears every box, and boxes past the array's end are
	 * cleared. Example: vals {true,false} with 3 boxes selects only the first, count is 1, so
	 * neither All nor None is checked.
	 */
	protected void _setConfigurations(boolean[] vals) {
		int count = 0;
		boolean enable = cfgItemListener.isEnabled();
		cfgItemListener.setEnabled(false);
		if(vals == null) {
			vals = new boolean[cfgButtons.size()];
			for(int i = 0; i < vals.length; i++) {
				vals[i] = false;
			}
		}
		int len = Math.min(vals.length, cfgButtons.size());
		for(int i = 0; i < len; i++) {
			cfgButtons.get(i).setSelected(vals[i]);
			count += vals[i] ? 1 : 0;
		}
		if(len < cfgButtons.size()) {
			for(int i = len; i < cfgButtons.size(); i++) {
				cfgButtons.get(i).setSelected(false);
			}
		}
		cfgsAllBox.setSelected(count == cfgButtons.size());
		cfgsNoneBox.setSelected(count == 0);
		cfgItemListener.setEnabled(enable);
	}
	
	/**
	 * Replaces the boxes with new, unselected ones for the given names (null gives none) and
	 * re-adds them to the panel. Their selection is applied only through _setConfigurations, and
	 * the listener is muted during the swap.
	 */
	protected void _setConfigurationSet(String[] names) {
		if(names == null) {
			names = new String[0];
		}
		boolean enabled = cfgItemListener.isEnabled();
		cfgItemListener.setEnabled(false);
		List old = cfgButtons;
		List lizt = new Vector();
		for(String s : names) {
			JCheckBox jcb = new JCheckBox(s);
			jcb.addItemListener(cfgItemListener);
			lizt.add(jcb);
		}
		cfgButtons = lizt;
		refreshCfgPanel();
		old.clear();
		cfgItemListener.setEnabled(enabled);
	}
	
	/**
	 * Routes model property changes: index arrays go to _setConfigurations and name arrays to
	 * _setConfigurationSet. Other properties, such as the arm ones, are ignored.
	 */
	class ArmPropListner implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			String pname = evt.getPropertyName();
			boolean[] indices;
			String[] configs;
			if(pname.equals(ArmReachSelectModel.PROPERTY_CONFIG_INDICES)){
				indices = (boolean[]) evt.getNewValue();
				_setConfigurations(indices);
			}
			else if(pname.equals(ArmReachSelectModel.PROPERTY_CONFIG_SET)){
				configs = (String[]) evt.getNewValue();
				_setConfigurationSet(configs);
			}
		}
	}
	
	/**
	 * Turns any box change into a complete selection array for the model; the enabled flag lets
	 * the panel mute it during its own updates.
	 */
	class ConfigItemListener implements ItemListener {

		
		boolean isEnabled = true;
		public ConfigItemListener(){
			super();
		}
		
		public void setEnabled(boolean state) {
			isEnabled = state;
		}
		
		public boolean isEnabled() {
			return isEnabled;
		}
		
		public void itemStateChanged(ItemEvent e) {
			if(!isEnabled) {
				return;
			}
			int i;
			boolean[] b = new boolean[cfgButtons.size()];
			// Only the source is checked, not whether the box was checked or unchecked: any change
			// on All selects every configuration, and any change on None clears them all.
			if(e.getSource() == cfgsAllBox){
				for(i = 0; i < b.length; i++) {
					b[i] = true;
				}
			}
			else if(e.getSource() == cfgsNoneBox){
				for(i = 0; i < b.length; i++) {
					b[i] = false;
				}
			}
			else {
				// For a single configuration box, the array mirrors the current state of every
				// box, so one click sends the whole selection.
				for(i = 0; i < b.length; i++) {
					b[i] = cfgButtons.get(i).isSelected();
				}
			}
			model.setConfigurationIndices(b);
			
		}
	}
	
	/**
	 * Maps button commands to selection arrays: the All command selects every configuration, and
	 * the Reset command selects only the first.
	 */
	class ConfigButtonActionListener implements ActionListener {

		public void actionPerformed(ActionEvent event) {
			if(ACTION_COMMAND_ENABLE_ALL.equals(event.getActionCommand())) {
				boolean[] indices = new boolean[cfgButtons.size()];
				for(int i = 0; i < indices.length; i++) {
					indices[i] = true;
				}
				model.setConfigurationIndices(indices);
			
			}
			else if(ACTION_COMMAND_RESET_ALL.equals(event.getActionCommand())) {
				boolean[] indices = new boolean[cfgButtons.size()];
				indices[0] = true;
				model.setConfigurationIndices(indices);
				
			}
		}	
	}
	
}
