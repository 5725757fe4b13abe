/*
 * Offers a Swing menu whose four items write zoom settings into a shared PropertyManager. The menu
 * is enabled only while the manager's "active_image_node" holds a non-empty RdrImageNode and its
 * "active_image_display" holds a panel. Construction computes the initial enabled state, builds
 * the items, then registers one shared action listener on the items and a property listener on the
 * manager. Later changes to either active property re-run the same check, so the enabled state
 * follows the manager. Clicks are routed by action command string, not by source object.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.RdrImageNode;

/**
 * Menu for choosing the "Fit to screen" option (display area, width, height, original size).
 * Enabled only when an RdrImageNode and a IJadePanel are both active.
 */
public class FitToScreenMenu extends JMenu
{
	private static final long serialVersionUID = -9118426412137151533L;

	// component parts:
	protected PropertyManager appModel;
	/**
	 * Assigned in buildUI; attachListeners adds listeners to these items, so buildUI must run
	 * first.
	 */
	JMenuItem _fitToAreaItem, _fitToWidthItem, _fitToHeightItem, _fitToOriginalItem;

	// strings...
	protected static final String TITLE        = "Fit Image to ... ";
	protected static final String TITLE_AREA   = "Display Area";
	protected static final String TITLE_WIDTH  = "Display Width";
	protected static final String TITLE_HEIGHT = "Display Height";
	protected static final String TITLE_RESET  = "Original Size";

	protected static final String TOOLTIP_AREA   = "Fit current image to display area.";
	protected static final String TOOLTIP_WIDTH  = "Fit current image to display width.";
	protected static final String TOOLTIP_HEIGHT = "Fit current image to display height.";
	protected static final String TOOLTIP_RESET  = "Resets zoom to 100%";
	protected static final String TOOLTIP		 = "Fit current image to display.";

	
	
	
	//------------------------------------------------------------------------------------
	// ctors, initialization methods
	//------------------------------------------------------------------------------------

	/**
	 * @param appModel Application "model" object.
	 */
	public FitToScreenMenu(PropertyManager appModel)
	{
		super(TITLE);
		this.appModel = appModel;
		init();
	}


	protected void init()
	{
		setToolTipText(TOOLTIP);

		// intialize our enabled state...
		if (!shouldBeEnabled(getActiveNode(), getActiveDisplay()))
		{
			// The menu is only switched off here; otherwise it keeps JMenu's default enabled
			// state.
			setEnabled(false);
		}

		buildUI();
		// The items must exist before listeners can be added to them, so building precedes
		// attaching.
		attachListeners();
	}


	/**
	 * Create menu items, add them to our menu.
	 */
	protected void buildUI()
	{
		// create our individual menu items...
		_fitToAreaItem     = new JMenuItem(TITLE_AREA);
		_fitToWidthItem    = new JMenuItem(TITLE_WIDTH);
		_fitToHeightItem   = new JMenuItem(TITLE_HEIGHT);
		_fitToOriginalItem = new JMenuItem(TITLE_RESET);

		// Each action command reuses its display title, and MenuActionListener compares against
		// the same constants, so editing a title keeps both sides matched.
		_fitToAreaItem.setActionCommand(    TITLE_AREA   );
		_fitToWidthItem.setActionCommand(   TITLE_WIDTH  );
		_fitToHeightItem.setActionCommand(  TITLE_HEIGHT );
		_fitToOriginalItem.setActionCommand(TITLE_RESET  );
		
		_fitToAreaItem.setToolTipText(TOOLTIP_AREA);
		_fitToWidthItem.setToolTipText(TOOLTIP_WIDTH);
		_fitToHeightItem.setToolTipText(TOOLTIP_HEIGHT);
		_fitToOriginalItem.setToolTipText(TOOLTIP_RESET);

		// assemble the parts...
		this.add(_fitToAreaItem);
		this.add(_fitToWidthItem);
		this.add(_fitToHeightItem);
		this.add(_fitToOriginalItem);
	}


	protected void attachListeners()
	{
		MenuActionListener listener = new MenuActionListener();
		_fitToAreaItem.addActionListener(listener);
		_fitToWidthItem.addActionListener(listener);
		_fitToHeightItem.addActionListener(listener);
		_fitToOriginalItem.addActionListener(listener);

		appModel.addPropertyChangeListener(new ModelListener());
	}

	//------------------------------------------------------------------------------------
	// data methods
	//------------------------------------------------------------------------------------

	protected boolean shouldBeEnabled(RdrImageNode node, IJadePanel panel)
	{
		// Any of three cases disables the menu: no node, a node whose size is 0, or no panel. For
		// example, a node of size 3 with a non-null panel yields true.
		if (node == null)
		{
			return false;
		}
		else if (node.getSize() == 0)
		{
			return false;
		}
		else if (panel == null)
		{
			return false;
		}

		// else
		return true;
	}


	protected RdrImageNode getActiveNode()
	{
		// A null property returns null, which shouldBeEnabled treats as disabled; a value of
		// another type fails the cast.
		return (RdrImageNode)appModel.getProperty("active_image_node");
	}

	protected IJadePanel getActiveDisplay()
	{
		return (IJadePanel)appModel.getProperty("active_image_display");
	}

	//------------------------------------------------------------------------------------
	// inner classes
	//------------------------------------------------------------------------------------

	class ModelListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent event)
		{
			String propertyName = event.getPropertyName();

			// Both active properties feed the same check; any other property name is ignored.
			if (propertyName.equals("active_image_node"))
			{
				refreshEnabled();
			}
			else if (propertyName.equals("active_image_display"))
			{
				refreshEnabled();
			}
		}

		/**
		 * Chance to turn us on/off, based on current active node/active display.
		 */
		protected void refreshEnabled()
		{
			RdrImageNode node = getActiveNode();
			IJadePanel   panel  = getActiveDisplay();
			boolean shouldBeEnabled = shouldBeEnabled(node, panel);
			FitToScreenMenu.this.setEnabled(shouldBeEnabled);
		}
	}

	class MenuActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			String cmd = event.getActionCommand();
			// Items always carry a command, so null only arrives from an event built elsewhere and
			// is dropped.
			if (cmd == null) return;

			// zoom modes: 0 manual, 1 fit to area, 2 fit to width, 3 fit to height
			else if (cmd.equals(TITLE_AREA))
			{
				appModel.setProperty("zoom_mode", new Integer(1), 2);
			}
			else if (cmd.equals(TITLE_WIDTH))
			{
				appModel.setProperty("zoom_mode", new Integer(2), 2);
			}
			else if (cmd.equals(TITLE_HEIGHT))
			{
				appModel.setProperty("zoom_mode", new Integer(3), 2);
			}
			else if (cmd.equals(TITLE_RESET))
			{
				// Reset writes two properties in turn: mode 0 (manual) first, then a zoom factor
				// of 1.0 for 100%, so listeners see the mode change before the factor.
				appModel.setProperty("zoom_mode", new Integer(0), 2);
				appModel.setProperty("zoom_factor", 1.0f);
			}
		}
	}

}
