package jpl.mipl.mars.viewer.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.mars.viewer.util.StretchManager;

/**
*
* This class synchronizes a StretchManager with a DataRangeModel,
* forwarding data range min/max changes from either one to both.
*
*/
public class DataRangeSynchronizer implements PropertyChangeListener {
  protected StretchManager _stretchManager;
  protected DataRangeModel _rangeModel;

  public DataRangeSynchronizer(StretchManager manager, DataRangeModel model) {
    _stretchManager = manager;
    _rangeModel = model;

    _stretchManager.addPropertyChangeListener(this);
    _rangeModel.addPropertyChangeListener(this);
  }

  /**
  * Invoked when the data range of the stretch manager or range model changes.
  */

  public void propertyChange(PropertyChangeEvent evt) {
    String name = evt.getPropertyName();

    // Names match ignoring case. A change from either source is written to both, and the equality
    // check in DataRangeModel stops it from firing again.
    if (name.equalsIgnoreCase("dataRangeMin")) {
      // The new value must be a Double, which DataRangeModel always supplies.
      double min = ((Double)evt.getNewValue()).doubleValue();
      _rangeModel.setDataRangeMin(min);
      _stretchManager.setDataRangeMin(min);
    }
    else if (name.equalsIgnoreCase("dataRangeMax")) {
      double max = ((Double)evt.getNewValue()).doubleValue();
      _rangeModel.setDataRangeMax(max);
      _stretchManager.setDataRangeMax(max);
    }
  }

  public void requestReset() {
    // No reset happens while the stretch manager's mode is locked.
    if (!_stretchManager.isModeLocked())
      _rangeModel.reset();
  }


  /**
   * Detaches from both sources and drops them. A second call does nothing.
   */
  public void destroy() {
    if (_stretchManager != null) {
      _stretchManager.removePropertyChangeListener(this);
      _stretchManager = null;
    }
    if (_rangeModel != null) {
      _rangeModel.removePropertyChangeListener(this);
      _rangeModel = null;
    }

  }
}
