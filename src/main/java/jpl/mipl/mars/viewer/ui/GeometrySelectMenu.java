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
 * UI things for a geometry select menu.
 */

public class GeometrySelectMenu extends JMenu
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
	protected String _allText      = "All";
	protected String _rawText      = "Raw";
	protected String _nominalText  = "Nominal Linearized";
	protected String _actualText   = "Actual Linearized";

	// buttons
	JRadioButtonMenuItem _allBox;
	JRadioButtonMenuItem _rawBox;
	JRadioButtonMenuItem _nominalBox;
	JRadioButtonMenuItem _actualBox;
	
	/**
	 * A nested menu for the default geometry. It shares this menu's model and listens to it
	 * separately.
	 */
	JMenu _defaultGeoMenu;

	// for receiving model updates
	GeometrySelectModel model;

	// internal classes for receiving UI/model event pings
	ActionListener actListener;
	PropertyChangeListener propListener;

	//--------------------------------------------------------------------------------
	// ctors
	//--------------------------------------------------------------------------------

	/**
	 * 
	 * @param model GeometrySelectModel for this menu dialog.
	 */
	public GeometrySelectMenu(GeometrySelectModel model)
	{
		super("Geometry Filter");
		this.model = model;

		// ready!!!!
		init();
	}
	
	
	//--------------------------------------------------------------------------------
	// internal initialization methods
	//--------------------------------------------------------------------------------


	protected void init()
	{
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

		_allBox.setToolTipText("No geometry filtering");
		_rawBox.setToolTipText("Raw geometry only");
		_nominalBox.setToolTipText("Nominal linearized only");
		_actualBox.setToolTipText("Actual linearized only");

		ButtonGroup group = new ButtonGroup();
		group.add(_allBox);
		group.add(_rawBox);
		group.add(_nominalBox);
		group.add(_actualBox);
		
		// The model stores a single mode, so at most one of these is true.
		_allBox.setSelected(model.isAllSelected());
		_rawBox.setSelected(model.isRawSelected());
		_nominalBox.setSelected(model.isNominalSelected());
		_actualBox.setSelected(model.isActualSelected());

		// not really related to the "filter", but our pointless mix in with this UI...
		_defaultGeoMenu = new GeometrySelectByDefaultMenu(model);
		_defaultGeoMenu.setToolTipText("Designate default geometry selection (when available)");
		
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
		// The separator divides the filter choices from the nested default-geometry menu.
		add(new JSeparator());
		add(_defaultGeoMenu);
	}



	protected void refreshEnabled()
	{
		// "All" is always enabled by the model. The other boxes follow the availability flags.
		_allBox.setEnabled(model.isAllEnabled());
		_rawBox.setEnabled(model.isRawEnabled());
		_nominalBox.setEnabled(model.isNominalEnabled());
		_actualBox.setEnabled(model.isActualEnabled());
	}
	


	protected void refreshSelected()
	{
		// just in case we didn't intend for these events to be detected...
		detachActionListener();

		_allBox.setSelected(model.isAllSelected());
		_rawBox.setSelected(model.isRawSelected());
		_nominalBox.setSelected(model.isNominalSelected());
		_actualBox.setSelected(model.isActualSelected());
		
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
			Object source = event.getSource();

			// geometry modes: -1 all, 0 raw, 1 nominal, 2 actual
			if (source == _allBox)
			{
				model.setMode(-1);
			}
			else if (source == _rawBox)
			{
				model.setMode(0);
			}
			else if (source == _nominalBox)
			{
				model.setMode(1);
			}
			else if (source == _actualBox)
			{
				model.setMode(2);
			}
		}
	}

	/**
	 * Reflect changes in the model that this panel relies upon
	 * (synchronize enabled and selected state for all the buttons)
	 */
	class MyPropListener implements PropertyChangeListener
	{
		public void propertyChange(final PropertyChangeEvent event)
		{
			String propName = event.getPropertyName();

			// Enabled flags are applied straight from the event value, which is expected to be a
			// Boolean. Default-geometry changes are left to the nested menu.
			if (propName.equals(GeometrySelectModel.OPTION_ENABLED_ALL))
			{
				boolean newVal = ((Boolean)event.getNewValue()).booleanValue();
				_allBox.setEnabled(newVal);
			}
			else if (propName.equals(GeometrySelectModel.OPTION_ENABLED_RAW))
			{
				boolean newVal = ((Boolean)event.getNewValue()).booleanValue();
				_rawBox.setEnabled(newVal);
			}
			else if (propName.equals(GeometrySelectModel.OPTION_ENABLED_NOMINAL))
			{
				boolean newVal = ((Boolean)event.getNewValue()).booleanValue();
				_nominalBox.setEnabled(newVal);
			}
			else if (propName.equals(GeometrySelectModel.OPTION_ENABLED_ACTUAL))
			{
				boolean newVal = ((Boolean)event.getNewValue()).booleanValue();
				_actualBox.setEnabled(newVal);
			}
			else if (propName.equals(GeometrySelectModel.OPTION_SELECTED_GEOMETRY))
			{
				// A mode change, including one made by setAvailable or by default staging, resyncs
				// all four boxes.
				refreshSelected();
			}
		}
	}
	




}
