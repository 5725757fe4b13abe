package jpl.mipl.mars.viewer.ui;

import javax.swing.SwingUtilities;

/**
 * Runs {@link #construct()} on a new thread, then {@link #finished()}
 * on the Swing thread once construct returns.
 *
 */
public abstract class SwingWorker {
	
	/**
	 * Does the work; called on the worker thread.
	 * @return the result of the work
	 */
	public abstract Object construct();
	
	/**
	 * Called on the Swing thread after construct has returned.
	 */
	public void finished() {
	}
	
	/**
	 * Starts the worker thread.
	 */
	public void start() {
		// Each call to start makes a new thread, so construct runs again every time.
		new Thread(new Runnable() {
			public void run() {
				// The result of construct is dropped; if construct throws, the thread ends and
				// finished is never called.
				construct();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						finished();
					}
				});
			}
		}, "SwingWorker").start();
	}
}
