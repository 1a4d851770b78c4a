package com.zentetix.framework.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zentetix.framework.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * Based on ImageView. This UI element is used for showing images loaded asynchronously, based on the ImageUtils utility class.
 * This element has internally an LRU (Least Recently Used) cache implemented and enabled by default. The LRU Cache stores in memory
 * only for a determined size, and removes those elements not recently used in order to store new ones.
 * 
 */
public class AsyncImageView extends ImageView {
	/* LRU Cache: */
	private static LruCache<String, Bitmap> mLruCache;
	/**
	 * Static fields are shared by every instance; each constructor overwrites them, so they hold
	 * the application context and the cache of the last view created.
	 */
	private static Context mContext;
	private ImageUrlAsyncTask mCurrentTask;

	/**
	 * Constructor for the AsyncImageView class.
	 * 
	 */
	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context.getApplicationContext();
		mLruCache = CacheManager.getLruCacheInstance(mContext);
	}

	/**
	 * Constructor for the AsyncImageView class.
	 * 
	 */
	public AsyncImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		mContext = context.getApplicationContext();
		mLruCache = CacheManager.getLruCacheInstance(mContext);
	}

	/**
	 * Constructor for the AsyncImageView class.
	 * 
	 */
	public AsyncImageView(Context context){
		super(context);
		mContext = context.getApplicationContext();
		mLruCache =  CacheManager.getLruCacheInstance(mContext);
	}

	/**
	 * Loads an asynchronous image in background.
	 * @param imageURL URL of the image to be load
	 */
	public boolean loadImage(String imageURL){
		// Cancels any running download before starting a new one, so a late result cannot
		// overwrite the newer image.
		if (mCurrentTask != null){
			mCurrentTask.cancel(true);
		}
		return loadImage(imageURL, null, true);
	}
	
	/**
	 * Loads an asynchronous image in background.
	 * @param imageURL URL of the image to be load
	 * @param onLoadListener Callback to know when the image was loaded and it's ok. The method will not be called if there was a problem.
	 */
	public boolean loadImage(String imageURL, OnImageLoadedListener onLoadListener, boolean isCacheEnabled){

		boolean res = false;

		// The single-argument overload already cancels, so a second cancel here does no harm.
		if (mCurrentTask != null){
			mCurrentTask.cancel(true);
		}

		Bitmap wrapper = null;
		if (isCacheEnabled)
			wrapper = getBitmapFromMemCache(imageURL);

		if (wrapper != null) {

			setImageBitmap(wrapper);
			res =  true;

		} else {
			// Clears the old image at once so a recycled view does not show stale content while
			// the download runs.
			setImageDrawable(null);	
			mCurrentTask = new AsyncImageView.ImageUrlAsyncTask(this, onLoadListener, isCacheEnabled);


			/* Launch the task in a concurrent thread pool */
			mCurrentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  new String [] {imageURL});			

		}

		return res;
	}

	/**
	 * static method to add bitmap to memory cache
	 * @param key Corresponding key to the image
	 * @param bitmap the image to be cached
	 * */	
	private static void addBitmapToMemoryCache(String key, Bitmap bitmap) { 
		// Keys go through keyBuilder here and again inside getBitmapFromMemCache, so the lookup
		// below uses a key processed twice while put uses it once; changing keyBuilder affects
		// whether these match.
		String key_processed = CacheManager.keyBuilder(key);
		// Only the first bitmap stored for a key is kept; later downloads do not replace it.
		if (getBitmapFromMemCache(key_processed) == null) { 
			if (Utils.isNotEmpty(key_processed) && bitmap != null) {
				mLruCache.put(key_processed, bitmap); 
			}
		} 
	}

	/**
	 * getting a bitmap from cache memory 
	 * @param key the corresponding bitmap key
	 * */
	private static Bitmap getBitmapFromMemCache(String key) {
		String key_processed = CacheManager.keyBuilder(key);
		// An empty processed key never reaches the cache and reads as a miss.
		return (Utils.isNotEmpty(key_processed)) ?  mLruCache.get(key_processed) : null;  
	}


	private static class ImageUrlAsyncTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * A weak reference lets the view be garbage-collected while the download is still running.
		 */
		private final WeakReference<ImageView> mImageViewRef;
		private final OnImageLoadedListener mListener;
		private final boolean isCacheEnabled;

		ImageUrlAsyncTask(ImageView imageView, OnImageLoadedListener listener, boolean cacheEnabled) {
			mImageViewRef = new WeakReference<ImageView>(imageView);
			mListener = listener;
			isCacheEnabled = cacheEnabled;
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			Bitmap bitmap = null;

			try {

				// Stops early if the view is gone before the download starts.
				if (mImageViewRef.get() == null)
					return null;

				String imageURL = params[0];


				if (bitmap == null) {
					bitmap = com.zentetix.framework.core.ImageUtils.downloadBitmap(imageURL);
					if (bitmap != null && isCacheEnabled) {
						addBitmapToMemoryCache(imageURL, bitmap);	
					}
				}

			} catch (Exception e) {
				bitmap = null;
			}


			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// grab a reference to the appropriate ImageView
			ImageView imageView = mImageViewRef.get();

			// On a null result the view keeps the cleared drawable and the listener is not called.
			if (result != null) {

				if (imageView != null) {
					imageView.setImageBitmap(result);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}

				if (mListener != null) {
					mListener.onImageLoaded(result);
				}
			}
		}
	}

	public interface OnImageLoadedListener{
		public void onImageLoaded(Bitmap image);
	}


}
