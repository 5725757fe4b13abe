/*
 * Builds a Swing panel of checkboxes, buttons and a speed slider that mirror and edit a
 * JmeSceneModel. Construction runs three steps in order: create the components seeded from the
 * model's current values, stack them vertically, then attach one listener per control. Each
 * listener pushes its control's state into the model or asks the model for a camera action.
 * PropertyChangeListenerImpl carries changes the other way, updating the pivot and axis checkboxes
 * from model properties. It uses the enabled flags on the matching listeners to block their
 * handlers while it sets the selection.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel contain controls to interact with a {@link JmeSceneModel}.
 *
 */
public class JmeSceneControlPanel extends JPanel{

	private static final long serialVersionUID = 2020059323195376331L;
	
	protected JCheckBox _showAxisBox;
	protected JCheckBox _showCameraPivotBox;
	protected JCheckBox _wireFrameBox;
	protected JCheckBox _viewWorldWhenNewModelBox;	
	protected JButton _resetToOriginButton;
	protected JButton _viewCentroidButton;	
	
	/**
	 * Must be non-null before init runs, because buildUI reads initial values from it.
	 */
	protected JmeSceneModel _model;	
	
	JSlider _speedSlider;
	
	public JmeSceneControlPanel(JmeSceneModel model){
		this._model = model;
		init();
	}
	
	/**
	 * attachListeners depends on the components created by buildUI, so the order of these calls
	 * must be kept.
	 */
	protected void init(){
		buildUI();
		performLayout();
		attachListeners();
	}
	
	protected void buildUI(){
		
		_showAxisBox = new JCheckBox("Display axis at origin");
		_showAxisBox.setToolTipText("Displays or hides a unit X,Y,Z axis at the scene origin");
		// Each checkbox starts from the model's current state rather than a fixed default.
		_showAxisBox.setSelected(_model.isOriginAxisDisplayEnabled());
		

		_showCameraPivotBox = new JCheckBox("Display camera pivot");
		_showCameraPivotBox.setToolTipText("Displays or hides unit sphere indicating camera's pivot point");
		_showCameraPivotBox.setSelected(_model.isCameraPivotDisplayEnabled());
		
		_wireFrameBox = new JCheckBox("Enable wireframe mode");
		_wireFrameBox.setToolTipText("Enables/disables wireframe mode");
		_wireFrameBox.setSelected(_model.isWireFrameModeEnabled());
		
		_resetToOriginButton = new JButton("Reset camera pivot to origin");
		_resetToOriginButton.setToolTipText("Resets the camera's pivot location to origin");
		
		_viewCentroidButton = new JButton("View world centroid");
		_viewCentroidButton.setToolTipText("Positions camera pivot of world centroid");
		
		_viewWorldWhenNewModelBox = new JCheckBox("View world when model available");
		_viewWorldWhenNewModelBox.setToolTipText("Automtically positions camera to view all scenes when available");
		_viewWorldWhenNewModelBox.setSelected(_model.isResetCamWhenNewDataEnabled());		
		
		
		
		int speedMin = _model.getSpeedMinimum();
		int speedMax = _model.getSpeedMaximum();
		int speedMedium = _model.getSpeedMedium();
		
		// The slider starts at the model's medium speed. The initial value is not pushed to the
		// model here, because the change listener is attached later.
		_speedSlider = new JSlider(JSlider.HORIZONTAL, speedMin, speedMax, speedMedium);
		
		// A tick at every integer step between minimum and maximum.
		_speedSlider.setMajorTickSpacing(1);
		_speedSlider.setPaintTicks(true);

		//Create the label table
		Hashtable labelTable = new Hashtable();
		// Only the two ends are labelled; the keys are slider positions, not indexes.
		labelTable.put(new Integer( speedMin), new JLabel("Slow") );
		labelTable.put(new Integer( speedMax), new JLabel("Fast") );
		_speedSlider.setLabelTable( labelTable );

		_speedSlider.setPaintLabels(true);	
		
	}
	
	protected void performLayout(){
		{
			// Alias for the panel itself; every add below targets this panel.
			JPanel that = this;
			that.setLayout(new BoxLayout(that, BoxLayout.Y_AXIS));
			that.add(Box.createVerticalStrut(10));
			that.add(_showAxisBox);
			that.add(Box.createVerticalStrut(10));
			that.add(_wireFrameBox);
			that.add(Box.createVerticalStrut(10));
			
			
			// Two struts in a row give a 20-pixel gap that separates the display options from the
			// camera controls.
			that.add(Box.createVerticalStrut(10));
			that.add(_showCameraPivotBox);
			that.add(Box.createVerticalStrut(10));
			that.add(_resetToOriginButton);
			that.add(Box.createVerticalStrut(10));
			that.add(_viewCentroidButton);
			that.add(Box.createVerticalStrut(10));
			that.add(_viewWorldWhenNewModelBox);
			that.add(Box.createVerticalStrut(10));
			that.add(Box.createVerticalStrut(10));
			// add speed
			
			JPanel speedPanel = new JPanel();
			speedPanel.setLayout(new BoxLayout(speedPanel, BoxLayout.Y_AXIS));
			
			speedPanel.add(new JLabel("Mouse Speed: "));
			speedPanel.add(_speedSlider);
			speedPanel.add(Box.createVerticalGlue());
			
			that.add(speedPanel);
			
			that.add(Box.createVerticalStrut(10));
			that.add(Box.createVerticalGlue());
		}
	}
	
	/**
	 * Held in fields so PropertyChangeListenerImpl can switch a listener off while it changes the
	 * matching checkbox.
	 */
	private ShowAxisListener _showAxisListener;
	private ShowPivotListener _showPivotListener;
	private ShowWireFrameListener _wireFrameListener;
	private ResetCameraListener _resetCameraListener;
	private CentroidCameraListener _centroidCameraListener;
	private SpeedSliderListener _speedSliderListener;
	private AutoMoveCameraListener _autoMoveCameraListener;
	
	protected void attachListeners(){
		_showAxisListener = new ShowAxisListener();
		_showPivotListener = new ShowPivotListener();
		_wireFrameListener = new ShowWireFrameListener();
		_resetCameraListener = new ResetCameraListener();
		_centroidCameraListener = new CentroidCameraListener();
		_speedSliderListener = new SpeedSliderListener();
		_autoMoveCameraListener = new AutoMoveCameraListener();
		
		_showAxisBox.addActionListener(_showAxisListener);
		_showCameraPivotBox.addActionListener(_showPivotListener);
		_wireFrameBox.addActionListener(_wireFrameListener);
		_resetToOriginButton.addActionListener(_resetCameraListener);
		_viewCentroidButton.addActionListener(_centroidCameraListener);
		_speedSlider.addChangeListener(_speedSliderListener);
		_viewWorldWhenNewModelBox.addActionListener(_autoMoveCameraListener);
		
	}
	
	/**
	 * Each action listener has an enabled flag. While it is false, actions are ignored and the
	 * model is not touched.
	 */
	class ShowAxisListener implements ActionListener{

		boolean enabled = true;
		
		public void setEnabled(boolean bool){
			enabled = bool;
		}		
		@Override
		public void actionPerformed(ActionEvent arg0) {
			if (!enabled)
				return;
			
			boolean show = _showAxisBox.isSelected();
			_model.setOriginAxisDisplayEnabled(show);
		}
		
	}	
	
	class ShowWireFrameListener implements ActionListener{

		boolean enabled = true;
		
		public void setEnabled(boolean bool){
			enabled = bool;
		}		
		
		@Override
		public void actionPerformed(ActionEvent arg0) {
			if (!enabled)
				return;
			
			boolean enable = _wireFrameBox.isSelected();
			_model.setWireFrameModeEnabled(enable);
		}
		
	}		
	

	class ShowPivotListener implements ActionListener{
		
		boolean enabled = true;
		
		public void setEnabled(boolean bool){
			enabled = bool;
		}
		
		@Override
		public void actionPerformed(ActionEvent arg0) {
			if (!enabled)
				return;
			
			// Flips the model's current value instead of reading the checkbox, so the model
			// toggles even if the box and model have drifted apart.
			boolean show = !_model.isCameraPivotDisplayEnabled();
			_model.setCameraPivotDisplayEnabled(show);
		}
		
	}
	
	
	class ResetCameraListener implements ActionListener{

		boolean enabled = true;
		
		public void setEnabled(boolean bool){
			enabled = bool;
		}		
		@Override
		public void actionPerformed(ActionEvent arg0) {
			
			if (!enabled)
				return;
			
			_model.requestCameraReset();
			
		}
		
	}
	
	class AutoMoveCameraListener implements ActionListener{

		boolean enabled = true;
		
		public void setEnabled(boolean bool){
			enabled = bool;
		}			
		
		@Override
		public void actionPerformed(ActionEvent arg0) {
			if (!enabled)
				return;
			
			boolean move = _viewWorldWhenNewModelBox.isSelected();
			_model.setResetCamWhenNewDataEnabled(move);
			
		}
		
	}	
	
	class CentroidCameraListener implements ActionListener{

		boolean enabled = true;
		
		public void setEnabled(boolean bool){
			enabled = bool;
		}			
		
		@Override
		public void actionPerformed(ActionEvent arg0) {
			if (!enabled)
				return;
			
			_model.requestCameraCentroid();
		}
		
	}	
	
	/**
	 * Property names must match the strings the model fires. Only pivot and axis visibility are
	 * mirrored back into the checkboxes.
	 */
	class PropertyChangeListenerImpl implements PropertyChangeListener{

		@Override
		public void propertyChange(PropertyChangeEvent pce) {
			
			String prop = pce.getPropertyName();
			if (prop.equals("jme_scene_prop_camera_pivot_displayed")){
				// Unboxing throws NullPointerException if the new value is null.
				boolean show = (Boolean)pce.getNewValue();
				boolean selected = _showCameraPivotBox.isSelected();
				
				// The box is changed only on a mismatch. The listener is switched off around
				// setSelected and back on afterwards.
				if (show != selected){
					_showPivotListener.setEnabled(false);
					_showCameraPivotBox.setSelected(show);
					_showPivotListener.setEnabled(true);
				}
			}
			else if (prop.equals("jme_scene_prop_origin_axis_enabled")){
				boolean show = (Boolean)pce.getNewValue();
				boolean selected = _showAxisBox.isSelected();
				// set the selection
				
				if (show != selected){
					_showAxisListener.setEnabled(false);
					_showAxisBox.setSelected(show);
					_showAxisListener.setEnabled(true);
				}
			}
			
			
		}

	}

	class SpeedSliderListener implements ChangeListener{

		@Override
		public void stateChanged(ChangeEvent arg0) {
		int speed = _speedSlider.getValue();
		
		// The value is divided by the range, not offset by the minimum. With min 1, max 10 and
		// value 5, this gives 5/9, about 0.556. Equal min and max give Infinity, or NaN when the
		// value is 0.
		float percentageOfSpeed = (float)speed/(_model.getSpeedMaximum()-_model.getSpeedMinimum());
	
		_model.setInputSpeed(percentageOfSpeed);
			
		}
		
	}
}
