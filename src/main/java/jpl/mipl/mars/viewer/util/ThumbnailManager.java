/*
 * Hands out thumbnail icons for image labels by delegating to a single ThumbnailLoader, which it
 * rebuilds whenever the file finder or the image list changes. When no thumbnail is available it
 * supplies a solid-colour default icon instead. The loader reference, finder and list are swapped
 * together under _syncLock, so lookups never see a loader built from a half-updated pair. A loader
 * exists only once both a finder and a list are set, and setFileFinder clears the list, so callers
 * set the finder first and the list second. Readiness callbacks from the loader arrive through
 * thumbnailReady and are passed on to the registered ThumbnailManagerListener objects.
 */
package jpl.mipl.mars.viewer.util;

import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.swing.ImageIcon;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

public class ThumbnailManager implements ThumbnailLoader.ThumbnailLoaderListener {
	
	public static final float DEFAULT_WIDTH = 64;
	public static final float DEFAULT_HEIGHT = 64;
	
	/**
	 * These are 0–255 sample levels for the default icon's three bands, and setDefaultColor keeps
	 * later values in that range.
	 */
	public static final int DEFAULT_RED_BAND = 43;
	public static final int DEFAULT_GREEN_BAND = 228;
	public static final int DEFAULT_BLUE_BAND = 128;
	
	protected ThumbnailLoader _loader;
	protected MarsImageFileFinder _fileFinder;
	protected List _edrList;
	
	protected ImageIcon _defaultIcon = null;
	protected float _thumbWidth = DEFAULT_WIDTH;
	protected float _thumbHeight = DEFAULT_HEIGHT;
	protected int _redBand;
	protected int _greenBand;
	protected int _blueBand;
	
	protected final List _listeners;
	
	/**
	 * Read and written outside _syncLock; assignLoader copies it into each new loader so a rebuilt
	 * loader keeps the current on/off state.
	 */
	protected boolean _loadingEnabled;
	
	private final Object _syncLock = new Object();

	public ThumbnailManager() {
		super();
		_fileFinder = null;
		_edrList = null;
		_listeners = new Vector();
		_loadingEnabled = false;
		_thumbWidth = DEFAULT_WIDTH;
		_thumbHeight = DEFAULT_HEIGHT;
		_redBand = DEFAULT_RED_BAND;
		_greenBand = DEFAULT_GREEN_BAND;
		_blueBand = DEFAULT_BLUE_BAND;
		// Starts building the default icon on a background thread, so construction returns before
		// the icon exists; getIconOrDefaultFor still builds it on demand if it is not ready.
		preGenerateDefaultIcon();
    }
	
	
	// Builds the default icon on a low-priority background thread
	protected void preGenerateDefaultIcon() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				generateDefaultIcon();
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
	
	public void addThumbnailManagerListener(ThumbnailManagerListener listener) {
		// Holding the list lock across contains and add stops two threads from registering the
		// same listener twice.
		synchronized (_listeners) {
			if (!_listeners.contains(listener)) {
				_listeners.add(listener);
			}
		}
	}
	
	public void removeThumbnailManagerListener(ThumbnailManagerListener listener) {
		synchronized (_listeners) {
			if (_listeners.contains(listener)) {
				_listeners.remove(listener);
			}
		}
	}
	
	protected void notifyListeners(String label) {
		// Listeners are called one by one while the list lock is held, so another thread adding or
		// removing a listener waits until the loop ends.
		synchronized (_listeners) {
			Iterator it = _listeners.iterator();
			while (it.hasNext()) {
				ThumbnailManagerListener listener = (ThumbnailManagerListener) it.next();
				listener.thumbnailAvailable(label);
			}
		}
	}
	
	public void enableLoading(boolean enable) {
		if (enable == _loadingEnabled) {
			return;
		}
		_loadingEnabled = enable;
		synchronized (_syncLock) {
			if (_loader != null) {
				_loader.enableLoading(_loadingEnabled);
			}
		}
	}
	
	public boolean isLoadingEnabled() {
		return _loadingEnabled;
	}
	
	/**
	 * Returns null while no loader is configured; otherwise it passes the loader's answer through
	 * unchanged.
	 */
	public ImageIcon getIconFor(String label) {
		ImageIcon icon = null;
		synchronized (_syncLock) {
			if (_loader != null) {
				icon = _loader.getIconFor(label);
			}
		}
		return icon;
	}
	
	public void setFileFinder(MarsImageFileFinder fileFinder) {
		if (_fileFinder == fileFinder) {
			return;
		}
			
		synchronized (_syncLock) {
			// Clearing the list makes assignLoader leave _loader null until setImageList supplies
			// a list for this finder.
			_fileFinder = fileFinder;
			_edrList = null;
			assignLoader();
		}
	}
	
	public void setImageList(List edrList) {
		// This is an identity check only: passing the same List object again after changing its
		// contents does not rebuild the loader.
		if (edrList == _edrList) {
			return;
		}
		
		synchronized (_syncLock) {
			_edrList = edrList;
			assignLoader();
		}
	}
	
	protected void assignLoader() {
		ThumbnailLoader oldLoader = _loader;
		ThumbnailLoader newLoader = null;
		boolean configureLoader = false;
		boolean nullifyOldLoader = false;
		boolean haveOldLoader = false;
		
		synchronized (_syncLock) {
			// A loader is built only when both inputs are set; otherwise _loader ends up null.
			configureLoader = ((_fileFinder != null) && (_edrList != null));
			haveOldLoader = ((_fileFinder != null) && (_edrList != null) && (oldLoader != null));
			nullifyOldLoader = haveOldLoader;
			if (configureLoader) {
				// Reuse path: the finder is unchanged and the new list holds every entry of the
				// old one, e.g. old [a, b] and new [a, b, c], so the new loader is built from the
				// old one. With old [a, b] and new [a], containsAll fails and a fresh loader is
				// built from the finder.
				if (haveOldLoader && (oldLoader.getFileFinder() == _fileFinder) && _edrList.containsAll(oldLoader.getEdrList())) {
					newLoader = new ThumbnailLoader(_edrList, oldLoader);
				}
				else {
					newLoader = new ThumbnailLoader(_edrList, _fileFinder);
				}
			}
			// haveOldLoader implies configureLoader, so the old loader is nullified only when a
			// replacement has been built.
			if (nullifyOldLoader) {
				oldLoader.nullify();
			}
			if (newLoader != null) {
				// Registers this manager so the new loader's thumbnailReady callbacks reach
				// notifyListeners.
				newLoader.addThumbnailLoaderListener(this);
			}
			_loader = newLoader;
			if (_loader != null) {
				_loader.enableLoading(_loadingEnabled);
			}
		}
	}
	
	public void setDefaultColor(int redBand, int greenBand, int blueBand) {
		// Any channel outside 0–255 is ignored silently, and the current colour stays.
		if ((redBand < 0) || (redBand > 255)) {
			return;
		}
		if ((greenBand < 0) || (greenBand > 255)) {
			return;
		}
		if ((blueBand < 0) || (blueBand > 255)) {
			return;
		}
		
		if ((_redBand == redBand) && (_greenBand == greenBand) && (_blueBand == blueBand)) {
			return;
		}
		
		_redBand = redBand;
		_greenBand = greenBand;
		_blueBand = blueBand;
		
		// Regenerates only if the icon already exists; otherwise the lazy build in
		// getIconOrDefaultFor picks up the new values.
		if (_defaultIcon != null) {
			generateDefaultIcon();
		}
	}
	
	public void setDefaultDimensions(float width, float height) {
		// Sizes below one pixel are rejected and nothing changes.
		if (width < 1) {
			return;
		}
		if (height < 1) {
			return;
		}
		if ((_thumbWidth == width) && (_thumbHeight == height)) {
			return;
		}
		
		_thumbWidth = width;
		_thumbHeight = height;
		
		if (_defaultIcon != null) {
			generateDefaultIcon();
		}
	}
	
	public boolean thumbnailExistsFor(String label) {
		synchronized (_syncLock) {
			if ((label == null) || (_loader == null)) {
				return false;
			}
			return _loader.thumbnailExistsFor(label);
		}
	}
	
	/**
	 * Falls back to the default icon, building it on the caller's thread if the background build
	 * has not finished.
	 */
	public ImageIcon getIconOrDefaultFor(String label) {
		ImageIcon icon = getIconFor(label);
		if (icon == null) {
			if (_defaultIcon == null) {
				generateDefaultIcon();
			}
			icon = _defaultIcon;
		}
		return icon;
	}
	
	protected void generateDefaultIcon() {
		// JAI's "constant" operation creates a width × height image in which every pixel holds the
		// given band values, so three values give a three-band image.
		ParameterBlockJAI pbj = new ParameterBlockJAI("constant");
		pbj.setParameter("width", new Float(_thumbWidth));
		pbj.setParameter("height", new Float(_thumbHeight));
		Byte[] bands = new Byte[3];
		// The cast keeps the low eight bits: 228 becomes the signed byte -28 with the same bit
		// pattern, so the pixel sample reads as 228 in unsigned byte data.
		bands[0] = new Byte((byte) _redBand);
		bands[1] = new Byte((byte) _greenBand);
		bands[2] = new Byte((byte) _blueBand);
		pbj.setParameter("bandValues", bands);
		PlanarImage image = JAI.create("constant", pbj);
		BufferedImage buffImage = image.getAsBufferedImage();
		_defaultIcon = new ImageIcon(buffImage);
	}
	
	/**
	 * Called by the current loader; the label is forwarded unchanged to every listener.
	 */
	public void thumbnailReady(String label) {
		notifyListeners(label);
	}

}
