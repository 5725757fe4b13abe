/*
 * Lazily supplies the stretch constant array from a StretchManager as JAI deferred data. It
 * registers itself as a listener on the manager. When any of seven stretch-related properties
 * changes, it drops its cached value, so the next data request calls computeData and fetches a
 * fresh array from the manager.
 */
package jpl.mipl.mars.viewer.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.media.jai.DeferredData;

public class DeferredConstant extends DeferredData 
    implements PropertyChangeListener
{
    private final String className_ = "DeferredConstant";
    StretchManager _manager;
    boolean _managerChanged = false;

    public DeferredConstant(StretchManager manager)
    {
	// Declares that the deferred value is a double array.
	super(double[].class);
        if (manager == null)
        {
            throw new IllegalArgumentException("DeferredConstant::constructor: StretchManager parameter is null.");
        }
        _manager = manager;
        _manager.addPropertyChangeListener(this);
    }

    public boolean isValid()
    {
        // The flag is cleared in computeData and is not set elsewhere in this class. Validity
        // therefore normally comes from the superclass check.
        if (_managerChanged)
        {
            return false;
        }
        return super.isValid();
    }

    protected Object computeData(){
        _managerChanged = false;
        return _manager.getConstant();
    }
    public void propertyChange(PropertyChangeEvent e)
    {
        String propName = e.getPropertyName();
        if (propName.equals("image") ||
            propName.equals("histogram") ||
            propName.equals("dataRangeMin") ||
            propName.equals("dataRangeMax") ||
            propName.equals("stretchMode") ||
            propName.equals("percentMin") ||
            propName.equals("percentMax"))
        {
            // Clearing the data marks it invalid, so the next getData recomputes from the manager
            // instead of returning the old constant. Property names not listed here leave the
            // cache alone.
            setData(null);
        }        
    }
}
