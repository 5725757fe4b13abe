/*
 * Swing panel for editing grid-extraction parameters: an X/Y period, an X/Y offset, an invalid
 * value and a draw-lines flag. Each text field and the draw-lines box has an inner listener. The
 * listener parses committed input, updates the matching field of the panel and re-fires it as a
 * bound property change from the panel under a GridExtractionParameters key. The reverse path,
 * propertyChange into setProperty, pushes outside values into the fields and widgets; setProperty
 * itself never calls notifyPropertyChange. Two link boxes tie each Y field to its X field: while a
 * box is selected, that Y field is disabled and follows X.
 */
package jpl.mipl.jade.tools.stereo.image;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DispGridOptionsPanel extends JPanel implements PropertyChangeListener {
	/**
	 * Text put back into an integer field when it is blank or fails to parse. The invalid-value
	 * field uses "0.0" instead.
	 */
	public static final String DEFAULT_NUMERIC_VALUE = "0";
	
	protected JCheckBox _drawLinesBox;
	
	protected JCheckBox _periodLinkBox;
	
	protected JCheckBox _offsetLinkBox;
	
	protected JFormattedTextField _invalidValueField;
	
	protected JFormattedTextField _offsetXField;
	
	protected JFormattedTextField _offsetYField;
	
	protected JFormattedTextField _periodXField;
	
	protected JFormattedTextField _periodYField;
	
	/**
	 * Current period as {x, y}. The listeners replace the array rather than change it, so the old
	 * array can go out as the event's old value.
	 */
	int[] periodPoint;
	
	/**
	 * Current offset as {x, y}, handled the same way as periodPoint.
	 */
	int[] offsetPoint;
	
	double invalidValue;
	
	boolean linesEnabled;
	/**
	 * These link flags only seed the check boxes. After that, the listeners ask the boxes'
	 * isSelected instead.
	 */
	boolean periodLinked;
	boolean offsetLinked;
	
	NumberFormat _numberFormat;
	String _numberFormatPattern;
	
	public DispGridOptionsPanel() {
		super();
		init();
	}
	
	protected void init() {
		periodPoint = new int[]{0, 0};
		offsetPoint = new int[]{0, 0};
		invalidValue = 0.0;
		linesEnabled = true;
		periodLinked = true;
		offsetLinked = true;
		
		_numberFormatPattern = DEFAULT_NUMERIC_VALUE;
		// Integer parsing stops at the decimal point, so "12.9" parses as 12. Digits and grouping
		// follow the default locale.
		_numberFormat = NumberFormat.getIntegerInstance();
		initComponents();
		addListeners();
	}
	
	protected void initComponents() {
		
		
		//initialize about 16 components
		javax.swing.JLabel periodLabel_;
		
		
		// Numeric format field - Period - X
		periodLabel_ = new javax.swing.JLabel();
		_periodXField = new JFormattedTextField(_numberFormat);
		_periodXField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		_periodXField.setColumns(4);
		
		// "," - 1
		javax.swing.JLabel commaLabel1_;
		
		
		commaLabel1_ = new javax.swing.JLabel();
		
		
		// Numeric format field - Offset - X
		javax.swing.JLabel offsetLabel_ = new javax.swing.JLabel();
		_offsetXField = new JFormattedTextField(_numberFormat);
		_offsetXField.setColumns(4);
		
		// "," - 2
		javax.swing.JLabel commaLabel2_ = new javax.swing.JLabel();
		
		// Numeric format field - Invalid Value
		javax.swing.JLabel invalidLabel_ = new javax.swing.JLabel();
		// This field accepts fractions, unlike the four point fields, which share the integer
		// _numberFormat.
		_invalidValueField = new JFormattedTextField(NumberFormat.getNumberInstance());
		_invalidValueField.setColumns(4);
		
		// Numeric format field - Period - Y
		_periodYField = new JFormattedTextField(_numberFormat);
		_periodYField.setColumns(4);
		
		// Numeric format field - Offset - Y
		_offsetYField =new JFormattedTextField(_numberFormat);
		_offsetYField.setColumns(4);
		
		javax.swing.JLabel drawLinesLabel_ ;
		
		// label - Draw Lines
		drawLinesLabel_ = new javax.swing.JLabel();
		
		// check box - Draw Lines
		_drawLinesBox = new javax.swing.JCheckBox();
		
		// label - Link
		javax.swing.JLabel linkLabel_ = new javax.swing.JLabel();
		
		// Check box - Link for period rows
		_periodLinkBox = new javax.swing.JCheckBox();
		
		javax.swing.JLabel lineLabel_;
		lineLabel_ = new javax.swing.JLabel();
		
		// Check box - Link for offset rows
		_offsetLinkBox = new javax.swing.JCheckBox();
		
		// On focus loss, valid text is committed to the value, which fires the "value" property
		// the field listeners watch. Invalid text reverts to the last committed value.
		_periodXField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		_periodYField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		_offsetXField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		_offsetYField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		_invalidValueField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		// Grid columns: 0 labels, 1 X fields, 2 commas, 3 Y fields, 4 link boxes, 5 "Link" labels.
		// Rows: 0 period, 1 offset, 2 invalid value, 3 draw lines.
		setLayout(new java.awt.GridBagLayout());
		java.awt.GridBagConstraints gridBagConstraints;
		
		periodLabel_.setText("Period (X,Y)");
		// No gridx or gridy is set here or for the next field. The RELATIVE defaults put this
		// label at (0,0) and the X field beside it in column 1.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 12);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		this.add(periodLabel_, gridBagConstraints);
		
		_periodXField.setText(periodPoint[0] + "");
		gridBagConstraints = new java.awt.GridBagConstraints();
		this.add(_periodXField, gridBagConstraints);
		
		offsetLabel_.setText("Offset (X,Y)");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 12);
		this.add(offsetLabel_, gridBagConstraints);
		
		_offsetXField.setText(offsetPoint[0] + "");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		this.add(_offsetXField, gridBagConstraints);
		
		invalidLabel_.setText("Invalid Value");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 12);
		this.add(invalidLabel_, gridBagConstraints);
		
		_invalidValueField.setText(invalidValue + "");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		this.add(_invalidValueField, gridBagConstraints);
		
		_periodYField.setText(periodPoint[1] + "");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		
		this.add(_periodYField, gridBagConstraints);
		
		_offsetYField.setText(offsetPoint[1] + "");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		this.add(_offsetYField, gridBagConstraints);
		
		commaLabel1_.setText(",");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
		this.add(commaLabel1_, gridBagConstraints);
		
		commaLabel2_.setText(",");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
		this.add(commaLabel2_, gridBagConstraints);
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		_drawLinesBox.setSelected(linesEnabled);
		this.add(_drawLinesBox, gridBagConstraints);
		
		drawLinesLabel_.setText("Draw Lines");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 12);
		this.add(drawLinesLabel_, gridBagConstraints);
		
		linkLabel_.setText("Link");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
		this.add(linkLabel_, gridBagConstraints);
		
		_periodLinkBox.setSelected(periodLinked);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		this.add(_periodLinkBox, gridBagConstraints);
		
		lineLabel_.setText("Link");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
		this.add(lineLabel_, gridBagConstraints);
		
		_offsetLinkBox.setSelected(offsetLinked);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		this.add(_offsetLinkBox, gridBagConstraints);
		
		// With too little room, GridBagLayout falls back to minimum sizes. Pinning them to the
		// preferred size keeps the four-column fields from collapsing.
		_periodXField.setMinimumSize(_periodXField.getPreferredSize());
		_periodYField.setMinimumSize(_periodYField.getPreferredSize());
		_offsetXField.setMinimumSize(_offsetXField.getPreferredSize());
		_offsetYField.setMinimumSize(_offsetYField.getPreferredSize());
		_invalidValueField.setMinimumSize(_invalidValueField.getPreferredSize());
		
		
		
		_periodXField.setHorizontalAlignment(JTextField.RIGHT);
		_periodYField.setHorizontalAlignment(JTextField.RIGHT);
		_offsetXField.setHorizontalAlignment(JTextField.RIGHT);
		_offsetYField.setHorizontalAlignment(JTextField.RIGHT);
		_invalidValueField.setHorizontalAlignment(JTextField.RIGHT);
	}
	
	/**
	 * Must run after initComponents, because the link listeners' constructors read the fields'
	 * initial text and the boxes' initial selection.
	 */
	protected void addListeners() {
		// Add x-field listeners
		_periodXField.addPropertyChangeListener(new PeriodFieldListener(_periodXField));
		// Add y-field listeners
		_periodYField.addPropertyChangeListener(new PeriodFieldListener(_periodYField));
		// Add master and slave listeners
		ChangeListener cl = new TextFieldLinkListener(_periodXField, _periodYField, _periodLinkBox);
		// JCheckBox change events also fire for arming and rollover, not only selection. Repeating
		// the copy of X into Y leaves the same text and value.
		_periodLinkBox.addChangeListener(cl);
		// Offset field listeners
		
		_offsetXField.addPropertyChangeListener(new OffsetFieldListener(_offsetXField));
		_offsetYField.addPropertyChangeListener(new OffsetFieldListener(_offsetYField));
		cl = new TextFieldLinkListener(_offsetXField, _offsetYField, _offsetLinkBox);
		_offsetLinkBox.addChangeListener(cl);
		
		//Invalid value listeners
		_invalidValueField.addPropertyChangeListener(new InvalidValueChangeListener(_invalidValueField));
		
		//Draw lines listeners
		_drawLinesBox.addChangeListener(new DrawLinesListener(_drawLinesBox));
		
		
	}
	
	/**
	 * Applies an outside value for one GridExtractionParameters key, matched case-insensitively;
	 * unknown keys are ignored. The value must be a Boolean, a Double or an int array of at least
	 * two elements for its key, or a cast or index exception follows. Equal values are skipped, so
	 * an echo of this panel's own event does not rewrite the fields.
	 */
	public void setProperty(String key, Object value) {
		if (key.equalsIgnoreCase(GridExtractionParameters.PROPERTY_DRAW_LINES_ENABLED)) {
			boolean newVal = ((Boolean)value).booleanValue();
			if (linesEnabled != newVal) {
				linesEnabled = newVal;
				// setSelected fires the box's change event, so DrawLinesListener then fires
				// PROPERTY_DRAW_LINES_ENABLED from this panel.
				_drawLinesBox.setSelected(linesEnabled);
			}
		} else if (key.equalsIgnoreCase(GridExtractionParameters.PROPERTY_INVALID_VALUE)) {
			double newVal = ((Double)value).doubleValue();
			if (invalidValue != newVal) {
				invalidValue = newVal;
				_invalidValueField.setText(invalidValue + "");
			}
		} else if (key.equalsIgnoreCase(GridExtractionParameters.PROPERTY_OFFSET_XY)) {
			int[] newVal = (int[])value;
			if (offsetPoint[0] != newVal[0] || offsetPoint[1] != newVal[1]) {
				// Keeps the caller's array itself, not a copy.
				offsetPoint = newVal;
				_offsetXField.setText(offsetPoint[0] + "");
				_offsetYField.setText(offsetPoint[1] + "");
			}
		} else if (key.equalsIgnoreCase(GridExtractionParameters.PROPERTY_PERIOD_XY)) {
			int[] newVal = (int[])value;
			if (periodPoint[0] != newVal[0] || periodPoint[1] != newVal[1]) {
				periodPoint = newVal;
				_periodXField.setText(periodPoint[0] + "");
				_periodYField.setText(periodPoint[1] + "");
			}
		}
	}
	
	
	
	// Inner class - Period field listener
	class PeriodFieldListener implements PropertyChangeListener {
		
		JTextField comp;
		
		/**
		 * Text seen at the last handled event. A commit that leaves the text unchanged is ignored.
		 */
		String previousValue;
		
		PeriodFieldListener(JTextField field) {
			this.comp = field;
			previousValue = comp.getText();
		}
		
		/**
		 * Turns a committed edit into a new periodPoint and one event. Blank text is replaced by
		 * "0" and dropped, and so is text equal to previousValue. Unparseable text is also
		 * replaced by "0" and dropped, after previousValue has already taken it.
		 */
		public void handleTheEvent()  {
			String txt = comp.getText();
			boolean doIt = false;
			if (txt == null || txt.matches("\\s*")) {
				comp.setText(DEFAULT_NUMERIC_VALUE);
				doIt = true;
			}
			if (txt.equals(previousValue))
				doIt = true;
			if (doIt)
				return;
			previousValue = txt;
			int value =0;
			try {
				value = _numberFormat.parse(txt).intValue();
				
			} catch (Exception ex2) {
				comp.setText(DEFAULT_NUMERIC_VALUE);
				return;
			}
			int[] oldVal = periodPoint;
			// A new array is built each time. firePropertyChange skips events whose old and new
			// values are equal, and arrays compare by identity, so the event goes out even when
			// the numbers did not change.
			if (comp == _periodXField)
				periodPoint = new int[]{value, periodPoint[1]};
			else if (comp == _periodYField)
				periodPoint = new int[]{periodPoint[0], value};
			// Only an X edit propagates, since Y is disabled while linked. Example: period {4,4}
			// with link on, X committed as 10, gives Y text "10" and periodPoint {10,10}, fired
			// with old {4,4}.
			if (_periodLinkBox.isSelected()) {
				if (comp == _periodXField) {
					_periodYField.setText(value + "");
					periodPoint = new int[] {value, value};
				}
				
			}
			notifyPropertyChange(GridExtractionParameters.PROPERTY_PERIOD_XY, oldVal, periodPoint); //notify..
		}
		
		
		/**
		 * Invoked when a bound property is changed.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("value")) {
				handleTheEvent();		
			}
		}
		
		
	}
	// end of period field listener
	
	class OffsetFieldListener implements PropertyChangeListener {
		
		JTextField comp;
		
		String previousValue;
		
		OffsetFieldListener(JTextField field) {
			this.comp = field;
			previousValue = comp.getText();
		}
		
		/**
		 * Same steps as the period listener, applied to offsetPoint and the offset fields.
		 */
		public void handleTheEvent()  {
			String txt = comp.getText();
			boolean doIt = false;
			if (txt == null || txt.matches("\\s*")) {
				comp.setText(DEFAULT_NUMERIC_VALUE);
				doIt = true;
			}
			if (txt.equals(previousValue))
				doIt = true;
			if (doIt)
				return;
			
			previousValue = txt;
			int value =0;
			try {
				value = _numberFormat.parse(txt).intValue();
				
			} catch (Exception ex2) {
				comp.setText(DEFAULT_NUMERIC_VALUE);
				return;
			}
			int[] oldVal = offsetPoint;
			if (comp == _offsetXField)
				offsetPoint = new int[] {value, offsetPoint[1]};
			else if (comp == _offsetYField)
				offsetPoint = new int[] {offsetPoint[0], value};
			// Example: offset {2,2}. If X is committed as -3 while linked, the result is {-3,-3};
			// unlinked, it would be {-3,2}.
			if (_offsetLinkBox.isSelected()) {
				if (comp == _offsetXField) {
					_offsetYField.setText(value + "");
					offsetPoint = new int[]{value, value};
				}
				
			}
			notifyPropertyChange(GridExtractionParameters.PROPERTY_OFFSET_XY, oldVal, offsetPoint); //notify..
		}
		
		
		/**
		 * Invoked when a bound property is changed.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("value")) {
				handleTheEvent();	
			}
		}
		
		
	}
	// end of offset field listener
	
	class InvalidValueChangeListener implements PropertyChangeListener {
		JTextField comp;
		String previousValue;
		
		InvalidValueChangeListener(JTextField field) {
			this.comp = field;
			previousValue = comp.getText();
		}
		
		/**
		 * Same steps as the field listeners above, but parses a fractional value and resets blank
		 * or bad input to "0.0".
		 */
		public void handleTheEvent()  {
			String txt = comp.getText();
			boolean doIt = false;
			if (txt == null || txt.matches("\\s*")) {
				comp.setText("0.0");
				doIt = true;
			}
			if (txt.equals(previousValue))
				doIt = true;
			if (doIt)
				return;
			previousValue = txt;
			double value =0;
			try {
				value = NumberFormat.getNumberInstance().parse(txt).doubleValue();
				
			} catch (Exception ex2) {
				comp.setText("0.0");
				return;
			}
			double oldValue = invalidValue;
			invalidValue = value;
			// Double objects compare by value. So a text-only change, such as "0.0" to "0" while
			// invalidValue is 0.0, fires nothing.
			notifyPropertyChange(GridExtractionParameters.PROPERTY_INVALID_VALUE, new Double(oldValue), new Double(invalidValue)); //notify..
		}
		
		
		/**
		 * Invoked when a bound property is changed.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("value")) {
				handleTheEvent();
				
			}
		}
		
		
	}
	
	class DrawLinesListener implements ChangeListener {
		JCheckBox source;
		boolean wasSelected;
		
		public DrawLinesListener(JCheckBox box) {
			source = box;
			wasSelected = source.isSelected();
		}
		
		/**
		 * Fires only on a real flip of the selection, since JCheckBox change events also come from
		 * arming and rollover. The old value is the negation of the new one.
		 */
		public void stateChanged(ChangeEvent ev) {
			// Just on / off
			boolean newVal = _drawLinesBox.isSelected();
			if (newVal != wasSelected) {
				wasSelected = newVal;
				notifyPropertyChange(GridExtractionParameters.PROPERTY_DRAW_LINES_ENABLED, !newVal, newVal);
			}
		}
	}
	
	/**
	 * Keeps a secondary field in step with a primary while the box is selected, and disables the
	 * secondary so only the primary can be edited.
	 */
	class TextFieldLinkListener implements ChangeListener {
		JFormattedTextField primary;
		JFormattedTextField secondary;
		JCheckBox box;
		
		public TextFieldLinkListener(JFormattedTextField a, JFormattedTextField b, JCheckBox c) {
			primary = a;
			secondary = b;
			box = c;
			// Syncs at construction when the box starts selected. An empty primary text is not
			// copied, but the secondary is still disabled.
			if (box.isSelected()) {
				String txt = primary.getText();
				if (txt != null && !txt.equals(""))
					secondary.setText(primary.getText());
				secondary.setEnabled(false);
			}
		}
		
		
		/**
		 * Invoked when the target of the listener has changed its state.
		 *
		 * @param e  a ChangeEvent object
		 */
		public void stateChanged(ChangeEvent e) {
			if (box.isSelected())  {
				secondary.setText(primary.getText());
				// setValue fires the secondary's "value" property when the value differs, so that
				// field's listener updates the Y part of the point and fires the panel event.
				// Example: offset {2,7}, ticking Link makes Y 2 and offsetPoint {2,2}.
				secondary.setValue(primary.getValue());
				secondary.setEnabled(false);
			}
			else {
				// Unlinking only re-enables the secondary, which keeps whatever value it had.
				secondary.setEnabled(true);
			}
		}
		
	}
	
	/**
	 * Goes through Component.firePropertyChange. That reaches listeners added on this panel and
	 * skips the event when old and new are non-null and equal.
	 */
	protected void notifyPropertyChange(String propertyName, Object oldValue, Object newValue) {
		firePropertyChange(propertyName, oldValue, newValue);
	}
	
	
	/**
	 * Invoked when a bound property is changed.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Lets the panel listen to another bean and mirror its values. The event's property name
		// must be one of the keys setProperty recognizes.
		setProperty(evt.getPropertyName(), evt.getNewValue());
		
	}
	
	/**
	 * Opens the panel in its own window and prints every property event it fires, with new and old
	 * values.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JPanel gop = new DispGridOptionsPanel();
		
		frame.getContentPane().add(gop);
		frame.pack();
		gop.addPropertyChangeListener(new PropertyChangeListener() {
			
			/**
			 * Invoked when a bound property is changed.
			 */
			public void propertyChange(PropertyChangeEvent evt) {
				System.out.println("PROP = " + evt.getPropertyName() +", Value = " + evt.getNewValue() +", Old = " + evt.getOldValue());
				
			}
			
		});
		frame.setVisible(true);
	}
	
}
