package jpl.mipl.jade.tools.stereo.ui;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import jpl.mipl.jade.jadis.StereoJFrame;
import jpl.mipl.jade.tools.stereo.api.ApplicationModel;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.MarsImageViewer;

/**
 * The base GUI frame for the SITH Viewer.
 *  
 */
public class SithFrame {
	
	//the main title for the frame
	String title="StereoViewer";
	
	//the main panel for the application
	MainPanel panel = null;
	
	//the main window for the stereo viewer
	StereoJFrame frame = null;
	
	//the main application model which allows application objects to access data
	ApplicationModel appModel = null;
	
	public SithFrame() {
		init();
	}
	
	protected void init() {
		appModel = new ApplicationModel();
		
		// createFrame() reads "stereo_ui_model" from appModel, so the model must exist before the
		// frame.
		frame=createFrame();
		appModel.setProperty("application_main_frame",frame);
		
		URL urli = MarsImageViewer.class.getResource("/jpl/mipl/jade/tools/stereo/resources/sith_logo_sm.png");
		if (urli != null) {
			ImageIcon ico = new ImageIcon(urli);
			if (ico != null) {
				frame.setIconImage(ico.getImage());			
			}
		}
		
		// The panel is built after the frame is stored in the model under
		// "application_main_frame".
		panel=new MainPanel(appModel);
		frame.getContentPane().add(panel, BorderLayout.CENTER);
	}
	
	protected StereoJFrame createFrame() {
		StereoJFrame f = new StereoJFrame("SITH Viewer v. 1.0.8");
		
		RepaintManager curRepaintManager = RepaintManager.currentManager(f);
		// The current RepaintManager is shared, so this turns off double buffering beyond this
		// frame as well.
		curRepaintManager.setDoubleBufferingEnabled(false);

		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		f.getContentPane().setLayout(new BorderLayout());
		
		//now reset the frame based on system properties. The default is
		//hardware stereo, falling back to anaglyph when no stereo hardware
		//is available.
		StereoState stState = (StereoState) appModel.getProperty("stereo_ui_model");
		//6 = hardware stereo mode
		int s=6;
		int mode = getStereoModeFromSystem();
		//4 = no mode requested through the system property
		if (mode!=4) {
			s=mode;
		}
		// Hardware stereo, whether the default or asked for, falls back to anaglyph when the frame
		// reports no stereo hardware.
		if (s==6) {
			if (!f.isStereoHardwareAvailable()) {
				//5 = anaglyph stereo mode
				s=5;
			}
		}
		// Keeps the stereo model's mode in step with what the frame is actually set to.
		if (s!=stState.getStereoMode()) {
			stState.setStereoMode(s);
		}
		f.setStereoMode(s);
		
		
		
		return f;
	}
	
	/**
	 * Returns the application model (internally created at the momement) and retuired
	 * by the application classes to get data. Also other data items can be added by external
	 * objects that wish to interact with the application in the future.
	 * 
	 * @return the application model for the system
	 */
	public ApplicationModel getApplicationModel() {
		return appModel;
	}
	
	public StereoJFrame getApplicationFrame() {
		return frame;
	}
	
	/**
	 * Creates and displays the file loading dialog and triggers the loading
	 * of all data for stereo once a complete image triple has been loaded.
	 */
	public void requestFileSelector() {
		
		// Returns at once. The selector is shown later on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				panel.showFileSelector();
			}
		});
		
		
	}
	
	/**
	 * Returns the system property <code>sith.stereo.mode</code>
	 * to see what mode of stereo viewing the system has been set up
	 * for. This can be <code>hardware</code> (or <code>gl</code>) or <code>anaglyph</code>.
	 * If there is no property set or it is not recognized, then 4 is
	 * returned, meaning no mode was requested.
	 * 
	 * @return the int code for the mode.
	 */
	protected int getStereoModeFromSystem() {
		int stereoMode=4;
		String mode=System.getProperty("sith.stereo.mode");
		if (mode!=null) {
			// Matching ignores case, so "GL" and "Anaglyph" are accepted too.
			if (mode.equalsIgnoreCase("hardware") || mode.equalsIgnoreCase("gl")) {
				stereoMode=6;
			} else if (mode.equalsIgnoreCase("anaglyph")) {
				stereoMode=5;
			}
		}
		return stereoMode;
	}
}
