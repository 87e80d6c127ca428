package account;

import android.graphics.Bitmap;

import s.f_2;

public class BitmapCache{
	f_2 cache;

	public BitmapCache() {
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		cache = new f_2(cacheSize) {
			@Override
			protected int i(Object key, Object bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmapSizeKb((String) key, (Bitmap) bitmap);
			}
		};
	}
	
	protected int bitmapSizeKb(String key, Bitmap bitmap) {
		return bitmap.getByteCount() / 1024 ;
	}

	public void put(String key, Bitmap bitmap) {
		try {
			if (key != null && bitmap != null && get(key) == null) {
				if ((cache.j().isEmpty() && cache.h() != 0)
						|| cache.h() < 0) {
					// recreate the cache when its size no longer matches its content
					final int maxMemory = (int) (Runtime.getRuntime()
							.maxMemory() / 1024);
					// Use 1/8th of the available memory for this memory cache.
					final int cacheSize = maxMemory / 8;
					cache = new f_2(cacheSize) {
						@Override
						protected int i(Object key, Object bitmap) {
							// The cache size will be measured in kilobytes
							// rather than
							// number of items.
							return bitmapSizeKb((String) key, (Bitmap) bitmap);
						}
					};
				} else {
					cache.e(key, bitmap);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void clear() {
		try {
        	cache.c();
		} catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	public Bitmap get(String key) {
		Bitmap result = (Bitmap) cache.d(key);
		return result;
	}
	
	public void remove(String key) {
		try {
			if (get(key) != null) {
				cache.f(key);
			}
		} catch (Exception e) {
        	e.printStackTrace();
        }
	}
}
