package com.zentetix.framework.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.zentetix.framework.utils.BitmapUtils;

/**
 * Loads the images named by app settings values (see {@link ImageUtils} for where they are looked
 * up) and the app's drawable resources, as bitmaps or drawables.
 */
public class BitmapLoader {

	/**
	 * @param value the value of an image setting
	 * @return the decoded image, or null when the value is empty or names no image
	 */
	public static Bitmap getImageBitmap(String value, Context context) {
		// A null or empty value names no image, so no lookup is made.
		if (value == null || value.length() == 0) {
			return null;
		}
		// Local storage is tried first; the database is asked only when it has no bytes for the
		// value.
		byte[] bytes = ImageUtils.getImageFromLocal(context, value);
		if (bytes == null) {
			bytes = ImageUtils.getImageFromDB(SQLiteHelper.getInstance(context), value);
		}
		// decodeByteArray returns null for bytes that are not an image, so callers see the same
		// null as for a missing image.
		return bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
	}

	/**
	 * @param value the value of an image setting
	 * @return the image as a drawable, or null when the value names no image
	 */
	public static Drawable getImage(String value, Context context) {
		Bitmap bitmap = getImageBitmap(value, context);
		return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
	}

	/**
	 * The image tinted with colors[0], and with colors[1] while pressed or selected; untinted when
	 * colors is null.
	 * @return the drawable, or null when the value names no image
	 */
	public static Drawable getMaskedImage(String value, Context context, int[] colors) {
		Bitmap bitmap = getImageBitmap(value, context);
		if (bitmap == null) {
			return null;
		}
		if (colors == null) {
			return new BitmapDrawable(context.getResources(), bitmap);
		}
		// colors must hold at least two entries: index 0 is the normal tint and index 1 the
		// pressed and selected tint.
		Drawable normal = new BitmapDrawable(context.getResources(), BitmapUtils.colorBitmap(bitmap, colors[0]));
		Drawable pressed = new BitmapDrawable(context.getResources(), BitmapUtils.colorBitmap(bitmap, colors[1]));
		StateListDrawable states = new StateListDrawable();
		// StateListDrawable picks the first matching state set. The empty catch-all set must come
		// last or it would hide pressed and selected.
		states.addState(new int[]{android.R.attr.state_pressed}, pressed);
		states.addState(new int[]{android.R.attr.state_selected}, pressed);
		states.addState(new int[]{}, normal);
		return states;
	}

	/**
	 * @param resId a bitmap drawable resource
	 * @param scale size factor, 1 keeps the size the resource decodes at for this screen
	 * @return a BitmapDrawable of the scaled resource
	 */
	public static Drawable getScaledImageDrawable(int resId, float scale, Context context) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		// At scale 1 no copy is made. For example, a 100x40 bitmap at scale 1.5 becomes 150x60.
		if (scale != 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
