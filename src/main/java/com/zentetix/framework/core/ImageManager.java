package com.zentetix.framework.core;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Images of the app settings, looked up by setting key.
 */
public class ImageManager {

	private final Context mContext;

	public ImageManager(Context context) {
		mContext = context;
	}

	/**
	 * @return true when the setting has a value whose image is on the device or in the database
	 */
	public boolean haveImage(String key) {
		String value = IPConstants.getKeySafely(key);
		// getKeySafely never returns null, so an unset or empty setting has no image.
		if (value == null || value.length() == 0) {
			return false;
		}
		// The device is checked before the database; any bytes count, whether or not they decode
		// as an image.
		return ImageUtils.getImageFromLocal(mContext, value) != null
				|| ImageUtils.getImageFromDB(SQLiteHelper.getInstance(mContext), value) != null;
	}

	/**
	 * @return the decoded image of the setting, or null
	 */
	public Bitmap getImageF(String key) {
		return BitmapLoader.getImageBitmap(IPConstants.getKeySafely(key), mContext);
	}
}
