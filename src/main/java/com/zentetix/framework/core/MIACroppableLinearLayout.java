package com.zentetix.framework.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Linear layout whose background image is cropped to fill it, keeping the image's aspect ratio
 * and centre, instead of being stretched. Backgrounds without a size of their own (colours) are
 * drawn as usual.
 */
public class MIACroppableLinearLayout extends LinearLayout {

	private Drawable croppedBackground;

	public MIACroppableLinearLayout(Context context) {
		super(context);
	}

	public MIACroppableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable background) {
		// Only drawables with a size of their own are cropped; colour drawables report no
		// intrinsic size.
		if (background != null && background.getIntrinsicWidth() > 0 && background.getIntrinsicHeight() > 0) {
			croppedBackground = background;
			// The platform background is cleared so the image is not also drawn stretched
			// underneath.
			super.setBackgroundDrawable(null);
			// A LinearLayout skips onDraw by default, so drawing must be turned on for the cropped
			// image.
			setWillNotDraw(false);
		} else {
			croppedBackground = null;
			super.setBackgroundDrawable(background);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (croppedBackground != null) {
			int width = getWidth();
			int height = getHeight();
			int dw = croppedBackground.getIntrinsicWidth();
			int dh = croppedBackground.getIntrinsicHeight();
			// The larger ratio is used so the image covers the view. For example, a 400x300 view
			// with a 200x200 image gets scale 2, making it 400x400. Translated by (0, -50), it
			// loses 50 px at the top and bottom.
			float scale = Math.max(width / (float) dw, height / (float) dh);

			canvas.save();
			canvas.clipRect(0, 0, width, height);
			canvas.translate((width - dw * scale) / 2f, (height - dh * scale) / 2f);
			canvas.scale(scale, scale);
			croppedBackground.setBounds(0, 0, dw, dh);
			croppedBackground.draw(canvas);
			canvas.restore();
		}
		// Children are drawn afterwards by dispatchDraw, so they stay on top of the background.
		super.onDraw(canvas);
	}
}
