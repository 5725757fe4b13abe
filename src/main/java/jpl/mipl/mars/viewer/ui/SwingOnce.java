package jpl.mipl.mars.viewer.ui;

import javax.swing.SwingUtilities;

/**
 * Used to update the UI on the Swing Thread.
 * 
 * Requests made while others are still pending are coalesced
 * so that only the most recent one runs.
 *
 * 
 * Usage:
 * <pre>
call runLater to call back on Swing.
 * </pre>
 */

public class SwingOnce {

    
    /**
     * The {@code Runnable} posted to the Swing thread
     */
    private final Runnable runDispatcher;
    private final Runnable defaultRunnable;
    
    private Runnable runMe;
    private int count;
    
    /**
     * Creates a thread dispatcher with no default {@code Runnable}.
     * 
     * @see SwingOnce#SwingOnce(Runnable)
     */
    public SwingOnce() {
    	this(null);
    }
    
    /**
     * Creates a thread dispatcher.
     * 
     * @param defaultR an {@code Runnable} to run that will
     * persist after dispatching. If <code>null</code> will 
     * not run unless explicitly set.
     */
    public SwingOnce(Runnable defaultR) {
    	defaultRunnable = defaultR;
    	runMe = defaultRunnable;
        count = 0;
        runDispatcher = new RunnableDispatcher();
    }
    

    /**
     * Schedules the given {@code Runnable} on the Swing thread.
     * 
     * If earlier requests are still pending, only the most recently
     * given {@code Runnable} is run once all of them are dispatched.
     * A <code>null</code> value schedules nothing.
     * 
     * @param r the {@code Runnable} to run
     */
    public synchronized void runLater(Runnable r) {
    	// A null argument posts nothing but still clears runMe, so a request already queued then
    	// runs nothing.
    	runMe = r;
    	if (runMe != null) {
	        // Every request posts its own dispatcher, and count tracks how many are still queued.
	        count++;
	        SwingUtilities.invokeLater(runDispatcher);
    	}
    }
    
    /**
     * Runs the previously set {@code Runnable}.
     * 
     * @see {@link SwingOnce#runLater(Runnable)} for details.
     */
    public synchronized void runLater() {
    	runLater(runMe);
    }
    
    /**
     * Indicates if there is a pending request.
     * 
     * @return boolean {@code true} if a request has been scheduled
     * and not yet dispatched, {@code false} otherwise.
     */
    public synchronized boolean hasRunnable() {
    	return count > 0;
    }
    
    
    class RunnableDispatcher implements Runnable {

        @Override
        public void run() {
            synchronized (SwingOnce.this) {
	            // Only the last queued dispatcher runs runMe. Example: three runLater calls before
	            // Swing runs give count 3. The first two runs return at 2 and 1, and the third
	            // runs the latest Runnable.
	            if (--count > 0) {
	                return;
	            }
	            count = 0;
	            if (runMe != null) {
	            	// Runs while holding this object's lock, so runLater calls from other threads
	            	// wait until it returns.
	            	runMe.run();
	            }
	            // Restored after each run, so runLater() with no argument reschedules the default,
	            // or nothing if that is null.
	            runMe = defaultRunnable;
            }
        }
        
    }
    
    
    
    
}
