package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * UI things for a geometry select menu.  Default geometry options.
 */

public class GeometrySelectByDefaultMenu extends JMenu    
{   
	/**
	 * Value for creating ctor that produces GUI objects that lay themselves out in a
	 * control panel-like pattern.
	 */
	public static final int LAYOUT_CONTROL_PANEL = 0;
	
	/**
	 * Value for creating ctor that produces GUI objects that lay themselves out in menu format.
	 */
	public static final int LAYOUT_MENU = 1;
	
	
	private static final long serialVersionUID = -1869538717359975203L;

	// buttons config.
    protected String _allText      = "None";
    protected String _rawText      = "Raw";
    protected String _nominalText  = "Nominal Linearized";
    protected String _actualText   = "Actual Linearized";

    // buttons
    protected JRadioButtonMenuItem _allBox;
    protected JRadioButtonMenuItem _rawBox;
    protected JRadioButtonMenuItem _nominalBox;
    protected JRadioButtonMenuItem _actualBox;

    // for receiving model updates
    protected GeometrySelectModel model;

    // internal classes for receiving UI/model event pings
    protected ActionListener actListener;
    protected PropertyChangeListener propListener;

    //--------------------------------------------------------------------------------
    // ctors
    //--------------------------------------------------------------------------------

    public GeometrySelectByDefaultMenu(GeometrySelectModel model)
    {
        super("Select Geometry When Available...");
        
		// model from user
        this.model = model;

        // ready!!!!
        init();
    }
    
    
    //--------------------------------------------------------------------------------
    // internal initialization methods
    //--------------------------------------------------------------------------------


    protected void init()
    {
        // The boxes get their initial selection before any listener is attached, so building the
        // UI never calls back into setDefaultMode.
        buildUI();

        // internal listeners.  function: receive notice from Swing components (Bt1, Bt2,
        // etc.) & pass it along to our Controller.
        propListener = new MyPropListener();
        actListener = new MyActListener();

        attachActionListener();
        attachPropertyListener();
    }



    /**
     * Build our GUI (buttons, panels, etc.), via a two-step process:
     */
    protected void buildUI()
    {
        buildButtons();
        buildPanel();
    }


    /**
     * Prep our buttons...
     */
    protected void buildButtons()
    {
        // setup buttons
        _allBox       = new JRadioButtonMenuItem(_allText);
        _rawBox       = new JRadioButtonMenuItem(_rawText);
        _nominalBox   = new JRadioButtonMenuItem(_nominalText);
        _actualBox    = new JRadioButtonMenuItem(_actualText);

        _allBox.setToolTipText("No default geometry selection");
        _rawBox.setToolTipText("Select raw geometry when available");
        _nominalBox.setToolTipText("Select nominal linearized when available");
        _actualBox.setToolTipText("Select actual linearized when available");

		ButtonGroup group = new ButtonGroup();
		group.add(_allBox);
		group.add(_rawBox);
		group.add(_nominalBox);
		group.add(_actualBox);
		
		// geometry modes: -1 none, 0 raw, 1 nominal, 2 actual
		int defaultMode = model.getDefaultMode();
		_allBox.setSelected( defaultMode == -1 );
		_rawBox.setSelected( defaultMode == 0 );
		_nominalBox.setSelected( defaultMode == 1 );
		_actualBox.setSelected( defaultMode == 2 );

        // const. enabled state == true...
        refreshEnabled();
    }

    /**
     * Finally, membrane determines our physical appearance.
     */
    protected void buildPanel()
    {
        performPanelLayout();
    }

    /**
     * Purpose is to decide just how to physically lay our components
     * out on the screen.
     */
    protected void performPanelLayout()
    {
        add(_allBox);
        add(_rawBox);
        add(_nominalBox);
        add(_actualBox);
        this.setToolTipText("Geometry select panel");
    }



    /**
     * Every option stays selectable even when that geometry is unavailable, because the default
     * only takes effect once the geometry becomes available.
     */
    protected void refreshEnabled()
    {
        // for now, we always let you use this panel
        _allBox.setEnabled(true);
        _rawBox.setEnabled(true);
        _nominalBox.setEnabled(true);
        _actualBox.setEnabled(true);
    }
    
    
    protected void refreshSelected()
    {
    	// Listeners are detached while the boxes are synced to the model, so the sync cannot feed
    	// back into setDefaultMode.
    	detachActionListener();
    	
		int defaultMode = model.getDefaultMode();
		_allBox.setSelected( defaultMode == -1 );
		_rawBox.setSelected( defaultMode == 0 );
		_nominalBox.setSelected( defaultMode == 1 );
		_actualBox.setSelected( defaultMode == 2 );
		
    	attachActionListener();
    }


    protected void attachActionListener()
    {
        _allBox.addActionListener(actListener);
        _rawBox.addActionListener(actListener);
        _nominalBox.addActionListener(actListener);
        _actualBox.addActionListener(actListener);
    }


    protected void detachActionListener()
    {
        _allBox.removeActionListener(actListener);
        _rawBox.removeActionListener(actListener);
        _nominalBox.removeActionListener(actListener);
        _actualBox.removeActionListener(actListener);
    }


    protected void attachPropertyListener()
    {
        // The model holds this listener until detachPropertyListener is called, and the menu stays
        // referenced until then.
        model.addPropertyChangeListener(propListener);
    }


    protected void detachPropertyListener()
    {
        model.removePropertyChangeListener(propListener);
    }



    //--------------------------------------------------------------------------------
    // Inner classes
    //--------------------------------------------------------------------------------

    /**
     * Button pushes, etc.
     */
    class MyActListener implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            // Sources are matched by identity, and an event from any other component is ignored.
            Object source = event.getSource();

            if (source == _allBox)
            {
                model.setDefaultMode(-1);
            }
            else if (source == _rawBox)
            {
                model.setDefaultMode(0);
            }
            else if (source == _nominalBox)
            {
                model.setDefaultMode(1);
            }
            else if (source == _actualBox)
            {
                model.setDefaultMode(2);
            }
        }
    }

    /**
     * Reflect changes in the model that this panel relies upon
     * (synchronize selected state for all the buttons)
     */
    class MyPropListener implements PropertyChangeListener
    {
        public void propertyChange(final PropertyChangeEvent event)
        {
            String propName = event.getPropertyName();
            // Only default-geometry changes matter here; enabled changes are ignored because
            // refreshEnabled keeps every box enabled.
            if (propName.equals(GeometrySelectModel.OPTION_DEFAULT_GEOMETRY))
            {
            	refreshSelected();
            }
        }
    }





}
