package jpl.mipl.jade.tools.stereo.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 *****************************************************************************************
 *
 * Main view is a container that invokes some dual panel capable viewer and 
 * attaches it to this view.
 * 
 * Focus on asymmetric dual panels only for now, sriped and cross channeled 
 * views under consideration.
 * 
 *****************************************************************************************
 */
public class MainView extends JPanel 
{
	IDualPanels activeView;
	PropertyManager model;
	StereoState stereoModel;

	DualPanelsManager dpManager;

	public MainView(PropertyManager appModel)
	{
		model = appModel;

		// Get the stereo model properties.  TODO, roll background renderer into this one
		stereoModel = (StereoState)model.getProperty("stereo_ui_model");

		init();
	}


    protected void init() 
    {
    	// Must exist before buildUi, because updateActiveView asks it for the panel.
    	dpManager = new DualPanelsManager(model);      
        buildUi();
        // Listener for notifications from the UI
        model.addPropertyChangeListener(new MainViewAppListener());
        stereoModel.addPropertyChangeListener(new MainViewStereoUiListener());

    }

    protected void buildUi()
    {
    	setLayout(new BorderLayout());
    	updateActiveView();
    }

    /**
	 * refresh, generic method to refresh itself
	 */
    public void refesh()
    {
    	if (activeView != null)
    	{
    		activeView.refreshImages();
    	}
    }

	/**
	 * updateActiveView, replaces the displayed panel with the one currently 
	 * selected by the dual panels manager, if it changed.
	 */
	protected void updateActiveView()
	{
		// Compared by reference, so asking again for the same panel changes nothing. The manager
		// must return a non-null panel here.
		IDualPanels test = dpManager.getPanel();
		if (test != activeView)
		{
			Component old = null;
			if (activeView != null) 
			{
				old = activeView.getPanel();
				// The old panel is removed first so CENTER holds only the new one.
				remove(old);
			}
			activeView = test;
			// TODO, something is happening here, sometimes a centerpanel flashes wide open when it is initialized
			add(activeView.getPanel(), BorderLayout.CENTER);   

			// Sync up the view with the model
			refreshImages();

			// And lay out the new panel
			activeView.getPanel().invalidate();
			activeView.getPanel().revalidate();
		}
	}
	
	protected void refreshImages()
	{
		// Notify and update with the current stereo stereoImageModel
    	ContentTriple contentTriple = (ContentTriple)model.getProperty("content_triple");
		// Nothing is pushed until content_triple has been set in the model.
		if (activeView != null && contentTriple != null)
		{
			activeView.setImages(contentTriple);
		}
	}
	
	class MainViewAppListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent e) 
		{
			// Property names are matched case-insensitively.
			if (e.getPropertyName().equalsIgnoreCase("content_triple"))
			{
				refreshImages();
			}
		}
	};
	

	class MainViewStereoUiListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent e) 
		{
			if (e.getPropertyName().equalsIgnoreCase("stereo_panels_view_mode"))
			{
				// A view-mode change swaps the displayed panel only if the manager now returns a
				// different one.
				updateActiveView();
			}
		}
	};
}
