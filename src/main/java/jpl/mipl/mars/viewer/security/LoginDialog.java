package jpl.mipl.mars.viewer.security;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal dialog that asks for a user name and password.
 * The same dialog can be shown again, e.g. after a failed login.
 *
 */
public class LoginDialog {
	protected String _title;
	protected JPanel _panel;
	protected JTextField _usernameField;
	protected JPasswordField _passwordField;
	
	public LoginDialog(String title, String initialUsername, String message) {
		_title = title;
		// The user name is kept between showings, so a retry starts with the last name typed.
		_usernameField = new JTextField(initialUsername, 20);
		_passwordField = new JPasswordField(20);
		
		JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
		fields.add(new JLabel("User name:"));
		fields.add(_usernameField);
		fields.add(new JLabel("Password:"));
		fields.add(_passwordField);
		
		_panel = new JPanel(new BorderLayout(5, 10));
		_panel.add(new JLabel(message), BorderLayout.NORTH);
		_panel.add(fields, BorderLayout.CENTER);
	}
	
	/**
	 * Shows the dialog and waits until it is closed.
	 * @param parent component the dialog is centered on, may be null
	 * @return 0 if the login was confirmed, another value if cancelled
	 */
	public int showDialog(Component parent) {
		// The password is cleared each time, so a retry never resends the previous one.
		_passwordField.setText("");
		// JOptionPane.OK_OPTION (0) on OK. Cancel gives CANCEL_OPTION, and closing the window
		// gives CLOSED_OPTION (-1).
		return JOptionPane.showConfirmDialog(parent, _panel, _title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
	}
	
	public String getUsername() {
		return _usernameField.getText();
	}
	
	public String getPassword() {
		// The field gives a char array, turned here into a String.
		return new String(_passwordField.getPassword());
	}
}
