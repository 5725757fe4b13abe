/*
 * Offers three mutually exclusive radio buttons, State, Overall and Ring, which stand for band
 * indices 0, 1 and 2 of an InstrumentPlacementBandSelectModel. Construction selects the button for
 * the model's current band, disables Ring when the model has fewer than three bands, connects the
 * buttons so a click sends its band index to the model, and then listens to the model. Model
 * events for the selected band and the band count return through the property listener and update
 * which button is selected and enabled.
 */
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
 * Radio buttons for selecting the roughness product band.
 */
public class ArmRoughnessSelectPanel extends JPanel
{
    private static final long serialVersionUID = -6170578822092487049L;

    /**
     * RoughListener turns these commands into band indices 0, 1 and 2.
     */
    protected static final String COMMAND_STATE = "State";
    protected static final String COMMAND_OVERALL = "Overall";
    protected static final String COMMAND_RING = "Ring";
    
    protected InstrumentPlacementBandSelectModel model;
    protected JRadioButton stateButton;
    protected JRadioButton overallButton;
    protected JRadioButton ringButton;

    protected ButtonGroup buttonGroup;
    
    protected ArmPropListner propListener;
    protected RoughListener buttonListener;
    
    
    public ArmRoughnessSelectPanel(InstrumentPlacementBandSelectModel model)
    {
        this.model = model;

        initialize();
    }
    
    protected void initialize()
    {
        this.buildUI();
        this.performLayout();
        propListener = new ArmPropListner();
        this.model.addPropertyChangeListener(propListener);
    }
    
    protected void buildUI()
    {
        this.stateButton = new JRadioButton("State");
        this.overallButton = new JRadioButton("Overall");
        this.ringButton = new JRadioButton("Ring");
        
        this.stateButton.setActionCommand(COMMAND_STATE);
        this.overallButton.setActionCommand(COMMAND_OVERALL);
        this.ringButton.setActionCommand(COMMAND_RING);
        

        //tooltips for band selection
        this.stateButton.setToolTipText("Indicates flag values for solutions");
        this.overallButton.setToolTipText("Overall delta-h, in m");
        this.ringButton.setToolTipText("Ring delta-h, in m");
        
        // The group lets only one button be selected; selecting one deselects the others.
        this.buttonGroup = new ButtonGroup();
        this.buttonGroup.add(this.stateButton);
        this.buttonGroup.add(this.overallButton);
        this.buttonGroup.add(this.ringButton);

        // Any band other than 0, 1 or 2, such as -1, leaves all three buttons unselected at start.
        int band = this.model.getSelectedBand();
        if(band == 0){
        	stateButton.setSelected(true);
        }
        else if (band == 1){
        	overallButton.setSelected(true);
        }
        else if (band == 2){
        	ringButton.setSelected(true);
        }
        
        
        
        //disable ring when fewer than three bands
        if(this.model.getBandCount() < 3){
        	ringButton.setEnabled(false);
        }

        
        // setSelected does not fire action events, so the initial selection here and later calls
        // from _setBand never call back into the model.
        this.buttonListener = new RoughListener();
        this.stateButton.addActionListener(buttonListener);
        this.overallButton.addActionListener(buttonListener);
        this.ringButton.addActionListener(buttonListener);
 
        
    }
    
    protected void performLayout()
    {
        String label = "Select roughness product band:";
        JLabel lab = new JLabel(label);
        
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(Box.createVerticalStrut(5));
    	panel.add(this.stateButton);
		panel.add(Box.createVerticalGlue());
    	panel.add(this.overallButton);
		panel.add(Box.createVerticalGlue());
    	panel.add(this.ringButton);
        panel.add(Box.createVerticalStrut(5));
        
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        this.add(Box.createHorizontalStrut(10));
        this.add(lab);
        this.add(Box.createHorizontalStrut(10));
        this.add(panel);
        this.add(Box.createHorizontalStrut(10));
    }
    
    
    
    protected void _setBand(int band)
    {
    	// Valid values run from -1 to count-1; for example, with 2 bands a band of 2 becomes -1.
    	// -1 matches no branch, so the button already selected stays selected.
    	if(band < -1 || band >= this.model.getBandCount()){
    		band = -1; //index out of range indicates no selection
    	}
    	
    	if(band == 0){
    		if(stateButton.isSelected() == false){
    			stateButton.setSelected(true);
    		}
    	}
    	else if (band == 1){
    		if(overallButton.isSelected() == false){
    			overallButton.setSelected(true);
    		}
    	}
    	else if (band == 2){
    		if(ringButton.isSelected() == false){
    			ringButton.setSelected(true);
    		}
    	}


    }
    
    /**
     * Enables one button per available band; for example, a count of 2 enables State and Overall
     * and disables Ring. Selection is left as it is, so a disabled button can stay selected.
     */
    protected void _setBandCount(int count)
    {
    	this.stateButton.setEnabled(count > 0);
    	this.overallButton.setEnabled(count > 1);
    	this.ringButton.setEnabled(count > 2);
    }
    
    
    class ArmPropListner implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            String name = evt.getPropertyName();
            
            // Both properties are expected to carry an Integer; other property names are ignored.
            if(name.equals("instrument_selected_band"))
            {
                int band = ((Integer)evt.getNewValue()).intValue();
                _setBand(band);
            }
            else if(name.equals("instrument_band_count"))
            {
            	int count = ((Integer)evt.getNewValue()).intValue();
            	_setBandCount(count);
            }
            
        }
    }
    
    
    class RoughListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            String command = e.getActionCommand();

            // Commands other than the three constants, and null commands, change nothing.
            if(command != null)
            {
            	if(command.equals(COMMAND_STATE)){
            		model.setSelectedBand(0);
            	}
            	else if(command.equals(COMMAND_OVERALL)){
            		model.setSelectedBand(1);
            	}
            	else if(command.equals(COMMAND_RING)){
            		model.setSelectedBand(2);
            	}

            	
                
            }
            
            
        }
    }


}
