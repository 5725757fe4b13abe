/*
 * Copies an image source, given as a location string, into a chosen file; it is meant to run off
 * the Swing event thread through run(). saveFile sends local paths to a plain file copy and all
 * other locations to a stream download, and each branch reports success as a boolean. The outcome,
 * or any exception, becomes a status property on the optional PropertyManager, and failures also
 * show an error dialog; both are posted to the event thread.
 */
package jpl.mipl.mars.viewer.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.security.SessionURL;
import jpl.mipl.mars.viewer.security.SessionUrlResult;

public class SaveSourceToFileRunner implements Runnable
{
	protected File file;
	protected String directory;
	protected String filename;
	protected String location;
	
	protected String writeFilename;
	protected String format;
	protected PropertyManager model;
	protected JComponent relativeComp;
	
	public SaveSourceToFileRunner(String location, File file) 
	{
		this(location, file, null, null);
	}
	
	/**
	 * model and relativeComp may be null, but file must not be, because its parent, name and
	 * absolute path are read here.
	 */
	public SaveSourceToFileRunner(String location, File file,
								  PropertyManager model, 
								  JComponent relativeComp)
	{
		this.file = file;
		this.location = location;
		this.model = model;
		this.relativeComp = relativeComp;
		
		directory = file.getParent();
		filename = file.getName();
		
		writeFilename = file.getAbsolutePath();
	}
	
	/**
	 * Implements the run method of Runnable. It
	 * runs the saveFile method and
	 * catches any exceptions thrown.
	 */
	public void run()
	{
		// Catching here keeps an exception from ending the worker thread silently; the user sees
		// the dialog with the exception message instead.
		try
		{
			saveFile();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String message = e.getMessage();
			setStatusMessages("Save error occurred.", 
							  "Error occurred while attempting to write image to file." +
							  "\n\nError message:\n" + message + "\n\n" +
							  "See stack trace for more information.\n");
		}
	}

	protected void saveFile() throws Exception
	{
		int width = 0, height = 0;
		
		boolean success;
		// FileResourceUtils.isLocal chooses the branch. A failed copy or download gives the "Could
		// not write" message rather than an exception.
		if(FileResourceUtils.isLocal(location)) // its a local file
			success = copyLocalFile();
		else
			success = downloadRemoteFile();
		
		if(success)
			setStatusMessages("Save completed.", null);
		else
			setStatusMessages("Save error occurred.", 
							  "Error - Could not write to '" +
							  file.getName() + "'");
	}
	
	/**
	 * Assumes the path to the original file is a local path
	 */
	protected boolean copyLocalFile()
	{
		File source = new File(location);
		try {
			// Failure is reported through the return value, and the cause is printed to stderr.
			IOUtils.copyFile(source, file);
			return true;
		} catch (IOException e) {
			System.err.println("Unable to copy from " + source.getAbsolutePath() + " to " + file.getAbsolutePath() + ": " + e.getMessage());
			return false;
		}
	}
	
	protected boolean downloadRemoteFile()
	{
		FileOutputStream fos = null;
		try {
			SessionURL url = new SessionURL(location);
			SessionUrlResult result = url.open();
			// An unsuccessful open is only logged; getStream and the copy still run, and any
			// exception from them makes the method return false.
			if (!result.isSuccessful()) {
				System.err.println("Cannot access location: " + location);
				System.err.println("Error: " + result.getResultCodeStr());
			}
			ReadableByteChannel rbc = Channels.newChannel(result.getStream());
			fos = new FileOutputStream(file);
			// Copies into the target file from position 0 until the remote stream ends;
			// Long.MAX_VALUE only means there is no upper limit.
			fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			// Only the output stream is closed here; a failure to close is ignored because the
			// result is already decided.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {}
			}
		}
	}
	
	protected void setStatusMessages(final String message, final String errorMessage)
	{
		// write screen messages once heavy-lifting is complete
		SwingUtilities.invokeLater(new Thread()
		{
			public void run()
			{
				if(message != null && model != null)
				{
					model.setProperty("status_message", message);
				}
				
				if(errorMessage != null)
				{
					// When relativeComp is null, JOptionPane places the dialog using its default
					// frame.
					JOptionPane.showMessageDialog(relativeComp,
												  errorMessage,
												  "Save Error",
												  JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}
}
