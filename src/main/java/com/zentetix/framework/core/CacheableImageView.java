package com.zentetix.framework.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows the drawables of {@link BitmapLruCache}; the base of
 * {@link MemCacheableImageView}.
 */
public class CacheableImageView extends ImageView {

	/**
	 * Both constructors only pass through, so built in code or inflated it behaves as a plain
	 * ImageView.
	 */
	public CacheableImageView(Context context) {
		super(context);
	}

	public CacheableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
