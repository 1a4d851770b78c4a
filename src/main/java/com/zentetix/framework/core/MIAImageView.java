package com.zentetix.framework.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.zentetix.framework.R;

import java.io.File;

/**
 * Image view that loads its image from a url through Glide, with a placeholder and an optional
 * fixed decode size.
 */
public class MIAImageView extends ImageView {

	/**
	 * How an image is loaded: the size to decode it at (used when both are above 0) and the
	 * placeholder, a drawable resource id or a name (see {@link #loadImage}).
	 */
	public static class Options {
		public int fixedWidth = 0;
		public int fixedHeight = 0;
		/**
		 * Either an Integer drawable resource id or a String name; see loadImage.
		 */
		public Object placeholder = null;

		public static Options getInstance() {
			return new Options();
		}
	}

	private boolean shouldUseApplicationDefault = false;

	public MIAImageView(Context context) {
		super(context);
	}

	public MIAImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * When set, R.drawable.placeholder_img stands in where no placeholder is given.
	 */
	public void setShouldUseApplicationDefault(boolean shouldUseApplicationDefault) {
		this.shouldUseApplicationDefault = shouldUseApplicationDefault;
	}

	/**
	 * Loads the url; the placeholder shows until it is loaded, and stays when it fails or the url
	 * is empty. The placeholder of the options wins over the given one; a name is a url (loaded as
	 * a thumbnail), a file in the image folder, or a drawable resource name.
	 */
	public void loadImage(String url, String placeholder, Options opt) {
		// A placeholder in the options wins over the placeholder argument.
		Object placeholderValue = (opt != null && opt.placeholder != null) ? opt.placeholder : placeholder;

		String placeholderUrl = null;
		// "http" also matches "https". A url placeholder becomes a thumbnail request, and the
		// drawable falls back to the application default or none.
		if (placeholderValue instanceof String && ((String) placeholderValue).startsWith("http")) {
			placeholderUrl = (String) placeholderValue;
			placeholderValue = null;
		}
		Drawable placeholderDrawable = getPlaceholderDrawable(placeholderValue);

		if (url == null || url.length() == 0) {
			// Clearing cancels a pending request, so an earlier url cannot later replace the
			// placeholder.
			Glide.clear(this);
			setImageDrawable(placeholderDrawable);
			return;
		}

		DrawableRequestBuilder<String> request = Glide.with(getContext()).load(url)
				.placeholder(placeholderDrawable)
				.error(placeholderDrawable);
		if (placeholderUrl != null) {
			request = request.thumbnail(Glide.with(getContext()).load(placeholderUrl));
		}
		// Both sizes must be above 0; with either at 0 Glide picks the size.
		if (opt != null && opt.fixedWidth > 0 && opt.fixedHeight > 0) {
			request = request.override(opt.fixedWidth, opt.fixedHeight);
		}
		request.into(this);
	}

	private Drawable getPlaceholderDrawable(Object placeholder) {
		if (placeholder instanceof Integer) {
			return ContextCompat.getDrawable(getContext(), (Integer) placeholder);
		}
		if (placeholder instanceof String && ((String) placeholder).length() > 0) {
			String name = (String) placeholder;
			// A file in the image folder is tried before a drawable resource of the same name.
			File file = new File(PathManager.getInstance(getContext()).getImgDir(), name);
			if (file.isFile()) {
				return Drawable.createFromPath(file.getAbsolutePath());
			}
			// The extension is dropped for the resource lookup, e.g. "banner.png" looks up
			// drawable "banner". getIdentifier gives 0 when it is not found.
			int id = getResources().getIdentifier(name.replaceFirst("\\.[^.]*$", ""), "drawable", getContext().getPackageName());
			if (id != 0) {
				return ContextCompat.getDrawable(getContext(), id);
			}
		}
		return shouldUseApplicationDefault ? ContextCompat.getDrawable(getContext(), R.drawable.placeholder_img) : null;
	}
}
