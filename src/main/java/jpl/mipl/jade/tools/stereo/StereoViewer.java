package jpl.mipl.jade.tools.stereo;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jpl.mipl.jade.tools.stereo.api.ImageTriple;
import jpl.mipl.jade.tools.stereo.ui.SithFrame;
import jpl.mipl.mars.viewer.util.FramePreferences;

/*
 * Handles processing of command line arguments, and creates and shows
 * the application frame.
 * <br><b>Usage:</b>
 * <pre>
 *   java jpl.mipl.jade.tools.stereo.StereoViewer
 *   java jpl.mipl.jade.tools.stereo.StereoViewer <left> <right> [<disp>] [relative]
 * </pre>
 */
public class StereoViewer {

    String title = "StereoViewer";
    protected String left;
    protected String right;
    protected String disparity;
    protected boolean isRelative;

    SithFrame sithFrame;


    /**
     * Default constructor; shows application frame and requests the file
     * selector.
     */
    public StereoViewer() {
        // init must come first: run and every later step use the frame it creates.
        this.init();
        this.run();
        // Called only after the frame is visible, so the selector has a shown window to appear in.
        this.showFileSelectorLater();
    }

    /**
     * Constructor showing left and right images.
     *
     * @param leftImage  file path of left image
     * @param rightImage file path of right image
     */
    public StereoViewer(String leftImage, String rightImage) {
        this(leftImage, rightImage, null, false);
    }

    /**
     * Constructor showing left, right and disparity images.
     *
     * @param leftImage  file path of left image
     * @param rightImage file path of right image
     * @param dispImage  file path of disparity image
     */
    public StereoViewer(String leftImage, String rightImage, String dispImage) {
        this(leftImage, rightImage, dispImage, false);
    }

    /**
     * Constructor showing left, right, and disparity image and toggle
     * for whether disparity is absolute or relative
     *
     * @param leftImage  file path of left image
     * @param rightImage file path of right image
     * @param dispImage  file path of disparity image
     * @param isRelative flag indicating the disparity image is of a relative technique
     */
    public StereoViewer(String leftImage, String rightImage, String dispImage, boolean isRelative) {
        this.init();
        this.run();
        // The load is queued behind the shown frame, so this constructor returns before any file
        // is checked or opened.
        this.openInitialImagesLater(leftImage, rightImage, dispImage, isRelative);
    }

    /**
     * Schedules the initial images to be opened on the event dispatch
     * thread, and so returns immediately.
     */
    protected void openInitialImagesLater(final String leftImage,
                                          final String rightImage,
                                          final String disparityImage,
                                          final boolean isRelative) {
        // This runs later on the event dispatch thread, so errors raised while loading never reach
        // the handlers in main.
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        File leftFile = new File(leftImage);
                        File rightFile = new File(rightImage);
                        File disparityFile;
                        // A null disparity path means there is no disparity image, so its check is
                        // skipped and the triple gets null.
                        if (disparityImage != null) {
                            disparityFile = new File(disparityImage);
                        } else {
                            disparityFile = null;
                        }
                        // Each failing check overwrites the message, so when several files are
                        // unreadable only one is named, in the priority disparity, then right,
                        // then left. Any failure cancels the whole load; nothing partial is set.
                        String error = null;
                        if (!leftFile.canRead()) {
                            error = "Cannot read left image, aborting initial load";
                        }
                        if (!rightFile.canRead()) {
                            error = "Cannot read right image, aborting initial load";
                        }
                        if (disparityFile != null && !disparityFile.canRead()) {
                            error = "Cannot read disparity image, aborting initial load";
                        }
                        if (error != null) {
                            JOptionPane.showMessageDialog(
                                    sithFrame.getApplicationFrame(),
                                    error,
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        // Absolute paths are stored so the triple does not depend on the working
                        // directory.
                        ImageTriple triple =
                                new ImageTriple(
                                        leftFile.getAbsolutePath(),
                                        rightFile.getAbsolutePath(),
                                        (disparityFile == null) ? null : disparityFile.getAbsolutePath(),
                                        isRelative);
                        sithFrame.getApplicationModel().setImageTriple(triple);
                    }
                }
        );
    }

    /**
     * Requests display of the file selector panel,
     * to prompt the user to find data files to load into the model.
     */
    protected void showFileSelectorLater() {
        sithFrame.requestFileSelector();
    }

    /**
     * Handles initialization of the run-time model.
     */
    protected void init() {
        sithFrame = new SithFrame();
    }

    /**
     * Applies user preferences to the application window, and saves
     * them whenever the window is moved or resized.
     */
    protected void handlePreferences() {
        // The package name is the preferences category, used for both applying and saving.
        String packageName = this.getClass().getPackage().getName();
        final JFrame myFrame = sithFrame.getApplicationFrame();
        FramePreferences.applyPreferences(packageName, myFrame);
        final String category = packageName;
        // Geometry is saved on every move and resize, so the latest position is what the next
        // launch applies.
        myFrame.addComponentListener(
                new ComponentAdapter() {
                    public void componentMoved(ComponentEvent e) {
                        if (e.getComponent() == myFrame) ;
                        {
                            FramePreferences.savePreferences(category, myFrame);
                        }
                    }

                    public void componentResized(ComponentEvent e) {
                        if (e.getComponent() == myFrame) ;
                        {
                            FramePreferences.savePreferences(category, myFrame);
                        }
                    }
                }
        );
    }

    /**
     * Causes application frame component tree to be opened for user interaction.
     */
    protected void run() {
        JFrame applicationFrame = sithFrame.getApplicationFrame();
        applicationFrame.pack();
        // The fixed size replaces the packed size; pack still lays out the component tree first.
        applicationFrame.setSize(860, 740);
        // Preferences are applied after the default size and before the frame is shown, so stored
        // geometry wins over 860 by 740 and the window does not visibly jump.
        this.handlePreferences();
        applicationFrame.setVisible(true);
    }

    /**
     * Examines the passed-in list of keywords for a
     * possible plea for help usage information.
     *
     * @param keywordList command line arguments
     * @return true only if an explicit help keyword was found
     */
    protected static boolean helpKeywordFound(String[] keywordList) {
        boolean found = false;
        // Every argument is scanned, so a help word in any position, even where a file path is
        // expected, triggers help. Null entries are skipped.
        for (int i = 0; i < keywordList.length; i++) {
            String keyWord = keywordList[i];
            if (keyWord == null) {
                continue;
            } else {
                // Word forms compare ignoring case; the question-mark forms have no case.
                if (
                        keyWord.equalsIgnoreCase("help") ||
                                keyWord.equalsIgnoreCase("h") ||
                                keyWord.equalsIgnoreCase("-help") ||
                                keyWord.equalsIgnoreCase("-h") ||
                                keyWord.equals("-?") ||
                                keyWord.equals("?")
                        ) {
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Checks passed-in value to see if it matches one of those designed
     * to indicate that a disparity image is expected to be relative in nature.
     *
     * @param possibleRelativeKeywork value to check
     * @return true only if an explicit relative keyword was found
     */
    protected static boolean relativeDisparityKeywordFound(String possibleRelativeKeywork) {
        boolean found = false;
        // Null counts as not relative rather than as an error.
        if (possibleRelativeKeywork == null) {
            return false;
        }
        // Dash and plain forms are accepted, ignoring case; any other word means absolute
        // disparity, with no complaint.
        if (
                possibleRelativeKeywork.equalsIgnoreCase("dispRelative") ||
                        possibleRelativeKeywork.equalsIgnoreCase("relative") ||
                        possibleRelativeKeywork.equalsIgnoreCase("disparityrelative") ||
                        possibleRelativeKeywork.equalsIgnoreCase("isrelative") ||
                        possibleRelativeKeywork.equalsIgnoreCase("-dispRelative") ||
                        possibleRelativeKeywork.equalsIgnoreCase("-relative") ||
                        possibleRelativeKeywork.equalsIgnoreCase("-disparityrelative") ||
                        possibleRelativeKeywork.equalsIgnoreCase("-isrelative")
                ) {
            found = true;
        }
        return found;
    }

    public static void main(String[] args) {
        String usage =
                "Usage: " +
                        "\n" + "\n" + "   java jpl.mipl.jade.tools.stereo.StereoViewer" +
                        "\n" + "   java jpl.mipl.jade.tools.stereo.StereoViewer [<left>] [<right>] [<disp>]" +
                        "\n" + "   java jpl.mipl.jade.tools.stereo.StereoViewer [<left>] [<right>] [<disp>] [relative]" +
                        "\n" + " " +
                        "\n" + "Parameters: " +
                        "\n" + "\n" + "   <leftImage>   - left image product path" +
                        "\n" + "   <rightImage>  - right image product path" +
                        "\n" + "   <dispImage>   - disparity image product path" +
                        "\n" + "   relative      - indicates disparity is relative. (See API)" +
                        "\n";

        // Help is checked before the argument count, so it wins over any other arguments and exits
        // with status 0.
        boolean helpFound = helpKeywordFound(args);
        if (helpFound) {
            System.err.println("\n" + usage);
            System.exit(0);
        }
        byte bytes[] = new byte[256 * 1024];
        try {
            // Accepted counts are 0, 2, 3 and 4; one argument or more than four prints usage and
            // exits with status 1.
            if (args.length == 0) {
                StereoViewer viewer = new StereoViewer();
            } else if (args.length == 2) {
                StereoViewer viewer = new StereoViewer(args[0], args[1]);
            } else if (args.length == 3) {
                StereoViewer viewer = new StereoViewer(args[0], args[1], args[2]);
            } else if (args.length == 4) {
                // The fourth argument only sets the relative flag; an unrecognized word is treated
                // as absolute.
                boolean isRelativeDisparity = relativeDisparityKeywordFound(args[3]);
                StereoViewer viewer = new StereoViewer(args[0], args[1], args[2], isRelativeDisparity);
            } else {
                System.err.println();
                System.err.println(
                        "StereoViewer::main: *** Error - incorrect usage.\n" + usage
                );
                System.exit(1);
            }
        } catch (OutOfMemoryError e) {
            Object x = null;
            // A collection is requested so the messages below have memory to be built and printed.
            System.gc();
            // maxMemory reports the heap ceiling in bytes, for example 536870912 under a 512 MB
            // limit.
            System.err.println("\nError:\tOut of memory.  Current limit is " + Runtime.getRuntime().maxMemory() + " bytes.");
            System.err.println("\tIncrease limit with Java option -mx<###>M, where\n\t<###> is the number of megabytes.");
            System.err.println("\tExample: java -mx512M jpl.mipl.jade.stereo.tools.StereoViewer ...");
            System.err.println("\nApplication exiting...\n");
            System.exit(1);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Exception occurred! Application exiting...");
            System.exit(1);
        }
    }
}
