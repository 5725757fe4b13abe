/*
 * Encodes a JAI rendered image to a file, picks the encoding from the file's suffix and reports
 * the outcome through a status property and an error dialog. The constructor works out the path
 * and format once. run() calls saveFile(), which empties the target, writes through a JAI "encode"
 * op and then closes the streams. Every message goes to the Swing event thread through
 * setStatusMessages.
 */
package jpl.mipl.mars.viewer.util;

import java.io.File;
import java.io.RandomAccessFile;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jpl.mipl.io.streams.RandomAccessFileOutputStream;
import jpl.mipl.mars.viewer.api.PropertyManager;

public class SaveImageToFileRunner implements Runnable {
	protected File file;
	protected String directory;
	protected String filename;
	protected RenderedOp roImage;
	protected String writeFilename;
	protected String format;
	protected PropertyManager model;
	protected JComponent relativeComp;

	/**
	 * @param roImage, op to write
	 * @param file, target file
	 */
	public SaveImageToFileRunner(RenderedOp roImage, File file) {
		// With a null model no status property is set, and a dialog with a null relativeComp has
		// no parent component.
		this(roImage, file, null, null);
	}

	/**
	 * @param roImage, op to write
	 * @param file, target file
	 * @param model, propertymanager to notify status to (can be null)
	 * @param relativeComp, component to pop up messages relative to (can be null)
	 */
	public SaveImageToFileRunner(RenderedOp roImage, File file, PropertyManager model, JComponent relativeComp) {
		this.file = file;
		this.roImage = roImage;
		this.model = model;
		this.relativeComp = relativeComp;
		this.directory = file.getParent();
		this.filename = file.getName();
		// The format is fixed here from the name; for example "out.jpg" gives "JPEG".
		this.format = getImageFormat(filename);
		this.writeFilename = file.getAbsolutePath();
	}

	public void run() {
		try {
			saveFile();
		}
		catch (Exception e) {
			e.printStackTrace();
			String errMsg = e.getMessage();
			// Any failure in saveFile ends up here, including failing to open the target, and both
			// a status line and a dialog are shown.
			setStatusMessages("Save error occurred.", "Error occurred while attempting to write image to file.\n\nError message:\n"+errMsg+"\n\nSee stack trace for more information.\n");
		}
	}

	/**
	 * assumes all files are 'valid'
	 *
	 */
	protected void saveFile() throws Exception {
		RandomAccessFile raf = new RandomAccessFile(writeFilename, "rw");
		// Truncating first removes old bytes that would remain if the new image is shorter than an
		// existing file.
		raf.setLength(0);
		RandomAccessFileOutputStream outStream = new RandomAccessFileOutputStream(raf);
		// create the encode operation
		ParameterBlockJAI pb = new ParameterBlockJAI("encode");
		pb.setSource(roImage,0);
		pb.setParameter("stream",outStream);
		pb.setParameter("format",format);
		// Creating the encode op writes the image to the stream; a null op is reported as a write
		// error.
		RenderedOp rop = JAI.create("encode",pb);
		if (rop != null) {
			if (roImage != null) {
				// Detaching the op keeps the source image from holding a reference to it.
				roImage.removeSink(rop);
			}

			outStream.close();
			outStream = null;
			raf.close();
			raf = null;
			rop = null;
			pb = null;
			System.gc();
			setStatusMessages("Save completed.", null);
		}
		else {
			setStatusMessages("Save error occurred.", "Error - Could not write to '" + file.getName() + "'");
		}
	}

	/**
	 * Mapping from filename to JAI image format
	 *
	 * @param filename, filename with appropriate suffix
	 */
	protected String getImageFormat(String filename) {
		String format = "TIFF";
		int pos = filename.lastIndexOf(".");
		// A name with no dot, or one ending in a dot, keeps "TIFF"; any other suffix is
		// upper-cased, so "a.png" gives "PNG".
		if ((pos != -1) && (pos != filename.length()-1)) {
			format = (filename.substring(pos+1)).toUpperCase();
			if (format.equals("JPG")) {
				format = "JPEG";
			}
			else
			if (format.equals("TIF")) {
				format = "TIFF";
			}
			else
			if (format.equals("IMG")) {
				format = "pds";
			}
			else
			if (format.equals("VIC")) {
				format = "vicar";
			}
		}
		return format;
	}

	protected void setStatusMessages(String statusModelMessage, String dialogBoxMessage) {
		final String message = statusModelMessage;
		final String errorMessage = dialogBoxMessage;
		SwingUtilities.invokeLater(new Thread() {
			public void run() {
				if (message != null && model != null) {
					model.setProperty("status_message", message);
				}
				// A null dialog message marks success, so only the status property is set.
				if (errorMessage != null) {
					JOptionPane.showMessageDialog(relativeComp, errorMessage, "Save Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}
}
