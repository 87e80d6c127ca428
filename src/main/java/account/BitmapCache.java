/*
 * Keeps decoded bitmaps in memory under string keys with least-recently-used eviction. The budget
 * is counted in kilobytes and set to one eighth of the VM's maximum heap, so a 256 MB heap (262144
 * KB) gives a 32768 KB cache. The put, get and remove methods all go through the one LruCache
 * field. That field is replaced when its size bookkeeping stops matching its content.
 */
package account;

import android.graphics.Bitmap;

import android.util.LruCache;

public class BitmapCache{
	LruCache cache;

	public BitmapCache() {
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		cache = new LruCache(cacheSize) {
			@Override
			protected int sizeOf(Object key, Object bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmapSizeKb((String) key, (Bitmap) bitmap);
			}
		};
	}
	
	protected int bitmapSizeKb(String key, Bitmap bitmap) {
		// Integer division rounds down, so a bitmap under 1024 bytes weighs 0 KB and never counts
		// toward the limit, while 4,000,000 bytes counts as 3906 KB.
		return bitmap.getByteCount() / 1024 ;
	}

	public void put(String key, Bitmap bitmap) {
		try {
			// Only new keys are stored: a key already present keeps its first bitmap, and the
			// get() call also marks that entry as most recently used.
			if (key != null && bitmap != null && get(key) == null) {
				// An empty snapshot with a nonzero size, or a negative size, means the sizeOf
				// totals have drifted; replacing the cache drops every entry it held.
				if ((cache.snapshot().isEmpty() && cache.size() != 0)
						|| cache.size() < 0) {
					// recreate the cache when its size no longer matches its content
					final int maxMemory = (int) (Runtime.getRuntime()
							.maxMemory() / 1024);
					// Use 1/8th of the available memory for this memory cache.
					final int cacheSize = maxMemory / 8;
					cache = new LruCache(cacheSize) {
						@Override
						protected int sizeOf(Object key, Object bitmap) {
							// The cache size will be measured in kilobytes
							// rather than
							// number of items.
							return bitmapSizeKb((String) key, (Bitmap) bitmap);
						}
					};
					cache.put(key, bitmap);
				} else {
					cache.put(key, bitmap);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void clear() {
		try {
        	cache.evictAll();
		} catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	public Bitmap get(String key) {
		// LruCache rejects null keys by throwing, so put and remove call this inside a try block.
		return (Bitmap) cache.get(key);
	}
	
	public void remove(String key) {
		try {
			if (get(key) != null) {
				cache.remove(key);
			}
		} catch (Exception e) {
        	e.printStackTrace();
        }
	}
}
