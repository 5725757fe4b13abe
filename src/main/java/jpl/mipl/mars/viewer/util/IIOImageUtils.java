package jpl.mipl.mars.viewer.util;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.IIOImage;

import jpl.mipl.io.ImageUtils;
import jpl.mipl.mars.viewer.security.SessionURL;
import jpl.mipl.mars.viewer.security.SessionUrlResult;

public class IIOImageUtils {
	
	/**
	 * Default flag indicating whether or not to load a rendered image (as opposed to 
	 * a render-able image).
	 */
	public static final boolean DEFAULT_USE_RENDERED_IMAGE = true;
	
	/**
	 * Obtains a new instance of the image loaded from the specified
	 * resource locator, as a rendered image.
	 * 
	 * @param a_imageLocation the resource locator used as the source of
	 * the new image.
	 * @return the image loaded from a_imageLocation, or null if it could not be read.
	 * 
	 * @throws IOException if there is an IO problem reading the provided
	 * source location.
	 */
	public static IIOImage getImage(String a_imageLocation) throws IOException {
		
		// Defaults to loading a rendered image.
		return IIOImageUtils.getImage(a_imageLocation, true);
		
	}
	
	/**
	 * Obtains a new instance of the image loaded from the specified
	 * resource locator.  Local files are read directly; other locations
	 * are opened through a {@link SessionURL}.
	 * 
	 * @param a_imageLocation the resource locator used as the source of
	 * the new image.
	 * @param a_getAsRenderedImage indicates whether or not the image to load should
	 * be an image that is already rendered (true) or a base class image 
	 * that might still require rendering (false).
	 * @return the image loaded from a_imageLocation, or null if it could not be read.
	 * 
	 * @throws IOException if there is an IO problem reading the provided
	 * source location.
	 */
	public static IIOImage getImage(String a_imageLocation, boolean a_getAsRenderedImage) throws IOException {
		IIOImage image = null;
		
		ImageUtils iu = new ImageUtils();
		iu.setGetAsRenderedImage(a_getAsRenderedImage);
		
		// Local paths are read directly by the reader; other locations are opened through a
		// SessionURL stream.
		if(FileResourceUtils.isLocal(a_imageLocation)) {
			// Local file
			try {
				image = iu.fullRead(a_imageLocation);
			}
			catch(IOException e) {
				e.printStackTrace();
				// Read failures are logged and returned as null, so callers see null rather than
				// an IOException.
				return null;
			}
		}
		else {
			// Remote file
			SessionURL s = new SessionURL(a_imageLocation);
			try {
				SessionUrlResult r = s.open();
				if(r.isSuccessful()) {
					InputStream s_in = r.getStream();
					
					// A stream carries no location, so the parent location is set on the reader
					// before reading.
					iu.setFilePath(FileResourceUtils.getParentname(a_imageLocation));
					image = iu.fullRead(s_in);
										
					s_in.close();					
				}
				else {
					// A failed open is logged and returns null.
					System.err.println("Could not retrieve label for '" + a_imageLocation + "'.  Reason: " + r.getResultCodeStr());
				}
			}
			catch(IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		return image;
	}

}
