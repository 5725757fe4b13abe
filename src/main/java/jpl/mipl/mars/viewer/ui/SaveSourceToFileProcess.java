/*
 * Lets the user save the source product behind the active node's first image content under a new
 * name and location chosen in a Swing save dialog. run checks that a node and content exist, opens
 * the chooser in the remembered "save_file_location" and pre-selects a name that keeps the source
 * file's own extension. The chooser repeats until a file is approved or cancelled, confirming any
 * overwrite. The content's source file path and the chosen file are then handed to
 * SaveSourceToFileRunner on a separate thread. The model's "save_file_location" is updated so
 * later saves open in the same directory.
 */
package jpl.mipl.mars.viewer.ui;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.RdrImageNode;
import jpl.mipl.mars.viewer.util.SaveSourceToFileRunner;

public class SaveSourceToFileProcess {

	protected static final int MAX_CHECK_ITERATIONS = 100;

	public SaveSourceToFileProcess() {
		init();
	}

	protected void init() {
	}


	public void run(PropertyManager model, JComponent parent) {
		//check whether the image is available, if not alert and return
		RdrImageNode node = (RdrImageNode) model.getProperty("active_image_node");
		RdrImageContent ric = (node == null) ? null : node.getImageContent(0);
		if (ric == null) {
			JOptionPane.showMessageDialog(parent, "Error - Cannot save image as none is selected.", 
					"Save Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		String defaultFilename = ric.getFilename();
		// Passed as is to the runner; unlike the image save, no rendered image is needed here.
		String defaultFilepath = ric.getFilepath();

		//otherwise show the save dialog
		JFileChooser saveChooser = new JFileChooser();
		saveChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		saveChooser.setDialogTitle("Save Source Product As...");
		String saveLocation = model.getStringProperty("save_file_location");
		if (saveLocation != null) {
			File openLocation = new File(saveLocation);
			if (openLocation.isDirectory()) {
				saveChooser.setCurrentDirectory(openLocation);
			}
		}


		String baseName = defaultFilename;
		// The extension comes from the product's own filename rather than a property, so the
		// suggested file keeps the source's type.
		String suggestedExtension = FileResourceUtils.getExtension(baseName);
		File theSuggestedFile = FileResourceUtils.getSuggestedSaveFile(baseName, 
				saveChooser.getCurrentDirectory(), suggestedExtension);
		if (theSuggestedFile != null) {
			saveChooser.setSelectedFile(theSuggestedFile);
		}

		boolean needFile = true;
		File outputFile = null;
		// Same loop as the image save: No on the overwrite prompt reopens the chooser in that
		// file's directory, while Cancel or closing the chooser leaves outputFile null.
		while (needFile) {
			int ret = saveChooser.showSaveDialog(parent);
			if (ret == JFileChooser.APPROVE_OPTION) {
				outputFile = saveChooser.getSelectedFile();
				// Made absolute so getParent and getParentFile give a directory even for a bare
				// name.
				outputFile = outputFile.getAbsoluteFile();
				if (outputFile.exists()) {
					//show are you sure alert
					int result = JOptionPane.showConfirmDialog(parent, 
							"File " + outputFile.getAbsolutePath() + " exists.  Overwrite?", 
							"Overwrite File?", JOptionPane.YES_NO_CANCEL_OPTION);
					if (result == JOptionPane.YES_OPTION) {
						//yes
						needFile = false;
					} else if (result == JOptionPane.NO_OPTION) {
						//force the chooser to open to previous location
						File previousDir = outputFile.getParentFile();
						//do nothing just cycle the loop
						outputFile = null;
						saveChooser.setCurrentDirectory(previousDir);
						model.setProperty("save_file_location", previousDir.getAbsolutePath());
					} else {
						//cancel
						outputFile = null;
						needFile = false;
					}
				} else {
					// otherwise ok
					needFile = false;
				}
			} else {
				//cancelled
				outputFile = null;
				needFile = false;
			}
		}
		//if there is a selected file use it
		if (outputFile != null) {
			final File workFile = outputFile;
			String outName = workFile.getName();

			String workDirName = workFile.getParent();
			// The returned extension is not kept; no default extension is recorded for source
			// saves.
			FileResourceUtils.getExtension(outName);

			model.setProperty("save_file_location", workDirName);

			// Only the status message name gets ".img"; workFile reaches the runner unchanged.
			if (!outName.contains(".")) {
				outName += "." + "img";
			}


			// The runner gets the source path, the target file, the model and the parent
			// component, and runs on its own named thread so run returns right away.
			SaveSourceToFileRunner runner = new SaveSourceToFileRunner(defaultFilepath, workFile, model, parent);
			Thread thread = new Thread(runner);
			thread.setName("Thread_SaveImage_" + workFile.getName());
			model.setProperty("status_message", "Writing " + outName + "...");
			thread.start();

		} else {
			model.setProperty("status_message", "Image save cancelled.");
		}

	}
}
