/*
 * Lazily loads one shared ImageDescriptions through ImageDescriptionLoader, locking on mutex so
 * concurrent first callers load it only once.
 */
package jpl.mipl.mars.viewer.image.desc;

public class ImageDescriptionsSingleton {
	private static ImageDescriptionLoader _loader;
	private static ImageDescriptions _instance;
	private static Object mutex = new Object();
	
	
	public static ImageDescriptions getInstance() {
		if(_instance == null) {
			synchronized(mutex) {
				// Rechecked under the lock since another thread may have loaded it meanwhile; a
				// failed load leaves null, so later calls retry.
				if(_instance == null) {
					try {
						_loader = new ImageDescriptionLoader();
						_instance = _loader.getImageDescriptions();
					} catch(Exception e) {
						System.err.println("Error occured while loading image configuration: " + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}
		return _instance;
	}

}
