/*
 * Gives a text field that holds a file path a right-click menu with Copy and, where available,
 * Open Folder and Save Product. The menu is built once: Open Folder only when the desktop API is
 * supported, Save Product only when an application property manager exists at construction. Each
 * mouse press and release first updates which items are enabled from the field's text and the
 * active image node, then shows the menu if the event is the platform's popup trigger. The items
 * act on the field's current text, copying it to the system clipboard, opening its parent through
 * ResourceOpener, or saving through SaveSourceToFileProcess.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.RdrImageNode;
import jpl.mipl.mars.viewer.util.ResourceOpener;

/**
 * Added to the field as a mouse listener; as an ActionListener, its own actionPerformed copies the
 * field's text the same way CopyActionListener does.
 */
public class CopyClipboardMouseListener
    extends MouseAdapter
    implements ActionListener
{
    protected JPopupMenu popup;
    protected JTextField target;
    protected JMenuItem copyItem;
    protected JMenuItem openItem;
    protected JMenuItem saveItem;
    
    PropertyManager model;
    
    public CopyClipboardMouseListener(JTextField target)
    {
        // Rejected at once, because every handler reads the target's text.
        if(target == null)
        {
            throw new IllegalArgumentException("Text field parameter cannot be null");
        }
        this.target = target;
        init();
    }
    
    protected void init()
    {
        this.popup = new JPopupMenu();
        this.copyItem = new JMenuItem("Copy");
        this.copyItem.setToolTipText("Copy the filepath to system clipboard");
        this.copyItem.addActionListener(new CopyActionListener());
        this.popup.add(copyItem);

        // When the desktop API is unsupported, openItem stays null; checkEnabledState checks for
        // that.
        if(Desktop.isDesktopSupported() == true)
        {
            this.popup.addSeparator();        
            
            this.openItem = new JMenuItem("Open Folder");
            this.openItem.setToolTipText("Open the containing folder directory or parent URL");
            this.openItem.addActionListener(new OpenActionListener());
            this.popup.add(this.openItem);
        }
        
        // Read once here, so Save Product exists only if a manager is available at this point;
        // SaveActionListener fetches the manager again when clicked.
        model = ApplicationPropertyManager.get();
        if(model != null){
            this.popup.addSeparator();        

            this.saveItem = new JMenuItem("Save Product");
            this.saveItem.setToolTipText("Save the original product to local disk");
            this.saveItem.addActionListener(new SaveActionListener());
            this.popup.add(this.saveItem);
        }
        
    }
    
    
    @Override
    public void mousePressed(MouseEvent e)
    {
        maybeShowPopup(e);
    }
    @Override
    public void mouseReleased(MouseEvent e)
    {
        maybeShowPopup(e);
    }
    
    /**
     * Called on both press and release because platforms differ in which of the two is the popup
     * trigger; enabled states are updated before the menu can appear.
     */
    private void maybeShowPopup(MouseEvent e)
    {
        
        checkEnabledState(); //disable menu items that do not apply
        if (e.isPopupTrigger())
        {
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }
    
    protected void checkEnabledState()
    {
        String text = this.target.getText();
        boolean copyEnable = false;
        boolean openEnable = false;
        boolean saveEnable = false;
        
        // Copy and Open need non-empty text that, once trimmed, is not the placeholder; for
        // example, " No image selected. " disables both.
        if(text != null && !text.equals("") && !text.trim().equals("No image selected."))
        {
            copyEnable = true;
            openEnable = true;
        }
        
        if(model != null){
            // The property must hold an RdrImageNode, or the cast fails; Save is enabled only when
            // the node exists and its size is above zero.
            RdrImageNode node = (RdrImageNode) model.getProperty("active_image_node");
            if(node != null && node.getSize() > 0){
                saveEnable = true;
            }
        }
        
        this.copyItem.setEnabled(copyEnable);
        if(this.openItem != null){
            this.openItem.setEnabled(openEnable);
        }
        if(this.saveItem != null){
            this.saveItem.setEnabled(saveEnable);
        }
    }
    public void actionPerformed(ActionEvent evt_)
    {
        String text = this.target.getText();
        // The check is only for empty text, so the placeholder text can still be copied from here.
        if(text != null && ! text.equals(""))
        {
            StringSelection selection = new StringSelection(text);
             
            try
            {
                Clipboard sysClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                if(sysClipboard != null)
                {
                    // The selection is also passed as its own clipboard owner. Exceptions from the
                    // clipboard are caught and printed instead of being thrown to the Swing event
                    // thread.
                    sysClipboard.setContents(selection, selection);
                }
            }
            catch(Exception e)
            {
                System.err.print("Error occured while copying contents to clipboard");
                e.printStackTrace();
            }
        }//if text
    }
    


    
    class CopyActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt_)
        {
            String text = CopyClipboardMouseListener.this.target.getText();
            if(text != null && ! text.equals(""))
            {
                StringSelection selection = new StringSelection(text);
                 
                try
                {
                    Clipboard sysClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    if(sysClipboard != null)
                    {
                        sysClipboard.setContents(selection, selection);
                    }
                }
                catch(Exception e)
                {
                    System.err.print("Error occured while copying contents to clipboard");
                    e.printStackTrace();
                }
            }//if text
        }
        
    }
    
    class OpenActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt_)
        {
            String text = CopyClipboardMouseListener.this.target.getText();
            if(text != null && ! text.equals(""))
            {
                // Besides the menu-state check, the placeholder is rejected here as well, so it is
                // never passed on as a path.
                if(text.trim().equals("No image selected.")){
                    return;
                }
                // The raw, untrimmed text is passed as the path or URL whose parent should be
                // opened.
                ResourceOpener.openParent(text);
                
            }//if text
        }
        
    }
    
    class SaveActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt_)
        {
            String text = CopyClipboardMouseListener.this.target.getText();
            if(text != null && ! text.equals(""))
            {
                if(text.trim().equals("No image selected.")){
                    return;
                }
                
                // Fetched at click time rather than reusing the field captured in init.
                PropertyManager model = ApplicationPropertyManager.get();
                SaveSourceToFileProcess save = new SaveSourceToFileProcess();
                save.run(model, CopyClipboardMouseListener.this.target);
                
            }//if text
        }
        
    }
}
