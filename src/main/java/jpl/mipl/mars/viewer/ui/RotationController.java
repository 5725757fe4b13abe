/*
 * A Swing panel for viewing and editing one rotation angle held in a RotationModel. The angle can
 * be typed as radians or degrees, picked from four preset radio buttons, set on a slider, or
 * cleared with Reset, and each path writes to the model through setRadians or setDegrees. The
 * panel listens to the model and answers a "rotation_angle" event with updateFields, which
 * rewrites every widget from the model. Writes are skipped when the value already matches within
 * the model's delta, which keeps widget refreshes from echoing back as new model writes. The model
 * must exist before buildGui, and updateFields needs the widgets that buildGui creates.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RotationController extends JPanel implements
        PropertyChangeListener {

    /**
     * Prefix for the error message that setModel throws.
     */
    private final String className_ = "RotationController";

    /**
     * Angle management
     */
    protected RotationModel _model;

    /**
     * Controls and displays the rotation angle
     */
    protected JSlider _slider;

    /**
     * Readout of rotation angle in radians.
     */
    protected JTextField _radiansField;

    /**
     * Readout of rotation angle in degrees.
     */
    protected JTextField _degreesField;

    /**
     * Resets rotation to initial value.
     */
    protected JButton _resetButton;
    
    /**
     * Presets for 0, -90, 90 and 180 degrees. They sit in one ButtonGroup, so at most one shows as
     * chosen.
     */
    protected JRadioButton _resetRadio;    
    protected JRadioButton _rotateLeftRadio;
    protected JRadioButton _rotateRightRadio;
    protected JRadioButton _flipRadio;

    /**
     * Degree step behind the presets: -rotate90, rotate90 and 2 * rotate90 give -90, 90 and 180.
     */
    protected float rotate90 = 90;
    
    /**
     * Lets updateFields clear every preset before it marks the matching one, if any.
     */
    protected ButtonGroup _radiGroup;

    // **************************************** //
    //              Constructor(s) //
    // **************************************** //

    /**
     * Builds default/empty instance.
     */
    public RotationController() {
        // The default instance owns a fresh model, which starts at zero radians.
        _model = new RotationModel();
        _model.addPropertyChangeListener(this);
        buildGui();
        // Fills the widgets from the model. It must come after buildGui, because it writes to the
        // fields, slider and radios.
        updateFields();
    }

    /**
     * Builds instance using specified model.
     * 
     * @param _model
     */
    public RotationController(RotationModel _model) {
        super();
        this._model = _model;
        this._model.addPropertyChangeListener(this);
        buildGui();
        updateFields();
    }

    // ******************************* //
    //           User Interface        //
    // ******************************* //

    protected void buildGui() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // *************************** //
        // Angle
        // *************************** //

        JPanel angle = new JPanel();
        angle.setLayout(new BoxLayout(angle, BoxLayout.Y_AXIS));
        angle.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createEtchedBorder(), "Angle"));

        // Radians

        JPanel radianField = new JPanel();
        radianField.setLayout(new BoxLayout(radianField, BoxLayout.X_AXIS));
        radianField.setToolTipText("Read / Enter angle as radians.");
        JLabel rads = new JLabel("Radians : ");
        Font stockFont = rads.getFont();
        // Both labels are ten characters long in a monospaced font, so they take the same width.
        Font monoFont = new Font("Monospaced", Font.BOLD, stockFont.getSize() + 1);
        rads.setFont(monoFont);
        radianField.add(Box.createHorizontalStrut(5));
        radianField.add(rads);
        radianField.add(Box.createHorizontalStrut(20));
        _radiansField = new JTextField(8);
        // Runs when Enter is pressed in the radians field.
        _radiansField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                JTextField sourceField = _radiansField;
                float angVal = 0.0f;
                String fieldData = sourceField.getText();
                // Empty input is not read as zero. The field is restored to the model's current
                // radians and nothing else changes.
                if (fieldData == null || fieldData.equals("")) {
                    // reset return to current values
                    sourceField.setText(_model.getRadians() + "");
                    return;
                }

                try {
                    angVal = Float.parseFloat(fieldData);
                } catch (NumberFormatException nfe) {
                    angVal = 0.0f;
                    JOptionPane.showMessageDialog(RotationController.this,
                            "Radians entry must be a real number.\n"
                                    + "Cannot parse: " + fieldData,
                            "Parse/Format Error", JOptionPane.ERROR_MESSAGE);
                    sourceField
                            .setText(_model.getRadians() + "");
                    return;
                }

                
                // Wraps the value into [-PI, PI], the range the model stores. For example 4.0 is
                // above PI, so it becomes 4.0 - 2PI, about -2.28.
                angVal = RotationModel.enforceAngleRange(angVal, true);

                // Writes only if the value differs from the model by at least the delta, so
                // entering the value already shown fires no event.
                if ( !_model.equalWithinDelta(angVal, true) ) {
                    _model.setRadians(angVal);
                }
            }
        });
        radianField.add(_radiansField);
        radianField.add(Box.createHorizontalStrut(5));
        angle.add(radianField);
        angle.add(Box.createVerticalStrut(3));

        // Degrees

        JPanel degreeField = new JPanel();
        degreeField.setLayout(new BoxLayout(degreeField, BoxLayout.X_AXIS));
        degreeField.setToolTipText("Read / Enter angle as degrees.");
        JLabel degs = new JLabel("Degrees : ");
        degs.setFont(monoFont);
        degreeField.add(Box.createHorizontalStrut(5));
        degreeField.add(degs);
        degreeField.add(Box.createHorizontalStrut(20));
        _degreesField = new JTextField(8);
        // Same flow as the radians field, but in degrees.
        _degreesField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                JTextField sourceField = _degreesField;
                float angVal = 0.0f;
                String fieldData = sourceField.getText();
                if (fieldData == null || fieldData.equals("")) {
                    // reset return to current values
                    sourceField.setText(_model.getDegrees() + "");
                    return;
                }

                try {
                    
                    angVal = Float.parseFloat(fieldData);
                    
                } catch (NumberFormatException nfe) {
                    angVal = 0.0f;
                    JOptionPane.showMessageDialog(RotationController.this,
                            "Degrees entry must be a real number.\n"
                                    + "Cannot parse: " + fieldData,
                            "Parse/Format Error", JOptionPane.ERROR_MESSAGE);
                    sourceField.setText(_model.getDegrees() + "");
                    return;
                }
                
                // Wraps the value into [-180, 180]. For example 270 % 360 is 270, which is above
                // 180, so the result is 270 - 360 = -90.
                angVal = RotationModel.enforceAngleRange(angVal, false);
                
                // equalWithinDelta converts degrees to radians before comparing with the stored
                // angle.
                if ( !_model.equalWithinDelta(angVal, false) ) {
                    _model.setDegrees(angVal);
                }
            }
        });
        degreeField.add(_degreesField);
        degreeField.add(Box.createHorizontalStrut(5));
        angle.add(degreeField);
        angle.add(Box.createVerticalStrut(3));

        panel.add(angle);
        
        JPanel radioPanel = new JPanel();
        // One row of four cells, filled left to right as -90, 0, 90, 180 whatever order the
        // buttons were created in.
        radioPanel.setLayout(new GridLayout(1,4));
        _resetRadio = new JRadioButton("0");
        _rotateRightRadio = new JRadioButton("90");
        _flipRadio = new JRadioButton("180");        
        _rotateLeftRadio = new JRadioButton("-90");
        
        _radiGroup = new ButtonGroup();
        _radiGroup.add(_rotateLeftRadio);
        _radiGroup.add(_resetRadio);
        _radiGroup.add(_rotateRightRadio);
        _radiGroup.add(_flipRadio);
        
        // One listener serves all four presets and tells them apart by action command.
        RadioListener radioListener = new RadioListener();
        
        _resetRadio.setActionCommand("resetcmd");
        _rotateRightRadio.setActionCommand("rotrightcmd");
        _flipRadio.setActionCommand("flipcmd");
        _rotateLeftRadio.setActionCommand("rotleftcmd");
        
        _resetRadio.addActionListener(radioListener);
        _rotateRightRadio.addActionListener(radioListener);
        _flipRadio.addActionListener(radioListener);
        _rotateLeftRadio.addActionListener(radioListener);        
        
        radioPanel.add(_rotateLeftRadio);
        radioPanel.add(_resetRadio);
        radioPanel.add(_rotateRightRadio);        
        radioPanel.add(_flipRadio);
        panel.add(radioPanel);
        
        // *************************** //
        // Slider
        // *************************** //

        JPanel sliderPanel = new JPanel();
        sliderPanel.setLayout(new BorderLayout());
        sliderPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createEtchedBorder(), "Slider"));
        sliderPanel.setToolTipText("Adjust degrees using slider bar");
        
        // Covers -180 to 180 degrees and starts at 0, with ticks every 15 and labels every 90.
        _slider = new JSlider(SwingConstants.HORIZONTAL, -180, 180, 0);
        _slider.setMinorTickSpacing(15);
        _slider.setMajorTickSpacing(90);
        _slider.setPaintTicks(true);
        _slider.setPaintLabels(true);
        _slider.setToolTipText("Adjust degrees using slider bar");
        _slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                // Ignores events while the knob is being dragged and acts once on release.
                if ( !_slider.getValueIsAdjusting() ) {
                    float value = (float) _slider.getValue();
                    float diff = _model.getDegrees();

                    // Both tests must pass: the value must differ beyond the delta and by more
                    // than half a degree. The slider holds whole degrees, so when updateFields
                    // rounds 45.3 to 45, the event that follows sees a 0.3 gap and leaves the
                    // model at 45.3.
                    if ( !_model.equalWithinDelta(value, false)
                            && Math.abs(diff - value) > 0.5f ) {
                        _model.setDegrees(value);
                    }
                }
            }
        });

        sliderPanel.add( _slider, BorderLayout.CENTER );
        panel.add(sliderPanel);

        // *************************** //
        // Buttons
        // *************************** //

        JPanel buttons = new JPanel();
        buttons.setLayout(new BorderLayout());

        _resetButton = new JButton("Reset");
        _resetButton.setToolTipText("Resets degrees to initial value (0)");
        _resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Reset goes through the model, and the widgets update from the event it fires.
                reset();
            }
        });

        buttons.add(_resetButton, BorderLayout.CENTER);

        panel.add(Box.createVerticalStrut(3));
        panel.add(buttons);

        // The whole column is added to this panel as one child.
        add(panel);

    }

    // ******************************************** //
    //                  Controls //
    // ******************************************** //

    public void setModel(RotationModel model) {
        // A null model is rejected before the old one is touched, so the panel stays registered on
        // its current model.
        if ( model == null ) {
            throw new IllegalArgumentException(className_
                    + "::setModel(): Cannot set model to null.");
        }

        // Moves the listener from the old model to the new one, so events from the old model stop
        // reaching this panel.
        _model.removePropertyChangeListener(this);
        _model = model;
        _model.addPropertyChangeListener(this);
    }

    public RotationModel getModel() {
        return _model;
    }

    /**
     * The model sets zero radians and fires an event only if the angle was not already within
     * delta of zero.
     */
    public void reset() {
        _model.reset();
    }

    // ******************************************** //
    //     PropertyChangeListener implementation //
    // ******************************************** //

    public void propertyChange(PropertyChangeEvent evt) {

        String propertyName = evt.getPropertyName();
        // Only the angle event is handled, and the name test ignores case.
        if ( propertyName.equalsIgnoreCase("rotation_angle") ) {
            float newVal = ((Float) evt.getNewValue()).floatValue();
            String newValue = newVal + "";
            // See if we can avoid an UI update
            String rads = _radiansField.getText();
            // The refresh is skipped only when the radians field already shows the exact string
            // form of the new value.
            if ( rads == null || rads.equals("") || !rads.equals(newValue) ) {
                updateFields();
            }
        }
    }

    // ******************************************* //
    //                  Helpers //
    // ******************************************* //

    /**
     * Updates degrees, radians, and slider with current value of rotation.
     * 
     */
    protected void updateFields() {
        float radians = _model.getRadians();
        float degrees = _model.getDegrees();
        // Rounds to a whole degree for the integer slider. For positive values, adding 0.5 and
        // truncating rounds to nearest, so 45.6 gives 46. The cast truncates toward zero, so
        // negative values take an extra -1: -90 gives (int)(-89.5) = -89, then -90.
        int sspin = (int) (degrees + 0.5f);
        if ( degrees < 0.0f )
            sspin -= 1;

        _radiansField.setText(radians + "");
        _degreesField.setText(degrees + "");
        _slider.setValue(sspin);
        
        // clearSelection drops the earlier preset. After that, only a button whose target equals
        // the degrees exactly is marked, so any other angle leaves no preset selected.
        _radiGroup.clearSelection();
        _resetRadio.setSelected(degrees==0);
        _rotateLeftRadio.setSelected(degrees==-1*rotate90);
        _rotateRightRadio.setSelected(degrees==rotate90);
        _flipRadio.setSelected(degrees==2*rotate90);

    }

    /**
     * Maps each preset's action command to a setDegrees call, and acts only when that button is
     * selected.
     */
    class RadioListener implements ActionListener{

        public void actionPerformed(ActionEvent event){
            String command = event.getActionCommand();
            if (command.equals(_resetRadio.getActionCommand())){
                if(_resetRadio.isSelected())
                    _model.setDegrees(0);
            }
            else if (command.equals(_rotateLeftRadio.getActionCommand())){
                // -90 degrees lies inside the model's range and is stored as -PI/2 unchanged.
                if(_rotateLeftRadio.isSelected())
                    _model.setDegrees(-1*rotate90);
            }
            
            else if (command.equals(_rotateRightRadio.getActionCommand())){
                if(_rotateRightRadio.isSelected())                
                _model.setDegrees(rotate90);
            }
            else if (command.equals(_flipRadio.getActionCommand())){
                // 180 degrees converts to PI radians. The model only wraps values whose magnitude
                // exceeds PI, so a flip is stored as +PI.
                if(_flipRadio.isSelected())                
                _model.setDegrees(2*rotate90);
            }
            
        }
    }
    
    
    
    
    /**
     * Standalone harness that shows the panel with its own default model in a frame that exits the
     * program when closed.
     */
    public static void main(String[] args) {
        JFrame gui = new JFrame("Unit Test");
        gui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        RotationController panel = new RotationController();
        gui.getContentPane().add(panel);
        gui.pack();
        gui.show();
    }

}
