package jpl.mipl.mars.viewer;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import jpl.mipl.mars.viewer.logging.LogManager;
import jpl.mipl.mars.viewer.ui.FrameFactory;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.FramePreferences;
import jpl.mipl.mars.viewer.util.IOutputRedirectHack;

/**
 * MarsImageViewer: top-level app class.
 *
 */
public class 
MarsImageViewer {

    JPanel panel = null;
    JFrame frame = null;
	
    /**
     * Constructor.
     *
     */
    public 
    MarsImageViewer() {
	init();
	panel = new MarsImageViewPanel();
	run();      
    } 

    /**
     * Constructor when set viewer is set directly to a file directory
     * (without prompting for root/type).
     *
     */
    public 
    MarsImageViewer(String location) {
	// Try to make sure location is valid.
	if (! FileResourceUtils.resourceExists(location) ) {
	    System.err.println();
	    System.err.println( "MarsImageViewer::main: *** Error: Location "
				+ location
				+ " does not exist\n"
				+ "Exiting..."
				);
	    System.exit(1);
	}
	init();
	panel = new MarsImageViewPanel(location);
	run();
    }
  
    /**
     * Constructor when set viewer is set directly to a file directory
     * and type (without prompting for root/type).
     *
     */
    public 
    MarsImageViewer(String location, String type) {
	// Try to make sure location is valid. 
	if (! FileResourceUtils.resourceExists(location) ) {
	    System.err.println();
	    System.err.println( "MarsImageViewer::main: *** Error: Location "
				+ location
				+ " does not exist\n"
				+ "Exiting..."
				);
	    System.exit(1);
	}

	init();
	panel = new MarsImageViewPanel(location, type);
	run();
    }


    /**
     * Global initialization.
     *
     */
    protected void
    init() {
	// The order matters. Redirect comes first so later output goes to the new streams. The look
	// and feel is set before the frame is built so the frame's components use it.
	checkOutputRedirect();
	setLookAndFeel();
	buildFrame();
	checkOverrides();
	initLogger();
    }


    /**
     * Build the main frame.
     *
     */
    protected void
    buildFrame() {
	FrameFactory factory = FrameFactory.getFactory();
	frame = factory.createFrame();
	
	String title = "Mars Image Viewer";
	if (factory.isStereoModeEnabled()) {
	    title += "  (stereo mode)";
	}
	frame.setTitle(title);
	// Closing the main frame ends the JVM.
	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	frame.getContentPane().setLayout(new BorderLayout());				
	GuiUtils.setWindowIcon(frame);	
    }
	
    /**
     * Check for any property overrides.
     *
     */
    protected void
    checkOverrides() {
	// With the property unset, popups default to heavyweight (false). Plain Swing's default is
	// lightweight, so this is a change from it. The setting only affects popup menus created after
	// this call.
	boolean default_val = false;
	try {
	    String key = "miv.popupmenu.lightweight";
	    String str = System.getProperty(key);
	    if (str != null) {
		default_val = Boolean.parseBoolean(str);
	    }
	} catch (Exception ex) {
	}
	
	JPopupMenu.setDefaultLightWeightPopupEnabled(default_val);
	
    }

    /**
     * Check to see if we should redirect stdout and stderr.
     *
     */
    protected void
    checkOutputRedirect() {
	boolean written = 
	    IOutputRedirectHack.attemptToRedirect("Mars Image Viewer v. 3.3.4", true);

	if (written) {
	    System.out.println("This is output from Mars Image Viewer v. 3.3.4");
	    System.err.println("This is err from Mars Image Viewer v. 3.3.4");
	}
    }
	
    /**
     * Initialize the logger.
     *
     */
    protected void
    initLogger() {
	LogManager.initialize();
    }
	
    /**
     * Set the look and feel for the application.
     *
     */
    protected void
    setLookAndFeel() {
	    
	String key = "miv.ui.lnf";
	String str = System.getProperty(key);
	    
	if (str != null && str.equalsIgnoreCase("native")) {
	    try {
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    } catch (Exception e) {
		System.err.println("Could not set native look and feel. Using default...");
	    }		
	} else {
	    try {
		UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
	    } catch (Exception e) {
		System.err.println("Could not set cross platform look and feel. Using default...");
	    }
	}
    }

    /**
     * Handle preferences.
     *
     */
    protected void
    handlePreferences() {
	final String packageName = getClass().getPackage().getName();
	FramePreferences.applyPreferences(packageName, frame);
	final JFrame myFrame = frame;
	frame.addComponentListener(new ComponentAdapter(){
		public void componentMoved(ComponentEvent ce){
		    if (ce.getComponent() == myFrame){
		    }
		    // Every move and resize saves preferences, whatever the component check finds.
		    FramePreferences.savePreferences(packageName, myFrame);
		}
		public void componentResized(ComponentEvent ce){
		    if (ce.getComponent() == myFrame){
		    }
		    FramePreferences.savePreferences(packageName, myFrame);
		}
	    });
    }
	
    /**
     * Start running the app.
     *
     */
    protected void
    run() {
	frame.getContentPane().add(panel,
				   BorderLayout.CENTER);
	// pack() gives the default size. Saved preferences are applied afterwards so stored bounds
	// override it, and both happen before the frame is shown.
	frame.pack();
	handlePreferences();
	frame.setVisible(true);
    }


    /**
     * Check the arguments for a help request. Currently always returns
     * false; a single help argument is handled in main() through
     * isHelpArgument().
     *
     */
    protected static boolean
    shouldDisplayHelp(String[] args) {
	boolean retval = false;
	String arg = null;

	for (int i=0; i < args.length; i++) {
	    arg = args[i];
	    if (arg.equalsIgnoreCase("help") ||
	        arg.equalsIgnoreCase("h") ||
	        arg.equalsIgnoreCase("-help") ||
	        arg.equalsIgnoreCase("-h") ||
	        arg.equals("-?") ||
	        arg.equals("?")) {
		// Do nothing.
	    }
	}
	return (retval);
    }


    /**
     * Handle parsing args to the application. Construct root/type for use
     * setting the startup root and file finder. Values are taken from
     * the properties miv.initial.root and miv.initial.type; command line
     * args override them.
     *
     * @return A String array of the form { <root> <type> }:
     * 1. If size is 0, neither root nor type was given.
     * 2. If only a type was given, root is the current user directory.
     * 3. If only a root was given, the array holds just the root.
     * 4. If root and type were given, the array holds both.
     *
     */
    public static String[] 
    processArguments(String args[]) {

	String retval[] = new String[0];
	String root = null;
	String type = null;
	Object obj = null;

	// 1. Look for properties.
	//
	String key = "miv.initial.root";
	String str = System.getProperty(key);
	if (str != null) {
	    root = str;
	}

	key = "miv.initial.type";
	str = System.getProperty(key);
	if (str != null) {
	    type = str;
	}

	// 2. Look at command line args. Overrides properties.
	if (args.length > 0) {
	    if (args.length > 1) {
		type = args[1];
	    }
	    root = args[0];
	}

	if ((root != null) && (type != null)) {
	    // Got what we need.
	    retval = 
		new String[] {
		    root,
		    type
		};
	} else if ((root != null) && (type == null)) {
	    retval = 
		new String[] {
		    root
		};
	} else if ((root == null) && (type != null)) {
	    // No root given: use the current user directory.
	    String user_dir = System.getProperty("user.dir");
	    retval = 
		new String[] {
		    user_dir,
		    type
		};
	}

	return (retval);
    }


    /**
     * Return the help string for the application
     *
     */
    public static String
    getUsage() {

	String classname = MarsImageViewer.class.getName();
	String prename = "java " + classname;

	StringBuffer buf = new StringBuffer();
	buf.append("Usage: \n").
	    append("\n").
	    append("    " + prename + "\n").
	    append("    " + prename + " [directory] \n").
	    append("    " + prename + " [directory] [finderType]\n").
	    append(" \n").
	    append("Parameters: \n").
	    append("\n").
	    append("    directory  - default root directory\n").
	    append("    finderType - the file finder type. (See API)\n");

	return (buf.toString());
    }	

    /**
     * Test to see if this is a help argument.
     *
     */
    public static boolean 
    isHelpArgument(String arg) {
	boolean retval = false;

	if (arg != null){
	    if (arg.equalsIgnoreCase("help") ||
		arg.equalsIgnoreCase("h") ||
		arg.equalsIgnoreCase("-help") ||
		arg.equalsIgnoreCase("-h") ||
		arg.equals("-?") ||
		arg.equals("?")) {
		retval = true;
	    }
	}

	return (retval);
    }


    /**
     * If show_error = true, show an error dialog that we cannot read the location.
     *
     */
    public static boolean
    verifyLocationValid(String loc, boolean show_error) {
	boolean retval = true;

	if (! FileResourceUtils.resourceExists(loc)) {
	    retval = false;
	    if (show_error == true) {
		JOptionPane.showMessageDialog(
					      null,
					      "Cannot read location '" + loc +"'\n"
					      + "Please create a new file finder with "
					      + "valid entries\n",
					      "File Error",
					      JOptionPane.ERROR_MESSAGE 
					      );
	    }
	}
	return (retval);
    }

    /**
     * Main routine.
     *
     */
    public static void
    main(String[] args) {
	byte buffer[] = new byte[1024*256];
	String usage = getUsage();
	Object obj = null;

	String initial_root = null;
	String initial_ftype =  null;

	try{

	    if (shouldDisplayHelp(args)) {
		System.err.println("\n" + usage);
		System.exit(0);
	    }

	    // Try to establish root and type.
	    String[] processed = processArguments(args);

	    if (processed.length == 0) {
		// Nothing from the command line or properties. Do nothing
		// right now.
	    } else {
		if (processed.length == 1) {
		    // A lone help word prints usage to stdout and exits with status 0. If miv.initial.type
		    // is set, the result has length 2, and "help" is taken as a root instead.
		    if (isHelpArgument(processed[0])) {
			System.out.println("\n" + usage);
			System.exit(0);
		    }
		    
		    String err_root = processed[0];    
		    // An unreadable root shows a dialog and falls through to the no-argument constructor.
		    // In the two-value case the type is dropped along with the root.
		    if (verifyLocationValid(err_root, true)) {
			initial_root = err_root;
		    }

		} else if (processed.length == 2) {
		    String err_root = processed[0];
		    String err_type = processed[1];

		    if (verifyLocationValid(err_root, true)) {
			initial_root = err_root;
			initial_ftype = err_type;
		    }

		} else {
		    // Should never get here based on the checks above,
		    // but just in case...
		    System.err.println();
		    System.err.println( "MarsImageViewer::main: *** Error - incorrect usage.\n" + usage);
		    System.exit(1);
		}
	    }


	    if ((initial_root != null) && (initial_ftype != null)) {
		MarsImageViewer viewer = new MarsImageViewer(initial_root,
							     initial_ftype);
	    } else if (initial_root != null) {
		MarsImageViewer viewer = new MarsImageViewer(initial_root);
	    } else {
		MarsImageViewer viewer = new MarsImageViewer();
	    }
	}
	catch (java.lang.OutOfMemoryError e) {
	    obj = null;
	    // The collector is asked to reclaim what it can so there is memory to build and print the
	    // message.
	    System.gc();
	    System.err.println("\nError:\tOut of memory.  Current limit is " +
			       Runtime.getRuntime().maxMemory()
			       + " bytes.");
	    System.err.println("\tIncrease limit with Java option -mx<###>M, where"
			       +"\n\t<###> is the number of megabytes.");
	    System.err.println("\tExample: java -mx512M jpl.mipl.mars.viewer.MarsImageViewer ...");
	    System.err.println("\nApplication exiting...\n");
	    System.exit(1);
	    
	}	

	catch( Exception ex ){
	    ex.printStackTrace();
	    System.err.println("Exception occurred.  Application exiting...");
	    System.exit(1);
	}
    } // END: main()

} // END: class MarsImageViewer
