/*
 * Finds and loads small icons for a list of EDR names on a low-priority background thread. Each
 * run first asks the MarsImageFileFinder for every EDR's thumbnail path and caches the EDR-to-path
 * pairs. It then loads each path not yet cached into a scaled ImageIcon, caches the path-to-icon
 * pair and tells listeners as each icon becomes ready. enableLoading(true) starts such a thread,
 * and enableLoading(false) or nullify makes the loading loop stop before its next thumbnail;
 * getIconFor reads both caches and returns null until the icon is loaded.
 */
package jpl.mipl.mars.viewer.util;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.PlanarImage;
import javax.swing.ImageIcon;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.image.RdrDefaultImageContent;

public class ThumbnailLoader implements Runnable
{
	protected final MarsImageFileFinder _fileFinder;
	protected final List _edrList;
	protected boolean _enableLoading;
	protected boolean _isDestroyed;
	protected boolean _isActive;
	protected boolean _searchComplete;
	protected boolean _debugLoadTime = false;
	
	protected final List _listeners;
	
	/**
	 * Maps EDR name to thumbnail path; it is filled only by searchThumbnails, and only for EDRs
	 * whose thumbnail was found.
	 */
	protected final Map _edrToThumbnailMap;
	
	/**
	 * Maps thumbnail path to icon, so several EDRs that share one path also share one icon.
	 */
	protected final Map _thumbnailToIconMap;
	
	private final int _id;
	
	/**
	 * An array used as both lock and counter, so ids are unique across all instances.
	 */
	private static int __uniqueId[] = {0};
	
	/**
	 * This function is used to notify listeners of
	 * a thumbnails readiness
	 */
	interface ThumbnailLoaderListener
	{
		public abstract void thumbnailReady(String thumbnail);
	}
	
	public ThumbnailLoader(java.util.List edrList, MarsImageFileFinder fileFinder)
	{
		_edrList = edrList;
		_fileFinder = fileFinder;
		_listeners = new Vector();
		_edrToThumbnailMap = new Hashtable();
		_thumbnailToIconMap = new Hashtable();
		
		_isDestroyed = false;
		_enableLoading = false;
		_searchComplete = false;
		
		_id = getNextId();
		init();
	}
	
	/**
	 * Copies the list, listeners and both caches, so icons already loaded by source are reused.
	 * The new loader starts inactive and reruns the search, skipping EDRs that are already mapped.
	 */
	public ThumbnailLoader(java.util.List edrList, ThumbnailLoader source)
	{
		_edrList = new Vector(edrList);
		_fileFinder = source._fileFinder;
		_listeners = new Vector(source._listeners);
		_edrToThumbnailMap = new Hashtable(source._edrToThumbnailMap);
		_thumbnailToIconMap = new Hashtable(source._thumbnailToIconMap);
		
		_isDestroyed = false;
		_enableLoading = false;
		_searchComplete = false;
		
		_id = getNextId();
		init();
	}
	
	protected void init()
	{
	    String value = System.getProperty("miv.thumbnailloader.debug.enabled");
	    if(value != null)
	    {
	        _debugLoadTime = Boolean.parseBoolean(value);
	    }
	}
	
	public boolean thumbnailExistsFor(String edrName)
	{
		// Before the search finishes, every EDR is reported as having a thumbnail, so entries that
		// may still be found are not treated as missing.
		if(!_searchComplete)
		{
			return true;
		}
		
		if(edrName != null)
		{
			return _edrToThumbnailMap.containsKey(edrName);
		}
		return false;
	}
	
	/**
	 * Each call starts a new thread; enableLoading calls this only when loading switches from off
	 * to on.
	 */
	public void activate()
	{	
		// start up the thumbnail loader to search for
		// the thumbnails and load the associated icon(s)
		Thread thread = new Thread(this);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.setName(this.getClass().getName() + 
					   "_Thread_" + _id);
		thread.start();
	}
	
	/**
	 * Adds a thumbnail loader listener to this 
	 * thumbnail loader.
	 * @param listener
	 */
	public void addThumbnailLoaderListener(ThumbnailLoaderListener listener)
	{
		synchronized(_listeners)
		{
			if(!_listeners.contains(listener))
				_listeners.add(listener);
		}
	}
	
	/**
	 * Removes a thumbnail loader listener from 
	 * this thumbnail loader
	 * @param listener
	 */
	public void removeThumbnailLoaderListener(ThumbnailLoaderListener listener)
	{
		synchronized(_listeners)
		{
			if(_listeners.contains(listener))
				_listeners.remove(listener);
		}
	}
	
	/**
	 * Returns the array of ThumbnailLoaderListeners for this 
	 * thumbnail loader. 
	 * @return 
	 */
	public ThumbnailLoaderListener[] getListeners()
	{
		ThumbnailLoaderListener listenerArray[] = new ThumbnailLoaderListener[0]; 
		synchronized(_listeners)
		{
			// toArray returns a new array of the list's size when the zero-length array is too
			// small.
			if(!_listeners.isEmpty())
				listenerArray = (ThumbnailLoaderListener[])_listeners.toArray(listenerArray);
		}
		return listenerArray;
	}
	
	public List getEdrList()
	{
		return _edrList;
	}
	
	public MarsImageFileFinder getFileFinder()
	{
		return _fileFinder;
	}
	
	public int getId()
	{
		return _id;
	}
	
	protected void notifyListeners(String thumbnail)
	{
		synchronized(_listeners)
		{
			// Listeners are called on the loader thread, not the Swing event thread, while
			// _listeners is locked.
			for(Iterator itr = _listeners.iterator(); itr.hasNext();)
				((ThumbnailLoaderListener)itr.next()).thumbnailReady(thumbnail);
		}
	}
	
	/**
	 * performs the thumbnail <-> icon lookup operation
	 * @param edrName
	 * @return
	 */
	public javax.swing.ImageIcon getIconFor(String edrName)
	{
		ImageIcon icon = null;
		String thumbnail = (String)_edrToThumbnailMap.get(edrName);
		
		if(thumbnail != null)
		{
			icon = (ImageIcon)_thumbnailToIconMap.get(thumbnail);
		}
		
		return icon;
	}
	
	protected ImageIcon createIcon(String thumbnail)
	{
		if(thumbnail == null)
		{
			return null;
		}
		
		ImageIcon imageIcon = null;
		try
		{
			RenderedImage image = RdrDefaultImageContent.loadImage(thumbnail);
			if(image == null)
			{
				return null;
			}
			
			// The cast requires loadImage to return a PlanarImage; any failure, including a failed
			// cast, is printed and gives null.
			BufferedImage bufferedImage = ((PlanarImage) image).getAsBufferedImage();
			Dimension scaledDimension = getScaleDimensions(bufferedImage);
			imageIcon  =  new ImageIcon(bufferedImage.getScaledInstance(scaledDimension.width,
		  			   										  			scaledDimension.height,
		  			   										  			Image.SCALE_DEFAULT));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
		return imageIcon;
	}
	
	public boolean isLoadingEnabled()
	{
		return _enableLoading;
	}
	
	public void enableLoading(boolean enabled)
	{
		if(enabled == _enableLoading)
		{
			return;
		}
		
		_enableLoading = enabled;
		if(_enableLoading && !_isDestroyed)
		{
			activate();
		}
	}
	
	public void nullify()
	{
		if(_isDestroyed)
		{
			return;
		}
		
		// this will stop the thread
		enableLoading(false);
		
		// loadThumbnails holds this lock for its whole loop, so this waits until the loop has seen
		// _enableLoading false and finished its current thumbnail before clearing. The
		// EDR-to-thumbnail map is not cleared.
		synchronized(this)
		{
			_thumbnailToIconMap.clear();
			_listeners.clear();
		}
		
		// Set last; after this, later nullify calls return at once and enableLoading(true) no
		// longer starts a thread.
		_isDestroyed = true;
	}
	
	protected void loadThumbnail(String thumbnail)
	{
	    ImageIcon imageIcon = (ImageIcon)_thumbnailToIconMap.get(thumbnail);
	    if( imageIcon != null)
	    {
	        return;
	    }
	    
	    long startTime = System.currentTimeMillis();
	    imageIcon = createIcon(thumbnail);
	    long endTime = System.currentTimeMillis();
	    long loadTimeMilliSecs = (endTime - startTime);
	    
	    if(_debugLoadTime)
	    {
	        System.err.println("DEBUG::Loaded thumbnail " + 
	                            thumbnail + " in " + 
	                            loadTimeMilliSecs + " milliseconds");
	    }

	    // A failed load is not cached, so a later run tries the same thumbnail again.
	    if(imageIcon == null)
	    {
	        return;
	    }

	    _thumbnailToIconMap.put(thumbnail, imageIcon);
	    notifyListeners(thumbnail);
	}
	
	/**
	 * Synchronized on this, so a second started thread waits here instead of loading in parallel;
	 * the loop checks _isDestroyed and _enableLoading before each thumbnail.
	 */
	protected synchronized void loadThumbnails()
	{
		_isActive = true;
		Iterator itr = _edrToThumbnailMap.values().iterator();
		while(itr.hasNext() && !_isDestroyed && _enableLoading)
		{
			String thumbnail = (String)itr.next();
			if(!_thumbnailToIconMap.containsKey(thumbnail))
			{
				loadThumbnail(thumbnail);
			}
		}
		_isActive = false;
	}

	/**
	 * The search runs to completion once per loader; later runs go straight to loading whatever is
	 * still missing.
	 */
	public void run() 
	{
		searchThumbnails();
		loadThumbnails();
	}
	
	protected void searchThumbnails()
	{
		if(_searchComplete)
		{
			return;
		}
		
		// cycle through each edr and use the MarsImageFileFinder
		// to find the associated thumbnail.
		Iterator itr = _edrList.iterator();
		while(itr.hasNext())
		{
			String edr = (String)itr.next();
			String thumbnail = (String)_edrToThumbnailMap.get(edr);
			if(thumbnail == null)
			{
				// The whole EDR list is passed along with the single name.
				thumbnail = _fileFinder.getEdrThumbnail(edr, _edrList);
				if(thumbnail != null)
				{
					_edrToThumbnailMap.put(edr, thumbnail);
				}
			}
		}
		_searchComplete = true;
	}
	
	private static int getNextId()
	{
		synchronized(__uniqueId)
		{
			int id = __uniqueId[0];
			__uniqueId[0]++; 
			return id;
		}
	}
	
	/**
	 * Fits the image inside a 64 by 64 box while keeping its aspect ratio. Example: 200 by 100
	 * gives scale 2 and a size of 64 by 32, and 100 by 200 gives 32 by 64. Square images, or ones
	 * that report a zero side, get 64 by 64.
	 */
	private Dimension getScaleDimensions(Image image)
	{
		// scale thumbnails to at most 64x64,
		// keeping the aspect ratio
		final int maxDimension = 64;
		Dimension dimension = new Dimension(maxDimension, maxDimension);
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		
		if( (width != 0 && height != 0) && (width != height))
		{
			float scale = ((float)width) / ((float)height);
			if(scale < 1)
			{
				dimension = new Dimension((int)(scale * maxDimension), maxDimension); 
			}
			else
			{
				dimension = new Dimension(maxDimension, (int)((1/scale) * maxDimension)); 
			}
		}
		
		return dimension;
	}
}
