/*
 * Keeps the application's "zoom_factor" matched to the fit-to-screen mode. A single instance, made
 * on the first getInstance call, registers on the ApplicationPropertyManager model. It reacts when
 * a content triple with a left image arrives or when "zoom_mode" changes to a non-zero value. Each
 * reaction is deferred through SwingOnce; when it runs, reactNow reads the zoom mode, asks
 * FitToScreenCalculator for the matching ratio and stores it only if positive.
 */
package jpl.mipl.jade.tools.stereo.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.jade.tools.stereo.api.GridableContentTriple;
import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.SwingOnce;

/**
 * Listens to changes to a content triple and then updates the zoom factor.
 */
public class FitToScreenSync {
    private PropertyManager appModel;
    private FitToScreenCalculator calculator;
    private SwingOnce swingOnce;
    
    /**
     * Created lazily under the class lock in getInstance, so concurrent first calls share one
     * instance.
     */
    private static FitToScreenSync __INSTANCE;
    
    /**
     * Starts true. The system property "miv.zoom.fit.thumbnails" set to "true" turns it off, and
     * any other value turns it on.
     */
    protected boolean resetForThumbnails = true;
    
    public static synchronized FitToScreenSync getInstance() {
        if (__INSTANCE == null) {
            __INSTANCE = new FitToScreenSync();
        }
        
        return __INSTANCE;
    }
    
    private FitToScreenSync() {
        init();
        checkForOverrides();
    }
    
    /**
     * The calculator and the model listener are set up only when an application model exists at
     * construction time.
     */
    protected void init() {
        checkForOverrides();
        this.appModel = ApplicationPropertyManager.get();
        if (this.appModel != null) {
            this.calculator = new FitToScreenCalculator(this.appModel);
            this.appModel.addPropertyChangeListener(new ModelListener());
        }
        
        this.swingOnce = new SwingOnce();
    }
    
    protected void checkForOverrides() {
        String valueStr = System.getProperty("miv.zoom.fit.thumbnails");
        if (valueStr != null) {
            boolean value = Boolean.parseBoolean(valueStr);
            resetForThumbnails = !value;
        }
    }
    
    public static void main(String[] args) {
        
    }
    
    public float getFitScreenZoomArea() {
        float zoom = this.calculator.getImageDisplayRatio();
        return zoom;
    }
    
    public float getFitScreenZoomWidth() {
        return this.calculator.getImageDisplayWidthRatio();
    }
    
    public float getFitScreenZoomHeight() {
        return this.calculator.getImageDisplayHeightRatio();
    }
    
    /**
     * Re-reads the triple from the model rather than taking it from the event, so a reaction is
     * scheduled only if a triple with a left image is still there.
     */
    protected void reactToImageTriple() {
        GridableContentTriple triple = (GridableContentTriple) this.appModel
        .getProperty("content_triple");
        
        if ((triple == null) || (triple.getLeftImage() == null))
            return;
        
        reactLater();
    }
    
    protected void reactToZoomMode() {
        reactLater();
    }
    
    protected void resetZoomFactorLater() {
        Runnable resetAction = new Runnable() {
            public void run() {
                float zoom = 1.0f;
                FitToScreenSync.this.appModel.setProperty("zoom_factor",zoom);
            }
        };
        
        swingOnce.runLater(resetAction);
    }
    
    protected void reactLater() {
        Runnable resetAction = new Runnable() {
            public void run() {
                reactNow();
            }
        };
        
        swingOnce.runLater(resetAction);
    }
    
    /**
     * Any mode other than 1, 2 or 3, or a missing size, leaves zoom at -1 and the zoom factor
     * untouched. For example, an 800 x 600 panel and a 1024 x 1024 left image give 0.5859375 in
     * mode 1 and 0.78125 in mode 2.
     */
    protected void reactNow() {
        float zoom = -1.0f;
        int zoomMode = getZoomMode();
        // 1 = fit whole image, 2 = fit width, 3 = fit height
        switch (zoomMode) {
            case 1:
                zoom = FitToScreenSync.this.getFitScreenZoomArea();
                break;
            case 2:
                zoom = FitToScreenSync.this.getFitScreenZoomWidth();
                break;
            case 3:
                zoom = FitToScreenSync.this.getFitScreenZoomHeight();
                break;
        }
        
        if (zoom != -1) {
            setZoom(zoom);
        }
    }
    
    protected int getZoomMode() {
        int mode = this.appModel
        .getIntProperty("zoom_mode");
        return mode;
    }
    
    /**
     * Also drops zero and negative values, so only a real scale reaches "zoom_factor".
     */
    protected void setZoom(float zoom) {
        if ((zoom != -1) && (zoom > 0.0f)) {
            this.appModel.setProperty("zoom_factor", zoom);
        }
    }
    
    class ModelListener implements PropertyChangeListener {
        
        /**
         * @see java.beans.PropertyChangeListener#propertyChange(PropertyChangeEvent)
         */
        public void propertyChange(PropertyChangeEvent evt) {
            String property = evt.getPropertyName();
            
            if (property.equals("content_triple")) {
                GridableContentTriple triple = (GridableContentTriple) (evt
                        .getNewValue());
                
                if ((triple == null) || (triple.getLeftImage() == null))
                    return;
                
                reactToImageTriple();
            } else if (property.equals("zoom_mode")) {
                // Assumes the new value is an Integer. Mode 0 causes no recomputation.
                int zoomMode = ((Integer)evt.getNewValue()).intValue();
                
                if (zoomMode != 0) { 
                    reactToZoomMode();
                }
            }
        }
    }
}
