/*
 * Builds a menu bar with File, Window and Help menus, created in that order by the constructor.
 * Open hands the model and view panel to an OpenFileSelectorAction. Exit asks for confirmation and
 * then ends the JVM. Each Window item sets a model property to true, and model listeners elsewhere
 * do the actual work. About shows the text and icon that were given to the constructor.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * The menu bar of the stereo viewer: File (Open, Exit), Window (the operator
 * control, DN report and rotation windows) and Help (About).
 */
public class ApplicationMenu extends JMenuBar {

	protected PropertyManager _model;
	protected JPanel _viewPanel;
	protected String _aboutString;
	protected ImageIcon _icon;

	/**
	 * The fields are assigned before the build methods run, because the actions and listeners
	 * created there read _model, _viewPanel, _aboutString and _icon.
	 */
	public ApplicationMenu(PropertyManager model, JPanel viewPanel, JFrame labelFrame, String aboutString, ImageIcon icon) {
		_model = model;
		_viewPanel = viewPanel;
		_aboutString = aboutString;
		_icon = icon;

		buildFileMenu();
		buildWindowMenu();
		buildHelpMenu();
	}

	protected void buildFileMenu() {
		JMenu menu = new JMenu("File");
		menu.setMnemonic(KeyEvent.VK_F);
		add(menu);

		JMenuItem open = new JMenuItem("Open");
		open.setToolTipText("Opens left, right and disparity images.");
		open.setMnemonic(KeyEvent.VK_O);
		// Alt+O runs Open without opening the menu. The Window menu's O mnemonic does not clash
		// with it, because mnemonics apply only within their own menu.
		open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.ALT_MASK));
		open.addActionListener(new OpenFileSelectorAction(_model, _viewPanel));
		menu.add(open);
		menu.addSeparator();

		JMenuItem exit = new JMenuItem("Exit");
		exit.setToolTipText("Quits application.");
		exit.setMnemonic(KeyEvent.VK_X);
		exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.ALT_MASK));
		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog is placed over the view panel. Choosing No or closing the dialog
				// gives a result other than YES_OPTION, so the application keeps running.
				int result = JOptionPane.showConfirmDialog(_viewPanel, "Exit application?",
						"Quiting...", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (result == JOptionPane.YES_OPTION) {
					// Status 0 ends the JVM at once; this class does no further cleanup.
					System.exit(0);
				}
			}
		});
		menu.add(exit);
	}

	protected void buildWindowMenu() {
		JMenu menu = new JMenu("Window");
		menu.setMnemonic(KeyEvent.VK_W);
		add(menu);

		// The last argument of each item is the model property its action sets. The window itself
		// is opened by whatever listens for that property.
		menu.add(createWindowItem("Operator Controls", "Open operator control window",
				KeyEvent.VK_O, "view_control_window"));
		menu.add(createWindowItem("DN Report", "Open DN report window",
				KeyEvent.VK_D, "view_dn_window"));
		menu.add(createWindowItem("Rotation Controls", "Open Rotate window",
				KeyEvent.VK_R, "view_rotation_window"));
	}

	/**
	 * @return an item showing the window whose model property is given
	 */
	protected JMenuItem createWindowItem(String text, String tip, int mnemonic, final String property) {
		JMenuItem item = new JMenuItem(text);
		item.setToolTipText(tip);
		item.setMnemonic(mnemonic);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only true is ever set, so the stored value is the same on every selection; the
				// trigger mode passed here decides whether listeners still hear a repeated
				// selection.
				_model.setProperty(property, true, PropertyManager.TRIGGER_MODE_FORCE);
			}
		});
		return item;
	}

	protected void buildHelpMenu() {
		JMenu menu = new JMenu("Help");
		menu.setMnemonic(KeyEvent.VK_H);
		add(menu);

		JMenuItem about = new JMenuItem("About");
		about.setToolTipText("Viewer Info");
		about.setMnemonic(KeyEvent.VK_A);
		about.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog is parented to the view panel and uses the constructor's text and
				// icon. If the icon is null, JOptionPane falls back to the default information
				// icon.
				JOptionPane.showMessageDialog(_viewPanel, _aboutString, "About...",
						JOptionPane.INFORMATION_MESSAGE, _icon);
			}
		});
		menu.add(about);
	}
}
