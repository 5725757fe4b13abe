/*
 * Swing panel that lets the user edit a DataRangeModel's min and max as text and keeps in step
 * when the model changes elsewhere. Each field commits on Enter or on losing focus by parsing a
 * double and calling the model setter. Unparseable text is replaced by the model's current value.
 * A listener on the model writes new min or max values back into the matching field, so the model
 * stays the single source of both numbers.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel with text fields for editing the min and max of a DataRangeModel.
 */
public class DataRangeController extends JPanel {
  protected DataRangeModel _model = null;

  protected JTextField _minField = null;
  protected JTextField _maxField = null;

  public DataRangeController(DataRangeModel model) {
    _model = model;

    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Data Range"));

    JPanel pan1 = new JPanel();
    pan1.add(new JLabel("Min"));

    // The field starts with the double's string form, e.g. "255.0" for a default model.
    _minField = new JTextField("" + _model.getDataRangeMin(), 10);

    _minField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {

        // Enter and focus loss run the same parse-and-commit steps, so a value is committed
        // however the user leaves the field.
        try {
          double val = Double.parseDouble(_minField.getText());
          _model.setDataRangeMin(val);
        }
        catch (NumberFormatException nfex) {
          _minField.setText("" + _model.getDataRangeMin());
        }
      }


    });

    _minField.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent evt) {

        try {
          double val = Double.parseDouble(_minField.getText());
          _model.setDataRangeMin(val);
        }
        catch (NumberFormatException nfex) {
          _minField.setText("" + _model.getDataRangeMin());
        }
      }
    });

    pan1.add(_minField);

    JPanel pan2 = new JPanel();
    pan2.add(new JLabel("Max"));

    _maxField = new JTextField("" + _model.getDataRangeMax(), 10);

    _maxField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          double val = Double.parseDouble(_maxField.getText());
          _model.setDataRangeMax(val);
        }
        catch (NumberFormatException nfex) {
          _maxField.setText("" + _model.getDataRangeMax());
        }
      }
    });

    _maxField.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent evt) {

        try {
          double val = Double.parseDouble(_maxField.getText());
          _model.setDataRangeMax(val);
        }
        catch (NumberFormatException nfex) {
          _maxField.setText("" + _model.getDataRangeMax());
        }
      }
    });


    pan2.add(_maxField);

    this.add(pan1);
    this.add(pan2);

    // A commit from a field also comes back through this listener, and the text check skips
    // rewriting a field that already shows exactly that string.
    _model.addPropertyChangeListener(
      new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {

          if (evt.getPropertyName().equals("dataRangeMax")) {
            // The Double's toString uses the same format that filled the field, so an unchanged
            // number typed in that form compares equal.
            String newVal = evt.getNewValue().toString();

            if (!newVal.equals(_maxField.getText()))
              _maxField.setText(newVal);
          }
          else if (evt.getPropertyName().equals("dataRangeMin")) {
            String newVal = evt.getNewValue().toString();

            if (!newVal.equals(_minField.getText()))
              _minField.setText(newVal);
          }
        }
      }
      );
  }

  public DataRangeModel getModel() {
    return _model;
  }

  /**
   * Goes through the model, whose change events then update both fields to the defaults.
   */
  public void reset() {
    _model.reset();
  }
}
