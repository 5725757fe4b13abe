package jpl.mipl.mars.viewer.finder.util;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * DispatchableMarsImageFileFinder MarsImageFileFinder implementations which include a bundle of other MarsImageFileFinders
 * with their grouped methods dispatched to the appropriate implementation.  Implementations of this interface 
 * should map imageType, for example "ond.edn", to the corresponding concrete MarsImageFileFinder.
 *
 */
public interface DispatchableMarsImageFileFinder extends MarsImageFileFinder {
	
	/** Get the concrete MarsImageFileFinder corresponding to the supplied imageType.  Null if no match. **/
	public MarsImageFileFinder getMatchingFileFinder(String imageType);
	
	/** Get the list of aggregated, concrete MarsImageFileFinders.  Not null. **/
	public MarsImageFileFinder[] getFileFinders();
}
