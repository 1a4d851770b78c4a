package com.zentetix.framework.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * {@link AsyncImageView} that can show a placeholder image file while the image downloads.
 */
public class LazyImageView extends AsyncImageView {

	public LazyImageView(Context context) {
		super(context);
	}

	public LazyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads the image in background.
	 * @return true if the image was set from the memory cache
	 */
	public boolean loadImage(String imageURL, boolean isCacheEnabled) {
		return loadImage(imageURL, null, isCacheEnabled);
	}

	/**
	 * Shows the placeholder file until the image is loaded; with an empty url only the
	 * placeholder is shown.
	 * @param placeholderPath path of an image file
	 * @return true if the image was set from the memory cache
	 */
	public boolean loadImage(String imageURL, boolean isCacheEnabled, String placeholderPath) {
		// A memory-cache hit returns at once and keeps the cached image. Otherwise, including a
		// null or empty url, the placeholder replaces what the view shows.
		if (imageURL != null && imageURL.length() > 0 && loadImage(imageURL, null, isCacheEnabled)) {
			return true;
		}
		// createFromPath gives null for a null path or an undecodable file, which leaves the view
		// empty.
		Drawable placeholder = Drawable.createFromPath(placeholderPath);
		setImageDrawable(placeholder);
		return false;
	}
}
