package jpl.mipl.mars.viewer.ui;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Window;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This class contains various useful GUI utilities.
 */
public class GuiUtils {
	
    /**
     * Icon resource path set by setWindowIcons. When it is null, setWindowIcon(Window) uses the
     * bundled logo, but applyIconToAllWindows does nothing.
     */
    static String logo_location = null;
	
	public GuiUtils(){
		
	}
	
	/**
	 * Create and return a simple text message display panel. 
	 * All text is horizontally centered in the panel.
	 * 
	 * @param msg String to display
	 * @return simple JPanel containing msg label.
	 */
	public static JPanel createMessagePanel(String msg){
		
		final JPanel infoPanel = new JPanel();
		final JLabel   infoLabel = new JLabel(msg);
		infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		infoPanel.setLayout(new BorderLayout());
		infoPanel.add(infoLabel, BorderLayout.CENTER);
		return infoPanel;
	}

	/**
	 * Limits the max size of a panel to its preferred size and pads it
	 * with vertical glue.
	 * 
	 * @param panel panel to constrain
	 * @return wrapping panel
	 */
	public static JPanel shrinkPanelVertical(JPanel panel){
		final JPanel vp = new JPanel();
		vp.setLayout(new BoxLayout(vp, BoxLayout.Y_AXIS));
		vp.add(panel);
		// The cap is the preferred size at the time of the call. Later growth of the panel's
		// content is not picked up, and the glue takes the remaining space.
		panel.setMaximumSize(panel.getPreferredSize());	
		vp.add(Box.createVerticalGlue());
		return vp;
	}
	
	/**
	 * Limits the max size of a panel to its preferred size and pads it
	 * with horizontal glue.
	 * 
	 * @param panel panel to constrain
	 * @return wrapping panel
	 */
	public static JPanel shrinkPanelHorizontal(JPanel panel){
		final JPanel hp = new JPanel();
		hp.setLayout(new BoxLayout(hp, BoxLayout.X_AXIS));
		hp.add(panel);
		panel.setMaximumSize(panel.getPreferredSize());
		hp.add(Box.createHorizontalGlue());
		return hp;
	}

	
    public static void setWindowIcon(Window window){
        String path = GuiUtils.logo_location;
        if(path == null)
            path = "/jpl/mipl/mars/viewer/resources/miv_logo_sm.png";
       	setWindowIcon(window, path);
    }
	
	/**
	 * Sets the icon for the given Window using the icon image found at the
	 * given resource path.  This method will do nothing if no resource
	 * can be found for the specified path.
	 * 
	 * @param window window to receive the icon
	 * @param path resource path of the icon image
	 */
	public static void setWindowIcon(Window window, String path){
    	// Class.getResource resolves a path without a leading slash relative to this class's
    	// package.
    	URL url = GuiUtils.class.getResource(path);
    	if(url == null)
    		return;
    	ImageIcon icon = new ImageIcon(url);
    	if(icon != null){
    		window.setIconImage(icon.getImage());
    	}
	}
    /**
     * Only records the path. No window changes until setWindowIcon(Window) or
     * applyIconToAllWindows reads it.
     */
    public static void setWindowIcons(String path){
    	logo_location = path;
    }
    
    
    /**
     * This method will attempt to set the IconImages for all JDialogs AND 
     * Windows currently instantiated for this VM.
     * 
     * @param icon icon to apply; if null, the configured logo location is used
     */
    public static void applyIconToAllWindows(ImageIcon icon) {
    	// The fallback applies only when no icon is passed and a location is set. A missing
    	// resource leaves the image null, and then no window is touched.
    	if(icon == null && logo_location != null){
    		try {
    			URL imageLocation = GuiUtils.class.getResource(logo_location);
    			if(imageLocation != null) icon = new ImageIcon(imageLocation);
    		} catch(Exception ex){
    			icon = null;
    		}
    	}
    	final Image image = icon == null? null : icon.getImage();
    	if(image != null){
    		Window [] windows = null;
    		try {
    			windows = Window.getWindows();
    		} catch (Exception ex){
    		   windows = new Window[0];
    		}
    		for(Window window : windows){
    			try {
    				// A failure on one window is swallowed so the remaining windows still get the
    				// icon.
    				window.setIconImage(image);
    			} catch(Exception ex) { }
    		}
    	}
    	if(image != null){
    		Window [] windows = null;
    		try {
    			windows = JDialog.getWindows();
    		} catch(Exception ex){
    			windows = new Window[0];
    		}
    		for(Window window : windows){
    			try {
    				window.setIconImage(image);
    			} catch(Exception ex) { }
    		}
    	}
    }
}
