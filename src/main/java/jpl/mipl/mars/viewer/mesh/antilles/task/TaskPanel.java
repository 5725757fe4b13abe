/*
 * A horizontal Swing panel showing a label beside a 0–100 progress bar, keyed by a task id, whose
 * update switches the bar between indeterminate and determinate modes.
 */
package jpl.mipl.mars.viewer.mesh.antilles.task;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class TaskPanel extends JPanel {

	TaskPercent myTask;

	String taskId;
	
	TaskActionListener taskActListener;

	JLabel messageLabel;
	JProgressBar progressBar;
	
	public TaskPanel(String taskId) {
		this.taskId = taskId;
		init();
	}
	
	protected void init() {
		buildUi();
	}
	
	protected void buildUi() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		messageLabel = new JLabel();
		progressBar = new JProgressBar(0, 100);
		// Starts indeterminate so the bar animates until a non-negative percent arrives.
		progressBar.setIndeterminate(true);
		add(messageLabel);
		add(progressBar);
	}
	
	public void setTaskActionListener(TaskActionListener taskActListener) {
		this.taskActListener = taskActListener;
	}
	
	/**
	 * 
	 * @param percent - less than zero if indeterminate
	 * @param message
	 */
	public void update(double percent, String message) {
		if (percent < 0) {
			progressBar.setIndeterminate(true);
		} else {
			// Percent is a fraction: 0.42 becomes 42; the cast truncates, so 0.999 shows 99.
			int value = (int) (percent * 100);
			progressBar.setIndeterminate(false);
			progressBar.setValue(value);
		}
	}
	
	public void setState(int state, String message) {
		
	}
	
	public String getTaskId() {
		return taskId;
	}
}
