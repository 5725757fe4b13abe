/*
 * Shows one task from a TaskManager as a message line above a progress bar with a Cancel button,
 * and can be pointed at different tasks over its life. Construction builds the components and
 * registers an inner listener with the manager. setTaskId picks the task and pulls in its current
 * percent and state. After that, manager events for that id are replayed onto the Swing event
 * thread through setPercent and setState. The Cancel button hands the current id back to the
 * manager, and nullify must be called when the panel leaves the GUI so the manager drops its
 * listener.
 */
package jpl.mipl.mars.viewer.mesh.antilles.task;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Displays a text message and a progress bar to show progression of a task.
 * 
 * States: Indeterminate/text. Active: Indeterminate/ progress Done/No message
 * Cancelled/No message?
 */
public class ReusableTaskPanel extends JPanel {

	TaskPercent myTask;

	/**
	 * Id of the displayed task; null means no task, and every listener event is filtered by
	 * comparing its id against this field.
	 */
	String taskId;

	TaskActionListener taskActListener;

	JLabel messageLabel;
	JProgressBar progressBar;

	TaskManager taskManager;
	TaskManagerListener taskManagerListener;

	JButton cancelButton;
	ActionListener cancelListener;

	JPanel progressPanel;
	JPanel messagePanel;

	/**
	 * Default messages used by setState when the caller passes no message.
	 */
	protected final String TEXT_INITIALIZAING = "Initializing...";
	protected final String TEXT_CANCELLED = "Cancelled";
	protected final String TEXT_ERROR = "Error occurred.";

	public ReusableTaskPanel(TaskManager taskManager) {
		this.taskManager = taskManager;
		init();
	}

	protected void init() {
		buildUi();
		performLayout();
		taskManagerListener = new MyTaskManagerListener();
		// Registration happens here, so the manager keeps a reference to this panel until nullify
		// removes it.
		taskManager.addListener(taskManagerListener);
	}

	/**
	 * Call when this panel is being released from the GUI.
	 */
	public void nullify() {
		// The null check makes a second call a no-op.
		if (taskManager != null) {
			taskManager.removeListener(taskManagerListener);
			taskManager = null;
		}
	}

	protected void buildUi() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		messageLabel = new JLabel("Loading...");

		// The bar runs from 0 to 100, so fractional percents are scaled by 100 before setValue.
		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setIndeterminate(false);

		cancelButton = new JButton("Cancel");
		cancelListener = new CancelListener();
		cancelButton.addActionListener(cancelListener);
	}

	protected void performLayout() {

		messagePanel = new JPanel();
		messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.X_AXIS));
		messagePanel.add(Box.createHorizontalStrut(5));
		messagePanel.add(messageLabel);
		messagePanel.add(Box.createHorizontalGlue());

		progressPanel = new JPanel();
		progressPanel.setLayout(new BorderLayout());
		progressPanel.add(progressBar, BorderLayout.CENTER);
		progressPanel.add(cancelButton, BorderLayout.EAST);

		add(Box.createVerticalStrut(2));
		add(messagePanel);
		add(Box.createVerticalStrut(2));
		add(progressPanel);
		add(Box.createVerticalStrut(2));
	}

	/**
	 * Updates the progress panel. Called when switching between visible and not
	 * visible.
	 * 
	 * @param visible
	 */
	protected void updateProgressPanel(boolean visible) {
		// Hiding removes every child of both inner panels, including the struts and glue; showing
		// re-adds them, and the isAncestorOf checks stop a repeated call from adding the same
		// component twice.
		if (visible) {
			if (!messagePanel.isAncestorOf(messageLabel)) {
				messagePanel.add(Box.createHorizontalStrut(5));
				messagePanel.add(messageLabel);
				messagePanel.add(Box.createHorizontalGlue());
			}
			messagePanel.revalidate();

			if (!progressPanel.isAncestorOf(progressBar)) {
				progressPanel.add(progressBar, BorderLayout.CENTER);
			}
			if (!progressPanel.isAncestorOf(cancelButton)) {
				progressPanel.add(cancelButton, BorderLayout.EAST);
			}
			progressPanel.revalidate();
		} else {
			messagePanel.removeAll();
			messagePanel.revalidate();

			progressPanel.removeAll();
			progressPanel.revalidate();
		}
	}

	public void setTaskActionListener(TaskActionListener taskActListener) {
		this.taskActListener = taskActListener;
	}

	protected void setMessage(String message) {
		// Null becomes the empty string, so both the bar's painted string and the label are
		// cleared rather than left with stale text.
		if (message == null) {
			message = "";
		}
		progressBar.setString(message);
		messageLabel.setText(message);
		messageLabel.invalidate();
	}

	public String getTaskId() {
		return taskId;
	}

	protected void setTaskId(String taskId, String message) {

		// The same id, including both being null, returns early so a repeated call does not
		// refresh.
		if ((taskId == null && this.taskId == null) || (taskId != null && taskId.equals(this.taskId))) {
			return;
		}
		this.taskId = taskId;

		refreshFromTask();
	}
	
	/**
	 * Changes which task is being displayed.
	 * @param taskId
	 */
	public void setTaskId(String taskId) {
		setTaskId(taskId, null);
	}

	/**
	 * Given a null task, set components back to default.
	 */
	protected void resetComponents() {
		// Leaves the bar full but hidden and clears the label.
		progressBar.setValue(100);
		progressBar.setVisible(false);
		messageLabel.setText("");
	}

	protected void setState(int state, String message) {

		// States 0, 1 and 2 restore the panels and show an indeterminate bar with an enabled
		// Cancel button; -1 and 5 hide both panels; -2 keeps the panels but hides the bar and
		// disables Cancel; any other value shows a determinate bar and leaves the button as it
		// was. A null message becomes the branch's default text, so -2 with null shows "Error
		// occurred."
		if (state == 0 || state == 1 || state == 2) {
			updateProgressPanel(true);
			progressBar.setIndeterminate(true);
			progressBar.setVisible(true);
			cancelButton.setEnabled(true);
			cancelButton.setVisible(true);
			if (message == null) {
				message = TEXT_INITIALIZAING;
			}
		} else if (state == -1) {
			progressBar.setIndeterminate(false);
			progressBar.setVisible(false);
			cancelButton.setEnabled(false);
			cancelButton.setVisible(true);
			if (message == null) {
				message = TEXT_CANCELLED;
			}
			updateProgressPanel(false);
		} else if (state == -2) {
			progressBar.setIndeterminate(false);
			progressBar.setVisible(false);
			cancelButton.setEnabled(false);
			cancelButton.setVisible(true);
			if (message == null) {
				message = TEXT_ERROR;
			}
		} else if (state == 5) {
			progressBar.setIndeterminate(false);
			progressBar.setVisible(false);
			cancelButton.setEnabled(false);
			cancelButton.setVisible(false);
			if (message == null) {
				message = "";
			}
			updateProgressPanel(false);
		} else {
			updateProgressPanel(true);
			progressBar.setIndeterminate(false);
			progressBar.setVisible(true);
		}

		// Only the final branch can leave message null, and then the current text stays.
		if (message != null) {
			setMessage(message);
		}
	}

	protected void setPercent(double percent, String message) {
		if (message == null) {
			message = "";
		}

		// A fraction in (0, 1] gives a determinate bar, so 0.456 becomes (int) 45.6 = 45; exactly
		// 0 gives an indeterminate bar; anything else, such as a negative value or one above 1,
		// sets the bar full and hides it without touching the message.
		if (percent > 0 && percent <= 1.0) {
			int progressNum = (int) (percent * 100);

			progressBar.setIndeterminate(false);
			if (!progressBar.isVisible()) {
				progressBar.setVisible(true);
			}

			progressBar.setValue(progressNum);
			progressBar.setStringPainted(true);
			setMessage(message);
		} else if (percent == 0) {
			progressBar.setIndeterminate(true);
			if (!progressBar.isVisible()) {
				progressBar.setVisible(true);
			}
			setMessage(message);
		} else {
			progressBar.setIndeterminate(false);
			progressBar.setValue(100);
			progressBar.setStringPainted(false);
			if (progressBar.isVisible()) {
				progressBar.setVisible(false);
			}
		}
	}

	/**
	 * Get the most recent message and percent of task in TaskManager with taskId.
	 * If no such task exists, set displayed bar to 100% and hide.
	 */
	protected void refreshFromTask() {
		// With no id, or an id the manager does not hold, the components are reset.
		TaskPercent task = taskId == null ? null : taskManager.getTask(taskId);

		if (task == null) {
			resetComponents();
		} else {
			// A task that is not processing is fed in as 0, which first makes the bar
			// indeterminate. setState runs after setPercent so the state decides final visibility;
			// state 5 hides the bar whatever the percent was.
			double currentPercent = task.isProcessing() ? task.getPercent() : 0;
			String currentMsg = null;
			setPercent(currentPercent, currentMsg);

			int currentState = task.getState();
			setState(currentState, null);
		}
	}

	class MyTaskManagerListener extends TaskManagerAdapter {

		/**
		 * Callbacks arrive on whatever thread the manager broadcasts from, so the id is matched
		 * there and the Swing update is queued onto the event dispatch thread with invokeLater.
		 */
		@Override
		public void taskProgressUpdated(final String taskId, final double percent, final String message) {
			if (taskId == null) {
				return;
			}

			if (taskId.equals(ReusableTaskPanel.this.taskId)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						ReusableTaskPanel.this.setPercent(percent, message);
					}
				});
			}
		}

		@Override
		public void taskStateChanged(final String taskId, final int state, final String message) {
			if (taskId == null) {
				return;
			}

			if (taskId.equals(ReusableTaskPanel.this.taskId)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						ReusableTaskPanel.this.setState(state, message);
					}
				});
			}
		}
	}

	class CancelListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Sends the currently displayed id, which is null if no task has been set.
			taskManager.requestCancel(taskId);
		}
	}
}
