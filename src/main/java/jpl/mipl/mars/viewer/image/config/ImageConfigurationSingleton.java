package jpl.mipl.mars.viewer.image.config;

/**
 * <code>ImageConfigurationSingleton</code> offers a Singleton access pattern
 * to interactions with an external image configuration file.  The configuration
 * is loaded and parsed only once; later calls return the same instance.
 *
 */
public class ImageConfigurationSingleton
{
	private static ImageConfigurationLoader _loader;
	private static ImageConfiguration _instance;

	private static boolean _inited = false;
	
	/**
	 * 
	 * @return  ImageConfiguration instance, or null if loading failed
	 */
	public static synchronized ImageConfiguration getConfiguration()
	{
		if(!_inited)
		{
			// The flag is set before loading, so a load that throws is not retried. From then on
			// every call returns null.
			_inited = true;
			try
			{
				_loader = new ImageConfigurationLoader();
				_instance = _loader.getImageConfiguration();
			}
			catch(Exception x)
			{
				System.err.println("Error occured while loading image configuration: " + x.getMessage());
				x.printStackTrace();
			}
		}
		return _instance;
	}
}
