/*
 * Maps one style rule onto a view in a fixed order: the background, then the background image,
 * then text settings for a TextView, then the tint for an ImageView. Colours go through
 * ColorParser, images through BitmapLoader and fonts through FontManager.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetix.framework.core.BitmapLoader;
import com.zentetix.framework.core.ColorParser;
import com.zentetix.framework.core.FontManager;
import com.zentetix.framework.core.IPConstants;

import org.json.JSONObject;

/**
 * Applies a CSS-like style rule of a component's JSON ("background-color", "border-color",
 * "border-width", "background-image", "color", "tint-color", "font-family", "font-size",
 * "text-align") to a view. A null view or rule is ignored; keys that do not fit the view's type
 * are skipped.
 */
public class MIAStyler {

    public static void bindStyle(Context context, View view, JSONObject rule) {
        if (view == null || rule == null) {
            return;
        }

        String backgroundColor = rule.optString("background-color");
        String borderColor = rule.optString("border-color");
        // NaN marks a missing or non-numeric width, since 0 is itself a valid width.
        double borderWidth = rule.optDouble("border-width", Double.NaN);

        // A border turns the background into a shape filled with the background colour.
        if (borderColor.length() > 0 && !Double.isNaN(borderWidth)) {
            GradientDrawable shape = new GradientDrawable();
            // Without a background colour the shape is filled with transparent 0x00000000, so only
            // the stroke shows.
            shape.setColor(backgroundColor.length() > 0 ? ColorParser.parseColor(backgroundColor) : 0x00000000);
            // The border width is in dp: 2 on a screen of density 2.0 gives a 4 px stroke.
            shape.setStroke(toPixels(context, (float) borderWidth), ColorParser.parseColor(borderColor));
            view.setBackgroundDrawable(shape);
        } else if (backgroundColor.length() > 0) {
            view.setBackgroundColor(ColorParser.parseColor(backgroundColor));
        }

        String backgroundImage = rule.optString("background-image");
        if (backgroundImage.length() > 0) {
            // A found image replaces any colour or border background set above, because it is
            // applied afterwards. If no image is found, that background stays.
            Drawable drawable = BitmapLoader.getImage(IPConstants.getKeySafely(backgroundImage), context);
            if (drawable != null) {
                view.setBackgroundDrawable(drawable);
            }
        }

        if (view instanceof TextView) {
            TextView textView = (TextView) view;

            if (rule.optString("color").length() > 0) {
                textView.setTextColor(ColorParser.parseColor(rule.optString("color")));
            }

            if (rule.optString("font-family").length() > 0) {
                textView.setTypeface(FontManager.getInstance(context).getFont(rule.optString("font-family")));
            }

            double fontSize = rule.optDouble("font-size", Double.NaN);
            if (!Double.isNaN(fontSize)) {
                // The size is in sp, so it follows the user's font scale setting.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) fontSize);
            }

            // The horizontal alignment replaces the horizontal part of the gravity only.
            String textAlign = rule.optString("text-align");
            // Any other value, or none, gives -1 and leaves the gravity untouched.
            int horizontal = textAlign.equalsIgnoreCase("left") ? Gravity.LEFT
                    : textAlign.equalsIgnoreCase("center") ? Gravity.CENTER_HORIZONTAL
                    : textAlign.equalsIgnoreCase("right") ? Gravity.RIGHT : -1;
            if (horizontal != -1) {
                // With gravity CENTER and "left", the mask keeps CENTER_VERTICAL and the result is
                // LEFT | CENTER_VERTICAL.
                textView.setGravity((textView.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | horizontal);
            }
        }

        // SRC_ATOP paints the tint only over the image's opaque pixels, so its transparent areas
        // stay as they are.
        if (view instanceof ImageView && rule.optString("tint-color").length() > 0) {
            ((ImageView) view).setColorFilter(ColorParser.parseColor(rule.optString("tint-color")), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The cast truncates toward zero: 0.5 dp at density 1.5 gives 0.75, which becomes 0 px.
     */
    private static int toPixels(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
