package jpl.mipl.mars.viewer.image.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Described herein is the process for obtaining the image configuration:
 * 
 * If a file was supplied to the constructor, it is loaded first.  Otherwise
 * the image configuration file is located via a System property called
 * "miv.image.config".  Value of property should be the file name (or file
 * path) of the image configuration file.
 * 
 * If the value of the system property cannot be found, image configuration
 * information will be loaded from the packaged "image_config.xml".  If that
 * fails as well, no configuration is loaded.
 * 
 */
public class ImageConfigurationLoader
{
	protected File _fileToLoad;
	protected boolean _loaded;
	protected ImageConfiguration _info;
	
	public ImageConfigurationLoader()
	{
		this(null);
	}

	public ImageConfigurationLoader(File fileToLoad)
	{
		_fileToLoad = fileToLoad;
	}
	
	public ImageConfiguration getImageConfiguration()
	{
		if(!_loaded)
		{
			load();
		}
		return _info;
	}
	
	protected void load()
	{
		InputStream config = loadConfigurationStream();
		if(config != null)
		{
			ImageConfigurationBuilder ici = ImageConfigurationBuilder.builder();
			try
			{
				ici.build(config);
				_info = ici.getImageInfo();
			}
			catch(Exception x)
			{
				// Any parse or structure error becomes a warning and a null configuration instead
				// of propagating.
				System.err.println("Warning - Error occurred while loading configuration file.  Using default behavior.");
				System.err.println("Error message: " + x.getMessage());
				_info = null;
			}
		}
		else
		{
			System.err.println("Warning - All attempts to load configuration failed. None will be loaded.");
		}
		// Set even when nothing was loaded, so a failed load is not repeated and later calls
		// return null.
		_loaded = true;
	}

	/*
	 * Open the config resource to the configuration file.
	 * 
	 * Order of preference:
	 * 	1) File supplied to the constructor
	 * 	2) File via system property "miv.image.config"
	 * 	3) Resource within package
	 * 
	 * 
	 * The package always falls back to a default resource within the
	 * Jar upon failure of all other mechanisms for identifying a
	 * configuration file. 
	 */
	protected InputStream loadConfigurationStream()
	{
		InputStream resourceIs = null;
		File resourceFile = null;
		String message = null;
		
		// Preference 1
		if(_fileToLoad != null)
		{
			try
			{
				// FileNotFoundException is an IOException, so a missing or unreadable file falls
				// through to the system property.
				resourceIs = new FileInputStream(_fileToLoad);
			}
			catch(IOException iox)
			{
				message = "Warning - could not load config file \"" + _fileToLoad.getAbsolutePath() + 
				          "\". Checking system " + "property value.";
				System.err.println(message);
				resourceIs = null;
			}
		}

		// Preference 2
		if(resourceIs == null)
		{
			String prop = System.getProperty("miv.image.config");
			// An unset property skips straight to the packaged resource.
			if(prop != null)
			{
				resourceFile = new File(prop);
				
				try
				{
					resourceIs = new FileInputStream(resourceFile);
				}
				catch(FileNotFoundException fnf)
				{
					System.err.println("Warning - could not locate config file \"" + resourceFile.getAbsolutePath() + "\". Using default.");
					resourceIs = null;
				}
			}
		}
		
		// Preference 3
		// At a minimum, we'll fall back to the InputStream packaged as a resource
		// in this jar.
		if(resourceIs == null)
		{
			// getResourceAsStream returns null when the resource is not on the classpath, and load
			// then reports that nothing was loaded.
			resourceIs = ImageConfigurationLoader.class.getResourceAsStream("/jpl/mipl/mars/viewer/image/config/image_config.xml");
		}
		
		return resourceIs;
	}
}
