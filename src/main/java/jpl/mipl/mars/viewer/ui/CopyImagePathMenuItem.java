/*
 * Menu item that copies the file paths of the active image node to the system clipboard, one path
 * per line. It reads the node from the shared PropertyManager under the "active_image_node" key.
 * It does this at construction to set the starting enabled state and again on each click, while a
 * model listener toggles enabled whenever that property changes. A click runs copyFilepathItem,
 * which joins the node's paths and hands the text to copyToClipboard.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.RdrImageNode;

public class CopyImagePathMenuItem extends JMenuItem {
  private static final long serialVersionUID = 2453615116322569632L;
  
  protected PropertyManager appModel;
  
  protected static final String TITLE = "Copy Path";
  protected static final String TOOLTIP = "Copy current image path to system clipboard.";
  
  public CopyImagePathMenuItem(PropertyManager appModel) {
    super(TITLE);
    
    this.appModel = appModel;
    // Runs only after appModel is assigned, since init reads the active node through it.
    init();
  }
  
  protected void init() {
    setToolTipText(TOOLTIP);
    // This only disables; a new JMenuItem starts enabled, so a node that has images leaves it
    // enabled.
    if(!shouldBeEnabled(getActiveNode()))
      setEnabled(false);
    
    attachListeners();
  }
  
  protected void attachListeners() {
    addActionListener(new MenuActionListener());
    appModel.addPropertyChangeListener(new ModelListener());
  }
  
  protected void copyFilepathItem() {
    RdrImageNode activeNode = getActiveNode(); 
    
    if(activeNode == null)
      return;
    
    int size = activeNode.getSize();
    
    if(size == 0)
      return;
    
    StringBuffer buf = new StringBuffer();
    
    // Example: a node of size 3 with paths a, b and c gives "a\nb\nc", because the separator is
    // skipped after the last index.
    for(int i = 0; i < size; i++) {
      String fullImagePath = null;
      
      try {
        fullImagePath = activeNode.getFilepath(i);
      }
      catch (Exception ex) {
        fullImagePath = null;
      }
      
      if(fullImagePath != null) {
        buf.append(fullImagePath);
        if(i < size - 1)
          buf.append("\n");
      }
    }
    
    String out = buf.toString();
    
    // Stops when every path was null or failed, so the clipboard is not overwritten with empty
    // text.
    if(out == null || out.equals(""))
      return;
    
    copyToClipboard(out);
  }
  
  protected void copyToClipboard(String text) {
    StringSelection stringSelection = new StringSelection(text);
    try {
      Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
      if(clpbrd != null)
        clpbrd.setContents(stringSelection, stringSelection);
    }
    catch (Exception ex) {
      System.err.print("Error occured while copying contents to clipboard");
      ex.printStackTrace();
    }
  }
  
  protected boolean shouldBeEnabled(RdrImageNode activeNode) {
    // Enabled only when a node exists and holds at least one image, the same checks
    // copyFilepathItem makes before copying.
    if(activeNode == null)
      return false;
    
    int size = activeNode.getSize();
    if(size == 0)
      return false;
    
    return true;
  }
  
  protected RdrImageNode getActiveNode() {
    // The cast assumes whatever is stored under this key is an RdrImageNode or null.
    return (RdrImageNode)appModel.getProperty("active_image_node");
  }
  
  class ModelListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      // Uses the event's new value rather than re-reading appModel, so the enabled state matches
      // the change being announced.
      if(evt.getPropertyName().equals("active_image_node")) {
        RdrImageNode activeNode = (RdrImageNode)evt.getNewValue();
        
        boolean shouldBeEnabled = shouldBeEnabled(activeNode);
        setEnabled(shouldBeEnabled);
      }
    }
  } 
  
  class MenuActionListener implements ActionListener {
    public MenuActionListener() {
      super();
    }

    public void actionPerformed(ActionEvent evt) {
      copyFilepathItem();
    }
  }
}
