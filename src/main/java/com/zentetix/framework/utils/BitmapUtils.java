/*
 * Tints bitmaps and converts between Bitmap and BitmapDrawable, passing null through unchanged in
 * the conversions.
 */
package com.zentetix.framework.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;

public class BitmapUtils {
	public static Bitmap colorBitmap(Bitmap myBitmap, int color) {
		try {
			Bitmap.Config bitmapConfig = myBitmap.getConfig();

			// set default bitmap config if none
			if (bitmapConfig == null) {
				bitmapConfig = Bitmap.Config.ARGB_8888;
			}

			// resource bitmaps are imutable,
			// so we need to convert it to mutable one
			Bitmap mutableBitmap = myBitmap.copy(bitmapConfig, true);

			Canvas canvas = new Canvas(mutableBitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// SRC_IN keeps each pixel's alpha and replaces its color, so the shape and its
			// transparent areas survive while everything opaque takes the given color.
			ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
			paint.setColorFilter(filter);
			// The canvas draws the copy onto itself, leaving the input bitmap untouched.
			canvas.drawBitmap(mutableBitmap, 0, 0, paint);
			return mutableBitmap;
		} catch (Exception e) {
			// Any failure, including a null input, returns the input itself, so null in gives null
			// out.
			return myBitmap; // color not applied
		}
	}

	public static Bitmap bitmapDrawableToBitmap(BitmapDrawable bitmap) {
		if (bitmap == null) {
			return null;
		}
		return bitmap.getBitmap();
	}

	public static BitmapDrawable bitmapToBitmapDrawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(bitmap);
	}
}
