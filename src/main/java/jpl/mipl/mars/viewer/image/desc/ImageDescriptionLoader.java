package jpl.mipl.mars.viewer.image.desc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the image description file and initializes the image descriptions loader.  
 * There are three ways for this file to be loaded, in the following order:
 * 
 * <ol>
 * <li>Through a file attribute on the object</li>
 * <li>Through a system property <code>miv.image.description.config</code></li>
 * <li>By a default config file loaded as a class path resource.</li>
 * </ol>
 * 
 * Example:
 * <code>
 * File myConfig = new File("myImgDesc.xml");
 * ImageDescriptionLoader infoloader = new ImageDescriptionLoader(myConfig);
 * ImageDescriptions imgDescs = infoloader.getImageDescriptions();
 * </code>
 * 
 * @see jpl.mipl.mars.viewer.image.desc.ImageDescriptions
 * @see jpl.mipl.mars.viewer.image.desc.ImageDescriptionBuilder
 *
 */
public class ImageDescriptionLoader {
	
	protected File _fileToLoad = null;
	protected boolean _loaded = false;
	protected ImageDescriptions _info = null;
	
	/**
	 * Default constructor.
	 */
	public ImageDescriptionLoader() {
		this(null);
	}
	
	/**
	 * Loads a image description from the provided file.  If the file
	 * does not exist or is null, the image description file is located
	 * from the system property <code>miv.image.description.config</code>.
	 * Failing on that, the <code>image_descriptions.xml</code> file is loaded 
	 * as a class path resource.
	 * 
	 * @param f  the file to load from
	 */
	public ImageDescriptionLoader(File f) {
		_fileToLoad = f;
	}
	
	/**
	 * Get the loaded image descriptions
	 * 
	 * @return the image descriptions, or null if loading failed
	 */
	public ImageDescriptions getImageDescriptions() {
		if(! _loaded) {
			load();
		}
		return _info;
	}
	
	/**
	 * Do the dirty work of loading the image description data
	 */
	protected void load() {
		InputStream stream = loadConfigurationStream();
		if(stream != null) {
			ImageDescriptionBuilder builder = ImageDescriptionBuilder.builder();
			try {
				builder.build(stream);
				_info = builder.getImageDescriptions();
			} catch(Exception e) {
				// bad things happened while loading image description config file.
				System.err.println("Warning - Error occurred while loading configuration file.  Using default behavior.");
				System.err.println("Error message: " + e.getMessage());
				// Entries the builder added before failing are discarded, so the result is either
				// complete or null.
				_info = null;
			}
		} else {
			System.err.println("Warning - All attempts to load configuration failed. None will be loaded.");
		}
		// Set after failure as well as success, so a loader never retries. A failed load keeps
		// returning null.
		_loaded = true;
	}
	
	
	/**
	 * Figure out which input stream gets passed to the builder.
	 * Order:
	 * 1. Use the specified _fileToLoad
	 * 2. Use the system property miv.image.description.config
	 * 3. If all else fails, try loading the default image description
	 * 	  resource /jpl/mipl/mars/viewer/image/desc/image_descriptions.xml
	 * 
	 * @return the config stream, or null if none could be opened
	 */	
	protected InputStream loadConfigurationStream() {
		InputStream istream = null;
		
		// take provided file name if it exists.
		if(_fileToLoad != null) {
			try {
				// Any failure to open this file falls through to the system property, then to the
				// class path resource.
				istream = new FileInputStream(_fileToLoad);
			} catch(IOException ioe) {
				System.err.println("Warning - could not load config file \"" + 
						_fileToLoad.getAbsolutePath() +
						"\". Checking system property value.") ;
			}
		}
		
		if(istream == null) {
			// attempt to load with the specified file
			String val = System.getProperty("miv.image.description.config");
			// With the property unset, this step is skipped and the class path resource is used.
			if(val != null) {
				File specified = new File(val);
				try { 
					istream = new FileInputStream(specified);
				} catch(FileNotFoundException fnfe) {
					System.err.println("Warning - could not locate config file \"" + 
							specified.getAbsolutePath() +
							"\". Using default.");
					istream = null;
				}
			}
		}

		if(istream == null) {
			final String FILENAME = "image_descriptions.xml";
			// Use the resource from within the source
			istream = ImageDescriptionLoader.class.getResourceAsStream("/jpl/mipl/mars/viewer/image/desc/" + FILENAME);
		}
		return istream;
	}

}
