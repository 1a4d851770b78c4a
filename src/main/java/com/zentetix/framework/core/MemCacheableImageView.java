package com.zentetix.framework.core;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Image view that checks the shared bitmap memory cache first and otherwise decodes in a
 * background task, looking in the disk cache, then local storage, then the database.
 */
public class MemCacheableImageView extends CacheableImageView {
    private final BitmapLruCache mCache;

    private ImageUriAsyncTask mCurrentTask;
    /**
     * Static, holding the application context that every background task uses for local and
     * database lookups.
     */
    private static Context mContext;

    public interface OnImageLoadedListener{
    	public void onImageLoaded(CacheableBitmapDrawable result);
    }
    
    public MemCacheableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context.getApplicationContext();
        // The cache comes from CacheManager, so all views share one instance and a clearCache call
        // affects every view.
        mCache = CacheManager.getBitmapCacheInstance(mContext);
    }
    
    /** 
     * Removes the given url from the cache
     * @param url string for cached image
     */
    public void clearCache(String url){
    	mCache.remove(url);
    }
    
    /**
     * Shows the image from the memory cache if present, otherwise loads it in the background.
     * Unless fullSize is requested, the image is decoded with high density.
     * @return true if the image was set from the memory cache
     */
    public boolean loadImage(String uri, boolean fullSize, OnImageLoadedListener listener){
    		// A null or empty uri returns false without cancelling the task that is already
    		// running.
    		if(uri != null && uri.length() != 0){
        
	            if (mCurrentTask != null) {
	                // Cancels the previous load so a slower earlier request cannot overwrite the
	                // image for the newer uri.
	                mCurrentTask.cancel(true);
	            }
	
	            // trim input and make a key; a scaled decode is kept apart from the full-size one
	            String key = CacheManager.keyBuilder(uri) + (fullSize ? "" : "_scaled");
	            // Only the memory cache is checked here, on the calling thread; disk and database
	            // lookups wait for the task.
	            BitmapDrawable result = mCache.getFromMemoryCache(key);
	
	            if (result != null) {
	                // in memory cache hit
	                setImageDrawable(result);
	            } else {
	                // With null options the bitmap decodes at its own density; with DENSITY_HIGH
	                // the decoder treats the source as high density and scales it to the screen.
	                BitmapFactory.Options opts = null;
	                if(!fullSize){
	                	opts = new BitmapFactory.Options();
	                    opts.inDensity = DisplayMetrics.DENSITY_HIGH;
	                }
	                
	                // not in memory cache, assign and start a task
	                mCurrentTask = new ImageUriAsyncTask(this, mCache, opts, listener);
	                // Runs on the thread pool executor, so several views load at the same time
	                // instead of waiting in the serial queue.
	                mCurrentTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, uri);
	                return false; // image was not loaded
	            }
        }else{
        	return false;
        }
        return true;
    }
    
    /**
     * Static and holding the view weakly, so a pending task does not keep a discarded view alive.
     */
    private static class ImageUriAsyncTask extends android.os.AsyncTask<String, Void, CacheableBitmapDrawable> {
        private final BitmapLruCache mCache;

        private final WeakReference<ImageView> mImageViewRef;
        private final SQLiteHelper mDatabaseHelper;
        private final OnImageLoadedListener mListener;
        private final BitmapFactory.Options mDecodeOpts;
        ImageUriAsyncTask(ImageView imageView,
                          BitmapLruCache cache, BitmapFactory.Options decodeOpts, OnImageLoadedListener listener) {
            mCache = cache;
            mImageViewRef = new WeakReference<ImageView>(imageView);
            mDatabaseHelper = SQLiteHelper.getInstance(mContext);
            mListener = listener;
            mDecodeOpts = decodeOpts;
        }
        
        @Override
        protected CacheableBitmapDrawable doInBackground(String... params) {
        	try{
            // Skips all work when the view has already been collected before the task starts.
            if (mImageViewRef.get() == null) {
                return null;
            }
            CacheableBitmapDrawable result = null;
            String uri = params[0];
            String key = CacheManager.keyBuilder(uri) + (mDecodeOpts == null ? "" : "_scaled");

            // lookup cache
            result = mCache.get(key,mDecodeOpts);

            if (result == null) {
                // not in cache, check local
                byte[] imageByteArray = ImageUtils.getImageFromLocal(mContext, uri);
                if (imageByteArray == null) {
                    // not in local, check db
                    imageByteArray = ImageUtils.getImageFromDB(mDatabaseHelper, uri);
                }
                // The decoded image is stored under the key built from the uri, so later memory
                // hits skip the byte lookups.
                if (imageByteArray != null) {
                	InputStream is = new ByteArrayInputStream(imageByteArray);
                    result = mCache.put(key, is, mDecodeOpts);
                }
            }

            
            // Background images, or any failed load, also make sure the main background is cached;
            // an error there is caught on its own so the main result is still returned.
            if(uri.contains("app_std_splash_bg") || uri.contains("app_bg") || uri.contains("main_bg") || result == null){
				try{
	            	// make sure the main background is cached as well
	                String uri2 = IPConstants.getKeySafely("main_bg");
	                String key2 = CacheManager.keyBuilder(uri2);
	                CacheableBitmapDrawable result2 = mCache.get(key2,mDecodeOpts);
	
	                if (result2 == null) {
	                    byte[] imageByteArray = ImageUtils.getImageFromLocal(mContext, uri2);
	                    if (imageByteArray == null) {
	                        // not in local, check db
	                        imageByteArray = ImageUtils.getImageFromDB(mDatabaseHelper, uri2);
	                    }
	                    if (imageByteArray != null) {
	                    	InputStream is = new ByteArrayInputStream(imageByteArray);
	                        mCache.put(key2, is, mDecodeOpts);
	                    }
	                }
				} catch(Exception e){
					e.printStackTrace();
				}
			}
            
            return result;
            }catch(Exception e){
            	e.printStackTrace();
            	return null;
            }
        }
        
        /**
    	 * Once the image is processed, associates it to the imageView
    	 */
    	@Override
    	protected void onPostExecute(CacheableBitmapDrawable value) {
    		super.onPostExecute(value);
    		// A null result, from a miss or an exception, leaves the current image in place and
    		// does not call the listener.
    		if(value!= null){
    		ImageView iv = mImageViewRef.get();
    			// The view may have been collected while decoding ran; the listener is still
    			// called either way.
    			if (iv != null) {
    				iv.setImageDrawable(value);
    			}
    			if(mListener!= null){
    				mListener.onImageLoaded(value);
    			}
    		}
    	}
    }
    
}
