package jpl.mipl.mars.viewer.mesh.antilles.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks/manages processing percentage for a subscene object. 
 * 
 * @see TaskPercentListener
 */

public class TaskPercent {
	/**
	 * Percent values are fractions from 0 to 1 (thusfar / total). These negative codes cannot
	 * clash with a real fraction, so listeners can tell them apart.
	 */
	public static final double PERCENT_DONE_ERROR = -1;
	public static final double PERCENT_DONE_CANCELLED = -2;
	public static final double PERCENT_DONE_COMPLETE = -3;
	public static final double PERCENT_DONE_UNKNOWN = -4;
	
	/**
	 * States advance 0, 1, 2, 3, then 5. The negative states below are terminal and can be entered
	 * from any state.
	 */
	public static final int STATE_INITIALIZED = 0;
	public static final int STATE_METADATA_REQUESTED = 1;
	public static final int STATE_METADATA_RECEIVED = 2;
	public static final int STATE_DATA_REQUESTED = 3;
	public static final int STATE_COMPLETED = 5;
	
	public static final int STATE_CANCELLED = -1;
	public static final int STATE_ERROR = -2;
	
	//lock object for synchronization
	private Object _lock = new Object();
		
	/**
	 * Marks the timestamp of a state that was never entered.
	 */
	protected static final long NO_TIME = -1;
	
	protected static String MSG_META_RECEIVED = "Retrieving data";
	
	protected String id;
	protected int state;
	protected double percent;
	protected int modelCountTotal;
	protected int textureCountTotal;
	protected int metadataCountTotal;
	protected int modelCountThusfar;
	protected int textureCountThusfar;
	protected int metadataCountThusfar;
	protected String latestMessage;
	protected List<String> errMessageList;
	
	protected TaskPercentListener theListener;
	
	//time tracking
	protected long creationTimeMs = NO_TIME;
	protected long metadataReqTimeMs = NO_TIME;
	protected long metadataRecTimeMs = NO_TIME;
	protected long dataReqTimeMs = NO_TIME;
	protected long errorTimeMs = NO_TIME;
	protected long cancelTimeMs = NO_TIME;
	protected long completedMs = NO_TIME;
	
	//number of metadata items counted towards the total
	protected static final int METADATA_COUNT = 1;
	
	protected boolean printDebug = false;
		
	public TaskPercent(String id) {
		if (printDebug) {
			System.out.println("***DEBUG::TaskPercent::"+this.id+": constructed()");
		}
		
		this.id = id;
		init();
	}
	
	/**
	 * The metadata step counts as one item in the total before any model or texture counts are
	 * known, so the total starts at 1.
	 */
	protected void init() {
		state = STATE_INITIALIZED;
		percent = PERCENT_DONE_UNKNOWN;
		this.modelCountThusfar = 0;
		this.textureCountThusfar = 0;
		this.metadataCountThusfar = 0;
		this.metadataCountTotal = METADATA_COUNT;
		latestMessage = null;
		errMessageList = new ArrayList<String>();
		
		//save creation time (ms)
		creationTimeMs = System.currentTimeMillis();
		
		// Only a value of "true" in any letter case turns debug on. Any other value turns it off,
		// and an unset property leaves the field unchanged.
		checkOverrides();
	}
	
	protected void checkOverrides() {
		//check to enable/disable debug
		String debugFlag =  System.getProperty("miv.taskpercent.debug.enabled");
		if (debugFlag != null) {
			printDebug = Boolean.parseBoolean(debugFlag);  //print debug if flag == "true"
		}
	}
	
	/**
	 * Reset's back to initialized state.
	 */
	public void reset() {
		if (printDebug) {
			System.out.println("***DEBUG::TaskPercent::"+id+": reset()");
		}
		
			// Counts and totals are cleared, but timestamps, error messages and the listener are
			// kept.
			this.state = STATE_INITIALIZED;
			this.percent = PERCENT_DONE_UNKNOWN;
			this.modelCountThusfar = 0;
			this.textureCountThusfar = 0;
			this.metadataCountThusfar = 0;
			this.modelCountTotal = 0;
			this.textureCountTotal = 0;
			this.metadataCountTotal = METADATA_COUNT;
	}

	/**
	 * Each transition below acts only from its single predecessor state. A call made out of order
	 * changes nothing and sends no alert.
	 */
	public void metadataRequested() {
		if (printDebug) {
			System.out.println("***DEBUG::TaskPercent::"+this.id+": metadataRequested()");
		}
		
		boolean triggerAlert = false;
		//synchronize state setting
		synchronized (_lock) {
			//confirm transition is "legal"
			if (this.state == STATE_INITIALIZED) {
				this.state = STATE_METADATA_REQUESTED;
				triggerAlert = true;
				//save time
				metadataReqTimeMs = System.currentTimeMillis();
			}
		}
		
		// The alert is sent after the lock is released, so listener callbacks never run while
		// _lock is held.
		if (triggerAlert) {
			triggerStateAlert("Metadata requested");
		}
	}

	public void metadataReceived() {
		if (printDebug) {
			System.out.println("***DEBUG::TaskPercent::"+this.id+": metadataReceived()");
		}
		
		boolean triggerAlert = false;
		//synchronize state setting
		synchronized (_lock) {
			//confirm transition is "legal"
			if (this.state == STATE_METADATA_REQUESTED) {
				this.state = STATE_METADATA_RECEIVED;
				triggerAlert = true;
				// Metadata counts as one finished item. With totals still unset, total and thusfar
				// are both 1, so no fraction is published yet.
				this.metadataCountThusfar++;
				//save time
				metadataRecTimeMs = System.currentTimeMillis();
			}
		}
		
		//set percent and send listener
		if (triggerAlert) {
			triggerPercentUpdate(MSG_META_RECEIVED);
			triggerStateAlert("Metadata received");
		}
	}

	public void dataRequested(int modelCount, int textureCount) {
		if (printDebug) {
			System.out.println("***DEBUG::TaskPercent::"+this.id+": dataRequested()");
		}
		
		boolean triggerAlert = false;
		//synchronize state setting
		synchronized (_lock) {
			//confirm transition is "legal"
			if (this.state == STATE_METADATA_RECEIVED) {
				this.state = STATE_DATA_REQUESTED;
				triggerAlert = true;
				// Totals are fixed only on this transition. For example, 3 models and 2 textures
				// plus the metadata item give a total of 6.
				this.modelCountTotal = modelCount;
				this.textureCountTotal = textureCount;
				//save time
				dataReqTimeMs = System.currentTimeMillis();
			}
		}
		
		//set percent and send listener
		if (triggerAlert) {
			// When both counts are 0, total equals thusfar (1 == 1). completed() then runs inside
			// this update, so "Complete" is alerted before "Models/textures requested".
			triggerPercentUpdate("Models/textures requested");
			triggerStateAlert("Models/textures requested");
		}
	}

	public void modelReceived(String latestMessage) {
		if (printDebug) {
			System.out.println("***DEBUG::TaskPercent::"+this.id+": modelReceived()");
		}
		
		boolean triggerAlert = false;
		//confirm transition is "legal"
		synchronized (_lock) {
			// Items that arrive outside the data-requested state are not counted.
			if (this.state == STATE_DATA_REQUESTED) {
				triggerAlert = true;
				this.modelCountThusfar++;
			}
		}
		
		//set percent and send listener
		if (triggerAlert) {
			triggerPercentUpdate(latestMessage);	
		}
	}

	public void textureReceived(String latestMessage) {
		if (printDebug) {
			System.out.println("***DEBUG::TaskPercent::"+this.id+": textureReceived()");
		}
		
		boolean triggerAlert = false;
		//confirm transition is "legal"
		synchronized (_lock) {
			if (this.state == STATE_DATA_REQUESTED) {
				triggerAlert = true;
				this.textureCountThusfar++;
			}
		}
		
		//set percent and send listener
		if (triggerAlert) {
			triggerPercentUpdate(latestMessage);
		}
	}

	/**
	 * Unlike the other transitions, error and cancel apply from any state, including after
	 * completion. Error messages accumulate across calls.
	 */
	public void errorOccurred(String errorMessage) {
		if (printDebug) {
			System.out.println("***DEBUG::TaskPercent::"+this.id+": errorOccurred()");
		}
		
		synchronized (_lock) {
			this.state = STATE_ERROR;
			this.errMessageList.add(errorMessage);
			this.latestMessage = errorMessage;
			errorTimeMs = System.currentTimeMillis(); //save time
		}
		
		triggerStateAlert(errorMessage);
	}

	public void cancelled() {
		if (printDebug) {
			System.out.println("***DEBUG::TaskPercent::"+this.id+": cancelled()");
		}		
		
		synchronized (_lock) {
			this.state = STATE_CANCELLED;
			cancelTimeMs = System.currentTimeMillis(); //save time
		}
		
		triggerStateAlert("Cancelled");
	}

	public void completed() {
		if (printDebug) {
			System.out.println("***DEBUG::TaskPercent::"+this.id+": completed!()");
		}	
		
		boolean triggerAlert = false;
		//synchronize
		//confirm transition is "legal"
		synchronized (_lock) {
			// Only the data-requested state can complete, so a repeat call, or a call after an
			// error or cancel, does nothing.
			if (this.state == STATE_DATA_REQUESTED) {
				triggerAlert = true;
				this.state = STATE_COMPLETED;
				//save time
				completedMs = System.currentTimeMillis();
			}
		}
		
		//send listener
		if (triggerAlert) {
			triggerStateAlert("Complete");
		}
	}
	
	public String getId() {
		return id;
	}

	public double getPercent() {
		return percent;
	}

	public int getState() {
		return state;
	}
	
	public boolean isError() {
		return (this.state == STATE_ERROR);
	}
	
	public boolean isDone() {
		return (this.state == STATE_COMPLETED || this.state == STATE_ERROR || this.state == STATE_CANCELLED);
	}
	
	public boolean isComplete() {
		return (this.state == STATE_COMPLETED);
	}
	
	public boolean isProcessing() {
		return !(isDone());
	}
	
	protected String[] getErrorMessages() {
		String[] retVar = new String[0];
		return errMessageList.toArray(retVar);
	}
	
	protected void triggerStateAlert(String message) {
		if (theListener != null) {
			theListener.stateChanged(this.id, this.state, message);
		}
	}
	
	protected int getCountTotal() {
		return this.modelCountTotal + this.textureCountTotal + this.metadataCountTotal;
	}
	
	protected int getCountThusfar() {
		return this.modelCountThusfar + this.textureCountThusfar + this.metadataCountThusfar;
	}
	
	/**
	 * With a total of 6, after metadata and 2 models thusfar is 3, giving 0.5. A total of 1 means
	 * only the metadata item is known, so no fraction is published.
	 */
	protected void triggerPercentUpdate(String msg) {
		//set percent and send listener
		double totalCount = getCountTotal();
		double thusfarCount = getCountThusfar();
		double percentVal;
		//if total count not set, can't calc. percent
		if (totalCount != 1) {
			percentVal = ((double) thusfarCount / (double) totalCount);
			setPercent(percentVal, msg);
		}
		//special check for complete
		if (totalCount == thusfarCount && this.state == STATE_DATA_REQUESTED) {
			this.percent = 1.0;
			completed();
		}
	}
	
	protected void setPercent(double percent, String message) {
		this.percent = percent;
		this.latestMessage = message;
		
		if (this.theListener != null) {
			this.theListener.percentChanged(this.id, this.percent, this.latestMessage);
		}
	}

	protected void setListener(TaskPercentListener theListener) {
		this.theListener = theListener;
	}
	
	/**
	 * Returns the time (ms) at which the given state was entered.
	 * State must be a valid listed state value, otherwise the method
	 * returns -1 (NO_TIME).
	 * 
	 * @param state valid state value
	 * 
	 * @return time in milliseconds, or -1 (NO_TIME) if state is invalid
	 *         or was not reached
	 */
	public long getTimeForState(int state) {
		long timeMs = NO_TIME;
		if (state == STATE_INITIALIZED) {
			timeMs = this.creationTimeMs;
		} else if (state == STATE_METADATA_REQUESTED) {
			timeMs = this.metadataReqTimeMs;
		} else if (state == STATE_METADATA_RECEIVED) {
			timeMs = this.metadataRecTimeMs;
		} else if (state == STATE_DATA_REQUESTED) {
			timeMs = this.dataReqTimeMs;
		} else if (state == STATE_COMPLETED) {
			timeMs = this.completedMs;
		} else if (state == STATE_ERROR) {
			timeMs = this.errorTimeMs;
		} else if (state == STATE_CANCELLED) {
			timeMs = this.cancelTimeMs;
		}
		
		return timeMs;
	}
	
	/**
	 *  Returns the task processing time duration
	 *  
	 * @return the time in milliseconds (ms), relative to task creation.
	 */
	protected long getProcessingTime() {
		// Stop times are checked in order (cancel, error, complete). The first one set wins;
		// otherwise the current time is used. For example, created at 1000 and completed at 4000
		// gives 3000.
		long retVal = NO_TIME;
		
		//use current time as default
		long nowMs = System.currentTimeMillis();
		retVal = nowMs;
		
		long startTime = creationTimeMs;
		
		//first fixed stop time found wins, else current time
		for (long checkTimeMs : new long[] {cancelTimeMs, errorTimeMs, completedMs, nowMs } ) {
			if (checkTimeMs != NO_TIME) {
				retVal = checkTimeMs;
				break;
			}
		}
		
		if (retVal != NO_TIME) {
			retVal -= startTime;
		}
		
		return retVal;
	}

	
}//end TaskPercent
