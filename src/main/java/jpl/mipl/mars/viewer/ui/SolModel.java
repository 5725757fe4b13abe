/*
 * Holds the state behind a sol selector as its own properties: enable and selection flags for the
 * spinner and the "unknown" box, the sol value, the spinner model, and the label and description
 * text. It listens to the shared application model. A "file_finder" change rebuilds the label and
 * spinner from the finder's SolRange and lets SolUpdateStrategy update the application model. A
 * "sol" change resets the flags and value. setSolValue mirrors its value into the application
 * model's "sol" property, the same property whose changes drive reactToSolUpdate. The constructor
 * seeds defaults, builds the spinner and only then registers the listener.
 */
package jpl.mipl.mars.viewer.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SpinnerListModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.util.SolUpdateStrategy;

public class SolModel extends PropertyManagerImpl
{

    /**
     * Property keys under which this model publishes its state to whatever observes it.
     */
    public static final String SOL_RANGE_ENABLED = "sol_range_is_enabled";
    public static final String UNK_BOX_ENABLED = "unknown_box_enabled";
    public static final String SOL_RANGE_VALUE = "sol_range_is_value";
    public static final String UNK_BOX_SELECTED = "unknown_box_selected";
    public static final String SOL_RANGE_SPINNER_MODEL = "sol_range_spinner_model";
    public static final String SOL_LABEL_STRING = "sol_label_string";
    public static final String SOL_LABEL_DESCRIPTION = "sol_label_description";

    /**
     * The single entry of the spinner shown when no sol range is defined.
     */
    public static final String TEXT_NA = "N/A";
    
    /**
     * The shared application model, which supplies "file_finder" and "sol" and receives sol
     * updates.
     */
    protected PropertyManager model;
    protected AppModelListener appModelListener;

    public SolModel(PropertyManager model)
    {
        this.model = model;
        init();
    }

    protected void init()
    {
        // Defaults are set first so every key has a value before the spinner model replaces the
        // default one.
        initModel();
        updateSpinnerModel();
        
        appModelListener = new AppModelListener();
        this.model.addPropertyChangeListener(appModelListener);
    }

    protected void initModel()
    {
        setProperty(SOL_RANGE_ENABLED, Boolean.FALSE);
        setProperty(UNK_BOX_ENABLED, Boolean.FALSE);
        // Integer.MIN_VALUE stands for no sol, the same value for which reactToSolUpdate disables
        // every control.
        setProperty(SOL_RANGE_VALUE, Integer.MIN_VALUE);
        setProperty(UNK_BOX_SELECTED, Boolean.FALSE);
        setProperty(SOL_RANGE_SPINNER_MODEL, getDefaultSpinnerModel());
        setProperty(SOL_LABEL_STRING, "SOL");
        setProperty(SOL_LABEL_DESCRIPTION, "Specify value for SOL");
    }
    
    public boolean isUnknownBoxEnabled()
    {
        return getBooleanProperty(UNK_BOX_ENABLED);
    }

    public boolean isSolRangeEnabled()
    {
        return getBooleanProperty(SOL_RANGE_ENABLED);
    }
        
    public boolean isUnknownBoxSelected()
    {
        return getBooleanProperty(UNK_BOX_SELECTED);
    }

    public int getSolValue()
    {
        return getIntProperty(SOL_RANGE_VALUE);
    }
    public SpinnerModel getSpinModel()
    {
        return (SpinnerModel)getProperty(SOL_RANGE_SPINNER_MODEL);
    }
   
    
    public void setUnknownBoxSelected(boolean value)
    {
        setProperty(UNK_BOX_SELECTED, value);
    }
    
    public void setSolValue(int value)
    {
        setProperty(SOL_RANGE_VALUE, value);
        // Writing "sol" to the application model as well keeps it in step with the value selected
        // here.
        model.setProperty("sol", value);
    }
    
    protected SolRange getSolRange()
    {
        // The finder must be a MarsImageFileFinder; a missing finder gives a null range, which
        // leads to the default spinner and label.
        MarsImageFileFinder finder = (MarsImageFileFinder)this.model.getProperty("file_finder");
        return finder == null ? null : finder.getSolRange();
    }
    

    protected void updateSpinnerModel()
    {
        SpinnerModel ret = null;
        
        SolRange range = getSolRange();
        if(range != null && range.isRangeDefined())
        {
            //if there is a sol range defined
            int newValue = SolUpdateStrategy.getNewSol(this.model, range);
            SpinnerNumberModel numModel = new SpinnerNumberModel(newValue, range.getStart(),
                    range.getEnd(), 1);
            ret = numModel;
        }
        else
        {
            ret = getDefaultSpinnerModel();
        }
        
        setProperty(SOL_RANGE_SPINNER_MODEL, ret);
    }

    /**
     * A fresh single-item "N/A" list model is built on each call.
     */
    protected SpinnerModel getDefaultSpinnerModel()
    {
        SpinnerModel ret = null;
        List<String>naStrings = new ArrayList<String>();
        naStrings.add(TEXT_NA);
        ret = new SpinnerListModel(naStrings);
        return ret;
    }
    
    protected void reactToSolUpdate(int newSol)
    {
        // MIN_VALUE disables both controls and clears the box. -1 enables both and ticks the box,
        // leaving SOL_RANGE_VALUE as it was. Any other value enables both, clears the box and
        // stores the sol, so 42 gives SOL_RANGE_VALUE 42.
        if (newSol == Integer.MIN_VALUE)
        {
            setProperty(UNK_BOX_SELECTED, false);
            setProperty(UNK_BOX_ENABLED, false);
            setProperty(SOL_RANGE_ENABLED, false);
        } 
        else if(newSol == -1)
        {
            setProperty(UNK_BOX_ENABLED, true);
            setProperty(UNK_BOX_SELECTED, true);
            setProperty(SOL_RANGE_ENABLED, true);
        }
        else
        {
            setProperty(UNK_BOX_ENABLED, true);
            setProperty(UNK_BOX_SELECTED, false);
            setProperty(SOL_RANGE_ENABLED, true);
            setProperty(SOL_RANGE_VALUE, newSol);
        }
    }

    protected void reactToFinderUpdate()
    {
        // The spinner is rebuilt before SolUpdateStrategy.updateModel runs, so the new range is in
        // place first.
        updateLabel();
        updateSpinnerModel();
        SolUpdateStrategy.updateModel(model, getSolRange());
    }
    
    protected void updateLabel()
    {
        SolRange range = getSolRange();
        String label = range == null ? null : range.getLabel();
        // Missing range text falls back to "SOL" and "Specify value for " plus the label, giving
        // "Specify value for SOL" when both are missing.
        if(label == null)
        {
            label = "SOL";
        }
        
        String description = range == null ? null : range.getDescription();
        if(description == null)
        {
            description = "Specify value for " + label;
        }
        
        setProperty(SOL_LABEL_STRING, label);
        setProperty(SOL_LABEL_DESCRIPTION, description);
    }
    
    
    class AppModelListener implements PropertyChangeListener 
    {

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            String eType = evt.getPropertyName();
            // Only "file_finder" and "sol" events are handled; all other property names are
            // ignored.
            if(eType.equals("file_finder"))
            {
                reactToFinderUpdate();
            }
            else if(eType.equals("sol"))
            {
                // The event's new value must be a non-null Integer, or this cast and unboxing
                // throws.
                int newSol = (Integer)evt.getNewValue();
                reactToSolUpdate(newSol);
            }
        }
    }

}
