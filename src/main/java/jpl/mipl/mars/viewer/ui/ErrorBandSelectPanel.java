/*
 * Shows one radio button per band name from an ErrorBandSelectModel and keeps the selection in
 * sync in both directions. The constructor builds the buttons from the model's band set, selects
 * the model's band index, wraps them in a bordered, padded panel, and then listens to the model.
 * When the model changes its band index or band set, ErrorBandPropListner calls _setBand or
 * _setBandSet. Those methods turn off the shared item listener while they work, so their own
 * selection changes are not sent back to the model. A user click reaches ErrorBandItemListener,
 * which reads the current bandButtons list and calls model.setBandIndex.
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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ErrorBandSelectPanel extends JPanel
{
	private static final long serialVersionUID = 6279788932738239863L;
	
	public static final String FUNCTION_ENTRY = "Error Function";
	public static final String FUNCTION_TOOLTIP = "f(x) = sqrt( sq(band0) + sq(band1) + sq(band2))";
	
	protected final String ACTION_COMMAND_RESET_ALL = "Reset";
	protected final String ACTION_COMMAND_ENABLE_ALL = "EnableAll";
	
	protected ErrorBandSelectModel model;
	
	protected List<JRadioButton> bandButtons;
	
  protected ButtonGroup buttonGroup;
	
	protected JCheckBox cfgsAllBox;
	protected JCheckBox cfgsNoneBox;
	protected JButton cfgActiveAllButton;
	protected JButton cfgResetAllButton;
	
	protected JPanel bandPanel;
	
	/**
	 * buttonItemListener is created in buildUI, and _setBand and _setBandSet dereference it, so it
	 * must exist before any model event arrives.
	 */
	ErrorBandPropListner propListener;
	ErrorBandItemListener buttonItemListener;
	
	
	public ErrorBandSelectPanel(ErrorBandSelectModel model)
	{
		this.model = model;
		initialize();
	}
	
	
	/**
	 * Order matters: buildUI creates bandPanel and buttonItemListener before performLayout uses
	 * bandPanel. The model listener is registered last, so no property event can call _setBand
	 * before the item listener exists.
	 */
	protected void initialize()
	{
		bandButtons = new Vector<JRadioButton>();
        buttonGroup = new ButtonGroup();
	
		buildUI();
		performLayout();
		
		propListener = new ErrorBandPropListner();
		model.addPropertyChangeListener(propListener);	
	}
	
  protected void buildUI()
  {
		String[] names = model.getBandSet();
		
    for (String name : names)
    {
      JRadioButton jrb = new JRadioButton(name);
			bandButtons.add(jrb);
      buttonGroup.add(jrb);
    }
    
    // An index outside the range, for example -1 or one at or past the number of names, leaves
    // every button unselected.
    int bandIndex = model.getBandIndex();
    if (bandIndex >= 0 && bandIndex < bandButtons.size())
    {
      bandButtons.get(bandIndex).setSelected(true);
    }
    
		// The listener is attached after the initial setSelected call, so building the panel does
		// not call model.setBandIndex.
		buttonItemListener = new ErrorBandItemListener();
    for (JRadioButton jrb : bandButtons)
    {
			jrb.addItemListener(buttonItemListener);
    }
    
    bandPanel = new JPanel();
    
    updateToolTip();
  }
	
	
	/**
	 * Same wrapping as performLayout, except bandPanel uses GridBagLayout; initialize calls
	 * performLayout, not this method.
	 */
	protected void performLayoutGridbag()
	{
		
		bandPanel.setLayout(new GridBagLayout());
        
        // Refresh the panel
        refreshBandPanel();
		
		bandPanel.setBorder(BorderFactory.createTitledBorder("Error Band"));
		
		JPanel subPanel = new JPanel();
		
		subPanel.add(Box.createHorizontalStrut(15));
		subPanel.setLayout( new BoxLayout(subPanel,BoxLayout.X_AXIS) );
		subPanel.add(bandPanel);
		subPanel.add(Box.createHorizontalStrut(15));
		
		this.setLayout( new BoxLayout(this, BoxLayout.Y_AXIS) );
		this.add(Box.createVerticalStrut(10));
		this.add(subPanel);
		this.add(Box.createVerticalStrut(10));
	}
	
	
  protected void performLayout()
  {
    bandPanel.setLayout( new BoxLayout(bandPanel, BoxLayout.Y_AXIS) );
        
    // Refresh the panel
    refreshBandPanel();
    
    bandPanel.setBorder(BorderFactory.createTitledBorder("Error Band"));
		
		JPanel subPanel = new JPanel();
		
		subPanel.add(Box.createHorizontalStrut(15));
		subPanel.setLayout( new BoxLayout(subPanel,BoxLayout.X_AXIS) );
        subPanel.add(bandPanel);
        subPanel.add(Box.createHorizontalStrut(15));

        this.setLayout( new BoxLayout(this, BoxLayout.Y_AXIS) );
        this.add(Box.createVerticalStrut(10));
        this.add(subPanel);
        this.add(Box.createVerticalStrut(10));
  }
  
  /**
   * Removes everything and re-adds the current buttons in list order. The trailing vertical glue
   * keeps the buttons packed at the top of the Y_AXIS layout.
   */
  protected void refreshBandPanel()
  {
    bandPanel.removeAll();
    
    for (JRadioButton jrb : bandButtons)
    {
      bandPanel.add(jrb);
    }
    
    bandPanel.add(Box.createVerticalGlue());
  }
  
  
  /**
   * Saves and restores the listener's previous flag instead of forcing it back to true, so an
   * outer caller's disabled state is kept. An out-of-range band is ignored and the old selection
   * stays.
   */
  protected void _setBand(int band)
  {
    boolean flag = buttonItemListener.isEnabled();
	
    buttonItemListener.setEnabled(false);
    
    if (band >= 0 && band < bandButtons.size())
    {
      bandButtons.get(band).setSelected(true);
    }
	
    buttonItemListener.setEnabled(flag);
  }
	
	
	protected void updateToolTip()
	{
	}
  
  
  /**
   * A null band set is treated as empty. The new buttons get a fresh ButtonGroup, and none of them
   * is selected afterwards.
   */
  protected void _setBandSet(String[] bands)
  {
		if (bands == null)
		{
			bands = new String[0];
		}
		
    boolean flag = buttonItemListener.isEnabled();
    buttonItemListener.setEnabled(false);
    
		List<JRadioButton> prevButtons = bandButtons;
		
		List<JRadioButton> buttons = new Vector<JRadioButton>();
		ButtonGroup buttonGrp = new ButtonGroup();
		for (String name : bands)
     {
			JRadioButton jrb = new JRadioButton(name);
			jrb.addItemListener(buttonItemListener);
			buttons.add(jrb);
			buttonGrp.add(jrb);
     }
		
		bandButtons = buttons;
		buttonGroup = buttonGrp;
    
		// Refresh the panel
    refreshBandPanel();
    // Needed because the components change after the panel may already be on screen.
    bandPanel.revalidate();
    bandPanel.repaint();
    
		// Empties the old list object only after bandButtons points at the new one, so the item
		// listener never sees the old buttons.
		prevButtons.clear();
		
    buttonItemListener.setEnabled(flag);
  }
	
	
	
	
	class ErrorBandPropListner implements PropertyChangeListener
	{
		
		public void propertyChange(PropertyChangeEvent e)
		{
			String propName = e.getPropertyName();
			if (propName.equals(ErrorBandSelectModel.PROPERTY_BAND_INDEX))
			{
				// Expects the new value to be an Integer; the band-set branch expects a String
				// array.
				int band = ((Integer)e.getNewValue()).intValue();
        _setBand(band);
			}
      else
      if (propName.equals(ErrorBandSelectModel.PROPERTY_BAND_SET))
      {
         String[] bands = (String[])e.getNewValue();
         _setBandSet(bands);
      }
      
		}
	}
	
	
  class ErrorBandItemListener implements ItemListener
  {
     boolean isEnabled;
     
     public ErrorBandItemListener()
     {
         isEnabled = true;
     }
    
    public void setEnabled(boolean flag)
    {
         isEnabled = flag;
    }
     
     public boolean isEnabled()
     {
        return isEnabled;
     }
     
	
		public void itemStateChanged(ItemEvent e)
		{
			if (isEnabled == false)
			{
				return;
			}
			
			// A click within the group fires DESELECTED on the old button and SELECTED on the new
			// one. Dropping the first event means the model is set once, to the new index.
			if (e.getStateChange() == ItemEvent.DESELECTED &&
			    e.getSource() instanceof JRadioButton)
			{
				return;
			}
			
            // If no button is selected, 0 stays and is sent. With buttons A, B, C and C clicked,
            // the loop ends with 2.
            int selIndices = 0;
            
            boolean[] bandFlags = new boolean[bandButtons.size()];
           
            if (e.getSource() == cfgsAllBox)
            {
                selIndices = -1;
            }
			else
            if (e.getSource() == cfgsNoneBox)
            {
                selIndices = -2;
            }
            else
            {
              for (int i = 0; i < bandFlags.length; i++)
                {
                    if (bandButtons.get(i).isSelected())
                    {
                        selIndices = i;
                    }
                }
            }

            // If the model reports this change back, _setBand runs with the listener disabled and
            // just reselects the same button.
            model.setBandIndex(selIndices);
  	}
	}
  

  class BandButtonActionListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
    }
                
  }
    
    
}
