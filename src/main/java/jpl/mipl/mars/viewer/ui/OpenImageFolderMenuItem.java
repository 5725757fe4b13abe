/*
 * A menu item that opens the folder holding the first file of the application's active image node,
 * through ResourceOpener.openParent. init checks Desktop support first: without it the item is
 * disabled for good and no listeners are attached. Otherwise the item is enabled only while the
 * active node exists and holds at least one file. A listener on the application model re-checks
 * this each time "active_image_node" changes.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JMenuItem;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.RdrImageNode;
import jpl.mipl.mars.viewer.util.ResourceOpener;

/**
 * Provides a menu item for opening the folder containing the currently selected active image.
 * 
 */
public class OpenImageFolderMenuItem extends JMenuItem  {

	private static final long serialVersionUID = 1541813109480633607L;
	
	protected PropertyManager appModel;

	/**
	 * Flag that indicates if the menu item is supported by runtime environment.
	 */
	protected boolean supported = false;
	
	protected static final String TITLE= "Open Folder";
	protected static final String TOOLTIP= "Open folder containing image.";

	public OpenImageFolderMenuItem(PropertyManager appModel) {
		super(TITLE);
		this.appModel = appModel;
		init();
	}

	protected void init() {
		setToolTipText(TOOLTIP);
		
		supported = false;
		
		if (Desktop.isDesktopSupported()) {
			supported = true;
		}
		
		// Returning here skips attachListeners, so nothing can re-enable the item later.
		if (!supported) {
			setEnabled(false);
			setToolTipText("Operation not supported in current environment");
			return;
		}
		
		// Sets the initial state from the node present at construction time; the model listener
		// handles later changes.
		RdrImageNode imageNode = getActiveNode();
		
		if (!shouldBeEnabled(imageNode)) {
			setEnabled(false);
		}
		
		attachListeners();
	}
	
	protected void attachListeners() {
		addActionListener(new MenuActionListener());
		appModel.addPropertyChangeListener(new ModelListener());
	}
	
	protected void openImageFolder() {
		// Reads the active node again at click time. A missing node, an empty node, a getFilepath
		// exception or an empty path each end the action silently.
		RdrImageNode node = getActiveNode();
		
		if (node == null)
			return;
		
		if (node.getSize() == 0)
			return;
		
		String path = null;
		
		try {
			path = node.getFilepath(0);
		} catch (Exception e) { path = null; }
		
		if ((path == null) || (path.length() == 0))
			return;
		
		ResourceOpener.openParent(path);
	}

	protected void openFolder(File folder) {
		try {
			Desktop.getDesktop().open(folder);
		} catch (Exception e) {
			System.err.println("Could not open folder '" + folder + "': " + e.getMessage());
		}
	}
	
	
	/**
	 * 
	 * @return flag indicating if operation is supported by current environment.
	 */
	public boolean isSupported() {
		return supported;
	}
	
	/**
	 * Enabled only for a non-null node with a size above zero, the same checks openImageFolder
	 * repeats before opening.
	 */
	protected boolean shouldBeEnabled(RdrImageNode node) {
		if (node == null)
			return false;
		
		if (node.getSize() == 0)
			return false;
		
		return true;
	}

	protected RdrImageNode getActiveNode() {
		return (RdrImageNode) appModel.getProperty("active_image_node");
	}

	class ModelListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			String field = evt.getPropertyName();
			
			// Other property names are ignored. The new value is cast to RdrImageNode, and a null
			// node disables the item.
			if (field.equals("active_image_node")) {
				RdrImageNode activeNode = (RdrImageNode) evt.getNewValue();
				boolean shouldEnable = shouldBeEnabled(activeNode);
				setEnabled(shouldEnable);
			}
		}
	}
	
	class MenuActionListener implements ActionListener {
	
		public void actionPerformed(ActionEvent evt) {
			openImageFolder();
		}
	}
}
