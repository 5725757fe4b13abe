package jpl.mipl.mars.viewer.finder.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * Thumbnail selector aimed at fast selection for remote resources. Selected
 * thumbnails are cached by group id.
 */
public class RemoteThumbnailSelector implements ThumbnailSelector {

	/**
	 * Insertion-ordered map: key iteration starts at the oldest entry, and get does not reorder,
	 * so a cache hit does not protect an entry from eviction.
	 */
	protected Map<String, String> cache = new LinkedHashMap<String, String>();
	public static final int MAX_SIZE = 1024;
	public static final double REMOVE_RATIO = 0.20;
	/**
	 * 0.20 * 1024 is 204.8, so the eviction loop (count < 204.8) removes 205 keys per trim.
	 */
	public static final double REMOVE_COUNT = REMOVE_RATIO * MAX_SIZE;

	public RemoteThumbnailSelector() {

	}

	protected synchronized String queryCache(String key) {
		String entry = null;
		entry = cache.get(key);
		return entry;
	}

	protected synchronized void addToCache(String key, String value) {
		cache.put(key, value);

		checkCacheSize();
	}

	protected synchronized void checkCacheSize() {
		// Trims only once the map exceeds 1024 entries: 1025 entries drop to 820.
		if (cache.size() > MAX_SIZE) {
			// Drop the oldest entries
			Iterator<String> iter = cache.keySet().iterator();
			List<String> remove_entries = new ArrayList<String>();
			int count = 0;
			while (iter.hasNext() && count < REMOVE_COUNT) {
				String key = iter.next();
				remove_entries.add(key);
				count++;
			}
			for (String key : remove_entries) {
				cache.remove(key);
			}
		}
	}

	public String getEdrThumbnail(MarsImageFileFinder finder, String location, List candidates) {
		String result = null;

		String group_id = finder.getGroupId(location);
		finder.getOverlayId(location);

		// Does this group id have thumbnail already?
		String cached_location = queryCache(group_id);
		if (cached_location != null) {
			return cached_location;
		}

		// Get all thumbnail size types
		List<String> thumbnail_candidates = new ArrayList<String>();
		for (Object obj : candidates) {
			String candidate = obj.toString();
			if (!finder.isProductNameFormatted(candidate)) {
				continue;
			}
			int size_type = finder.extractSizeType(candidate);
			// Only candidates with size type 1 count as thumbnails.
			if (size_type != 1) {
				continue;
			}
			thumbnail_candidates.add(candidate);
		}

		if (group_id != null) {
			// Take the first thumbnail with the same group id
			Iterator<String> iter = thumbnail_candidates.iterator();
			// The first match in candidate order wins.
			while (iter.hasNext() && result == null) {
				String candidate = iter.next().toString();
				if (group_id.equals(finder.getGroupId(candidate))) {
					result = candidate;
				}
			}
		}

		// Misses are never cached, so a group with no thumbnail is searched again on every call.
		if (result != null) {
			// Add to cache if something was found
			addToCache(group_id, result);
		}
		return result;
	}

}
