/*
 * Checks that after LogManager is initialized, lines written to standard error still reach the
 * console. It also checks that those lines, together with java.util.logging records, show in the
 * log dialog's text area.
 */
package jpl.mipl.mars.viewer.logging;

import static jpl.mipl.SwingTestSupport.*;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LogManagerTest {

	@Test
	public void keepsErrorOutputAndLogRecordsAndShowsThem() throws Exception {
		String console = printed(true, () -> {
			LogManager.initialize();
			System.err.println("err line 42");
			Logger.getLogger("test").severe("logged line 43");
			edt(() -> LogManager.getInstance().showDialog());
		});
		assertTrue("still printed", console.contains("err line 42"));

		String[] shown = new String[1];
		// The dialog is looked up by its title among the visible windows and read on the event
		// thread. The lookup expects a scroll pane as the content pane's first component, and the
		// dialog is disposed so it does not outlive the test.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible() && LogManager.TITLE.equals(((JDialog) w).getTitle())) {
					JScrollPane scroll = (JScrollPane) ((JDialog) w).getContentPane().getComponent(0);
					shown[0] = ((JTextArea) scroll.getViewport().getView()).getText();
					w.dispose();
				}
			}
		});
		assertTrue(shown[0], shown[0].contains("err line 42"));
		assertTrue(shown[0], shown[0].contains("logged line 43"));
	}
}
