package jpl.mipl.jade.viewer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.logging.LogManager;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.util.FramePreferences;

/**
 * The <code>ImageViewer</code> class creates a standalone image viewer for
 * browsing through a list of images.
 */
public class ImageViewer
{
	ImageViewPanel panel = null;
	JFrame frame = null;
	
	/**
	 * Constructor that starts the ImageViewer with the image selector
	 * dialog.
	 */
	public ImageViewer() 
	{
		// The order matters: init builds the frame that run fills and shows, and the image
		// selection is queued only after that.
		init();
		panel = new ImageViewPanel();
		run();
		showFileSelectorLater();
	}
	
	/**
	 * Constructor that starts the ImageViewer with the specified 
	 * image and type.
	 * 
	 * @param image - the path of the image to open.
	 * @param imageType - the type of the image.
	 */
	public ImageViewer(String image, String imageType)
	{
		init();
		panel = new ImageViewPanel();
		run();
		openInitialImageLater(image, imageType, null, null);
	}
	
	/**
	 * Constructor that starts the ImageViewer with the specified 
	 * image and source image and types.
	 * 
	 * @param image - the path of the image to open.
	 * @param imageType - the type of the image.
	 * @param source - the path of the source image.
	 * @param sourceType - the type of the source image.
	 */
	public ImageViewer(String image, String imageType, 
		String source, String sourceType)
	{
		init();
		panel = new ImageViewPanel();
		run();
		openInitialImageLater(image, imageType, source, sourceType);
	}
	
	/**
	 * Open the specified image.
	 * 
	 * @param image - the path of the image to open.
	 * @param imageType - the type of the image.
	 * @param source - the path of the source image.
	 * @param sourceType - the type of the source image.
	 */
	protected void openInitialImageLater(final String image, 
		final String imageType, final String source, final String sourceType)
	{
		// Queued on the event thread, so it runs after the constructor returns and the frame is
		// visible.
		SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run()
      {
        panel.openInitialImage(image, imageType, source, sourceType);
      }
		});
	}
	
	/**
	 * Show the file selector.
	 */
	protected void showFileSelectorLater()
	{
		SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run()
      {
        panel.showFileSelector();
      }
		});
	}
	
	/**
	 * Create the frame and set the size and location. 
	 */
	protected void init()
	{
		// Create the frame
		frame = new JFrame("JADE Image Viewer");
		// Closing this window ends the whole JVM.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Container dialogContentPane = frame.getContentPane();
		dialogContentPane.setLayout(new BorderLayout());
		
		// Make sure that normal icon replaces Java icon for this window.
		GuiUtils.setWindowIcons(Constants.LOGO_SMALL_LOCATION);
		GuiUtils.setWindowIcon(frame);
		
		// Popup menus are heavyweight by default, unless the
		// system property says otherwise.
		boolean lightweight = false;
		// getProperty may throw SecurityException; the popups then stay heavyweight.
		try
		{
			String value = System.getProperty("miv.popupmenu.lightweight");
			if (value != null)
			{
				// Only "true", in any case, gives lightweight; any other value gives heavyweight.
				lightweight = Boolean.parseBoolean(value);
			}
		}
		catch (Exception ex)
		{
			// Ignore this.
		}
		// This only affects popups created after this call, so it stays in init, before the panel
		// exists.
		JPopupMenu.setDefaultLightWeightPopupEnabled(lightweight);
    
    // Make sure this initialized.
    LogManager.initialize();
	}
	
	/**
	 * Set up preferences.
	 */
	protected void handlePreferences()
	{
		// Listen for changes in position and size so that it can be saved.
		final String packageName = getClass().getPackage().getName();
		
		// Load frame preferences.
		FramePreferences.applyPreferences(packageName, frame);
		final JFrame myFrame = frame;
		frame.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentMoved(ComponentEvent e)
      {
				if (e.getComponent() == myFrame)
				{
				}
				// This saves on every move or resize event.
				FramePreferences.savePreferences(packageName, myFrame);
      }

      @Override
      public void componentResized(ComponentEvent e)
      {
				if (e.getComponent() == myFrame)
				{
				}
				FramePreferences.savePreferences(packageName, myFrame);
      }
		});
	}
	
	/**
	 * Run the viewer. 
	 */
	protected void run()
	{
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		// pack lays out the panel, and setSize then replaces the packed size with the 860x740
		// default.
		frame.pack();
		frame.setSize(860, 740);
		// This runs after setSize so that saved size and position override the default, and before
		// setVisible so the frame first appears with them.
		handlePreferences();
		frame.setVisible(true);
	}
	
	/**
	 * Main method to run the viewer. 
	 * 
	 * @param args
	 */
	public static void main(String args[])
	{
		String usage = 
				  "Usage: \n\n" +
					"   java jpl.mipl.jade.viewer.ImageViewer\n" +
					"   java jpl.mipl.jade.viewer.ImageViewer [image] \n" +
					"   java jpl.mipl.jade.viewer.ImageViewer [image] [imgType]\n" +
					"   java jpl.mipl.jade.viewer.ImageViewer [image] [imgType] " +
						   "[bgimage]\n" +
					"   java jpl.mipl.jade.viewer.ImageViewer [image] [imgType] " +
					       "[bgimage] [bgType]\n" +
					" \nParameters: \n\n" +
					"   image   - image path\n" +
					"   imgType - image type\n" +
					"   bgimage - background image path\n" +
					"   bgType  - background image path type. (See API)\n";
		// A 256 KB reserve, dropped on OutOfMemoryError so the error report has room to run.
		byte[] buffer = new byte[256*1024];  // Reserve some memory now.
		try
		{
			// Argument count selects the mode: 0 opens the selector, 1 to 4 set image, type,
			// background and background type. More than 4 exits with status 1.
			if (args.length == 0)
			{
				new ImageViewer();
			}
			else if (args.length == 1)
			{
				buffer = null;  // Give up some memory now.
				String param = args[0];
				if (
						param.equalsIgnoreCase("help") ||
						param.equalsIgnoreCase("h") ||
						param.equalsIgnoreCase("-help") ||
						param.equalsIgnoreCase("-h") ||
						param.equals("-?") ||
						param.equals("?")
				)
				{
					System.err.println("\n" + usage);
					System.exit(0);
				}
				else
				{
					// A lone image argument gets DEFAULT_IMAGE_NAME as its type.
					new ImageViewer(args[0], Constants.DEFAULT_IMAGE_NAME);
				}
			}
			else if (args.length == 2)
			{
				new ImageViewer(args[0], args[1]);
			}
			else if (args.length == 3)
			{
				new ImageViewer(args[0], args[1], args[2], Constants.DEFAULT_SOURCE_TYPE);
			}
			else if (args.length == 4)
			{
				new ImageViewer(args[0], args[1], args[2], args[3]);
			}
			else
			{
				System.err.println();
				System.err.println(
						"ImageViewer::main: *** Error - incorrect usage.\n" + usage);
				System.exit(1);
			}
		}
		catch (OutOfMemoryError ex)
		{
			buffer = null;  // Give up some memory now.
			System.gc();
			System.err.println(
				"\nError:\tOut of memory.  Current limit is " + Runtime.getRuntime().maxMemory() + " bytes.");
			System.err.println(
				"\tIncrease limit with Java option -mx<###>M, where\n" +
				"\t<###> is the number of megabytes.");
			System.err.println("\tExample: java -mx512M jpl.mipl.jade.viewer.ImageViewer ...");
			System.err.println("\nApplication exiting...\n");
			System.exit(1);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.err.println("Exception occurred! Application exiting...");
			System.exit(1);
		}		
	}
}
