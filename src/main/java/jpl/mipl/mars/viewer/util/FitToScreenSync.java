package jpl.mipl.mars.viewer.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.SwingOnce;

/**
 * Synchronizes the zoom factor to fit the currently viewable/displayable area,
 * using the calculations of a {@link FitToScreenCalculator} delegate.
 * <p> 
 * Adjustments via the active/visible image size and the active/visible 
 * display window size are calculated and adjusted accordingly.
 * <p>
 * Since this class is designed to be used over multiple different render/draw
 * centric classes, all references and state used should be kept internal.
 * Outside classes should avoid making methods to expose these states.
 */
public class FitToScreenSync {

	/**
	 * Model used to obtain user settings for the application
	 */
	private PropertyManager appModel;

	/**
	 * Delegate used to obtain render-type dependent data.
	 */
	private static FitToScreenCalculator calculator;

	/**
	 * Helper for our AWT one-time single Swing/AWT calls.
	 */
	private SwingOnce swingOnce;
	
	/**
	 * Whether to use SwingOnce for calculations 
	 */
	private boolean swingOnceEnabled = false;

	private static FitToScreenSync __INSTANCE;

	/**
	 * Returns null until setCalculator has been given a non-null calculator, so the calculator
	 * must be set first.
	 */
	public synchronized static FitToScreenSync getInstance() {
		if (calculator == null) {
			System.err.println(
					"Warning: A FitToScreenSync was built with a null calculator");
			return null;
		}

		if (__INSTANCE == null) {
			__INSTANCE = new FitToScreenSync();
		}

		return __INSTANCE;
	}

	/**
	 * Private constructor; use {@link #getInstance()}.
	 * <p>
	 * The calculator is static and shared by the instance of this class.
	 * 
	 */
	private FitToScreenSync() {
		init();
	}

	/**
	 * The calculator is static, so replacing it takes effect at once for the existing instance.
	 */
	public static void setCalculator(FitToScreenCalculator newCalculator) {
		calculator = newCalculator;
	}

	public static FitToScreenCalculator getCalculator() {
		return calculator;
	}

	protected void init() {
		appModel = ApplicationPropertyManager.get();
		// Without an application model no property events arrive and nothing reacts.
		if (appModel != null) {
			appModel.addPropertyChangeListener(new ModelListener());
		}

		swingOnce = new SwingOnce();

		checkOverrides();
	}

	protected void checkOverrides() {
		// Only the value "true" (any case) switches deferred work to SwingOnce; anything else
		// keeps SwingUtilities.invokeLater.
		String p = System.getProperty("miv.zoom.fit.swingonce");
		if (p != null) {
			if (Boolean.parseBoolean(p)) {
				swingOnceEnabled = true;
			}
		}
	}

	public static void main(String[] args) {
	}

	/**
	 * @return the multiplier/ratio area factor that will indicate how much zooming 
	 * in or out is needed for fit-to-screen zoom height/width by area.  A returned 
	 * value of 1.0 indicates a "normal" 1:1 pixel display for the image and 
	 * the rendering panel.  This calculation is really only concerned with the 
	 * pixel coordinate mapping.
	 */
	public float getFitScreenZoomArea() {
		return calculator.getImageDisplayRatio();
	}
	
	public float getFitScreenZoomWidth() {
		return calculator.getImageDisplayWidthRatio();
	}

	public float getFitScreenZoomHeight() {
		return calculator.getImageDisplayHeightRatio();
	}

	protected void reactToImageNode() {				/* Changing image file */

		// A new image either resets the zoom to 1.0 or is refit to the current zoom mode, never
		// both.
		if (calculator.shouldResetZoom()) {
			resetZoomFactorLater();
		} else {
			reactLater();
		}
	}

	protected void reactToZoomMode() { /* Changing zoom mode */
		reactLater();
	}

	/**
	 * Resets the global zoom factor to 1.0, which is the unzoom factor.
	 * Asynchronously calls {@link #resetZoomFactorNow()} later.
	 */
	protected void resetZoomFactorLater() {
		Runnable r = new Runnable() {
			public void run() {
				resetZoomFactorNow();
			}
		};
		// The reset is deferred rather than done inside the property change event that triggered
		// it.
		if (swingOnceEnabled) {
			swingOnce.runLater(r);
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * Resets the global zoom factor to 1.0, which is the unzoom factor.
	 */
	protected void resetZoomFactorNow() {
		appModel.setProperty("zoom_factor", 1.0f);
	}

	/**
	 * Asynchronously calls {@link #reactNow()} later.
	 */
	protected void reactLater() {
		Runnable r = new Runnable() {
			public void run() {
				reactNow();
			}
		};
		if (swingOnceEnabled) {
			swingOnce.runLater(r);
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * React to image-change and zoom-mode-change events.  Use the zoom mode
	 * to adjust the current zoom factor, bounded by the min and max zoom.
	 */
	protected void reactNow() {
		// -1 means no fit was computed; calculators also return -1 when sizes are unknown, and
		// such results are never applied.
		float zoomFit = -1;
		float maxZoom = 64.0f;
		float minZoom = 0.02f;

		int zoomMode = getZoomMode();

		// Mode 1 fits by area, 2 by width, 3 by height; any other mode leaves the zoom unchanged.
		switch (zoomMode) {
			case 1 :

				zoomFit = getFitScreenZoomArea();

				break;

			case 2 :

				zoomFit = getFitScreenZoomWidth();

				break;

			case 3 :

				zoomFit = getFitScreenZoomHeight();

				break;

			default :

				// This will cause us not to zoom now
				break;
		}

		// Fits are clamped to 0.02..64: a calculated 100 becomes 64 with a warning.
		if (zoomFit != -1) {
			if (zoomFit > maxZoom) {
				System.out.println(
						"Warning: Calculated zoom " + zoomFit + " exceeds max bound of " + maxZoom + ".  Using the max instead.");
				zoomFit = maxZoom;
			}
			if (zoomFit < minZoom) {
				System.out.println(
						"Warning: Calculated zoom " + zoomFit + " exceeds min bound of " + minZoom + ".  Using the min instead.");
				zoomFit = minZoom;
			}

			setZoom(zoomFit);
		}
	}

	protected int getZoomMode() {
		return appModel.getIntProperty("zoom_mode");
	}

	protected boolean getZoomFitThumbnails() {
		return appModel.getBooleanProperty("zoom_fit_thumbnails");
	}

	protected void setZoom(float zoom) {
		if ((zoom != -1) && (zoom > 0.02f)) {
			appModel.setProperty("zoom_factor", zoom);
		}
	}

	class ModelListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			String eventName = event.getPropertyName();

			if (eventName.equals("active_image_node")) {
				RdrImageNode node = (RdrImageNode)event.getNewValue();

				// A null active node leaves the zoom unchanged.
				if (node != null) {
					reactToImageNode();
				}

			} else {
				if (eventName.equals("zoom_mode")) {
					Integer modeObj = (Integer)event.getNewValue();
					int mode = modeObj.intValue();

					// if zoom mode change is not "do nothing"
					if (mode != 0) {
						reactToZoomMode();
					}
				}
			}
		}
	}

}
