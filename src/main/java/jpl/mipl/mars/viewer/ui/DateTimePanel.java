package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Panel for entering a date and time.  Pressing its button fires
 * "dateInMillis" with the date as a Long, then "dateTimeZone" with
 * the date as text including the time zone.
 *
 */
public class DateTimePanel extends JPanel {
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss z";
	
	protected SpinnerDateModel _dateModel;
	protected JButton _button;
	
	public DateTimePanel() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		_dateModel = new SpinnerDateModel();
		JSpinner spinner = new JSpinner(_dateModel);
		// The editor uses DATE_FORMAT, the same pattern as getCalDate, so matching text means
		// nothing new has been typed.
		JSpinner.DateEditor editor = new JSpinner.DateEditor(spinner, DATE_FORMAT);
		spinner.setEditor(editor);
		add(spinner);
		
		_button = new JButton("Apply");
		_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// the date being typed is applied by the same click; one set in code keeps its milliseconds
					if (!editor.getTextField().getText().equals(getCalDate())) {
						spinner.commitEdit();
					}
				} catch (ParseException ex) {
					// not a date: the last valid one stays
				}
				// With a null old value, firePropertyChange always fires, so every click notifies
				// listeners even if the date is unchanged.
				firePropertyChange("dateInMillis", null, Long.valueOf(_dateModel.getDate().getTime()));
				firePropertyChange("dateTimeZone", null, getCalDate());
			}
		});
		add(_button);
	}
	
	public void setButtonText(String text) {
		_button.setText(text);
	}
	
	public void setDate(long millis) {
		_dateModel.setValue(new Date(millis));
	}
	
	/**
	 * @return the date entered, as text including the time zone
	 */
	public String getCalDate() {
		// Builds a new formatter on each call, in the default time zone, which the z field names.
		return new SimpleDateFormat(DATE_FORMAT).format(_dateModel.getDate());
	}
}
