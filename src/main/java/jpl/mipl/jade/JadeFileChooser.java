package jpl.mipl.jade;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * A window for choosing one or more image files.  When the user accepts or
 * cancels, the property "ReturnValue" changes to {@link #APPROVE} or
 * {@link #CANCEL}; listeners typically close the window then.
 */
public class JadeFileChooser extends JFrame implements ActionListener {

	public static final int APPROVE = 0;
	public static final int CANCEL = 2;

	protected JFileChooser chooser;

	/**
	 * Stays CANCEL until a selection is approved.
	 */
	protected int returnValue = CANCEL;

	/**
	 * @param startDir directory shown first (null for the user's default)
	 * @param isStereo true to title the window for a stereo pair, whose left
	 *                 image is the first file chosen
	 */
	public JadeFileChooser(File startDir, boolean isStereo) {
		super(isStereo ? "Choose Stereo Images" : "Choose Images");
		chooser = new JFileChooser(startDir);
		chooser.setMultiSelectionEnabled(true);
		// The chooser's buttons fire APPROVE_SELECTION or CANCEL_SELECTION as action commands.
		chooser.addActionListener(this);
		getContentPane().add(chooser, BorderLayout.CENTER);
	}

	public void actionPerformed(ActionEvent e) {
		// Every command other than approve counts as cancel.
		int value = JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand()) ? APPROVE : CANCEL;
		returnValue = value;
		// A null old value makes the event fire even when the value repeats.
		firePropertyChange("ReturnValue", null, Integer.valueOf(value));
	}

	/**
	 * @return {@link #APPROVE} if files were accepted, else {@link #CANCEL}
	 */
	public int getReturnValue() {
		return returnValue;
	}

	/**
	 * @return the files chosen (the left images of a stereo selection)
	 */
	public File[] getImageLeft() {
		File[] files = chooser.getSelectedFiles();
		// Falls back to the single selected file. With nothing selected the result is an empty
		// array, not null.
		if (files.length == 0 && chooser.getSelectedFile() != null)
			files = new File[] { chooser.getSelectedFile() };
		return files;
	}

	/**
	 * @return the index-th file chosen, or null
	 */
	public File getImageLeft(int index) {
		File[] files = getImageLeft();
		// Only an index past the end gives null; a negative index throws.
		return index < files.length ? files[index] : null;
	}
}
