/*
 * Wraps an LruCache whose limit and entry sizes are both counted in kilobytes, evicting the least
 * recently used bitmaps first.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Images in memory by file name, up to an eighth of the app's heap.
 */
public class GaeaGameImageLruCacheUtils {

	private LruCache<String, Bitmap> mMemoryCache;

	public GaeaGameImageLruCacheUtils() {
		// For a 256 MB heap: 268435456 / 1024 / 8 = 32768 KB of bitmaps.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry for the key is kept, not replaced.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}
}
