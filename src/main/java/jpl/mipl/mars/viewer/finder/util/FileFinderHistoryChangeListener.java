package jpl.mipl.mars.viewer.finder.util;

/**
 * FileFinderHistoryChangeListener A listener interface to be implemented and attached to a FileFinderHistory instance.
 * Objects that implement this interface can listen for changes to history instances they may be attached to.
 * 
 */
public interface FileFinderHistoryChangeListener {

	/**
	 * Alert the listener that the FileFinderHistory it is listening to has changed in some way.
	 * TODO: May be extended to pass in a parameter that can be used to filter and dispatch more specific history change
	 * events.
	 */
	public void historyChanged();
	
}
