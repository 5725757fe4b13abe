package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.api.FileResource;

/**
 * Caches metadata (modification time and size) values for an instance of a <code>FileResource</code>,
 * keyed by the resource location.
 *
 */
public class FileResourceMetadataCache {
	public static final long NO_VALUE = -1l;
	public static final int MAX_SIZE = 8*1024;		// 8K
	/**
	 * With the default 8192 entries, a cleanup drops (int)(8192 * 0.1) = 819 of the oldest
	 * entries.
	 */
	public static final double CLEAN_RATIO = 0.1;	// 10%

	protected int maxSize = MAX_SIZE;
	protected Map<String,FileResource> lookup;
	protected boolean removeBeforePut = true;
	protected int numberOfItemsToClean;
	
	/**
	 * The singular instance of this class.
	 */
	private static FileResourceMetadataCache _instance = null;
	private static Object mutex = new Object();

	/**
	 * Singular method to get the only one instance of this class.  This method
	 * uses a synchronized block to provide an additional (rather heavy-handed)
	 * level of safety in the event multiple threads create this singleton.
	 */
	public static FileResourceMetadataCache getInstance() {
		if (_instance == null) {
			synchronized(mutex) {
				if (_instance == null) {
					_instance = new FileResourceMetadataCache();
				}
			}
		}
		return _instance;
	}
	
	/**
	 * Build a cache with the default size.
	 */
	protected FileResourceMetadataCache() {
		this(MAX_SIZE);
	}

	/**
	 * Build this cache with the specified amount of entries the cache can hold before cleanups are required.
	 * 
	 * @param maxSize the maximum size of the cache.
	 */
	public FileResourceMetadataCache(int maxSize) {
		this.maxSize = maxSize;
		init();
	}
	
	protected void init() {
		numberOfItemsToClean = (int)(maxSize * CLEAN_RATIO);
		// Insertion order puts the oldest additions first, which performCleanup relies on to evict
		// the eldest entries.
		lookup = new LinkedHashMap<String,FileResource>(
				256, // --> initial capacity
				0.75f, // ---> load factor
				false // --> access order (false keeps insertion order)
		);		
	}
	
	public synchronized void addEntry(FileResource a_value) {
		FileResource f = a_value;
		String k = a_value.getLocation();
		
		FileResource frCache = lookup.get(k);

		if(frCache != null) {
			// Re-inserting an existing key keeps its old position in an insertion-ordered map, so
			// the key is removed first to make the refreshed entry count as newest.
			if(removeBeforePut) {
				lookup.remove(k);
			}
			// A resource missing its time or size does not replace the cached one, but the cached
			// entry is still moved to the end.
			if(((!a_value.isModificationTimeSet()) || (!a_value.isSizeSet()))) {
				// do not overwrite data with incomplete values
				f = frCache;
			}
		}
		lookup.put(k, f);
		
		checkSpace();
	}
	
	public synchronized long getModificationTime(String a_fileName) {
		long fileTime = NO_VALUE;
		
		// Locations never added report NO_VALUE.
		if(lookup.containsKey(a_fileName)) {
			FileResource fr = lookup.get(a_fileName);
			if(fr != null) {
				fileTime = fr.getModificationTime();
			}
		}
		
		return fileTime;
	}
	
	public synchronized long getFilesize(String a_fileName) {
		long filesize = NO_VALUE;
		
		if(lookup.containsKey(a_fileName)) {
			FileResource fr = lookup.get(a_fileName);
			if(fr != null) {
				filesize = fr.getSize();
			}
		}
		
		return filesize;
	}
	
	/**
	 * Performs a cache space cleanup if required.
	 */
	protected synchronized void checkSpace() {
		// The cache may hold exactly maxSize entries; only the addition that exceeds it triggers
		// eviction.
		if(lookup.size() > maxSize) {
			performCleanup();
		}
	}
	
	/**
	 * Performance a cache space cleanup.  
	 * <p>
	 * By default, the eldest entries are cleaned to reduce the amount of entries.  
	 * The amount of items removed is based on CLEAN_RATIO, which is computed
	 * when this cache is created.
	 */
	protected synchronized void performCleanup() {
		
		// build a list of items that should be removed
		Iterator<String> it = lookup.keySet().iterator();
		// Keys are collected first and removed afterwards, because removing through the map while
		// iterating its key set throws ConcurrentModificationException.
		List<String> markedForRemoval = new ArrayList<String>();
		int i = 0;
		while(it.hasNext() && i < numberOfItemsToClean) {
			String key = it.next();
			markedForRemoval.add(key);
			i++;
		}
		
		// remove the entries that need to be removed
		for(String mk: markedForRemoval) {
			lookup.remove(mk);
		}
	}
	
	public synchronized void clear() {
		lookup.clear();
	}
}
