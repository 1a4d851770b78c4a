package com.zentetix.framework.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable held by {@link BitmapLruCache}, remembering the cache key it was stored under.
 */
public class CacheableBitmapDrawable extends BitmapDrawable {

	private final String mUrl;

	public CacheableBitmapDrawable(String url, Resources resources, Bitmap bitmap) {
		// The key is fixed at construction and cannot change afterwards.
		super(resources, bitmap);
		mUrl = url;
	}

	/**
	 * @return the cache key this drawable was stored under
	 */
	public String getUrl() {
		return mUrl;
	}
}
