package com.zentetix.framework.core;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Box backgrounds: a filled, bordered rectangle with rounded corners.
 */
public class CustomGradientDrawable extends GradientDrawable {

	/**
	 * @param cornerRadius radius of every corner, in pixels
	 * @param bgAlpha 0..255, applied over the fill colour's own alpha
	 * @param borderAlpha 0..255, applied over the border colour's own alpha
	 * @param borderWidth in pixels
	 * @param cornerRadii per-corner radii (8 values, see {@link GradientDrawable#setCornerRadii}) used
	 *                    instead of cornerRadius, or null
	 */
	public static GradientDrawable getShapedDrawable(int cornerRadius, int bgColor, int borderColor, int bgAlpha,
			int borderAlpha, int borderWidth, float[] cornerRadii) {
		CustomGradientDrawable drawable = new CustomGradientDrawable();
		drawable.setShape(RECTANGLE);
		// Per-corner radii take precedence over the single radius.
		if (cornerRadii != null) {
			drawable.setCornerRadii(cornerRadii);
		} else {
			drawable.setCornerRadius(cornerRadius);
		}
		drawable.setColor(withAlpha(bgColor, bgAlpha));
		drawable.setStroke(borderWidth, withAlpha(borderColor, borderAlpha));
		return drawable;
	}

	private static int withAlpha(int color, int alpha) {
		// The alphas multiply, e.g. a colour of alpha 128 at bgAlpha 128 gives 128*128/255 = 64.
		return Color.argb(Color.alpha(color) * alpha / 255, Color.red(color), Color.green(color), Color.blue(color));
	}
}
