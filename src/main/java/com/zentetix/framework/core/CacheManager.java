package com.zentetix.framework.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * The image caches that the image views share: one memory cache of bitmaps (an eighth of the heap), one
 * memory and disk cache of drawables, and the key both are indexed by.
 */
public class CacheManager {

	private static LruCache<String, Bitmap> lruCache;
	private static BitmapLruCache bitmapCache;

	public static synchronized LruCache<String, Bitmap> getLruCacheInstance(Context context) {
		if (lruCache == null) {
			// This cache counts in kilobytes to match sizeOf below, e.g. a 256 MB heap gives 32768
			// KB.
			int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
			lruCache = new LruCache<String, Bitmap>(maxKb) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Integer division drops the remainder, so a bitmap under 1 KB counts as 0.
					return bitmap.getByteCount() / 1024;
				}
			};
		}
		return lruCache;
	}

	public static synchronized BitmapLruCache getBitmapCacheInstance(Context context) {
		if (bitmapCache == null)
			bitmapCache = new BitmapLruCache(context.getApplicationContext());
		return bitmapCache;
	}

	/**
	 * A key safe for a file name: every character but letters and digits becomes '_'. Building a key from a
	 * key gives the same key.
	 */
	public static String keyBuilder(String key) {
		return key == null ? null : key.replaceAll("[^A-Za-z0-9]", "_");
	}
}
