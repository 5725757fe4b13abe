/*
 * Returns one of two dual-panel layouts, chosen by the stereo model's panel mode. Each is built on
 * first request and reused afterwards.
 */
package jpl.mipl.jade.tools.stereo.ui;

import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;

public class DualPanelsManager {

    StereoDualPanels stackedPair;
    AdjacentDualPanels adjacentPair;
    PropertyManager model;
    StereoState stereoModel;

    public DualPanelsManager(PropertyManager m) {
        model=m;
        init();
    }

    protected void init() {
        Object o;
        o = model.getProperty("stereo_ui_model");
        stereoModel = (StereoState)o;
    }
    
    public IDualPanels getPanel() {
        // Follows whatever view mode the stereo model holds at call time.
        return getPanel(stereoModel.getDualPanelViewMode());
    }
    public IDualPanels getPanel(StereoState.StereoPanelMode mode) {
        // mode of view / layout for dual panels
        IDualPanels dualPanels=null;
        // Only STEREO gives the stacked layout; every other mode, including null, falls to the
        // adjacent layout.
        if ( mode==StereoState.StereoPanelMode.STEREO ) {
            // stacked orientation
            dualPanels = getStackedImpl();
        } else {
            dualPanels = getAdjacentImpl();
        }         
        return dualPanels;
    }

    protected IDualPanels getStackedImpl() {

        // Stacked  orientation
        if (stackedPair==null) {
            stackedPair = new StereoDualPanels(model);
        }
        return stackedPair;
        
    }
    protected IDualPanels getAdjacentImpl() {

        if ( adjacentPair==null ) {
            adjacentPair = new AdjacentDualPanels(model);
        }
        // Applied on every request, not only on creation, so the cached instance follows the
        // current orientation in the stereo model.
        adjacentPair.setOrientation(stereoModel.getAdjacentOrientation());
        return adjacentPair;
    }
}
