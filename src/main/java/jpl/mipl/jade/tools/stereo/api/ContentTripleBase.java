package jpl.mipl.jade.tools.stereo.api;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Base class for ContentTriple implementations that manages the
 * update observers.
 *
 * @see ImageTriple
 *
 */
public abstract class ContentTripleBase
    implements ContentTriple
{
    /** contains the observers to notify of changes. */
    protected List<UpdateObserver> _observers;

    /** Initializes the observer list. */
    protected void init()
    {
	// This must run before any observer is added or notified. Synchronizing on a null list throws
	// a NullPointerException.
	_observers = new Vector<UpdateObserver>();
    }

  /**
   * Add a observer to the ContentTriple.
   * This observer will be notified when ContentTriple changes.
   * @param o Observer to add to the notification list
   */
    public void addUpdateObserver(UpdateObserver o)
    {
	synchronized (_observers)
	    {
		// Duplicates are skipped, so an observer is notified once per change however often it is
		// added.
		if (!_observers.contains(o))
		    {
			_observers.add(o);
		    }
	    }
    }

    public void removeUpdateObserver(UpdateObserver o)
    {
	synchronized (_observers)
	    {
		if (_observers.contains(o))
		    {
			_observers.remove(o);
		    }
	    }
    }

   /** Notify the Observers of change in the ContentTriple. */
    void triggerObserverUpdate()
    {
	synchronized(_observers)
	    {
		Iterator<UpdateObserver> itr = _observers.iterator();

		while(itr.hasNext())
		    {
			UpdateObserver update = (UpdateObserver) itr.next();
			// This runs while the list is locked. An observer that adds or removes observers from
			// here would change the list during the iteration.
			update.updateOccured(this);
		    }
	    }
    }
}
