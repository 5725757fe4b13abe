package jpl.mipl.jade.tools.stereo.ui;

import javax.swing.JPanel;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;

/**
 * Implemented by an object which manages the two panels showing the left
 * and right images of a stereo pair, so that they are panned and zoomed
 * together.
 */
public interface IDualPanels {

	/**
	 * Sets the content triple to display and refreshes both panels.
	 * 
	 * @param triple the left, right and disparity content to show
	 */
	public void setImages(ContentTriple triple);

	/**
	 * Sets the images of both panels from the current content triple.
	 */
	public void refreshImages();

	/**
	 * @return the component holding both panels
	 */
	public JPanel getPanel();
}
