package com.zentetix.framework.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a video's picture in the background, trying the given image URLs in order, and shows
 * the first one that decodes in the image view (held weakly, so a closed screen is not kept).
 */
public class DownloadImagesTaskVideo extends android.os.AsyncTask<String, Void, Bitmap> {

	private final WeakReference<ImageView> imageViewReference;

	public DownloadImagesTaskVideo(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		for (String url : urls) {
			// Checked between attempts so a cancelled task makes no further request.
			if (isCancelled()) {
				return null;
			}
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(IAsyncTask.CONNECTION_TIMEOUT);
				connection.setReadTimeout(IAsyncTask.WAIT_RESPONSE_TIMEOUT);
				InputStream in = connection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// A response that does not decode moves on to the next URL.
				if (bitmap != null) {
					return bitmap;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Releases the connection whether the attempt succeeded or failed.
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// The view may already be gone with its screen; the bitmap is then dropped.
		ImageView imageView = imageViewReference.get();
		if (bitmap != null && imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

}
