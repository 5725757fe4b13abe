package jpl.mipl.mars.viewer.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This is basically a hack for purposes of in-the-field debugging so that
 * an end-user can redirect their stdout, stderr, or both to a temporary 
 * file location. We are taking advantage of the 
 * {@link System#setOut(java.io.PrintStream)} and 
 * {@link System#setErr(java.io.PrintStream)} to reset {@link System#out}
 * and {@link System#err} accordingly.
 * 
 * <br/><br/>
 * In doing this over writing of the temporary file will not happen.
 * 
 *  
 */
public class IOutputRedirectHack
{

    private static final String VALUE_OUT = "out";
    private static final String VALUE_ERR = "err";
    private static final String VALUE_BOTH = "both";
    private static final String VALUE_ALL = "all";
    private static final String VALUE_ON = "on";
    private static final String VALUE_TRUE = "true";

    /**
     * Dots instead of colons in the time part keep the timestamp usable inside a file name.
     */
    private static final String TS_FORMAT = "yyyy-MM-dd'T'HH.mm.ss.SSSZ";

    private static boolean reassignStdout = false;
    private static boolean reassignStderr = false;

    /**
     * Will contain path to file that was created; null if no file was created.
     */
    private static String filepath;

    private static String timestamp;

    static {
        // The flags are read once, at class load. A later change to the property has no effect
        // unless testRedirectState runs again.
        testRedirectState();
    }


    protected static void testRedirectState()
    {
        // Captured once per call, so every file created afterwards shares this timestamp.
        // createTempFile still adds its own unique part.
        timestamp = new SimpleDateFormat(TS_FORMAT).format(new Date());

        String value = System.getProperty("miv.io.redirect");
        // test and initialize reassign flags
        if (value != null && ! value.isEmpty())
        {
            // Matching ignores case. both/all/on/true redirect both streams, out or err redirects
            // one, and any other value redirects neither.
            boolean tmp = (value.equalsIgnoreCase(VALUE_BOTH) 
                            || value.equalsIgnoreCase(VALUE_ALL)
                            || value.equalsIgnoreCase(VALUE_ON)
                            || value.equalsIgnoreCase(VALUE_TRUE)
            );

            reassignStdout = (tmp || value.equalsIgnoreCase(VALUE_OUT));
            reassignStderr = (tmp || value.equalsIgnoreCase(VALUE_ERR));
        }
        else
        {
            // NO reassignment if no Java property set
            reassignStdout = false;
            reassignStderr = false;
        }
    }


    public static boolean attemptToRedirect(String appPrefix, boolean notifySwing)
    {
        // No file is created on this path, so filepath keeps its previous value.
        if (! reassignStdout && ! reassignStderr)
        {
            // explicitly NOT redirecting stdout nor stderr
            return false;
        }

        // set up the prefix, because trying to eliminate all kinds of funky characters
        appPrefix = appPrefix.replaceAll("\\s+","").replaceAll("\\W+","").toLowerCase();
        // appPrefix must be non-null. Whitespace and non-word characters are stripped before
        // lowercasing, so "My App-2" becomes "myapp2".
        String prefix = appPrefix+"_"+timestamp+"_";

        PrintStream tempOut = null;

        try {
            // create a temporary file to use for receiving both stdout and stderr.
            File tempfile = File.createTempFile(prefix, ".log");
            // Recorded as soon as the file exists, before the stream to it is opened.
            filepath = tempfile.getAbsolutePath();

            // create the PrintStream, used for both...as a simple way to prevent files
            // from being overwritten
            tempOut = new PrintStream(new FileOutputStream(tempfile));

            // One PrintStream serves both stdout and stderr, so their output interleaves in a
            // single file. The stream stays open after this method returns.
            if (reassignStdout)
                reassignOut(tempOut);
            if (reassignStderr)
                reassignErr(tempOut);

            // The dialog is queued, so this method returns before it appears.
            if (notifySwing)
                notifyViaSwing(filepath);

            return true;
        }
        catch(IOException exc)
        {
            // Reassignment happens only after the stream opens, so this trace goes to the stderr
            // in place before the call.
            exc.printStackTrace();
        }

        return false;
    }


    /**
     * Just re-assigns System.out.  Just an isolation that's really
     * not needed.
     *  
     */
    protected static void reassignOut(PrintStream tempOut)
    {
        System.setOut(tempOut);
    }

    protected static void reassignErr(PrintStream tempOut)
    {
        System.setErr(tempOut);
    }

    protected static void notifyViaSwing(String filepath)
    {
        final String path = filepath; 
        // invokeLater builds the dialog on the event dispatch thread, so this may be called from
        // any thread.
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run() {
                // The path is passed as the initial input value so the user can select and copy
                // it. The returned input is ignored.
                JOptionPane.showInputDialog(
                      "Sorry to bother you, BUT...the stdout and/or stderr has been redirected to a temporary file.\n\n"
                      +"If you didn't want this, then be sure to remove the Java property '"
                      +"miv.io.redirect"+"' from launcher.\n\n"
                      +"Location of file (in case you want to copy it to clipboard) is: "
                      , path);
                
            }
        });
    }


    /**
     * Returns the file path if a temporary file was successfully created.
     *
     * @return If no temporary file created, then null is returned.
     *  
     */
    public static String getOutputPath()
    {
        return filepath;
    }




}
