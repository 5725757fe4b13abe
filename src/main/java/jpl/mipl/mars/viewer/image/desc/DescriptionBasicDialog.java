/*
 * Shows the description of one image type as text in a dialog. The constructor reads the shared
 * image configuration and description registries and builds a read-only text area.
 * setData(imageId) looks up the type's display name and its description entry, then writes the
 * title and the text and packs the window. showMe then displays it. Modality is applied in
 * buildUI, so it must be chosen at construction.
 */
package jpl.mipl.mars.viewer.image.desc;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JTextArea;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookup;

/**
   A simple dialog showing image description text
 */
public class DescriptionBasicDialog extends JDialog
{
	JTextArea area;
	DescriptionFormatter formatter;
	ImageConfiguration imageConfig;
	ImageDescriptions imageDescs;
	ImageTypeLookup imageLookup;
	
	protected Component relativeTo;
	protected boolean makeModal;
	
	public DescriptionBasicDialog(Component relativeTo)
	{
		this(relativeTo, true);
	}
	
	public DescriptionBasicDialog(Component relativeTo, boolean modal)
	{
		super();
		
		this.relativeTo = relativeTo;
		this.makeModal = modal;
		
		// These singletons must already be set up, because every later setData call reads the name
		// lookup and the descriptions taken here.
		imageConfig = ImageConfigurationSingleton.getConfiguration();
		imageLookup = imageConfig.getImageLookup();
		imageDescs = ImageDescriptionsSingleton.getInstance();
		formatter = new DescriptionBasicFormatter();
		
		buildUI();
	}
	
	protected void buildUI()
	{
		setModal(this.makeModal);
		setLocationRelativeTo(relativeTo);
		
		area = new JTextArea();
		area.setEditable(false);
		getContentPane().add(area);
	}

	public void setData(String imageId)
	{
		String type = null;
		ImageDescriptionEntry entry = null;
		
		// A null id skips both lookups, so the dialog gets the title "About (none)" and the text
		// "Image type: (none)" followed by a blank line and "No description available."
		if (imageId != null)
		{
			type = imageLookup.getImageName(imageId);
			entry = imageDescs.getImageDescription(imageId);
		}
		
		setData(type, entry);
	}
	
	
	protected void setData(String imageName, ImageDescriptionEntry entry)
	{
		if (imageName == null)
			imageName = "(none)";
		
		String epithet = "About " + imageName;
	
		setTitle(epithet);
		
		String fmt = "";
		
		if (entry != null)
		{
			imageName = "Image type: " + imageName;
			
			fmt = formatter.format(entry);
			fmt = "\n\n" + fmt;
		}
		else
		{
			imageName = "Image type: " + imageName;
			fmt = "No description available.";
			fmt = "\n\n" + fmt;
		}
		
		imageName = imageName + fmt;
		area.setText(imageName);
		pack();
	}
	
	public void showMe()
	{
		pack();

		setVisible(true);
	}

}
