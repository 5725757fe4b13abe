/*
 * Builds a panel whose horizontal and vertical sliders set the right image offset in a stereo
 * model, with a Reset button that returns both sliders to zero. Slider moves reach the stereo
 * model through one shared change listener, and right_offset events from that model move the
 * sliders back, so the two stay in step both ways. A listener on the property manager resizes both
 * slider ranges to half the right image size whenever content_triple changes.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.ui.EEDialog;

public class DisparityControlPanel extends JPanel  {

    /**
     * Supplies the stereo_ui_model and application_main_frame properties and fires the
     * content_triple events that drive the slider ranges.
     */
    PropertyManager model;
    /**
     * Taken from the stereo_ui_model property in init; the cast fails if that property holds
     * another type, and buildUi needs it set, so init must run first.
     */
    StereoState stereoModel;
    
    JSlider _hdispSlider;
    JSlider _vdispSlider;
    JButton _resetButton;
    
    /**
     * Fallback half-range used when no right image is available; it matches the ±256 range the
     * sliders start with.
     */
    final static int DEFAULT_RANGE = 256;
    int xDisparityValue; 
    int yDisparityValue;

    public DisparityControlPanel(PropertyManager model) {
        this.model = model;
        init();
    }

    protected void init() {
        Object o = model.getProperty("stereo_ui_model");
        stereoModel = (StereoState)o;
        buildUi();
    }

    protected void buildUi() {
        JPanel c = this;
        c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));

        _hdispSlider = new JSlider(JSlider.HORIZONTAL,-256,256,0);
        _vdispSlider = new JSlider(JSlider.HORIZONTAL,-256,256,0);

        // The constructor takes the vertical slider first, then the horizontal one.
        ViewportSliderListener xsList = new ViewportSliderListener(_vdispSlider,_hdispSlider, stereoModel);
        _hdispSlider.addChangeListener(xsList);
        _vdispSlider.addChangeListener(xsList);
        model.addPropertyChangeListener(new ModelDisparitySyncListener());
        stereoModel.addPropertyChangeListener(new StereoModelDisparitySyncListener(_vdispSlider,_hdispSlider, stereoModel));
        
        _resetButton = new JButton("Reset");
        
        _resetButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Each setValue fires the slider listener on its own, so the model first gets (0,
                // current y) and then (0, 0).
                _hdispSlider.setValue(0);
                _vdispSlider.setValue(0);
            }
            
        });
        _resetButton.setToolTipText("Reset disparity sliders to default");

        JPanel topP = new JPanel();
        topP.setLayout(new BoxLayout(topP, BoxLayout.X_AXIS));
        JLabel lbl = new JLabel ("Disparity Adjustment");
        //  Spacing
        topP.add(Box.createHorizontalStrut(10));
        topP.add(lbl);
        topP.add(Box.createHorizontalGlue());

        topP.add(_resetButton);
        topP.add(Box.createHorizontalStrut(10));

        JPanel xdP = new JPanel();
        JLabel xdLabel = new JLabel("H:");
        String xdLabelTip = "Adjust horizontal disparity";
        xdP.setToolTipText(xdLabelTip);
        xdP.add(xdLabel);
        _hdispSlider.setToolTipText(xdLabelTip);
        xdP.add(_hdispSlider);

        JPanel ydP = new JPanel();
         String ydLabelStr = "Adjust vertical disparity";
        JLabel ydLabel = new JLabel("V:");
        ydP.setToolTipText(ydLabelStr);
        ydP.add(ydLabel);
        _vdispSlider.setToolTipText(ydLabelStr);
        ydP.add(_vdispSlider);

        String tipStr = "Manually adjust horizontal/vertical disparity";
       c.setToolTipText(tipStr);

        c.add(topP);
        c.add(xdP);
        c.add(ydP);
        
        buildUiEE();
    }
    /**
     * The dialog is placed relative to the application main frame when the model provides a
     * Component, and relative to this panel otherwise.
     */
    protected void buildUiEE() {
        EEDialog ee = new EEDialog();
        
        ee.setRelativeComponent(this);
        Object o = model.getProperty("application_main_frame");
        if (o instanceof Component) {
            ee.setRelativeComponent((Component) o);
        }
        
        // Attach the dialog's key listener to one of the controls, picked by the current time
        long lMod = System.currentTimeMillis()%3;
        if ( lMod==0 ) {
            _resetButton.addKeyListener(ee);
        }
        if ( lMod==1 ) {
            _hdispSlider.addKeyListener(ee);
        }
        if ( lMod==2 ) {
            _vdispSlider.addKeyListener(ee);
        }
  
    }

    /**
     * Only the maximum is compared, because the minimum is always set to its negative and the
     * range stays symmetric. If the new range is narrower than the current value, JSlider clamps
     * the value, which fires the slider listener and updates the model offset.
     */
    protected void updateRanges(int xmax, int ymax) {
        if ( xmax != _hdispSlider.getMaximum()) {
            _hdispSlider.setMaximum(xmax);
            _hdispSlider.setMinimum(-1*xmax);
        }
        if ( ymax!=_vdispSlider.getMaximum() ) {
            _vdispSlider.setMaximum(ymax);
            _vdispSlider.setMinimum(-1*ymax);
        }
    }
    /**
     *  Pushes the current slider values into the stereo model
     *  as the right image offset whenever either slider changes.
     *
     */
    class ViewportSliderListener implements ChangeListener {
        JSlider vSlider;
        JSlider hSlider;
        StereoState panelModel;
        
        public ViewportSliderListener(JSlider vs, JSlider hs, StereoState m) {
            vSlider = vs;
            hSlider = hs;
            panelModel = m;
        }
        
        @Override
        public void stateChanged(ChangeEvent e) {
            // Both sliders share this listener, so events from any other source are ignored.
            if (e.getSource() != hSlider && e.getSource() != vSlider) {
                return;
            }
            int xv = hSlider.getValue();
            int yv = vSlider.getValue();
            // Both sliders are read together, so the offset always pairs the current horizontal
            // and vertical values.
            Point2D newOffset = new Point2D.Double((double)xv,(double)yv);
            panelModel.setRightOffset(newOffset);

        }
        

    }
    /**
     *  Listens to right offset changes in the stereo model
     *  and moves the sliders to match.
     *
     */
    class StereoModelDisparitySyncListener implements PropertyChangeListener {

        JSlider vSlider;
        JSlider hSlider;
        StereoState panelModel;
        
        public StereoModelDisparitySyncListener(JSlider vs, JSlider hs, StereoState m) {
            vSlider = vs;
            hSlider = hs;
            panelModel = m;
        }
        
        @Override
        public void propertyChange(PropertyChangeEvent e) {
            
            String name = e.getPropertyName();
            // Setting a slider fires the change listener, which sends the offset back to the
            // model. A slider whose value does not change fires nothing, which ends that round
            // trip.
            if (name.equalsIgnoreCase("right_offset")) {
                Point2D p = (Point2D)e.getNewValue();
                if ( p!=null) {
                    // The cast truncates toward zero, so an offset of (3.7, -3.7) moves the
                    // sliders to 3 and -3.
                    hSlider.setValue((int)p.getX());
                    vSlider.setValue((int)p.getY());
                }
                
            }
        }
        
    }
    /**
     * Listens to model property changes and sets the range of values appropriately
     * for the L/R image
     *
     */
    class ModelDisparitySyncListener implements PropertyChangeListener {
        
        public ModelDisparitySyncListener() {
        }
        
        
        @Override
        public void propertyChange(PropertyChangeEvent e) {
            String name = e.getPropertyName();
            
            if (name.equalsIgnoreCase("content_triple")) {
                ContentTriple triple = (ContentTriple) e.getNewValue();
                RdrImageContent right = null;

                int xdisp = DEFAULT_RANGE;
                int ydisp = DEFAULT_RANGE;
                if (triple != null && triple.getRightImage() != null) {
                    right = triple.getRightImage();
                    int imheight = right.getImage().getHeight();
                    int imwidth = right.getImage().getWidth();

                    // Example: a 1024x768 right image gives ±512 horizontally and ±384 vertically.
                    // A null triple or a missing right image keeps the ±256 default.
                    xdisp = imwidth/2;
                    ydisp = imheight/2;
                }
                updateRanges(xdisp, ydisp);

            }

        }
    }

}
