/*
 * Shows a geometry filter as four mutually exclusive radio buttons (all, raw, nominal linearized,
 * actual linearized) and keeps them in step with a GeometrySelectModel in both directions.
 * Clicking a button calls model.setMode with a mode number, and property-change events from the
 * model update which buttons are enabled and which one is selected. The buttons must be built
 * before either listener is attached, because both listeners read and modify the button fields.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class GeometrySelectPanel extends JPanel {

	
	private static final long serialVersionUID = -1869538717359975203L;
	
	/**
	 * Values for layoutId, which buildPanel uses to choose how the buttons are arranged.
	 */
	public final static int LAYOUT_CONTROL_PANEL = 0;
	public final static int LAYOUT_MENU          = 1;
	
	protected String _allText = "All";
	protected String _rawText = "Raw";
	protected String _nominalText = "Nominal Linearized";
	protected String _actualText = "Actual Linearized";;
	
	/**
	 * One button per geometry mode, all in one ButtonGroup, so at most one of them is ever
	 * selected.
	 */
	JRadioButton _allBox, _rawBox, _nominalBox, _actualBox;
	
	GeometrySelectModel model;
	
	ActionListener actListener;
	PropertyChangeListener propListener;
	
	protected int layoutId = LAYOUT_CONTROL_PANEL;

	
	public GeometrySelectPanel(GeometrySelectModel model){
		this(model, LAYOUT_CONTROL_PANEL);
	}
	
	/**
	 * Any layoutId other than LAYOUT_MENU produces the control-panel arrangement.
	 */
	public GeometrySelectPanel(GeometrySelectModel model, int layoutId){
		super();
		this.model = model;	
		this.layoutId = layoutId;
	
		init();
	}
	
	protected void init(){
		
		buildUI();

		// The listeners are created only after buildUI, and they must exist before the attach
		// calls register them.
		propListener = new MyPropListener();
		actListener = new MyActListener();
		
		attachActionListener();
		attachPropertyListener();
	}

	protected void buildUI(){
		buildButtons();
		buildPanel();
	}
	
	protected void buildButtons(){
		
		_allBox    = new JRadioButton(_allText);
		_rawBox     = new JRadioButton(_rawText);
		_nominalBox = new JRadioButton(_nominalText);
		_actualBox  = new JRadioButton(_actualText);	
		
		_allBox.setToolTipText("No geometry filtering");
		_rawBox.setToolTipText("Raw geoemtry only");
		_nominalBox.setToolTipText("Nominal linearized only");
		_actualBox.setToolTipText("Actual linearized only");		
	
		final ButtonGroup group = new ButtonGroup();
		group.add(_allBox);
		group.add(_rawBox);
		group.add(_nominalBox);
		group.add(_actualBox);	

		// Because the buttons share a ButtonGroup, setSelected(false) leaves a selected button
		// selected, so only a true value moves the selection.
		_allBox.setSelected(model.isAllSelected());
		_rawBox.setSelected(model.isRawSelected());
		_nominalBox.setSelected(model.isNominalSelected());
		_actualBox.setSelected(model.isActualSelected());
		
		refreshEnabled();
	}	

	protected void buildPanel(){
		if(layoutId == LAYOUT_MENU){
			performMenuLayout();
		} else {
			performPanelLayout();
		}
	}
	
	protected void performPanelLayout(){
		// SwingConstants.HORIZONTAL and VERTICAL have the same values as BoxLayout.X_AXIS and
		// Y_AXIS, so this produces a row containing a label column and two button columns.
		setLayout(new BoxLayout(this, SwingConstants.HORIZONTAL));
		
		final JPanel panel = new JPanel();
		final JPanel panel1 = new JPanel();
		final JPanel panel2 = new JPanel();
		
		panel.setLayout(new BoxLayout(panel, SwingConstants.VERTICAL));
		panel1.setLayout(new BoxLayout(panel1, SwingConstants.VERTICAL));
		panel2.setLayout(new BoxLayout(panel2, SwingConstants.VERTICAL));
		
		panel.add(new JLabel("Geometry:"));
		panel1.add(_allBox);
		panel1.add(_rawBox);
		panel2.add(_nominalBox);
		panel2.add(_actualBox);

		// The fixed-width struts set the spacing in pixels around and between the three columns.
		add(Box.createHorizontalStrut(2));
		add(panel);
		add(Box.createHorizontalStrut(9));
		add(panel1);
		add(Box.createHorizontalStrut(7));
		add(panel2);
		add(Box.createHorizontalStrut(2));
		setToolTipText("Geometry select panel");
	}

	protected void performMenuLayout(){
		
	}
	

	/**
	 * Reads each button's enabled flag from the model; the property listener later updates single
	 * buttons as individual flags change.
	 */
	protected void refreshEnabled(){
		_allBox.setEnabled(model.isAllEnabled());
		_rawBox.setEnabled(model.isRawEnabled());
		_nominalBox.setEnabled(model.isNominalEnabled());
		_actualBox.setEnabled(model.isActualEnabled());
	}
	
	
	protected void refreshSelected(){
		
		// Action listeners are removed while the model's selection is copied onto the buttons and
		// then added back, so each button ends with exactly one registration of actListener.
		detachActionListener();
			
		_allBox.setSelected(model.isAllSelected());
		_rawBox.setSelected(model.isRawSelected());
		_nominalBox.setSelected(model.isNominalSelected());
		_actualBox.setSelected(model.isActualSelected());
		
		attachActionListener();
	}
	

	protected void attachActionListener(){
		_allBox.addActionListener(actListener);
		_rawBox.addActionListener(actListener);
		_nominalBox.addActionListener(actListener);
		_actualBox.addActionListener(actListener);
	}

	protected void detachActionListener(){
		_allBox.removeActionListener(actListener);
		_rawBox.removeActionListener(actListener);
		_nominalBox.removeActionListener(actListener);
		_actualBox.removeActionListener(actListener);
	}
	
	
	protected void attachPropertyListener(){
		model.addPropertyChangeListener(propListener);
	}
	

	protected void detachPropertyListener(){
		model.removePropertyChangeListener(propListener);
	}
	
	
	
	/**
	 * Converts a click into a mode number for the model: all is -1, raw 0, nominal 1, actual 2.
	 */
	class MyActListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			Object src = e.getSource();
			if(src == _allBox){
				model.setMode(-1);
			} else if(src == _rawBox){
				model.setMode(0);
			} else if(src == _nominalBox){
				model.setMode(1);	
			} else if (src == _actualBox){
				model.setMode(2);
			}
		}
	}
	
	
	/**
	 * Each "geo_model_*_enabled" event carries a Boolean that enables or disables one button; a
	 * selected-geometry change re-reads all four selections from the model.
	 */
	class MyPropListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent e) {
			String prop = e.getPropertyName();
			if(prop.equals("geo_model_all_enabled")){
				boolean val = (Boolean) e.getNewValue();
				_allBox.setEnabled(val);
			} else if(prop.equals("geo_model_raw_enabled")){
				boolean val = (Boolean) e.getNewValue();
				_rawBox.setEnabled(val);
			} else if(prop.equals("geo_model_nominal_enabled")){
				boolean val = (Boolean) e.getNewValue();
				_nominalBox.setEnabled(val);
			} else if (prop.equals("geo_model_actual_enabled")){
				boolean val = (Boolean) e.getNewValue();
				_actualBox.setEnabled(val);
			} else if (prop.equals("geo_model_selected_geometry")){
				refreshSelected();
			}			
		}
	}
	
}
