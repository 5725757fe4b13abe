/*
 * Drives a DateTimePanel on the event thread through three rounds. Each round may edit the
 * spinner's text field, then clicks the button, and every dateInMillis change is collected in
 * order.
 */
package jpl.mipl.mars.viewer.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DateTimePanelTest {

	@Test
	public void buttonFiresTheDateThatWasSetOrTyped() throws Exception {
		long date = 1700000000123L;
		List<Object> fired = new ArrayList<Object>();
		SwingUtilities.invokeAndWait(() -> {
			DateTimePanel panel = new DateTimePanel();
			panel.setButtonText("Apply Cutoff Date");
			panel.addPropertyChangeListener("dateInMillis", e -> fired.add(e.getNewValue()));
			panel.setDate(date);
			// With null the button fires the date that was set. A full text is left typed but
			// uncommitted, and "45" overwrites only the seconds.
			for (String typed : new String[] {null, "2026-12-10 14:30:00 UTC", "45"}) {
				for (Component c : panel.getComponents()) {
					if (c instanceof JSpinner && typed != null) {
						JFormattedTextField field = ((JSpinner.DefaultEditor) ((JSpinner) c).getEditor()).getTextField();
						if (typed.length() > 2) {
							// typed, not yet committed: one click applies it
							field.setText(typed);
						} else {
							// the seconds typed over a key at a time, as a user does
							field.select(17, 19);
							for (char key : typed.toCharArray()) {
								field.replaceSelection(String.valueOf(key));
							}
						}
					} else if (c instanceof JButton) {
						((JButton) c).doClick();
					}
				}
			}
		});
		// The third value is the second plus 45000 ms, which are the typed seconds.
		assertEquals(List.of(Long.valueOf(date), Long.valueOf(1796913000000L), Long.valueOf(1796913045000L)), fired);
	}
}
