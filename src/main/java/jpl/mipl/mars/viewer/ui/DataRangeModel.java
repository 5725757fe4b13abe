/*
 * Holds a current min/max data range plus default values to return to, and reports each change to
 * listeners as a "dataRangeMin" or "dataRangeMax" property event. Setters fire only when the value
 * actually changes. The two-argument setters also record the new value as the default, which reset
 * later restores. Constructors pick the starting range and defaults, either from explicit numbers
 * or from the sample data type of an image.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Holds a min/max data range with defaults and notifies listeners of changes.
 */
public class DataRangeModel {

  private final String className_ = "DataRangeModel";

  /**
   * The minimum data value that controllers expect; initial value is
   * 0.0.
   */
  protected double _min = 0.0;

  /**
   * The maximum data value that controllers expect; initial value is
   * 0.0.
   */
  protected double _max = 0.0;

  /**
   * The default minimum value; initial value is 0.0.
   * @see #_min
   * @see #getDataRangeDefaultMin()
   */
  protected double _defaultMin = 0.0;

  /**
   * The default maximum value; initial value is 0.0.
   * @see #_max
   * @see #getDataRangeDefaultMax()
   */
  protected double _defaultMax = 0.0;

  /**
   * Events carry this model as their source, and listeners added here receive every property name,
   * including "trigger".
   */
  PropertyChangeSupport changes = new PropertyChangeSupport(this);

  public DataRangeModel() {
    // Default range is 0 to 255, also recorded as the defaults.
    this(0.0, 255.0);
  }

  public DataRangeModel(double min, double max) {
    // The default is recorded even when no event fires, e.g. a min of 0.0 equals the starting
    // _min.
    setDataRangeMin(min, true);
    setDataRangeMax(max, true);
  }

  public DataRangeModel(RenderedImage image) {
    this();

    int pixelType = DataBuffer.TYPE_UNDEFINED;

    if (image.getSampleModel() != null) {
      pixelType = image.getSampleModel().getDataType(); // read pixelType
    }

    // Integer sample types get 0 to 4095 and floating types 0 to 1; any other type, such as bytes
    // or an image without a sample model, keeps the 0 to 255 set by this().
    switch (pixelType) {
      case DataBuffer.TYPE_USHORT:
      case DataBuffer.TYPE_SHORT:
      case DataBuffer.TYPE_INT:
        setDataRangeMin(0.0, true);
        setDataRangeMax(4095.0, true);
        break;
      case DataBuffer.TYPE_FLOAT:
      case DataBuffer.TYPE_DOUBLE:
        setDataRangeMin(0.0, true);
        setDataRangeMax(1.0, true);
        break;
      default:
        break;
    }
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    changes.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    changes.removePropertyChangeListener(l);
  }

  public void removeAllPropertyChangeListeners() {
    // Loops over the returned array, so removing listeners during the loop does not disturb the
    // iteration.
    PropertyChangeListener[] lisnrs = changes.getPropertyChangeListeners();
    for (int i = 0; i < lisnrs.length; i++) {
      changes.removePropertyChangeListener(lisnrs[i]);
    }
    lisnrs = null;
  }

  public void setDataRangeMin(double min, boolean setDefault) {
    setDataRangeMin(min);
    if (setDefault)
      _defaultMin = _min;
  }

  public void setDataRangeMin(double min) {
    // Exact comparison, so setting the same value is a no-op and fires nothing.
    if (min != _min) {
      Double old = new Double(_min);
      _min = min;
      changes.firePropertyChange("dataRangeMin", old, new Double(_min));
    }
  }

  public void setDataRangeMax(double max, boolean setDefault) {
    setDataRangeMax(max);
    if (setDefault)
      _defaultMax = _max;
  }

  public void setDataRangeMax(double max) {
    if (max != _max) {
      Double old = new Double(_max);
      _max = max;
      changes.firePropertyChange("dataRangeMax", old, new Double(_max));
    }
  }

  public double getDataRangeMin() {
    return _min;
  }

  public double getDataRangeDefaultMin() {
    return _defaultMin;
  }

  public double getDataRangeMax() {
    return _max;
  }

  public double getDataRangeDefaultMax() {
    return _defaultMax;
  }

  /**
   * Restores the current values without touching the defaults; e.g. created with (10, 100), then
   * setDataRangeMin(20), reset brings min back to 10 and fires one event.
   */
  public void reset() {
    setDataRangeMin(_defaultMin);
    setDataRangeMax(_defaultMax);
  }

  public void trigger() {
    // Old 0 and new 1 always differ, so listeners are always notified even though no range value
    // changed.
    changes.firePropertyChange("trigger", 0, 1);
  }
}
