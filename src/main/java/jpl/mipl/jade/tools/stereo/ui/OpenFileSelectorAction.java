package jpl.mipl.jade.tools.stereo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import jpl.mipl.jade.tools.stereo.api.ImageTriple;
import jpl.mipl.jade.viewer.ImageViewFileSelectDialog;
import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * An action which displays the file open dialog for the application user to
 * enter the rep. files, pair of images or an image triplet needed to 
 * start looking at data in stereo.
 * 
 */
public class OpenFileSelectorAction implements ActionListener {

	PropertyManager model;
	
	JComponent parent;
	
	ImageTripleDialog fileOpenDialog;
	
	/**
	 * Constructor that accepts the model and the parent component to connect to.
	 * 
	 * @param model the model which will own the action.
	 * @param parent the parent component which should display the dialog
	 */
	public OpenFileSelectorAction(PropertyManager model,JComponent parent) {
		this.model=model;
		this.parent=parent;
		
	}
	
	public void actionPerformed(ActionEvent e) {
	
		run();

	}

	public void run() {
		//set up the dialog
		if(fileOpenDialog == null) {
			// The dialog is built once and reused, so fields entered earlier stay in it on later
			// opens.
			fileOpenDialog = new ImageTripleDialog();
		}
		
		//fetch current image triple from the app model
		ImageTriple tmpImst = (ImageTriple) model.getProperty("image_triple");
		String lName,rName,dName; 
		// Fields are filled from the model only when a triple already exists. Otherwise the dialog
		// keeps what it last showed.
		if (tmpImst!=null) {
			lName=tmpImst.getLeftImage();
			rName=tmpImst.getRightImage();
			dName=tmpImst.getDisparityImage();
			
			boolean relative=tmpImst.isDisparityRelative();
			boolean virtual=tmpImst.isDisparityVirtual();
			
			float ld=tmpImst.getLineDisparity();
			float sd=tmpImst.getSampleDisparity();
			fileOpenDialog.populateFields(lName,rName,dName,relative,virtual,ld,sd);
		}
		
		if (parent != null) {
			fileOpenDialog.setLocationRelativeTo(parent);
		}
		
		fileOpenDialog.setVisible(true);
		
		//this returns values and blocks the thread, so when data gets back we proceed...
		int result = fileOpenDialog.getReturnStatus();
		if (result == ImageViewFileSelectDialog.OK_OPTION) {
			//load stuff, 
			String leftFilename = fileOpenDialog.getLeftImage();
			String rightFilename = fileOpenDialog.getRightImage();
			String disparityFilename = fileOpenDialog.getDisparityImage();

			boolean isRelative = fileOpenDialog.isDisparityRelative();
			boolean virtualDisparity = fileOpenDialog.isDisparityVirtual();

			float lineDisparity = fileOpenDialog.getLineDisparity();
			float sampleDisparity = fileOpenDialog.getSampleDisparity();

			//create the file objects for each
			File leftFile = new File(leftFilename);
			File rightFile = new File(rightFilename);
			File disparityFile = null;
			//this is a hack, this is here because a NULL value seems to come back if virtual is selected
			if (!virtualDisparity && disparityFilename != null && !disparityFilename.isEmpty()) {
				disparityFile = new File(disparityFilename);
			}
			
			//validate and show error with popup
			String msg = null;
			// Each failed check overwrites msg, so the last failure is the one shown: disparity
			// before right before left.
			if (!leftFile.canRead()) {
				msg = "Cannot read left image, aborting initial load";
			}
			if (!rightFile.canRead()) {
				msg = "Cannot read right image, aborting initial load";
			}

			if (disparityFile != null && !disparityFile.canRead()) {
				msg = "Cannot read disparity image, aborting initial load";
			}
			
			if (msg != null) {
				JOptionPane.showMessageDialog(parent, msg, "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			//we have all the info so lets instantiate an ImageTriple
			ImageTriple imstNew=null;
			// A virtual triple is built from the line and sample disparity values, and isRelative
			// is not passed.
			if (virtualDisparity) {
				imstNew = new ImageTriple(leftFile.getAbsolutePath(),rightFile.getAbsolutePath(),lineDisparity,sampleDisparity);
			} else {
				imstNew = new ImageTriple(leftFile.getAbsolutePath(),rightFile.getAbsolutePath(),
						(disparityFile==null?null:disparityFile.getAbsolutePath()),isRelative);
			}

			// Listeners on "image_triple" receive the new triple. Absolute paths keep it
			// independent of the working directory.
			model.setProperty("image_triple",imstNew);
			return;

		} else if (result == ImageViewFileSelectDialog.CANCEL_OPTION) {
			model.setProperty("status_message", "Image load cancelled.");
			return;
		}

		
	}
}
