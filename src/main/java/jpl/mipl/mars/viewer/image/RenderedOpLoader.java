package jpl.mipl.mars.viewer.image;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.RenderedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.stream.FileCacheImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.TiledImage;

import jpl.mipl.io.ImageUtils;
import jpl.mipl.mars.viewer.security.CredentialManager;
import jpl.mipl.mars.viewer.security.SessionCredential;
import jpl.mipl.mars.viewer.security.SessionURL;
import jpl.mipl.mars.viewer.security.SessionUrlResult;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

public class RenderedOpLoader {

	//====================================================================================
	// Sys property to override whether to use JAI plug-ins or jpeg codec
	// Use one of the following values:
	//  plugin
	//  codec
	// Note that the current default is "plugin"
	public static final String PROPERTY_USE_OPTION = "miv.imageloader.use";
	public static final String PROPERTY_VALUE_CODEC = "codec";
	public static final String PROPERTY_VALUE_PLUGIN = "plugin";
	
	// Use JAI plugins to load image
	public static final int USE_PLUGINS = 1; 
	
	// Use JAI jpeg codec to load image (Note: for this, the JPEG codec needs to
	// be installed first)
	public static final int USE_CODECS  = 2;
	
	// the default - set to PLUGINS
	private static int DEFAULT_USE = USE_PLUGINS;
	
	static {
		// Runs once at class load, after DEFAULT_USE has its initial value, so a property read
		// here replaces the plugin default.
		checkForDefaultUseOverride();
	}

	// check system props for USE flag
	protected static void checkForDefaultUseOverride()
	{
		// Only "plugin" or "codec", in any case, change the default; any other value leaves it
		// unchanged.
		String value = System.getProperty(PROPERTY_USE_OPTION);
		
		if (value != null) {
			if (value.equalsIgnoreCase(PROPERTY_VALUE_PLUGIN)) {
				DEFAULT_USE = USE_PLUGINS;
			} else
				if (value.equalsIgnoreCase(PROPERTY_VALUE_CODEC)) {
					DEFAULT_USE = USE_CODECS;
				}
		}

		
		// override property for testing
		value = System.getProperty("miv.imageloader.dumpstream.enabled");
		if (value != null) {
			if (Boolean.parseBoolean(value)) {
				DUMP_STREAM_AND_EXIT = true;
			}
		}
	}
	//====================================================================================
	// Some experimental flags for testing
	//
	// Use session URL to jes server (as opposed to regular java connection)
	public static final boolean USE_SESSION_URL = true;
 
	// Use ImageUtils to load image wrapped into a rendered op
	protected static boolean getAsRenderedImage = true;
	
	// Assume image is a multi-image (e.g., band sequential) and return that 0'th band (layer).
	protected static final int DEFAULT_IMAGEUTIL_IMAGE_INDEX = 0;

	// For testing, forces dump of stream with read op and exit
	// Best to use sys prop override, if needed
	protected static boolean DUMP_STREAM_AND_EXIT = false;
	
	// Tile the image (into square tiles)
	protected final static int NOMINAL_TIZE_SIZE = 256;
	protected final static boolean AUTO_TILE_IMAGES = true;

	//====================================================================================
	
	private RenderedOpLoader() {
	}
		
	//----------------------------------------------------------------------------
	// Open an image from a local filesystem
	//-----------------------------------------------------------------------------
	protected static RenderedOp loadImageFile(String filename, int useOption) {
		
		
		// Stays null when the file is unreadable or useOption is neither USE_PLUGINS nor
		// USE_CODECS.
		RenderedOp imageRO = null;
		
		if ( (new File(filename)).canRead()) {

			if (useOption == USE_PLUGINS) {
				// Use MIPL ImageUtils to load image and create a rendered Op
				if (getAsRenderedImage) {
					ImageUtils imageUtils = new ImageUtils();
					imageUtils.setGetAsRenderedImage(getAsRenderedImage);
					
					imageUtils.setImageIndex(DEFAULT_IMAGEUTIL_IMAGE_INDEX);
					try {
						IIOImage iioImage = imageUtils.fullRead(filename);
						// The IOException is swallowed so the imageread op below gets a try; that
						// op is also used when getAsRenderedImage is false.
						imageRO = wrapInRenderedOp(iioImage.getRenderedImage());
					} catch (IOException iex) {
						imageRO=null;
					}
				} 
				
				if (imageRO == null) {
					ParameterBlockJAI pb1 = new ParameterBlockJAI("imageread");
					pb1.setParameter("input", filename);
					imageRO = JAI.create("imageread", pb1);					
				}
			} else if (useOption == USE_CODECS) {
				ParameterBlockJAI pb1 = new ParameterBlockJAI("fileload");
				pb1.setParameter("filename", filename);
				imageRO = JAI.create("fileload", pb1);
			}
		}
		return(imageRO);
	}

	// Wrap a RenderedImage inside a RenderedOp using the JAI "null" operation
	protected static RenderedOp wrapInRenderedOp(RenderedImage image) {
		
		RenderedOp rop = null;
		ParameterBlockJAI pb = new ParameterBlockJAI("null");
		pb.setSource(image,0);
		rop = JAI.create("null", pb);
		return(rop);
	}

	
	//----------------------------------------------------------------------------
	// Tile the given image as square tiles (nominally 256x256) 
	//-----------------------------------------------------------------------------
	protected static RenderedImage wrapInTiledImage(RenderedImage image)
	{
		int height = image.getHeight();
		int width  = image.getWidth();
		int tileHeight = image.getTileHeight();
		int tileWidth  = image.getTileWidth();
		boolean needsToBeTiled = false;
		
		RenderedImage tiledImage = null;
		
		
		// single-pixel-thick tiles on a larger image need to be retiled
		if  ( (tileHeight == 1 || tileWidth == 1) && height > 1 && width > 1 ) {
			needsToBeTiled = true;
		}
		// with auto tiling enabled every image is retiled
		if (AUTO_TILE_IMAGES || needsToBeTiled) {
			// Override tile size to NOMINAL_TILE_SIZE x NOMINAL_TILE_SIZE)
			int tw = RenderedOpLoader.NOMINAL_TIZE_SIZE;
			int th = RenderedOpLoader.NOMINAL_TIZE_SIZE;
			Dimension d = new Dimension(tw, th);
			// The tile grid covers the source bounds. For example, a 1000x600 image gets 4x3 tiles
			// of 256x256, and the edge tiles extend past the image.
			tiledImage = new TiledImage(image, d.width, d.height);

		} else {
			tiledImage = image;
		}		
		return(tiledImage);
	}

	// Wrap a tiled image inside a RenderedOp using the JAI "null" operation
	protected static RenderedOp wrapInTiledRenderedOp(RenderedImage image) {
		
		RenderedImage tiledImage = null;
		RenderedOp rop = null;
		
		// A null image yields a null op instead of an exception.
		if (image != null) {
			tiledImage = wrapInTiledImage(image);
		}
		if (tiledImage != null) {
			rop = wrapInRenderedOp(tiledImage);
		}
		return(rop);
	}

	//----------------------------------------------------------------------------
	// Open an image from a URL (or session URL, where appropriate)
	//-----------------------------------------------------------------------------
	protected static RenderedOp loadImage(URL url, int useOption) {
		
		ParameterBlockJAI pb1 ;
		RenderedOp imageRO = null;
		
		if (url != null) {
			
			// check if session-aware request....
			imageRO = loadSessionImage(url);
			
			// Reached when the session path returned null, for example after opening the session
			// URL threw an IOException.
			if (imageRO == null) {			
				pb1 = new ParameterBlockJAI("url");
				pb1.setParameter("URL", url);
				imageRO = JAI.create("url", pb1);
			}
		}
		
		return(imageRO);
	}

	// Attempt to open a session-aware image inputstream....
	//
	protected static RenderedOp loadSessionImage(URL url)
	{
		return loadSessionImagePlugin(url);
	}
	
	protected static RenderedOp loadSessionImagePlugin(URL url) {

		
		RenderedOp imageRO = null;
		InputStream is = null;
		
		// Set before the branch so error messages in both branches name the URL.
		String urlStr = url.toString();
		
		// check if have session-aware handling
	 	SessionCredential credential = CredentialManager.getManager().getCredential();

	 	if (credential != null && credential.isSet()) {	
			try {
				urlStr = url.toString();
				SessionURL sessionUrl = new SessionURL(urlStr);
				SessionUrlResult sessionUrlResult = null;
				sessionUrlResult = sessionUrl.open(credential);
				// A failed session result throws a RuntimeException, which the IOException handler
				// below does not catch, so loadImage gets no fallback.
				if (sessionUrlResult.isSuccessful()) {	
					is = sessionUrlResult.getStream();
				} else {
					String errstr = sessionUrlResult.getResultCodeStr(); 
					throw new RuntimeException("Could not retrieve resource " + urlStr + ". Cause: " + errstr);
				}
			} catch (IOException iex) {
				// An IOException while opening the session URL is only printed. The stream stays
				// null, this method returns null, and loadImage falls back to the JAI "url" op.
				iex.printStackTrace();
		 	} // session !
	 	} else {
	 		try {
	 			is = url.openStream();
	 			
	 		} catch (IOException iex) {
	 			// Without a set credential, an open failure is thrown unchecked, so loadImage does
	 			// not fall back either.
	 			throw new RuntimeException("Could not open stream from URL " + urlStr + ". Cause: " + iex.getMessage());
	 		}
	 	}
	 	
	 	// input handed to the JAI imageread op; the raw stream unless it can be file-cached
	 	Object imageInput = is;
	 	// Prints up to 100 lines of the stream and ends the JVM with status 1; the consumed stream
	 	// is never decoded.
	 	if (is != null && DUMP_STREAM_AND_EXIT) {
 			System.out.println("HEY!! Property miv.imageloader.dumpstream.enabled was enabled!");
 			dumpStream(is, url.toString(), 100);
 			System.out.println("As part of dump stream, we are quiting....now!");
 			System.exit(1);
 	 	}
	 	
	 	if (is != null) {	
		 	if (getAsRenderedImage) {
		 			ImageInputStream imageInputStream2 = null;
		 			try {
		 				// ImageIO returns null when no stream provider accepts the input. Both
		 				// null and an IOException leave imageInput as the raw stream.
		 				imageInputStream2 = ImageIO.createImageInputStream(is);
					} catch (IOException e) {
			 			imageInputStream2 = null;
					}
	 			
		 			if (imageInputStream2 != null) {		
		 				// Recorded before the read so the fallback below rewinds this same stream
		 				// rather than wrapping the partly consumed raw stream.
		 				imageInput = imageInputStream2;
						// Use MIPL ImageUtils to load image and create a rendered Op
						ImageUtils imageUtils = new ImageUtils();
						imageUtils.setGetAsRenderedImage(getAsRenderedImage);
						imageUtils.setImageIndex(DEFAULT_IMAGEUTIL_IMAGE_INDEX);
						
						// this will be the location for the intermediary files!
						imageUtils.setFilePath(FileResourceUtils.getParentname(urlStr));
						
						try {
							IIOImage iioImage = imageUtils.fullRead(imageInputStream2);
							if (iioImage != null) {
								imageRO = wrapInRenderedOp(iioImage.getRenderedImage());
							}
						} catch (IOException iex) {
							imageRO=null;
						}
		 			}
		 		}
	
		 		// fall back to a JAI imageread op if ImageUtils could not load the image
		 		if (imageRO == null) {
		 			try {
			 			// ImageUtils may already have read part of the stream, so the cached
			 			// stream is rewound to 0. A raw stream is wrapped in a file cache instead,
			 			// so imageread can seek; a null cache directory means the default
			 			// temporary directory.
			 			if (imageInput instanceof ImageInputStream) {
			 				((ImageInputStream) imageInput).seek(0);
			 			} else {
			 				imageInput = new FileCacheImageInputStream(is, null);
			 			}
		 			} catch (IOException e) {
		 				// If the seek or cache creation fails, the error is only printed and
		 				// imageread still receives the previous input.
		 				e.printStackTrace();
		 			}
	
			 		if (imageInput != null) {
			 		
			            ParameterBlockJAI pb2 = new ParameterBlockJAI("imageread");
			            pb2.setParameter("input", imageInput);
			            imageRO = JAI.create("imageread", pb2);
			 		}
		 		}
			}
			return(imageRO);
		
	}


	///////////////////////////////
	/// Generic PUBLIC IMAGE LOAD method
	//
	public static RenderedOp loadImage(String location) {		return(loadImage(location, DEFAULT_USE));	}

	// print image information
	protected static void printImageInfo(RenderedOp iro)
	{
		
    	/* Compute the image dimension. */
    	Rectangle bounds = iro.getBounds();
    	int tileHeight = iro.getTileHeight();
    	int tileWidth  = iro.getTileWidth();

    	System.out.println("RenderedOpLoader: Image bounds = [" + bounds.width + " x " + bounds.height + "]");
    	System.out.println("RenderedOpLoader: Tile  bounds = [" + tileWidth + " x " + tileHeight + "]");



	}
	/**
	 * Local paths go to loadImageFile and everything else is parsed as a URL. A malformed location
	 * becomes a null URL and so a null result.
	 */
	public static RenderedOp loadImage(String location, int useOption) {		
		URL url = null;
		RenderedOp imageRO = null;
		RenderedOp imageRO1 = null;
		
		// local file or not ?
		boolean isLocal = FileResourceUtils.isLocal(location);
		
		if (isLocal) {
			imageRO1 = loadImageFile(location, useOption);

			
		} else {
			
			try {
				url = new URL(location);
				
			} catch (Exception e) {
				url = null;
			}
			imageRO1 = loadImage(url, useOption);
		}

		if (imageRO1 != null) {
			imageRO = imageRO1;
		}
		return(imageRO);
	}//loadImage

	//----------------------------------------------------------------------------
	// Open a local image file using the default load option
	//-----------------------------------------------------------------------------
	protected static RenderedOp loadImageFile(String filename) {
		return loadImageFile(filename, DEFAULT_USE);

	}

	// DEBUG method
	static public void dumpStream(InputStream streamInfo, String sourceinfo, int maxLinesToDisplay)
	{
		// A zero or negative limit means no limit.
		if (maxLinesToDisplay  <=0) {
			maxLinesToDisplay = Integer.MAX_VALUE;
		}
		try {
			System.out.println("DEBUG:: Dumping first " + maxLinesToDisplay + " lines from " + sourceinfo);
			BufferedReader br = new BufferedReader(new InputStreamReader((InputStream) streamInfo));
			String strLine;
			
			// readLine runs before the count check, so once the limit is reached one more line is
			// consumed from the stream and not printed.
			while (((strLine = br.readLine()) != null) && (maxLinesToDisplay > 0)) {
				System.out.println (strLine);
					maxLinesToDisplay--;
			}
		} catch (IOException iex) {
			iex.printStackTrace();
			// Any read error ends the JVM with status 1.
			System.exit(1);
		}
	}
	
}//RenderedOpLoader
